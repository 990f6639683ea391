/*
 * Base for programming edit screens: it stores a device, a day number and an optional time slot
 * through plain setters for subclasses to read, and isClosable always reports true.
 */
package com.drarefen.atlantic.fragments.prog.edit;

import com.drarefen.atlantic.devices.IProgrammableDevice;
import com.drarefen.atlantic.fragments.DefaultFragment;
import com.drarefen.atlantic.models.AtlanticTimeSlot;

public class ProgDefaultEditFragment extends DefaultFragment{

    protected int mDay;
    protected AtlanticTimeSlot mTimeSlot;
    protected IProgrammableDevice mDevice;

    public void setDevice(IProgrammableDevice device) {
        this.mDevice = device;
    }

    public void setTimeSlot(AtlanticTimeSlot timeSlot) {
        this.mTimeSlot = timeSlot;
    }

    public void setDay(int day) {
        this.mDay = day;
    }

    @Override
    public boolean isClosable() {
        return true;
    }

}
