/*
 * Base class for home tile views that each show one device. init binds the device, reads the tile
 * text size and calls updateDisplay. While the view is attached it listens to DeviceManager, and
 * events or state changes naming the device's node call updateDisplay again. Subclasses override
 * updateDisplay to fill their own views and then call the base version, which applies the text
 * size to mContentTxt when a subclass has set it.
 */
package com.drarefen.atlantic.views.devices.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarefen.atlantic.devices.IHomeDevice;
import com.drarefen.atlantic.helpers.HomeSizeHelper;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.listeners.DeviceManagerListener;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.models.DeviceState;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public abstract class HomeView<D extends IHomeDevice>
        extends RelativeLayout
        implements DeviceManagerListener {

    /**
     * Cleared on detach; clear disposes the held subscriptions but leaves the container usable
     * after a reattach.
     */
    protected CompositeDisposable disposable = new CompositeDisposable();
    protected Context mContext;
    protected D mDevice;
    protected int mTextSize;

    protected TextView mContentTxt;

    public HomeView(Context context) {
        super(context);
        mContext = context;
    }

    public HomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * The text size is read before updateDisplay so that the base call applies it; before init,
     * mTextSize is 0.
     */
    public void init(D device) {
        mDevice = device;

        mTextSize = HomeSizeHelper.INSTANCE.getHomeContentTextSize(mContext);

        updateDisplay();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DeviceManager.getInstance().registerListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DeviceManager.getInstance().unregisterListener(this);
        // Unregisters first, so no device event can start a refresh after the subscriptions are
        // cleared.
        disposable.clear();
    }

    public void updateDisplay() {
        if (mContentTxt != null) {
            mContentTxt.setTextSize(mTextSize);
        }
    }

    /**
     * Matches with contains, so any event node string that contains the device's node triggers a
     * refresh. Devices that are not Device instances are never refreshed by events.
     */
    private void checkDeviceEvent(String deviceNode) {
        if (deviceNode == null)
            return;

        if (mDevice instanceof Device && deviceNode.contains(((Device) mDevice).getDeviceNode()))
            updateDisplay();
    }

    /**
     * Each node is checked on its own, so a list that names the device twice refreshes it twice.
     */
    @Override
    public void onDeviceEvent(List<String> deviceNodes) {
        for (String node : deviceNodes) {
            checkDeviceEvent(node);
        }
    }

    /**
     * Creation, removal and update callbacks are ignored; only events and state changes refresh
     * the tile.
     */
    @Override
    public void onDeviceCreated(String deviceNode) {

    }

    @Override
    public void onDeviceRemoved(String deviceNode) {
    }

    @Override
    public void onDeviceUpdated(String deviceNode) {

    }

    @Override
    public void onDeviceStateChanged(String deviceNode, List<DeviceState> deviceStates) {
        checkDeviceEvent(deviceNode);
    }
}
