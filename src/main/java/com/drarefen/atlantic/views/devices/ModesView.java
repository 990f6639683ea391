/*
 * Builds a horizontal row of mode buttons from a steering device's mode list and marks the current
 * mode with an active button and a gray underline. setDevice loads the modes and current mode and
 * calls addViews, which rebuilds the row; on programmable devices that list PROG, a "program"
 * label is then placed above the PROG slot once layout sizes are known. A button click notifies
 * the selection listener and registers a CommandManager snackbar listener. A successful result
 * applies the clicked mode, a cancel falls back to the mode the device reports, and both redraw
 * through updateDisplay.
 */
package com.drarefen.atlantic.views.devices;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.IProgrammableDevice;
import com.drarefen.atlantic.devices.ISteeringDevice;
import com.drarefen.atlantic.managers.AnalyticsManager;
import com.drarefen.atlantic.managers.CommandManager;
import com.drarefen.atlantic.models.AnalyticsEvent;
import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.atlantic.utils.DimensionUtils;
import com.drarefen.atlantic.views.DeviceModeButton;

import java.util.ArrayList;
import java.util.List;

public class ModesView
        extends LinearLayout
        implements DeviceModeButton.OnDeviceModeListener {

    /**
     * Receives a mode when a button for a mode other than the current one is clicked, and a
     * redirection when the program label is tapped.
     */
    public interface OnDeviceModeSelectedListener {
        void onDeviceModeSelected(DeviceMode deviceMode);
        void onProgClick(ProgRedirection progRedirection);
    }

    /**
     * Destination passed to onProgClick; within this view only DETAIL is ever sent.
     */
    public enum ProgRedirection {
        DETAIL,
        HOME
    }

    /**
     * mContainer holds one wrapper layout per mode, while mRootLayout is rebuilt by addProgBtn to
     * hold the label followed by mContainer.
     */
    private LinearLayout mContainer;
    private LinearLayout mRootLayout;
    private List<DeviceMode> mDeviceModes = new ArrayList<>();
    private ISteeringDevice mDevice;
    /**
     * Tag set on every wrapper built by addViews, so updateDisplay can recognise wrappers among
     * the container's children by string equality.
     */
    private String mDeviceModeButtonLayout = "DeviceModeButtonLayout";
    /**
     * Mode drawn as active; it is compared by reference (==) with each button's mode, not with
     * equals.
     */
    private DeviceMode mCurrentMode;
    /**
     * Mode of the most recently clicked button, applied when the pending command succeeds.
     */
    private DeviceMode mClickedMode;

    private OnDeviceModeSelectedListener mDeviceModeSelectedListener;
    /**
     * Created on the first click and then reused. It reads mClickedMode when the result arrives,
     * so a later click changes which mode a pending success applies.
     */
    private CommandManager.ModesViewListener mListener;
    /**
     * Stays null until addProgBtn finds PROG on a programmable device, and updateDisplay skips the
     * label until then.
     */
    private TextView mProgTxt;

    public ModesView(Context context) {
        super(context);
        init(context);
    }

    public ModesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ModesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * If the inflater is null nothing is inflated, both lookups return null, and addViews and
     * updateDisplay then return early because mContainer is null.
     */
    private void init(Context context) {
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (layoutInflater != null)
            layoutInflater.inflate(R.layout.modes_view, this, true);

        mRootLayout = findViewById(R.id.modes_view_root_layout);
        mContainer = findViewById(R.id.modes_view_container);
    }

    /**
     * A null device is ignored and the previous device and buttons remain; otherwise the modes and
     * current mode are taken from the device before the rebuild.
     */
    public void setDevice(ISteeringDevice device) {
        if (device == null)
            return;

        mDevice = device;
        mDeviceModes = device.getDeviceModes();
        mCurrentMode = device.getSteeringCurrentMode();

        addViews();
    }

    /**
     * Only stores the value; nothing is redrawn until addViews or updateDisplay runs.
     */
    public void setCurrentMode(DeviceMode currentMode) {
        mCurrentMode = currentMode;
    }

    /**
     * Only stores the list; addViews must run to build buttons for it.
     */
    public void setDeviceModes(List<DeviceMode> deviceModes) {
        mDeviceModes = deviceModes;
    }

    /**
     * Each wrapper holds the button at index 0 and the underline at index 1, and updateDisplay
     * relies on that order.
     */
    public void addViews() {
        if (mContainer == null)
            return;

        mContainer.removeAllViews();

        for (int i = 0; i < mDeviceModes.size(); i++) {
            DeviceMode deviceMode =  mDeviceModes.get(i);

            LinearLayout deviceModeButtonLayout = new LinearLayout(getContext());
            deviceModeButtonLayout.setOrientation(LinearLayout.VERTICAL);
            deviceModeButtonLayout.setTag(mDeviceModeButtonLayout);
            // A zero width with weight 1 splits the container equally, so four modes each take a
            // quarter of its width. The button reuses this same params object.
            LinearLayout.LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            deviceModeButtonLayout.setLayoutParams(params);
            deviceModeButtonLayout.setGravity(Gravity.CENTER);

            final DeviceModeButton btn = new DeviceModeButton(getContext());
            btn.setLayoutParams(params);
            btn.setMaxLines(1);
            btn.setEllipsize(TextUtils.TruncateAt.END);
            btn.setBackground(null);
            btn.setMode(deviceMode)
                    .setListener(this)
                    .show();

            btn.setButtonActive(deviceMode == mCurrentMode);
            deviceModeButtonLayout.addView(btn, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));

            final View mLine = new View(getContext());
            // The button has no width until it is laid out, so sizing is posted to run afterwards;
            // the line then matches the button width and is 2dp tall.
            btn.post(new Runnable() {
                @Override
                public void run() {
                    mLine.setLayoutParams(new LinearLayout.LayoutParams(btn.getWidth(),
                            (int) DimensionUtils.dp2px(getContext(), 2)));
                    mLine.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray));
                }
            });
            deviceModeButtonLayout.addView(mLine);
            // INVISIBLE rather than GONE keeps the line's space, so wrappers keep the same height
            // whether or not their mode is current.
            mLine.setVisibility(deviceMode == mCurrentMode ? VISIBLE : INVISIBLE);
            mContainer.addView(deviceModeButtonLayout);
        }

        // The label position uses the first wrapper's width, which is read after layout through
        // post. With an empty mode list no label is ever added.
        if (mContainer.getChildCount() > 0) {
            final View view = mContainer.getChildAt(0);
            view.post(new Runnable() {
                @Override
                public void run() {
                    addProgBtn(view);
                }
            });
        }
    }

    public void setOnDeviceModeSelectedListener(OnDeviceModeSelectedListener listener) {
        mDeviceModeSelectedListener = listener;
    }

    /**
     * Stores the mode even when there is no container. A wrapper's button and line are updated
     * only when the line exists; a DeviceModeButton placed directly in the container is also
     * handled.
     */
    public void updateDisplay(DeviceMode currentMode) {
        mCurrentMode = currentMode;

        if (mContainer == null)
            return;

        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View item = mContainer.getChildAt(i);
            if (item.getTag().equals(mDeviceModeButtonLayout)) {
                LinearLayout deviceModeLayout = (LinearLayout) item;
                if (deviceModeLayout.getChildAt(0) instanceof DeviceModeButton) {
                    DeviceModeButton btn = (DeviceModeButton) deviceModeLayout.getChildAt(0);
                    View line = deviceModeLayout.getChildAt(1);

                    if (line != null) {
                        btn.setButtonActive(btn.getDeviceMode() == currentMode);
                        line.setVisibility(btn.getDeviceMode() == currentMode ? VISIBLE : INVISIBLE);
                    }
                }
            }

            if (item instanceof DeviceModeButton) {
                DeviceModeButton btn = (DeviceModeButton) item;
                btn.setButtonActive(btn.getDeviceMode() == currentMode);
            }
        }

        if (mProgTxt != null)
            updateProgVisibility();
    }

    /**
     * The label is shown only when both this view's mode and the device's reported mode are PROG.
     * After a successful PROG click it stays hidden while the device still reports another mode.
     * mDevice is never null here because mProgTxt is created only after an IProgrammableDevice
     * check.
     */
    private void updateProgVisibility() {
        if (mCurrentMode == DeviceMode.PROG && mDevice.getSteeringCurrentMode() == DeviceMode.PROG)
            mProgTxt.setVisibility(VISIBLE);
        else
            mProgTxt.setVisibility(INVISIBLE);
    }

    /**
     * Handles only the first PROG in the list and returns after it. Each call creates a new label
     * that replaces the one in the root layout.
     */
    private void addProgBtn(final View view) {
        if (view == null)
            return;

        if (!(mDevice instanceof IProgrammableDevice))
            return;

        for (int i = 0; i < mDeviceModes.size(); i++) {
            if (mDeviceModes.get(i) == DeviceMode.PROG) {
                mProgTxt = new TextView(getContext());

                int leftMargin = ((LinearLayout.LayoutParams) mContainer.getLayoutParams()).leftMargin;
                // All slots have equal width, so the PROG slot's left edge is the container margin
                // plus slot width times index: a margin of 16, width 90 and index 2 give 196.
                final int marginLeft = leftMargin + view.getWidth() * i;
                LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                params.setMargins(marginLeft, 0, 0, 0);

                mProgTxt.setLayoutParams(params);
                mProgTxt.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_steering_prog_button));
                mProgTxt.setVisibility(INVISIBLE);
                mProgTxt.setText(R.string.program);
                mProgTxt.setAllCaps(true);
                mProgTxt.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

                // Clearing and re-adding puts the label before the container in the root layout.
                mRootLayout.removeAllViews();
                mRootLayout.addView(mProgTxt);
                mRootLayout.addView(mContainer);

                // Once the label is measured it is centred over its slot: a slot 90 wide and a
                // label 60 wide give 45 - 30 = 15, so the margin becomes 211. Visibility is then
                // computed for the first time.
                mProgTxt.post(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout.LayoutParams params =
                                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                        int marginCenter = (view.getWidth() / 2 - mProgTxt.getMeasuredWidth() / 2);

                        params.setMargins(marginLeft + marginCenter, 0, 0, 0);
                        mProgTxt.setLayoutParams(params);
                        updateProgVisibility();
                    }
                });

                mProgTxt.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without a selection listener a tap does nothing, not even the analytics
                        // log.
                        if (mDeviceModeSelectedListener != null) {
                            AnalyticsManager.Companion.getInstance()
                                    .logEvent(AnalyticsEvent.PRODUCT_MENU_PROG);
                            mDeviceModeSelectedListener.onProgClick(ProgRedirection.DETAIL);
                       }
                    }
                });
                return;
            }
        }
    }

    /**
     * The listener hears only a change of mode, but the clicked mode is recorded and the snackbar
     * listener is registered on every click, including a click on the current mode.
     */
    @Override
    public void onDeviceButtonClick(final DeviceModeButton deviceModeButton ) {
        if (deviceModeButton == null)
            return;

        if (mDeviceModeSelectedListener != null && mCurrentMode != deviceModeButton.getDeviceMode())
            mDeviceModeSelectedListener.onDeviceModeSelected(deviceModeButton.getDeviceMode());

        // Kept separately from mCurrentMode so the view still shows the old mode until the command
        // result arrives.
        mClickedMode = deviceModeButton.getDeviceMode();

        if (mListener == null)
            mListener = new CommandManager.ModesViewListener() {
                @Override
                public void onSnackBarResultEvent(boolean ok) {
                    if (ok) {
                        // Applied only on success; a failed result leaves the display unchanged.
                        mCurrentMode = mClickedMode;
                        updateDisplay(mCurrentMode);
                    }
                }

                @Override
                public void onSnackBarCancelEvent() {
                    // A cancel restores whatever mode the device reports, which may differ from
                    // the mode shown before the click.
                    mCurrentMode = mDevice.getSteeringCurrentMode();
                    updateDisplay(mCurrentMode);
                }

                @Override
                public void onSnackBarOkEvent() {

                }
            };

        // The same listener object is passed to the CommandManager singleton on every click.
        CommandManager.getInstance()
                .registerSnackBarListener(mListener);
    }
}
