/*
 * Declares a single no-argument callback method that implementers receive on completion.
 */
package com.ralberex.app.callbacks;

public interface IProgressBarCallBack {

    abstract void onProgressComplete();
}
