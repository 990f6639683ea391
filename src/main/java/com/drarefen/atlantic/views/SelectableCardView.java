/*
 * Card that shows an icon, a text and an optional new label, and switches between a selected and
 * an unselected color scheme. The two-argument constructor reads the custom XML attributes into
 * fields and initViews inflates the inner layout. onFinishInflate then applies those fields to the
 * icon, card and text before wiring the click and applying the current state. setState is the one
 * place that recolors the views, and init and onFinishInflate both call it so the colors match
 * isSelected. Clicks report mPosition to the registered listener instead of a View.
 */
package com.drarefen.atlantic.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;

/**
 * A {@link FrameLayout} with a rounded button view that can be selected or unselected
 */
public class SelectableCardView extends androidx.cardview.widget.CardView {

    /**
     * The state of the {@link SelectableCardView}
     */
    public enum SelectableCardViewState {
        SELECTED, UNSELECTED
    }

    /**
     * Separate from the View click listener: the setOnClickListener overload below stores it, and
     * a click on the inner card forwards to it.
     */
    private OnSelectableCardViewClickListener mListener;

    /**
     * Index set by the caller and passed back on click; it defaults to 0.
     */
    private int mPosition;
    private Context mContext;
    private CardView mCardView;
    private ImageView mIconImg;
    private TextView mContentTxt;
    private TextView mNewTxt;

    /**
     * Mirrors mCurrentState as a boolean; setState keeps the two in step.
     */
    private boolean isSelected = false;
    private SelectableCardViewState mCurrentState = SelectableCardViewState.UNSELECTED;

    //region XML custom properties
    private ColorStateList mBackgroundColor = null;
    private ColorStateList mIconColor = null;
    private Drawable mDrawable = null;
    private CharSequence mText = null;
    /**
     * -1 marks an unset size, and onFinishInflate compares against it.
     */
    private float mIconWidth = -1;
    private float mIconHeight = -1;
    /**
     * The default of true holds only for the one- and three-argument constructors; the XML path
     * reads false when the attribute is absent.
     */
    private boolean adaptIcon = true;
    private boolean highlightIcon = true;
    //endregion

