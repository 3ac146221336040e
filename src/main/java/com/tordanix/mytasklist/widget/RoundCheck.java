/*
 * A check box whose one- and two-argument constructors chain to the three-argument one with
 * R.attr.checkboxStyle as default style attribute, so the theme's check box style applies.
 */
package com.tordanix.mytasklist.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.tordanix.mytasklist.R;

public class RoundCheck extends AppCompatCheckBox {
    public RoundCheck(Context context) {
        this (context, null);
    }

    public RoundCheck(Context context, AttributeSet attrs) {
        this (context, attrs, R.attr.checkboxStyle);
    }

    public RoundCheck(Context context, AttributeSet attrs, int defStyleAttr) {
        super (context, attrs, defStyleAttr);
    }
}
