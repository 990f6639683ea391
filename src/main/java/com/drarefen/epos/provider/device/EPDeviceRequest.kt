/*
 * Static entry points for the device requests of the setup. Each one forwards its arguments
 * unchanged to the IDeviceRequest that Factory.provide() returns and hands back that object's Int.
 * Offline mode uses DeviceRequestOffline.instance and online mode uses
 * DeviceRequestOnline.instance; both are reached through an instance property rather than being
 * objects. Any method an implementation does not override returns the IDeviceRequest default -1.
 * No state is kept here, and the implementation is looked up again on each call.
 */
package com.drarefen.epos.provider.device

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.provider.IProvider
import com.drarefen.epos.requests.postData.EPPostDataDeleteDevice

/**
 * Proxy class for [IDeviceRequest] implementations.
 */
class EPDeviceRequest {

    /**
     * JvmStatic exposes each wrapper as a static method of EPDeviceRequest for Java callers.
     */
    companion object {

        @JvmStatic
        fun startGetSetupRequestWithDeviceURLOrNull(deviceURLOrNull: String?): Int =
            Factory.provide().startGetSetupRequestWithDeviceURLOrNull(deviceURLOrNull)

        @JvmStatic
        fun startUpdateDeviceState(deviceUrl: String, stateName: String, stateValue: String, stateType: String): Int =
            Factory.provide().startUpdateDeviceState(deviceUrl, stateName, stateValue, stateType)

        @JvmStatic
        fun startUpdateDeviceLabel(deviceUrl: String, label: String): Int =
            Factory.provide().startUpdateDeviceLabel(deviceUrl, label)

        @JvmStatic
        fun startUpdateDevice(deviceUrl: String, deviceType: String): Int =
            Factory.provide().startUpdateDevice(deviceUrl, deviceType)

        @JvmStatic
        fun startUpdateDeviceControllable(deviceUrl: String, controllable: String): Int =
            Factory.provide().startUpdateDeviceControllable(deviceUrl, controllable)

        @JvmStatic
        fun startUpdateDeviceCategory(deviceUrl: String, label: String, category: String): Int =
            Factory.provide().startUpdateDeviceCategory(deviceUrl, label, category)

        @JvmStatic
        fun startRefreshAllStates(): Int = Factory.provide().startRefreshAllStates()

        /**
         * There are four delete entry points plus two overloads, and each maps to the
         * implementation method of the same name and argument count. The entry point the caller
         * picks therefore decides which request is built.
         */
        @JvmStatic
        fun startDeleteDeviceSimpleREST(deviceUrl: String): Int =
            Factory.provide().startDeleteDeviceSimpleREST(deviceUrl)

        @JvmStatic
        fun startDeleteDeviceREST(deviceUrl: String): Int = Factory.provide().startDeleteDeviceREST(deviceUrl)

        /**
         * A null postDataDeleteDevice is passed through unchanged, so the implementation decides
         * what null means.
         */
        @JvmStatic
        fun startDeleteDeviceREST(deviceUrl: String, postDataDeleteDevice: EPPostDataDeleteDevice?): Int =
            Factory.provide().startDeleteDeviceREST(deviceUrl, postDataDeleteDevice)

        @JvmStatic
        fun startDeleteDeviceSimple(deviceUrl: String): Int = Factory.provide().startDeleteDeviceSimple(deviceUrl)

        @JvmStatic
        fun startDeleteDevice(deviceUrl: String): Int = Factory.provide().startDeleteDevice(deviceUrl)

        @JvmStatic
        fun startDeleteDevice(deviceUrl: String, postDataDeleteDevice: EPPostDataDeleteDevice?): Int =
            Factory.provide().startDeleteDevice(deviceUrl, postDataDeleteDevice)

        @JvmStatic
        fun startRelocateDevice(deviceUrl: String, placeOID: String): Int =
            Factory.provide().startRelocateDevice(deviceUrl, placeOID)

        @JvmStatic
        fun startSetMetaDataForDevice(deviceUrl: String, metadata: String): Int =
            Factory.provide().startSetMetaDataForDevice(deviceUrl, metadata)

        @JvmStatic
        fun startGetAlternativeControllables(deviceUrl: String): Int =
            Factory.provide().startGetAlternativeControllables(deviceUrl)

        @JvmStatic
        fun startGetDeviceNotUpToDate(): Int = Factory.provide().startGetDeviceNotUpToDate()

        /**
         * deviceUrls is forwarded as given; an empty list is not filtered out here.
         */
        @JvmStatic
        fun startUpdateFirmwares(deviceUrls: List<String>): Int = Factory.provide().startUpdateFirmwares(deviceUrls)

        /**
         * Unlike the delete overloads, startDeleteCascade requires a non-null postData.
         */
        @JvmStatic
        fun startDeleteCascade(deviceUrl: String, postData: EPPostDataDeleteDevice): Int =
            Factory.provide().startDeleteCascade(deviceUrl, postData)

        object Factory : IProvider<IDeviceRequest> {
            /**
             * Chosen on every call, so a change of EPOSAgent.isOffLine applies to the next request.
             */
            override fun provide(): IDeviceRequest =
                if (EPOSAgent.isOffLine()) DeviceRequestOffline.instance else DeviceRequestOnline.instance
        }
    }
}
