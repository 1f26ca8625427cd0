/*
 * Runs a live camera preview through a GPU filter chain and lets the user take photos or record
 * video of the filtered image, in a color, green monochrome or one of two thermal looks. onResume
 * builds a fresh GPUImageView, opens the camera through the inner CameraLoader and installs a
 * filter group whose last stage is a movie writer. onPause turns the flash off, ends any
 * recording, releases the camera and removes the view again. Button, seek bar, volume key and
 * touch handlers share state: mIsRecording, the selected flags of the mode buttons, and the timer
 * tasks tTask and tTaskCapture. Later calls read this state to pick a filter or to refuse a
 * switch. Interstitial and rewarded ads are loaded in onCreate when consent allows and reloaded
 * after use or failure, and an interstitial is offered whenever a local broadcast arrives.
 */
package com.evtaNia.nightcamhin;

import android.Manifest;
import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtaNia.nightcamhin.utils.AppManager;
import com.evtaNia.nightcamhin.utils.CameraHelper;
import com.evtaNia.nightcamhin.utils.FileManager;
import com.evtaNia.nightcamhin.utils.GPUImageFilterTools;
import com.evtaNia.nightcamhin.utils.GPUImageMonochromeFilter;
import com.evtaNia.nightcamhin.utils.GPUImageThermalFilter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * MAIN CLASS (ACTIVITY)
 */
