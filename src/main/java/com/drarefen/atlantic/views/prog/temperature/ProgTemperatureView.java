/*
 * Builds a compound widget with two discrete seek bars, comfort and eco, that pick temperatures in
 * half-degree steps. The bars store progress as twice the temperature, and every displayed or
 * reported value is progress times 0.5. The init methods set each bar's range and install its
 * bubble formatter. After that, progress changes flow through the private listeners, which refresh
 * the value text and forward degrees to the registered OnProgTemperatureChangeListener. The lock,
 * reverse and adjust flags are shared state read only by the bubble formatters, so they change
 * what the thumb bubble shows but never the stored progress.
 */
package com.drarefen.atlantic.views.prog.temperature;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.helpers.TemperatureHelper;
import com.drarefen.atlantic.views.CustomDiscreteSeekBar;
import com.drarefen.atlantic.views.DiscreteSeekBar;

public class ProgTemperatureView extends LinearLayout {
    private TextView mEcoLabelTxt;
    private TextView mComfortLabelTxt;
    private Button mEcoOffBtn;
    /**
     * When true, the eco bubble shows the comfort bar's progress minus one step (plus one when
     * reverse is set) instead of the dragged value.
     */
    private boolean lockEco = false;
    /**
     * When true, the comfort bubble shows the eco bar's progress plus one step (minus one when
     * reverse is set) instead of the dragged value.
     */
    private boolean lockComfort = false;
    /**
     * When false, each bubble shows its own bar's current progress, overriding the lock flags;
     * this one flag is shared by both bars.
     */
    private boolean adjustValue = true;
    /**
     * Flips the sign of the one-step offset used by both lock flags.
     */
    private boolean reverse = false;
    private CustomDiscreteSeekBar mComfortSeekBar;
    private CustomDiscreteSeekBar mEcoSeekBar;
    private TextView mComfortValueTxt;
    private TextView mEcoValueTxt;
    private LinearLayout mEcoLayout;
    private LinearLayout mComfortLayout;
    private OnProgTemperatureChangeListener mListener;
    private TextView mHeaderTxt;

    public ProgTemperatureView(Context context) {
        super(context);
        init(context);
    }

    public ProgTemperatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgTemperatureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater;
        inflater = (LayoutInflater) context.getSystemService(infService);
        inflater.inflate(R.layout.prog_temperature_layout, this);

        mHeaderTxt = (TextView) findViewById(R.id.prog_temperature_header_textView);
        mComfortSeekBar = (CustomDiscreteSeekBar) findViewById(R.id.prog_temperature_comfort_seekbar);
        mEcoSeekBar = (CustomDiscreteSeekBar) findViewById(R.id.prog_temperature_eco_seekbar);
        mComfortValueTxt = (TextView) findViewById(R.id.prog_temperature_comfort_value_textView);
        mEcoValueTxt = (TextView) findViewById(R.id.prog_temperature_eco_value_textView);
        mComfortLabelTxt = (TextView) findViewById(R.id.prog_temperature_comfort_label_textView);
        mEcoLabelTxt = (TextView) findViewById(R.id.prog_temperature_eco_label_textView);
        mEcoLayout = (LinearLayout) findViewById(R.id.prog_temperature_eco_layout);
        mComfortLayout = (LinearLayout) findViewById(R.id.prog_temperature_comfort_layout);
        mEcoOffBtn = (Button) findViewById(R.id.eco_off_button);

