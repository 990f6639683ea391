package com.drarefen.atlantic.helpers;

import android.widget.EditText;

import com.drarefen.epos.models.Gateway;

import java.math.BigInteger;

public class GatewayHelper {

    /**
     * This check return true only if a bridge pin is purely numeric
     * @param bridgePin An EditText from which we can obtain pin value
     * @return A boolean reporting if the pin is numeric
     */
    public static boolean isBridgePinNumeric(EditText bridgePin) {
        try {
            // Dashes are removed first so the XXXX-XXXX-XXXX form parses. An empty pin throws and
            // gives false.
            String bPin = bridgePin.getText().toString().replace("-", "");
            new BigInteger(bPin);
            return true;
        } catch (NumberFormatException e) {
            //NaN
            return false;
        }
    }

    public static String getFormattedBridge(String ssid) {

        // Only 12 characters are accepted, giving a 4-4-4 string with dashes, 14 characters long.
        // Any other length returns null, and a null ssid throws.
        if (ssid.length() != 12) {
            return null;
        }

        return ssid.substring(0, 4) + "-" + ssid.substring(4, 8) + "-" + ssid.substring(8, ssid.length());
    }

    public static boolean isGatewayWifi(Gateway gateway) {

        // A null gateway gives false.
        return gateway != null && gateway.getType() == 83;
    }
}
