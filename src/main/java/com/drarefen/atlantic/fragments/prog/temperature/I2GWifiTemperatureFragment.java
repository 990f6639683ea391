/*
 * Wi-Fi variant of the heater temperature screen that adds an eco off button and its own eco
 * limits. After the parent setup it reinitialises the comfort slider with the device's comfort
 * range, and caps the eco slider one degree under comfort and at no more than 19. When eco is off
 * it shows the off text. The off button sends the marker value plus two refresh commands as one
 * execution. Because getEcoTemperature is overridden, confirm sends the absolute eco value rather
 * than a gap below comfort.
 */
package com.drarefen.atlantic.fragments.prog.temperature;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.helpers.ActionHelper;
import com.drarefen.atlantic.views.prog.temperature.ProgTemperatureView;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.manager.ExecutionManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;

import java.util.ArrayList;
import java.util.List;

public class I2GWifiTemperatureFragment extends I2GTemperatureFragment {

    private Button mEcoOffBtn;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mDevice == null) {
            return;
        }
        // Assigned only after the parent setup, and onEcoValueChange relies on this button.
        mEcoOffBtn = mHeatingView.getEcoOffBtn();
        // With comfort at 21 the eco slider tops out at 19, and with comfort at 18 it tops out at
        // 17.
        float max = Math.min(mDevice.getProgComfortTemperature() - 1, 19);
        float min = mDevice.getMinEcoTemperature();
        float eco = mDevice.getProgEcoTemperature();
        // Replaces the parent's shared min/max range with the device's own comfort limits.
        mHeatingView.initComfort(mDevice.getMinComfortTemperature(), mDevice.getMaxComfortTemperature(), mDevice.getProgComfortTemperature());

        mHeatingView.initEco(min, max, eco);
        // 0.424242 is the value the device uses for "eco off"
        if (eco == 0.424242F) {
            mHeatingView.setEcoValue(getString(R.string.mode_off));
            mEcoOffBtn.setEnabled(false);
        }


        // The button is shown every time, and is only disabled when eco is already off.
        mEcoOffBtn.setVisibility(View.VISIBLE);
        mEcoOffBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeatingView.setEcoValue(getString(R.string.mode_off));
                mEcoOffBtn.setEnabled(false);
                // Stored so that a later confirm also sends the off marker through
                // getEcoTemperature.
                mEcoTemperature = 0.424242F;
                List<Command> commands = new ArrayList<>();
                commands.add(DeviceCommandUtils.getCommandForSetPointLoweringTemperature(0.424242F));
                commands.add(DeviceCommandUtils.getCommandForRefreshTargetTemperature());
                // The two refresh commands run in the same execution, after the set command.
                commands.add(DeviceCommandUtils.getCommandForRefreshSetpointLoweringTemperatureInProgMode());
                List<Action> actionList = ActionHelper.getActionsFromCommands(commands, ((Device) mDevice).getDeviceUrl());
                // Unlike the parent's confirm path, this call also passes the demo-mode flag to
                // apply.
                mUUID = ExecutionManager.getInstance().apply(actionList, "Set eco temperature to off", false, Atlantic.isInDemoMode());
                ExecutionManager.getInstance().registerListener(I2GWifiTemperatureFragment.this, mUUID);
            }
        });
    }

    @Override
    protected boolean ignoreEcoTemperatureCheck() {
        // Wi-Fi keeps its own 1-degree rule, checked when eco moves, and eco may be off.
        return true;
    }

    @Override
    protected float getEcoTemperature() {
        return mEcoTemperature;
    }

    @Override
    protected void onEcoValueChange(ProgTemperatureView heatingView, float value) {
        // Any slider move leaves the off state, so the off button becomes usable again.
        mEcoOffBtn.setEnabled(true);
        mEcoTemperature = value;
        // Eco must stay at least one degree under comfort: with comfort 21, a value of 20.5
        // becomes 20 and the slider locks. There is no minimum check here.
        if (mEcoTemperature >= getComfortTemperature() - 1) {
            mEcoTemperature = getComfortTemperature() - 1;
            mHeatingView.setEcoValue(mEcoTemperature * 2);
            mHeatingView.setLockEco(true);
        } else {
            mHeatingView.setLockEco(false);
        }
    }
}
