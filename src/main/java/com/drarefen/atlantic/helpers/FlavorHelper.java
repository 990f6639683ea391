/*
 * Returns fixed values for the neutral build: string resources for the app name, support email and
 * commercial consent text, a fixed brand and terms-of-use address, and an enum that maps brand
 * flavors to their lowercase keys.
 */
package com.drarefen.atlantic.helpers;

import android.content.Context;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.middleware.model.enums.Brand;

public class FlavorHelper {

    private static final String INTER = "neutral";
    private static final String ATLANTIC = "atlantic";
    private static final String THERMOR = "thermor";
    private static final String SAUTER = "sauter";

    public static String getReceiveCommercialKey(Context context, boolean isChecked) {
        // The checked state picks between accepting and refusing commercial information.
        return context.getString(isChecked ? R.string.receive_commercial_info_neutral : R.string.refuse_receive_commercial_info_neutral);
    }

    public static String getAppName(Context context) {

        String app_name = "";

        // The prefix is empty, so the result is just the app_name resource with no leading space.
        return app_name + (app_name.length() > 0 ? " " : "") + context.getString(R.string.app_name);
    }

    public static Brand getBrand() {
        return Brand.Cozytouch;
    }

    public static String getSupportEmail(Context context) {
        return context.getString(R.string.support_email_neutral);
    }

    public static String getTermsOfUseURL() {
        return "http://www.comfort-app.example/engagements-de-confidentialite/";
    }

    public enum AtlanticFlavor {
        ATLANTIC(FlavorHelper.ATLANTIC),
        THERMOR(FlavorHelper.THERMOR),
        SAUTER(FlavorHelper.SAUTER);

        /**
         * Holds the lowercase key passed in from the string constants above.
         */
        private String name;

        AtlanticFlavor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
