package com.drarefen.atlantic.views;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * A {@link ViewOutlineProvider} giving a rectangle of a set size from the view's top left corner,
 * so that the view casts its elevation shadow along that rectangle.
 */
public class CustomOutline extends ViewOutlineProvider {

    private final int width;
    private final int height;

    /**
     * Constructor.
     *
     * @param width  the width of the outline, in pixels
     * @param height the height of the outline, in pixels
     */
    public CustomOutline(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRect(0, 0, width, height);
    }
}
