/*
 * Static helpers for rendering in-app messages. They cover unit conversion, color parsing with
 * lightening, text alignment and styling, backgrounds that depend on the API level, and capture of
 * a laid-out message as a PNG file in the app's storage directory. They hold no state, and each
 * acts only on its arguments.
 */
package com.quadavan.activity.inappmessage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.activity.inappmessage.pojos.InAppMessageResponse;
import com.quadavan.core.util.StreamUtils;
import com.quadavan.utils.BKUtilLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class InAppMessageViewUtils {


    /**
     * Multiplies by density and divides by scaledDensity. With density 2 and scaledDensity 2.4, 10
     * dp gives 20 / 2.4 ≈ 8.33. A null context falls back to the system resources.
     */
    public static final float dipToSp(float dip, Context context) {
        Resources resObj = null;
        if (context == null) {
            resObj = Resources.getSystem();
        } else {
            resObj = context.getResources();
        }

        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                resObj.getDisplayMetrics())
                / resObj.getDisplayMetrics().scaledDensity;
    }

    /**
     * Accepts only strings whose trimmed length is 7, like "#3366CC", and lightens each channel by
     * half of 255. For that example, 0x33=51 becomes 178, 0x66=102 becomes 229, and 0xCC=204 caps
     * at 255. Any other input logs its length and returns black.
     */
    public static final int parseHexColor(String hexColor) {
        int finalColor = Color.BLACK;

        float shiftPercentage = 0.5f;
        if (hexColor != null && hexColor.trim().length() == 7) {

            // Drops the first character, expected to be '#'. Non-hex digits throw
            // NumberFormatException out of this method.
            int colorInt = Integer.parseInt(hexColor.substring(1), 16);

            // >> binds tighter than &, so this is (colorInt >> 16) & 0xFF, the top byte of the
            // 24-bit value.
            int red = colorInt >> 16 & 0xFF;
            int green = colorInt >> 8 & 0xFF;
            int blue = colorInt & 0xFF;


            red = lightenChannel(red, shiftPercentage);
            green = lightenChannel(green, shiftPercentage);
            blue = lightenChannel(blue, shiftPercentage);

            finalColor = Color.rgb(red, green, blue);
        } else {

            BKUtilLogger.showDebugLog("bk_test", "" + (hexColor != null ? hexColor.trim().length() : 0));
        }

        return finalColor;
    }

    public static int lightenChannel(int colorValue, float shiftPercentage) {
        // Adds shiftPercentage of full scale and clamps at 255. The cast truncates, so 0 with 0.5
        // gives 127.
        int updatedColor = (int) (colorValue + 255 * shiftPercentage);
        return updatedColor > 255 ? 255 : updatedColor;
    }

    /**
     * Unknown values fall back to center. A null alignmentType throws NullPointerException in the
     * string switch.
     */
    public static void setGravityFromAlignment(String alignmentType, TextView textView) {
        switch (alignmentType) {

            case "left":
                textView.setGravity(Gravity.START);
                break;
            case "right":
                textView.setGravity(Gravity.END);
                break;
            case "center":
                textView.setGravity(Gravity.CENTER);
                break;
            default:
                textView.setGravity(Gravity.CENTER);
                break;
        }
    }

    /**
     * Bold and italic together set BOLD_ITALIC, and exactly one of them sets that single style.
     * Typeface.defaultFromStyle also replaces any custom font family with the default one.
     */
    public static void applyTextStyles(ArrayList<String> styles, TextView textView, String text) {

        if (styles.contains("bold") && styles.contains("italic")) {
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
        }
        if (styles.contains("underline")) {
            CharSequence underText = textView.getText();

            SpannableString spannableString;
            // Underlines the text already in the view when there is any, so the text argument is
            // only a fallback. A null text with an empty view throws NullPointerException.
            if(underText != null && underText.length() != 0){

                spannableString = new SpannableString(underText);
                spannableString.setSpan(new UnderlineSpan(), 0, underText.length(), 0);
            }else{
                spannableString = new SpannableString(text);
                spannableString.setSpan(new UnderlineSpan(), 0, text.length(), 0);
            }

            textView.setText(spannableString);
        }

        // True for exactly one of bold or italic; the loop then applies whichever of them appears
        // in the list.
        if ((styles.contains("bold") || styles.contains("italic"))
                && !(styles.contains("bold") && styles.contains("italic"))) {
            for (int i = 0; i < styles.size(); ++i) {

                switch (styles.get(i)) {

                    case "bold":
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        break;
                    case "italic":
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                        break;
                }
            }
        }
    }


    @SuppressWarnings ("deprecation")
    public static void setLayoutBackground(Bitmap bitmap, LinearLayout target, Context context) {
        // From Lollipop, the drawable gets the context's resources, so the bitmap's density
        // matches the screen. Older versions use the deprecated constructor without resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            target.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        } else {
            target.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
    }

    public static void setImageBackground(Bitmap bitmap, ImageView target, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            target.setBackground(new BitmapDrawable(context.getResources(), bitmap));
            // The scale type is set only on the Lollipop path, and it governs the image source,
            // not the background.
            target.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            target.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
    }

    /**
     * Renders the layout offscreen to a fixed "iam_image.png" in the StreamUtils storage
     * directory, replacing any earlier file. It returns that absolute path whether or not the
     * write succeeded.
     */
    public static String saveLayoutAsPng(RelativeLayout layout, InAppMessageResponse iamObject, int extraHeight) {

        Context context = layout.getContext();
        String basePath = StreamUtils.getStoragePath(context);

        File file = new File(basePath, "iam_image"+".png");
        BKUtilLogger.showErrorLog("bk_test", "PNG Image path: "+ file.getAbsolutePath());

        if (file.exists()) {
            file.delete();
        }
        int parentWidth;
        int parentHeight;
        // measure(0, 0) passes UNSPECIFIED specs, so the layout reports its natural content size.
        // extraHeight is then cut from the bottom: 800 measured minus 100 gives a 700 px tall
        // bitmap.
        layout.measure(0, 0);
        parentWidth = layout.getMeasuredWidth();
        if(iamObject.getMessage().getLayoutType() == 4){
            parentHeight = layout.getMeasuredHeight() - extraHeight;
        }else{
            parentHeight = layout.getMeasuredHeight()- extraHeight;
        }
        // Layout must run before draw so child views have positions; the view is placed at the
        // origin with the reduced height.
        layout.layout(0, 0, parentWidth, parentHeight);

        // A width or height of zero or less makes createBitmap throw IllegalArgumentException.
        Bitmap bitMap = Bitmap.createBitmap(parentWidth, parentHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitMap);
        layout.draw(canvas);
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            bitMap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return file.getAbsolutePath();
    }
}
