// Stand-in for the ad service (not rebuilt here): plain, only the members the app calls; loads succeed.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
