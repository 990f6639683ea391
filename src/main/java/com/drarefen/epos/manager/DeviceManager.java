package com.drarefen.epos.manager;

import com.drarefen.epos.EPOS;
import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.device.DefaultDeviceFactory;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.enums.DeviceType;
import com.drarefen.epos.events.DeviceEvent;
import com.drarefen.epos.events.Event;
import com.drarefen.epos.extension.IntExtensionKt;
import com.drarefen.epos.listeners.DeviceManagerListener;
import com.drarefen.epos.listeners.EventListener;
import com.drarefen.epos.models.DeviceState;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.EventPoll;
import com.drarefen.epos.provider.device.EPDeviceRequest;
import com.drarefen.epos.requests.EPRequest;
import com.drarefen.epos.requests.postData.EPPostDataDeleteDevice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

/**
 * The devices of the setup.
 * <p>
 * Each device is built from its JSON by the configured {@link com.drarefen.epos.device.DeviceFactory}.
 * A device that factory can't build is built by the SDK's {@link DefaultDeviceFactory} and kept
 * apart as an unknown device: {@link #getDevices()} leaves it out, the setup lists
 * ({@link #getSetupDevices()} and the others) hold it.
 * <p>
 * The device listeners hear of devices created, updated and removed, and of new state values,
 * whether they come from polled events or from executions run in demo mode.
 */
public class DeviceManager implements EPOSManager, EventListener {

    private static final String TAG = "DeviceManager";

    private static volatile DeviceManager sInstance;

    private final List<Device> mDevices = new CopyOnWriteArrayList<>();
    private final List<Device> mUnknownDevices = new CopyOnWriteArrayList<>();
    private final List<DeviceManagerListener> mListeners = new CopyOnWriteArrayList<>();

    private DeviceManager() {
    }

    public static DeviceManager getInstance() {
        if (sInstance == null) {
            synchronized (DeviceManager.class) {
                if (sInstance == null) {
                    sInstance = new DeviceManager();
                }
            }
        }
        return sInstance;
    }

    // --
    // region -- EPOSManager
    // --

    @Override
    public void initialize() {
        PollManager.getInstance().registerEventListener(this);
    }

    /**
     * Forgets the devices; the listeners stay registered.
     */
    @Override
    public void clear() {
        PollManager.getInstance().unregisterEventListener(this);
        mDevices.clear();
        mUnknownDevices.clear();
    }

    // --
    // endregion -- EPOSManager
    // --

    // --
    // region -- Filling
    // --

    /**
     * Replaces the devices by those of the setup's "devices" array, then tells the listeners.
     *
     * @param jsonDevices the devices, each with its "states"
     */
    public void setDevices(JSONArray jsonDevices) {
        List<Device> devices = new ArrayList<>();
        List<Device> unknownDevices = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        if (jsonDevices != null) {
            for (int i = 0; i < jsonDevices.length(); i++) {
                JSONObject json = jsonDevices.optJSONObject(i);
                if (json == null) {
                    continue;
                }
                Device device = buildDevice(json, devices, unknownDevices);
                if (device != null) {
                    urls.add(device.getDeviceUrl());
                }
            }
        }
        Comparator<Device> comparator = EPOSAgent.epos != null ? EPOSAgent.getDeviceComparator() : null;
        if (comparator != null) {
            Collections.sort(devices, comparator);
        }
        mDevices.clear();
        mDevices.addAll(devices);
        mUnknownDevices.clear();
        mUnknownDevices.addAll(unknownDevices);
        notifyDeviceEvent(urls);
    }

    /**
     * Adds the device of this JSON, or replaces the device with the same URL.
     *
     * @return the device, or null when none could be built
     */
    public Device addOrReplaceDevice(JSONObject json) {
        List<Device> devices = new ArrayList<>();
        List<Device> unknownDevices = new ArrayList<>();
        Device device = buildDevice(json, devices, unknownDevices);
        if (device == null) {
            return null;
        }
        removeDevice(device.getDeviceUrl());
        mDevices.addAll(devices);
        Comparator<Device> comparator = EPOSAgent.epos != null ? EPOSAgent.getDeviceComparator() : null;
        if (comparator != null && !devices.isEmpty()) {
            List<Device> sorted = new ArrayList<>(mDevices);
            Collections.sort(sorted, comparator);
            mDevices.clear();
            mDevices.addAll(sorted);
        }
        mUnknownDevices.addAll(unknownDevices);
        return device;
    }

    /**
     * Builds the device with the configured factory (into devices) or, failing that, with the
     * SDK's default factory (into unknownDevices), and gives it each state of "states".
     */
    private Device buildDevice(JSONObject json, List<Device> devices, List<Device> unknownDevices) {
        Device device;
        try {
            device = EPOSAgent.getDeviceFactory().getDevice(json);
            devices.add(device);
        } catch (Exception e) {
            try {
                device = new DefaultDeviceFactory().getDevice(json);
                unknownDevices.add(device);
            } catch (Exception e2) {
                EPOS.getLog().e(TAG, "Device not built: " + json.optString("deviceURL") + " " + e2);
                return null;
            }
        }
        JSONArray states = json.optJSONArray("states");
        if (states != null) {
            for (int i = 0; i < states.length(); i++) {
                JSONObject state = states.optJSONObject(i);
                if (state != null) {
                    device.addState(new DeviceState(state));
                }
            }
        }
        return device;
    }

