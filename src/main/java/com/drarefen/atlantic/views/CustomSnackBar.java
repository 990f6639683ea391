/*
 * Collects settings through chained setters, then builds a Material Snackbar anchored on mView in
 * getSnackBar. It inflates a custom layout with a title, OK and cancel buttons and a checkbox.
 * Either button dismisses the snackbar and notifies every registered listener in the order added.
 * setContext must come before the resource-id setters and getSnackBar, and setView before
 * getSnackBar. dismiss only works after getSnackBar or show has built a snackbar.
 */
package com.drarefen.atlantic.views;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.snackbar.Snackbar;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.utils.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomSnackBar {
    /**
     * The boolean passed on an action click is the checkbox state at the moment of the click.
     */
    public interface OnCustomSnackBarActionListener {
        void onSnackBarActionClick(final View snackbar, final boolean isDeviceSnackbar);

        void onSnackBarCancelClick(final View snackbar);
    }

    private View mView;
    private Context mContext;
    private String mActionText;
    private String mSnackbarText;
    @Nullable
    private String mCancelText;
    private SnackBarDuration mSnackBarDuration = SnackBarDuration.SHORT;
    /**
     * Duplicates are skipped by equals in setOnClickListener. Null entries can be added and are
     * skipped when notifying.
     */
    private List<OnCustomSnackBarActionListener> listeners = new ArrayList<>();
    private Snackbar mSnackbar;
    private Snackbar.Callback mCallBack;
    private String mSnackbarId;
    /**
     * When true, the snackbar stays until dismissed and the checkbox stays visible.
     */
    private boolean mIsSnackbarHideable;
    private String errorText = null, successText = null;
    private SnackBarType mType = SnackBarType.SIMPLE;
    private boolean sendActionOnCancel = false;

    public String getSnackbarId() {
        return this.mSnackbarId;
    }

    public SnackBarType getType() {
        return mType;
    }

    public String getActionText() {
        return this.mActionText;
    }

    public String getSnackbarText() {
        return this.mSnackbarText;
    }

    /**
     * Milliseconds: LONG gives 3500, and SHORT or INDEFINITE gives 2000. This value does not feed
     * getSnackBar, which maps the enum separately.
     */
    public long getDuration() {
        switch (mSnackBarDuration) {
            case LONG:
                return 3500;
            default:
                return 2000;
        }
    }

    public CustomSnackBar setSnackbarId(@NonNull final String snackbarId) {
        this.mSnackbarId = snackbarId;

        return this;
    }

    public CustomSnackBar setView(final View snackbarView) {
        this.mView = snackbarView;

        return this;
    }

    public CustomSnackBar setDuration(final SnackBarDuration duration) {
        this.mSnackBarDuration = duration;

        return this;
    }

    public CustomSnackBar setContext(final Context context) {
        this.mContext = context;

        return this;
    }

    public CustomSnackBar setOnClickListener(final OnCustomSnackBarActionListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }

        return this;
    }

    public CustomSnackBar setTitle(final String title) {
        this.mSnackbarText = title;

        return this;
    }

    public CustomSnackBar setIsSnackbarHideable(final boolean isSnackbarHideable) {
        this.mIsSnackbarHideable = isSnackbarHideable;

        return this;
    }

    public CustomSnackBar setActionText(final String actionText) {
        this.mActionText = actionText;

        return this;
    }

    /**
     * Resolves the string through mContext, so setContext must be called first.
     */
    public CustomSnackBar setActionText(@StringRes final int actionTextRes) {
        this.mActionText = mContext.getString(actionTextRes);

        return this;
    }

    public CustomSnackBar setCancelText(final String cancelText) {
        this.mCancelText = cancelText;

        return this;
    }

    public CustomSnackBar setCancelText(@StringRes final int actionTextRes) {
        this.mCancelText = mContext.getString(actionTextRes);

        return this;
    }

    public CustomSnackBar setCallback(final Snackbar.Callback callback) {
        this.mCallBack = callback;

        return this;
    }

    public CustomSnackBar setSendActionOnCancel(final boolean sendOnCancel) {
        this.sendActionOnCancel = sendOnCancel;

        return this;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public String getSuccessText() {
        return successText;
    }

    public void setSuccessText(String successText) {
        this.successText = successText;
    }

    public boolean shouldSendActionOnCancel() {
        return this.sendActionOnCancel;
    }

    public Snackbar getSnackBar() {
        final int duration;

        // SHORT and INDEFINITE map to their Snackbar constants, and LONG reaches the default
        // branch.
        switch (mSnackBarDuration) {
            case INDEFINITE:
                duration = Snackbar.LENGTH_INDEFINITE;
                break;
            case SHORT:
                duration = Snackbar.LENGTH_SHORT;
                break;
            default:
                duration = Snackbar.LENGTH_LONG;
                break;
        }

        // A hideable snackbar ignores the chosen duration and stays indefinite. A new Snackbar
        // replaces mSnackbar on every call.
        this.mSnackbar = Snackbar.make(mView, "", this.mIsSnackbarHideable ? Snackbar.LENGTH_INDEFINITE : duration);
        final Snackbar snackbarView = this.mSnackbar;
        final View view = snackbarView.getView();
        ViewCompat.setElevation(view, 6);
        view.setBackground(ContextCompat.getDrawable(this.mContext, R.drawable.bg_snackbar));
        final LayoutInflater inflater = LayoutInflater.from(this.mContext);
        final ViewGroup viewGroup = (ViewGroup) view;
        // The custom layout is inflated without attaching and then added to the Snackbar's own
        // view group, below its default content.
        final View customSnackBar = inflater.inflate(R.layout.custom_snack_bar, viewGroup, false);
        viewGroup.addView(customSnackBar);
        final Button okButton = customSnackBar.findViewById(R.id.custom_snackbar_button_ok);
        final Button cancelButton = customSnackBar.findViewById(R.id.custom_snackbar_button_cancel);
        final LinearLayout buttonsLayout = customSnackBar.findViewById(R.id.custom_snackbar_buttons_layout);
        final CheckBox checkBox = customSnackBar.findViewById(R.id.custom_snackbar_checkbox);
        final TextView textView = customSnackBar.findViewById(R.id.custom_snackbar_title);
        textView.setText(this.mSnackbarText);

        // Without action text the whole buttons layout is hidden, so the cancel button disappears
        // as well.
        if (this.mActionText != null && this.mActionText.length() > 0) {
            okButton.setText(this.mActionText);
        } else {
            buttonsLayout.setVisibility(View.GONE);
        }

        if (this.mCancelText != null && this.mCancelText.length() > 0) {
            cancelButton.setText(this.mCancelText);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        // Place the buttons once the layout has been measured
        textView.post(new Runnable() {
            @Override
            public void run() {
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                // Only non-hideable snackbars hide the checkbox and move the buttons; hideable
                // ones keep the inflated layout.
                if (!mIsSnackbarHideable) {
                    checkBox.setVisibility(View.GONE);

                    // Moves the buttons below when they take more than two thirds of the width.
                    // For example, a width of 900 and buttons of 650 leave 250, which is under
                    // 300, so they go below; otherwise they sit right of the title.
                    if (customSnackBar.getWidth() - buttonsLayout.getWidth() < customSnackBar.getWidth() / 3) {
                        params.addRule(RelativeLayout.BELOW, R.id.custom_snackbar_checkbox);
                    } else {
                        params.addRule(RelativeLayout.RIGHT_OF, R.id.custom_snackbar_title);
                    }
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
                    params.setMargins(0, (int) DimensionUtils.dp2px(mContext, 12), 0, 0);

                    buttonsLayout.setLayoutParams(params);
                }
            }
        });


        if (this.mCallBack != null)
            this.mSnackbar.addCallback(mCallBack);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The snackbar is dismissed before the listeners run, and the checkbox state is
                // read at click time.
                dismiss();
                notifyActionClick(checkBox.isChecked());
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                notifyCancelClick();
            }
        });

        // On API 21 and up, a one-shot pre-draw listener on mView gives the snackbar bottom
        // gravity, 32 raw px side margins and a 32 dp bottom margin. Returning false cancels that
        // frame so it is drawn again with the new parameters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    mView.getViewTreeObserver().removeOnPreDrawListener(this);
                    final int margin = (int) DimensionUtils.dp2px(mContext, 32);
                    final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.BOTTOM;
                    params.setMargins(32, 0, 32, margin);
                    view.setLayoutParams(params);

                    return false;
                }
            });
        } else {
            view.setBottom(0);
        }

        return this.mSnackbar;
    }

    /**
     * Listeners receive the anchor view mView, not the snackbar's own view.
     */
    private void notifyActionClick(final boolean isDeviceSnackbar) {
        for (final OnCustomSnackBarActionListener listener : listeners) {
            if (listener != null) {
                listener.onSnackBarActionClick(mView, isDeviceSnackbar);
            }
        }
    }

    private void notifyCancelClick() {
        for (final OnCustomSnackBarActionListener listener : listeners) {
            if (listener != null) {
                listener.onSnackBarCancelClick(mView);
            }
        }
    }

    /**
     * Builds a fresh snackbar on every call, so dismiss acts on the most recently shown one.
     */
    public void show() {
        this.getSnackBar().show();
    }

    public void dismiss() {
        this.mSnackbar.dismiss();
    }

    public enum SnackBarDuration {
        SHORT,
        LONG,
        INDEFINITE
    }

    public enum SnackBarType {
        SIMPLE,
        HIDEABLE
    }
}
