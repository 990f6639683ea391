package com.drarefen.atlantic.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drarefen.atlantic.R;

import java.util.List;

/**
 * A {@link RelativeLayout} with a header that contains a title and an action button
 */
public class HeaderView extends RelativeLayout {

    private OnHeaderViewCloseClickListener mListener;
    private OnHeaderViewActionClickListener mActionClickListener;
    private TextView mHeaderTxt;
    private ImageView mCloseImg;
    private LinearLayout mActionsLayout;

    /**
     * Constructor.
     *
     * @param context the {@link Context}
     */
    public HeaderView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Constructor.
     *
     * @param context the {@link Context}
     * @param attrs   the {@link AttributeSet}
     */
    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Constructor.
     *
     * @param context  the {@link Context}
     * @param attrs    the {@link AttributeSet}
     * @param defStyle a defStyle
     */
    public HeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Initialization
     *
     * @param context a {@link Context}
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.header_view, this);

        mHeaderTxt = findViewById(R.id.header_view_title_textView);
        mCloseImg = findViewById(R.id.header_view_action_imageView);
        mActionsLayout = findViewById(R.id.header_view_actions_layout);

        // The listener is read at click time, so init(String, listener) may be called after
        // inflation; with no listener the click does nothing.
        mCloseImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCloseButtonClick();
                }
            }

        });
    }

    /**
     * Init views with a text
     *
     * @param headerText    the text that will appear as header
     * @param headerListener a {@link OnHeaderViewCloseClickListener} to listen to the button click
     */
    public void init(String headerText, OnHeaderViewCloseClickListener headerListener) {
        this.mListener = headerListener;
        if (mHeaderTxt != null) {
            mHeaderTxt.setText(headerText);
        }
    }

    public void setOnActionClickListener(OnHeaderViewActionClickListener listener) {
        mActionClickListener = listener;
    }

    /**
     * Set action close button visibility
     *
     * @param visible true to show button; false to hide
     */
    public void setCloseIconVisible(boolean visible) {
        if (mCloseImg != null) {
            mCloseImg.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setCloseIcon(int icon) {
        mCloseImg.setImageResource(icon);
    }

    public void addActions(List<Integer> actionsRes) {
        // Clearing first makes each call replace the action buttons rather than append, so indices
        // passed to the click listener restart at 0 every time.
        mActionsLayout.removeAllViews();
        for (int i = 0; i < actionsRes.size(); i++) {
            ImageView imageView = new ImageView(getContext());

            // Density is multiplied before casting to int, so a 1.5 density screen gives 67 px
            // size and 6 px margin.
            int size = (int) (45 * getResources().getDisplayMetrics().density);
            int margin = (int) (4 * getResources().getDisplayMetrics().density);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);

            layoutParams.setMargins(margin, 0, margin, 0);
            imageView.setLayoutParams(layoutParams);

            Drawable drawable = ContextCompat.getDrawable(getContext(), actionsRes.get(i));
            // SRC_ATOP paints colorPrimary only over the drawable's opaque pixels, so every action
            // shows the same colour while keeping its own shape.
            drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getContext(),R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP));
            imageView.setImageDrawable(drawable);

            // The loop index is copied into a final local so the click handler reports this
            // button's position in actionsRes.
            final int finalI = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActionClickListener != null) {
                        mActionClickListener.onActionClick(imageView, finalI);
                    }
                }
            });
            mActionsLayout.addView(imageView);
        }
    }

    /**
     * A callback for the header close click
     */
    public interface OnHeaderViewCloseClickListener {

        /**
         * To be called when header close button was clicked
         */
        void onCloseButtonClick();
    }

    /**
     * actionNumber is the index of the clicked icon in the list last given to addActions.
     */
    public interface OnHeaderViewActionClickListener {

        void onActionClick(View view, int actionNumber);
    }

}
