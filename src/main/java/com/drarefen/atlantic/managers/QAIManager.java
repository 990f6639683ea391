/*
 * Turns CO2 concentration history from SensorHistoryValuesManager into a range of values plus min
 * and max for one listener. startGettingCO2Concentration stores the date range and asks the
 * ventilation device for hourly or daily history. SensorHistoryValuesManager then calls back here,
 * and only the CO2 state name passes through to notifyListeners. notifyListeners trims the history
 * to the stored range and computes the bounds. register must run first so that callbacks arrive
 * and a listener is set.
 */
package com.drarefen.atlantic.managers;

import com.drarefen.atlantic.devices.AtlanticAtlanticHeatRecoveryVentilation;
import com.drarefen.atlantic.helpers.ConsoHelper;
import com.drarefen.epos.listeners.SensorHistoryValuesManagerListener;
import com.drarefen.epos.manager.SensorHistoryValuesManager;
import com.drarefen.epos.models.DeviceStateHistoryValue;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class QAIManager implements SensorHistoryValuesManagerListener {

    public interface CO2ConcentrationListener {
        void onReceiveCO2ConcentrationsSuccess(List<DeviceStateHistoryValue> listeHistory, float min, float max);
        void onReceiveCO2ConcentrationsError();
    }

    private static QAIManager sInstance = null;
    /**
     * There is a single listener slot: a later register replaces the earlier listener.
     */
    private CO2ConcentrationListener mListener = null;
    /**
     * The start and end dates persist between calls and are read by notifyListeners when history
     * arrives.
     */
    private Date mStartDate = null;
    private Date mEndDate = null;


    public static QAIManager getInstance() {
        if (sInstance == null)
            sInstance = new QAIManager();

        return sInstance;
    }


    public void register(CO2ConcentrationListener listener) {
        this.mListener = listener;
        // Registering subscribes this manager to history callbacks, so register must come before
        // startGettingCO2Concentration for results to arrive.
        SensorHistoryValuesManager.getInstance().registerListener(this);
    }

    public void unregister(CO2ConcentrationListener listener) {
        // Clears whichever listener is set, without comparing it to the argument, and stops
        // history callbacks.
        this.mListener = null;
        SensorHistoryValuesManager.getInstance().unregisterListener(this);
    }

    public void startGettingCO2Concentration(Date startDate, Date endDate, AtlanticAtlanticHeatRecoveryVentilation recuperator, boolean daily) {
        // With no device, nothing is requested and the previously stored dates are kept.
        if (recuperator == null) {
            return;
        }

        // The dates must be stored before the request. notifyListeners uses them to size the range
        // and would throw a NullPointerException if they were still null.
        mStartDate = startDate;
        mEndDate = endDate;

        if (daily) {
            recuperator.requestDailyConcentrationState(startDate.getTime(), mEndDate.getTime());
        }
        else {
            recuperator.requestHourlyConcentrationState(startDate.getTime(), mEndDate.getTime());
        }
    }

    private int nbDaysBetween(Date start, Date end) {
        long startTime = start.getTime();
        long endTime = end.getTime();

        long diff = endTime - startTime;

        // Partial days round up, using float division. For example, 36 hours gives 129600000 /
        // 86400000 = 1.5, which becomes 2.
        return (int) Math.ceil(diff/ (1000*60*60*24.f));
    }


    public class HistoryComparator implements Comparator<DeviceStateHistoryValue> {
        @Override
        public int compare(DeviceStateHistoryValue v1, DeviceStateHistoryValue v2) {
            // Orders values ascending, so after sorting the first element holds the minimum and
            // the last holds the maximum.
            return (v1.getValue() < v2.getValue() ? -1 : (v1.getValue() == v2.getValue() ? 0 : 1));
        }
    }

    public void notifyListeners(List<DeviceStateHistoryValue> values) {
        if (values != null) {
            if (!values.isEmpty()) {
                int nb_days = nbDaysBetween(mStartDate, mEndDate);
                // The range argument is days times 24; for example, a 7-day span passes 168.
                List<DeviceStateHistoryValue> rangeValues = ConsoHelper.getHistoryRangeValues(values, nb_days * 24);

                List<DeviceStateHistoryValue> convertedHistory = ConsoHelper.convertDeviceStateHistoryValues(rangeValues);
                Collections.sort(convertedHistory, new HistoryComparator());

                // min and max come from the sorted converted values, while the listener receives
                // rangeValues.
                float min = convertedHistory.get(0).getValue();
                float max = convertedHistory.get(convertedHistory.size() - 1).getValue();

                if (mListener != null)
                    mListener.onReceiveCO2ConcentrationsSuccess(rangeValues, min, max);
            }
            else {
                // An empty list still counts as success, with bounds reported as 0 and 0.
                if (mListener != null)
                    mListener.onReceiveCO2ConcentrationsSuccess(values, 0, 0);
            }
        }
        else {
            // A null list means no history could be read and is reported as an error.
            if (mListener != null)
                mListener.onReceiveCO2ConcentrationsError();
        }
    }

    @Override
    public void onHistoryValueReceived(String deviceUrl, String stateName) {
        if (deviceUrl.equalsIgnoreCase(deviceUrl)) {
            // Only CO2 concentration updates are forwarded; other state names are ignored. Hourly
            // updates read the hourly list.
            if (stateName.equalsIgnoreCase("core:CO2ConcentrationState")) {
                notifyListeners(SensorHistoryValuesManager.getInstance().getHourlyListForDevice(deviceUrl, stateName));
            }
        }
    }

    @Override
    public void onDailyHistoryValueReceived(String deviceUrl, String stateName) {
        if (deviceUrl.equalsIgnoreCase(deviceUrl)) {
            if (stateName.equalsIgnoreCase("core:CO2ConcentrationState")) {
                // Daily updates read the daily list for the same device and state and go through
                // the same range and bounds processing.
                notifyListeners(SensorHistoryValuesManager.getInstance().getDailyListForDevice(deviceUrl, stateName));
            }
        }
    }

    @Override
    public void onMonthlyHistoryValueReceived(String deviceUrl, String stateName) {
        // nop
    }

    @Override
    public void onRequestError(String stateName) {
        // Errors are forwarded for any state name, not only the CO2 state.
        if (mListener != null)
            mListener.onReceiveCO2ConcentrationsError();
    }
}
