/*
 * Pairs heat pump devices through the current gateway. startPairing resets progress, shortens the
 * poll wait and propagates the transfer key; when that succeeds it starts a system-wide IO
 * discovery. Once discovery succeeds, a check runs 30 seconds later: it filters the discovered
 * actuators by the chosen device type, then either reports success and registers them with the
 * middleware, or fails. The singleton holds the listener, device type, status and progress as
 * state shared by these asynchronous callbacks. Every failure goes through notifyPairingFailed,
 * which deletes found non-sensor devices from the setup, drops the listener, clears the discovered
 * list and sets the poll wait back to 2000.
 */
package com.drarefen.atlantic.managers.pairing;

import android.os.Handler;
import android.os.Looper;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.models.DeviceType;
import com.drarefen.epos.configurator.IOConfigurator;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.Sensor;
import com.drarefen.epos.device.overkiz.AtlanticPassAPCHeatPump;
import com.drarefen.epos.listeners.IOConfiguratorDiscoverListener;
import com.drarefen.epos.listeners.IOConfiguratorPairingListener;
import com.drarefen.epos.manager.ConfigurationManager;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.manager.PollManager;
import com.drarefen.epos.models.Gateway;

import java.util.ArrayList;
import java.util.List;

public class PACPairingManager implements IOConfiguratorPairingListener, IOConfiguratorDiscoverListener {

    private static final String TAG = "PACPairingManager";
    /**
     * Starts at FINISHED and is set back to FINISHED only by notifyPairingFailed; each pairing
     * step sets the value it reports to the listener.
     */
    private Status mStatus = Status.FINISHED;
    private PassAPCPairingListener mListener;
    /**
     * Set by startPairing and read by the filter, so it decides which heat pumps count as found
     * and which are removed on failure.
     */
    private DeviceType mDeviceType;
    private static PACPairingManager sInstance;

    /**
     * Takes the values 0, 1 and 2 as the key and discovery steps advance.
     */
    private int mCurrentProgress;

    /**
     * Creates the single shared instance on first use; later calls return that same object, so
     * every caller shares its state.
     */
    public static PACPairingManager getInstance() {
        if (null == sInstance) {
            sInstance = new PACPairingManager();
        }
        return sInstance;
    }

    /**
     * Holds one listener at a time, so a second register call replaces the first; startPairing
     * also overwrites it.
     */
    public void register(PassAPCPairingListener listener) {
        mListener = listener;
    }

    public void unregister() {
        mListener = null;
    }

    /**
     * Keeps only AtlanticPassAPCHeatPump devices. BOILER needs isBoiler(), ZONE_CONTROL needs
     * isZoneControl(), and HEAT_PUMP and HEATPUMP_HYBRID accept any of them. Any other or null type
     * gives an empty list, and URLs unknown to DeviceManager are dropped.
     */
    public List<String> extractHeatPumpAndRemoveOtherFromSetup(List<String> discoveredActuators) {
        List<String> filteredActuators = new ArrayList<>();
        // Input order is kept and duplicate URLs are not merged, so a URL listed twice comes out
        // twice if it matches.
        for (String deviceUrl : discoveredActuators) {
            Device device = DeviceManager.getInstance().getDeviceByUrl(deviceUrl);
            if (device instanceof AtlanticPassAPCHeatPump) {
                if ((mDeviceType == DeviceType.BOILER && ((AtlanticPassAPCHeatPump) device).isBoiler()) ||
                        (mDeviceType == DeviceType.ZONE_CONTROL && ((AtlanticPassAPCHeatPump) device).isZoneControl()) ||
                        (mDeviceType == DeviceType.HEAT_PUMP || mDeviceType == DeviceType.HEATPUMP_HYBRID)) {
                    filteredActuators.add(deviceUrl);
                }
            }
        }
        return filteredActuators;
    }

