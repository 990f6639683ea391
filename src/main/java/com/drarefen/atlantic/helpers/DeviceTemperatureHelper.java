/*
 * Builds the command group that applies a new set point to a heater or a towel dryer. It first
 * reads the device's target temperature, lowering offset, heating levels and operating mode into
 * locals, then derives an eco temperature. From these it chooses among plain set-point, derogation
 * and frost-protection-cancel commands, depending on whether the device is in frost protection and
 * whether eco is active under a schedule. The commands are wrapped with the device URLs and a
 * simple snackbar. Null is returned for null or unsupported devices.
 */
package com.drarefen.atlantic.helpers;

import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint;
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpointMBLComponent;
import com.drarefen.atlantic.models.ActionGroupWrapper;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.AtlanticElectricalHeaterModeState;
import com.drarefen.epos.device.EPOSDevicesStates.AtlanticOperatingModeState;
import com.drarefen.epos.device.EPOSDevicesStates.TowelDryerOperatingState;
import com.drarefen.epos.device.overkiz.AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint;
import com.drarefen.epos.device.overkiz.AtlanticElectricalTowelDryer;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.CommandParameter;

import java.util.ArrayList;
import java.util.List;

public class DeviceTemperatureHelper {

    public static ActionGroupWrapper changeTemperature(Device device, float newTemperature) {
        if (device == null) {
            return null;
        }

        // Stays null unless one of the two supported types matches, and serves only as that flag.
        Class deviceClass = null;
        float targetTemperature = 0F;
        float loweringTemperature = 0F;
        AtlanticElectricalHeaterModeState targetHeatingLevel = AtlanticElectricalHeaterModeState.UNKNOWN;
        AtlanticElectricalHeaterModeState targetHeatingLevelInProg = AtlanticElectricalHeaterModeState.UNKNOWN;
        AtlanticOperatingModeState operatingMode = AtlanticOperatingModeState.UNKNOWN;

        if (device instanceof AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint) {
            deviceClass = AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint.class;
            AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint atlanticDevice = ((AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint) device);
            targetTemperature = atlanticDevice.getTargetTemperature();
            loweringTemperature = atlanticDevice.getSetpointLoweringTemperatureInProgModeState();
            targetHeatingLevel = atlanticDevice.getCurrentTargetHeatingLevel();
            targetHeatingLevelInProg = atlanticDevice.getCurrentTargetHeatingLevelInProg();
            operatingMode = atlanticDevice.getOperatingModeState();

        } else if (device instanceof AtlanticElectricalTowelDryer) {
            deviceClass = AtlanticElectricalTowelDryer.class;
            AtlanticElectricalTowelDryer atlanticDevice = ((AtlanticElectricalTowelDryer) device);
            targetTemperature = atlanticDevice.getTargetTemperature();
            loweringTemperature = atlanticDevice.getSetPointLoweringTempInProgMode();
            targetHeatingLevel = atlanticDevice.getCurrentTargetHeatingLevel();
            targetHeatingLevelInProg = atlanticDevice.getCurrentTargetHeatingLevelInProg();
            // Towel dryers have no operating mode of their own. INTERNAL state is treated as PROG
            // and anything else as UNKNOWN, so the schedule-specific paths below apply to them
            // only in INTERNAL.
            if (atlanticDevice.getTowelDryerOperatingState() == TowelDryerOperatingState.INTERNAL) {
                operatingMode = AtlanticOperatingModeState.PROG;
            } else {
                operatingMode = AtlanticOperatingModeState.UNKNOWN;
            }
        }

        if (deviceClass == null) {
            return null;
        }

        ActionGroupWrapper actionGroupWrapper = null;
        List<Command> commandList = new ArrayList<>();

        float minTemp = 10F;
        float maxTemp = 19F;
        // The eco temperature is the target minus the lowering, clamped to 10..19. Target 21 with
        // lowering 3.5 gives 17.5, target 21 with lowering 0 gives 19, and target 12 with lowering
        // 4 gives 10.
        float ecoTemperature = targetTemperature - loweringTemperature;

        if (ecoTemperature < minTemp) {
            ecoTemperature = minTemp;
        }
        if (ecoTemperature > maxTemp) {
            ecoTemperature = maxTemp;
        }

        // A target of 7 or below is read as frost protection. A request of at least the eco
        // temperature leaves frost protection, while a lower request sends only the plain set
        // point.
        if (targetTemperature <= 7F) {
            //min temperature = frost protection
            if (newTemperature >= ecoTemperature) {
                if (!(device instanceof AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpointMBLComponent)) {
                    //MBL component doesn't need to cancel frost protection
                    commandList.add(DeviceCommandUtils.getCommandForCancelHeatingMode(AtlanticElectricalHeaterModeState.FROST_PROTECTION));
                }
                // In PROG or EXTERNAL mode with ECO in progress, the set point is sent as ecoTemperature
                // plus the lowering (17.5 + 3.5 = 21). Eco then lands on ecoTemperature, and anything
                // higher goes as a derogation.
                if ((operatingMode == AtlanticOperatingModeState.PROG || operatingMode == AtlanticOperatingModeState.EXTERNAL) &&
                        targetHeatingLevelInProg == AtlanticElectricalHeaterModeState.ECO) {
                    commandList.add(DeviceCommandUtils.getCommandForTargetTemperature(ecoTemperature + loweringTemperature));
                    if (newTemperature > ecoTemperature) {
                        commandList.add(DeviceCommandUtils.getCommandForDerogatedTargetTemperature(newTemperature));
                    }
                } else {
                    commandList.add(getCommandForTargetTemperature(device, newTemperature));
                }
            } else {
                commandList.add(getCommandForTargetTemperature(device, newTemperature));
            }
            // Every frost-protection path ends by asking the device to refresh its heating level.
            commandList.add(DeviceCommandUtils.getCommandForRefreshHeatingLevel());
        }
        else {
            // Outside frost protection, in PROG or EXTERNAL with ECO as the current level, changes
            // are sent as derogations. Asking for exactly the eco temperature sends a derogation
            // of 0; anything else, such as 20 with eco at 17.5, sends a derogation to the new
            // value.
            if ((operatingMode == AtlanticOperatingModeState.PROG || operatingMode == AtlanticOperatingModeState.EXTERNAL) &&
                    targetHeatingLevel == AtlanticElectricalHeaterModeState.ECO) {
                if (newTemperature == ecoTemperature) {
                    commandList.add(DeviceCommandUtils.getCommandForDerogatedTargetTemperature(0F));
                } else {
                    commandList.add(DeviceCommandUtils.getCommandForDerogatedTargetTemperature(newTemperature));
                }
            } else {
                // Otherwise the set point is written directly, and getCommandForTargetTemperature
                // handles the MBL special case.
                commandList.add(getCommandForTargetTemperature(device, newTemperature));
            }
        }
        if (device instanceof AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpointMBLComponent) {
            // For MBL components the lowering offset is refreshed after every change.
            commandList.add(DeviceCommandUtils.getCommandForRefreshSetpointLoweringTemperatureInProgMode());
        }
        List<String> deviceUrls = new ArrayList<>();
        // Heaters of this type are addressed through every URL from getI2GUrlsInSameRoom, and
        // towel dryers through their own URL. Any other device leaves the wrapper null, and null
        // is returned.
        if (device instanceof AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint) {
            deviceUrls.addAll(((AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint) device).getI2GUrlsInSameRoom());
            actionGroupWrapper = new ActionGroupWrapper("I2G Set temperature ", deviceUrls, commandList);
        } else if (device instanceof AtlanticElectricalTowelDryer) {
            deviceUrls.add(device.getDeviceUrl());
            actionGroupWrapper = new ActionGroupWrapper("Towel dryer Set temperature ", deviceUrls, commandList);
        }

        if (actionGroupWrapper != null) {
            actionGroupWrapper.snackBar(SnackBarHelper.getSimpleSnackBar());
        }
        return actionGroupWrapper;
    }

    /**
     * For an MBL component with a request of exactly 7, the set point is built by hand with an
     * INTEGER parameter "7". Every other case uses the shared float command.
     */
    private static Command getCommandForTargetTemperature(Device device, float newTemperature) {
        if (device instanceof AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpointMBLComponent &&
                newTemperature == 7) {
            Command command = new Command();
            command.setCommandName("setTargetTemperature");
            CommandParameter commandParameter = new CommandParameter();
            commandParameter.setType(CommandParameter.Type.INTEGER);
            commandParameter.setValue((int) newTemperature + "");
            command.addParameter(commandParameter);
            return command;
        } else {
            return DeviceCommandUtils.getCommandForTargetTemperature(newTemperature);
        }
    }

}
