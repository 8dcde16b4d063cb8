package com.ralberex.utils;

import java.util.ArrayList;

/**
 * @desc Callback of the repeat dialog (RepeatFilterDialogue): chosen repeat type and week days, or cancel.
 */
public interface RepeatDialogActionCallback
{
    /**
     * Called when the dialog is cancelled without a choice.
     */
    public void negativeOnClick();

    public void positiveOnClick(String repeatType, ArrayList<String> repeatDays);
}
