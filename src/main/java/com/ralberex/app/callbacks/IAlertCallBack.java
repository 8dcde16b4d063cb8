/*
 * Declares a one-method callback that is handed a single boolean result.
 */
package com.ralberex.app.callbacks;

public interface IAlertCallBack {

    abstract void callback(boolean isPositiveButton);
}
