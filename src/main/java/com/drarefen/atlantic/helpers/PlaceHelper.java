/*
 * Add-guards and place lookups. Each can* method compares a count with a fixed limit (20 home
 * devices, 10 rooms, 5 I2G or Passio per room). When blocked, it shows an info dialog with the
 * formatted limit and returns false. The two name methods compare place names case-insensitively.
 */
package com.drarefen.atlantic.helpers;

import android.content.Context;
import android.util.Pair;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.models.DeviceType;
import com.drarefen.atlantic.utils.StringUtils;
import com.drarefen.epos.manager.DeviceAreaManager;
import com.drarefen.epos.manager.EPPlaceManager;
import com.drarefen.epos.models.Place;

import java.util.Collections;
import java.util.List;

public class PlaceHelper {

    /**
     * Check if there are less than 20 devices in home
     */
    public static boolean canAddDevice(Context context) {
        if (DeviceHelper.INSTANCE.getHomeDevices().size() >= 20) {
            // A formatting failure is swallowed. The dialog then opens with an empty message and
            // the method still returns false.
            String message = "";
            try {
                message = StringUtils.formatString(R.string.home_device_max_count,
                        Collections.singletonList(new Pair<>("max", String.valueOf(20))));
            } catch (Exception e) {
            }
            DialogHelper.showInfoDialog(context, message);
            return false;
        }

        return true;
    }

    /**
     * Check if there are less than 10 rooms in home
     */
    public static boolean canAddPlace(Context context) {
        List<Place> rooms = DeviceAreaManager.getInstance().getAllPlace();
        // A null room list counts as no rooms, so adding is allowed.
        if (rooms != null && rooms.size() >= 10) {
            String message = "";
            try {
                message = StringUtils.formatString(R.string.home_rooms_max_count,
                        Collections.singletonList(new Pair<>("max", String.valueOf(10))));
            } catch (Exception e) {
            }
            DialogHelper.showInfoDialog(context, message);
            return false;
        }

        return true;
    }

    /**
     * Check I2G and Passio count per room
     */
    public static boolean canAddDeviceToPlace(Context context, DeviceType type, String roomOID, int max) {
        // The add is allowed exactly when message is still empty at the end. A formatting failure
        // therefore lets the add through.
        String message = "";
        if (type == DeviceType.I2G) {
            int count = DeviceHelper.INSTANCE.getI2GInSameRoom(roomOID).size();
            int messageId = R.string.home_device_per_room_max_count;
            // max is the number of heaters about to be added. With count 4 and max 1 the add is
            // allowed. With count 5 and max 0 the per-room message is used. With count 3 and max 3
            // the sum 6 exceeds 5, so heaters_room_limit overrides it.
            if (count < 5) {
                messageId = -1;
            }
            if (count + max > 5) {
                messageId = R.string.heaters_room_limit;
            }
            if (messageId != -1) {
                try {
                    message = StringUtils.formatString(messageId, new Pair<String, String>("max", String.valueOf(5)));
                } catch (Exception e) {
                }
            }
        } else if (type == DeviceType.PASSIO) {
            // For Passio, max is not used. The add is blocked only when the room already holds 5
            // or more.
            if (DeviceHelper.INSTANCE.getPassiosInSameRoom(roomOID).size() >= 5) {
                try {
                    message = StringUtils.formatString(R.string.home_device_per_room_max_count, new Pair<String, String>("max", String.valueOf(5)));
                } catch (Exception e) {
                }
            }
        }

        if (!message.isEmpty()) {
            DialogHelper.showInfoDialog(context, message);
            return false;
        }

        return true;
    }

    /**
     * Returns the first place whose name matches ignoring case, or null for a null name or no
     * match.
     */
    public static Place getPlaceForName(String name) {
        if (name == null)
            return null;

        List<Place> allPlaces = EPPlaceManager.getInstance().getAllPlaces();
        if (allPlaces != null) {
            for (Place place : allPlaces) {
                if(place.getPlaceName().equalsIgnoreCase(name))
                    return place;
            }
        }
        return null;
    }

    /**
     * A null name counts as existing, so callers reject it. The place with placeOid is skipped,
     * which lets a place being renamed keep its own name. For example, renaming oid X from "Salon"
     * to "salon" returns false.
     */
    public static boolean placeAlreadyExists(String placeOid, String placeName) {
        if (placeName == null)
            return true;

        List<Place> allPlaces = EPPlaceManager.getInstance().getAllPlaces();
        if (allPlaces != null) {
            for (Place place : allPlaces) {
                if((placeOid != null && place.getPlaceOID().equals(placeOid)))
                    continue;

                if(place.getPlaceName().equalsIgnoreCase(placeName))
                    return true;
            }
        }
        return false;
    }
}
