/*
 * Models a water heater variant whose shower count is emulated through the target temperature,
 * using a fixed table keyed on eco mode and tank capacity. setTotalShowers maps a shower count to
 * a setpoint, and getShowers maps the current temperature back to a count, which both shower
 * getters return. getMin and getMax give the bounds from the same table, and programming is always
 * allowed.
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
 * WATER HEATER
 */

public class AtlanticDomesticHotWaterProductionCV4 extends AtlanticDomesticHotWaterProduction implements IProgrammableDevice {

    public AtlanticDomesticHotWaterProductionCV4(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Inflates this variant's home layout and binds the device to it.
     */
    @Override
    public View getHomeView(Context context, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        PagosaHomeView view = (PagosaHomeView) inflater.inflate(R.layout.pagosa_home_item_view, parent, false);
        view.init(this);
        return view;
    }

    /**
     * Returns null when the count, mode or capacity is not in the table, so callers must handle
     * null. The setpoints are 50, 53.5 and 62 for the lowest, second and third count; eco active
     * offers only the first two. Example: ECO_INACTIVE with CAP_250 and 7 showers gives 62, while
     * ECO_ACTIVE with CAP_200 and 5 gives null. A null mode or capacity throws
     * NullPointerException from the switch.
     */
    @Override
    public ActionGroupWrapper setTotalShowers(int numberOfShowers) {

        DHWCapacity capacity = getDHWCapacity();

        ActionGroupWrapper actionGroup = null;
        switch (getDHWMode()) {

            case ECO_ACTIVE:
                switch (capacity) {
                    case CAP_200:
                        if (numberOfShowers == 3) {
                            actionGroup = setTargetTemperature(50f);
                            // The break inside the if leaves the capacity switch, so the later
                            // checks for this capacity are skipped.
                            break;
                        }
                        if (numberOfShowers == 4) {
                            actionGroup = setTargetTemperature(53.5f);
                            break;
                        }
                        break;

                    case CAP_250:
                        if (numberOfShowers == 5) {
                            actionGroup = setTargetTemperature(50f);
                            break;
                        }
                        if (numberOfShowers == 6) {
                            actionGroup = setTargetTemperature(53.5f);
                            break;
                        }
                        break;
                }
                // Leaves the mode switch; without it, control would fall into the ECO_INACTIVE
                // case and run the wider table again.
                break;

            case ECO_INACTIVE:
                switch (capacity) {
                    case CAP_200:
                        if (numberOfShowers == 3) {
                            actionGroup = setTargetTemperature(50f);
                            break;
                        }
                        if (numberOfShowers == 4) {
                            actionGroup = setTargetTemperature(53.5f);
                            break;
                        }
                        if (numberOfShowers == 5) {
                            actionGroup = setTargetTemperature(62f);
                            break;
                        }
                        break;

                    case CAP_250:
                        if (numberOfShowers == 5) {
                            actionGroup = setTargetTemperature(50f);
                            break;
                        }
                        if (numberOfShowers == 6) {
                            actionGroup = setTargetTemperature(53.5f);
                            break;
                        }
                        if (numberOfShowers == 7) {
                            actionGroup = setTargetTemperature(62f);
                            break;
                        }
                        break;
                }
                break;

        }
        return actionGroup;
    }

    /**
     * Inverse of setTotalShowers: each band starts at a setpoint and runs up to the next one, so
     * 50 to below 53.5 gives the lowest count and 53.5 to below 62 the next. In eco inactive, 62
     * and above gives the third count; in eco active it gives -1, as does anything below 50 or an
     * unmatched mode or capacity. Example: CAP_250 at t = 55 gives 6.
     */
    private int getShowers() {
        DHWCapacity capacity = getDHWCapacity();
        float t = getTemperature();
        int showers = -1;

        switch (getDHWMode()) {

            case ECO_ACTIVE:
                switch (capacity) {
                    case CAP_200:
                        if (t >= 50f && t < 53.5f) {
                            showers = 3;
                            break;
                        }
                        if (t >= 53.5f && t < 62f) {
                            showers = 4;
                            break;
                        }
                        break;

                    case CAP_250:
                        if (t >= 50f && t < 53.5f) {
                            showers = 5;
                            break;
                        }
                        if (t >= 53.5f && t < 62f) {
                            showers = 6;
                            break;
                        }
                        break;
                }
                break;

            case ECO_INACTIVE:
                switch (capacity) {
                    case CAP_200:
                        if (t >= 50f && t < 53.5f) {
                            showers = 3;
                            break;
                        }
                        if (t >= 53.5f && t < 62f) {
                            showers = 4;
                            break;
                        }
                        if (t >= 62f) {
                            showers = 5;
                            break;
                        }
                        break;

                    case CAP_250:
                        if (t >= 50f && t < 53.5f) {
                            showers = 5;
                            break;
                        }
                        if (t >= 53.5f && t < 62f) {
                            showers = 6;
                            break;
                        }
                        if (t >= 62f) {
                            showers = 7;
                            break;
                        }
                        break;
                }
                break;
        }
        return showers;
    }

    /**
     * Requested and full counts are the same temperature-derived value, so either can be -1.
     */
    @Override
    public int getRequestedShowers() {
        return getShowers();
    }

    @Override
    public int getNbFullShowers() {
        return getShowers();
    }

    /**
     * The upper bound is the highest count in the table: 4 or 6 in eco active, and 5 or 7 in eco
     * inactive, for CAP_200 or CAP_250; anything else gives 0.
     */
    @Override
    public int getMax() {

        switch (getDHWMode()) {

            case ECO_ACTIVE:
                switch (getDHWCapacity()) {
                    case CAP_200:
                        return 4;
                    case CAP_250:
                        return 6;
                    default:
                        return 0;
                }

            case ECO_INACTIVE:
                switch (getDHWCapacity()) {
                    case CAP_200:
                        return 5;
                    case CAP_250:
                        return 7;
                    default:
                        return 0;
                }

            default:
                return 0;
        }
    }

    /**
     * The lower bound depends only on capacity, 3 for CAP_200 or 5 for CAP_250, and is 0 for any
     * other capacity; eco mode does not change it.
     */
    @Override
    public int getMin() {
        switch (getDHWCapacity()) {
            case CAP_200:
                return 3;
            case CAP_250:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Always true for this variant, without checking any device state.
     */
    @Override
    public boolean isProgAllowed() {
        return true;
    }
}