public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * Preview surface, recreated in every onResume and removed from layRoot in every onPause; it
     * stays null until the first onResume.
     */
    private GPUImageView mGPUImageView;
    /**
     * Filter group currently installed on mGPUImageView; each set*Filter call replaces it.
     */
    private GPUImageFilter mFilter;
    /**
     * Last stage of every filter group built here, and the object record() starts and stops. Each
     * filter switch creates a new one, so record() disables or hides the controls that would
     * rebuild the group while a recording runs.
     */
    private GPUImageMovieWriter mMovieWriter;
    /**
     * Owns the open Camera; its mCameraInstance is null whenever no camera is open, and many
     * callers check or catch that.
     */
    private CameraLoader mCamera;
    private TextView txtZoom;
    private TextView txtInfo;
    private ImageView btnRefresh;
    private ImageView btnFlash;
    private ImageView btnColorCamera;
    private ImageView btnCapture;
    private ImageView btnRecord;
    private ImageView btnGreen;
    private ImageView btnChangeCameraType;
    private ImageView btnSwitchCamera;
    private ImageView btnTimer;
    private ImageView imgGallery;
    private ImageView imgAnim;
    private ImageView imgFocus;
    private ImageView btnThermal;
    private ImageView icThermalState;
    private ImageView btnThermalA;
    private ImageView btnThermalB;
    private ImageView btnThermalOff;
    private ImageView unlockBtn;
    private View viewAnim;
    private View bottomBar;
    private View layExp;
    private View layZoom;
    private View layColor;
    private View layInfo;
    private View layThermalButtons;
    private TextView txtTimer;
    private TextView txtDuration;
    private TextView cancelBtn;
    private RelativeLayout layRoot;
    private ConstraintLayout rewardedAdLyt;
    private LinearLayout layTimer;
    /**
     * Width of the preview view and of recorded video, taken from the display in initScreenSize.
     */
    private int screenWidth;
    /**
     * Height of the preview and of recorded video, derived from the width rather than read from
     * the display.
     */
    private int screenHeight;
    /**
     * Background timer that runs the recording-duration task; cancelled in onDestroy.
     */
    private Timer timer;
    /**
     * Separate background timer for the self-timer countdown, so the countdown and the duration
     * task never share a thread.
     */
    private Timer timerCapture;
    /**
     * tTask is the running duration task and tTaskCapture the running countdown. A non-null
     * tTaskCapture means a countdown is in progress, and the switch-camera and change-type buttons
     * refuse to act then.
     */
    private TimerTask tTask, tTaskCapture;
    private SeekBar seekBarColor;
    private SeekBar seekBarExposure;
    private SeekBar seekBarZoom;
    /**
     * Bound to the saturation filter only by setFilter; the other modes leave it pointing at
     * whatever it held before, while the color bar is hidden in those modes.
     */
    private GPUImageFilterTools.FilterAdjuster mFilterAdjusterColor;
    /**
     * Drives the exposure filter of whichever group was built last; every set*Filter call rebinds
     * it.
     */
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    /**
     * Saturation stage of the color group, adjusted through mFilterAdjusterColor.
     */
    private GPUImageSaturationFilter saturationFilter;
    /**
     * Exposure stage of the current group; every mode creates a new one.
     */
    private GPUImageExposureFilter exposureFilter;
    private InterstitialAd mInterstitialAd;
    private RewardedAd mRewardedAd;
    /**
     * True between the call of record() that starts a recording and the call that stops it.
     */
    private boolean mIsRecording = false;
    /**
     * Decides whether color or green is restored when the thermal effect is switched off, and
     * which of btnColorCamera and btnGreen is shown selected.
     */
    private boolean isColorMode = true;
    /**
     * Tracks torch state. It only changes after setParameters succeeds, so a failed change leaves
     * it and the button as they were.
     */
    private boolean isFlashOn;
    /**
     * Whether the device reports a camera flash; btnFlash shows a toast and does nothing when
     * false.
     */
    private boolean hasFlash;

    /**
     * Type codes for getOutputMediaFile: 1 gives a .jpg path and 2 an .mp4 path.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Minimum gap in milliseconds between two interstitials, so 40000 means 40 seconds.
     */
    private static final long AdInterval = 40000;

    /**
     * Keeps screenDegree current while the activity is resumed; it is enabled in onResume and
     * disabled in onPause.
     */
    private OrientationEventListener myOrientationEventListener;

    /**
     * Device rotation rounded to 0, 90, 180 or 270. It is passed to saveToPictures and to
     * startRecording so saved media follow how the phone is held.
     */
    private int screenDegree = 0;

    /**
     * Checked before a tap can trigger focus and set back to true on every ACTION_UP.
     */
    private boolean canFocus = true;

    /**
     * Answers which cameras exist, opens them and computes display orientation for CameraLoader.
     */
    private CameraHelper mCameraHelper;

    /**
     * File of the current or last recording. It is set when recording starts and used again when
     * it stops, both for FileManager and the media store.
     */
    File recordFile;

    /**
     * Self-timer delay in seconds chosen in layTimer; 0 means capture at once.
     */
    private int captureTimerValue = 0;

    /**
     * Time of the last interstitial, in milliseconds since the epoch; compared with AdInterval in
     * showInterstitial.
     */
    private long lastAdShown;

    /**
     * Seconds left in the running countdown; only read and written on the UI thread.
     */
    private int currSeconds = 0;

    /**
     * Seconds elapsed in the current recording. It is incremented on the timer thread and
     * formatted on the UI thread, and stopTimer resets it to 0.
     */
    private long duration = 0;

    /**
     * Created with the activity on the main thread, so focusRunnable always runs on the UI thread.
     */
    private final Handler focusHandler = new Handler();

    /**
     * Hides the focus indicator; autoFocus posts it one second after each result and removes any
     * pending copy first.
     */
    private final Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            imgFocus.setVisibility(View.GONE);
        }
    };

    /**
     * Must run after setContentView and before initTimerView and initListeners, which dereference
     * these fields straight away.
     */
    private void connectViews() {
        icThermalState = findViewById(R.id.icThermalState);
        layThermalButtons = findViewById(R.id.layThermalButtons);
        btnThermal = findViewById(R.id.btnThermal);
        btnThermalA = findViewById(R.id.btnThermalA);
        btnThermalB = findViewById(R.id.btnThermalB);
        btnThermalOff = findViewById(R.id.btnThermalOff);

        rewardedAdLyt = findViewById(R.id.mainRewardedAdLyt);
        unlockBtn = findViewById(R.id.rewardedAdUnlockBtn);
        cancelBtn = findViewById(R.id.rewardedAdCancelBtn);

        layInfo = findViewById(R.id.layInfo);
        txtInfo = findViewById(R.id.txtInfo);
        txtTimer = findViewById(R.id.txtTimer);
        txtDuration = findViewById(R.id.txtDuration);
        viewAnim = findViewById(R.id.viewAnim);
        layRoot = findViewById(R.id.layRoot);
        layColor = findViewById(R.id.layColor);

        imgFocus = findViewById(R.id.imgFocus);
        btnFlash = findViewById(R.id.btnFlash);
        btnColorCamera = findViewById(R.id.btnColorCamera);
        btnCapture = findViewById(R.id.btnCapture);
        btnRecord = findViewById(R.id.btnRecord);
        btnGreen = findViewById(R.id.btnGreen);
        btnChangeCameraType = findViewById(R.id.btnChangeCameraType);
        imgGallery = findViewById(R.id.imgGallery);
        btnRefresh = findViewById(R.id.btnRefresh);
        imgAnim = findViewById(R.id.imgAnim);
        btnTimer = findViewById(R.id.btnTimer);
        layTimer = findViewById(R.id.layTimer);
        bottomBar = findViewById(R.id.bottomBar);
        seekBarZoom = findViewById(R.id.seekBarZoom);
        layExp = findViewById(R.id.layExp);
        layZoom = findViewById(R.id.layZoom);
        txtZoom = findViewById(R.id.txtZoom);
        seekBarExposure = findViewById(R.id.seekBarExposure);
        seekBarColor = findViewById(R.id.seekBarColor);
        btnSwitchCamera = findViewById(R.id.btnSwitchCamera);
    }

    /**
     * Example: widthPixels 1080 gives screenWidth 1080 and screenHeight 1080 * 16 / 9 = 1920,
     * however tall the display really is.
     */
    public void initScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        // Integer arithmetic multiplies before dividing, so 720 gives 720 * 16 / 9 = 1280 with no
        // rounding loss for widths that are multiples of 9.
        screenHeight = metrics.widthPixels * 16 / 9;
    }

    /**
     * Scales by horizontal dpi over the 160 dpi baseline. Example: with xdpi 480, 8 dp becomes
     * round(8 * 3.0) = 24 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * The activity itself handles the seek bars and most buttons through onProgressChanged and
     * onClick; the thermal menu buttons get their own lambdas.
     */
    private void initListeners() {
        seekBarZoom.setOnSeekBarChangeListener(this);
        btnRefresh.setOnClickListener(this);
        btnFlash.setOnClickListener(this);
        btnColorCamera.setOnClickListener(this);
        btnCapture.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        btnGreen.setOnClickListener(this);
        btnChangeCameraType.setOnClickListener(this);
        imgGallery.setOnClickListener(this);
        // Starts selected to match isColorMode being true.
        btnColorCamera.setSelected(true);
        btnTimer.setOnClickListener(this);
        seekBarExposure.setOnSeekBarChangeListener(this);
        seekBarColor.setOnSeekBarChangeListener(this);
        btnSwitchCamera.setOnClickListener(this);
        unlockBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        // Buckets the sensor angle into quarters centred on 0, 90, 180 and 270. Example: 30 and
        // 330 give 0, 100 gives 90, 200 gives 180 and 300 gives 270.
        myOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Unknown orientation, such as a device lying flat, keeps the previous
                // screenDegree.
                if (orientation == ORIENTATION_UNKNOWN) return;
                if (orientation >= 315 || orientation < 45) {
                    screenDegree = 0;
                } else if (orientation < 135) {
                    screenDegree = 90;
                } else if (orientation < 225) {
                    screenDegree = 180;
                } else {
                    screenDegree = 270;
                }
            }
        };

        // Sizes and positions are zero until the first layout pass, so configBottomBar waits for
        // it. The listener removes itself at once so later layouts do not move the bars again.
        layColor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // gets called after layout has been done but before display
                layColor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Keeps the bar's laid-out Y as the base for the offset in configBottomBar; 0
                // still means it has not been captured.
                if (bottomBarY == 0) {
                    bottomBarY = bottomBar.getY();
                }
                configBottomBar();
            }
        });

        // Opens or closes the menu holding the two thermal choices and the off button.
        findViewById(R.id.btnThermal).setOnClickListener(v -> {
            if (layThermalButtons.getVisibility() == View.VISIBLE) {
                layThermalButtons.setVisibility(View.GONE);
            } else {
                layThermalButtons.setVisibility(View.VISIBLE);
            }
        });

        // Selects thermal look A, clears the color and green selections and builds its filter with
        // the sliders reset. It shows the unlock overlay unless AppManager reports ads removed
        // through a rewarded video.
        btnThermalA.setOnClickListener(v -> {
            btnThermalA.setSelected(true);
            btnThermalB.setSelected(false);
            btnThermalOff.setSelected(false);
            btnColorCamera.setSelected(false);
            btnGreen.setSelected(false);
            layThermalButtons.setVisibility(View.GONE);
            icThermalState.setImageResource(R.drawable.ic_a);
            setThermalFilter(false);
            if (!AppManager.getInstance().isAdsRemovedWithRewardedVideo()) {
                // The overlay is closed by cancel, which falls back to thermal off, by earning the
                // reward, or by the off button.
                rewardedAdLyt.setVisibility(View.VISIBLE);
            }
        });

        // Same as thermal A but with the grayscale thermal chain and the B icon.
        btnThermalB.setOnClickListener(v -> {
            btnThermalA.setSelected(false);
            btnThermalB.setSelected(true);
            btnThermalOff.setSelected(false);
            btnColorCamera.setSelected(false);
            btnGreen.setSelected(false);
            layThermalButtons.setVisibility(View.GONE);
            icThermalState.setImageResource(R.drawable.ic_b);
            setThermalBWFilter(false);
            if (!AppManager.getInstance().isAdsRemovedWithRewardedVideo()) {
                rewardedAdLyt.setVisibility(View.VISIBLE);
            }
        });

        // Restores color or green from isColorMode, keeping the current slider values, and closes
        // any unlock overlay.
        btnThermalOff.setOnClickListener(v -> {
            disableThermalEffect();
            if (isColorMode) {
                setFilter(true);
            } else {
                setGreenFilter(true);
            }
            rewardedAdLyt.setVisibility(View.GONE);
        });
    }

    /**
     * Only updates selection flags, the menu and the state icon; callers install the matching
     * filter themselves.
     */
    private void disableThermalEffect() {
        btnThermalA.setSelected(false);
        btnThermalB.setSelected(false);
        btnThermalOff.setSelected(true);
        layThermalButtons.setVisibility(View.GONE);
        icThermalState.setImageResource(R.drawable.ic_off);
        // Reads isColorMode, so callers that change the mode must set it first.
        btnColorCamera.setSelected(isColorMode);
        btnGreen.setSelected(!isColorMode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // If AppManager says an ad was already shown, this counts as the last showing, so the
        // first interstitial here waits the full AdInterval.
        if (AppManager.getInstance().isAdShowed) {
            lastAdShown = System.currentTimeMillis();
        }

        initScreenSize();

        connectViews();

        initTimerView();

        initListeners();

        // A long press on the settings button shows a dialog whose title and message are hex
        // strings decoded by bbb.
        findViewById(R.id.btnTurnOn).setOnLongClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(bbb("436f7079726967687473"));
            builder.setMessage(bbb("546869732070726f64756374206372656174656420616e6420636f707972696768746564206279202250737963686f7322"));
            builder.setPositiveButton("OK", null);
            builder.show();
            return true;
        });

        mCameraHelper = new CameraHelper();
        mCamera = new CameraLoader();
        // The switch button is only kept when both a front and a back camera are reported.
        if (!mCameraHelper.hasFrontCamera() || !mCameraHelper.hasBackCamera()) {
            btnSwitchCamera.setVisibility(View.GONE);
        }

        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        // Same defaults that set*Filter(false) and btnRefresh apply. The adjusters are still null
        // here, so the listener calls these trigger do nothing.
        seekBarColor.setProgress(50);
        seekBarExposure.setProgress(0);

        // Starting state is thermal off; onResume reads these selections to decide which filter to
        // install.
        btnThermalOff.setSelected(true);

        // Each Timer owns a background thread until cancelled in onDestroy; a cancelled Timer
        // cannot schedule again, so they are only created here.
        timer = new Timer();
        timerCapture = new Timer();

        ConsentInformation consentInformation =
                UserMessagingPlatform.getConsentInformation(this);
        // Ads are requested only when the consent information allows it; otherwise neither ad is
        // ever loaded and both stay null.
        if (consentInformation.canRequestAds()) {
            loadAds();
            loadRewardedAd();
        }

        // Paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(showAdReceiver, new IntentFilter(NVApplication.SHOW_AD));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the duration and countdown threads so no task runs after the activity is gone.
        timer.cancel();
        timerCapture.cancel();
        try {
            // Wrapped so a failed unregister does not interrupt destruction.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(showAdReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any SHOW_AD broadcast asks for an interstitial; showInterstitial applies its own checks.
     */
    BroadcastReceiver showAdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showInterstitial();
        }
    };

    /**
     * On tablets the bar is simply centred horizontally. On phones it is scaled so the background
     * bitmap spans the screen width, then moved and its neighbours placed above it.
     */
    private void configBottomBar() {
        View topBar = findViewById(R.id.topBar);
        if (getResources().getBoolean(R.bool.isTablet)) {
            bottomBar.setX((screenWidth - bottomBar.getWidth()) / 2);
        } else {
            // Decoded only to read its pixel size, which is the reference for the scale factor.
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.bg_bottom);
            if (screenWidth != bm.getWidth()) {
                float scaleFactor = (float) screenWidth / bm.getWidth();
                bottomBar.setScaleX(scaleFactor);
                bottomBar.setScaleY(scaleFactor);
                // Example, for a bar the size of the bitmap: screen 1080 wide and bitmap 720 x 200
                // give scale 1.5. The scaled height is 300, so diff is |(300 - 200) / 2| = 50.
                float diff = Math.abs((bm.getHeight() * scaleFactor - bm.getHeight()) / 2);

                if (screenWidth > bm.getWidth()) {
                    // Scaling grows the view equally above and below its centre, so when it grows
                    // the bar is moved up by diff to keep its lower edge in place. When it
                    // shrinks, it is moved down instead.
                    diff = -diff;
                }
                // Same centring for width: (1080 - 720) / 2 = 180, and a 720-wide view at x 180
                // scaled 1.5 about its centre spans 0 to 1080.
                bottomBar.setX((screenWidth - bm.getWidth()) / 2);
                bottomBar.setY(bottomBarY + diff);
                // The timer row sits on top of the moved bar and the exposure row 8 dp above the
                // timer row.
                layTimer.setY(bottomBar.getY() - layTimer.getHeight() + diff);
                layExp.setY(layTimer.getY() - layExp.getHeight() - dpToPx(8));
            } else {
                bottomBar.setX(0);
            }
        }

        // The zoom control is pushed half off the left edge plus 32 dp and centred vertically in
        // the preview height minus the bottom bar.
        layZoom.setX(-layZoom.getWidth() / 2 + dpToPx(32));
        layZoom.setY((screenHeight - layZoom.getHeight() - bottomBar.getHeight()) / 2);

        // The color control mirrors the zoom control on the right edge, using the top bar's width
        // as the screen edge.
        layColor.setX(topBar.getWidth() - layColor.getWidth() / 2 - dpToPx(32));
        layColor.setY((screenHeight - layColor.getHeight() - bottomBar.getHeight()) / 2);

        // An INVISIBLE view keeps its measured size, which the positioning above reads; once the
        // base Y is known the row is switched to GONE so it no longer takes space.
        if (layTimer.getVisibility() == View.INVISIBLE && bottomBarY > 0) {
            layTimer.setVisibility(View.GONE);
        }
    }

    /**
     * 0 means the bar's Y has not been captured yet.
     */
    private float bottomBarY = 0;

    /**
     * Called on every resume because onPause removes the view. Index 0 places the preview beneath
     * every control in layRoot, sized screenWidth by screenHeight below the top bar.
     */
    void initGpuImageView() {
        mGPUImageView = new GPUImageView(this);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        params.addRule(RelativeLayout.BELOW, R.id.topBar);
        layRoot.addView(mGPUImageView, 0, params);

        // Turns a single-finger tap into tap-to-focus. Events are consumed only while a camera is
        // open, and ignored otherwise.
        mGPUImageView.setOnTouchListener(new View.OnTouchListener() {
            private float startXp;
            private float startYp;
            // Maximum movement in pixels, on each axis, for a touch still to count as a tap.
            private final int CLICK_ACTION_THRESHHOLD = 200;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mCamera != null && mCamera.mCameraInstance != null) {
                    // Multi-finger gestures never focus, but their ACTION_UP below still resets
                    // canFocus.
                    if (event.getPointerCount() == 1) {
                        if (canFocus) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    startXp = event.getX();
                                    startYp = event.getY();
                                    break;
                                case MotionEvent.ACTION_UP:
                                    float endX = event.getX();
                                    float endY = event.getY();
                                    if (isAClick(startXp, endX, startYp, endY)) {
                                        autoFocus(event);
                                    }
                                    break;
                            }
                        }
                    }
                    // Runs for any pointer count so a later tap can focus again.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        canFocus = true;
                    }
                    return true;
                }
                return false;
            }

            // Example: down at (100, 100) and up at (250, 310) moves 150 and 210 px; 210 exceeds
            // 200, so it is not a tap.
            private boolean isAClick(float startX, float endX, float startY, float endY) {
                float differenceX = Math.abs(startX - endX);
                float differenceY = Math.abs(startY - endY);
                return !(differenceX > CLICK_ACTION_THRESHHOLD || differenceY > CLICK_ACTION_THRESHHOLD);
            }
        });
    }

    /**
     * Moves the indicator to the touch point, switches the camera to single autofocus and restarts
     * preview. When focusing ends, the callback restores the continuous mode for the current photo
     * or video setting and shows success or failure for one second.
     */
    void autoFocus(MotionEvent event) {
        if (mCamera == null || mCamera.mCameraInstance == null)
            return;

        // Cancels the hide left over from an earlier tap, so it cannot remove this indicator
        // early.
        focusHandler.removeCallbacks(focusRunnable);
        imgFocus.setX(event.getX() - imgFocus.getWidth() / 2);
        imgFocus.setY(event.getY() - imgFocus.getHeight() / 2);
        imgFocus.setImageResource(R.drawable.focus);
        imgFocus.setVisibility(View.VISIBLE);
        try {
            Camera mCameraInstance = mCamera.mCameraInstance;
            mCameraInstance.cancelAutoFocus();
            Camera.Parameters parameters = mCameraInstance.getParameters();
            if (!parameters.getFocusMode().contentEquals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            // Any focus run still pending is cancelled before the new parameters are applied.
            mCameraInstance.cancelAutoFocus();
            mCameraInstance.setParameters(parameters);
            mCameraInstance.startPreview();

            // Reapplying changeToVideo or changeToPhoto puts the camera back into continuous
            // focus, so only this one tap uses single autofocus.
            mCameraInstance.autoFocus((success, camera) -> {
                if (btnChangeCameraType.isSelected()) {
                    changeToVideo();
                } else {
                    changeToPhoto();
                }
                imgFocus.setImageResource(success ? R.drawable.focus_succeed : R.drawable.focus_failed);
                focusHandler.postDelayed(focusRunnable, 1000);
            });

        } catch (Exception e) {
            e.printStackTrace();
            // Any camera error still shows the failed indicator and hides it after a second.
            imgFocus.setImageResource(R.drawable.focus_failed);
            focusHandler.postDelayed(focusRunnable, 1000);
        }
    }

    /**
     * Color chain: exposure, then saturation, then the movie writer, which comes last so
     * recordings contain the fully filtered frame. Exposure 0 and saturation 1 leave the image
     * unchanged until the sliders are applied.
     */
    private void setFilter(boolean keepSeekBar) {
        layColor.setVisibility(View.VISIBLE);

        List<GPUImageFilter> filters = new LinkedList<>();
        exposureFilter = new GPUImageExposureFilter(0);
        filters.add(exposureFilter);

        saturationFilter = new GPUImageSaturationFilter(1f);
        filters.add(saturationFilter);

        mMovieWriter = new GPUImageMovieWriter();
        filters.add(mMovieWriter);

        mFilterAdjusterColor = new GPUImageFilterTools.FilterAdjuster(saturationFilter);
        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(exposureFilter);

        mFilter = new GPUImageFilterGroup(filters);
        mGPUImageView.setFilter(mFilter);

        // true replays the current slider positions onto the new filters. false resets the
        // sliders, which only notifies the listener when the value actually changes. If they
        // already sit at 50 and 0, the new filters keep the values they were built with.
        if (keepSeekBar) {
            onProgressChanged(seekBarColor, seekBarColor.getProgress(), false);
            onProgressChanged(seekBarExposure, seekBarExposure.getProgress(), false);
        } else {
            seekBarColor.setProgress(50);
            seekBarExposure.setProgress(0);
        }
    }

    /**
     * Thermal chain: the app's thermal filter, exposure, gamma 1 and the movie writer. The color
     * slider is hidden and only the exposure adjuster is rebound.
     */
    private void setThermalFilter(boolean keepSeekBar) {
        layColor.setVisibility(View.GONE);
        List<GPUImageFilter> filters = new LinkedList<>();
        filters.add(new GPUImageThermalFilter());
        exposureFilter = new GPUImageExposureFilter(0);
        filters.add(exposureFilter);
        filters.add(new GPUImageGammaFilter(1));
        mMovieWriter = new GPUImageMovieWriter();
        filters.add(mMovieWriter);

        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(exposureFilter);

        mFilter = new GPUImageFilterGroup(filters);
        mGPUImageView.setFilter(mFilter);

        if (keepSeekBar) {
            onProgressChanged(seekBarColor, seekBarColor.getProgress(), false);
            onProgressChanged(seekBarExposure, seekBarExposure.getProgress(), false);
        } else {
            seekBarColor.setProgress(50);
            seekBarExposure.setProgress(0);
        }
    }

    /**
     * Like setThermalFilter, but with a saturation 0 stage right after the thermal stage, so the
     * thermal output is rendered in gray.
     */
    private void setThermalBWFilter(boolean keepSeekBar) {
        layColor.setVisibility(View.GONE);
        List<GPUImageFilter> filters = new LinkedList<>();
        filters.add(new GPUImageThermalFilter());
        filters.add(new GPUImageSaturationFilter(0));

        exposureFilter = new GPUImageExposureFilter(0);
        filters.add(exposureFilter);
        filters.add(new GPUImageGammaFilter(1));
        mMovieWriter = new GPUImageMovieWriter();
        filters.add(mMovieWriter);

        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(exposureFilter);

        mFilter = new GPUImageFilterGroup(filters);
        mGPUImageView.setFilter(mFilter);

        if (keepSeekBar) {
            onProgressChanged(seekBarColor, seekBarColor.getProgress(), false);
            onProgressChanged(seekBarExposure, seekBarExposure.getProgress(), false);
        } else {
            seekBarColor.setProgress(50);
            seekBarExposure.setProgress(0);
        }
    }

    /**
     * Green chain: the app's monochrome filter built with 1f and the RGBA array {0, 1, 0, 1}, then
     * exposure, gamma 1 and the movie writer; the color slider is hidden.
     */
    private void setGreenFilter(boolean keepSeekBar) {
        layColor.setVisibility(View.GONE);
        List<GPUImageFilter> filters = new LinkedList<>();
        filters.add(new GPUImageMonochromeFilter(1f, new float[]{0.0f, 1.0f, 0.0f, 1.0f}));

        // The assignment inside add keeps the exposureFilter field pointing at this group's stage,
        // which the adjuster below needs.
        filters.add(exposureFilter = new GPUImageExposureFilter(0));
        filters.add(new GPUImageGammaFilter(1));
        mMovieWriter = new GPUImageMovieWriter();
        filters.add(mMovieWriter);

        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(exposureFilter);

        mFilter = new GPUImageFilterGroup(filters);
        mGPUImageView.setFilter(mFilter);

        if (keepSeekBar) {
            onProgressChanged(seekBarColor, seekBarColor.getProgress(), false);
            onProgressChanged(seekBarExposure, seekBarExposure.getProgress(), false);
        } else {
            seekBarColor.setProgress(50);
            seekBarExposure.setProgress(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        turnOffFlash();
        if (mIsRecording) {
            // The recording is finished as a second tap on btnRecord would, before the camera is
            // released, so the file is registered and the controls are unlocked again.
            record();
        }
        stopTimer();
        stopCaptureTimer();
        // Releases the camera and pauses the view, after which the view is detached; onResume
        // attaches a new one.
        mCamera.onPause();

        layRoot.removeView(mGPUImageView);

        myOrientationEventListener.disable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            startActivity(new Intent(this, PermissionsActivity.class));
            finish();
            return;
        }

        // The view must exist before mCamera.onResume, because setUpCamera hands the camera to
        // mGPUImageView.
        initGpuImageView();
        mCamera.onResume();

        // Rebuilds the filter from the selection flags, keeping slider values across the pause.
        // Thermal off gives green or color, A gives thermal, and anything else gives the grayscale
        // thermal look.
        if (btnThermalOff.isSelected()) {
            if (btnGreen.isSelected()) {
                setGreenFilter(true);
            } else {
                setFilter(true);
            }
        } else if (btnThermalA.isSelected()) {
            setThermalFilter(true);
        } else {
            setThermalBWFilter(true);
        }

        if (myOrientationEventListener.canDetectOrientation()) {
            myOrientationEventListener.enable();
        }

        displayImage(false);

        FileManager.getInstance().initPhotosPaths();

        // If the camera failed to open, getParameters throws and the zoom controls keep their
        // previous state.
        try {
            Camera.Parameters parameters = mCamera.mCameraInstance.getParameters();
            layZoom.setVisibility(parameters.isZoomSupported() ? View.VISIBLE : View.GONE);
            if (parameters.isZoomSupported()) {
                // Zoom steps run from 0 to getMaxZoom, so the bar's progress can be used directly
                // as a zoom index.
                seekBarZoom.setMax(parameters.getMaxZoom());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the string two hex digits at a time and appends each pair as one char; for example
     * "4142" becomes "AB". With an odd length the last digit is skipped, and a non-hex pair throws
     * NumberFormatException.
     */
    public String bbb(String s) {
        StringBuilder str = new StringBuilder();
        for (int n = 0; n < s.length() - 1; n += 2) {
            String ch = s.substring(n, n + 2);
            int num = Integer.parseInt(ch, 16);
            str.append((char) num);
        }
        return str.toString();
    }

    /**
     * Shows FileManager's new-photo uri in the gallery thumbnail when there is one. With
     * animation, it fades viewAnim in to full opacity over 200 ms and then snaps it back to
     * transparent.
     */
    private void displayImage(boolean withAnim) {
        String uri = FileManager.getInstance().getNewPhotoUri();
        if (uri != null) {
            ImageLoader.getInstance().displayImage(uri, imgGallery);
        }

        if (withAnim) {
            viewAnim.animate().alpha(1)
                    .setDuration(200)
                    .setInterpolator(new AccelerateInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            viewAnim.setAlpha(0);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    })
                    .start();
        }
    }

    /**
     * Tags the timer options 1 to n and selects the first, which maps to no delay. A tap deselects
     * every option, selects the tapped one and maps its tag to seconds.
     */
    private void initTimerView() {
        layTimer.getChildAt(0).setSelected(true);
        for (int i = 0; i < layTimer.getChildCount(); i++) {
            layTimer.getChildAt(i).setTag(i + 1);
            layTimer.getChildAt(i).setOnClickListener(v -> {
                for (int j = 0; j < layTimer.getChildCount(); j++) {
                    layTimer.getChildAt(j).setSelected(false);
                }
                v.setSelected(true);

                // Example: the third option has tag 3 and sets a 10 second delay; tags above 7
                // leave the previous value unchanged.
                int timerValueType = (int) v.getTag();
                switch (timerValueType) {
                    case 1:
                        captureTimerValue = 0;
                        break;
                    case 2:
                        captureTimerValue = 3;
                        break;
                    case 3:
                        captureTimerValue = 10;
                        break;
                    case 4:
                        captureTimerValue = 15;
                        break;
                    case 5:
                        captureTimerValue = 20;
                        break;
                    case 6:
                        captureTimerValue = 25;
                        break;
                    case 7:
                        captureTimerValue = 30;
                        break;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rewardedAdCancelBtn:
                // Cancelling the unlock overlay drops the thermal look by simulating a tap on the
                // off button.
                rewardedAdLyt.setVisibility(View.GONE);
                btnThermalOff.performClick();
                break;
            case R.id.rewardedAdUnlockBtn:
                showRewardedAd();
                break;
            case R.id.btnTimer:
                // Showing or hiding the row does not reset captureTimerValue; the last chosen
                // delay still applies while hidden.
                btnTimer.setSelected(!btnTimer.isSelected());
                if (btnTimer.isSelected()) {
                    layTimer.setVisibility(View.VISIBLE);
                } else {
                    layTimer.setVisibility(View.GONE);
                }
                break;
            case R.id.btnRefresh:
                // Reopens the same camera and reinstalls the current look with default slider
                // values.
                mCamera.refreshCamera();
                seekBarColor.setProgress(50);
                seekBarExposure.setProgress(0);

                if (btnThermalOff.isSelected()) {
                    if (btnGreen.isSelected()) {
                        setGreenFilter(false);
                    } else {
                        setFilter(false);
                    }
                } else if (btnThermalA.isSelected()) {
                    setThermalFilter(false);
                } else {
                    setThermalBWFilter(false);
                }
                break;
            case R.id.btnFlash:
                if (!hasFlash) {
                    Toast.makeText(NVApplication.getContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isFlashOn) {
                    turnOnFlash();
                } else {
                    turnOffFlash();
                }
                break;
            case R.id.btnColorCamera:
                // isColorMode is set before disableThermalEffect, which reads it to pick the
                // selected button.
                isColorMode = true;
                btnColorCamera.setSelected(true);
                btnGreen.setSelected(false);
                setFilter(true);
                disableThermalEffect();
                break;
            case R.id.btnCapture:
            // Both buttons share one path; capture() decides between photo and video by which
            // button is visible.
            case R.id.btnRecord:
                captureMedia();
                break;
            case R.id.btnGreen:
                isColorMode = false;
                btnColorCamera.setSelected(false);
                btnGreen.setSelected(true);
                setGreenFilter(true);
                disableThermalEffect();
                break;
            case R.id.btnSwitchCamera:
                // Ignored during a countdown. The flash is turned off while the current camera is
                // still open, because turnOffFlash needs it.
                if (tTaskCapture != null) return;
                if (isFlashOn) {
                    turnOffFlash();
                }
                mCamera.switchCamera();
                break;

            case R.id.btnChangeCameraType:
                // Ignored during a countdown; otherwise toggles between video (selected) and photo
                // and retunes the camera's focus mode.
                if (tTaskCapture != null) return;
                btnChangeCameraType.setSelected(!btnChangeCameraType.isSelected());
                if (btnChangeCameraType.isSelected()) {
                    changeToVideo();
                } else {
                    changeToPhoto();
                }
                break;
            case R.id.imgGallery:
                // Opens the gallery and, when FileManager has any files, puts the viewer for
                // position 0 on top of it.
                startActivity(new Intent(this, GalleryActivity.class));
                if (FileManager.getInstance().getFilesCount() > 0) {
                    Intent i = new Intent(this, PhotoViewActivity.class);
                    i.putExtra("pos", 0);
                    startActivity(i);
                }
                break;
        }
    }

    /**
     * Sets torch mode on the open camera and updates the button. Without an open camera it does
     * nothing, and exceptions are only logged.
     */
    private void turnOnFlash() {
        try {
            if (!isFlashOn) {
                if (mCamera.mCameraInstance == null) {
                    return;
                }

                Camera.Parameters parameters = mCamera.mCameraInstance.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.mCameraInstance.setParameters(parameters);
                isFlashOn = true;
                toggleButtonImage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of turnOnFlash; with no open camera, isFlashOn stays true.
     */
    private void turnOffFlash() {
        try {
            if (isFlashOn) {
                if (mCamera.mCameraInstance == null) {
                    return;
                }

                Camera.Parameters parameters = mCamera.mCameraInstance.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.mCameraInstance.setParameters(parameters);
                isFlashOn = false;
                toggleButtonImage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toggleButtonImage() {
        btnFlash.setSelected(isFlashOn);
    }

    /**
     * Counts recording seconds from the first tick one second after start, updating the label and
     * blinking imgAnim on the UI thread. A leftover task is cancelled first so two never run
     * together.
     */
    void startTimer() {
        txtDuration.setVisibility(View.VISIBLE);
        if (tTask != null) {
            tTask.cancel();
        }

        tTask = new TimerTask() {
            @Override
            public void run() {
                duration++;
                runOnUiThread(() -> {
                    // Example: duration 3725 gives h = 1, m = (3725 - 3600) / 60 = 2 and s = 3725
                    // - 3720 = 5, shown as 01:02:05.
                    long h = duration / (60 * 60);
                    long m = (duration - h * (60 * 60)) / 60;
                    long s = duration - (h * (60 * 60) + m * 60);

                    String strM;
                    if (m < 10) {
                        strM = String.format(Locale.US, "0%d", m);
                    } else {
                        strM = String.valueOf(m);
                    }

                    String strS;
                    if (s < 10) {
                        strS = String.format(Locale.US, "0%d", s);
                    } else {
                        strS = String.valueOf(s);
                    }

                    if (h == 0) {
                        txtDuration.setText(String.format("00:%s:%s", strM, strS));
                    } else {
                        txtDuration.setText(String.format(Locale.US, "0%d:%s:%s", h, strM, strS));
                    }

                    // Toggles on each tick, so the recording icon blinks once every two seconds.
                    if (imgAnim.getVisibility() != View.VISIBLE) {
                        imgAnim.setVisibility(View.VISIBLE);
                    } else {
                        imgAnim.setVisibility(View.GONE);
                    }
                });
            }
        };
        timer.schedule(tTask, 1000, 1000);
    }

    /**
     * Does nothing unless a duration task exists; otherwise it resets the count and label so the
     * next recording starts from zero.
     */
    void stopTimer() {
        if (tTask == null) return;

        duration = 0;
        txtDuration.setText("00:00:00");
        imgAnim.setVisibility(View.GONE);
        tTask.cancel();
        tTask = null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int action = event.getAction();
        final int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    takePhoto();
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * While recording, a press stops at once. During a countdown, a press cancels it and captures
     * now. Otherwise the chosen delay starts a countdown, or a zero delay captures immediately.
     */
    private void captureMedia() {
        if (mIsRecording) {
            capture();
        } else {
            if (tTaskCapture != null) {
                stopCaptureTimer();
                capture();
                return;
            }

            if (captureTimerValue > 0) {
                startCaptureTimer();
            } else {
                capture();
            }
        }
    }

    /**
     * btnRecord is visible exactly when changeToVideo last ran, so visibility doubles as the mode
     * flag.
     */
    private void capture() {
        if (btnRecord.getVisibility() == View.VISIBLE) {
            record();
        } else {
            takePhoto();
        }
    }

    /**
     * Without the needed permissions a request is made and nothing is captured; the permission
     * result retries capture() after a second.
     */
    private void takePhoto() {
        if (!checkPermissionsForCapture()) return;

        takePicture();
    }

    /**
     * Example with captureTimerValue 3: shows 00:03, then 00:02, 00:01 and 00:00 on the first
     * three ticks. On the fourth tick it captures, 4 seconds after the press.
     */
    void startCaptureTimer() {
        txtTimer.setVisibility(View.VISIBLE);
        currSeconds = captureTimerValue;
        txtTimer.setText(String.format(Locale.US, "00:%02d", captureTimerValue));
        if (tTaskCapture != null) {
            tTaskCapture.cancel();
        }

        tTaskCapture = new TimerTask() {
            @Override
            public void run() {
                // Ticks arrive on the timer thread, so all work is posted to the UI thread, where
                // currSeconds and the views are touched.
                runOnUiThread(() -> {
                    if (currSeconds > 0) {
                        currSeconds--;
                        txtTimer.setText(String.format(Locale.US, "00:%02d", currSeconds));
                    } else {
                        stopCaptureTimer();
                        capture();
                    }
                });
            }
        };
        timerCapture.schedule(tTaskCapture, 1000, 1000);
    }

    /**
     * Does nothing when no countdown runs; otherwise clears the label and drops the task, which
     * re-enables camera switching.
     */
    void stopCaptureTimer() {
        if (tTaskCapture == null) return;

        txtTimer.setText("00:00");
        txtTimer.setVisibility(View.GONE);
        tTaskCapture.cancel();
        tTaskCapture = null;
    }

    /**
     * Toggles recording. Stopping ends the movie writer and registers the file with FileManager
     * and the media store. It also refreshes the thumbnail with a flash and again one second
     * later, stops the duration timer and re-enables the controls.
     */
    private void record() {
        if (!checkPermissionsForRecord()) return;

        if (mIsRecording) {
            mIsRecording = false;
            mMovieWriter.stopRecording();
            FileManager.getInstance().addVideo(recordFile);
            new Handler().postDelayed(() -> displayImage(false), 1000);
            displayImage(true);
            stopTimer();
            btnRefresh.setVisibility(View.VISIBLE);
            imgGallery.setEnabled(true);
            btnColorCamera.setEnabled(true);
            btnGreen.setEnabled(true);
            btnThermal.setEnabled(true);
            btnChangeCameraType.setEnabled(true);
            btnSwitchCamera.setEnabled(true);

            addVideoToGallery(recordFile);
        } else {
            // The flag is set before the file is chosen and cleared again if no file could be
            // made, so a failed start leaves nothing half-started.
            mIsRecording = true;
            recordFile = getOutputMediaFile(MEDIA_TYPE_VIDEO);
            if (recordFile != null) {
                // Records at the preview size, with the rotation the device had when recording
                // started.
                mMovieWriter.startRecording(recordFile.getAbsolutePath(), screenWidth, screenHeight, screenDegree);
                btnRefresh.setVisibility(View.GONE);
                imgGallery.setEnabled(false);
                btnColorCamera.setEnabled(false);
                btnGreen.setEnabled(false);
                btnThermal.setEnabled(false);
                btnChangeCameraType.setEnabled(false);
                btnSwitchCamera.setEnabled(false);
                // Closes the thermal menu, whose buttons would otherwise rebuild the filter group
                // and replace mMovieWriter mid-recording.
                layThermalButtons.setVisibility(View.GONE);
                startTimer();
            } else {
                mIsRecording = false;
                Toast.makeText(this, "Can't crate file for record.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Inserts a video row with title, date, bucket and the file path into the external media
     * store, then asks the scanner to index the file. Any failure is only logged.
     */
    private void addVideoToGallery(File videoPath) {
        try {
            ContentValues values = new ContentValues();

            values.put(MediaStore.Video.Media.TITLE, getString(R.string.app_name));
            values.put(MediaStore.Video.Media.DESCRIPTION, getString(R.string.app_name));
            values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
            // Bucket id is the hash of the lower-cased full path of recordFile, which is the same
            // file the only caller passes in.
            values.put(MediaStore.Video.Media.BUCKET_ID, recordFile.toString().toLowerCase(Locale.US).hashCode());
            values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, recordFile.getName().toLowerCase(Locale.US));
            values.put("_data", videoPath.getAbsolutePath());

            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

            String[] paths = new String[]{videoPath.getAbsolutePath()};
            MediaScannerConnection.scanFile(this, paths, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Names the file by local time to the second, so two shots in the same second get the same
     * name. The view saves the filtered frame rotated by screenDegree into the app's pictures
     * folder.
     */
    private void takePicture() {
        final String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";

        // After saving, the file is registered with FileManager, the thumbnail is refreshed with a
        // flash and a media store row is added.
        mGPUImageView.saveToPictures(getString(R.string.folder_name), fileName, screenDegree, file -> {
            FileManager.getInstance().addPhoto(file);
            displayImage(true);
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
                values.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.app_name));
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.Media.BUCKET_ID, file.toString().toLowerCase(Locale.US).hashCode());
                values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getName().toLowerCase(Locale.US));
                values.put("_data", file.getAbsolutePath());
                addToGallery(file, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Inserts the prepared image row and starts a scan of the file; errors are only logged.
     */
    private void addToGallery(File imagePath, ContentValues values) {
        try {
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            String[] paths = new String[]{imagePath.getAbsolutePath()};
            MediaScannerConnection.scanFile(this, paths, null, (path, uri) -> {

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the record button in place of the capture button, switches the camera to continuous
     * video focus and shows the duration label.
     */
    private void changeToVideo() {
        btnCapture.setVisibility(View.INVISIBLE);
        btnRecord.setVisibility(View.VISIBLE);

        mCamera.changeToVideo();

        txtDuration.setVisibility(View.VISIBLE);
    }

    /**
     * Reverse of changeToVideo: capture button, continuous picture focus and no duration label.
     */
    private void changeToPhoto() {
        btnCapture.setVisibility(View.VISIBLE);
        btnRecord.setVisibility(View.INVISIBLE);

        mCamera.changeToPhoto();

        txtDuration.setVisibility(View.GONE);
    }


    /**
     * Builds a timestamped .jpg or .mp4 path in the app's folder under the public Pictures
     * directory, creating the folder if needed. Only the path is built, not the file. It returns
     * null if the folder cannot be made or the type is unknown.
     */
    private File getOutputMediaFile(int type) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.folder_name));

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.seekBarExposure) {
            if (mFilterAdjuster != null)
                mFilterAdjuster.adjust(progress);
        } else if (seekBar.getId() == R.id.seekBarColor) {
            if (mFilterAdjusterColor != null)
                mFilterAdjusterColor.adjust(progress);
        } else {
            Camera.Parameters parameters;
            try {
                parameters = mCamera.mCameraInstance.getParameters();
                parameters.setZoom(progress);
                mCamera.mCameraInstance.setParameters(parameters);

                // Zoom ratios are in hundredths, so an entry of 250 shows as x 2.5. A missing
                // camera or out-of-range index throws and is only logged.
                float zoomRatio = parameters.getZoomRatios().get(progress) / 100.0f;
                txtZoom.setText(String.format(Locale.US, "x %.1f", zoomRatio));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Owns the open Camera. mCurrentCameraId survives pause and resume, so resuming reopens the
     * camera last used.
     */
    private class CameraLoader {
        private int mCurrentCameraId = 0;
        private Camera mCameraInstance;

        void onResume() {
            setUpCamera(mCurrentCameraId);
        }

        void onPause() {
            releaseCamera();
            if (mGPUImageView != null) {
                mGPUImageView.onPause();
            }
        }

        /**
         * Cycles through the camera ids; with two cameras it goes 0, 1, 0. The old camera is
         * released before the next is opened.
         */
        void switchCamera() {
            int numberOfCameras = mCameraHelper.getNumberOfCameras();
            if (numberOfCameras == 0) {
                btnSwitchCamera.setVisibility(View.GONE);
                return;
            }
            releaseCamera();

            try {
                mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
            } catch (Exception e) {
                e.printStackTrace();
            }

            setUpCamera(mCurrentCameraId);
        }

        /**
         * Closes and reopens the current camera, which also resets zoom through releaseCamera.
         */
        void refreshCamera() {
            releaseCamera();
            setUpCamera(mCurrentCameraId);
        }

        /**
         * Opens the camera and prefers continuous picture focus when supported. It then gives the
         * camera to GPUImage with the display orientation, mirrored for a front camera.
         */
        private void setUpCamera(final int id) {
            mCameraInstance = getCameraInstance(id);
            try {
                Camera.Parameters parameters = mCameraInstance.getParameters();

                parameters.get("iso-values");

                List<String> arr = parameters.getSupportedFocusModes();
                if (arr.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }

                mCameraInstance.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Uses mCurrentCameraId rather than id; every caller passes mCurrentCameraId, so both
            // agree.
            int orientation = mCameraHelper.getCameraDisplayOrientation(MainActivity.this, mCurrentCameraId);
            CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
            mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
            boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            mGPUImageView.getGPUImage().setUpCamera(mCameraInstance, orientation, flipHorizontal, false);
        }

        /**
         * Returns null when opening fails; the exception is only logged.
         */
        private Camera getCameraInstance(final int id) {
            Camera c = null;
            try {
                c = mCameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }

        /**
         * The zoom bar is reset first, while the camera is still open, so a changed progress zooms
         * the old camera back out. The preview callback is cleared before release.
         */
        void releaseCamera() {
            seekBarZoom.setProgress(0);
            if (mCameraInstance != null) {
                mCameraInstance.setPreviewCallback(null);
                mCameraInstance.release();
                mCameraInstance = null;
            }
        }

        /**
         * Prefers continuous video focus and clears focus areas where supported; errors, including
         * no open camera, are only logged.
         */
        void changeToVideo() {
            Camera.Parameters params;
            try {
                params = mCameraInstance.getParameters();
                List<String> arr = params.getSupportedFocusModes();
                if (arr.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
                if (params.getMaxNumFocusAreas() > 0) {
                    params.setFocusAreas(null);
                }
                mCameraInstance.setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Same as changeToVideo but prefers continuous picture focus.
         */
        void changeToPhoto() {
            Camera.Parameters params;
            try {
                params = mCameraInstance.getParameters();
                List<String> arr = params.getSupportedFocusModes();
                if (arr.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                if (params.getMaxNumFocusAreas() > 0) {
                    params.setFocusAreas(null);
                }
                mCameraInstance.setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads an interstitial. After it is dismissed or fails to show, another is loaded; after a
     * load failure the field is cleared and loading is retried every 10 seconds.
     */
    private void loadAds() {
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mInterstitialAd = null;
                        loadAds();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError error) {
                        super.onAdFailedToShowFullScreenContent(error);
                        loadAds();
                    }
                };

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.admob_interstitial_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mInterstitialAd = null;
                new Handler().postDelayed(() -> loadAds(), 10000);
            }
        });
    }

    /**
     * Shows the loaded interstitial only when ads are not removed, no recording runs, some
     * activity is visible and more than 40 seconds have passed. Example: with a last showing at t,
     * a request at t + 30 s is skipped and one at t + 41 s is shown.
     */
    private void showInterstitial() {
        if (AppManager.getInstance().isAdsRemovedWithRewardedVideo() || AppManager.getInstance().isAdsRemoved) {
            return;
        }

        if (mIsRecording) return;

        if (NVApplication.isAnyActivityVisible()) {
            if (mInterstitialAd != null) {
                if (System.currentTimeMillis() - lastAdShown > AdInterval) {
                    lastAdShown = System.currentTimeMillis();
                    mInterstitialAd.show(this);
                }
            }
        }
    }

    /**
     * Up to API level 32 saving needs write access to external storage; newer levels ask for the
     * image and video media permissions. A request is made and false returned when any is missing.
     */
    private boolean checkPermissionsForCapture() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST);
                return false;
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO},
                        MY_PERMISSIONS_REQUEST);
                return false;
            }
        }

        return true;
    }

    /**
     * Same split as checkPermissionsForCapture, with audio recording added on both branches and
     * its own request code.
     */
    private boolean checkPermissionsForRecord() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_REQUEST_VIDEO);
                return false;
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_REQUEST_VIDEO);
                return false;
            }
        }

        return true;
    }

    /**
     * The request codes tell onRequestPermissionsResult whether to retry a capture or a recording.
     */
    private static final int MY_PERMISSIONS_REQUEST = 100;
    private static final int MY_PERMISSIONS_REQUEST_VIDEO = 200;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isGranted = true;
        for (int res : grantResults) {
            if (res != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
                break;
            }
        }

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST:
                if (isGranted) {
                    new Handler().postDelayed(() -> {
                        if (mGPUImageView != null)
                            capture();
                    }, 1000);
                } else {
                    txtInfo.setText(getString(R.string.capture_permission));
                    layInfo.setVisibility(View.VISIBLE);
                }
                break;
            case MY_PERMISSIONS_REQUEST_VIDEO:
                if (isGranted) {
                    new Handler().postDelayed(() -> {
                        if (mGPUImageView != null)
                            record();
                    }, 1000);
                } else {
                    txtInfo.setText(getString(R.string.record_permission));
                    layInfo.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Hides the info panel and opens this app's system settings page so permissions can be changed
     * there.
     */
    public void btnTurnOn_Click(View v) {
        layInfo.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (layInfo.getVisibility() == View.VISIBLE) {
            layInfo.setVisibility(View.GONE);
            return;
        }

        super.onBackPressed();
    }

    /**
     * Loads a rewarded ad and attaches its show callback. On failure the field is cleared and
     * loading retried every 10 seconds.
     */
    private void loadRewardedAd() {
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        String ad_unit_id = getString(R.string.rewarded_ad_unit);

        RewardedAd.load(this, ad_unit_id,
                adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mRewardedAd = null;

                new Handler().postDelayed(() -> loadRewardedAd(), 10000);
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                mRewardedAd = rewardedAd;
                initShowRewardedAdListener();
            }
        });
    }

    /**
     * After showing fails or the ad is dismissed, the used ad is dropped and a new one loaded.
     */
    private void initShowRewardedAdListener() {
        if (mRewardedAd != null) {
            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    mRewardedAd = null;

                    loadRewardedAd();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    mRewardedAd = null;

                    loadRewardedAd();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                }
            });
        }
    }

    /**
     * Shows the rewarded ad. Earning the reward closes the unlock overlay and saves the current
     * time in AppManager. With no ad loaded, a toast appears and the overlay stays.
     */
    private void showRewardedAd() {
        if (mRewardedAd != null) {
            mRewardedAd.show(MainActivity.this, rewardItem -> {
                rewardedAdLyt.setVisibility(View.GONE);
                AppManager.getInstance().filterRewardedAdWatchedTime = System.currentTimeMillis();
                AppManager.getInstance().save();
            });
        } else {
            Toast.makeText(this, "Sorry, no ads to watch right now. Please, try again later", Toast.LENGTH_SHORT).show();
        }
    }
}
