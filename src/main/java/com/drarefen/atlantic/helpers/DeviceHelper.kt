package com.drarefen.atlantic.helpers

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.Pair
import android.util.SparseBooleanArray

import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeater
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpointMBLComponent
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalTowelDryer
import com.drarefen.atlantic.devices.AtlanticAtlanticHeatRecoveryVentilation
import com.drarefen.atlantic.devices.AtlanticAtlanticPassAPCDHW
import com.drarefen.atlantic.devices.AtlanticAtlanticPassAPCHeatPump
import com.drarefen.atlantic.devices.AtlanticAtlanticPassAPCZoneControl
import com.drarefen.atlantic.devices.AtlanticDimmerLight
import com.drarefen.atlantic.devices.AtlanticDomesticHotWaterProduction
import com.drarefen.atlantic.devices.AtlanticPassAPCZone
import com.drarefen.atlantic.devices.IAbsenceDevice
import com.drarefen.atlantic.devices.IHomeDevice
import com.drarefen.atlantic.devices.IProgrammableDevice
import com.drarefen.atlantic.devices.IRefreshStatesDevice
import com.drarefen.atlantic.devices.ISettingsDevice
import com.drarefen.atlantic.extensions.daysDiff
import com.drarefen.atlantic.models.AtlanticTimeSlot
import com.drarefen.atlantic.utils.StringUtils
import com.drarefen.epos.device.Device
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.device.overkiz.AtlanticElectricalHeater
import com.drarefen.epos.device.overkiz.AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint
import com.drarefen.epos.device.overkiz.AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint.I2GType
import com.drarefen.epos.device.overkiz.CumulativeElectricPowerConsumptionSensor
import com.drarefen.epos.manager.DeviceAreaManager
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.EPPlaceManager
import com.drarefen.epos.manager.PlaceManager
import com.drarefen.epos.models.PassioTimeSlot
import com.drarefen.epos.models.Place
import com.drarefen.epos.models.TimeSlot
import com.drarefen.epos.models.VentilTimeSlot
import com.drarefen.epos.parsers.JSONTimeProgramForVentilationParser

import java.util.Calendar
import java.util.Locale

@Suppress("unused")
object DeviceHelper : IDeviceHelper {

    /**
     * Get the list of all the devices on the home.
     */
    override fun getHomeDevices(): List<IHomeDevice> {
        val devices = ArrayList<IHomeDevice>()
        devices.addAll(getI2GGroupedByPlace())
        devices.addAll(getI2GWifis())
        devices.addAll(getPassioGroupedByPlace())
        devices.addAll(getTowelDryers())
        devices.addAll(getPassAPCHeatPumps())
        devices.addAll(getPassAPCZones())
        devices.addAll(getPassAPCDHW())
        devices.addAll(getDHWDevices())
        devices.addAll(getVMCDevices())
        return devices.filter {
            it.shouldBeOnHome()
        }
    }

    /**
     * Get the list of devices displayed on home, with the same sort order
     * that the one currently set by the user.
     *
     * @return a list of IHomeDevice
     */
    override fun getHomeDevicesOrdered(): List<IHomeDevice> {
        // Devices named in the user order come first, in that order. Devices missing from it
        // follow in getHomeDevices order. For example home [A, B, C] and order [C, X, A] gives [C,
        // A, B]. X is dropped because it is not on the home.
        val homeDevices = getHomeDevices()
        val homeDevicesOrdered = ArrayList<IHomeDevice>()
        // We use a sparse array instead of a simple list of ids to track which devices of homeDevices
        // were already added from userPrefDevices, so no indexOf call is needed on every check.
        val presentDevicesInPref = SparseBooleanArray()

        val userPrefDevices = HomeHelper.getHomeDevicesOrder()
        //First we iterate to reorder the devices
        for (devicePref in userPrefDevices.indices) {
            val pos = getDevicePosition(homeDevices, userPrefDevices[devicePref])
            if (pos != -1) {
                homeDevicesOrdered.add(homeDevices[pos])
                // Keys are indexes into homeDevices, so the second pass checks membership without
                // searching the list.
                presentDevicesInPref.put(pos, true)
            }
        }

        //Then we iterate to add the missing devices
        for (devicePref in homeDevices.indices) {
            if (!presentDevicesInPref.get(devicePref)) {
                homeDevicesOrdered.add(homeDevices[devicePref])
            }
        }
        return homeDevicesOrdered
    }

    /**
     * Helper method that retrieves the index where the device is set in the list passed in parameters.
     * If the device is not present, -1 is returned
     */
    override fun getDevicePosition(devices: List<IHomeDevice>, deviceURL: String): Int {
        // Every element must be a Device, otherwise the cast throws. The comparison is
        // case-sensitive, and the first match wins.
        var i = 0
        for (d in devices) {
            if (((d as Device).deviceUrl == deviceURL)) {
                return i
            }
            i++
        }
        return -1
    }

    /**
     * Get the list of all programmable devices.
     */
    override fun getProgrammableDevices(): List<IProgrammableDevice> {
        return getHomeDevices().asSequence().filterIsInstance<IProgrammableDevice>().filter {
            programmableFilter(it)
        }.toList()
    }

