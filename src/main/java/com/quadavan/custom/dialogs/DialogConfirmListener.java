/*
 * Callback for the dialog's single button, fired on each tap.
 */
package com.quadavan.custom.dialogs;

public interface DialogConfirmListener {
    void onConfirm();
}
