/*
 * Lets the user pick a date range for consumption data and returns it to the caller. The caller
 * must supply start and end times in milliseconds and an interval code. onCreate turns these into
 * two Calendars and checks the matching radio button. The preset radios recompute both Calendars
 * from today, and the custom radio unlocks the two date labels, whose pickers edit the Calendars
 * directly. The validate button returns both timestamps and the interval code with
 * RESULT_DATE_SET.
 */
package com.drarefen.atlantic.activities.consumption;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drarefen.atlantic.R;

import java.text.DateFormat;
import java.util.Calendar;

public class DateSelectActivity extends AppCompatActivity {

    public static final String INTENT_DATE_START = "start_date";
    public static final String INTENT_DATE_END = "end_date";
    public static final String INTENT_SELECT_TYPE = "select_type";


    /**
     * A custom result code that the caller must compare against, in place of RESULT_OK.
     */
    public static final int RESULT_DATE_SET = 0xDEAD;

    /**
     * All five radio buttons share this listener. Each preset ends today at 23:59:59.999 and
     * starts (n-1) days earlier at 00:00:00.000, so the range holds n whole calendar days, today
     * included. For example, "7 days" picked on the 10th spans the 4th through the 10th.
     */
    private android.view.View.OnClickListener m_radio_button_click_listener = new android.view.View.OnClickListener() {

        public void onClick(View v) {

            // The labels are locked first, and only the custom branch below unlocks them again.
            m_tv_start_date.setEnabled(false);
            m_tv_end_date.setEnabled(false);

            if (v.getId() != R.id.radio_duration_custom) {

                m_end.setTimeInMillis(Calendar.getInstance().getTimeInMillis());
                m_end.set(Calendar.MILLISECOND, 999);
                m_end.set(Calendar.SECOND, 59);
                m_end.set(Calendar.MINUTE, 59);
                m_end.set(Calendar.HOUR_OF_DAY, 23);
                // Starting from the end instant means the start is on today's date before the day
                // offset is applied.
                m_begin.setTimeInMillis(m_end.getTimeInMillis());
            }

            if (v.getId() == R.id.radio_duration_7_days){
                m_selected_interval = DaySelect.days7;
                m_begin.add(Calendar.DATE, -6);
            }
            else if (v.getId() == R.id.radio_duration_30_days){
                m_selected_interval = DaySelect.days30;
                m_begin.add(Calendar.DATE, -29);
            }
            else if (v.getId() == R.id.radio_duration_3_month){
                m_selected_interval = DaySelect.month3;
                m_begin.add(Calendar.DATE, -89);
            }
            else if (v.getId() == R.id.radio_duration_1_year){
                m_selected_interval = DaySelect.year1;
                m_begin.add(Calendar.DATE, -364);
            }
            else if (v.getId() == R.id.radio_duration_custom){
                m_selected_interval = DaySelect.custom;
                m_tv_start_date.setEnabled(true);
                m_tv_end_date.setEnabled(true);
            }
            // Runs for every radio, so the start always sits at the beginning of its day.
            m_begin.set(Calendar.MILLISECOND, 0);
            m_begin.set(Calendar.SECOND, 0);
            m_begin.set(Calendar.MINUTE, 0);
            m_begin.set(Calendar.HOUR_OF_DAY, 0);
            updateDateLabels();
        }

    };