    /**
     * Inline function to filter out devices.
     */
    private val programmableFilter: (IProgrammableDevice) -> Boolean = {
        it.shouldBeProgrammable()
    }

    override fun getAbsenceDevices(): List<IAbsenceDevice> {
        return DeviceManager.getInstance().allSetupDevicesExceptSensors.filterIsInstance<IAbsenceDevice>()
    }

    /**
     * Get the list of all devices that have a setting page.
     */
    override fun getSettingsDevices(): List<ISettingsDevice> {
        return DeviceManager.getInstance().allSetupDevicesExceptSensors.asSequence()
                .filterIsInstance<ISettingsDevice>()
                .filter { settingsFilter(it) }.toList()
    }

    private val settingsFilter: (ISettingsDevice) -> Boolean = {
        with((it as Device)) {
            val isPassioOrZoneThermostat = if (this is AtlanticElectricalHeater
                    || this is AtlanticAtlanticPassAPCZoneControl && !this.isLinkedToOzw
            ) true else {
                // A device that is not a Passio or an unlinked zone control still qualifies if it
                // is hybrid or reports a heating target mode.
                isHybrid() || getState(EPOSDevicesStates.AtlanticPassAPCHeatingTargetModeState.NAME)?.value != null
            }
            // The parent check uses "== false", so a device with no parent or no parent model is
            // excluded, just like one under a boiler.
            shouldBeProgrammable()
                    && this.getParentDevice()?.deviceModel?.isABoiler == false
                    && isPassioOrZoneThermostat
        }
    }

    /**
     * Get a list of devices that may use refresh state to update their UI.
     */
    override fun getRefreshStatesDevices(): List<IRefreshStatesDevice> {
        // filterNot means the types listed in refreshStatesFilter are excluded. Every other
        // IRefreshStatesDevice is kept.
        return DeviceManager.getInstance().allSetupDevicesExceptSensors.asSequence()
                .filterIsInstance<IRefreshStatesDevice>()
                .filterNot { refreshStatesFilter(it) }.toList()
    }

    /**
     * Inline function to filter out devices.
     */
    private val refreshStatesFilter: (IRefreshStatesDevice) -> Boolean = {
        with((it as Device)) {
            this is AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint
                    || this is AtlanticDomesticHotWaterProduction
                    || (this is AtlanticElectricalHeater && this.productOID == null)
                    || this is AtlanticAtlanticElectricalTowelDryer
        }
    }

    /**
     * Returns true if the home contains only heaters.
     */
    override fun containsOnlyHeaters(): Boolean {
        // An empty home counts as containing only heaters, since 0 equals 0.
        return getHomeDevices().asSequence().filterIsInstance<AtlanticElectricalHeater>().count() == getHomeDevices().size
    }

    /**
     * Get the number of device that are not set in a room.
     */
    override fun getDevicesNotInARoom(): Int {
        return getSettingsDevices().asSequence().filter {
            notInARoomFilter(it)
        }.count()
    }

    /**
     * Inline function to filter out devices.
     */
    private val notInARoomFilter: (ISettingsDevice) -> Boolean = {
        with((it as Device)) {
            // Both a null and an empty placeOID count as not in a room.
            this.placeOID.isNullOrEmpty()
        }
    }

    override fun getPassAPCDHW(): List<AtlanticAtlanticPassAPCDHW> {
        val listDHW = ArrayList<AtlanticAtlanticPassAPCDHW>()
        // DHW devices are found only through the associated devices of heat pumps, not in the
        // global device list.
        getPassAPCHeatPumps().forEach { heatpump ->
            listDHW.addAll(heatpump.associatedDevice.asSequence().filterIsInstance<AtlanticAtlanticPassAPCDHW>().filter {
                passAPCDHWFilter(it)
            }.toList())
        }
        return listDHW
    }

    private val passAPCDHWFilter: (AtlanticAtlanticPassAPCDHW) -> Boolean = {
        it.shouldBeProgrammable()
    }

    override fun getZoneControls(): List<AtlanticAtlanticPassAPCZoneControl> {
        return DeviceManager.getInstance().allSetupDevicesExceptSensors.filterIsInstance<AtlanticAtlanticPassAPCZoneControl>()
    }

    override fun getTowelDryers(): List<AtlanticAtlanticElectricalTowelDryer> {
        return DeviceManager.getInstance().allSetupDevicesExceptSensors.filterIsInstance<AtlanticAtlanticElectricalTowelDryer>()
    }

    override fun getPassAPCZones(): List<AtlanticPassAPCZone> {
        // Zones from every heat pump go into one list sorted by deviceUrl, so the order does not
        // follow the heat pump.
        val heatpumps = getPassAPCHeatPumps()
        val listZones = ArrayList<AtlanticPassAPCZone>()
        heatpumps.forEach { heatpump ->
            listZones.addAll(heatpump.associatedDevice.filterIsInstance<AtlanticPassAPCZone>())
            listZones.sortWith(passAPCZoneComparator)
        }
        return listZones
    }

