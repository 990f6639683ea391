/*
 * Maps shower counts to target temperatures and back for CAP_200 and CAP_270 tanks, ignoring the
 * eco mode entirely. setTotalShowers writes 50, 52 or 54.5 degrees. Both shower getters apply the
 * same half-open ranges, so each written target reads back as its own count. getMin and getMax
 * depend on capacity alone and match the counts setTotalShowers accepts. Programming is reported
 * as not allowed.
 */
package com.drarefen.atlantic.devices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.models.ActionGroupWrapper;
import com.drarefen.atlantic.views.devices.home.dhw.PagosaHomeView;

import org.json.JSONObject;

/**
 * This Class is a representation of the Atlantic domestic hot water production Split device.
 */
public class AtlanticDomesticHotWaterProductionSplit extends AtlanticDomesticHotWaterProduction {

    public AtlanticDomesticHotWaterProductionSplit(JSONObject json) {
        super(json);
    }

    @Override
    public View getHomeView(Context context, ViewGroup viewGroup) {
        // Inflated unattached from the shared pagosa_home_item_view layout and bound to this
        // device through init.
        final PagosaHomeView view = (PagosaHomeView) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pagosa_home_item_view, viewGroup, false);
        view.init(this);
        return view;
    }

    @Override
    public ActionGroupWrapper setTotalShowers(int nb) {
        // Only capacity is read; CAP_270 uses the same three temperatures as CAP_200 with counts
        // shifted up by two, e.g. 6 showers sets 52.
        final DHWCapacity dhwCap = getDHWCapacity();

        switch (dhwCap) {
            case CAP_200:
                if (nb == 3)
                    return setTargetTemperature(50f);
                if (nb == 4)
                    return setTargetTemperature(52f);
                if (nb == 5)
                    return setTargetTemperature(54.5f);
                return null;

            case CAP_270:
                if (nb == 5)
                    return setTargetTemperature(50f);
                if (nb == 6)
                    return setTargetTemperature(52f);
                if (nb == 7)
                    return setTargetTemperature(54.5f);
                return null;

            default:
                return null;
        }
    }

    @Override
    public int getRequestedShowers() {
        final DHWCapacity dhwCap = getDHWCapacity();
        final float prodTemp = getTemperature();

        switch (dhwCap) {
            case CAP_200:
                // Below 50 nothing matches and -1 is returned; with CAP_200, 54.4 gives 4 and 54.5
                // gives 5.
                if (prodTemp >= 50 && prodTemp < 52)
                    return 3;
                if (prodTemp >= 52 && prodTemp < 54.5)
                    return 4;
                if (prodTemp >= 54.5)
                    return 5;
                break;

            case CAP_270:
                if (prodTemp >= 50 && prodTemp < 52)
                    return 5;
                if (prodTemp >= 52 && prodTemp < 54.5)
                    return 6;
                if (prodTemp >= 54.5)
                    return 7;
                break;
        }
        // Also reached for capacities other than CAP_200 and CAP_270, since the switch has no
        // default.
        return -1;
    }

    @Override
    public int getNbFullShowers() {
        // Same thresholds as getRequestedShowers, so both counts always agree for a given
        // temperature and capacity.
        final float prodTemp = getTemperature();
        final DHWCapacity dhwCap = getDHWCapacity();

        switch (dhwCap) {
            case CAP_200:
                if (prodTemp >= 50 && prodTemp < 52)
                    return 3;
                if (prodTemp >= 52 && prodTemp < 54.5)
                    return 4;
                if (prodTemp >= 54.5)
                    return 5;
                break;

            case CAP_270:
                if (prodTemp >= 50 && prodTemp < 52)
                    return 5;
                if (prodTemp >= 52 && prodTemp < 54.5)
                    return 6;
                if (prodTemp >= 54.5)
                    return 7;
                break;
        }

        return -1;
    }

    @Override
    public int getMax() {
        // The maximum is the count that sets 54.5 degrees, the highest target setTotalShowers
        // writes, for each capacity.
        switch (getDHWCapacity()) {
            case CAP_200:
                return 5;
            case CAP_270:
                return 7;
            default:
                return 0;
        }
    }

    @Override
    public int getMin() {
        // The minimum is the count that sets 50 degrees, the lowest temperature
        // getRequestedShowers recognizes.
        switch (getDHWCapacity()) {
            case CAP_200:
                return 3;
            case CAP_270:
                return 5;
            default:
                return 0;
        }
    }

    @Override
    public boolean isProgAllowed() {
        return false;
    }
}
