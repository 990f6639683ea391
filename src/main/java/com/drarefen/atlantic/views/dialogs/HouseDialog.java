/*
 * Shows a titleless modal with the house layout as soon as it is constructed, and dismisses it
 * when the close image is tapped.
 */
package com.drarefen.atlantic.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.drarefen.atlantic.R;

/**
 * Dialog displaying a modal with the house image
 */
public class HouseDialog extends Dialog {

    public HouseDialog(Context context) {
        super(context);
        init();
    }



    private void init() {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_house_tablet);
        // show() runs inside the constructor, so creating the dialog is enough to display it.
        show();
        findViewById(R.id.dialog_house_close_imageview).setOnClickListener(mCloseDialogListener);
    }
    private View.OnClickListener mCloseDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            HouseDialog.this.dismiss();
        }
    };
}
