/*
 * Shows either an icon or an upper-cased title, optionally with a remaining-time line under it,
 * inside a vertical LinearLayout, and switches between a selected and an unselected look. The
 * setters only store state. show() binds the child image and text views by id, applies the base
 * background and layout, draws the content through fillCustomCircularButton and installs the click
 * handler. setActive, reset, setTimeRemaining and fillCustomCircularButton use the bound views, so
 * show() must run first. Clicks are passed on to the stored listener along with this button.
 */
package com.drarefen.atlantic.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drarefen.atlantic.R;

public class CustomCircularButton extends LinearLayout {
    public interface OnDeviceModeActionListener {
        void onClick(CustomCircularButton customCircularButton);
    }
    /**
     * Receives clicks forwarded by the handler installed in show(). It is called without a null
     * check, so it must be set before the first click.
     */
    private OnDeviceModeActionListener mListener;
    private TextView mTextView;
    private ImageView mImageView;
    private Drawable mIcon;
    /**
     * Reference to this button, set in every constructor, so the anonymous click handler can pass
     * the button rather than itself.
     */
    private CustomCircularButton mCustomCircularButton;
    private String mTimeRemaining;
    private String mTitle;
    /**
     * Picks which child view fillCustomCircularButton shows; whichever of setCustomText or
     * setCustomIcon ran last wins.
     */
    private boolean mIsIcon = false;
    private boolean mIsActive = false;

    public CustomCircularButton(Context context) {
        super(context);

        mCustomCircularButton = this;
    }

    public CustomCircularButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        mCustomCircularButton = this;
    }

    public CustomCircularButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mCustomCircularButton = this;
    }

    /**
     * Only stores the title; nothing is shown until show() or setTimeRemaining calls
     * fillCustomCircularButton.
     */
    public CustomCircularButton setCustomText(String title) {
        mIsIcon = false;
        this.mTitle = title;

        return this;
    }

    public CustomCircularButton setCustomIcon(Drawable icon) {
        mIsIcon = true;
        this.mIcon = icon;

        return this;
    }

    public CustomCircularButton setOnClickListener(OnDeviceModeActionListener onClickListener) {
        this.mListener = onClickListener;

        return this;
    }

    /**
     * Toggles rather than sets, so two calls bring the button back to inactive. Use reset() to
     * force the inactive look.
     */
    public CustomCircularButton setActive() {
        mIsActive = !mIsActive;

        if (mIsActive) {
            this.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_round_device_command_selected));

            mTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            mImageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            this.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_round_device_command));

            mTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            mImageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }

        return this;
    }

    private CustomCircularButton getCustomCircularButton(int viewImageId, int viewTextId) {
        this.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_round_device_command));

        mImageView = findViewById(viewImageId);
        mTextView = findViewById(viewTextId);
        // Upper-casing is done with toUpperCase in fillCustomCircularButton, so the text is
        // displayed exactly as built there.
        mTextView.setAllCaps(false);

        this.setGravity(Gravity.CENTER);
        this.setOrientation(VERTICAL);
        this.fillCustomCircularButton();

        // This resolves to View's own setOnClickListener, not the overload above, because the
        // argument is a View.OnClickListener.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(mCustomCircularButton);
            }
        });

        return this;
    }

    /**
     * Public entry point that binds the child views and renders the button; the ids must name an
     * ImageView and a TextView inside this layout.
     */
    public CustomCircularButton show(int viewImageId, int viewTextId) {
        return getCustomCircularButton(viewImageId, viewTextId);
    }

    public CustomCircularButton setTimeRemaining(int timeRemaining) {
        // Appends a closing quote mark to the number, so 30 becomes "30”". The value is only shown
        // in text mode.
        mTimeRemaining = timeRemaining + "”";
        fillCustomCircularButton();

        return this;
    }

    public boolean isActive() {
        return mIsActive;
    }

    /**
     * Forces the inactive look without toggling, with the same background and colours as the
     * inactive branch of setActive.
     */
    public void reset() {
        mIsActive = false;
        this.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_round_device_command));
        mTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        mImageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary));
    }

    /**
     * Icon mode hides the text and tints the icon with the primary colour whatever the active
     * state. Text mode hides the icon and colours the text by the active state.
     */
    public void fillCustomCircularButton() {
        if (this.mIsIcon) {
            mTextView.setVisibility(GONE);
            mImageView.setImageDrawable(this.mIcon);
            mImageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        } else {
            mImageView.setVisibility(GONE);

            if (this.mTimeRemaining != null) {
                // Example: title "Eco" and time "30”" give "ECO\n30”" of length 7, and the size
                // span covers offsets 4 to 7, which is just the time.
                Spannable span =
                        new SpannableString(
                                mTitle.toUpperCase()
                                        + "\n"
                                        + mTimeRemaining.toUpperCase());

                // Remaining time is shown twice as large below the title
                span.setSpan(
                        new RelativeSizeSpan(2f),
                        span.length() - mTimeRemaining.length(),
                        span.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                mTextView.setText(span);
            } else {
                // Gravity is centred only in this branch; the two-line text keeps whatever gravity
                // the view already has.
                mTextView.setText(mTitle.toUpperCase());
                mTextView.setGravity(Gravity.CENTER);
            }

            mTextView.setTextColor(ContextCompat.getColor(getContext(), mIsActive ? R.color.white : R.color.colorPrimary));
        }
    }
}
