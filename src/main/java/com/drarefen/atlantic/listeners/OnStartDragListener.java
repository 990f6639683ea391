/*
 * Callbacks telling a listener when dragging of a RecyclerView row begins and ends.
 */
package com.drarefen.atlantic.listeners;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
    void onStopDrag();
}