    private android.view.View.OnClickListener m_tv_start_date_click_listener = new android.view.View.OnClickListener(){
        public void onClick(View v) {
            DatePickerDialog dia = new DatePickerDialog(DateSelectActivity.this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                    // Only the date fields change, so the start keeps its midnight time and the
                    // end keeps 23:59:59.999.
                    m_begin.set(Calendar.YEAR, year);
                    m_begin.set(Calendar.MONTH, month);
                    m_begin.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    updateDateLabels();
                }
            }, m_begin.get(Calendar.YEAR), m_begin.get(Calendar.MONTH), m_begin.get(Calendar.DAY_OF_MONTH));
            // 24*60*60*1000 is 86,400,000 ms, one day, which still fits in an int. Capping the
            // start one day before the end stops the start from reaching or passing the end date.
            dia.getDatePicker().setMaxDate(m_end.getTimeInMillis() - 24*60*60*1000);
            dia.show();

        }
    };

    private android.view.View.OnClickListener m_tv_en_date_click_listener = new android.view.View.OnClickListener(){
        public void onClick(View v) {
            DatePickerDialog dia = new DatePickerDialog(DateSelectActivity.this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                    m_end.set(Calendar.YEAR, year);
                    m_end.set(Calendar.MONTH, month);
                    m_end.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    updateDateLabels();
                }
            }, m_end.get(Calendar.YEAR), m_end.get(Calendar.MONTH), m_end.get(Calendar.DAY_OF_MONTH));
            // The end must be at least one day after the start, which mirrors the cap on the start
            // picker.
            dia.getDatePicker().setMinDate(m_begin.getTimeInMillis() + 24*60*60*1000);
            dia.show();

        }
    };

    private android.view.View.OnClickListener m_btn_validate_click_listener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both bounds go back as epoch milliseconds, together with the interval code so the
            // caller can restore the same radio next time.
            Intent i = new Intent();
            i.putExtra(INTENT_DATE_START, m_begin.getTimeInMillis());
            i.putExtra(INTENT_DATE_END, m_end.getTimeInMillis());
            i.putExtra(INTENT_SELECT_TYPE, m_selected_interval.value());
            setResult(RESULT_DATE_SET, i);
            finish();
        }
    };

    /**
     * The numeric codes are what pass through intents, so changing them breaks round trips with
     * callers.
     */
    public enum DaySelect {
        days7(0),
        days30(1),
        month3(2),
        year1(3),
        custom(4);

        private int val;

        private DaySelect(int v) {
            val = v;
        }

        public int value() {
            return val;
        }

        public static DaySelect fromValue(int value) {
            for (DaySelect s : values()) {
                if (s.value() == value) {
                    return s;
                }
            }
            // Any unknown code maps to custom.
            return custom;
        }
    }

    private RadioButton m_radio_duration_7_days = null;
    private RadioButton m_radio_duration_30_days = null;
    private RadioButton m_radio_duration_3_month = null;
    private RadioButton m_radio_duration_1_year = null;
    private RadioButton m_radio_duration_custom = null;
    private TextView m_tv_start_date = null;
    private TextView m_tv_end_date = null;
    private Button m_btn_validate_date = null;

    private java.text.DateFormat m_date_format;

    private Calendar m_begin = null;
    private Calendar m_end = null;
    private DaySelect m_selected_interval = DaySelect.custom;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_select);

        m_radio_duration_7_days = findViewById(R.id.radio_duration_7_days);
        m_radio_duration_30_days = findViewById(R.id.radio_duration_30_days);
        m_radio_duration_3_month = findViewById(R.id.radio_duration_3_month);
        m_radio_duration_1_year = findViewById(R.id.radio_duration_1_year);
        m_radio_duration_custom = findViewById(R.id.radio_duration_custom);

        m_tv_start_date = findViewById(R.id.tv_start_date);
        m_tv_end_date = findViewById(R.id.tv_end_date);

        m_btn_validate_date = findViewById(R.id.btn_validate_date);

        m_radio_duration_7_days.setOnClickListener(m_radio_button_click_listener);
        m_radio_duration_30_days.setOnClickListener(m_radio_button_click_listener);
        m_radio_duration_3_month.setOnClickListener(m_radio_button_click_listener);
        m_radio_duration_1_year.setOnClickListener(m_radio_button_click_listener);
        m_radio_duration_custom.setOnClickListener(m_radio_button_click_listener);

        m_tv_start_date.setOnClickListener(m_tv_start_date_click_listener);
        m_tv_end_date.setOnClickListener(m_tv_en_date_click_listener);

        m_btn_validate_date.setOnClickListener(m_btn_validate_click_listener);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.conso_select_date_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        m_begin = Calendar.getInstance();
        // getExtras() must not be null here. A missing time key reads as 0, and a missing select
        // type reads as 0, which maps to days7.
        m_begin.setTimeInMillis(getIntent().getExtras().getLong(INTENT_DATE_START));

        m_end = Calendar.getInstance();
        m_end.setTimeInMillis(getIntent().getExtras().getLong(INTENT_DATE_END));

        m_selected_interval = DaySelect.fromValue(getIntent().getExtras().getInt(INTENT_SELECT_TYPE));

        // setChecked does not fire the click listener, so the dates passed in are kept as given
        // and not recomputed from today.
        switch (m_selected_interval) {
            case days7:
                m_radio_duration_7_days.setChecked(true);
                break;
            case days30:
                m_radio_duration_30_days.setChecked(true);
                break;
            case month3:
                m_radio_duration_3_month.setChecked(true);
                break;
            case year1:
                m_radio_duration_1_year.setChecked(true);
                break;
            default:
                m_radio_duration_custom.setChecked(true);
        }
        // A medium, locale-aware date format. It must be set before updateDateLabels runs.
        m_date_format = android.text.format.DateFormat.getMediumDateFormat(this);
        updateDateLabels();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
            // Leaving through the home button sets no result, so the caller receives a cancelled
            // result and no dates.
            if (id == android.R.id.home) {
                this.finish();
            }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called after every change to either Calendar so the labels match the range that will be
     * returned.
     */
    private void updateDateLabels() {
        m_tv_start_date.setText(m_date_format.format(m_begin.getTime()));
        m_tv_end_date.setText(m_date_format.format(m_end.getTime()));
    }

}
