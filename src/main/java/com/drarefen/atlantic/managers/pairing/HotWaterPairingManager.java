/*
 * Pairs a domestic hot water production device by running one-way remote controller discovery on
 * the current gateway, then reports the result to one listener. The discovery callback waits 5000
 * ms on the main thread and keeps only hot water production URLs. It also deletes other non-sensor
 * devices from the setup. If the first kept device is an AtlanticDomesticHotWaterProduction, the
 * listener gets success, the actuators are added to the middleware, and an identify execution
 * starts on that device. When that execution completes or fails, identify is stopped and the
 * singleton's fields are cleared.
 */
package com.drarefen.atlantic.managers.pairing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.drarefen.atlantic.devices.AtlanticDomesticHotWaterProduction;
import com.drarefen.atlantic.helpers.PairingHelper;
import com.drarefen.atlantic.models.PairingStatus;
import com.drarefen.epos.configurator.IOConfigurator;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.Sensor;
import com.drarefen.epos.device.overkiz.DomesticHotWaterProduction;
import com.drarefen.epos.enums.EPExecutionState;
import com.drarefen.epos.listeners.ExecutionManagerListener;
import com.drarefen.epos.listeners.IOConfiguratorDiscoverListener;
import com.drarefen.epos.manager.ConfigurationManager;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.ExecutionManager;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.FailedCommand;
import com.drarefen.epos.models.Gateway;

import java.util.ArrayList;
import java.util.List;

public class HotWaterPairingManager implements IOConfiguratorDiscoverListener, ExecutionManagerListener {
    private static final String TAG = "HotWaterPairingManager";

    /**
     * Lazily created by getInstance; its fields carry one pairing run's state, so startPairing
     * resets them first.
     */
    private static HotWaterPairingManager sInstance;
    /**
     * Replaced by the filtered URL list once discovery succeeds, and emptied again by clearDatas.
     */
    private List<String> mDiscoveredDevices = new ArrayList<>();
    private HotWaterPairingListener mListener = null;

    private AtlanticDomesticHotWaterProduction mDiscoveredDevice = null;
    /**
     * Id returned by applyStartIdentify; the execution callbacks match incoming uuids against it
     * case-insensitively, and while it is null no uuid matches.
     */
    private String mExecutionIdForDHWIdentify = null;

    public static HotWaterPairingManager getInstance() {
        if (sInstance == null) {
            sInstance = new HotWaterPairingManager();
        }
        return sInstance;
    }

    /**
     * Copies the configurator's discovered actuators into a new list before PairingHelper filters
     * them by the Atlantic hot water class.
     */
    public List<String> getDiscoveredActuators() {
        return PairingHelper.filterDevices(
                AtlanticDomesticHotWaterProduction.class, new ArrayList<>(IOConfigurator.getInstance().getDiscoveredActuators()));
    }

    /**
     * Also drops the listener, so nothing is reported after a failure or after identify finishes.
     */
    private void clearDatas() {
        mListener = null;
        mDiscoveredDevice = null;
        mExecutionIdForDHWIdentify = null;
        mDiscoveredDevices.clear();
    }

    public void startPairing(Context context, HotWaterPairingListener listener) {
        // Reset first, because clearDatas would otherwise null the listener stored on the next
        // line.
        clearDatas();
        mListener = listener;

        startDiscoverActuators();
    }

    private void startDiscoverActuators() {
        Gateway gateway = GatewayManager.getInstance().getCurrentGateWay();
        if (gateway != null) {
            // This manager receives the discovery callbacks; without a current gateway, pairing
            // fails at once.
            IOConfigurator.getInstance().startIODiscoverUsingOneWayRemoteController(gateway.getGateWayId(), this);
        } else {
            notifyPairingFailed();
        }
    }

    private void notifyPairingSuccess(boolean userMustSetSize) {
        if (mListener != null) {
            // The listener receives Device objects resolved from the filtered URLs before identify
            // starts.
            mListener.onHotWaterPairingSuccessDevices(getDiscoveredDevices(mDiscoveredDevices), userMustSetSize);
        }

        PairingManager.INSTANCE.addDeviceToMiddleware(getDiscoveredActuators());

        // start identification of the discovered device, stopped once the execution completes
        if (mDiscoveredDevice != null) {
            mDiscoveredDevices.add(mDiscoveredDevice.getDeviceUrl());
            // Registered before identify starts so the execution callbacks can match the id stored
            // next.
            ExecutionManager.getInstance().registerListener(this);
            mExecutionIdForDHWIdentify = mDiscoveredDevice.applyStartIdentify();
        }
    }

