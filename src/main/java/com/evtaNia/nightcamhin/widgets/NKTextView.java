/*
 * Text view that reads a font name from its layout attributes and applies the typeface that
 * Typefaces.get returns for that name.
 */
package com.evtaNia.nightcamhin.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.evtaNia.nightcamhin.R;
import com.evtaNia.nightcamhin.utils.Typefaces;

public class NKTextView extends AppCompatTextView {
    String ttfName;

    /*========== constructor ==========*/
    public NKTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = null;
        // The name has to be read before init() runs, because the typeface lookup uses ttfName.
        try {
            typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.NKTextView);
            // ttfName stays null when the layout doesn't set it.
            ttfName = typedArray.getString(R.styleable.NKTextView_ttfName);
        } finally {
            // The null check covers obtainStyledAttributes throwing before typedArray is assigned.
            if (typedArray != null) typedArray.recycle();
        }

        // 초기화
        init();
    }

    /*========== function for init ==========*/
    private void init() {
        // Typeface 설정
        setTypeface(Typefaces.get(getContext(), ttfName));
    }

}
