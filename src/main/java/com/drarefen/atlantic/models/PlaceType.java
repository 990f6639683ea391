/*
 * Maps the numeric place-type ids stored on a Place to constants that carry a label string
 * resource and an icon drawable. getTypeFromId resolves an id and falls back to OTHER.
 * getIconForPlace builds on getTypeFromId and consults the place manager's devices only when the
 * place resolves to DEVICE.
 */
package com.drarefen.atlantic.models;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpointMBLComponent;
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalTowelDryer;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.manager.EPPlaceManager;
import com.drarefen.epos.models.Place;

import java.util.Arrays;
import java.util.List;

public enum PlaceType
{
    KITCHEN(1, R.string.place_kitchen, R.drawable.ic_kitchen),
    BEDROOM(5, R.string.place_bedroom, R.drawable.ic_bedroom),
    OFFICE(16, R.string.place_office, R.drawable.ic_office),
    LIVING_ROOM(14, R.string.place_livingroom, R.drawable.ic_living_room),
    STAIRS(26, R.string.place_stairs, R.drawable.ic_stairs),
    CORRIDOR(23, R.string.place_corridor, R.drawable.ic_corridor),
    TOILETS(33, R.string.place_toilets, R.drawable.ic_toilet),
    BATHROOM(8, R.string.place_bathroom, R.drawable.ic_bathroom),
    ATTIC(105, R.string.place_attic, R.drawable.ic_attic),
    VERANDA(21, R.string.place_veranda, R.drawable.ic_veranda),
    OTHER(29, R.string.place_other, R.drawable.ic_other),
    GARAGE(9, R.string.place_garage, R.drawable.ic_garage),
    DEVICE(30, R.string.device_type_towel_dryer, R.drawable.ic_towel_dryer);

    /**
     * Numeric code matched by getTypeFromId; the ids are not contiguous and don't follow
     * declaration order, so ordinal() can't stand in for it.
     */
    private int id;
    private int stringResource;
    private int icon;

    PlaceType(int id, int stringResource, int icon)
    {
        this.id = id;
        this.stringResource = stringResource;
        this.icon = icon;
    }

    public int getId()
    {
        return id;
    }

    public int getStringResource()
    {
        return stringResource;
    }

    public int getIcon()
    {
        return icon;
    }

    public static List<PlaceType> getAvailablePlaceType()
    {
        // Holds every constant except DEVICE, in display order rather than declaration order;
        // Arrays.asList gives a fixed-size list.
        return Arrays.asList(LIVING_ROOM, BEDROOM, BATHROOM, KITCHEN, TOILETS, ATTIC, STAIRS, CORRIDOR, GARAGE, OFFICE,
                VERANDA, OTHER);
    }

    public static PlaceType getTypeFromId(int id)
    {
        // Linear scan returning the first constant whose id matches; an unknown id such as 999
        // yields OTHER rather than null.
        for (PlaceType type : PlaceType.values())
        {
            if (type.getId() == id)
            {
                return type;
            }
        }
        return OTHER;
    }

    public static int getIconForPlace(Place place)
    {
        // The stored type is a string, so Integer.parseInt throws NumberFormatException on
        // non-numeric text; "5" resolves to BEDROOM and ic_bedroom.
        PlaceType type = getTypeFromId(Integer.parseInt(place.getPlaceType()));
        if(type == PlaceType.DEVICE)
        {
            // The first device that is a towel dryer or this heater class decides the icon; if
            // none matches, the code falls through to DEVICE's own towel-dryer icon.
            for(Device device : EPPlaceManager.getInstance().getDevicesByPlaceOID(place.getPlaceOID()))
            {
                if(device instanceof AtlanticAtlanticElectricalTowelDryer)
                {
                    return R.drawable.ic_towel_dryer;
                }
                else if(device instanceof AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpointMBLComponent)
                {
                    return R.drawable.ic_heater;
                }
            }
        }
        for (PlaceType placeType : PlaceType.values())
        {
            if (placeType.getId() == type.id)
            {
                return placeType.getIcon();
            }
        }
        return PlaceType.OTHER.getIcon();
    }
}
