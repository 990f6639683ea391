/*
 * Draws a chart of interior CO2 concentration history for one heat recovery ventilation device,
 * with a legend row beneath it. The device comes from the "deviceUrl" argument, and no request is
 * made if it is absent or of another type. startRequestForDate shows the spinner, stores the range
 * and offset flag, registers with QAIManager and starts the fetch. The success or error callback
 * unregisters and switches back to the chart on the UI thread. Because onPause unregisters, a
 * request whose spinner is still showing is restarted on resume with the same start date and
 * offset flag.
 */
package com.drarefen.atlantic.fragments.airquality;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.AtlanticAtlanticHeatRecoveryVentilation;
import com.drarefen.atlantic.fragments.consumption.ConsoFragment;
import com.drarefen.atlantic.helpers.ConsoHelper;
import com.drarefen.atlantic.managers.QAIManager;
import com.drarefen.chartlib.adapter.GradientLineChartAdapter;
import com.drarefen.chartlib.adapter.values.LineChartAdapterValue;
import com.drarefen.chartlib.chart.Chart;
import com.drarefen.chartlib.formatter.AxisFormatter;
import com.drarefen.chartlib.renderer.GradientBezierChartRenderer;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.models.DeviceStateHistoryValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class QAIFragment extends ConsoFragment implements QAIManager.CO2ConcentrationListener {
    public static final String TAG = QAIFragment.class.getSimpleName();

    private TabLayout mDaysTabLayout;
    private Chart mChart;

    private AtlanticAtlanticHeatRecoveryVentilation mVentilation;
    private LinearLayout mLegendContainer;
    private ProgressBar mProgressBar;

    /**
     * Start is replaced on each request and end is recomputed from getEndDate; setData reads both
     * when building the legend.
     */
    private Date mStartDate = null;
    private Date mEndDate = null;
    /**
     * Set in onPause when a request was still in flight, consumed once in onResume.
     */
    private boolean mRestartOnResume = false;
    /**
     * The offset flag of the latest request, kept so a restart after a pause repeats it unchanged.
     */
    private boolean mReInitOffset = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_air_quality_interior, container, false);
        initHeader(view, Atlantic.APP_RESOURCES.getString(R.string.interior_air_quality));
        mDaysTabLayout = view.findViewById(R.id.tab_layout);
        mChart = view.findViewById(R.id.air_quality_line_chart);
        mLegendContainer = view.findViewById(R.id.container_legend);
        mProgressBar = view.findViewById(R.id.progressBar);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initTabs(mDaysTabLayout);

        // Before any tab choice the range runs from getDayStartDate to getEndDate.
        mEndDate = getEndDate();
        mStartDate = getDayStartDate();

        if (getArguments() != null) {
            String deviceUrl = getArguments().getString("deviceUrl");
            Device device = DeviceManager.getInstance().getDeviceByUrl(deviceUrl);
            // Other device types leave mVentilation null and start no request.
            if (device != null && device instanceof AtlanticAtlanticHeatRecoveryVentilation) {
                mVentilation = ((AtlanticAtlanticHeatRecoveryVentilation) device);
                startRequestForDate(mStartDate, false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        QAIManager.getInstance().unregister(this);
        // A visible spinner means a fetch was still running; since unregistering discards its
        // result, the fetch is marked for a restart.
        mRestartOnResume = mProgressBar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRestartOnResume) {
            // Cleared first so a later resume does not repeat the restart.
            mRestartOnResume = false;
            startRequestForDate(mStartDate, mReInitOffset);
        }
    }

    @Override
    protected void startRequestForDate(Date date, boolean reInitOffset) {
        mProgressBar.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the chart's layout space while loading.
        mChart.setVisibility(View.INVISIBLE);
        mStartDate = date;
        mEndDate = getEndDate();
        mReInitOffset = reInitOffset;
        // Registered before the fetch starts so neither callback is missed.
        QAIManager.getInstance().register(this);
        QAIManager.getInstance().startGettingCO2Concentration(mStartDate, mEndDate, mVentilation, reInitOffset);
    }

    private void setData(List<DeviceStateHistoryValue> values) {

        // Results arriving after the fragment is detached are dropped; otherwise the chart work is
        // posted to the UI thread, where view changes must happen.
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mChart.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);

                List<Integer> xValues = new ArrayList<>();
                GradientLineChartAdapter chartAdapter = new GradientLineChartAdapter(getContext());

                for (DeviceStateHistoryValue value : values) {
                    // Timestamps are in milliseconds and become whole seconds, e.g. 90,500 ms
                    // gives 90.
                    int xValue = (int) (value.getWhen() / 1000);
                    xValues.add(xValue);
                    // Values are scaled by 1000 into longs, keeping three decimals: 812.5 becomes
                    // 812,500. The axis limits below, 100,000 and 2,200,000, therefore mean 100
                    // and 2,200 in the original units.
                    chartAdapter.add(new LineChartAdapterValue(xValue, (long) (value.getValue() * 1000)));
                }

                mChart.clearDataSet();
                mChart.setXValues(xValues);
                mChart.addDataSet(chartAdapter);
                // Both axes are hidden and their formatters return empty strings; the legend row
                // below the chart carries the labels instead.
                mChart.setDisplayXAxis(false);
                mChart.setDisplayYAxis(false);
                mChart.getLeftAxis().setAxisMargin(0f);
                mChart.getLeftAxis().setMin(100000);
                mChart.getLeftAxis().setMax(2200000);
                mChart.setXAxisMargin(0f);
                mChart.getLeftAxis().setAxisFormatter(new AxisFormatter() {
                    @Override
                    public String format(long xValue, int index) {
                        return "";
                    }
                });
                mChart.setXAxisFormatter(new AxisFormatter() {
                    @Override
                    public String format(long xValue, int index) {
                        return "";
                    }
                });

                Calendar calStart = Calendar.getInstance();
                calStart.setTime(mStartDate);

                Calendar calEnd = Calendar.getInstance();
                calEnd.setTime(mEndDate);

                // Old labels are removed first so repeated requests do not stack legends.
                mLegendContainer.removeAllViews();
                // Labels come from the x values and the start calendar, and are upper-cased in the
                // default locale.
                List<CharSequence> labels = getLegendValues(xValues, calStart);
                for (CharSequence label : labels) {
                    ConsoHelper.addLegendLabel(getActivity(), mLegendContainer, label.toString().toUpperCase(Locale.getDefault()));


                }
                chartAdapter.setRenderer(new GradientBezierChartRenderer());
                chartAdapter.setLineWidth(2f);
                // Each color pairs with the stop at the same index: red at 0.15, orange at 0.55
                // and green at 1.
                chartAdapter.setColors(new int[]{ContextCompat.getColor(getContext(), R.color.conso_graph_red),
                        ContextCompat.getColor(getContext(), R.color.air_orange_background),
                        ContextCompat.getColor(getContext(), R.color.air_green_background)}, new float[]{0.15f, 0.55f, 1f});

            }
        });
    }

    @Override
    public void onReceiveCO2ConcentrationsSuccess(List<DeviceStateHistoryValue> values, float start, float max) {
        // One-shot listener: after the converted values are drawn, the fragment stops listening
        // until the next request.
        setData(ConsoHelper.convertDeviceStateHistoryValues(values));
        QAIManager.getInstance().unregister(this);
    }

    @Override
    public void onReceiveCO2ConcentrationsError() {
        // Unregisters before the detached check so the manager releases the fragment even when
        // nothing can be shown; the chart keeps whatever data it last had and no message appears.
        QAIManager.getInstance().unregister(this);
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mChart.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public boolean isClosable() {
        return true;
    }
}
