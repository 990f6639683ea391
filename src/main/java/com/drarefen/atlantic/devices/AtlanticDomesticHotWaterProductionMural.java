/*
 * Models a tank with CAP_100 and CAP_150 capacities, turning the current temperature into a shower
 * count and a chosen count into a target temperature for each eco mode. setTotalShowers writes 50,
 * 54 or 62 degrees. getRequestedShowers and getNbFullShowers apply identical ranges, so each
 * written target reads back as the count that produced it. Temperatures under 50 give -1 in either
 * mode, and in eco active mode 63 or more also gives -1. getMin and getMax bound the counts
 * offered, slot durations are constants, and programming is reported as not allowed.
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
 * This class is a representation of the Atlantic domestic hot water production Mural device.
 */
public class AtlanticDomesticHotWaterProductionMural extends AtlanticDomesticHotWaterProduction {

    public AtlanticDomesticHotWaterProductionMural(JSONObject json) {
        super(json);
    }

    @Override
    public View getHomeView(Context context, ViewGroup viewGroup) {
        // Same home view as the other models: inflated unattached from pagosa_home_item_view and
        // bound to this device through init.
        final PagosaHomeView view = (PagosaHomeView) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pagosa_home_item_view, viewGroup, false);
        view.init(this);
        return view;
    }

    @Override
    public int getRequestedShowers() {
        final DHWCapacity dhwCap = getDHWCapacity();
        final float prodTemp = getTemperature();

        // Checks include their lower bound and exclude their upper one, e.g. eco active with
        // CAP_150 gives 2 at 53.9 and 3 at 54.
        switch (getDHWMode()) {
            case ECO_ACTIVE:
                switch (dhwCap) {
                    case CAP_100:
                        if (prodTemp >= 50 && prodTemp < 54)
                            return 1;
                        // Eco active tops out below 63, so unlike eco inactive a hotter tank, e.g.
                        // 65, reports -1 rather than the highest count.
                        if (prodTemp >= 54 && prodTemp < 63)
                            return 2;
                        break;

                    case CAP_150:
                        if (prodTemp >= 50 && prodTemp < 54)
                            return 2;
                        if (prodTemp >= 54 && prodTemp < 63)
                            return 3;
                        break;
                }
                break;

            case ECO_INACTIVE:
                switch (dhwCap) {
                    case CAP_100:
                        if (prodTemp >= 50 && prodTemp < 54)
                            return 1;
                        // Eco inactive splits at 62 with no upper cap: CAP_100 gives 2 at 61.9 and
                        // 3 at 62 or 70.
                        if (prodTemp >= 54 && prodTemp < 62)
                            return 2;
                        if (prodTemp >= 62)
                            return 3;
                        break;

                    case CAP_150:
                        if (prodTemp >= 50 && prodTemp < 54)
                            return 2;
                        if (prodTemp >= 54 && prodTemp < 62)
                            return 3;
                        if (prodTemp >= 62)
                            return 4;
                        break;
                }
                break;
        }
        // Reached below 50, in eco active at 63 or above, for any other mode, and for capacities
        // besides CAP_100 and CAP_150, since the inner switches lack a default.
        return -1;
    }

    @Override
    public ActionGroupWrapper setTotalShowers(int nb) {
        final DHWCapacity dhwCap = getDHWCapacity();
        final DHWMode dhwMode = getDHWMode();

        // Each accepted count lands back in its own range in getRequestedShowers: CAP_150 in eco
        // inactive with nb 4 sets 62, which reads back as 4. Counts outside getMin() to getMax()
        // return null without calling setTargetTemperature.
        switch (dhwMode) {
            case ECO_ACTIVE:
                switch (dhwCap) {
                    case CAP_100:
                        if (nb == 1)
                            return setTargetTemperature(50f);
                        if (nb == 2)
                            return setTargetTemperature(54f);
                        return null;

                    case CAP_150:
                        if (nb == 2)
                            return setTargetTemperature(50f);
                        if (nb == 3)
                            return setTargetTemperature(54f);
                        return null;

                    default:
                        return null;
                }
            // No break precedes this label because every path of the eco active switch returns.
            case ECO_INACTIVE:
                switch (dhwCap) {
                    case CAP_100:
                        if (nb == 1)
                            return setTargetTemperature(50f);
                        if (nb == 2)
                            return setTargetTemperature(54f);
                        if (nb == 3)
                            return setTargetTemperature(62f);
                        return null;

                    case CAP_150:
                        if (nb == 2)
                            return setTargetTemperature(50f);
                        if (nb == 3)
                            return setTargetTemperature(54f);
                        if (nb == 4)
                            return setTargetTemperature(62f);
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
        // This matches getRequestedShowers, including the eco active top range ending below 63.
        // At 62 degrees with eco active, CAP_100 reports 2 requested showers and 2 full showers.
        final float prodTemp = getTemperature();
        final DHWCapacity dhwCap = getDHWCapacity();

        switch (getDHWMode()) {
            case ECO_ACTIVE:
                switch (dhwCap) {
                    case CAP_100:
                        if (prodTemp >= 50 && prodTemp < 54)
                            return 1;
                        if (prodTemp >= 54 && prodTemp < 63)
                            return 2;
                        break;

                    case CAP_150:
                        if (prodTemp >= 50 && prodTemp < 54)
                            return 2;
                        if (prodTemp >= 54 && prodTemp < 63)
                            return 3;
                        break;
                }
                break;

            case ECO_INACTIVE:
                switch (dhwCap) {
                    case CAP_100:
                        if (prodTemp >= 50 && prodTemp < 54)
                            return 1;
                        if (prodTemp >= 54 && prodTemp < 62)
                            return 2;
                        if (prodTemp >= 62)
                            return 3;
                        break;

                    case CAP_150:
                        if (prodTemp >= 50 && prodTemp < 54)
                            return 2;
                        if (prodTemp >= 54 && prodTemp < 62)
                            return 3;
                        if (prodTemp >= 62)
                            return 4;
                        break;
                }
                break;
        }
        return -1;
    }

    @Override
    public int getMax() {
        // The maximum equals the top count setTotalShowers accepts: 2 or 3 in eco active, and one
        // more in eco inactive, where the 62 degree step exists.
        switch (getDHWMode()) {
            case ECO_ACTIVE:
                switch (getDHWCapacity()) {
                    case CAP_100:
                        return 2;
                    case CAP_150:
                        return 3;
                    default:
                        return 0;
                }
            case ECO_INACTIVE:
                switch (getDHWCapacity()) {
                    case CAP_100:
                        return 3;
                    case CAP_150:
                        return 4;
                    default:
                        return 0;
                }
            default:
                return 0;
        }
    }

    @Override
    public int getMin() {
        // The minimum ignores the mode because the 50 degree step that gives the lowest count
        // exists in both modes.
        switch (getDHWCapacity()) {
            case CAP_100:
                return 1;
            case CAP_150:
                return 2;
            default:
                return 0;
        }
    }

    @Override
    public float getSlotsMinDuration() {
        // Constant lower bound for slot duration on this model, paired with 18 from
        // getSlotsMaxDuration.
        return 12;
    }

    @Override
    public float getSlotsMaxDuration() {
        return 18;
    }

    @Override
    public boolean isProgAllowed() {
        // Programming is reported as not allowed for this model, unlike CV4E.
        return false;
    }
}
