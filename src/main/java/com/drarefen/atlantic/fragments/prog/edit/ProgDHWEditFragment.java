package com.drarefen.atlantic.fragments.prog.edit;

import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.AtlanticDomesticHotWaterProduction;
import com.drarefen.atlantic.helpers.TimeSlotHelper;
import com.drarefen.atlantic.managers.ProgrammationManager;
import com.drarefen.atlantic.models.AtlanticTimeSlot;
import com.drarefen.atlantic.models.DHWTimeSlot;
import com.drarefen.atlantic.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/***************************************************************************
 * Fragment used to create/edit a time slot for DHW device programmation.
 * It extends ProgEditFragment and displays the same, but with
 * new constraints around a time slot.
 *
 * The differences with ProgEditFragment are :
 * - Delete button hidden
 * - A DHWTimeSlot (mDHWSlot) used to keep information about the edited time slot
 * - The mSlots list of DHWTimeSlot to test the potential overlap with the periods
 ***************************************************************************
 */
public class ProgDHWEditFragment extends ProgEditFragment {

    /**
     * Same object as mDevice, cast once so the DHW duration limits can be read.
     */
    private AtlanticDomesticHotWaterProduction mDHW;

    // List of recorded DHWTimeSlot used to check overlap
    private List<DHWTimeSlot> mSlots = new ArrayList<>();

    // The DWH slot which will be used to get information we need to send in commands
    private DHWTimeSlot mDHWSlot;

    /**
     * Builds mSlots from the day's slots, joining two consecutive slots with the same label into
     * one DHWTimeSlot. It then picks or creates the slot being edited before the base setup runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Hide the delete button
        deleteVisibility = View.INVISIBLE;
        mDeleteTxt.setVisibility(deleteVisibility);

        mDHW = (AtlanticDomesticHotWaterProduction) mDevice;

        // Get the list of slots of the day and copy it for a manipulation
        List<AtlanticTimeSlot> timeSlots = mDevice.getTimeSlots(mDay);
        // The copy loses its head at every step, so it holds the slots the loop has not passed
        // yet. A partner removed from timeSlots stays in it.
        List<AtlanticTimeSlot> copy = new ArrayList<>(timeSlots);

        // Parse slots to check if two slots are associated and fill the list of DHWTimeSlot (mSlots)
        for(int i = 0; i < timeSlots.size(); i++) {

            // Remove the first slot
            copy.remove(0);

            // The size check keeps get(i + 1) in range. Example with labels slot1, slot1, slot2:
            // at i = 0 the first two are paired and the second is removed; at i = 1 there is no
            // next slot, so slot2 is added alone.
            if(containsSameLabel(copy, timeSlots.get(i).getLabel()) && i + 1 < timeSlots.size()) {

                String actualLabel = timeSlots.get(i).getLabel();
                String nextLabel = timeSlots.get(i + 1).getLabel();

                if(actualLabel != null && nextLabel != null && actualLabel.equalsIgnoreCase(nextLabel)) {

                    mSlots.add(new DHWTimeSlot(timeSlots.get(i), timeSlots.get(i + 1)));
                    // Removing the partner shifts the list, so the next iteration starts on the
                    // slot after the pair.
                    timeSlots.remove(i + 1);

                } else {
                    mSlots.add(new DHWTimeSlot(timeSlots.get(i)));
                }

            } else {
                mSlots.add(new DHWTimeSlot(timeSlots.get(i)));
            }
        }

        // A non-null mTimeSlot means an existing slot is being edited.
        if(mTimeSlot != null) {

            // Fetch the correct DWHTimeSlot
            for(DHWTimeSlot slot : mSlots) {

                // Matching is by label, ignoring case. A paired slot's combined times then replace
                // the single slot's times in mTimeSlot.
                if(slot.getLabel() != null && slot.getLabel().equalsIgnoreCase(mTimeSlot.getLabel())) {

                    mDHWSlot = slot;

                    // Adapt the mTimeSlot value to the mDHWSlot
                    mTimeSlot.setStartHour(mDHWSlot.getStartHour());
                    mTimeSlot.setStartMin(mDHWSlot.getStartMin());
                    mTimeSlot.setStopHour(mDHWSlot.getStopHour());
                    mTimeSlot.setStopMin(mDHWSlot.getStopMin());
                    mTimeSlot.setDescription(mDHWSlot.getDescription());
                    mTimeSlot.setLabel(mDHWSlot.getLabel());

                    break;
                }
            }

        } else {

            // Fill mTimeSlot and mDHWSlot
            mTimeSlot = new AtlanticTimeSlot();
            mTimeSlot.setColor(mDevice.getTimeSlotColor());
            mTimeSlot.setDescription(Atlantic.APP_RESOURCES.getString(R.string.in_heat));
            // Runs before mDHWSlot is added to mSlots, so the new slot does not count its own
            // label.
            mTimeSlot.setLabel(getUnusedLabel());
            mDHWSlot = new DHWTimeSlot(mTimeSlot);

            // Added so the new slot counts in the total duration and is skipped by label in the
            // overlap check.
            mSlots.add(mDHWSlot);
        }

        // Runs last, once mTimeSlot has been filled or adjusted to the DHW slot.
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Returns the other label of the first slot labelled slot1 or slot2. Returns an empty string
     * when no slot has either label, including when mSlots is empty.
     */
    private String getUnusedLabel() {

        for(DHWTimeSlot slot : mSlots) {
            if(slot.getLabel() != null) {
                if (slot.getLabel().equalsIgnoreCase("slot1")) {
                    return "slot2";
                } else if (slot.getLabel().equalsIgnoreCase("slot2")) {
                    return "slot1";
                }
            }
        }

        return "";
    }

