/*
 * Pairs a heat recovery ventilation unit. startPairing propagates the transfer key through the
 * current gateway; on success it tells the listener and starts a system-wide IO discovery. Five
 * seconds after discovery succeeds, the discovered URLs are sorted: ventilation units are kept and
 * other non-sensor devices are deleted from the setup. The first kept unit gets two action groups,
 * then success is reported and the list is registered with the middleware. A missing gateway, a
 * key failure, a discovery failure or an empty result each ends in notifyPairingFailed with a
 * PairingStatus naming the step, which is only logged; both endings drop the listener and clear
 * the list.
 */
package com.drarefen.atlantic.managers.pairing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.drarefen.atlantic.helpers.ScenarioHelper;
import com.drarefen.atlantic.models.PairingStatus;
import com.drarefen.epos.configurator.IOConfigurator;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.Sensor;
import com.drarefen.epos.device.overkiz.AtlanticHeatRecoveryVentilation;
import com.drarefen.epos.listeners.IOConfiguratorDiscoverListener;
import com.drarefen.epos.listeners.IOConfiguratorPairingListener;
import com.drarefen.epos.manager.ConfigurationManager;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.models.Gateway;

import java.util.ArrayList;
import java.util.List;

public class VentilPairingManager implements IOConfiguratorDiscoverListener, IOConfiguratorPairingListener {

    private static final String TAG = "VentilPairingManager";

    private static VentilPairingManager sInstance;

    private VentilPairingListener mListener;
    /**
     * Filled by the discovery check, sent to both the listener and the middleware on success, and
     * emptied by clearDatas.
     */
    private List<String> mDiscoveredDevices = new ArrayList<>();

    public static VentilPairingManager getInstance() {
        if (null == sInstance) {
            sInstance = new VentilPairingManager();
        }
        return sInstance;
    }

    private List<String> extractVentilAndRemoveOtherFromSetup(List<String> devices) {
        List<String> listVentil = new ArrayList<>();
        for (String deviceUrl : devices) {
            Device device = DeviceManager.getInstance().getDeviceByUrl(deviceUrl);
            // URLs unknown to DeviceManager are skipped without deletion.
            if (null == device) continue;

            if (device instanceof AtlanticHeatRecoveryVentilation) {
                listVentil.add(deviceUrl);
            } else {
                // Any non-ventilation device other than a sensor is deleted from the setup.
                if (!(device instanceof Sensor)) {
                    ConfigurationManager.getInstance().deleteDevice(deviceUrl);
                }
            }
        }
        return listVentil;
    }

    public void startPairing(VentilPairingListener listener) {
        mListener = listener;
        // Clears leftovers from an earlier run before the key step starts.
        mDiscoveredDevices.clear();
        startPropagateTransferKey();
    }

    private void startPropagateTransferKey() {
        Gateway gateway = GatewayManager.getInstance().getCurrentGateWay();
        if (null != gateway) {
            // Passes this object as the pairing listener, so the result arrives in
            // onPropagateTransferKeySuccess or onPropagateTransferKeyFail.
            IOConfigurator.getInstance().startPropagateTransferKey(gateway.getGateWayId(), false, true, this);
        } else {
            notifyPairingFailed(PairingStatus.PROPAGATE_KEY);
        }
    }

    private void startDiscoverActuators() {
        Gateway gateway = GatewayManager.getInstance().getCurrentGateWay();
        if (null != gateway) {
            // Results arrive in onIODiscoverSuccess or onIODiscoverFail through this listener.
            IOConfigurator.getInstance().startIODiscoverInSystem(gateway.getGateWayId(), this);
        } else {
            notifyPairingFailed(PairingStatus.DISCOVER_ACTUATORS_FINISHED);
        }
    }

    /**
     * IOConfiguratorDiscoverListener
     */

    @Override
    public void onDiscoverActuactorsSuccess(List<String> devicesURL) {

    }

    @Override
    public void onDiscoverActuactorsFail(String messageKey) {

    }

    @Override
    public void onIODiscoverServerError(String messageKey) {

    }

    @Override
    public void onIODiscoverSuccess(final List<String> actuactorsURL) {
        // Waits 5 seconds on the main looper before reading the device table.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                for (String actuatorUrl : actuactorsURL) {
                    Log.d("DEBUG actuatorUrl", actuatorUrl);
                }
                mDiscoveredDevices = extractVentilAndRemoveOtherFromSetup(actuactorsURL);
                if (!mDiscoveredDevices.isEmpty()) {
                    // Only the first ventilation unit found gets action groups, even when
                    // discovery returns several.
                    final Device lVentil = DeviceManager.getInstance().getDeviceByUrl(mDiscoveredDevices.get(0));
                    if (null != lVentil) {
                        if (lVentil instanceof AtlanticHeatRecoveryVentilation) {
                            // The cooling and overventilation action groups are requested before
                            // success is reported.
                            startCreateActionGroups(lVentil.getDeviceUrl());
                            notifyPairingSuccess();
                        } else {
                            notifyPairingFailed(PairingStatus.DISCOVER_ACTUATORS_FINISHED);
                        }
                    } else {
                        notifyPairingFailed(PairingStatus.DISCOVER_ACTUATORS_FINISHED);
                    }
                } else {
                    notifyPairingFailed(PairingStatus.DISCOVER_ACTUATORS_FINISHED);
                }
            }
        }, 5000);
    }

    private void startCreateActionGroups(String deviceUrl) {
        ScenarioHelper.createActionGroupForCooling( deviceUrl);
        ScenarioHelper.createActionGroupForOverventilation( deviceUrl);
    }

    @Override
    public void onIODiscoverFail(String error) {
        // Fails at once, without the delay used on success.
        notifyPairingFailed(PairingStatus.DISCOVER_ACTUATORS_FINISHED);
    }

    /**
     * IOConfiguratorPairingListener
     */
    @Override
    public void onRevertToKeySuccess() {
    }

    @Override
    public void onRevertToKeyError(String error) {
    }

    @Override
    public void onSendSystemKeySuccess() {
    }

    @Override
    public void onSendSystemKeyError(String error) {
    }

    @Override
    public void onPropagateTransferKeySuccess() {
        if (null != mListener) {
            // The listener hears of the key step before discovery starts, so the screen can move
            // on while discovery runs.
            mListener.onVentilPairingTransferKeySuccess();
        }
        startDiscoverActuators();
    }

    @Override
    public void onPropagateTransferKeyFail(String error) {
        notifyPairingFailed(PairingStatus.PROPAGATE_KEY);
    }

    /**
     * Notify
     */

    private void notifyPairingSuccess() {
        if (null != mListener) {
            mListener.onVentilPairingSuccess(mDiscoveredDevices);
        }
        // The middleware gets the same list the listener received.
        PairingManager.INSTANCE.addDeviceToMiddleware(mDiscoveredDevices);
        clearDatas();
    }

    private void notifyPairingFailed(PairingStatus status) {
        // The failed step is only written to the log; the listener is told just that pairing
        // failed.
        Log.d("DEBUG", status.name());
        if (null != mListener) {
            mListener.onVentilPairingFail();
        }
        clearDatas();
    }

    private void clearDatas() {
        // Dropping the listener means later callbacks from this run reach no listener.
        mListener = null;
        mDiscoveredDevices.clear();
    }

    public interface VentilPairingListener {

        void onVentilPairingSuccess(List<String> devices);

        void onVentilPairingTransferKeySuccess();

        void onVentilPairingFail();
    }
}