    /**
     * Sort order of the zones of a heat pump.
     */
    private val passAPCZoneComparator: Comparator<AtlanticPassAPCZone> = compareBy { it.deviceUrl }

    override fun getPassAPCHeatPumps(): List<AtlanticAtlanticPassAPCHeatPump> {
        return DeviceManager.getInstance().allSetupDevicesExceptSensors.filterIsInstance<AtlanticAtlanticPassAPCHeatPump>()
    }

    override fun getI2GGroupedByPlace(): List<AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint> {
        // A place contributes at most one I2G, the first one passing i2gFilter. Keys with no known
        // Place are skipped.
        val devicesByPlaceMap = PlaceManager.getInstance().allDevicesByPlaceOID
        val i2gByPlace = ArrayList<AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint>()
        devicesByPlaceMap.asSequence().filter {
            i2gPlaceFilter(it)
        }.forEach {
            if (it.value.isNotEmpty()) {
                val i2g = it.value.asSequence().filterIsInstance<AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint>().firstOrNull {
                    i2gFilter(it)
                }
                if (i2g != null) {
                    i2gByPlace.add(i2g)
                }
            }
        }
        return i2gByPlace
    }

    override fun getLightInSameRoom(placeOID: String): List<AtlanticDimmerLight> {
        return EPPlaceManager.getInstance().getDevicesByPlaceOID(placeOID, true)
            .filterIsInstance<AtlanticDimmerLight>()
    }

    /**
     * Inline function to filter out places.
     */
    private val i2gPlaceFilter: (Map.Entry<String, List<Device>>) -> Boolean = {
        EPPlaceManager.getInstance().getPlace(it.key) != null
    }

    /**
     * Inline function to filter out devices.
     */
    private val i2gFilter: (AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint) -> Boolean = {
        with(it) {
            it.shouldBeProgrammable()
                    && !(it.type.equals(I2GType.CONNECT) || it.type.equals(I2GType.PILOT_WIRE))
        }
    }

    override fun getI2GWifis(): List<AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpointMBLComponent> {
        return DeviceManager.getInstance().allSetupDevicesExceptSensors.asSequence().filterIsInstance<AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpointMBLComponent>().filter {
            wifisFilter(it)
        }.toList()
    }

    /**
     * Inline function to filter out devices.
     */
    private val wifisFilter: (AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpointMBLComponent) -> Boolean = {
        with(it) {
            true
        }
    }

    override fun getPassioGroupedByPlace(): List<AtlanticAtlanticElectricalHeater> {
        // A place contributes at most one Passio, the first matching one, and only when it holds
        // no I2G. Any I2G counts here, because the count uses the epos class without the I2G
        // filter.
        val devicesByPlaceMap = PlaceManager.getInstance().allDevicesByPlaceOID
        val passioList = ArrayList<AtlanticAtlanticElectricalHeater>()
        devicesByPlaceMap.asSequence().filter {
            passioPlaceFilter(it)
        }.forEach {
            val passiosInPlace = it.value.asSequence().filterIsInstance<AtlanticAtlanticElectricalHeater>().filter {
                passiosFilter(it)
            }.toList()
            val i2gInPlace = it.value.asSequence().filterIsInstance<AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint>().count()

            if (i2gInPlace == 0 && passiosInPlace.isNotEmpty()) {
                passioList.add(passiosInPlace[0])
            }
        }
        return passioList
    }

    /**
     * Inline function to filter out places.
     */
    private val passioPlaceFilter: (Map.Entry<String, List<Device>>) -> Boolean = {
        EPPlaceManager.getInstance().getPlace(it.key) != null
    }

    /**
     * Inline function to filter out devices.
     */
    private val passiosFilter: (AtlanticAtlanticElectricalHeater) -> Boolean = {
        with((it)) {
            /*
            Methode permettant de savoir si un device contient le composant MBLComponent
             */
            !this.hasComponent("MBLComponent")
                    && (it.isAtlantic || isTowelDryer)
        }
    }

    override fun getVMCDevices(): List<AtlanticAtlanticHeatRecoveryVentilation> {
        return DeviceManager.getInstance().allSetupDevicesExceptSensors.filterIsInstance<AtlanticAtlanticHeatRecoveryVentilation>()
    }

    override fun getDHWDevices(): List<AtlanticDomesticHotWaterProduction> {
        return DeviceManager.getInstance().setupDevicesExceptSensors.filterIsInstance<AtlanticDomesticHotWaterProduction>()
    }

    override fun getDHWCumulativeElectricPowerConsumptionSensors(): List<CumulativeElectricPowerConsumptionSensor> {
        val dhwSensorList = ArrayList<CumulativeElectricPowerConsumptionSensor>()
        for (dhwDevice in getDHWDevices()) {
            dhwSensorList.addAll(dhwDevice.associatedDevice.filterIsInstance<CumulativeElectricPowerConsumptionSensor>())
        }
        return dhwSensorList
    }

