package com.ralberex.utils;

/**
 * @desc Callback for the negative and positive buttons of a dialog.
 */
public interface DialogActionCallback
{
    /**
     * The callback carries no dialog or view reference, so implementers keep any state they need.
     */
    public void negativeOnClick();

    public void positiveOnClick();
}
