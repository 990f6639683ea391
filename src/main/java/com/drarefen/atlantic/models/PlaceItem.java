/*
 * Holds either a device or a place, plus a label suffix. The device constructor leaves place null.
 * The place constructors leave device null, and the one-argument form sets the suffix to an empty
 * string.
 */
package com.drarefen.atlantic.models;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.models.Place;

public class PlaceItem {
    private Place place;
    private Device device;
    private String placeLabelSuffix = "";

    public PlaceItem(Device device) {
        this.device = device;
    }

    public PlaceItem(Place place, String placeLabelSuffix) {
        this.place = place;
        this.placeLabelSuffix = placeLabelSuffix;
    }

    public PlaceItem(Place place) {
        this(place, "");
    }

    public Place getPlace() {
        return place;
    }

    public Device getDevice() {
        return device;
    }

    public void setPlaceLabelSuffix(String placeLabelSuffix) {
        this.placeLabelSuffix = placeLabelSuffix;
    }

    public String getPlaceLabelSuffix() {
        return placeLabelSuffix;
    }
}
