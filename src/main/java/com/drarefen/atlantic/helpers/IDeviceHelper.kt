/*
 * Declares the device-query contract: formatting of durations and time slots, checks on which
 * device kinds are present, and lookups that return typed device lists filtered by room,
 * capability or model. Most queries take no arguments, so an implementation must answer them from
 * device state it holds rather than from anything the caller passes in.
 */
package com.drarefen.atlantic.helpers

import android.content.Context
import android.content.Intent
import android.os.Bundle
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
import com.drarefen.atlantic.models.AtlanticTimeSlot
import com.drarefen.epos.device.Device
import com.drarefen.epos.device.overkiz.AtlanticElectricalHeater
import com.drarefen.epos.device.overkiz.AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint
import com.drarefen.epos.device.overkiz.CumulativeElectricPowerConsumptionSensor
import com.drarefen.epos.models.PassioTimeSlot
import com.drarefen.epos.models.Place
import com.drarefen.epos.models.TimeSlot

/**
 * No member has a default body, so an implementer must provide every one of them.
 */
interface IDeviceHelper {
    /**
     * Utils
     */
    fun getFormattedTimeValue(duration: Int): String?
    fun getRemainingTime(context: Context, duration: Int, stringResource: Int): String?
    fun timeslotToString(slot: TimeSlot): String?
    fun getIntersectionOf(oldDevicesUrl: List<String>?, newDevicesUrl: List<String>?): List<String?>

    /**
     * Extracts Url of all Passio from a list of urls
     *
     * @param urls the urls to be treated
     * @return List of passio urls
     */
    fun extractPassioUrlsFromUrlList(urls: List<String>?): List<String>
    /**
     * Converts a non-null list of PassioTimeSlot into AtlanticTimeSlot values.
     */
    fun cleanPassioSlotsList(passioSlots: List<PassioTimeSlot>): List<AtlanticTimeSlot>
    fun getDayStrFormCalendarDay(day: Int, cut: Boolean): String
    /**
     * Produces an Int count from a non-null list of AtlanticTimeSlot.
     */
    fun getNbStateChangesForProgVMC(slots: List<AtlanticTimeSlot>): Int

    /**
     * Parses an expected presence date.
     *
     * @param expectedPresence to parse
     */
    fun parseExpectedPresence(expectedPresence: String): String?

    /**
     * Helpers containing support
     */
    fun containsBoiler(): Boolean
    /**
     * These contains checks take no input, so their answers depend only on the implementer's
     * current device set.
     */
    fun containsPACHybrid(): Boolean
    fun containsOnlyInterfaces(): Boolean
    fun containsOnlyHeaters(): Boolean
    fun containsOnlyHeatPump(): Boolean
    fun containsOnlyZoneControl(): Boolean

    /**
     * Device lists
     */
    fun getDevicesNotInARoom(): Int
    fun hasDeviceForMoreThan(days: Int): Boolean
    /**
     * Elements may be null here, while getHomeDevicesOrdered returns non-null IHomeDevice values,
     * so callers of this method must handle null entries.
     */
    fun getHomeDevices(): List<IHomeDevice?>
    fun getProgrammableDevices(): List<IProgrammableDevice>
    fun getAbsenceDevices(): List<IAbsenceDevice>
    /**
     * These same-room lookups require a non-null placeOID, whereas getHigherI2G, getI2GForPlace
     * and the Passio room queries accept null.
     */
    fun getLightInSameRoom(placeOID: String): List<AtlanticDimmerLight?>
    fun getI2GInSameRoom(placeOID: String): List<AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint>

    /**
     * Devices Lists for settings
     */
    fun getSettingsDevices(): List<ISettingsDevice>
    fun getRefreshStatesDevices(): List<IRefreshStatesDevice>
    fun getSettingsDevicesInPlace(placeOID: String): List<ISettingsDevice>
    /**
     * Both ignoreDeviceUrl and placeId are nullable, so implementations must cope with a null for
     * either.
     */
    fun getProgDevicesInSameRoom(ignoreDeviceUrl: String?, placeId: String?): List<IProgrammableDevice>

    /**
     * Interactions list
     */
    fun getHomeDevicesOrdered(): List<IHomeDevice>
    fun getI2GWifis(): List<AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpointMBLComponent>
    fun getI2GPlacesInAutoMode(): List<Place>
    /**
     * The result is nullable, but getHigherI2GType returns a non-null I2GType for the same
     * nullable placeOID, so it must produce a value even when this method would give null.
     */
    fun getHigherI2G(placeOID: String?): AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint?
    fun getHigherI2GType(placeOID: String?): AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint.I2GType
    fun getI2GGroupedByPlace(): List<AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint>
    fun getPassAPCDHW(): List<AtlanticAtlanticPassAPCDHW>
    fun getTowelDryers(): List<AtlanticAtlanticElectricalTowelDryer>
    fun getDHWDevices(): List<AtlanticDomesticHotWaterProduction>
    fun getZoneControls(): List<AtlanticAtlanticPassAPCZoneControl>
    fun getPassAPCHeatPumps(): List<AtlanticAtlanticPassAPCHeatPump>
    fun getPassAPCZones(): List<AtlanticPassAPCZone>
    fun getI2GForPlace(placeOID: String?): AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint?
    fun getAllI2GInARoom(checkAutoMode: Boolean): List<AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint>
    /**
     * Takes a non-null list of urls but may return null, so callers must check the result.
     */
    fun getI2GWithHighestLevel(deviceUrls: List<String>): AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint?
    fun getVMCDevices(): List<AtlanticAtlanticHeatRecoveryVentilation>
    /**
     * Elements are nullable here, unlike getPassiosInSameRoom, whose AtlanticElectricalHeater
     * values are non-null.
     */
    fun getPassioGroupedByPlace(): List<AtlanticAtlanticElectricalHeater?>
    fun getPassiosInSameRoom(placeOID: String?): List<AtlanticElectricalHeater>
    /**
     * Accepts a nullable placeOID and returns urls as nullable strings.
     */
    fun getPassiosUrlInSameRoom(placeOID: String?): List<String?>

    /**
     * Device From Intent
     */
    fun getDeviceFromIntent(intent: Intent?): Device?
    fun getDeviceFromBundle(bundle: Bundle): Device?

    fun getDHWCumulativeElectricPowerConsumptionSensors(): List<CumulativeElectricPowerConsumptionSensor>
    /**
     * Returns an Int position of deviceURL within the list the caller passes in.
     */
    fun getDevicePosition(devices: List<IHomeDevice>, deviceURL: String): Int
    /**
     * The result is a MutableList, so callers may add or remove entries.
     */
    fun getDevicesListForClass(clazz: Class<*>): MutableList<String>
}
