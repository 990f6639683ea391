/*
 * Saves and restores the user's ordering of home-screen devices per gateway, and sizes the
 * check-mark image shown on home tiles. The order lives in one encrypted local value under
 * "homeorder": a JSON array of objects, each holding a gateway id and a "devices" array of
 * {position, deviceURL} entries. saveHomeOrder rewrites or appends the entry for GatewayManager's
 * current gateway and keeps the other gateways' entries. getHomeDevicesOrder reads back only the
 * URLs from that entry. With no current gateway, reading yields an empty list and saving writes
 * nothing. JSON errors are printed and swallowed rather than thrown.
 */
package com.drarefen.atlantic.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.IHomeDevice;
import com.drarefen.atlantic.middleware.model.enums.Brand;
import com.drarefen.atlantic.utils.DimensionUtils;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.models.Gateway;

import fr.drarefen.core.LocalDataManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeHelper {

    /**
     * Keys of the stored JSON. Renaming any of them makes orders saved earlier unreadable.
     */
    private static final String GATEWAY_ID = "gatewayId";
    private static final String DEVICES = "devices";
    private static final String DEVICE_URL = "deviceURL";
    private static final String POSITION = "position";

    /**
     * These are colour resource ids, not resolved colour values.
     */
    public static final int ACTIVE_MODE_COLOR = R.color.colorPrimary;
    public static final int DISABLE_MODE_COLOR = R.color.home_disabled_mode_color;


    /**
     * Retourne l'ordre des devices dans la home
     * @return liste des devices URL
     */
    static List<String> getHomeDevicesOrder() {
        // Starts empty, so a missing value, a missing gateway entry or a parse failure gives an
        // empty list instead of null.
        List<String> devicesOrder = new ArrayList<>();
        String savedOrder = LocalDataManager.Companion.getInstance().getCrypte("homeorder");

        // The bundled demo order is used only when nothing was saved, the app is in demo mode and
        // the brand is Atlantic. If the asset cannot be read, savedOrder stays null and the result
        // is empty.
        if (savedOrder == null && Atlantic.isInDemoMode() && FlavorHelper.getBrand() == Brand.Atlantic) {
            try {
                savedOrder = FileHelper.readFromAssets(Atlantic.appContext, "atlantic_demo_mode_home_order.json");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // TextUtils.isEmpty already covers null, so both null and "" skip parsing.
        if (savedOrder != null && !TextUtils.isEmpty(savedOrder)) {
            try {
                JSONArray gatewaysArray = new JSONArray(savedOrder);
                for (int i = 0; i < gatewaysArray.length(); i++) {
                    JSONObject gatewayObj = gatewaysArray.getJSONObject(i);
                    String gatewayId = gatewayObj.getString(GATEWAY_ID);
                    Gateway currentGateWay;
                    // If there is no current gateway, no entry can match and the list stays empty.
                    if ((currentGateWay = GatewayManager.getInstance().getCurrentGateWay()) != null) {
                        if (gatewayId != null && gatewayId.equals(currentGateWay.getGateWayId())) {
                            JSONArray devicesArray = gatewayObj.getJSONArray(DEVICES);
                            // The stored position field is not read. Order comes from the array
                            // index, which getDevicesForGateWay writes in list order anyway.
                            devicesOrder = new ArrayList<>(devicesArray.length());
                            for (int j = 0; j < devicesArray.length(); j++) {
                                JSONObject deviceObj = devicesArray.getJSONObject(j);
                                if (deviceObj != null) {
                                    devicesOrder.add(deviceObj.getString(DEVICE_URL));
                                }
                            }
                            // Only the first entry for the current gateway is used. Any later
                            // duplicate entries are ignored.
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed device entry aborts parsing, but URLs already added to devicesOrder
                // are still returned.
                e.printStackTrace();
            }
        }

        return devicesOrder;
    }

    /**
     * Sauvegarde l'ordre des devices sur la Home
     * @param devices
     */
    public static void saveHomeOrder(List<IHomeDevice> devices)
    {
        try {
            JSONArray gatewaysArray = new JSONArray();
            JSONArray devicesArray = new JSONArray();

            // The existing value is loaded so that entries for other gateways survive the rewrite.
            String savedOrder = LocalDataManager.Companion.getInstance().getCrypte("homeorder");
            if (savedOrder != null && !TextUtils.isEmpty(savedOrder)) {
                gatewaysArray = new JSONArray(savedOrder);
            }

            Gateway currentGateWay;
            // Without a current gateway nothing is saved at all.
            if ((currentGateWay = GatewayManager.getInstance().getCurrentGateWay()) != null) {
                boolean found = false;
                for (int i = 0; i < gatewaysArray.length(); i++) {
                    JSONObject gatewayObj = gatewaysArray.getJSONObject(i);
                    String gatewayId = gatewayObj.getString(GATEWAY_ID);
                    if (gatewayId != null && gatewayId.equals(currentGateWay.getGateWayId())) {
                        devicesArray = getDevicesForGateWay(devices);
                        gatewayObj.put(DEVICES, devicesArray);
                        // Writes the updated object back at the same index, so the gateway keeps
                        // its place in the array.
                        gatewaysArray.put(i, gatewayObj);
                        found = true;
                        break;
                    }
                }

                // When no stored entry exists for this gateway, a new entry is appended.
                if (!found) {
                    JSONObject gatewayObj = new JSONObject();
                    gatewayObj.put(GATEWAY_ID, currentGateWay.getGateWayId());
                    gatewayObj.put(DEVICES, getDevicesForGateWay(devices));
                    gatewaysArray.put(gatewayObj);
                }

                LocalDataManager.Companion.getInstance().saveCrypte("homeorder", gatewaysArray.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serialises devices in list order, with the index as position. For example, [A, B] becomes
     * [{"position":0,"deviceURL":A},{"position":1,"deviceURL":B}]. Each element is cast to Device,
     * and only JSONException is caught, so a non-Device element throws ClassCastException to the
     * caller.
     */
    private static JSONArray getDevicesForGateWay(List<IHomeDevice> devices) {
        JSONArray devicesArray = new JSONArray();
        try {
            for (int i = 0; i < devices.size(); i++) {
                JSONObject deviceObj = new JSONObject();
                deviceObj.put(POSITION, i);
                deviceObj.put(DEVICE_URL, ((Device) devices.get(i)).getDeviceUrl());
                devicesArray.put(deviceObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return devicesArray;
    }

    /**
     * The image gets a square size×size from the dimensions converted from dp to px. When half is
     * true, the small size, a top margin and the small padding are used. Otherwise the top margin
     * is no_size and the regular size and padding apply.
     */
    public static void setCheckedViewSizes(boolean half, Context context, ImageView imageView){
        //Borders sizes
        int size = (int) DimensionUtils.dp2px(context, HomeSizeHelper.INSTANCE.getSize(context, half ? R.dimen.home_view_pac_small : R.dimen.home_view_pac));

        //Top margin
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(0
                , (int) DimensionUtils.dp2px(context, HomeSizeHelper.INSTANCE.getSize(context, half ? R.dimen.home_view_pac_margin : R.dimen.no_size))
                , 0
                , 0);
        imageView.setLayoutParams(params);

        //Paddings so no cut on the border
        int padding = (int) DimensionUtils.dp2px(context, HomeSizeHelper.INSTANCE.getSize(context, half ? R.dimen.home_view_pac_padding_small : R.dimen.home_view_pac_padding));
        imageView.setPadding(padding, padding, padding, padding);
    }
}
