/*
 * Converts between tank temperature and shower counts for CAP_200 and CAP_270 tanks, with a boost
 * state that overrides the temperature reading. setTotalShowers picks a target temperature per
 * count, with extra steps for CAP_270 at 53 degrees and, in eco inactive mode, at 58 degrees.
 * getRequestedShowers ignores the eco mode and uses open ranges that overlap at their edges.
 * getNbFullShowers depends on the mode and uses half-open ranges with no lower floor. In boost
 * both getters report 5 or 7, the capacity's highest count, whatever the temperature.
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
 * This Class is a representation of the Atlantic domestic hot water production Pagosa device.
 */
public class AtlanticDomesticHotWaterProductionPagosa extends AtlanticDomesticHotWaterProduction {

    public AtlanticDomesticHotWaterProductionPagosa(JSONObject json) {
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

    /**
     * 1-Determine the number of showers desired
     * 2-Build the temperature request accordingly
     *
     * @param nb : nb of showers
     * @return: ActionGroup
     */
    @Override
    public ActionGroupWrapper setTotalShowers(int nb) {
        // CAP_270 has one more step than CAP_200 in each mode, so it accepts counts 4 to 6 in eco
        // active and 4 to 7 in eco inactive; any other count returns null without calling
        // setTargetTemperature.
        final DHWCapacity dhwCap = getDHWCapacity();
        final DHWMode dhwMode = getDHWMode();

        switch (dhwMode) {
            case ECO_ACTIVE:
                switch (dhwCap) {
                    case CAP_200:
                        if (nb == 3)
                            return setTargetTemperature(50f);
                        if (nb == 4)
                            return setTargetTemperature(55f);
                        return null;

                    case CAP_270:
                        if (nb == 4)
                            return setTargetTemperature(50f);
                        // A target of 53 lies inside the (50, 54) range of getRequestedShowers, so
                        // a request for 5 reads back as 5.
                        if (nb == 5)
                            return setTargetTemperature(53f);
                        if (nb == 6)
                            return setTargetTemperature(55f);
                        return null;

                    default:
                        return null;
                }

            case ECO_INACTIVE:
                switch (dhwCap) {

                    case CAP_200:
                        if (nb == 3)
                            return setTargetTemperature(50f);
                        if (nb == 4)
                            return setTargetTemperature(55f);
                        if (nb == 5)
                            return setTargetTemperature(62f);
                        return null;

                    case CAP_270:
                        if (nb == 4)
                            return setTargetTemperature(50f);
                        if (nb == 5)
                            return setTargetTemperature(53f);
                        // 58 is offered only in eco inactive; eco active goes from 53 straight to
                        // 55, which getRequestedShowers still reads as 6 through its (53, 60)
                        // range.
                        if (nb == 6)
                            return setTargetTemperature(58f);
                        if (nb == 7)
                            return setTargetTemperature(62f);
                        return null;

                    default:
                        return null;
                }

            default:
                return null;
        }
    }

    /**
     * @return: the number of desired showers (integer value)
     */
    @Override
    public int getRequestedShowers() {
        final DHWCapacity dhwCap = getDHWCapacity();
        final float prodTemp = getTemperature();

        // in case the device is in Boost mode
        if (isBoost()) {
            // Boost bypasses the temperature and returns the capacity's top count, the same values
            // getMax gives in eco inactive mode; any other capacity gives -1.
            switch (dhwCap) {
                case CAP_200:
                    return 5;
                case CAP_270:
                    return 7;
                default:
                    return -1;
            }
        }
        // in case the device is in ECO mode
        else {
            // The eco mode is not consulted here, only capacity and temperature. Checks run in
            // order and the first match wins, so with CAP_200 at 42.5 both the first and second
            // ranges match and 2 is returned.
            switch (dhwCap) {
                case CAP_200:
                    if (prodTemp > 39 && prodTemp < 43)
                        return 2;
                    if (prodTemp > 42 && prodTemp < 51)
                        return 3;
                    // With CAP_200, the 55 written for 4 showers falls in (50, 60) and reads 4,
                    // and the 62 written for 5 falls in (59, 63) and reads 5.
                    if (prodTemp > 50 && prodTemp < 60)
                        return 4;
                    if (prodTemp > 59 && prodTemp < 63)
                        return 5;
                    break;

                case CAP_270:
                    if (prodTemp > 39 && prodTemp < 42)
                        return 3;
                    if (prodTemp > 41 && prodTemp < 51)
                        return 4;
                    if (prodTemp > 50 && prodTemp < 54)
                        return 5;
                    if (prodTemp > 53 && prodTemp < 60)
                        return 6;
                    if (prodTemp > 59 && prodTemp < 63)
                        return 7;
                    break;
            }
            // Reached at 39 or below, at 63 or above, or when the capacity is neither CAP_200 nor
            // CAP_270.
            return -1;
        }
    }

    @Override
    public int getNbFullShowers() {
        final float prodTemp = getTemperature();
        final DHWMode dhwMode = getDHWMode();
        final DHWCapacity dhwCap = getDHWCapacity();

        // in case the device is in Boost mode
        if (isBoost()) {
            switch (dhwCap) {
                case CAP_200:
                    return 5;
                case CAP_270:
                    return 7;
                default:
                    return -1;
            }
        }
        // in case the device is in ECO mode
        else {
            // Unlike getRequestedShowers, this branch splits on the eco mode; an unknown mode
            // skips both cases and reaches the final -1.
            switch (dhwMode) {
                case ECO_ACTIVE:
                    switch (dhwCap) {
                        case CAP_200:
                            // There is no lower floor, so any temperature below 43, even 20,
                            // counts as 2 for CAP_200.
                            if (prodTemp < 43)
                                return 2;
                            // The middle range includes 50, so 50 gives 3 while 50.5 reaches the
                            // final return and gives 4.
                            if (prodTemp >= 43 && prodTemp <= 50)
                                return 3;
                            return 4;

                        // These ranges include their lower bound and exclude the next one, so
                        // values such as 50.5 or 53.5 land in the bucket below, and anything
                        // above 55 reaches the final return.
                        case CAP_270:
                            if (prodTemp < 42)
                                return 3;
                            if (prodTemp >= 42 && prodTemp < 51)
                                return 4;
                            if (prodTemp >= 51 && prodTemp < 54)
                                return 5;
                            if (prodTemp >= 54 && prodTemp <= 55)
                                return 6;
                            // temperatures above these ranges count as six showers
                            return 6;

                        default:
                            return -1;
                    }

                // No break is needed before this label because every path of the eco active switch
                // returns.
                case ECO_INACTIVE:
                    switch (dhwCap) {
                        case CAP_200:
                            if (prodTemp < 43)
                                return 2;
                            if (prodTemp >= 43 && prodTemp < 51)
                                return 3;
                            if (prodTemp >= 51 && prodTemp < 60)
                                return 4;
                            // These ranges are half-open and contiguous: CAP_200 gives 4 at 59.9
                            // and 5 at 60 or anything hotter.
                            if (prodTemp >= 60)
                                return 5;
                            break;

                        case CAP_270:
                            if (prodTemp < 42)
                                return 3;
                            if (prodTemp >= 42 && prodTemp < 51)
                                return 4;
                            if (prodTemp >= 51 && prodTemp < 54)
                                return 5;
                            if (prodTemp >= 54 && prodTemp < 60)
                                return 6;
                            if (prodTemp >= 60)
                                return 7;
                            break;

                        default:
                            return -1;
                    }
                    break;
            }
        }
        return -1;
    }

    @Override
    public int getMax() {
        // The maximum per mode equals the highest count setTotalShowers accepts, so a CAP_270 tank
        // gets 6 in eco active and 7 in eco inactive.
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
        // The minimum ignores the mode; CAP_270 starts at 4, the lowest count setTotalShowers
        // accepts for it in either mode.
        switch (getDHWCapacity()) {
            case CAP_200:
                return 3;
            case CAP_270:
                return 4;
            default:
                return 0;
        }
    }
}
