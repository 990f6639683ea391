/*
 * Picks sensors from DeviceManager's sensor-type devices by class. It returns electric consumption
 * meters that are neither associated with an AtlanticPassAPCZoneControl nor one of two DHW
 * controllables, all fossil-energy meters, and the first CO2 sensor.
 */
package com.drarefen.atlantic.helpers;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.AtlanticPassAPCZoneControl;
import com.drarefen.epos.device.overkiz.CO2Sensor;
import com.drarefen.epos.device.overkiz.CumulativeElectricPowerConsumptionSensor;
import com.drarefen.epos.device.overkiz.CumulativeFossilEnergyConsumptionSensor;
import com.drarefen.epos.enums.DeviceType;
import com.drarefen.epos.manager.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class SensorHelper {

    public static List<Device> getAllMultimeterElectricSensors() {
        List<Device> electricSensors = DeviceManager.getInstance().getDevicesByType(DeviceType.TYPE_SENSOR);
        List<Device> multimeterElectricSensors = new ArrayList<>();

        for (Device sensor : electricSensors) {
            if (sensor instanceof CumulativeElectricPowerConsumptionSensor) {
                List<Device> associatedDevices = sensor.getAssociatedDevice();
                boolean isAddable = true;
                // One associated zone control is enough to exclude the sensor. The loop keeps
                // running, but the result stays false.
                for(Device device : associatedDevices){
                    if(device instanceof AtlanticPassAPCZoneControl)
                        isAddable = false;
                }
                // The controllable name is compared ignoring case against the two DHW consumption
                // identifiers. Sensors matching either are left out.
                if(isAddable){
                    //AtlanticDHW multimeter
                    if(!sensor.getControllable().equalsIgnoreCase("io:DHWCumulatedElectricalEnergyConsumptionIOSystemDeviceSensor")
                            && !sensor.getControllable().equalsIgnoreCase("modbuslink:DHWCumulatedElectricalEnergyConsumptionMBLSystemDeviceSensor")){

                        multimeterElectricSensors.add(sensor);
                    }
                }
            }
        }

        return multimeterElectricSensors;
    }

    public static List<Device> getAllGazSensors() {
        List<Device> gazSensors = DeviceManager.getInstance().getDevicesByType(DeviceType.TYPE_SENSOR);
        List<Device> multimeterGazSensors = new ArrayList<>();

        for (Device sensor : gazSensors) {
            // instanceof also admits subclasses of CumulativeFossilEnergyConsumptionSensor.
            if (sensor instanceof CumulativeFossilEnergyConsumptionSensor) {
                multimeterGazSensors.add(sensor);
            }
        }

        return multimeterGazSensors;
    }


    /**
     * Returns the first CO2Sensor in DeviceManager's order, or null when there is none.
     */
    public static CO2Sensor getCO2Sensor() {
        List<Device> sensors = DeviceManager.getInstance().getDevicesByType(DeviceType.TYPE_SENSOR);
        CO2Sensor carbonMonoxyde2Sensor = null;

        for (Device sensor : sensors) {
            if (sensor instanceof CO2Sensor) {
                carbonMonoxyde2Sensor = (CO2Sensor) sensor;
                break;
            }
        }

        return carbonMonoxyde2Sensor;
    }
}
