package com.drarefen.epos.manager;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.listeners.EPPlaceManagerListener;
import com.drarefen.epos.listeners.SingleAsyncOperationRunnable;
import com.drarefen.epos.models.Place;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The places of the setup as the screens read them: every call goes to {@link EPPlacesManager},
 * which holds the places, so both show the same rooms. Its listeners hear any change of the
 * places as one {@link EPPlaceManagerListener#onPlacesChanged()}.
 */
public class EPPlaceManager implements EPOSManager, EPPlacesManager.Listener {

    private static EPPlaceManager sInstance;

    private final List<EPPlaceManagerListener> mListeners = new CopyOnWriteArrayList<>();

    private EPPlaceManager() {
    }

    public static synchronized EPPlaceManager getInstance() {
        if (sInstance == null) {
            sInstance = new EPPlaceManager();
        }
        return sInstance;
    }

    // --
    // region -- Places
    // --

    /**
     * @return the room with this OID, or the root place when the OID is the home's; null when
     * there is no such place
     */
    public Place getPlace(String placeOID) {
        if (placeOID == null) {
            return null;
        }
        EPPlacesManager places = EPPlacesManager.getInstance();
        Place place = places.getPlaceByOID(placeOID);
        if (place == null) {
            Place rootPlace = places.getRootPlace();
            if (rootPlace != null && placeOID.equals(rootPlace.getPlaceOID())) {
                return rootPlace;
            }
        }
        return place;
    }

    /**
     * @return the home, whose rooms are the other places; null before the places are loaded
     */
    public Place getRootPlace() {
        return EPPlacesManager.getInstance().getRootPlace();
    }

    /**
     * @return the rooms, the root place left out
     */
    public List<Place> getAllPlaces() {
        return EPPlacesManager.getInstance().getAllPlaces();
    }

    public List<Device> getDevicesByPlaceOID(String placeOID) {
        return getDevicesByPlaceOID(placeOID, false);
    }

    /**
     * @return the devices in the place, sensors left out when ignoreSensor; none for a null OID
     */
    public List<Device> getDevicesByPlaceOID(String placeOID, boolean ignoreSensor) {
        if (placeOID == null) {
            return Collections.emptyList();
        }
        return EPPlacesManager.getInstance().getDevicesByPlaceOID(placeOID, ignoreSensor);
    }

    /**
     * Deletes the place on the server; it leaves the places once the server has deleted it.
     *
     * @param runnable told the result, may be null
     */
    public void deletePlace(String placeOID, final SingleAsyncOperationRunnable runnable) {
        EPPlacesManager.getInstance().deletePlace(placeOID, (success, oid, error) -> {
            if (runnable != null) {
                runnable.run(success, oid, error);
            }
        });
    }

    // --
    // endregion -- Places
    // --

    // --
    // region -- Listeners
    // --

    public void registerListener(EPPlaceManagerListener listener) {
        // EPPlacesManager drops its listeners when it is cleared, so this one is given again.
        EPPlacesManager.getInstance().registerListener(this);
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(EPPlaceManagerListener listener) {
        mListeners.remove(listener);
    }

    private void notifyPlacesChanged() {
        for (EPPlaceManagerListener listener : mListeners) {
            listener.onPlacesChanged();
        }
    }

    @Override
    public void onAllPlacesRefresh(List<String> places) {
        notifyPlacesChanged();
    }

    @Override
    public void onPlaceCreated(String placeOID) {
        notifyPlacesChanged();
    }

    @Override
    public void onPlaceUpdated(String placeOID) {
        notifyPlacesChanged();
    }

    @Override
    public void onPlaceDeleted(String placeOID) {
        notifyPlacesChanged();
    }

    // --
    // endregion -- Listeners
    // --

    // --
    // region -- EPOSManager
    // --

    @Override
    public void initialize() {
        EPPlacesManager.getInstance().registerListener(this);
    }

    /**
     * Listeners are dropped, as those of EPPlacesManager are.
     */
    @Override
    public void clear() {
        mListeners.clear();
    }

    // --
    // endregion -- EPOSManager
    // --
}
