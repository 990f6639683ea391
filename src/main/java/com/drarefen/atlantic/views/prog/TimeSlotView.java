/*
 * Shows one time slot as a card with a mode label and a temperature, and reports taps on the card
 * to a listener. The listener gets the slot and day that were set beforehand. init(slot, mode,
 * temp) fills both texts and picks the card color from the slot. After layout, it hides both texts
 * when the card is shorter than 70 dp or the mode wraps.
 */
package com.drarefen.atlantic.views.prog;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.listeners.OnTimeSlotClickListener;
import com.drarefen.atlantic.models.AtlanticTimeSlot;
import com.drarefen.atlantic.utils.DimensionUtils;
import com.drarefen.atlantic.utils.StringUtils;

public class TimeSlotView extends RelativeLayout{

    private Context mContext;
    private TextView mModeTxt;
    private TextView mTemperatureTxt;
    private CardView mCardView;

    private AtlanticTimeSlot mTimeSlot;
    private int mSelectedDay;

    private OnTimeSlotClickListener mListener;

    /**
     * Set on the first layout after each init call; true when the card is under 70 dp high.
     */
    private boolean hideFields = false;

    public TimeSlotView(Context context) {
        super(context);
        init(context);
    }

    public TimeSlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimeSlotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            layoutInflater.inflate(R.layout.time_slot_view, this);
        }
        //get view ids
        mCardView = findViewById(R.id.time_slot_view_cardView);
        mModeTxt =  findViewById(R.id.time_slot_view_mode_textView);
        mTemperatureTxt =  findViewById(R.id.time_slot_view_temperature_textView);

        // The slot and day are read at tap time, so setTimeSlot and setTimeSlotDay may be called
        // after construction; with no listener, taps do nothing.
        mCardView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onTimeSlotClick(mTimeSlot, mCardView, mSelectedDay);
                }
            }
        });
    }

    public void setTimeSlot(AtlanticTimeSlot timeSlot) {
        mTimeSlot = timeSlot;
    }

    public void setTimeSlotDay(int day) {
        mSelectedDay = day;
    }

    public void setOnTimeSlotClickListener(OnTimeSlotClickListener listener) {
        mListener = listener;
    }

    public void setTimeSlotColor(@ColorRes int color) {
        mCardView.setCardBackgroundColor(ContextCompat.getColor(mContext, color));
    }

    public void setLabel(String label) {
        mModeTxt.setText(label);
    }

    public void init(AtlanticTimeSlot timeSlot, String mode, String temp) {
        // Modes that contain the localized auto string get the sized text from StringUtils; other
        // modes, including null, are set as they are.
        if (mode != null && mode.split(" ").length > 0 && mode.contains(Atlantic.APP_RESOURCES.getString(R.string.mode_auto))) {

            Spannable spanText = StringUtils.getFormattedTextSize(mode);
            mModeTxt.setText(spanText);
        } else {
            mModeTxt.setText(mode);
        }

        // The temperature is skipped when null, equal to the mode, or containing "slot" in any
        // case (for example "Slot 2"); the text view then keeps its earlier text.
        if (temp != null && !temp.equals(mode) && !temp.toLowerCase().contains("slot")) {
            mTemperatureTxt.setText(temp);
        }

        // The listener removes itself, so it runs once per init call; each later call adds a new
        // one.
        mCardView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // We let it only get done when the view is displayed.
                mCardView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                //card view height in dp
                int height = (int) DimensionUtils.px2dp(mContext, mCardView.getHeight());
                // A card measured at 60 dp hides both texts, and one at 80 dp shows them.
                hideFields = height < 70;

                mModeTxt.setVisibility(hideFields ? INVISIBLE : VISIBLE);
                mTemperatureTxt.setVisibility(hideFields ? INVISIBLE : VISIBLE);

                //in some cases, we have modeText + temperature, and there are on multiple lines and can be hidden too
                if (mModeTxt.getLineCount() > 1) {
                    mModeTxt.setVisibility(INVISIBLE);
                    mTemperatureTxt.setVisibility(INVISIBLE);
                }
            }
        });

        // Stays -1 for a null slot, so the card falls through to the transparent branch.
        int color = -1;
        if (timeSlot != null) {
            color = timeSlot.getColor();
        }

        // A positive value is treated as a color resource id; white text is set only in this
        // branch.
        if (color > 0) {
            mModeTxt.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            mTemperatureTxt.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            mCardView.setCardBackgroundColor(ContextCompat.getColor(mContext, color));
        } else {
            // With no color, the card gets a transparent background and loses its shadow through
            // zero elevation.
            mCardView.setCardBackgroundColor(Color.TRANSPARENT);
            mCardView.setCardElevation(0);
        }
    }
}
