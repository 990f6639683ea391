/*
 * A RecyclerView that accepts only a GridLayoutManager and fills in grid layout animation
 * parameters. This lets a GridLayoutAnimationController stagger children by row and column instead
 * of by list position.
 */
package com.drarefen.atlantic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CustomRecyclerView extends RecyclerView {
    public CustomRecyclerView(final Context context) {
        super(context);
    }

    public CustomRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setLayoutManager(final RecyclerView.LayoutManager layout) {
        // A null manager fails this test too, so passing null throws.
        if (!(layout instanceof GridLayoutManager)) {
            throw new ClassCastException("You should only use a GridLayoutManager with GridRecyclerView.");
        }
        super.setLayoutManager(layout);
    }

    @Override
    protected void attachLayoutAnimationParameters(final View child, final ViewGroup.LayoutParams params, final int index, final int count) {
        // Without an adapter or grid manager, falls back to the standard list-style parameters.
        if (this.getAdapter() == null || !(this.getLayoutManager() instanceof GridLayoutManager)) {
            super.attachLayoutAnimationParameters(child, params, index, count);
        } else {
            // Assumes any existing animation parameters are of the grid type, and creates them
            // when absent.
            GridLayoutAnimationController.AnimationParameters animationParams = (GridLayoutAnimationController.AnimationParameters) params.layoutAnimationParameters;
            if (animationParams == null) {
                animationParams = new GridLayoutAnimationController.AnimationParameters();
                params.layoutAnimationParameters = animationParams;
            }

            final GridLayoutManager layoutManager = (GridLayoutManager) this.getLayoutManager();
            final int columns = layoutManager.getSpanCount();
            animationParams.count = count;
            animationParams.index = index;
            animationParams.columnsCount = columns;
            // Ceiling division: 10 items in 3 columns gives 4 rows.
            animationParams.rowsCount = (count + columns - 1) / columns;

            // Row and column are computed from the end so the last row is aligned to the grid
            final int invertedIndex = count - 1 - index;
            // With 10 items and 3 columns, index 9 maps to column 2, row 3, and index 0 maps to
            // column 2, row 0. A partial row therefore sits at the top, filled from the right.
            animationParams.column = columns - 1 - (invertedIndex % columns);
            animationParams.row = animationParams.rowsCount - 1 - invertedIndex / columns;
        }
    }
}
