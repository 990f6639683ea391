/*
 * Builds a titleless two-button dialog from a fixed layout, and callers fill in its title,
 * description, button labels and a custom content view. Button clicks are routed through onClick
 * by view id to an optional DialogListener, which can be passed to the constructor or set later
 * through the public field.
 */
package com.drarefen.atlantic.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarefen.atlantic.R;

/**
 * Generic dialog view
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

    // Interface
    public interface DialogListener {
        /**
         * Called on a confirm click in place of dismissing, so the dialog stays open unless the
         * implementation closes it.
         */
        void onConfirm();
        /**
         * Called on a cancel click just before the dialog dismisses itself.
         */
        void onCancel();
    }

    // View Bindings
    private TextView mTitle = null;
    private TextView mDescription = null;
    private RelativeLayout mCancelButton = null;
    private RelativeLayout mConfirmButton = null;
    private TextView mCancelTextView = null;
    private TextView mConfirmTextView = null;
    private RelativeLayout mContent = null;

    // Listener
    public DialogListener listener = null;

    /**
     * The listener may be null. Views are bound here rather than in onCreate, so the setters work
     * right after construction and before show().
     */
    public CommonDialog(Context context, DialogListener listener) {
        super(context);

        this.listener = listener;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Binding view
        setContentView(R.layout.common_dialog);
        mConfirmButton = findViewById(R.id.dialog_confirm);
        mConfirmButton.setOnClickListener(this);

        mConfirmTextView = findViewById(R.id.dialog_confirm_text);
        mCancelButton = findViewById(R.id.dialog_cancel);
        mCancelButton.setOnClickListener(this);

        mCancelTextView = findViewById(R.id.dialog_cancel_text);
        mTitle = findViewById(R.id.dialog_title);
        mDescription = findViewById(R.id.dialog_desc);
        mContent = findViewById(R.id.dialog_content);
    }

    // Setter
    public void setTitle(String text) {
        mTitle.setText(text);
    }

    /**
     * Setting a description also forces its view visible, and the cancel and confirm text setters
     * do the same for their buttons.
     */
    public void setDescription(String text) {
        mDescription.setText(text);
        mDescription.setVisibility(View.VISIBLE);
    }

    public void setCancelText(String text) {
        mCancelButton.setVisibility(View.VISIBLE);
        mCancelTextView.setText(text);
    }

    public void setConfirmText(String text) {
        mConfirmButton.setVisibility(View.VISIBLE);
        mConfirmTextView.setText(text);
    }

    /**
     * Replaces whatever the content container holds, so repeated calls keep only the last view
     * given.
     */
    public void setContent(View v) {
        mContent.removeAllViewsInLayout();
        mContent.addView(v);
    }

    // ---------------------------------- On Click Listener ----------------------------------- //
    @Override
    public void onClick(View v) {

        // With a listener, confirm only calls onConfirm and leaves closing to it. Without a
        // listener, confirm just dismisses.
        if(v.getId() == R.id.dialog_confirm) {
            if(listener != null) {
                listener.onConfirm();
            }
            else {
                dismiss();
            }
        }
        else if(v.getId() == R.id.dialog_cancel){
            // Cancel dismisses in both cases, after notifying the listener if there is one.
            if (listener != null){
                listener.onCancel();
            }
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
    }
}
