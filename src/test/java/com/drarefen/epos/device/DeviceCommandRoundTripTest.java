/*
 * Checks, family by family, that a command built by DeviceCommandUtils comes back unchanged
 * through the device's getter once the device takes the state the command predicts. Each test
 * builds a typed device from minimal JSON with device. Then, for each value of a state, it sends
 * the command with send and reads the getter. The values follow one another on the same device, so
 * each check also shows that a new expected state replaces the one before. The devices start with
 * no states, so whatever a getter returns can only come from the commands sent.
 */
package com.drarefen.epos.device;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.drarefen.epos.device.EPOSDevicesStates.AbsenceModeState;
import com.drarefen.epos.device.EPOSDevicesStates.AtlanticAirDemandModeState;
import com.drarefen.epos.device.EPOSDevicesStates.AtlanticElectricalHeaterModeState;
import com.drarefen.epos.device.EPOSDevicesStates.AtlanticVentilationConfigurationModeState;
import com.drarefen.epos.device.EPOSDevicesStates.DHWBoostModeState;
import com.drarefen.epos.device.EPOSDevicesStates.OnOffState;
import com.drarefen.epos.device.EPOSDevicesStates.OperatingRangeState;
import com.drarefen.epos.device.EPOSDevicesStates.PassAPCModeState;
import com.drarefen.epos.device.EPOSDevicesStates.TowelDryerOperatingState;
import com.drarefen.epos.device.EPOSDevicesStates.TowelDryerTemporaryState;
import com.drarefen.epos.device.overkiz.AtlanticElectricalHeater;
import com.drarefen.epos.device.overkiz.AtlanticElectricalTowelDryer;
import com.drarefen.epos.device.overkiz.AtlanticHeatRecoveryVentilation;
import com.drarefen.epos.device.overkiz.AtlanticPassAPCHeatingAndCoolingZone;
import com.drarefen.epos.device.overkiz.DomesticHotWaterProduction;
import com.drarefen.epos.models.Command;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * For each family the app steers, a command of DeviceCommandUtils maps back, through the device's
 * own getStateFromCommandList, to the value its getter then shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceCommandRoundTripTest {

    private static Device device(String widget) throws Exception {
        return new DefaultDeviceFactory().getDevice(new JSONObject(
                "{\"deviceURL\": \"io://1234-5678-9012/" + widget.length() + "\", \"widget\": \"" + widget
                        + "\", \"available\": true, \"enabled\": true, \"type\": 1, \"states\": []}"));
    }

    /** Gives the device the states the command leads to, as applying it does. */
    private static void send(Device device, Command command) {
        // The command is wrapped in a one-element list because getStateFromCommandList takes a
        // list. The states it predicts go to addExpectedState, and the getters then read them.
        device.addExpectedState(device.getStateFromCommandList(Collections.singletonList(command)));
    }

    @Test
    public void heater() throws Exception {
        AtlanticElectricalHeater heater = (AtlanticElectricalHeater) device("AtlanticElectricalHeater");
        for (AtlanticElectricalHeaterModeState level : new AtlanticElectricalHeaterModeState[]{
                AtlanticElectricalHeaterModeState.COMFORT, AtlanticElectricalHeaterModeState.ECO,
                AtlanticElectricalHeaterModeState.FROST_PROTECTION, AtlanticElectricalHeaterModeState.OFF}) {
            send(heater, DeviceCommandUtils.getCommandForHeatingMode(level, false));
            // The levels run from COMFORT to OFF on the same heater, so a getter that kept the
            // first level would fail at ECO.
            assertEquals(level, heater.getCurrentTargetHeatingLevel());
        }
    }

    @Test
    public void towelDryer() throws Exception {
        AtlanticElectricalTowelDryer towelDryer = (AtlanticElectricalTowelDryer) device("AtlanticElectricalTowelDryer");
        for (TowelDryerOperatingState mode : new TowelDryerOperatingState[]{TowelDryerOperatingState.AUTO,
                TowelDryerOperatingState.EXTERNAL, TowelDryerOperatingState.INTERNAL, TowelDryerOperatingState.STAND_BY}) {
            send(towelDryer, DeviceCommandUtils.getCommandForSetTowelDryerOperatingMode(mode));
            assertEquals(mode, towelDryer.getTowelDryerOperatingState());
        }
        for (TowelDryerTemporaryState state : new TowelDryerTemporaryState[]{TowelDryerTemporaryState.BOOST,
                TowelDryerTemporaryState.DRYING, TowelDryerTemporaryState.PERMANENT_HEATING}) {
            send(towelDryer, DeviceCommandUtils.getCommandForSetTowelDryerTemporaryState(state));
            // The temporary-state loop runs after the operating-mode loop on the same dryer, and
            // each loop reads its own getter.
            assertEquals(state, towelDryer.getTowelDryerTemporaryState());
        }
    }

    @Test
    public void hotWater() throws Exception {
        DomesticHotWaterProduction waterHeater = (DomesticHotWaterProduction) device("DomesticHotWaterProduction");
        for (OperatingRangeState range : new OperatingRangeState[]{OperatingRangeState.PACPROG_ELECPROG,
                OperatingRangeState.PAC24H_ELEC24H}) {
            send(waterHeater, DeviceCommandUtils.getCommandForSetOperatingRangeState(range));
            // Range, boost and absence are sent in turn to one water heater and read back through
            // separate getters. ON, PROG and OFF appear in both the boost and absence loops but
            // are values of different enum types.
            assertEquals(range, waterHeater.getOperatingRange());
        }
        for (DHWBoostModeState boost : new DHWBoostModeState[]{DHWBoostModeState.ON, DHWBoostModeState.PROG,
                DHWBoostModeState.OFF}) {
            send(waterHeater, DeviceCommandUtils.getCommandForSetDHWBoostMode(boost));
            assertEquals(boost, waterHeater.getDHWBoostMode());
        }
        for (AbsenceModeState absence : new AbsenceModeState[]{AbsenceModeState.ON, AbsenceModeState.PROG,
                AbsenceModeState.OFF}) {
            send(waterHeater, DeviceCommandUtils.getCommandForSetAbsenceMode(absence));
            assertEquals(absence, waterHeater.getAbsenceModeState());
        }
    }

    @Test
    public void heatPumpZone() throws Exception {
        AtlanticPassAPCHeatingAndCoolingZone zone =
                (AtlanticPassAPCHeatingAndCoolingZone) device("AtlanticPassAPCHeatingAndCoolingZone");
        for (OnOffState onOff : new OnOffState[]{OnOffState.ON, OnOffState.OFF}) {
            send(zone, DeviceCommandUtils.getCommandForSetDerogationOnOffState(onOff));
            assertEquals(onOff, zone.getDerogationOnOffState());
            send(zone, DeviceCommandUtils.getCommandForSetHeatingCoolingOnOffState(true, onOff));
            // In each pass the derogation command and the on/off command are sent in turn, and
            // each getter is read right after its own command.
            assertEquals(onOff, zone.getHeatingOnOffState());
        }
        for (PassAPCModeState mode : new PassAPCModeState[]{PassAPCModeState.COMFORT, PassAPCModeState.ECO,
                PassAPCModeState.INTERNAL_SCHEDULING, PassAPCModeState.MANU}) {
            send(zone, DeviceCommandUtils.getCommandForSetPassAPCHeatingCoolingModeState(true, mode));
            // The four modes are sent to the zone that already took the on/off commands above.
            assertEquals(mode, zone.getPassAPCHeatingMode());
        }
    }

    @Test
    public void ventilation() throws Exception {
        AtlanticHeatRecoveryVentilation ventilation =
                (AtlanticHeatRecoveryVentilation) device("AtlanticHeatRecoveryVentilation");
        for (AtlanticAirDemandModeState mode : new AtlanticAirDemandModeState[]{AtlanticAirDemandModeState.AUTO,
                AtlanticAirDemandModeState.AWAY, AtlanticAirDemandModeState.BOOST, AtlanticAirDemandModeState.HIGH}) {
            send(ventilation, DeviceCommandUtils.getCommandForHeatAirDemandMode(mode));
            assertEquals(mode, ventilation.getCurrentAirDemandState());
        }
        for (AtlanticVentilationConfigurationModeState mode : new AtlanticVentilationConfigurationModeState[]{
                AtlanticVentilationConfigurationModeState.COMFORT, AtlanticVentilationConfigurationModeState.STANDARD}) {
            send(ventilation, DeviceCommandUtils.getCommandForHeatVentilationConfigurationMode(mode));
            // Air demand modes and ventilation configuration modes are both sent to one
            // ventilation unit and read through two separate getters.
            assertEquals(mode, ventilation.getCurrentVentilationConfigState());
        }
    }
}
