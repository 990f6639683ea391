package com.drarefen.atlantic.helpers.touch;

/**
 * A callback listener sent to an {@link androidx.recyclerview.widget.ItemTouchHelper.Callback}
 * that is attached to a {@link androidx.recyclerview.widget.RecyclerView} to handle different events.
 * <p>
 * A ViewHolder can implement states for different type touch events
 */
public interface ItemTouchHelperViewHolder {

    /**
     * Can perform actions on start dragging or swiping
     */
    void onItemSelected();

    /**
     * Can perform actions when the interaction with the item is over
     */
    void onItemClear();
}
