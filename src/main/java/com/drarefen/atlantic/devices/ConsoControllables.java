/*
 * Shared string constants naming energy-consumption sensors, plus one temperature sensor. Each
 * value pairs a protocol prefix before the colon with a sensor type name. Interface fields are
 * implicitly public, static and final, so any class can read them as constants.
 */
package com.drarefen.atlantic.devices;

public interface ConsoControllables {
    String DHW_RELATED_ELECTRICAL_ENERGY_CONSUMPTION_SENSOR = "io:DHWRelatedElectricalEnergyConsumptionSensor";
    String HEATING_RELATED_ENERGY_CONSUMPTION_IO_SYSTEM_DEVICE_SENSOR = "io:HeatingRelatedElectricalEnergyConsumptionSensor";
    /**
     * The only entry that is not a consumption sensor; it names a temperature sensor.
     */
    String TEMPERATURE_IN_CELCIUS_IO_SYSTEM_DEVICE_SENSOR = "io:TemperatureInCelciusIOSystemDeviceSensor";
    String CUMULATED_ELECTRICAL_ENERGY_CONSUMPTION_IO_SYSTEM_DEVICE_SENSOR = "io:CumulatedElectricalEnergyConsumptionIOSystemDeviceSensor";
    /**
     * Counterpart of the entry above under the modbuslink prefix instead of io; the DHW pair below
     * follows the same pattern.
     */
    String CUMULATED_ELECTRICAL_ENERGY_CONSUMPTION_MBL_SYSTEM_DEVICE_SENSOR = "modbuslink:CumulatedElectricalEnergyConsumptionMBLSystemDeviceSensor";
    String DHW_CUMULATED_ELECTRICAL_ENERGY_CONSUMPTION_IO_SYSTEM_DEVICE_SENSOR = "io:DHWCumulatedElectricalEnergyConsumptionIOSystemDeviceSensor";
    String DHW_CUMULATED_ELECTRICAL_ENERGY_CONSUMPTION_MBL_SYSTEM_DEVICE_SENSOR = "modbuslink:DHWCumulatedElectricalEnergyConsumptionMBLSystemDeviceSensor";
    String TOTAL_ELECTRICAL_ENERGY_CONSUMPTION_SENSOR = "io:TotalElectricalEnergyConsumptionSensor";
    String DHW_ELECTRICAL_ENERGY_CONSUMPTION_SENSOR = "io:DHWElectricalEnergyConsumptionSensor";
    String HEATING_ELECTRICAL_ENERGY_CONSUMPTION_SENSOR = "io:HeatingElectricalEnergyConsumptionSensor";
    String COOLING_RELATED_ELECTRICAL_ENERGY_CONSUMPTION_SENSOR = "io:CoolingRelatedElectricalEnergyConsumptionSensor";
    String OTHER_ELECTRICAL_ENERGY_CONSUMPTION_SENSOR = "io:OtherElectricalEnergyConsumptionSensor";
    String PLUGS_ELECTRICAL_ENERGY_CONSUMPTION_SENSOR = "io:PlugsElectricalEnergyConsumptionSensor";
    String TOTAL_ELECTRICAL_ENERGY_CONSUMPTION_IO_SYSTEM_SENSOR = "io:TotalElectricalEnergyConsumptionIOSystemSensor";
    /**
     * From here on, the entries name fossil rather than electrical consumption sensors.
     */
    String TOTAL_FOSSIL_ENERGY_CONSUMPTION_SENSOR = "io:TotalFossilEnergyConsumptionSensor";
    String DHW_RELATED_FOSSIL_ENERGY_CONSUMPTION_SENSOR = "io:DHWRelatedFossilEnergyConsumptionSensor";
    String HEATING_RELATED_FOSSIL_ENERGY_CONSUMPTION_SENSOR = "io:HeatingRelatedFossilEnergyConsumptionSensor";
    /**
     * The next three values carry an AtlanticPassAPC segment in the type name, so they are
     * distinct strings from the fossil entries above.
     */
    String ECS_FOSSIL_ENERGY_CONSUMPTION_SENSOR = "io:AtlanticPassAPCECSFossilEnergyConsumptionSensor";
    String HEATING_FOSSIL_ENERGY_CONSUMPTION_SENSOR = "io:AtlanticPassAPCHeatingFossilEnergyConsumptionSensor";
    String TOTAL_ATLANTIC_PASS_APC_FOSSIL_ENERGY_CONSUMPTION_SENSOR = "io:AtlanticPassAPCTotalFossilEnergyConsumptionSensor";
}
