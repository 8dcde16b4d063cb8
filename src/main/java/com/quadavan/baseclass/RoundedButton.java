/*
 * A button whose background is a rounded GradientDrawable, so a colour set through
 * setBackgroundColor keeps the rounded corners instead of replacing the background with a plain
 * square colour.
 */
package com.quadavan.baseclass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.widget.Button;

@SuppressLint("AppCompatCustomView")
public class RoundedButton extends Button {

    private GradientDrawable background;

    public RoundedButton(Context context) {
        super(context);
        initBackground();
    }

    public RoundedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public RoundedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBackground();
    }

    private void initBackground() {
        background = new GradientDrawable();
        background.setCornerRadius(10);
        // 0x000000 has zero alpha, so the button starts with a transparent background.
        setBackgroundColor(0x000000);
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        background.setColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(background);
        } else {
            setBackgroundDrawable(background);
        }
    }


}
