/*
 * Shows a device's hot-water consumption as a scrollable bar chart with day, month and year tabs.
 * The device is looked up from the "deviceUrl" argument once the activity exists, and a first
 * request is sent for the day range. Each tab change then sends another request. A request maps
 * the selected tab index to a ConsoFrequency and asks DHWSoapManager for the account's data. On
 * success it rebuilds the chart with one bar per detail, coloured by consumption profile. The
 * progress bar and chart swap visibility around each request. The x-axis labels follow whichever
 * tab is selected when they are drawn.
 */
package com.drarefen.atlantic.fragments.consumption;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.managers.ATAccountManager;
import com.drarefen.atlantic.middleware.SoapCallback;
import com.drarefen.atlantic.middleware.manager.DHWSoapManager;
import com.drarefen.atlantic.middleware.model.AtlanticAccount;
import com.drarefen.atlantic.middleware.model.ConsoFrequency;
import com.drarefen.atlantic.middleware.model.DHWWaterConsumption;
import com.drarefen.atlantic.middleware.model.MiddlewareError;
import com.drarefen.atlantic.middleware.model.WaterConsumptionDetail;
import com.drarefen.atlantic.middleware.model.enums.DHWConsoProfile;
import com.drarefen.atlantic.models.conso.ColoredBarChartAdapterValue;
import com.drarefen.atlantic.views.renderers.ColoredBarChartRenderer;
import com.drarefen.chartlib.adapter.BarChartAdapter;
import com.drarefen.chartlib.adapter.values.BarChartAdapterValue;
import com.drarefen.chartlib.chart.Chart;
import com.drarefen.chartlib.formatter.AxisFormatter;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.manager.DeviceManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DHWConsoFragment extends ConsoFragment {

    public static final String TAG = "DHWConsoFragment";

    private TabLayout mDaysTabLayout;
    private Chart mChart;
    private ProgressBar mProgressBar;
    private ImageView mInfoImg;

    /**
     * Device whose consumption is charted; it stays null if the argument is absent or unknown, and
     * then startRequestForDate does nothing.
     */
    private Device mDHW;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only binds views here; data loading waits for onActivityCreated.
        View v = inflater.inflate(R.layout.fragment_dhw_conso, container, false);
        initHeader(v, Atlantic.APP_RESOURCES.getString(R.string.hot_water_consumption));

        mDaysTabLayout  = v.findViewById(R.id.tab_layout);
        mChart          = v.findViewById(R.id.chart);
        mProgressBar    = v.findViewById(R.id.progressBar);
        mInfoImg        = v.findViewById(R.id.dhw_conso_info_imageView);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The tabs come first, and the listener is attached only after they exist, so the explicit
        // day request below provides the initial load.
        initTabs(mDaysTabLayout);

        if (getArguments() != null) {
            String url = getArguments().getString("deviceUrl");
            Device device = DeviceManager.getInstance().getDeviceByUrl(url);
            if (device != null) {
                mDHW = device;
                // Initial load for the day tab, which mSelectedPosition (still 0) also maps to
                // Daily.
                startRequestForDate(getDayStartDate(), false);
            }
        }

        // The info icon opens a dialog explaining the chart's colour key, closed by its OK button.
        mInfoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.water_consumption_key_explanation)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Same listener logic as the base, but the second and third tabs read as month and year. The
     * start dates passed come from the base's week and month helpers. The request below takes its
     * range only from mSelectedPosition.
     */
    @Override
    protected void initTabs(TabLayout layout) {
        layout.addTab(layout.newTab().setText(Atlantic.APP_RESOURCES.getString(R.string.day)), 0);
        layout.addTab(layout.newTab().setText(Atlantic.APP_RESOURCES.getString(R.string.month)), 1);
        layout.addTab(layout.newTab().setText(Atlantic.APP_RESOURCES.getString(R.string.year)), 2);

        layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mSelectedPosition = tab.getPosition();
                if (tab.getPosition() == 0) {
                    startRequestForDate(getDayStartDate(), false);
                } else if (tab.getPosition() == 1) {
                    startRequestForDate(getWeekStartDate(), true);
                } else if (tab.getPosition() == 2) {
                    startRequestForDate(getMonthStartDate(), true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * The date and isWSEvent arguments are not used. The range comes from mSelectedPosition, which
     * the tab listener sets before calling.
     */
    @Override
    protected void startRequestForDate(Date date, boolean isWSEvent) {
        if (mDHW == null) return;
        // Hide the chart while loading; both callbacks show it again.
        mProgressBar.setVisibility(View.VISIBLE);
        mChart.setVisibility(View.INVISIBLE);

        // Tab 0 maps to Daily, 1 to Monthly and 2 to Yearly; any other value falls back to Daily.
        ConsoFrequency frequency = ConsoFrequency.Daily;
        if (mSelectedPosition == 1) {
            frequency = ConsoFrequency.Monthly;
        } else if (mSelectedPosition == 2) {
            frequency = ConsoFrequency.Yearly;
        }

        // Requires an account; with none, no request is made.
        AtlanticAccount account = ATAccountManager.INSTANCE.getAccount();
        if (account == null) return;

        DHWSoapManager.getInstance().startGetDHWWaterConsumption(account.getEmail(),
                mDHW.getDeviceUrl(),
                frequency,
                new SoapCallback<DHWWaterConsumption>() {
                    @Override
                    public void onSuccess(DHWWaterConsumption result) {
                        // The graph is rebuilt before the chart is made visible again.
                        updateGraph(result);
                        mProgressBar.setVisibility(View.INVISIBLE);
                        mChart.setVisibility(View.VISIBLE);
                    }

                    // On failure the chart is shown again with whatever data it already held.
                    @Override
                    public void onError(MiddlewareError error) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                        mChart.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Rebuilds the chart from scratch: one coloured bar per non-null detail, with x its UTC
     * timestamp in seconds and y the litres.
     */
    private void updateGraph(DHWWaterConsumption consommation) {
        if (consommation == null) return;
        // The fragment may be detached when the callback arrives, and the adapter and colour
        // lookups need a Context.
        if (getContext() == null) return;

        List<Integer> xValues = new ArrayList<>();

        BarChartAdapter adapter = new BarChartAdapter(getContext());

        List<BarChartAdapterValue> chartMeasures = new ArrayList<>();

        int maxLiters = 0;
        int minLiters = 0;
        List<WaterConsumptionDetail> details = consommation.getDetails();
        for (int i = 0; i < details.size(); i++) {
            WaterConsumptionDetail detail = details.get(i);
            // Skipped entries add no x value, so the x values and bars stay the same count.
            if (null == detail) continue;

            long timestamp = detail.getTimeStampUTC();
            int litersConsumed = detail.getLitersConsumed();
            DHWConsoProfile profile = DHWConsoProfile.fromValue(detail.getProfil());
            // Negative readings are clamped to zero before the min/max tracking, so no bar drops
            // below the axis.
            if (litersConsumed < 0) litersConsumed = 0;
            // The minimum is seeded from the first entry; e.g. litres 5, 12, 3 give min 3 and max
            // 12.
            if (i == 0) {
                minLiters = litersConsumed;
            }

            if (litersConsumed > maxLiters) {
                maxLiters = litersConsumed;
            }
            if (litersConsumed < minLiters) {
                minLiters = litersConsumed;
            }

            // Timestamp kept as int seconds; the x-axis formatter multiplies by 1000L to build a
            // Date.
            xValues.add((int)timestamp);

            chartMeasures.add(new ColoredBarChartAdapterValue((int)timestamp, litersConsumed, ContextCompat.getColor(getContext(), profile.getColor())));
        }

        mChart.setScroll(true, 60.0f);
        mChart.setNbValuesXAxis(xValues.size());
        mChart.setXValues(xValues);
        // The top of the scale is the largest bar.
        mChart.getLeftAxis().setMax(maxLiters);
        mChart.getLeftAxis().setMin(minLiters);
        mChart.setDisplayXAxis(false);
        mChart.setDisplayYAxis(false);
        mChart.setXAxisFormatter(getXAxisFormatter());
        mChart.getLeftAxis().setAxisFormatter(getEmptyFormatter());
        mChart.setSelectorColor(Color.TRANSPARENT);

        ColoredBarChartRenderer renderer = new ColoredBarChartRenderer();
        adapter.setRenderer(renderer);
        adapter.setDisplayTopValues(true);
        // Top values are enabled but drawn with the empty formatter, so no text appears above the
        // bars.
        adapter.setTopValuesFormatter(getEmptyFormatter());

        adapter.addAll(chartMeasures);

        // The old data set is removed so switching tabs does not stack bars from the previous
        // range.
        mChart.clearDataSet();
        mChart.addDataSet(adapter);
        // Set after the data is added, so the scale ends up starting at zero rather than at
        // minLiters.
        mChart.getLeftAxis().setMin(0L);

        // Scrolls to the last detail's x value; the check avoids get(-1) on empty data.
        if (xValues.size() > 0) {
            mChart.setScrollToPosition(xValues.get(xValues.size() - 1));
        }
    }

    /**
     * Reads mSelectedPosition each time a label is formatted, so labels follow the tab selected at
     * drawing time.
     */
    private AxisFormatter getXAxisFormatter() {
        return new AxisFormatter() {
            @Override
            public CharSequence format(long value, int pos) {

                String stringFormat = "";
                // Day tab shows the weekday over the day number, month tab the day over the month,
                // and year tab the month over the year.
                if (mSelectedPosition == 0) {
                    stringFormat = "EEE'\n'dd";
                } else if (mSelectedPosition == 1) {
                    stringFormat = "dd'\n'MMM";
                } else if (mSelectedPosition == 2) {
                    stringFormat = "MMM'\n'yyyy";
                }

                SimpleDateFormat format = new SimpleDateFormat(stringFormat, Locale.getDefault());
                // The value is epoch seconds, hence the 1000L multiply before building the Date;
                // the label is upper-cased in the default locale.
                String strValue = format.format(new Date(value * 1000L)).toUpperCase(Locale.getDefault());
                Spannable spannable = new SpannableString(strValue);
                // The whole label is drawn at 90% size.
                spannable.setSpan(new RelativeSizeSpan(0.9f), 0, strValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // From the line break onward the text takes the main_text colour; e.g. for
                // "MON\n12" the newline is at index 3 and the span runs from 3 to the end.
                int index = strValue.indexOf("\n");
                if (index != -1) {
                    spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(Atlantic.appContext, R.color.main_text)), index, strValue.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                return spannable;
            }
        };
    }

    /**
     * Formats litres: values above 999 become cubic metres with at most one decimal, e.g. 1500
     * gives "1.5 m3" and 2000 gives "2 m3"; otherwise e.g. 750 gives "750 L". The decimal
     * separator follows the default locale.
     */
    private AxisFormatter getTopValueFormatter() {
        return new AxisFormatter() {
            @Override
            public CharSequence format(long value, int pos) {

                String strValue = "";
                if (value > 999) {
                    float liters = value / 1000.0f;
                    DecimalFormat formatter = new DecimalFormat("##.#");
                    String output = formatter.format(liters);
                    strValue = output + " m3";
                } else {
                    strValue = String.valueOf(value) + " L";
                }
                Spannable spannable = new SpannableString(strValue);
                // Only the m3 form has its final character, the 3, raised and shrunk to 60% so it
                // renders as an exponent.
                if (value > 999) {
                    spannable.setSpan(new SuperscriptSpan(), strValue.length() - 1, strValue.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new RelativeSizeSpan(0.6f), strValue.length() - 1, strValue.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                return spannable;
            }
        };
    }

    /**
     * Returns an empty label for every value, hiding the left-axis and top-value text.
     */
    private AxisFormatter getEmptyFormatter() {
        return new AxisFormatter() {
            @Override
            public String format(long value, int position) {
                return "";
            }
        };
    }

    @Override
    public boolean isClosable() {
        return true;
    }
}