    override fun getProgDevicesInSameRoom(ignoreDeviceUrl: String?, placeId: String?): List<IProgrammableDevice> {
        // If either argument is null, the result is an empty list.
        return if (ignoreDeviceUrl != null && placeId != null) {
            DeviceManager.getInstance().allSetupDevicesExceptSensors.asSequence().filter {
                progDevicesSameRoomFilter(ignoreDeviceUrl, placeId, it)
            }.filterIsInstance<IProgrammableDevice>().filter {
                progDevicesFilter(it)
            }.toList()
        } else {
            ArrayList()
        }
    }

    /**
     * Inline function to filter out devices.
     */
    private val progDevicesSameRoomFilter: (String?, String?, Device) -> Boolean = { ignoreDeviceUrl: String?, placeId: String?, device: Device ->
        device.isPlaced()
                && !device.deviceUrl.equals(ignoreDeviceUrl, true)
                && device.getLinkedPlace()?.resourceIdentifier?.id.equals(placeId, true)
    }

    /**
     * Inline function to filter out devices.
     */
    private val progDevicesFilter: (IProgrammableDevice) -> Boolean = {
        with((it)) {
            this.shouldBeProgrammable()
        }
    }

    override fun containsOnlyHeatPump(): Boolean {
        // At least one heat pump is needed, and every home device must be a heat pump, zone or
        // heat pump DHW.
        return getPassAPCHeatPumps().isNotEmpty() && getHomeDevices().size == getPassAPCHeatPumps().size + getPassAPCZones().size + getPassAPCDHW().size
    }

    override fun containsOnlyZoneControl(): Boolean {
        // Needs at least one zone control. The home count must equal zone controls plus zones plus
        // DHW.
        return getZoneControls().isNotEmpty() && getHomeDevices().size == getZoneControls().size + getPassAPCZones().size + getPassAPCDHW().size
    }

    override fun containsOnlyInterfaces(): Boolean {
        // True only when there is at least one grouped Passio and nothing else is on home.
        return getPassioGroupedByPlace().isNotEmpty() && getHomeDevices().size == getPassioGroupedByPlace().size
    }

    override fun containsPACHybrid(): Boolean {
        return getPassAPCHeatPumps().asSequence().filter {
            pacHybridFilter(it)
        }.count() > 0
    }

    override fun containsBoiler(): Boolean {
        return getPassAPCHeatPumps().asSequence().filter {
            boilerFilter(it)
        }.count() > 0
    }

    /**
     * Inline function to filter out hybrid heat pumps.
     */
    private val pacHybridFilter: (AtlanticAtlanticPassAPCHeatPump) -> Boolean = {
        it.isHybrid()
    }

    /**
     * Inline function to filter out boilers.
     */
    private val boilerFilter: (AtlanticAtlanticPassAPCHeatPump) -> Boolean = {
        it.deviceModel?.isABoiler == true
    }

    /**
     * Returns the I2G associated to a place.
     */
    override fun getI2GForPlace(placeOID: String?): AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint? {
        val devicesByPlaceMap = PlaceManager.getInstance().allDevicesByPlaceOID
        // Place keys are matched case-insensitively, and the first I2G of the place is returned
        // without any filter.
        val map = devicesByPlaceMap.asSequence().firstOrNull { it.key.equals(placeOID, true) }
        return map?.value?.asSequence()?.filterIsInstance<AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint>()?.firstOrNull()
    }

    /**
     * @param deviceUrls A list of devices urls
     * @return The I2G on top of the hierarchy, or null if no I2G on the device list
     */
    override fun getI2GWithHighestLevel(deviceUrls: List<String>): AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint? {
        var i2g: AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint? = null
        // The search starts from UNKNOWN with a strict comparison. A type whose priority is not
        // above UNKNOWN is never picked, and ties keep the first URL.
        var highestType = I2GType.UNKNOWN
        Log.e("TAG", "getI2GWithHighestLevel : " + deviceUrls.size)
        for (deviceUrl in deviceUrls) {
            // URLs that resolve to no device are skipped.
            val d: Device? = DeviceManager.getInstance().getDeviceByUrl(deviceUrl)
            val isI2G: Boolean = d is AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint
            Log.e("TAG", "Device is I2G : $isI2G")
            if (d != null && (d is AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint)) {
                val type = d.type
                Log.e("TAG", "Type : " + type + " | " + I2GType.getPriority(type) + " > " + I2GType.getPriority(highestType))
                if (I2GType.getPriority(type) > I2GType.getPriority(highestType)) {
                    i2g = d
                    highestType = type
                }
            }
        }
        return i2g
    }

    /**
     * Get the list of the I2G inside an auto room
     * (room which contains an I2G working in AUTO)
     * @param checkAutoMode true if want to check if the mode is auto, else false
     */
    override fun getAllI2GInARoom(checkAutoMode: Boolean): List<AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint> {
        val autoRoomIGSequence = DeviceManager.getInstance().allSetupDevicesExceptSensors.asSequence().filterIsInstance<AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint>().filter {
            allI2GFilter(it)
        }

        val autoRooms = ArrayList<AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint>()
        for (i2g in autoRoomIGSequence) {
            // Devices whose placeOID does not resolve to a Place are left out in both modes.
            if (EPPlaceManager.getInstance().getPlace(i2g.placeOID) != null) {
                if (checkAutoMode && i2g.operatingModeState == EPOSDevicesStates.AtlanticOperatingModeState.AUTO) {
                    autoRooms.add(i2g)
                } else if (!checkAutoMode) {
                    autoRooms.add(i2g)
                }
            }
        }
        return autoRooms
    }

