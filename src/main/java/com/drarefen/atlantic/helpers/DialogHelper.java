/*
 * Shows simple AlertDialogs: an information box with a single OK button, which also serves for the
 * demo-mode notice, and a confirmation box with confirm and cancel buttons. All of them are
 * non-cancelable, so back presses and outside taps do not close them.
 */
package com.drarefen.atlantic.helpers;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.drarefen.atlantic.R;

public class DialogHelper {

    public static void showDemoDialog(Context context) {
        showInfoDialog(context, context.getString(R.string.demo_mode_func_not_available));
    }

    public static void showInfoDialog(Context context, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, id) -> dialog.dismiss())
                .show();
    }

    public static void showConfirmDialog(@NonNull Context context, @NonNull String title, @NonNull String message, @Nullable String buttonLabel,
                                         @NonNull final DialogInterface.OnClickListener confirmListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonLabel == null ? context.getString(android.R.string.ok) : buttonLabel,
                        (dialog, id) -> {
                            // The listener runs with the dialog and the clicked button id, and
                            // AlertDialog closes itself after either button.
                            if (confirmListener != null) {
                                confirmListener.onClick(dialog, id);
                            }
                        })
                .setNegativeButton(android.R.string.cancel, (dialog, id) -> dialog.dismiss())
                .show();
    }

    /**
     * Same dialog with the default OK label.
     */
    public static void showConfirmDialog(@NonNull Context context, @NonNull String title, @NonNull String message, @NonNull final DialogInterface.OnClickListener confirmListener) {
        showConfirmDialog(context, title, message, null, confirmListener);
    }
}
