package com.drarefen.epos.device

import com.drarefen.epos.device.overkiz.Untyped
import com.drarefen.epos.extension.device.DeviceParser
import org.json.JSONObject

/**
 * A simple implementation of [DeviceFactory] which assumes that device classes follow this naming
 * convention: com.drarefen.epos.device.overkiz.`WidgetName`. A widget without such a class gives
 * an [Untyped] device.
 */
open class DefaultDeviceFactory : DeviceFactory() {

    @Throws(Exception::class)
    override fun getDevice(data: JSONObject?): Device {
        if (data == null) throw IllegalArgumentException("json objects should not be null")

        val widget = DeviceParser.parseWidgetName(data)
        val deviceClass = try {
            Class.forName("com.drarefen.epos.device.overkiz.$widget")
        } catch (e: ClassNotFoundException) {
            null
        }

        // Abstract classes and classes that are not devices fall back to Untyped as well.
        if (deviceClass == null || !Device::class.java.isAssignableFrom(deviceClass) ||
            java.lang.reflect.Modifier.isAbstract(deviceClass.modifiers)
        ) {
            return Untyped(data)
        }

        // Every device class has a public constructor taking a single JSONObject.
        return deviceClass.getConstructor(JSONObject::class.java).newInstance(data) as Device
    }
}
