/*
 * Container that shows its first child turned a quarter turn counter-clockwise. onMeasure measures
 * the child with the width and height specs swapped and reports its size swapped back. onLayout
 * rotates the child about its top-left corner and places that corner at the container's
 * bottom-left.
 */
package com.drarefen.atlantic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SeekBarRotator extends ViewGroup {

    public SeekBarRotator(Context context) {
        super(context);
    }

    public SeekBarRotator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBarRotator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = getChildAt(0);
        if (child.getVisibility() != GONE) {
            // The specs are swapped, so the child's width is limited by this view's height.
            measureChild(child, heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(child.getMeasuredHeightAndState(), child.getMeasuredWidthAndState());
        } else {
            setMeasuredDimension(resolveSizeAndState(0, widthMeasureSpec, 0),
                    resolveSizeAndState(0, heightMeasureSpec, 0));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View child = getChildAt(0);
        if (child.getVisibility() != GONE) {
            child.setPivotX(0);
            child.setPivotY(0);
            child.setRotation(-90);
            int height = (bottom - top);
            // Before rotation the child is height wide and (right - left) tall; turning it -90
            // degrees about (0, height) makes it fill the container exactly.
            child.layout(0, height, height, (right - left) + height);
        }
    }

}