    /**
     * Get the list of the I2G in the same room
     * @param placeOID the place OID
     */
    override fun getI2GInSameRoom(placeOID: String): List<AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint> {
        return DeviceAreaManager.getInstance().getDevicesByPlaceOID(placeOID).filterIsInstance<AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint>()
    }

    /**
     * Inline function to filter out devices.
     */
    private val allI2GFilter: (AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint) -> Boolean = {
        with(it) {
            // This filter uses isProgrammable, while i2gFilter uses shouldBeProgrammable.
            it.isProgrammable()
                    && !(it.type.equals(I2GType.CONNECT))
                    && !(it.type.equals(I2GType.PILOT_WIRE))
        }
    }

    /**
     * Get all the Passio device urls that are in the same room as the device
     * @param placeOID The place OID of the room the device is located in
     * @return All the passio device urls present in a room
     */
    override fun getPassiosUrlInSameRoom(placeOID: String?): List<String> {
        val passios = getPassiosInSameRoom(placeOID)
        val deviceUrls = ArrayList<String>(passios.size)
        for (device in passios) {
            deviceUrls.add(device.deviceUrl)
        }
        return deviceUrls
    }

    /**
     * Get all the Passios that are in the same room as the device
     * @param placeOID The place OID of the room the device is located in
     * @return All the passios present in a room
     */
    override fun getPassiosInSameRoom(placeOID: String?): List<AtlanticElectricalHeater> {
        // Passios with an MBLComponent or that are not Atlantic are excluded.
        return EPPlaceManager.getInstance().getDevicesByPlaceOID(placeOID, true).asSequence().filterIsInstance<AtlanticElectricalHeater>().filter {
            PassioElectricalHeaterPredicate(it) && passiosInRoomFilter(it)
        }.toList()
    }

    /**
     * Inline function to filter out devices.
     */
    private val passiosInRoomFilter: (AtlanticElectricalHeater) -> Boolean = {
        with((it)) {
            it.shouldBeProgrammable()
                    && !this.hasComponent("MBLComponent")
                    && it.isAtlantic
        }
    }

    /**
     * Method to remove abusive cross and long timeslot
     * @param passioSlots is the list of slots to parse
     */
    override fun cleanPassioSlotsList(passioSlots: List<PassioTimeSlot>): List<AtlanticTimeSlot> {
        // Consecutive COMFORT slots merge into one, and each ECO slot closes the open one. For
        // example COMFORT 6:00, ECO 9:00, COMFORT 17:00, ECO 22:00 gives 6:00-9:00 and
        // 17:00-22:00. An empty input gives an empty list.
        val cleanedSlots = ArrayList<AtlanticTimeSlot>()
        if (passioSlots.isNotEmpty()) {
            var slot = AtlanticTimeSlot()
            for (i in passioSlots.indices) {
                if (i == 0) {
                    // A leading ECO slot opens nothing, because there is no comfort period yet to
                    // close.
                    if (passioSlots[i].mode == PassioTimeSlot.PassioProgMode.ECO) {
                        continue
                    } else {
                        slot = AtlanticTimeSlot()
                        slot.startHour = passioSlots[i].startHour
                        slot.startMin = passioSlots[i].startMinute
                        if (passioSlots[i].mode == PassioTimeSlot.PassioProgMode.COMFORT) {
                            slot.description = Atlantic.APP_RESOURCES.getString(R.string.prog_comfort)
                        } else {
                            slot.description = Atlantic.APP_RESOURCES.getString(R.string.prog_eco)
                        }
                    }
                } else if (passioSlots[i].mode == PassioTimeSlot.PassioProgMode.ECO) {
                    // An ECO right after an ECO has no open slot left to close.
                    if (passioSlots[i - 1].mode == PassioTimeSlot.PassioProgMode.ECO) {
                        continue
                    }
                    // The ECO start time becomes the stop time of the open slot, and the slot is
                    // stored as a comfort period.
                    slot.stopHour = passioSlots[i].startHour
                    slot.stopMin = passioSlots[i].startMinute
                    slot.description = Atlantic.APP_RESOURCES.getString(R.string.prog_comfort)
                    cleanedSlots.add(slot)
                } else {
                    // A COMFORT right after a COMFORT is skipped so the slot opened earlier keeps
                    // running and its start time is kept.
                    if (passioSlots[i - 1].mode == PassioTimeSlot.PassioProgMode.COMFORT) {
                        continue
                    }
                    slot = AtlanticTimeSlot()
                    slot.startHour = passioSlots[i].startHour
                    slot.startMin = passioSlots[i].startMinute
                    slot.description = Atlantic.APP_RESOURCES.getString(R.string.prog_comfort)
                }
                slot.color = R.color.programmation_comfort_color
            }
            // If the day ends in COMFORT, no ECO closed the last slot, so it runs to 24:00. For
            // example a single COMFORT at 20:00 gives 20:00-24:00.
            if (passioSlots[passioSlots.size - 1].mode == PassioTimeSlot.PassioProgMode.COMFORT) {
                slot.stopHour = 24
                slot.stopMin = 0
                cleanedSlots.add(slot)
            }
        }
        return cleanedSlots
    }

