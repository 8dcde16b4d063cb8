/*
 * Builds the StateListDrawable used for check boxes in surveys and opinion polls. Each overload
 * decodes the bundled check_selected and check_unselected images and lets the app's
 * uiPrefComponents swap in its own bitmaps through a BKUICheckBox holder. Any replacement larger
 * than the bundled selected image is shrunk, and the two results are mapped onto check-box states.
 * The overloads differ only in which activity type they pass to setCheckBoxRadioSelectorResource.
 */
package com.quadavan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activitymanager.BKActivityTypes;

public class CheckBoxDrawables {


    /**
     * Always requests the survey activity type. isChecked is only passed on to
     * setCheckBoxRadioSelectorResource and does not change which bitmap goes to which state here.
     */
    public static StateListDrawable createCheckBoxDrawable(Context context, boolean isChecked) {

        // Both resources must decode, since the selected image's size is read right after without
        // a null check.
        Bitmap selectedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.check_selected);
        Bitmap unselectedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.check_unselected);

        // The bundled selected image's size is the reference for shrinking both replacements, the
        // unselected one included.
        int selectedBitmapHeight = selectedBitmap.getHeight();
        int selectedBitmapWidth = selectedBitmap.getWidth();


        BKUIPrefComponents.BKUICheckBox BKUICheckBox = new BKUIPrefComponents.BKUICheckBox();

        // The holder starts with the bundled bitmaps, so a customizer that sets nothing keeps the
        // defaults. If uiPrefComponents is null, the defaults are used as they are.
        BKUICheckBox.setSelectedCheckBox(selectedBitmap);
        BKUICheckBox.setUnselectedCheckBox(unselectedBitmap);
        if (QuadaVanCore.getInstance().uiPrefComponents != null) {
            QuadaVanCore.getInstance().uiPrefComponents.setCheckBoxRadioSelectorResource(BKUICheckBox, BKActivityTypes.ACTIVITY_SURVEY, isChecked);
        } else {
            BKUtilLogger.showErrorLog(BKUtilLogger.BK_DEBUG, "uiPreferences null");
        }

        if (BKUICheckBox.getSelectedCheckBox() != null) {
            selectedBitmap = BKUICheckBox.getSelectedCheckBox();
            // Only a bitmap larger in either dimension is shrunk; a smaller one keeps its own
            // size. With a 48x48 reference, a 96x40 replacement is scaled, but a 32x32 one is not.
            if (selectedBitmapHeight < selectedBitmap.getHeight() || selectedBitmapWidth < selectedBitmap.getWidth()) {
                selectedBitmap = scaleBitmap(selectedBitmap, selectedBitmapWidth, selectedBitmapHeight);
            }
        } else {
            BKUtilLogger.showErrorLog(BKUtilLogger.BK_DEBUG, "getSelectedCheckBox null");
        }

        if (BKUICheckBox.getUnselectedCheckBox() != null) {
            unselectedBitmap = BKUICheckBox.getUnselectedCheckBox();
            // Checked against the selected image's size, not the bundled unselected image's.
            if (selectedBitmapHeight < unselectedBitmap.getHeight() || selectedBitmapWidth < unselectedBitmap.getWidth()) {
                unselectedBitmap = scaleBitmap(unselectedBitmap, selectedBitmapWidth, selectedBitmapHeight);
            }
        } else {
            BKUtilLogger.showErrorLog(BKUtilLogger.BK_DEBUG, "getUnselectedCheckBox null");
        }

        BitmapDrawable drawableSelected = null;
        BitmapDrawable drawableUnSelected = null;
        // From Lollipop on, the Resources constructor is used, which sets the drawable's density
        // from those resources. On older versions the single-argument constructor is used, which
        // does not take Resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            drawableSelected = new BitmapDrawable(context.getResources(), selectedBitmap);
            drawableUnSelected = new BitmapDrawable(context.getResources(), unselectedBitmap);
        } else {
            drawableSelected = new BitmapDrawable(selectedBitmap);
            drawableUnSelected = new BitmapDrawable(unselectedBitmap);
        }

        // StateListDrawable shows the first entry whose listed states all match the view, so the
        // order of the addState calls decides which image wins.
        StateListDrawable stateListDrawable = new StateListDrawable();
        // A checked, enabled view in a focused window shows the selected image, whatever its
        // pressed or focused state.
        stateListDrawable.addState(new int[]{
                android.R.attr.state_window_focused,
                android.R.attr.state_checked,
                android.R.attr.state_enabled

        }, drawableSelected);

        // Any enabled, unchecked view resolves here whatever its pressed or focused state, so an
        // unchecked box that is being pressed still shows the unselected image.
        stateListDrawable.addState(new int[]{
                -android.R.attr.state_checked,
                android.R.attr.state_enabled,
        }, drawableUnSelected);
        // A checked, enabled view lands here when its window lacks focus and it is pressed.
        stateListDrawable.addState(new int[]{
                android.R.attr.state_checked,
                android.R.attr.state_pressed,
                android.R.attr.state_enabled,
        }, drawableSelected);
        stateListDrawable.addState(new int[]{
                android.R.attr.state_pressed,
                android.R.attr.state_enabled,
        }, drawableUnSelected);
        stateListDrawable.addState(new int[]{
                android.R.attr.state_checked,
                android.R.attr.state_focused,
                android.R.attr.state_enabled,
        }, drawableSelected);
        stateListDrawable.addState(new int[]{
                android.R.attr.state_focused,
                android.R.attr.state_enabled,
        }, drawableUnSelected);
        stateListDrawable.addState(new int[]{
                -android.R.attr.state_checked,
                android.R.attr.state_enabled,
        }, drawableUnSelected);
        // The final fallback for a checked, enabled view in an unfocused window that is neither
        // pressed nor focused. A disabled view matches none of these entries, because each one
        // requires state_enabled.
        stateListDrawable.addState(new int[]{
                android.R.attr.state_checked,
                android.R.attr.state_enabled,
        }, drawableSelected);
        return stateListDrawable;

    }

    /**
     * Follows the same steps as the two-argument form. isSurvey false requests the opinion-poll
     * type and true requests the survey type.
     */
    public static StateListDrawable createCheckBoxDrawable(Context context, boolean isChecked, boolean isSurvey) {

        Bitmap selectedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.check_selected);
        Bitmap unselectedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.check_unselected);

        int selectedBitmapHeight = selectedBitmap.getHeight();
        int selectedBitmapWidth = selectedBitmap.getWidth();


        BKUIPrefComponents.BKUICheckBox BKUICheckBox = new BKUIPrefComponents.BKUICheckBox();

        BKUICheckBox.setSelectedCheckBox(selectedBitmap);
        BKUICheckBox.setUnselectedCheckBox(unselectedBitmap);
        if (QuadaVanCore.getInstance().uiPrefComponents != null) {
            if (!isSurvey){
                QuadaVanCore.getInstance().uiPrefComponents.setCheckBoxRadioSelectorResource(BKUICheckBox, BKActivityTypes.ACTIVITY_OPINION_POLL, isChecked);
            }else {
                QuadaVanCore.getInstance().uiPrefComponents.setCheckBoxRadioSelectorResource(BKUICheckBox, BKActivityTypes.ACTIVITY_SURVEY, isChecked);
            }
        } else {
            BKUtilLogger.showErrorLog(BKUtilLogger.BK_DEBUG, "uiPreferences null");
        }

        if (BKUICheckBox.getSelectedCheckBox() != null) {
            selectedBitmap = BKUICheckBox.getSelectedCheckBox();
            if (selectedBitmapHeight < selectedBitmap.getHeight() || selectedBitmapWidth < selectedBitmap.getWidth()) {
                selectedBitmap = scaleBitmap(selectedBitmap, selectedBitmapWidth, selectedBitmapHeight);
            }
        } else {
            BKUtilLogger.showErrorLog(BKUtilLogger.BK_DEBUG, "getSelectedCheckBox null");
        }

        if (BKUICheckBox.getUnselectedCheckBox() != null) {
            unselectedBitmap = BKUICheckBox.getUnselectedCheckBox();
            if (selectedBitmapHeight < unselectedBitmap.getHeight() || selectedBitmapWidth < unselectedBitmap.getWidth()) {
                unselectedBitmap = scaleBitmap(unselectedBitmap, selectedBitmapWidth, selectedBitmapHeight);
            }
        } else {
            BKUtilLogger.showErrorLog(BKUtilLogger.BK_DEBUG, "getUnselectedCheckBox null");
        }

        BitmapDrawable drawableSelected = null;
        BitmapDrawable drawableUnSelected = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            drawableSelected = new BitmapDrawable(context.getResources(), selectedBitmap);
            drawableUnSelected = new BitmapDrawable(context.getResources(), unselectedBitmap);
        } else {
            drawableSelected = new BitmapDrawable(selectedBitmap);
            drawableUnSelected = new BitmapDrawable(unselectedBitmap);
        }

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{
                android.R.attr.state_window_focused,
                android.R.attr.state_checked,
                android.R.attr.state_enabled

        }, drawableSelected);

        stateListDrawable.addState(new int[]{
                -android.R.attr.state_checked,
                android.R.attr.state_enabled,
        }, drawableUnSelected);
        stateListDrawable.addState(new int[]{
                android.R.attr.state_checked,
                android.R.attr.state_pressed,
                android.R.attr.state_enabled,
        }, drawableSelected);
        stateListDrawable.addState(new int[]{
                android.R.attr.state_pressed,
                android.R.attr.state_enabled,
        }, drawableUnSelected);
        stateListDrawable.addState(new int[]{
                android.R.attr.state_checked,
                android.R.attr.state_focused,
                android.R.attr.state_enabled,
        }, drawableSelected);
        stateListDrawable.addState(new int[]{
                android.R.attr.state_focused,
                android.R.attr.state_enabled,
        }, drawableUnSelected);
        stateListDrawable.addState(new int[]{
                -android.R.attr.state_checked,
                android.R.attr.state_enabled,
        }, drawableUnSelected);
        stateListDrawable.addState(new int[]{
                android.R.attr.state_checked,
                android.R.attr.state_enabled,
        }, drawableSelected);
        return stateListDrawable;

    }

    /**
     * factor is newHeight divided by newWidth, so the result is newHeight wide and newHeight
     * squared over newWidth high. A 48x48 reference gives 48x48, while 40 wide and 48 high gives
     * factor 1.2 and a 48x57 bitmap. The input's own aspect ratio is not used.
     */
    public static Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {
        Bitmap scaledBitmap = null;
        float factor = (float) newHeight / (float) newWidth;
        newWidth = (int) (factor * (float) newWidth);
        newHeight = (int) (factor * (float) newHeight);

        // Passing true turns on filtering, which smooths the scaled image.
        scaledBitmap = Bitmap.createScaledBitmap(bitmapToScale, newWidth, newHeight, true);

        return scaledBitmap;
    }

}