    public List<String> getDiscoveredActuators() {
        // Filters a copy of the configurator's list, so the shared list itself stays unchanged.
        return extractHeatPumpAndRemoveOtherFromSetup(new ArrayList<>(IOConfigurator.getInstance().getDiscoveredActuators()));
    }

    public void clearDiscoveredActuators() {
        // Empties the configurator's own list in place, so getDiscoveredActuators returns empty
        // until the next discovery fills it again.
        IOConfigurator.getInstance().getDiscoveredActuators().clear();
    }

    public void startPairing(PassAPCPairingListener listener, DeviceType deviceType) {
        mDeviceType = deviceType;
        mListener = listener;
        // INIT is reported with progress 0 before any gateway work begins.
        mCurrentProgress = 0;
        mStatus = Status.INIT;
        if (null != mListener) {
            mListener.onPassAPCPairingStatusChanged(mStatus, mCurrentProgress);
        }

        // Shortens the poll wait while pairing runs; notifyPairingFailed sets it back to 2000.
        PollManager.getInstance().setWaitingDuration(1000);
        startPropagateTransferKey();
    }

    private void startPropagateTransferKey() {
        mStatus = Status.PROPAGATE_KEY;
        if (null != mListener) {
            // Progress moves to 1 only when a listener is attached.
            mCurrentProgress = 1;
            mListener.onPassAPCPairingStatusChanged(mStatus, mCurrentProgress);
        }
        Gateway lGateway = GatewayManager.getInstance().getCurrentGateWay();
        if (null != lGateway) {
            // Passes this object as the pairing listener, so the result comes back through
            // onPropagateTransferKeySuccess or onPropagateTransferKeyFail.
            IOConfigurator.getInstance().startPropagateTransferKey(lGateway.getGateWayId(), false, true, this);
        } else {
            notifyPairingFailed(Atlantic.APP_RESOURCES.getString(R.string.device_pairing_error), true);
        }
    }

    @Override
    public void onPropagateTransferKeySuccess() {
        if (null != mListener) {
            // Status is still PROPAGATE_KEY when progress 2 is reported, because
            // startDiscoverActuators sets DISCOVER_ACTUATORS only afterwards.
            mCurrentProgress = 2;
            mListener.onPassAPCPairingStatusChanged(mStatus, mCurrentProgress);
        }
        startDiscoverActuators();
    }

    @Override
    public void onPropagateTransferKeyFail(String error) {
        notifyPairingFailed(Atlantic.APP_RESOURCES.getString(R.string.device_pairing_error), true);
    }

    /**
     * The same 30000 ms serves as the repeat interval of the discover task and as the delay before
     * discovery results are checked.
     */
    private static final int INTERVAL_FOR_DISCOVER = 30000;

    Handler lHandler = new Handler(Looper.getMainLooper());
    Runnable mHandlerTaskForDiscover = new Runnable() {
        @Override
        public void run() {
            // Each run only posts itself again 30 seconds later on the main looper, so one call
            // stays pending until stopRepeatingTaskForDiscover removes it.
            lHandler.postDelayed(mHandlerTaskForDiscover, INTERVAL_FOR_DISCOVER);
        }
    };

    void startRepeatingTaskForDiscover() {
        // The first run happens at once on the calling thread, and each later run follows on the
        // main looper.
        mHandlerTaskForDiscover.run();
    }

    void stopRepeatingTaskForDiscover() {
        lHandler.removeCallbacks(mHandlerTaskForDiscover);
    }

    private void startDiscoverActuators() {
        mStatus = Status.DISCOVER_ACTUATORS;
        Gateway lGateway = GatewayManager.getInstance().getCurrentGateWay();
        if (null != lGateway) {
            startRepeatingTaskForDiscover();
            // Results arrive in onIODiscoverSuccess or onIODiscoverFail, and both of them stop the
            // repeating task.
            IOConfigurator.getInstance().startIODiscoverInSystem(lGateway.getGateWayId(), this);
        } else {
            notifyPairingFailed(Atlantic.APP_RESOURCES.getString(R.string.device_pairing_error), true);
        }
    }