    /**
     * ---------------------
     * Get I2G type helpers
     * ---------------------
     */

    /**
     * Method to get the higher type of I2G available
     */
    override fun getHigherI2GType(placeOID: String?): I2GType {
        val d = getHigherI2G(placeOID)
        return d?.type ?: I2GType.UNKNOWN
    }

    /**
     * Method to get the higher type of I2G or wireless I2G available
     */
    override fun getHigherI2G(placeOID: String?): AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint? {
        // Same rule as getI2GWithHighestLevel: strictly higher priority wins, so ties keep the
        // first device of the room.
        var i2g: AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint? = null
        var higherType = I2GType.UNKNOWN
        for (device in getI2GInSameRoom(placeOID ?: return null)) {
            val localI2GType = device.type
            if (I2GType.getPriority(localI2GType) > I2GType.getPriority(higherType)) {
                higherType = localI2GType
                i2g = device
            }
        }
        return i2g
    }

    /**
     * Returns the name of the day passed in parameters.
     * If cut is set to true, the day name is cut to its first three letters followed by a dot.
     * Ex: Monday -> Mon.
     */
    override fun getDayStrFormCalendarDay(day: Int, cut: Boolean): String {
        // The cut form takes the first three characters of the localized name plus a dot, so every
        // day string needs at least three characters. Values that are not Calendar day constants
        // give "".
        return when (day) {
            Calendar.SUNDAY -> if (!cut) Atlantic.APP_RESOURCES.getString(R.string.prog_sunday) else Atlantic.APP_RESOURCES.getString(R.string.prog_sunday).substring(0, 3) + "."
            Calendar.MONDAY -> if (!cut) Atlantic.APP_RESOURCES.getString(R.string.prog_monday) else Atlantic.APP_RESOURCES.getString(R.string.prog_monday).substring(0, 3) + "."
            Calendar.TUESDAY -> if (!cut) Atlantic.APP_RESOURCES.getString(R.string.prog_tuesday) else Atlantic.APP_RESOURCES.getString(R.string.prog_tuesday).substring(0, 3) + "."
            Calendar.WEDNESDAY -> if (!cut) Atlantic.APP_RESOURCES.getString(R.string.prog_wednesday) else Atlantic.APP_RESOURCES.getString(R.string.prog_wednesday).substring(0, 3) + "."
            Calendar.THURSDAY -> if (!cut) Atlantic.APP_RESOURCES.getString(R.string.prog_thursday) else Atlantic.APP_RESOURCES.getString(R.string.prog_thursday).substring(0, 3) + "."
            Calendar.FRIDAY -> if (!cut) Atlantic.APP_RESOURCES.getString(R.string.prog_friday) else Atlantic.APP_RESOURCES.getString(R.string.prog_friday).substring(0, 3) + "."
            Calendar.SATURDAY -> if (!cut) Atlantic.APP_RESOURCES.getString(R.string.prog_saturday) else Atlantic.APP_RESOURCES.getString(R.string.prog_saturday).substring(0, 3) + "."
            else -> {
                ""
            }
        }
    }

    /**
     * Build the start time of the slot as a "H:MM" string
     * @param slot is the slot to parse
     */
    override fun timeslotToString(slot: TimeSlot): String {
        // Only the minutes are padded. For example 7 h 5 min gives "7:05".
        var labelHour = "" + slot.startHour + ":"
        labelHour = if (slot.startMinute < 10) labelHour + "0" else labelHour
        labelHour += slot.startMinute
        return labelHour
    }

    override fun parseExpectedPresence(expectedPresence: String): String? {
        try {
            // Trailing empty parts are dropped, so "7:" has one part and returns null. "7:5" gives
            // "07:05".
            val hourMinSplit = expectedPresence.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (hourMinSplit.size == 2) {
                val hour = Integer.parseInt(hourMinSplit[0])
                val min = Integer.parseInt(hourMinSplit[1])
                return (if (hour < 10) "0" else "") + hour.toString() + ":" + if (min < 10) "0$min" else min
            }
        } catch (e: Exception) {
            // Non-numeric parts end up here, and the method returns null.
            e.printStackTrace()
        }

        return null
    }

    /**
     * Create a list that contains all the devices that are associated to a place.
     */
    override fun getSettingsDevicesInPlace(placeOID: String): List<ISettingsDevice> {
        val allDevicesInPlace = EPPlaceManager.getInstance().getDevicesByPlaceOID(placeOID)
        //Remove lost & found devices
        val inPlace = allDevicesInPlace.filter {
            settingsInPlaceFilter(placeOID, it)
        }
        return inPlace.filterIsInstance<ISettingsDevice>()
    }