    /**
     * @return TRUE when a device had this URL
     */
    private boolean removeDevice(String deviceUrl) {
        boolean removed = false;
        for (Device device : mDevices) {
            if (device.getDeviceUrl().equals(deviceUrl)) {
                removed |= mDevices.remove(device);
            }
        }
        for (Device device : mUnknownDevices) {
            if (device.getDeviceUrl().equals(deviceUrl)) {
                removed |= mUnknownDevices.remove(device);
            }
        }
        return removed;
    }

    // --
    // endregion -- Filling
    // --

    // --
    // region -- Lookups
    // --

    /**
     * @return the devices the configured factory built, in the configured order
     */
    public List<Device> getDevices() {
        return new ArrayList<>(mDevices);
    }

    /**
     * @return every device of the setup, unknown devices included
     */
    public List<Device> getSetupDevices() {
        List<Device> devices = new ArrayList<>(mDevices);
        devices.addAll(mUnknownDevices);
        return devices;
    }

    /**
     * Same as {@link #getSetupDevices()}.
     */
    public List<Device> getAllSetupDevices() {
        return getSetupDevices();
    }

    /**
     * @return the devices of the setup that are not sensors, unknown devices included
     */
    public List<Device> getSetupDevicesExceptSensors() {
        List<Device> devices = new ArrayList<>();
        for (Device device : getSetupDevices()) {
            if (device.getDeviceType() != DeviceType.TYPE_SENSOR) {
                devices.add(device);
            }
        }
        return devices;
    }

    /**
     * Same as {@link #getSetupDevicesExceptSensors()}.
     */
    public List<Device> getAllSetupDevicesExceptSensors() {
        return getSetupDevicesExceptSensors();
    }

    /**
     * @return the device the configured factory built with this URL, or null
     */
    public Device getDeviceByUrl(String deviceUrl) {
        return findByUrl(mDevices, deviceUrl);
    }

    /**
     * @return the unknown device with this URL, or null
     */
    public Device getUnknownDeviceByUrl(String deviceUrl) {
        return findByUrl(mUnknownDevices, deviceUrl);
    }

    /**
     * @return the devices of this type, unknown devices included
     */
    public List<Device> getDevicesByType(DeviceType type) {
        List<Device> devices = new ArrayList<>();
        for (Device device : getSetupDevices()) {
            if (device.getDeviceType() == type) {
                devices.add(device);
            }
        }
        return devices;
    }

    private static Device findByUrl(List<Device> devices, String deviceUrl) {
        if (deviceUrl == null) {
            return null;
        }
        for (Device device : devices) {
            if (deviceUrl.equals(device.getDeviceUrl())) {
                return device;
            }
        }
        return null;
    }

    // --
    // endregion -- Lookups
    // --

    // --
    // region -- Changes
    // --

    /**
     * Renames the device on the server. Once it answers, the device takes the label and the
     * listeners hear of the update (offline, the device request changes it itself).
     */
    public void updateDeviceLabel(String deviceUrl, String label) {
        int requestId = EPDeviceRequest.startUpdateDeviceLabel(deviceUrl, label);
        if (EPOSAgent.isOffLine() || requestId == -1) {
            return;
        }
        IntExtensionKt.request(requestId, result -> {
            Device device = getDeviceByUrl(deviceUrl);
            if (device != null) {
                device.setLabel(label);
            }
            notifyDeviceUpdated(deviceUrl);
            return Unit.INSTANCE;
        }, (error, epError) -> {
            EPOS.getLog().e(TAG, "Label of " + deviceUrl + " not changed: " + error + " " + epError);
            return Unit.INSTANCE;
        });
    }

    /**
     * Same as {@link #deleteDevice(String, boolean, boolean)}, purging the device's history and
     * keeping its sub-systems.
     */
    public void deleteDevice(String deviceUrl) {
        deleteDevice(deviceUrl, true, false);
    }

    /**
     * Deletes the device from the setup. Once the server answers (at once offline), the device
     * is removed here and the listeners hear of it.
     *
     * @param purgeAllHistory     also delete the device's history
     * @param deleteAllSubSystem also delete the devices that belong to it
     */
    public void deleteDevice(String deviceUrl, boolean purgeAllHistory, boolean deleteAllSubSystem) {
        EPPostDataDeleteDevice postData = new EPPostDataDeleteDevice();
        postData.setPurgeAllHistory(purgeAllHistory);
        postData.setDeleteAllSubSystem(deleteAllSubSystem);
        int requestId = EPDeviceRequest.startDeleteDevice(deviceUrl, postData);
        if (EPOSAgent.isOffLine()) {
            onDeviceRemoved(deviceUrl);
            return;
        }
        if (requestId == -1) {
            return;
        }
        IntExtensionKt.request(requestId, result -> {
            onDeviceRemoved(deviceUrl);
            return Unit.INSTANCE;
        }, (error, epError) -> {
            EPOS.getLog().e(TAG, "Device " + deviceUrl + " not deleted: " + error + " " + epError);
            return Unit.INSTANCE;
        });
    }

