/*
 * Callback for the dialog's two-button row, one method per button.
 */
package com.quadavan.custom.dialogs;

public interface DialogButtonListener {
    void onPrimaryClick();
    void onSecondaryClick();
}
