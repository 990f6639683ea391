/*
 * Orders devices by the first entry of a fixed list of device type names that matches either
 * label, ignoring case, so shutters come before gates, garage doors, lights, heating and sensors.
 * The companion list is shared state read on every comparison, and its order alone sets the sort.
 * Devices whose label is in the list sort before those whose label is not.
 */
package com.drarefen.epos.device

class DeviceComparator : Comparator<Device> {
    companion object {

        /**
         * A label's rank is its index in this list, and lower indexes sort first.
         */
        val sortOrder : ArrayList<String> = arrayListOf(
            "PositionableRollerShutterWithLowSpeedManagement",
            "PositionableRollerShutter",
            "PositionableProjectionRollerShutter",
            "PositionableTiltedRollerShutter",
            "UpDownRollerShutter",
            "PositionableOrOrientableRollerShutter",
            "PositionableOrProgressiveOrientableRollerShutter",
            "UpDownSwingingShutter",
            "PositionableScreen",
            "UpDownExteriorScreen",
            "PositionableExteriorVenetianBlind",
            "UpDownExteriorVenetianBlind",
            "UpDownZebraScreen",
            "UpDownSheerScreen",
            "UpDownCellularScreen",
            "PositionableWindow",
            "PositionableTiltedWindow",
            "PositionableAndLockableSlidingWindow",
            "UpDownWindow",
            "PositionableTiltedScreen",
            "UpDownScreen",
            "PositionableVenetianBlind",
            "UpDownVenetianBlind",
            "UpDownCurtain",
            "UpDownDualCurtain",
            "PositionableGateWithPedestrianPosition",
            "PositionableSlidingGateWithPedestrianPosition",
            "OpenCloseGate",
            "OpenCloseSlidingGateWithPedestrianPosition",
            "OpenCloseSlidingGate",
            "OpenCloseGate4T",
            "OpenCloseSlidingGate4T",
            "PositionableGarageDoor",
            "PositionableGarageDoorWithPedestrianPosition",
            "PositionableGarageDoorWithPartialPosition",
            "PositionableSlidingGarageDoor",
            "UpDownGarageDoor",
            "DiscretePositionableGarageDoor",
            "OpenCloseSlidingGarageDoorWithPedestrianPosition",
            "PositionableSlidingGarageDoorWithPartialPosition",
            "UpDownGarageDoorWithVentilationPosition",
            "UpDownGarageDoor4T",
            "OpenCloseSlidingGarageDoor4T",
            "DoorLock",
            "StatefulAlarmController",
            "StatelessAlarmController",
            "GenericCamera",
            "PositionableHorizontalAwning",
            "UpDownHorizontalAwning",
            "PergolaHorizontalAwning",
            "UpDownBioclimaticPergola",
            "StatelessExteriorHeating",
            "DynamicHeater",
            "StatefulOnOffLight",
            "DimmerLight",
            "OnOffLight",
            "Ballast",
            "StatefulOnOff",
            "StatelessOnOff",
            "RTSThermostat",
            "HeatPump",
            "EvoHomeController",
            "HeatingSetPoint",
            "DHWSetPoint",
            "MigoBoiler",
            "MigoDHW",
            "ThermostatSetPoint",
            "ThermostatSetpoint",
            "VentilationInlet",
            "VentilationTransfer",
            "VentilationOutlet",
            "SwimmingPool",
            "IOGeneric",
            "LuminanceSensor",
            "DynamicLightSensor",
            "RainSensor",
            "DynamicRainSensor",
            "OpeningSensor",
            "VibrationSensor",
            "DynamicOccupancySensor",
            "DynamicWindSensor",
            "DynamicHumiditySensor",
            "EwattchTICCounter",
            "Generic16ChannelsCounter",
            "Generic1ChannelsCounter",
            "InstantElectricPowerConsumptionSensor",
            "RTSGeneric",
            "RTSGeneric4T",
            "IOStack"
        )
    }



    /**
     * A null on either side gives 0, so a null is left in no defined place rather than causing an
     * error.
     */
    override fun compare(device: Device?, another: Device?): Int {
        if ( device == null || another == null ) return 0

        // The same label, ignoring case, returns 0 before the scan, so two devices of one type tie
        // even when that type is not listed.
        if ( another.label.equals(device.label,true) ) {
            return 0
        }


        // Scans in rank order and returns at the first entry that matches either label. For
        // example, "DoorLock" against "OnOffLight" reaches DoorLock first and returns -1. With the
        // two swapped, that same entry matches the second device and the result is 1.
        sortOrder.forEach {
            if ( device.label.equals(it,true) ) return -1
            if ( another.label.equals(it,true) ) return 1
        }
        // Reached only when neither label is listed, so two unlisted devices tie. An unlisted
        // device compared with a listed one gets 1 from the scan above and so sorts after it.
        return 0
    }

}