    /**
     * Inline function to filter out devices.
     */
    private val settingsInPlaceFilter: (String, Device) -> Boolean = { placeOID: String, device: Device ->
        !device.isLostAndFound()
                && placeOID.equals(device.placeOID, true)
                && (device is IProgrammableDevice && device.shouldBeProgrammable() || device is AtlanticDomesticHotWaterProduction || device is AtlanticAtlanticHeatRecoveryVentilation)
    }

    override fun getDeviceFromIntent(intent: Intent?): Device? {
        if (intent == null) {
            return null
        }
        // A non-null intent must carry extras, otherwise the !! throws.
        return getDeviceFromBundle(intent.extras!!)
    }

    override fun getDeviceFromBundle(bundle: Bundle): Device? {
        // The device is looked up by the "deviceUrl" extra. A missing key returns null.
        val deviceUrl = bundle.getString("deviceUrl") ?: return null
        return DeviceManager.getInstance().getDeviceByUrl(deviceUrl)
    }

    /**
     * Format the duration handled in minutes by the wifi i2g to a readable one
     * @param duration the duration to format in minutes
     * @return formatted string
     */
    override fun getRemainingTime(context: Context, duration: Int, stringResource: Int): String {
        // Durations of at least 60 are split into hours and minutes. For example 135 gives hour 2
        // and minute 15.
        var remainingTime: String?
        if (duration >= 60) {
            val hours = duration / 60
            val minutes = duration % 60

            remainingTime = try {
                val time = StringUtils.formatString(R.string.hour_and_minutes, listOf(
                    Pair("hour", hours.toString()),
                    Pair("minute", minutes.toString())))
                // -1 means no wrapping string, so the bare time text is returned.
                if (stringResource != -1) {
                    StringUtils.formatString(stringResource, Pair("time", time))
                } else {
                    time
                }
            } catch (e: Exception) {
                ""
            }
        } else {
            remainingTime = StringUtils.formatString(R.string.remaining_minutes, Pair("minutes", "" + duration))

            remainingTime = try {
                if (stringResource != -1) {
                    StringUtils.formatString(stringResource, Pair("time", remainingTime))
                } else {
                    remainingTime
                }
            } catch (e: Exception) {
                remainingTime
            }
        }
        return remainingTime!!
    }

    override fun extractPassioUrlsFromUrlList(urls: List<String>?): List<String>{
        if (urls == null) return ArrayList()

        // Unknown URLs resolve to null, and the type check drops them. filterNotNull only narrows
        // the type.
        return urls.map {
            urlToDevice(it)
        }.filter {
            passioDeviceFilter(it)
        }.filterNotNull().map {
             deviceToUrl(it)
        }
    }

    /**
     * Inline function to get the device of an url.
     */
    private val urlToDevice: (String) -> Device? = {
        DeviceManager.getInstance().getDeviceByUrl(it)
    }

    /**
     * Inline function to filter out devices.
     */
    private val passioDeviceFilter: (Device?) -> Boolean = {
        it is AtlanticElectricalHeater
    }

    /**
     * Inline function to get the url of a device.
     */
    private val deviceToUrl: (Device) -> String = {
        it.deviceUrl
    }

    /**
     * Returns a list of the urls of the device compatible with the class given in parameter
     * @param clazz of the device
     * @return list of url
     */
    override fun getDevicesListForClass(clazz: Class<*>): MutableList<String> {
        // clazz.isInstance also matches subclasses. The search covers every device from
        // DeviceManager.devices, not only setup devices.
        return DeviceManager.getInstance().devices.asSequence().filter {
            sameClassFilter(clazz, it)
        }.map { deviceToUrl(it) }.toMutableList()
    }

    /**
     * Inline function to filter out devices.
     */
    private val sameClassFilter: (Class<*>, Device) -> Boolean = { clazz: Class<*>, device: Device ->
        clazz.isInstance(device)
    }

    /**
     * This method parse the I2G list to get those in auto mode and their associated place
     * @return the list of places with an I2G in auto mode.
     */
    override fun getI2GPlacesInAutoMode(): List<Place> {
        // Only home I2Gs in AUTO are kept, and devices whose place cannot be found are dropped.
        return getI2GGroupedByPlace().filter {
            autoModeFilter(it)
        }.mapNotNull {
            autoModePlace(it)
        }
    }

    /**
     * Inline function to filter out devices.
     */
    private val autoModeFilter: (AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint) -> Boolean = {
        it.operatingModeState == EPOSDevicesStates.AtlanticOperatingModeState.AUTO
    }

    /**
     * Inline function to get the place of a device.
     */
    private val autoModePlace: (AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint) -> Place? = {
        EPPlaceManager.getInstance().getPlace(it.placeOID)
    }

    /**
     * Compare the size of the two lists and return the devices of the new list that are not in the old one.
     *
     * @return New list of devices compare to the old one.
     */
    override fun getIntersectionOf(oldDevicesUrl: List<String>?, newDevicesUrl: List<String>?): List<String> {
        // newDevicesUrl is changed in place and returned as is, so the caller's list must be
        // mutable and loses the old URLs. For example old [a, b] and new [a, b, c] returns [c].
        if (oldDevicesUrl == null || newDevicesUrl == null) {
            return ArrayList()
        }
        // When the new list is not longer than the old one, an empty list is returned and nothing
        // is removed.
        if (oldDevicesUrl.size >= newDevicesUrl.size) {
            return ArrayList()
        }
        (newDevicesUrl as MutableList<String>).removeAll(oldDevicesUrl)
        return if (newDevicesUrl.isEmpty()) {
            ArrayList()
        } else newDevicesUrl

    }

