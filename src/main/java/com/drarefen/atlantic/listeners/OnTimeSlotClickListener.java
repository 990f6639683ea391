package com.drarefen.atlantic.listeners;

import android.view.View;

import com.drarefen.atlantic.models.AtlanticTimeSlot;

/**
 * Interface to set callback for a click on a timeslot.
 */
public interface OnTimeSlotClickListener {

    /**
     * Receives the clicked slot, the view that was clicked and the slot's position.
     */
    void onTimeSlotClick(AtlanticTimeSlot timeSlot, View view, int position);

}
