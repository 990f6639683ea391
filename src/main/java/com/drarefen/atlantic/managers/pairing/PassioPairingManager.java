/*
 * Pairs electric heaters through an IO discovery that uses a one-way remote controller.
 * startPairing first takes a snapshot of the heater URLs already known. Once discovery reports
 * back, a delayed check keeps the discovered plain electrical heaters and deletes other non-sensor
 * devices from the setup. When none remain, it falls back to DeviceHelper.getIntersectionOf
 * applied to the snapshot and the current heater list. Success notifies the listener, registers
 * the filtered configurator list with the middleware, clears state and starts default programming;
 * failure notifies and clears. The listener, the snapshot and the discovered list are singleton
 * state shared across these callbacks.
 */
package com.drarefen.atlantic.managers.pairing;

import android.os.Handler;
import android.os.Looper;

import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeater;
import com.drarefen.atlantic.helpers.DeviceHelper;
import com.drarefen.atlantic.helpers.PairingHelper;
import com.drarefen.atlantic.managers.PassioManager;
import com.drarefen.epos.configurator.IOConfigurator;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.Sensor;
import com.drarefen.epos.device.overkiz.AtlanticElectricalHeater;
import com.drarefen.epos.device.overkiz.AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint;
import com.drarefen.epos.listeners.IOConfiguratorDiscoverListener;
import com.drarefen.epos.manager.ConfigurationManager;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.models.Gateway;

import java.util.ArrayList;
import java.util.List;

public class PassioPairingManager implements IOConfiguratorDiscoverListener {

    private String TAG = "IO";

    private PassioPairingListener mListener = null;

    private static PassioPairingManager sInstance;

    /**
     * Snapshot of known heater URLs, taken in startPairing and used only by the fallback checks
     * after discovery.
     */
    private List<String> mOldDeviceList = new ArrayList<>();
    /**
     * Result of the last check, handed to the listener on success and emptied by clearDatas.
     */
    private List<String> mDiscoveredDevices = new ArrayList<>();

    /**
     * @return instance of PassioPairingManager.
     */
    public static PassioPairingManager getInstance() {
        if (null == sInstance) {
            sInstance = new PassioPairingManager();
        }
        return sInstance;
    }

    /**
     * @param listener instance of PairingListener
     *                 registers to iO pairing
     */
    public void register(PassioPairingListener listener) {
        mListener = listener;
    }

    /**
     * un register from iO pairing
     */
    public void unregister() {
        mListener = null;
    }

    /**
     * Start DiscoverServer and add callbacks to the listen for any change.
     */
    public void startPairing(PassioPairingListener listener) {
        // Replaces any listener set earlier by register.
        mListener = listener;
        mDiscoveredDevices.clear();
        // Taken before discovery starts, so it reflects the setup as it was before pairing.
        mOldDeviceList = DeviceHelper.INSTANCE.getDevicesListForClass(AtlanticAtlanticElectricalHeater.class);
        startDiscoverActuators();
    }

    /**
     * @return Devices URL list
     */
    public List<String> getDiscoveredActuators() {
        // Filters a copy of the configurator's list to the heater class through PairingHelper,
        // leaving the shared list unchanged.
        return  PairingHelper.filterDevices(AtlanticAtlanticElectricalHeater.class, new ArrayList<>(IOConfigurator.getInstance().getDiscoveredActuators()));
    }

    private void startDiscoverActuators() {
        Gateway gateway = GatewayManager.getInstance().getCurrentGateWay();
        if (null != gateway) {
            // Passes this object as the listener, so results come back through onIODiscoverSuccess
            // or onIODiscoverFail.
            IOConfigurator.getInstance().startIODiscoverUsingOneWayRemoteController(gateway.getGateWayId(), this);
        } else {
            notifyPairingFailed();
        }
    }

    private List<String> extractPassioAndRemoveOtherFromSetup(List<String> devices) {
        List<String> listPassio = new ArrayList<>();
        for (String deviceUrl : devices) {
            Device device = DeviceManager.getInstance().getDeviceByUrl(deviceUrl);
            // URLs unknown to DeviceManager are skipped and are not deleted.
            if (null == device) continue;

            // A device that is an AtlanticElectricalHeater is kept unless it is also an
            // AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint, in which case it goes to
            // the deletion branch. The contains check stops a URL from being added twice.
            if (!(device instanceof AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint)
                    && device instanceof AtlanticElectricalHeater) {
                if (!listPassio.contains(deviceUrl)) {
                    listPassio.add(deviceUrl);
                }
            } else {
                // Sensors are never deleted here, whatever their type.
                if (!(device instanceof Sensor)) {
                    ConfigurationManager.getInstance().deleteDevice(deviceUrl);
                }
            }
        }
        return listPassio;
    }

    @Override
    public void onIODiscoverSuccess(final List<String> devices) {
        // Waits 5 seconds on the main looper before reading the device table.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mDiscoveredDevices = extractPassioAndRemoveOtherFromSetup(devices);
                if (mDiscoveredDevices.isEmpty()) {
                    // When discovery yields no heater, the result falls back to comparing the
                    // current heater list with the snapshot from startPairing.
                    mDiscoveredDevices = DeviceHelper.INSTANCE.getDevicesListForClass(AtlanticAtlanticElectricalHeater.class);
                    mDiscoveredDevices = DeviceHelper.INSTANCE.getIntersectionOf(mOldDeviceList, mDiscoveredDevices);
                    if (mDiscoveredDevices.isEmpty()) {
                        notifyPairingFailed();
                    } else {
                        notifyPairingSuccess();
                    }
                } else {
                    notifyPairingSuccess();
                }
            }
        }, 5000);
    }

    @Override
    public void onIODiscoverFail(String error) {
        // On failure, waits 3 seconds and applies the same fallback, so pairing can still succeed
        // from the device table alone.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mDiscoveredDevices = DeviceHelper.INSTANCE.getDevicesListForClass(AtlanticAtlanticElectricalHeater.class);
                mDiscoveredDevices = DeviceHelper.INSTANCE.getIntersectionOf(mOldDeviceList, mDiscoveredDevices);
                if (mDiscoveredDevices.isEmpty()) {
                    notifyPairingFailed();
                } else {
                    notifyPairingSuccess();
                }
            }
        }, 3000);
    }

    @Override
    public void onIODiscoverServerError(String messageKey) {

    }

    public interface PassioPairingListener {

        void onPassioPairingSuccess(List<String> devices);

        void onPassioPairingFail();
    }

    private void notifyPairingSuccess() {
        if (null != mListener) {
            // The listener gets mDiscoveredDevices, but the middleware gets the configurator list
            // filtered by getDiscoveredActuators, and the two lists can differ.
            mListener.onPassioPairingSuccess(mDiscoveredDevices);
        }
        PairingManager.INSTANCE.addDeviceToMiddleware(getDiscoveredActuators());
        clearDatas();

        // Runs after clearDatas, so the listener has already been dropped by then.
        PassioManager.getInstance().startCreateDefaultProgrammation();
    }

    private void notifyPairingFailed() {
        if (null != mListener) {
            mListener.onPassioPairingFail();
        }
        clearDatas();
    }

    private void clearDatas() {
        mListener = null;
        // Empties both lists in place instead of replacing them.
        mOldDeviceList.clear();
        mDiscoveredDevices.clear();
    }

}
