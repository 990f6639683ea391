/*
 * Settings-screen model for the bridge device. It gives fixed answers for place, wink, moving and
 * radio data, and takes its name from the bridge string resource. Whether it appears in settings
 * depends on the gateway list held by GatewayManager.
 */
package com.drarefen.atlantic.devices;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.helpers.GatewayHelper;
import com.drarefen.epos.device.overkiz.Pod;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.models.Gateway;

import java.util.List;

import org.json.JSONObject;

public class AtlanticPod extends Pod implements ISettingsDevice {
    public AtlanticPod(JSONObject deviceJSON) {
        super(deviceJSON);
    }

    @Override
    public boolean isPodDevice() {
        return true;
    }

    @Override
    public boolean isAssociatedToPlace() {
        return false;
    }

    @Override
    public boolean isWinkableDevice() {
        return false;
    }

    @Override
    public boolean hasToBeAssociatedToPlace() {
        return false;
    }

    @Override
    public ProtocolType getProtocolType() {
        // Returns null, so callers of getProtocolType must allow for a device that is neither IO
        // nor WIFI.
        return null;
    }

    @Override
    public boolean showInSettings() {
        // The pod is shown when the gateway list is null. Otherwise it is shown only when some
        // gateway id matches getDeviceGateway, ignoring case, and that gateway is not WiFi. An
        // empty list, or a match that is WiFi, hides it. getDeviceGateway must not be null.
        List<Gateway> gatewayList = GatewayManager.getInstance().getGateways();
        if (gatewayList != null) {
            for (Gateway gateway : gatewayList) {
                if (getDeviceGateway().equalsIgnoreCase(gateway.getGateWayId()) && !GatewayHelper.isGatewayWifi(gateway)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String getDeviceName(boolean isFullName) {
        return Atlantic.APP_RESOURCES.getString(R.string.device_type_bridge);
    }

    @Override
    public boolean isDeviceAvailable() {
        return isEnabled() && isAvailable();
    }

    @Override
    public boolean showPlace() {
        return false;
    }

    @Override
    public String getModelState() {
        return null;
    }

    @Override
    public String getPowerState() {
        return null;
    }

    @Override
    public float getRssiLevelState() {
        return 0;
    }

    @Override
    public String getDevicePlace() {
        return null;
    }

    @Override
    public boolean canBeMoved() {
        return false;
    }

    @Override
    public void deleteDevice() {

    }
}
