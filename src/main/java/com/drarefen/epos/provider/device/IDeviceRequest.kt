package com.drarefen.epos.provider.device

import com.drarefen.epos.requests.postData.EPPostDataDeleteDevice

/**
 * Requests on the devices of the setup. Every method has a default that returns -1 and sends
 * nothing, so an implementation overrides only the calls it supports.
 */
interface IDeviceRequest {

    /**
     * @param deviceURLOrNull url of one device, or null for the whole setup
     */
    fun startGetSetupRequestWithDeviceURLOrNull(deviceURLOrNull: String?): Int = -1

    fun startUpdateDeviceState(deviceUrl: String, stateName: String, stateValue: String, stateType: String): Int = -1

    fun startUpdateDeviceLabel(deviceUrl: String, label: String): Int = -1

    fun startUpdateDevice(deviceUrl: String, deviceType: String): Int = -1

    fun startUpdateDeviceControllable(deviceUrl: String, controllable: String): Int = -1

    fun startUpdateDeviceCategory(deviceUrl: String, label: String, category: String): Int = -1

    fun startRefreshAllStates(): Int = -1

    fun startDeleteDeviceSimpleREST(deviceUrl: String): Int = -1

    fun startDeleteDeviceREST(deviceUrl: String): Int = -1

    fun startDeleteDeviceREST(deviceUrl: String, postDataDeleteDevice: EPPostDataDeleteDevice?): Int = -1

    fun startDeleteDeviceSimple(deviceUrl: String): Int = -1

    fun startDeleteDevice(deviceUrl: String): Int = -1

    fun startDeleteDevice(deviceUrl: String, postDataDeleteDevice: EPPostDataDeleteDevice?): Int = -1

    fun startRelocateDevice(deviceUrl: String, placeOID: String): Int = -1

    fun startSetMetaDataForDevice(deviceUrl: String, metadata: String): Int = -1

    fun startGetAlternativeControllables(deviceUrl: String): Int = -1

    fun startGetDeviceNotUpToDate(): Int = -1

    fun startUpdateFirmwares(deviceUrls: List<String>): Int = -1

    fun startDeleteCascade(deviceUrl: String, postData: EPPostDataDeleteDevice): Int = -1
}