    /**
     * Comparison ignores case. Slots with a null label never match, and a null str matches
     * nothing.
     */
    private boolean containsSameLabel(List<AtlanticTimeSlot> list, String str) {

        for(AtlanticTimeSlot slot : list)
            if(slot.getLabel() != null && slot.getLabel().equalsIgnoreCase(str)) return true;

        return false;
    }

    // Return the overlapping DHWTimeSlot or null
    private DHWTimeSlot getOverlappingSlot() {

        // Check if the current slot overlap an existing one
        for (DHWTimeSlot slot : mSlots) {

            // Skips every slot that shares the edited slot's label, which includes mDHWSlot itself
            // since it is in mSlots. The first overlap found is returned.
            if(slot.getLabel() != null && slot.getLabel().equalsIgnoreCase(mDHWSlot.getLabel())) {
                continue;
            }

            Log.w("TAG", mDHWSlot.toFriendlyString() + " overlap " + slot.toFriendlyString() + " " + mDHWSlot.overlap(slot));

            if(mDHWSlot.overlap(slot)) {
                return slot;
            }
        }

        return null;
    }

    // Return the cumulative duration of all the DHWTimeSlot of the list
    private float getTotalDuration() {

        float totalDuration = 0;

        // mSlots includes mDHWSlot, so the total reflects the edited times once canSave has copied
        // them in.
        for(DHWTimeSlot slot : mSlots) {
            totalDuration += slot.getDuration();

            Log.e("TAG", "Slot : " + slot.toString() + " duration " + slot.getDuration());
        }

        Log.e("TAG", "Duration : " + totalDuration);

        return totalDuration;
    }

    private float getMinSlotDuration(DHWTimeSlot.DHWSlotType slotType) {

        // Fallback for any slot type other than slot1 and slot2.
        float duration = 2;

        switch (slotType) {
            case slot1 :
                duration = mDHW.getSlot1MinDuration();
                break;
            case slot2 :
                duration = mDHW.getSlot2MinDuration();
                break;
        }

        return duration;
    }

    /**
     * The picked times are copied into mDHWSlot first, because the overlap and duration checks
     * read it. Only the first failing rule sets the error, in this order: overlap, slot too short,
     * total too long, total too short.
     */
    @Override
    protected boolean canSave() {

        // No errors yet
        String error = null;

        // Update the mDHWSlot
        if(mStartTime != null) {
            // HOUR_OF_DAY is 0 to 23. A null picker leaves that end of mDHWSlot unchanged.
            mDHWSlot.setStartHour(mStartTime.get(Calendar.HOUR_OF_DAY));
            mDHWSlot.setStartMin(mStartTime.get(Calendar.MINUTE));
        }

        if(mEndTime != null) {
            mDHWSlot.setStopHour(mEndTime.get(Calendar.HOUR_OF_DAY));
            mDHWSlot.setStopMin(mEndTime.get(Calendar.MINUTE));
        }

        DHWTimeSlot overlappingSlot = getOverlappingSlot();

        float totalDuration = getTotalDuration();
        float maxDuration = mDHW.getSlotsMaxDuration();
        float minDuration = mDHW.getSlotsMinDuration();

        Log.e("TAG", "Slot duration " + mDHWSlot.getDuration()
                + "\nTotal duration : " + totalDuration
                + "\nSlots max duration : " + maxDuration
                + "\nSlots min duration : " + minDuration
                + "\nOverlapping : " + (overlappingSlot != null ? overlappingSlot.toFriendlyString() : "false")
        );

        // Possible errors :
        // - The current time slot overlap another one
        // - The current duration is below the min imposed by DHW
        // - The sum of the duration of all slot is above max imposed by DHW
        // - The sum of the duration of all slot is below min imposed by DHW

        // The current slot overlap another
        if(overlappingSlot != null) {

            String overlapSlotString = overlappingSlot.toFriendlyString();

            error = StringUtils.formatString(R.string.slot_overlap_other_slot, new Pair<>("slot", overlapSlotString));

        } else { // no overlap

            float minSlotDuration = getMinSlotDuration(mDHWSlot.getSlotType());

            // The current duration is below the min imposed by DHW
            if(mDHWSlot.getDuration() < minSlotDuration) {
                error = Atlantic.APP_RESOURCES.getString(R.string.slot_duration_too_short);
            } else { // No errors around the current slot's duration

                // The cumulative duration would be too long or too short
                if(totalDuration > maxDuration) {
                    error = Atlantic.APP_RESOURCES.getString(R.string.slot_total_duration_too_long);
                } else if(totalDuration < minDuration) {
                    error = Atlantic.APP_RESOURCES.getString(R.string.slot_total_duration_too_short);
                }
            }
        }

        // Both fields show the same message, and a null error clears them.
        mStartInputLayout.setError(error);
        mEndInputLayout.setError(error);

        return error == null;
    }

    /**
     * Sends the whole day. Every slot in mSlots becomes a plain AtlanticTimeSlot, and the helper
     * builds the saved list from these and mDHWSlot.
     */
    @Override
    protected void mergeSlots() {

        // Validate and delete are hidden while the save runs, so they cannot be pressed again.
        mValidateBtn.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mDeleteTxt.setVisibility(View.INVISIBLE);

        List<AtlanticTimeSlot> timeSlots = new ArrayList<>();

        for(DHWTimeSlot slot : mSlots) {
            timeSlots.add(new AtlanticTimeSlot(slot.getStartHour(), slot.getStartMinute(), slot.getStopHour(), slot.getStopMinute()));
        }

        List<AtlanticTimeSlot> slots  = TimeSlotHelper.INSTANCE.mergeSlots(timeSlots, -1, mDHWSlot);
        ProgrammationManager.getInstance().startSave(mDevice, mDay, slots, this);
    }

}
