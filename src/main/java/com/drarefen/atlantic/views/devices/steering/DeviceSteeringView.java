/*
 * Base view for controlling one steering device, wired to the shared CommandManager singleton.
 * Calling setDevice stores the device, then runs the subclass's init (which copies device state
 * into fields), connects the modes view, and redraws through updateDisplay, which subclasses
 * extend. While attached to a window, the view is registered as a device-mode and snackbar
 * listener. A mode picked in the modes view is recorded in mSelectedMode, and subclasses send it.
 * Program-redirect clicks are passed on to an external listener.
 */
package com.drarefen.atlantic.views.devices.steering;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.devices.ISteeringDevice;
import com.drarefen.atlantic.managers.AnalyticsManager;
import com.drarefen.atlantic.managers.CommandManager;
import com.drarefen.atlantic.models.ActionGroupWrapper;
import com.drarefen.atlantic.models.AnalyticsEvent;
import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.atlantic.views.devices.ModesView;
import com.drarefen.atlantic.views.devices.steering.toolbar.ActionsToolbar;
import com.drarefen.epos.device.Device;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Generic class for every view associated to a {@link ISteeringDevice}.
 *
 * @param <D> Device associated with the current view.
 */
public abstract class DeviceSteeringView<D extends ISteeringDevice> extends LinearLayout implements ModesView.OnDeviceModeSelectedListener, CommandManager.ModesViewListener, CommandManager.DeviceModeListener {
    /**
     * Subclasses use this as a debounce delay. Android Handler delays are in milliseconds, so 1000
     * is one second.
     */
    protected static final int SET_VALUE_DELAY = 1000;

    protected D mDevice;
    protected ModesView mModesView;
    /**
     * Subclasses fill this from the device in init(). Comparing it with mSelectedMode decides
     * whether a mode request is needed.
     */
    protected DeviceMode mCurrentMode;
    protected DeviceMode mSelectedMode;
    /**
     * External listener that only receives onProgClick forwards. Mode selections are kept locally
     * instead.
     */
    private ModesView.OnDeviceModeSelectedListener mListener;
    protected DefaultActivity mMainActivity;
    private ActionsToolbar mToolbar;
    /**
     * Cleared on detach with clear() rather than dispose(), so the same container still accepts
     * new subscriptions if the view is attached again.
     */
    protected CompositeDisposable disposable = new CompositeDisposable();

    public DeviceSteeringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DeviceSteeringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceSteeringView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Stays null when the inflated layout has no view with this id. updateModesDisplay and
        // initModes check for that.
        mModesView = findViewById(R.id.views_devices_modes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // In the layout editor, the CommandManager singleton is not touched.
        if (!isInEditMode()) {
            CommandManager.getInstance().registerDeviceModeListener(this);
            CommandManager.getInstance().registerSnackBarListener(this);
        }
    }

    /**
     * This method is called when the view is detached from the current window.
     * It unregisters the {@link CommandManager} listeners and clears the pending subscriptions.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (!isInEditMode()) {
            CommandManager.getInstance().unregisterDeviceModeListener(this);
            CommandManager.getInstance().unregisterSnackBarListener(this);
        }

        disposable.clear();
    }

    /**
     * The order matters. init() must fill the subclass fields from the new device before
     * updateDisplay() reads them, and initModes() needs mDevice already set.
     */
    public void setDevice(D device) {
        mDevice = device;
        init();
        initModes();
        updateDisplay();
    }

    public void setDefaultActivity(DefaultActivity activity) {
        mMainActivity = activity;
    }

    public void setToolbar(ActionsToolbar toolbar) {
        mToolbar = toolbar;
    }

    /**
     * Initializes values and flags from class given {@link ISteeringDevice}.
     */
    protected abstract void init();

    /**
     * Updates graphic display according to class given {@link ISteeringDevice}.
     */
    protected void updateDisplay() {
        updateModesDisplay();
    }

    protected void updateModesDisplay() {
        if (null != mModesView && null != mDevice) {
            mModesView.updateDisplay(mDevice.getSteeringCurrentMode());
        }
    }

    protected void initModes() {
        // If the device reports null modes, the modes view is neither given the device nor wired
        // to this listener, so no mode selections arrive from it.
        if (null != mModesView && null != mDevice && null != mDevice.getDeviceModes()) {
            mModesView.setDevice(mDevice);
            mModesView.setOnDeviceModeSelectedListener(this);
        }
    }

    public void refreshOnUiThread() {
        // Posting to the main looper lets this be called from any thread, because the view is only
        // touched inside the runnable.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // No re-read or redraw happens while the device is still executing, so a command
                // in flight is not drawn over. The cast requires mDevice to be a Device, otherwise
                // it throws ClassCastException.
                if (!((Device) mDevice).isExecuting()) {
                    init();
                    updateDisplay();

                    if (null != mToolbar) {
                        mToolbar.refresh();
                    }
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    public void setOnDeviceModeSelectedListener(final ModesView.OnDeviceModeSelectedListener listener) {
        mListener = listener;
    }

    protected void applyAction(ActionGroupWrapper actionGroup) {
        CommandManager.getInstance().applyAction(actionGroup);
    }

    @Override
    public void onDeviceModeSelected(DeviceMode mode) {
        // This only records the choice. Subclasses override it to actually send the mode.
        mSelectedMode = mode;
    }

    @Override
    public void onProgClick(ModesView.ProgRedirection progRedirection) {
        if (null != mListener) {
            mListener.onProgClick(progRedirection);
        }
    }

    @Override
    public void onSnackBarOkEvent() {
        AnalyticsManager.Companion.getInstance().logEvent(AnalyticsEvent.MODESTATE_CHANGE);
    }
}