    /**
     * URLs with no device, or with a device of another type, are skipped, so an empty input yields
     * an empty list.
     */
    public List<Device> getDiscoveredDevices(List<String> deviceUrls) {
        List<Device> discoveredDevices = new ArrayList<>();

        for (String deviceUrl : deviceUrls) {
            Device device = DeviceManager.getInstance().getDeviceByUrl(deviceUrl);
            if (device instanceof AtlanticDomesticHotWaterProduction) {
                discoveredDevices.add(device);
            }
        }
        return discoveredDevices;
    }

    private void notifyPairingFailed() {
        if (mListener != null) {
            // Every failure path reports the same status with an empty message: no gateway, a
            // discovery error, or no usable device.
            mListener.onHotWaterPairingFail(PairingStatus.DISCOVER_ACTUATORS_FINISHED, "");

        }
        clearDatas();
    }

    @Override
    public void onIODiscoverServerError(String s) {
    }

    /****** IODiscoverListener *******/
    @Override
    public void onIODiscoverSuccess(final List<String> urlOfDevices) {
        Log.e(TAG, "iO Discover success, wait 5 seconds");
        // The handler is bound to the main looper, so the filtering and the listener calls run on
        // the main thread once the delay has passed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mDiscoveredDevices = extractECSAndRemoveOtherFromSetup(urlOfDevices);
                if (!mDiscoveredDevices.isEmpty()) {
                    // Only the first kept URL decides the outcome; with [A, B] both kept, only A
                    // is checked and identified.
                    Device device = DeviceManager.getInstance().getDeviceByUrl(mDiscoveredDevices.get(0));
                    if (device instanceof AtlanticDomesticHotWaterProduction) {
                        mDiscoveredDevice = (AtlanticDomesticHotWaterProduction) device;
                        notifyPairingSuccess(mDiscoveredDevice.userShouldSetCapacity());
                    } else {
                        notifyPairingFailed();
                    }
                } else {
                    notifyPairingFailed();
                }
            }
        }, 5000);
    }

    @Override
    public void onIODiscoverFail(String s) {
        Log.e(TAG, "iODiscoverFail : " + s);
        notifyPairingFailed();
    }
    /**** END IODiscoverListener ***/

    private List<String> extractECSAndRemoveOtherFromSetup(List<String> urlOfDevices) {
        // Keeps DomesticHotWaterProduction URLs and deletes other devices from the configuration,
        // except sensors. URLs with no known device are skipped without being deleted.
        List<String> urlToReturn = new ArrayList<>();
        for (String deviceUrl : urlOfDevices) {
            Device device = DeviceManager.getInstance().getDeviceByUrl(deviceUrl);

            if (device != null) {
                if (device instanceof DomesticHotWaterProduction) {
                    urlToReturn.add(deviceUrl);
                } else {
                    if (!(device instanceof Sensor)) {
                        ConfigurationManager.getInstance().deleteDevice(deviceUrl);
                    }
                }
            }
        }
        return urlToReturn;
    }

    /******* ExecutionManagerListener *****/

    @Override
    public void onExecutionChangeState(String uuid, String execId, EPExecutionState epExecutionState) {

    }

    @Override
    public void onExecutionCompleted(String uuid, String execId) {
        // The uuid is matched, not execId, and the device must still be set.
        if (uuid.equalsIgnoreCase(mExecutionIdForDHWIdentify) && mDiscoveredDevice != null) {
            ExecutionManager.getInstance().unregisterListener(this);
            // Stops identify before clearing, because clearDatas drops the device reference.
            mDiscoveredDevice.applyStopIdentify();
            clearDatas();
        }
    }


    @Override
    public void onExecutionFailed(String uuid, String execId, String failure, List<FailedCommand> failedCommands, EPError epError) {
        // Failure cleans up the same way as completion, so identify is stopped either way.
        if (uuid.equalsIgnoreCase(mExecutionIdForDHWIdentify) && mDiscoveredDevice != null) {
            ExecutionManager.getInstance().unregisterListener(this);
            mDiscoveredDevice.applyStopIdentify();
            clearDatas();
        }
    }

    /******* END ExecutionManagerListener *****/

    public interface HotWaterPairingListener {
        void onHotWaterPairingStatusChanged(PairingStatus status, int overallPairingProgress);

        /**
         * Called with the discovered hot water production devices and whether the user should set its capacity
         * @param foundDevice discoveredDevice
         */
        void onHotWaterPairingSuccessDevices(List<Device> foundDevice, boolean mustSetSize);

        /**
         * fromStatus is the stage at which pairing stopped.
         */
        void onHotWaterPairingFail(PairingStatus fromStatus, String errorMessage);
    }
}