    /**
     * This method return the number of time the VMC will change its mode while parsing a programation. If AWAY is programmed
     * AWAY mode is not written on the slots. This method allows to know if it is a one or two states prog that should be
     * displayed on the programmation view
     * @param slots that are set on the prog
     * @return the number of time the VMC will change its mode, if it will stay in AWAY mode, this number will be 1
     */
    override fun getNbStateChangesForProgVMC(slots: List<AtlanticTimeSlot>): Int {
        // Gaps between the given slots are filled with AWAY slots and the total is counted. For
        // example 8:00-12:00 and 14:00-18:00 become AWAY 0:00-8:00, 8:00-12:00, AWAY 12:00-14:00,
        // 14:00-18:00 and AWAY 18:00-24:00, which gives 5. An empty list gives 1, a single AWAY
        // slot for the whole day.
        val slotsVMC = ArrayList<VentilTimeSlot>()
        var previousSlot = VentilTimeSlot(0, 0, 0, 0)
        previousSlot.ventilProgramMode = JSONTimeProgramForVentilationParser.VentilProgramMode.AWAY
        for (slot in slots) {
            // The filler is closed at the start of the current slot. It is kept only when isEmpty
            // is false.
            previousSlot.stopHour = slot.startHour
            previousSlot.stopMinute = slot.startMin
            if (!previousSlot.isEmpty) {
                slotsVMC.add(previousSlot)
                // After it is stored, the filler is replaced by a new object so the stored slot is
                // not changed by later iterations.
                previousSlot = VentilTimeSlot(0, 0, 0, 0)
                previousSlot.ventilProgramMode = JSONTimeProgramForVentilationParser.VentilProgramMode.AWAY
            }
            val vmcSlot = VentilTimeSlot(slot.startHour, slot.startMin, slot.stopHour, slot.stopMin, JSONTimeProgramForVentilationParser.VentilProgramMode.fromString(slot.label))
            slotsVMC.add(vmcSlot)
            // The next filler starts where the current slot stops.
            previousSlot.startHour = slot.stopHour
            previousSlot.startMinute = slot.stopMin
        }
        previousSlot.stopHour = 24
        previousSlot.stopMinute = 0
        //Add the slot between the last slot and midnight unless the last slot ends at midnight
        if (previousSlot.startHour != 24) {
            slotsVMC.add(previousSlot)
        }

        return slotsVMC.size
    }

    /**
     * For example 150 gives the hours abbreviation formatted with 2 followed by "30", and 45 gives
     * "45" plus the minutes abbreviation. Zero and negative values are returned as plain numbers.
     */
    override fun getFormattedTimeValue(duration: Int): String {
        if (duration > 0) {
            val hours = duration / 60
            var minutes = duration % 60
            var formattedMinutes = ""

            // Exactly 60 gives hours 1 and minutes 60. The check below then appends no minutes, so
            // only the hour text is shown.
            if (duration == 60) {
                minutes = 60
            }

            return if (hours > 0) {
                try {
                    formattedMinutes = String.format(Locale.getDefault(), Atlantic.APP_RESOURCES.getString(R.string.hours_abbrev), hours)
                } catch (e: Exception) {
                    // Keep an empty string
                }

                if (minutes != 60 && minutes != 0) {
                    formattedMinutes += minutes.toString()
                }

                formattedMinutes
            } else {
                minutes.toString() + Atlantic.APP_RESOURCES.getString(R.string.minutes_abbrev)
            }
        }

        return duration.toString()
    }

    /**
     * Checks the creation time of the oldest device on the home.
     * @param days: the number of days to check
     * @return true if the device was added more than 'days' days ago, false if the device has less than 'days' days.
     */
    override fun hasDeviceForMoreThan(days: Int): Boolean {
        // With an empty home the result is always false.
        val devices = getHomeDevices()
        if (devices.isEmpty()) {
                return false
        } else {
            var oldestDevice = devices[0]
            if (devices.size > 1) {
                var devTime: Long = (oldestDevice as Device).creationTime
                // A strict comparison keeps the first device when several share the oldest
                // creation time.
                for (i in 1 until devices.size) {
                    val currentDevice = devices[i]
                    val currentDevTime = (currentDevice as Device).creationTime
                    if (devTime > currentDevTime) {
                        oldestDevice = currentDevice
                        devTime = currentDevTime
                    }
                }
            }
            if (oldestDevice == null) {
                return false
            } else {
                // Check days
                val today = Calendar.getInstance()
                val devTime = (oldestDevice as Device).creationTime
                // The result is true when exactly 'days' days have passed.
                return (today.daysDiff(devTime) >= days)
            }
        }
    }

}
