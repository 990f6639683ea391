package com.drarefen.atlantic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link LinearLayout} holding {@link SelectableCardView}s (directly or in nested layouts), of
 * which at most one is selected. A click on a card selects it and tells the listener its position,
 * counted in layout order from 0.
 */
public class SelectableCardViewGroup extends LinearLayout {

    private OnSelectableCardViewGroupChangeListener mListener;
    private int mSelectedPosition = -1;

    /**
     * Constructor.
     *
     * @param context the {@link Context}
     */
    public SelectableCardViewGroup(Context context) {
        super(context);
    }

    /**
     * Constructor.
     *
     * @param context the {@link Context}
     * @param attrs   the {@link AttributeSet}
     */
    public SelectableCardViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor.
     *
     * @param context  the {@link Context}
     * @param attrs    the {@link AttributeSet}
     * @param defStyle a defStyle
     */
    public SelectableCardViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Cards inflated from XML come with their nested layouts already filled
        bindCardViews();
    }

    /**
     * Gives every card its position and a click listener that selects it.
     */
    private void bindCardViews() {
        List<SelectableCardView> cardViews = getCardViews();
        for (int i = 0; i < cardViews.size(); i++) {
            SelectableCardView cardView = cardViews.get(i);
            cardView.setPosition(i);
            cardView.setOnClickListener(new SelectableCardView.OnSelectableCardViewClickListener() {
                @Override
                public void onSelectableCardViewClicked(int position) {
                    setCardViewSelected(position);
                    if (mListener != null) {
                        mListener.onSelectableCardViewGroupChange(position);
                    }
                }
            });
        }
    }

    private List<SelectableCardView> getCardViews() {
        List<SelectableCardView> cardViews = new ArrayList<>();
        collectCardViews(this, cardViews);
        return cardViews;
    }

    private static void collectCardViews(ViewGroup parent, List<SelectableCardView> cardViews) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof SelectableCardView) {
                cardViews.add((SelectableCardView) child);
            } else if (child instanceof ViewGroup) {
                collectCardViews((ViewGroup) child, cardViews);
            }
        }
    }

    /**
     * Selects the card at the given position and unselects the others, without calling the
     * listener.
     *
     * @param position the position of the card
     */
    public void setCardViewSelected(int position) {
        List<SelectableCardView> cardViews = getCardViews();
        mSelectedPosition = position >= 0 && position < cardViews.size() ? position : -1;
        for (int i = 0; i < cardViews.size(); i++) {
            cardViews.get(i).setState(i == mSelectedPosition
                    ? SelectableCardView.SelectableCardViewState.SELECTED
                    : SelectableCardView.SelectableCardViewState.UNSELECTED);
        }
    }

    /**
     * @return the position of the selected card, or -1 when none is
     */
    public int getSelectedCardViewPosition() {
        return mSelectedPosition;
    }

    /**
     * Plays the animation on each card, one after the other.
     *
     * @param animRes the animation resource
     * @param delay   the time between two cards' starts, in milliseconds
     */
    public void animateItems(int animRes, long delay) {
        List<SelectableCardView> cardViews = getCardViews();
        for (int i = 0; i < cardViews.size(); i++) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), animRes);
            animation.setStartOffset(i * delay);
            cardViews.get(i).startAnimation(animation);
        }
    }

    public void setOnSelectableCardViewGroupChangeListener(OnSelectableCardViewGroupChangeListener listener) {
        this.mListener = listener;
    }

    /**
     * A callback for the selection
     */
    public interface OnSelectableCardViewGroupChangeListener {

        /**
         * To be called when a card was selected by a click
         *
         * @param position the position of the selected card
         */
        void onSelectableCardViewGroupChange(int position);
    }
}