    /**
     * Constructor.
     *
     * @param context the {@link Context}
     */
    public SelectableCardView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Constructor.
     *
     * @param context the {@link Context}
     * @param attrs   the {@link AttributeSet}
     */
    public SelectableCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index into the styleable array, with -1, false and true as
        // fallbacks, and the array is recycled even if a read throws.
        TypedArray xmlInfo = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SelectableCardView, 0, 0);
        try {
            mBackgroundColor = xmlInfo.getColorStateList(4);
            mIconColor = xmlInfo.getColorStateList(6);
            mDrawable = xmlInfo.getDrawable(5);
            mText = xmlInfo.getText(7);
            mIconWidth = xmlInfo.getDimension(3, -1);
            mIconHeight = xmlInfo.getDimension(2, -1);
            adaptIcon = xmlInfo.getBoolean(0, false);
            highlightIcon = xmlInfo.getBoolean(1, true);
        } finally {
            xmlInfo.recycle();
        }

        initViews(context);
    }

    /**
     * Constructor.
     *
     * @param context  the {@link Context}
     * @param attrs    the {@link AttributeSet}
     * @param defStyle a defStyle
     */
    public SelectableCardView(Context context, AttributeSet attrs, int defStyle) {
        // Reads no attributes, so every field keeps its declared default.
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Initialization of the views
     */
    private void initViews(Context context) {
        this.mContext = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated views directly under this card, so the lookups below can find
        // them.
        inflater.inflate(R.layout.selectable_view, this, true);
        mCardView = findViewById(R.id.selectable_view_cardView);
        mIconImg = findViewById(R.id.selectable_view_icon);
        mContentTxt = findViewById(R.id.selectable_view_textView);
        mNewTxt = findViewById(R.id.new_textView);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Only a drawable present at this point is shown; the tint falls back to colorPrimaryDark
        // when no icon color is set.
        if (mDrawable != null) {
            mIconImg.setImageDrawable(mDrawable);

            if (mIconColor != null) {
                // Only the default color of the state list is used.
                mIconImg.setColorFilter(mIconColor.getDefaultColor());
            } else {
                mIconImg.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
            }
        }

        if (mBackgroundColor != null) {
            // When highlightIcon is true, setState below overwrites this card color.
            mCardView.setCardBackgroundColor(mBackgroundColor);
        }

        if (Build.VERSION.SDK_INT >= 23) {
            mContentTxt.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
        }

        // Any font scale of 1 or more pins the text to 14 sp, while smaller scales keep the
        // layout's size.
        if (getResources().getConfiguration().fontScale >= 1) {
            mContentTxt.setTextSize(14);
        }

        if (mText != null) {
            mContentTxt.setText(mText);
        }

        mCardView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onSelectableCardViewClicked(mPosition);
                }
            }
        });

        // Applies the colors for the initial state, which is unselected unless setState has
        // already run.
        setState(isSelected ? SelectableCardViewState.SELECTED : SelectableCardViewState.UNSELECTED);

        // An explicit width takes priority, and the height falls back to the width, so a width of
        // 48 px alone gives a 48 by 48 px icon.
        if (mIconWidth != -1) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    (int) mIconWidth,
                    (int) (mIconHeight != -1 ? mIconHeight : mIconWidth)
            );
            mIconImg.setLayoutParams(params);
        } else if (Atlantic.getDeviceOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT && adaptIcon) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            mIconImg.setLayoutParams(params);
        }
    }

    /**
     * Init the {@link SelectableCardView} with the given parameters
     *
     * @param text        the text
     * @param drawableRes the res id of the drawable to use
     */
    public void init(String text, int drawableRes) {
        mContentTxt.setText(text);

        // -1 means no icon and clears the image.
        if (drawableRes != -1) {
            mIconImg.setImageResource(drawableRes);
        } else {
            mIconImg.setImageDrawable(null);
        }

        // Reapplies the current state, so when highlightIcon is on the new icon gets the state's
        // tint.
        setState(isSelected ? SelectableCardViewState.SELECTED : SelectableCardViewState.UNSELECTED);
    }

    /**
     * Set the position of the {@link SelectableCardView}
     *
     * @param position the position to use
     */
    public void setPosition(int position) {
        this.mPosition = position;
    }

    /**
     * Get the position of the {@link SelectableCardView}
     *
     * @return the position
     */
    public int getPosition() {
        return mPosition;
    }

    /**
     * Sets an {@link OnSelectableCardViewClickListener} on click
     *
     * @param listener the click listener
     */
    public void setOnClickListener(OnSelectableCardViewClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Displays or hide the NEW label
     *
     * @param isNew using to display the label or not
     */
    public void setIsNew(boolean isNew) {
        mNewTxt.setVisibility(isNew ? VISIBLE : GONE);
    }

    /**
     * Get the current state {@link SelectableCardViewState}
     *
     * @return the state {@link SelectableCardViewState}
     */
    public SelectableCardViewState getState() {
        return mCurrentState;
    }

    /**
     * Set the state {@link SelectableCardViewState}
     *
     * @param state {@link SelectableCardViewState}
     */
    @SuppressWarnings("deprecation")
    public void setState(SelectableCardViewState state) {
        mCurrentState = state;
        int backgroundColor, textColor, iconColor;
        if (mCurrentState == SelectableCardViewState.UNSELECTED) {
            backgroundColor = R.color.white;
            textColor = R.color.colorPrimaryDark;
            iconColor = R.color.colorPrimaryDark;
        } else {
            backgroundColor = R.color.colorPrimaryDark;
            textColor = R.color.white;
            iconColor = R.color.white;
        }

        // With highlightIcon the card and the icon take the state colors; otherwise only the text
        // view's background does, and the card and icon stay as they were.
        if (highlightIcon) {
            mCardView.setCardBackgroundColor(ContextCompat.getColor(mContext, backgroundColor));
            mIconImg.setColorFilter(ContextCompat.getColor(mContext, iconColor));
        } else {
            mContentTxt.setBackgroundColor(ContextCompat.getColor(mContext, backgroundColor));
        }
        // The text and the new label always follow the state: white when selected,
        // colorPrimaryDark when unselected.
        mContentTxt.setTextColor(ContextCompat.getColor(mContext, textColor));
        mNewTxt.setTextColor(ContextCompat.getColor(mContext, textColor));

        // Keeps the boolean in step, so later init or onFinishInflate calls reapply this state.
        isSelected = (mCurrentState == SelectableCardViewState.SELECTED);
    }

    public ColorStateList getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(ColorStateList backgroundColor) {
        // Only stored; it reaches the card in onFinishInflate.
        mBackgroundColor = backgroundColor;
    }

    public void setHighlightIcon(boolean highlightIcon) {
        // Read by the next setState call.
        this.highlightIcon = highlightIcon;
    }

    public ColorStateList getIconColor() {
        return mIconColor;
    }

    public void setIconColor(ColorStateList iconColor) {
        // Used only in onFinishInflate, and only when a drawable is set.
        mIconColor = iconColor;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    /**
     * A callback for the click
     */
    public interface OnSelectableCardViewClickListener {

        /**
         * To be called the view was clicked
         */
        void onSelectableCardViewClicked(int position);
    }

}
