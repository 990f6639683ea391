/*
 * Shower-count rules for a hot-water tank variant, keyed by capacity (CAP_100 or CAP_200) and by
 * DHW mode (ECO_ACTIVE or ECO_INACTIVE). Temperature is mapped to a shower count, and a shower
 * count back to a target temperature, using the band limits 50, 54.5, 56 and 62. Any other mode or
 * capacity yields 0, -1 or null. The device reuses the Pagosa home view and disallows programming.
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
 * DHW AEX
 * <p/>
 * Widget type: DomesticHotWaterProduction
 */
public class AtlanticDomesticHotWaterProductionAEX extends AtlanticDomesticHotWaterProduction {

    public AtlanticDomesticHotWaterProductionAEX(JSONObject json) {
        super(json);
    }

    @Override
    public View getHomeView(Context context, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout's root must be a PagosaHomeView for this cast; init binds the view
        // to this device.
        PagosaHomeView tv = (PagosaHomeView) inflater.inflate(R.layout.pagosa_home_item_view, parent, false);
        tv.init(this);
        return tv;
    }

    @Override
    public boolean isProgAllowed() {
        return false;
    }


    // region Steering

    @Override
    public int getMin() {
        // The minimum depends only on capacity: 3 for CAP_200 and 1 for CAP_100, whatever the
        // mode; any other capacity gives 0.
        switch (getDHWCapacity()) {
            case CAP_200:
                return 3;
            case CAP_100:
                return 1;
        }
        return 0;
    }

    @Override
    public int getMax() {
        // ECO_INACTIVE allows one more shower than ECO_ACTIVE: 5 versus 4 for CAP_200, and 3
        // versus 2 for CAP_100.
        switch (getDHWMode()) {
            case ECO_ACTIVE:
                switch (getDHWCapacity()) {
                    case CAP_200:
                        return 4;
                    case CAP_100:
                        return 2;
                }
                // Without this break, an unmatched capacity under ECO_ACTIVE would fall through
                // into the ECO_INACTIVE table.
                break;
            case ECO_INACTIVE:
                switch (getDHWCapacity()) {
                    case CAP_200:
                        return 5;
                    case CAP_100:
                        return 3;
                }
        }

        return 0;
    }


    /**
     * Returns the number of showers for the given DHWMode and the given temperature
     *
     * @return the number of showers depending of the given temperature and on the DHWMode
     */
    @Override
    public int getNbFullShowers() {
        // Temperatures below 50 give -1 in every table. For example, CAP_200 in ECO_ACTIVE at 58
        // degrees gives 4, and at 63 gives -1.
        float temp = getTemperature();

        DHWCapacity capacity = getDHWCapacity();
        switch (getDHWMode()) {
            case ECO_ACTIVE:
                switch (capacity) {
                    case CAP_200:
                        if (temp >= 50 && temp < 54.5) {
                            return 3;
                        } else if (temp >= 54.5 && temp <= 62) {
                            return 4;
                        } else
                            return -1;
                    case CAP_100:
                        if (temp >= 50 && temp < 56) {
                            return 1;
                        } else if (temp >= 56 && temp < 62) {
                            return 2;
                        } else
                            return -1;
                }
                // This break is reached only when the capacity matched no case, which then gives
                // -1.
                break;

            case ECO_INACTIVE:
                switch (capacity) {
                    case CAP_200:
                        if (temp >= 50 && temp < 54.5) {
                            return 3;
                        } else if (temp >= 54.5 && temp < 62) {
                            // In ECO_INACTIVE the band from 62 up has no upper limit, so for
                            // example 70 degrees gives 5 for CAP_200 and 3 for CAP_100.
                            return 4;
                        } else if (temp >= 62) {
                            return 5;
                        } else
                            return -1;
                    case CAP_100:
                        if (temp >= 50 && temp < 56) {
                            return 1;
                        } else if (temp >= 56 && temp < 62) {
                            return 2;
                        } else if (temp >= 62) {
                            return 3;
                        } else
                            return -1;
                }
                break;
        }
        return -1;
    }

    /**
     * Return the number of showers requested for the current temperature and mode of the device
     * <p/>
     * return -1 if the mode is not supported
     *
     * @return the number of showers requested
     */
    @Override
    public int getRequestedShowers() {
        // Same bands as getNbFullShowers, except that ECO_ACTIVE CAP_200 stops below 62, so 62
        // degrees gives -1 here but 4 there.
        DHWCapacity capacity = getDHWCapacity();
        float temp = getTemperature();
        switch (getDHWMode()) {
            case ECO_ACTIVE:
                switch (capacity) {
                    case CAP_200:
                        if (temp >= 50 && temp < 54.5) {
                            return 3;
                        } else if (temp >= 54.5 && temp < 62) {
                            return 4;
                        } else
                            return -1;
                    case CAP_100:
                        if (temp >= 50 && temp < 56) {
                            return 1;
                        } else if (temp >= 56 && temp < 62) {
                            return 2;
                        } else
                            return -1;
                }
                break;
            case ECO_INACTIVE:
                switch (capacity) {
                    case CAP_200:
                        if (temp >= 50 && temp < 54.5) {
                            return 3;
                        } else if (temp >= 54.5 && temp < 62) {
                            return 4;
                        } else if (temp >= 62) {
                            return 5;
                        } else
                            return -1;
                    case CAP_100:
                        if (temp >= 50 && temp < 56) {
                            return 1;
                        } else if (temp >= 56 && temp < 62) {
                            return 2;
                        } else if (temp >= 62) {
                            return 3;
                        } else
                            return -1;
                }
                break;
        }
        return -1;
    }

    @Override
    public ActionGroupWrapper setTotalShowers(int numberOfShowers) {
        // The inverse of the bands: each shower count sets the lower limit of its band. For
        // example, CAP_100 in ECO_INACTIVE with 2 showers sets 56, which the readers above map
        // back to 2. A count outside the table, such as 5 in ECO_ACTIVE, returns null.
        ActionGroupWrapper res = null;
        DHWCapacity capacity = getDHWCapacity();
        switch (getDHWMode()) {
            case ECO_ACTIVE:
                switch (capacity) {
                    case CAP_200:
                        if (numberOfShowers == 3) {
                            res = this.setTargetTemperature(50);
                        } else if (numberOfShowers == 4) {
                            res = this.setTargetTemperature(54.5f);
                        }
                        break;
                    case CAP_100:
                        if (numberOfShowers == 1) {
                            res = this.setTargetTemperature(50);
                        } else if (numberOfShowers == 2) {
                            res = this.setTargetTemperature(56);
                        }
                        break;
                }
                break;
            case ECO_INACTIVE:
                switch (capacity) {
                    case CAP_200:
                        if (numberOfShowers == 3) {
                            res = this.setTargetTemperature(50);
                        } else if (numberOfShowers == 4) {
                            res = this.setTargetTemperature(54.5f);
                        } else if (numberOfShowers == 5) {
                            // 62 is the start of the open top band, so ECO_INACTIVE at this target
                            // reads back as 5 showers.
                            res = this.setTargetTemperature(62);
                        }
                        break;
                    case CAP_100:
                        if (numberOfShowers == 1) {
                            res = this.setTargetTemperature(50);
                        } else if (numberOfShowers == 2) {
                            res = this.setTargetTemperature(56);
                        } else if (numberOfShowers == 3) {
                            res = this.setTargetTemperature(62);
                        }
                        break;
                }
                break;
        }
        return res;
    }

    // endregion
}
