package com.drarefen.epos.provider.configuration.io

import org.json.JSONException

/**
 * Every method has a default body that returns -1 and sends nothing, so an implementation
 * overrides only the IO operations it supports. Any call it leaves out always yields -1.
 */
interface IIOProtocolRequest {

    /**
     * Changes the IO transfer key and propagates it.
     *
     * @param gatewayId : Change and propagate the IO transfer key of the specified receiver gateway to the other gateways.
     */
    fun startChangeAndPropagateTransferKey(gatewayId: String): Int {
        // -1 here means no request was built, so no key is changed or propagated.
        return -1
    }

    /**
     * Discover actuators connected to IO boxes.
     *
     * @param gatewayId
     */
    fun startDiscoverActuators(gatewayId: String): Int {
        return -1
    }


    /**
     * Start looking for a new IO actuator target device by using a one way remote controller.
     *
     * @param gatewayId : gateway ID
     */
    fun startDiscoverActuatorsUsingOneWayRemoteController(gatewayId: String): Int {
        return -1
    }

    /**
     * To Discover a pulse counter connected on IO.
     *
     * @param gatewayId   : Gateway Key
     * @param category    : sensor category
     * @param scaleFactor : units of energy / water per impulse.
     */
    fun startDiscoverPulseSensor(gatewayId: String, category: Int, scaleFactor: Int): Int {
        return -1
    }

    /**
     * Discover a gas pulse sensor connected on IO boxes.
     *
     * @param gatewayId
     * @param deviceAddress
     * @param usedForCooking
     * @param usedForDHW
     * @param peopleCount
     */
    @Throws(JSONException::class)
    fun startDiscoverPulseSensorGas(gatewayId: String, deviceAddress: String, usedForCooking: Boolean, usedForDHW: Boolean, peopleCount: Int): Int {
        // @Throws only adds JSONException to the throws clause seen by Java callers. This default
        // never throws, but an override that builds a JSON body may.
        return -1
    }

    /**
     * Discover sensors connected to IO boxes.
     *
     * @param gatewayId
     */
    fun startDiscoverSensors(gatewayId: String): Int {
        return -1
    }

    /**
     * Discover sensors connected to IO boxes.
     *
     * @param gatewayId
     */
    fun startDiscoverSensorsSimple(gatewayId: String): Int {
        return -1
    }

    /**
     * Discover IO peripherals connected on IO box (modules, actuators, sensors)
     *
     * @param gatewayId
     */
    fun startIODiscover(gatewayId: String): Int {
        return -1
    }

    /**
     * Discover IO peripherals connected on IO box (modules, actuators, sensors)
     *
     * @param gatewayId
     */
    fun startIODiscoverInSystem(gatewayId: String): Int {
        return -1
    }

    /**
     * Discover peripherals when configuring a new One Way RC, set in IO mode.
     *
     * @param gatewayId
     */
    fun startIODiscoverOneWay(gatewayId: String): Int {
        return -1
    }

    /**
     * Start looking for new device that are in linkMode.
     *
     * @param gatewayId
     */
    fun startIODiscoverSomfy(gatewayId: String): Int {
        return -1
    }

    /**
     * Send the new transfer key to all unsecure IO modules added in the system.
     *
     * @param gatewayId
     */
    fun startIOSendTransferKey(gatewayId: String): Int {
        return -1
    }

    /**
     * Unsubscribe an IO sensor.
     *
     * @param deviceUrl
     * @param gatewayId
     */
    fun startIOUnsubscribeSensor(deviceUrl: String, gatewayId: String): Int {
        return -1
    }

    /**
     * Put an IO module in open mode.
     *
     * @param gatewayId
     * @param deviceAddress : address of the IO module.
     */
    fun startOpenDeviceInRCM(gatewayId: String, deviceAddress: String): Int {
        return -1
    }

    /**
     * Propagate the io transfer key.
     *
     * @param gatewayId      : Propagate the IO transfer key to the other gateways.
     * @param saveMasterNode : Update receiver gateway's transfer key if true.
     * @param propagate      : Starts the propagation of the IO transfer key if true.
     */
    fun startPropagateTransferKey(gatewayId: String, saveMasterNode: Boolean, propagate: Boolean): Int {
        // With the default, neither saveMasterNode nor propagate has any effect. Both flags only
        // matter in an override.
        return -1
    }

    /**
     * Revert to the current transfer key.
     *
     * @param gatewayId : Revert all the current and old transfer keys in order to use them for a restore.
     */
    fun startRevertToCurrentKey(gatewayId: String): Int {
        return -1
    }

    /**
     * Send the io transfer key to IO modules.
     *
     * @param gatewayId         : gateway ID
     * @param ioActuatorDevices : IO actuator devices
     */
    fun startSendIOKeyToDevices(gatewayId: String, ioActuatorDevices: List<String>?): Int {
        // The list is nullable, so an override must handle null as well as an empty list. The
        // default ignores both arguments.
        return -1
    }

    /**
     * Send the system table.
     *
     * @param gatewayId         : gateway ID
     * @param controllerAddress : address of the controller.
     */
    @Throws(JSONException::class)
    fun startSendSystemTable(gatewayId: String, controllerAddress: String): Int {
        // This overload has no URL list. The overload below takes the actuator URLs first, so the
        // argument order decides which one is called.
        return -1
    }

    /**
     * Send the system table.
     *
     * @param urls              : urls of the actuators of the rows
     * @param gatewayId         : gateway ID
     * @param controllerAddress : address of the controller.
     */
    fun startSendSystemTable(urls: List<String>, gatewayId: String, controllerAddress: String): Int {
        return -1
    }

    /**
     * Set the new state of a device and start/stop looking for One Way RC that should be black listed
     *
     * @param gatewayId
     * @param actuatorAddresses
     * @param searchForController
     * @param state
     */
    fun startSetConfigState(
        gatewayId: String,
        actuatorAddresses: List<String>,
        searchForController: Boolean,
        state: Int
    ): Int {
        // The default ignores state and searchForController. Their meaning rests entirely on the
        // override.
        return -1
    }

    /**
     * Takes all the IO modules in open mode if the variable <code>propagate</code> is true.
     *
     * @param gatewayId
     * @param propagate : Based on this the command is introduced to open all the IO modules (if the value is true) or not.
     */
    fun startTransferKey(gatewayId: String, propagate: Boolean): Int {
        // The default does nothing whether propagate is true or false.
        return -1
    }

}
