/*
 * Converts between the tank's current temperature and a shower count for two capacities (CAP_200,
 * CAP_270) and the two eco modes. setTotalShowers writes a target of 50, 54 or 60 degrees, and the
 * private getShowers maps each of those back to the count that chose it. Both shower getters
 * delegate to getShowers, so the requested and full counts are always equal. getMin depends on
 * capacity alone while getMax also depends on the mode. An unlisted mode or capacity gives null, 0
 * or -1.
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
 * This Class is a representation of the Atlantic domestic hot water production CV4E device.
 */
public class AtlanticDomesticHotWaterProductionCV4E extends AtlanticDomesticHotWaterProduction implements IProgrammableDevice {

    public AtlanticDomesticHotWaterProductionCV4E(JSONObject json) {
        super(json);
    }

    @Override
    public View getHomeView(Context context, ViewGroup viewGroup) {
        // Inflates the shared pagosa_home_item_view layout without attaching it to viewGroup,
        // which only supplies layout params, then init binds it to this device; the layout's root
        // must be a PagosaHomeView for the cast to succeed.
        final PagosaHomeView view = (PagosaHomeView) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pagosa_home_item_view, viewGroup, false);
        view.init(this);
        return view;
    }

    @Override
    public int getRequestedShowers() {
        return getShowers();
    }

    @Override
    public ActionGroupWrapper setTotalShowers(int nb) {
        // Mode and capacity are read once; the counts each branch accepts run from getMin() to
        // getMax() for that mode, e.g. eco active with CAP_270 accepts 5 or 6 and returns null for
        // 7 without calling setTargetTemperature.
        final DHWCapacity dhwCap = getDHWCapacity();
        final DHWMode dhwMode = getDHWMode();
        switch (dhwMode) {
            case ECO_ACTIVE:
                switch (dhwCap) {
                    case CAP_200:
                        if (nb == 3)
                            return setTargetTemperature(50f);
                        if (nb == 4)
                            return setTargetTemperature(54f);
                        return null;

                    case CAP_270:
                        if (nb == 5)
                            return setTargetTemperature(50f);
                        if (nb == 6)
                            return setTargetTemperature(54f);
                        return null;

                    default:
                        return null;
                }

            // No break is needed before this label because every path of the eco active switch
            // returns.
            case ECO_INACTIVE:
                switch (dhwCap) {
                    case CAP_200:
                        if (nb == 3)
                            return setTargetTemperature(50f);
                        if (nb == 4)
                            return setTargetTemperature(54f);
                        // The 60 degree step exists only with eco inactive, which is why getMax
                        // gives 5 rather than 4 for CAP_200 in that mode.
                        if (nb == 5)
                            return setTargetTemperature(60f);
                        return null;

                    case CAP_270:
                        if (nb == 5)
                            return setTargetTemperature(50f);
                        if (nb == 6)
                            return setTargetTemperature(54f);
                        if (nb == 7)
                            return setTargetTemperature(60f);
                        return null;

                    default:
                        return null;
                }

            default:
                return null;
        }
    }

    @Override
    public int getNbFullShowers() {
        return getShowers();
    }

    @Override
    public int getMax() {
        switch (getDHWMode()) {
            case ECO_ACTIVE:
                switch (getDHWCapacity()) {
                    case CAP_200:
                        return 4;

                    case CAP_270:
                        return 6;

                    default:
                        return 0;
                }

            case ECO_INACTIVE:
                switch (getDHWCapacity()) {
                    case CAP_200:
                        return 5;

                    case CAP_270:
                        return 7;

                    default:
                        return 0;
                }

            default:
                return 0;
        }
    }

    @Override
    public int getMin() {
        // Unlike getMax, the mode is not consulted, since the lowest accepted count per capacity
        // is the same in both modes.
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
        // Programming is reported as allowed for this model, unlike the Mural and Split models.
        return true;
    }

    /**
     * return the number of showers, whether the eco mode is active or inactive
     * @return an integer representing the number of showers or -1 if the current prod. temp matches no range.
     */
    private int getShowers() {
        // Temperatures below 40 match no range and give -1, as does any capacity other than
        // CAP_200 or CAP_270, because the inner switches have no default and break to the final
        // return.
        final DHWCapacity dhwCap = getDHWCapacity();
        final float temp = getTemperature();

        switch (getDHWMode()) {
            case ECO_ACTIVE:
                switch (dhwCap) {
                    case CAP_200:
                        if (temp >= 40 && temp < 54)
                            return 3;
                        // Eco active has no upper cap, so 54 and anything hotter, e.g. 60, still
                        // count as 4 for CAP_200.
                        if (temp >= 54)
                            return 4;
                        break;
                    case CAP_270:
                        if (temp >= 40 && temp < 54)
                            return 5;
                        if (temp >= 54)
                            return 6;
                        break;
                }
                // This break keeps eco active from falling through into the eco inactive checks,
                // which would add the 60 degree step.
                break;

            case ECO_INACTIVE:
                switch (dhwCap) {
                    case CAP_200:
                        if (temp >= 40 && temp < 54)
                            return 3;
                        // Ranges are half-open: with eco inactive and CAP_200, 57.5 falls in [54,
                        // 60) and gives 4, while 60 itself gives 5.
                        if (temp >= 54 && temp < 60)
                            return 4;
                        if (temp >= 60)
                            return 5;
                        break;
                    case CAP_270:
                        if (temp >= 40 && temp < 54)
                            return 5;
                        if (temp >= 54 && temp < 60)
                            return 6;
                        if (temp >= 60)
                            return 7;
                        break;
                }
                break;
        }
        return -1;
    }
}