    /**
     * The callbacks from here to onIODiscoverServerError are empty; this flow reacts only to the
     * transfer-key results and the IO discovery results.
     */
    @Override
    public void onDiscoverActuactorsSuccess(List<String> devicesURL) {
    }

    @Override
    public void onDiscoverActuactorsFail(String messageKey) {
    }

    @Override
    public void onRevertToKeySuccess() {

    }

    @Override
    public void onRevertToKeyError(String errorMsg) {

    }

    @Override
    public void onSendSystemKeySuccess() {

    }

    @Override
    public void onSendSystemKeyError(String errorMsg) {

    }

    @Override
    public void onIODiscoverServerError(String messageKey) {

    }

    @Override
    public void onIODiscoverSuccess(final List<String> devices) {
        stopRepeatingTaskForDiscover();
        // The no-argument Handler binds to the looper of the thread that delivers this callback,
        // so that thread must have a Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the listener was cleared during the 30 second wait, nothing is reported and
                // no cleanup runs.
                if (null != mListener) {
                    // Filters the configurator's current list rather than the devices passed to
                    // this callback.
                    List<String> lFilter = getDiscoveredActuators();
                    if (lFilter.isEmpty()) {
                        notifyPairingFailed(Atlantic.APP_RESOURCES.getString(R.string.device_pairing_error), true);
                    } else {
                        // The listener receives the unfiltered callback list, while the middleware
                        // gets the filtered one. For example, if discovery returns a heat pump and
                        // a sensor, the listener sees both URLs but only the heat pump is added.
                        mListener.onPassAPCPairingSuccess(devices);
                        PairingManager.INSTANCE.addDeviceToMiddleware(getDiscoveredActuators());
                    }
                }
            }
        }, INTERVAL_FOR_DISCOVER);
    }

    @Override
    public void onIODiscoverFail(String message) {
        stopRepeatingTaskForDiscover();
        notifyPairingFailed(Atlantic.APP_RESOURCES.getString(R.string.device_pairing_error), true);
    }

    private void notifyPairingFailed(String msg, boolean isRemoveDeviceFromConfigIfError) {
        // Status becomes FINISHED before the listener hears of the failure.
        mStatus = Status.FINISHED;
        if (null != mListener) {
            mListener.onPassAPCPairingFail(msg);
        }
        // Remove the found devices before the discovered list gets cleared
        if (isRemoveDeviceFromConfigIfError) {
            removeDevicesFoundFromSetup();
        }
        clearDatas();
        PollManager.getInstance().setWaitingDuration(2000);
    }

    private void removeDevicesFoundFromSetup() {
        // Uses the list filtered by mDeviceType, so only matching heat pumps are deleted; other
        // discovered devices are left in the setup.
        List<String> devices = getDiscoveredActuators();
        if (!devices.isEmpty()) {
            for (String lDeviceURL : devices) {
                Device lDevice = DeviceManager.getInstance().getDeviceByUrl(lDeviceURL);
                if (null != lDevice) {
                    // Sensors are kept even when they were found during this pairing.
                    if (!(lDevice instanceof Sensor)) {
                        ConfigurationManager.getInstance().deleteDevice(lDevice.getDeviceUrl());
                    }
                }
            }
        }
    }

    private void clearDatas() {
        // Dropping the listener means later callbacks from this run reach no listener.
        mListener = null;
        clearDiscoveredActuators();
    }

    /**
     * Listeners
     */
    public interface PassAPCPairingListener {
        /**
         * currentProgress is 0 at INIT, 1 at PROPAGATE_KEY, and 2 once the key has propagated.
         */
        void onPassAPCPairingStatusChanged(final Status status, final int currentProgress);

        void onPassAPCPairingSuccess(List<String> devices);

        void onPassAPCPairingFail(final String msgError);
    }

    public enum Status {
        INIT,
        PROPAGATE_KEY,
        DISCOVER_ACTUATORS,
        FINISHED
    }

}