    private void onDeviceRemoved(String deviceUrl) {
        if (removeDevice(deviceUrl)) {
            for (DeviceManagerListener listener : mListeners) {
                listener.onDeviceRemoved(deviceUrl);
            }
        }
    }

    /**
     * Marks a device as executing or not.
     *
     * @param eventTime   time of the change
     * @param execId      execution that changed it
     * @param failureType failure the execution reported on the device, or null
     */
    public void setDevicesExecuting(String deviceUrl, boolean executing, long eventTime, String execId, String failureType) {
        Device device = getDeviceByUrl(deviceUrl);
        if (device == null) {
            device = getUnknownDeviceByUrl(deviceUrl);
        }
        if (device == null) {
            return;
        }
        device.setExecuting(executing);
        if (failureType != null) {
            device.setFailure(failureType, eventTime);
        }
        EPOS.getLog().d(TAG, deviceUrl + (executing ? " executing " : " done with ") + execId);
    }

    // --
    // endregion -- Changes
    // --

    // --
    // region -- Listeners
    // --

    public void registerListener(DeviceManagerListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(DeviceManagerListener listener) {
        mListeners.remove(listener);
    }

    public void notifyDeviceEvent(String deviceUrl) {
        notifyDeviceEvent(Collections.singletonList(deviceUrl));
    }

    public void notifyDeviceEvent(List<String> deviceUrls) {
        List<String> urls = new ArrayList<>(deviceUrls);
        for (DeviceManagerListener listener : mListeners) {
            listener.onDeviceEvent(urls);
        }
    }

    public void notifyDeviceAdded(String deviceUrl) {
        for (DeviceManagerListener listener : mListeners) {
            listener.onDeviceCreated(deviceUrl);
        }
    }

    public void notifyDeviceUpdated(String deviceUrl) {
        for (DeviceManagerListener listener : mListeners) {
            listener.onDeviceUpdated(deviceUrl);
        }
    }

    public void notifyDeviceStateChanged(String deviceUrl, List<DeviceState> deviceStates) {
        for (DeviceManagerListener listener : mListeners) {
            listener.onDeviceStateChanged(deviceUrl, deviceStates);
        }
    }

    // --
    // endregion -- Listeners
    // --

    // --
    // region -- EventListener
    // --

    @Override
    public void onEventReceived(EventPoll eventPoll) {
    }

    @Override
    public void onFetchError(EPRequest.Error error, int errorCode, String details, EPError epError) {
    }

    /**
     * New state values go to their device; a created or updated device is fetched again; a
     * removed device is dropped; availability changes are kept.
     */
    @Override
    public void onEventReceived(Event event) {
        if (!(event instanceof DeviceEvent)) {
            return;
        }
        String deviceUrl = ((DeviceEvent) event).getDeviceUrl();
        if (event instanceof DeviceEvent.StateChanged) {
            Device device = getDeviceByUrl(deviceUrl);
            if (device == null) {
                device = getUnknownDeviceByUrl(deviceUrl);
            }
            if (device != null) {
                List<DeviceState> states = ((DeviceEvent.StateChanged) event).getStates();
                for (DeviceState state : states) {
                    device.addState(state);
                }
                notifyDeviceStateChanged(deviceUrl, states);
            }
        } else if (event instanceof DeviceEvent.Created) {
            fetchDevice(deviceUrl, true);
        } else if (event instanceof DeviceEvent.Updated) {
            fetchDevice(deviceUrl, false);
        } else if (event instanceof DeviceEvent.Removed) {
            onDeviceRemoved(deviceUrl);
        } else if (event instanceof DeviceEvent.Available || event instanceof DeviceEvent.Unavailable) {
            Device device = getDeviceByUrl(deviceUrl);
            if (device == null) {
                device = getUnknownDeviceByUrl(deviceUrl);
            }
            if (device != null) {
                device.setAvailable(event instanceof DeviceEvent.Available);
                notifyDeviceEvent(deviceUrl);
            }
        }
    }

    private void fetchDevice(String deviceUrl, boolean created) {
        int requestId = EPDeviceRequest.startGetSetupRequestWithDeviceURLOrNull(deviceUrl);
        if (requestId == -1) {
            return;
        }
        IntExtensionKt.request(requestId, result -> {
            try {
                if (addOrReplaceDevice(new JSONObject(result)) != null) {
                    if (created) {
                        notifyDeviceAdded(deviceUrl);
                    } else {
                        notifyDeviceUpdated(deviceUrl);
                    }
                }
            } catch (JSONException e) {
                EPOS.getLog().e(TAG, "Device " + deviceUrl + " not read: " + e);
            }
            return Unit.INSTANCE;
        }, (EPRequest.Error error, EPError epError) -> {
            EPOS.getLog().e(TAG, "Device " + deviceUrl + " not fetched: " + error + " " + epError);
            return Unit.INSTANCE;
        });
    }

    // --
    // endregion -- EventListener
    // --
}
