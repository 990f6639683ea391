package com.drarefen.atlantic.helpers.touch;

/**
 * Interface for full change the positions of items in the list
 */

public interface ItemTouchHelperAdapter {

    /**
     * You need to swap the elements in list
     * @param fromPosition selected position
     * @param toPosition   destination
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * Item was dismissed
     * @param position where it was dismissed
     */
    void onItemDismiss(int position);
}