        // The listener fields are already assigned here because field initializers run after
        // super() and before the constructor calls init.
        mComfortSeekBar.setOnProgressChangeListener(onComfortProgressChangeListener);
        mEcoSeekBar.setOnProgressChangeListener(onEcoProgressChangeListener);
    }

    /**
     * Formatters are attached only through initComfort and initEco, so the bubbles keep the bar's
     * default display until one of those runs.
     */
    private void initNumericTransformers(boolean isComfort) {
        if (isComfort) {
            mComfortSeekBar.setNumericTransformer(comfortNumericTransformer);
        } else {
            mEcoSeekBar.setNumericTransformer(ecoNumericTransformer);
        }
    }

    public void setOnTemperatureChangeListener(OnProgTemperatureChangeListener listener) {
        mListener = listener;
    }

    public void setLockEco(boolean lock) {
        lockEco = lock;
    }

    public void setLockComfort(boolean lock) {
        lockComfort = lock;
    }

    public void setAdjustValue(boolean doAdjust) {
        adjustValue = doAdjust;
    }

    /**
     * Sets adjustValue for both bars, not just eco, so the last call of either two-argument setter
     * wins.
     */
    public void setLockEco(boolean lock, boolean adjust) {
        setLockEco(lock);
        setAdjustValue(adjust);
    }

    public void setLockComfort(boolean lock, boolean adjust) {
        setLockComfort(lock);
        setAdjustValue(adjust);
    }

    public void reverseLockValue(boolean reverse) {
        this.reverse = reverse;
    }

    public void setLabel(String label) {
        if (mHeaderTxt != null) {
            mHeaderTxt.setVisibility(View.VISIBLE);
            mHeaderTxt.setText(label);
        }
    }

    public Button getEcoOffBtn() {
        return mEcoOffBtn;
    }

    public void showComfort(boolean show) {
        if (mComfortLayout != null) {
            mComfortLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void showEco(boolean show) {
        if (mEcoLayout != null) {
            mEcoLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void enableEco(boolean enableEco) {
        mEcoSeekBar.setEnabled(enableEco);
    }

    public void setComfortLabel(String label) {
        if (mComfortLabelTxt != null) {
            mComfortLabelTxt.setText(label);
        }
    }

    public void setEcoLabel(String label) {
        if (mEcoLabelTxt != null) {
            mEcoLabelTxt.setText(label);
        }
    }

    /**
     * Takes degrees and doubles them into progress units, with the int cast truncating: min 7, max
     * 30, initValue 19.3 give min 14, max 60 and progress 38. The value text is still built from
     * the unrounded 19.3.
     */
    public void initComfort(float min, float max, float initValue) {
        if (mComfortSeekBar != null) {
            mComfortSeekBar.setMin((int) (min * 2));
            mComfortSeekBar.setMax((int) (max * 2));
            mComfortSeekBar.setProgress((int) (initValue * 2));
            mComfortValueTxt.setText(TemperatureHelper.convertToString(initValue));

            initNumericTransformers(true);
        }
    }

    public void initEco(float min, float max, float initValue) {
        if (mEcoSeekBar != null) {
            mEcoSeekBar.setMin((int) (min * 2));
            mEcoSeekBar.setMax((int) (max * 2));
            mEcoSeekBar.setProgress((int) (initValue * 2));
            mEcoValueTxt.setText(TemperatureHelper.convertToString(initValue));

            initNumericTransformers(false);
        }
    }

    /**
     * Unlike initComfort, this expects raw progress in half-degree units: value 39 sets progress
     * 39 and the text to the string for 19.5. Fractions are truncated for the bar but kept in the
     * text.
     */
    public void setComfortValue(float value) {
        mComfortSeekBar.setProgress((int) value);
        setComfortValue(TemperatureHelper.convertToString(value * 0.5f));
    }

    /**
     * Same progress-unit contract as setComfortValue(float).
     */
    public void setEcoValue(float value) {
        mEcoSeekBar.setProgress((int) value);
        setEcoValue(TemperatureHelper.convertToString(value * 0.5f));
    }

    public void setEcoValue(String value) {
        mEcoValueTxt.setText(value);
    }

    public void setComfortValue(String value) {
        mComfortValueTxt.setText(value);
    }

    /**
     * Returns half-degree units; multiply by 0.5 for degrees.
     */
    public int getComfortProgress() {
        return mComfortSeekBar.getProgress();
    }

    public int getEcoProgress() {
        return mEcoSeekBar.getProgress();
    }

    private DiscreteSeekBar.NumericTransformer comfortNumericTransformer = new DiscreteSeekBar.NumericTransformer() {

        @Override
        public int transform(int value) {
            return value;
        }

        @Override
        public boolean useStringTransform() {
            return true;
        }

        @Override
        public String transformToString(int value) {
            // Ignores the dragged value: with eco progress 36 the comfort bubble reads 18.5°, or
            // 17.5° when reverse is set.
            if (lockComfort) {
                value = mEcoSeekBar.getProgress() + (reverse ? -1 : 1);
            }
            // Checked after the lock, so it takes priority over it.
            if (!adjustValue) {
                value = mComfortSeekBar.getProgress();
            }
            // Builds the text by float-to-string concatenation, so 37 gives "18.5°" and 36 gives
            // "18.0°", independently of TemperatureHelper used for the value labels.
            return value * 0.5f + "°";
        }
    };

    private DiscreteSeekBar.NumericTransformer ecoNumericTransformer = new DiscreteSeekBar.NumericTransformer() {

        @Override
        public int transform(int value) {
            return value;
        }

        @Override
        public boolean useStringTransform() {
            return true;
        }

        @Override
        public String transformToString(int value) {
            if (lockEco) {
                // Mirrors the comfort lock: with comfort progress 40 the eco bubble reads 19.5°,
                // or 20.5° when reverse is set.
                value = mComfortSeekBar.getProgress() - (reverse ? -1 : 1);
            }
            if (!adjustValue) {
                value = mEcoSeekBar.getProgress();
            }
            return value * 0.5f + "°";
        }
    };

    private DiscreteSeekBar.OnProgressChangeListener onComfortProgressChangeListener = new DiscreteSeekBar.OnProgressChangeListener() {
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        }

        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
        }

        // fromUser is passed through unchanged so the listener can tell drags from other progress
        // changes.
        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            // Progress 45 becomes 22.5 degrees, which both the value text and the listener
            // receive.
            float temperatureValue = value * 0.5f;
            setComfortValue(TemperatureHelper.convertToString(temperatureValue));
            if (mListener != null) {
                mListener.onComfortChange(temperatureValue, fromUser);
            }
        }
    };

    private DiscreteSeekBar.OnProgressChangeListener onEcoProgressChangeListener = new DiscreteSeekBar.OnProgressChangeListener() {
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        }

        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
        }

        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            final float temperatureValue = value * 0.5f;
            setEcoValue(TemperatureHelper.convertToString(temperatureValue));
            if (mListener != null) {
                mListener.onEcoChange(temperatureValue, fromUser);
            }
        }
    };

    /**
     * Both callbacks receive temperatures in degrees, not progress units.
     */
    public interface OnProgTemperatureChangeListener {
        void onEcoChange(float value, boolean fromUser);
        void onComfortChange(float value, boolean fromUser);
    }
}
