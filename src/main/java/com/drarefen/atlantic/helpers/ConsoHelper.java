/*
 * Helpers for consumption charts: number formatting for labels, legend views, conversion of
 * history values to kWh, and selection of history slices by date range or by count. The conversion
 * methods read each entry's string value first and fall back to the numeric value when it does not
 * parse. They then write the same float back into both fields.
 */
package com.drarefen.atlantic.helpers;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.managers.ATAccountManager;
import com.drarefen.atlantic.middleware.model.AtlanticAccount;
import com.drarefen.atlantic.middleware.model.country.GAMCurrency;
import com.drarefen.epos.models.DeviceStateHistoryValue;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ConsoHelper {

    /**
     * Values below 10 keep at most one decimal and larger ones none: 3.14 gives "3.1", 5.0 gives
     * "5" and 123.6 gives "124".
     */
    public static String format(float value) {

        String pattern;
        if (value < 10) {
            pattern = "#.#";
        } else {
            pattern = "#";
        }
        DecimalFormat df = new DecimalFormat(pattern);
        return df.format(value);
    }

    public static void addLegendLabel(Context context, ViewGroup parent, CharSequence text) {

        RelativeLayout container = new RelativeLayout(context);
        // Width 0 with weight 1 shares the parent's width equally among legend labels, which only
        // takes effect when the parent is a LinearLayout.
        ViewGroup.LayoutParams containerlp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        container.setLayoutParams(containerlp);

        TextView label = new TextView(context);
        RelativeLayout.LayoutParams labellp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, so the label is centred in its container.
        labellp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        label.setLayoutParams(labellp);
        label.setTextColor(ContextCompat.getColor(Atlantic.appContext, R.color.disable_text_color));

        label.setTextSize(12);

        SpannableString spannableString = new SpannableString(text);
        // Only the first line break is looked at. From it to the end the text takes the main text
        // colour, while the part before it keeps the disabled colour set above.
        int index = text.toString().indexOf("\n");
        if (index != -1) {
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(Atlantic.appContext, R.color.main_text)), index, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        label.setText(spannableString);
        container.addView(label);
        parent.addView(container);
    }

    public static List<DeviceStateHistoryValue> convertDataToKWH(List<DeviceStateHistoryValue> data) {

        List<DeviceStateHistoryValue> resultData = new ArrayList<>();
        boolean convert = false;
        if (data != null && !data.isEmpty()) {
            // The unit of the first entry decides for the whole list. Wh or abs values are divided
            // by 1000, so 1500 becomes 1.5, and other units pass through unchanged.
            DeviceStateHistoryValue.ConsumtionUnitType type = data.get(0).getConsumtionType();
            convert = type == DeviceStateHistoryValue.ConsumtionUnitType.wh || type == DeviceStateHistoryValue.ConsumtionUnitType.abs;

            for (DeviceStateHistoryValue value : data) {
                // Results are built on new objects from the copy constructor and collected into a
                // new list; null or empty input gives an empty list.
                DeviceStateHistoryValue clone = new DeviceStateHistoryValue(value);
                float valueToConvert;
                try {
                    valueToConvert = Float.parseFloat(clone.getStringValue());
                } catch (Exception e) {
                    valueToConvert = clone.getValue();
                }

                if (convert) {
                    valueToConvert /= 1000;
                }
                clone.setStringValue(String.valueOf(valueToConvert));

                clone.setValue(valueToConvert);
                resultData.add(clone);
            }
        }

        return resultData;
    }

    public static List<DeviceStateHistoryValue> getHistoryRangeValues(List<DeviceStateHistoryValue> historyList, long startDate, long endDate) {

        List<DeviceStateHistoryValue> data = new ArrayList<>();

        if (historyList != null) {
            for (DeviceStateHistoryValue history : historyList) {
                // Both bounds are inclusive and input order is kept; a null list gives an empty
                // result.
                if (history.getWhen() >= startDate && history.getWhen() <= endDate) {
                    data.add(history);
                }
            }
        }

        return data;
    }

    public static List<DeviceStateHistoryValue> getHistoryRangeValues(List<DeviceStateHistoryValue> historyList, int number) {

        List<DeviceStateHistoryValue> data = new ArrayList<>();

        if (historyList != null) {
            if (historyList.size() <= number) {
                data.addAll(historyList);
            } else {
                // Keeps the last number entries: size 10 with number 3 copies indices 7 to 9. A
                // negative number puts the start index past the end and returns an empty list.
                int index = historyList.size() - number;
                for (int i = index; i < historyList.size(); i++) {
                    data.add(historyList.get(i));
                }
            }
        }

        return data;
    }

    public static List<DeviceStateHistoryValue> convertDeviceStateHistoryValues(List<DeviceStateHistoryValue> historyList) {

        List<DeviceStateHistoryValue> historyDeviceStateHistoryValues = new ArrayList<>();

        // Unlike convertDataToKWH, this updates the given entries in place and returns them in a
        // new list. historyList must not be null.
        for (DeviceStateHistoryValue history : historyList) {

            float value;
            try {
                value = Float.parseFloat(history.getStringValue());
            } catch (Exception e) {
                value = history.getValue();
            }
            history.setValue(value);
            history.setStringValue("" + value);

            historyDeviceStateHistoryValues.add(history);
        }

        return historyDeviceStateHistoryValues;
    }

    public static String getCurrencySymbol() {
        // Euro is the fallback when no account is loaded; otherwise the account's default currency
        // code picks the symbol.
        GAMCurrency currency = GAMCurrency.EUR;
        AtlanticAccount account = ATAccountManager.INSTANCE.getAccount();
        if (account != null) {
            currency = GAMCurrency.Companion.getCurrency(account.getDefaultCurrency());
        }

        return currency.getSymbol();
    }

}
