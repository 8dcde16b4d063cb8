/*
 * Builds an alert dialog body in code as a LinearLayout subclass: a white vertical column holding
 * a centred message, a 1-pixel gray divider and a row of buttons. The single-button row forwards
 * taps to DialogConfirmListener.onConfirm, and the two-button row forwards them to
 * DialogButtonListener's onPrimaryClick and onSecondaryClick. Padding values are in pixels and
 * text sizes in scaled pixels.
 */
package com.quadavan.custom.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BKCustomAlertDialog extends LinearLayout {
    private DialogButtonListener dualButtonListener;
    private DialogConfirmListener singleButtonListener;
    private String  message, buttonText, secondButtonText;

    /**
     * The fields must be assigned before buildLayout, because the views copy message and
     * buttonText when they are created.
     */
    public BKCustomAlertDialog(Context context, DialogConfirmListener singleButtonListener, String message, String buttonText) {
        super(context);
        this.message = message;
        this.buttonText = buttonText;
        this.singleButtonListener = singleButtonListener;
        buildLayout(true);
    }

    /**
     * isSingleButton picks which button row follows the divider; the outer column fills the width
     * and wraps its content in height.
     */
    private void buildLayout(boolean isSingleButton) {
        LinearLayout outer = new LinearLayout(getContext());
        outer.setOrientation(LinearLayout.VERTICAL);
        outer.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        outer.setLayoutParams(parentParams);
        outer.addView(createMessageView());
        outer.addView(createDividerView());
        if(isSingleButton){
            outer.addView(createSingleButtonLayout());
        }else {
            outer.addView(createDualButtonLayout());
        }
        // The finished column is the only child of this view.
        addView(outer);
    }

    private TextView createMessageView() {
        TextView messageView = new TextView(getContext());
        messageView.setText(message);
        // 10 px above and below keeps the text off the top edge and the divider.
        messageView.setPadding(0, 10, 0, 10);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        messageView.setTextSize(18f);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        messageView.setTextColor(Color.BLACK);
        messageView.setLayoutParams(messageParams);
        return messageView;
    }

    private View createDividerView() {
        View view = new View(getContext());
        // A height of 1 px across the full width draws a thin rule between the message and the
        // buttons.
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,1);
        view.setBackgroundColor(Color.GRAY);
        view.setLayoutParams(viewParams);
        return view;
    }

    private LinearLayout createSingleButtonLayout() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setPadding(0,10,0,10);
        LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(parentParams);
        Button button = new Button(getContext());
        // The label shown is buttonText, which replaces this text a few lines down.
        button.setText(message);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        button.setTextSize(16f);
        button.setText(buttonText);
        button.setGravity(Gravity.CENTER_HORIZONTAL);
        button.setTextColor(Color.BLACK);
        button.setPadding(20, 10, 20, 5);// LTRB
        button.setLayoutParams(messageParams);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view does nothing else on a tap, so closing the dialog is left to the
                // listener.
                singleButtonListener.onConfirm();
            }
        });
        linearLayout.addView(button);
        return linearLayout;
    }

    private LinearLayout createDualButtonLayout() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        // Horizontal orientation puts the two buttons side by side in one centred row.
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setPadding(0, 20, 0, 20);
        LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(parentParams);
        Button button = new Button(getContext());
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        button.setTextSize(16f);
        button.setText(buttonText);
        button.setGravity(Gravity.CENTER_HORIZONTAL);
        button.setTextColor(Color.BLACK);
        button.setPadding(20, 10, 20, 10);// LTRB
        button.setLayoutParams(messageParams);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dualButtonListener.onPrimaryClick();
            }
        });
        Button button1 = new Button(getContext());
        LinearLayout.LayoutParams messageParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        button1.setTextSize(16f);
        button1.setText(secondButtonText);
        button1.setGravity(Gravity.CENTER_HORIZONTAL);
        button1.setTextColor(Color.BLACK);
        button1.setPadding(20, 10, 20, 10);// LTRB
        button1.setLayoutParams(messageParams1);
        button1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dualButtonListener.onSecondaryClick();
            }
        });
        // Added in this order, button comes first and calls onPrimaryClick, and button1 follows
        // and calls onSecondaryClick.
        linearLayout.addView(button);
        linearLayout.addView(button1);
        return linearLayout;
    }

}
