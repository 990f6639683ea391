/*
 * Stands in for the gateway's device requests by changing the device objects DeviceManager already
 * holds and then firing its listener callbacks, so callers get the same events a server answer
 * would trigger. The label, type and controllable updates look a device up by URL, set one field
 * and call notifyDeviceEvent. An unknown URL changes nothing and fires nothing, yet still returns
 * 0. The delete calls change no state: they only schedule notifyDeviceEvent three seconds later
 * and return -1. Relocation and metadata write their field and then call notifyDeviceUpdated.
 */
package com.drarefen.epos.provider.device

import android.os.Handler

import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.PlaceManager
import com.drarefen.epos.requests.postData.EPPostDataDeleteDevice

class DeviceRequestOffline : IDeviceRequest {

    companion object {
        /**
         * Marked volatile so that a thread reading it outside the lock sees a fully built
         * instance.
         */
        @Volatile
        private var INSTANCE: DeviceRequestOffline? = null

        @JvmStatic
        val instance: DeviceRequestOffline
            get() = INSTANCE ?: synchronized(this) {
                // The null check is repeated under the lock, so two threads that both saw null on
                // the first check still create only one instance.
                INSTANCE ?: DeviceRequestOffline().also { INSTANCE = it }
            }
    }

    // --
    // region -- UPDATE
    // --
    override fun startUpdateDeviceLabel(deviceUrl: String, label: String): Int {
        val manager = DeviceManager.getInstance()
        manager.getDeviceByUrl(deviceUrl)?.let { device ->
            device.label = label
            // The event is fired after the field is set, so listeners read the new label.
            manager.notifyDeviceEvent(device.deviceUrl)
        }
        return 0
    }

    override fun startUpdateDevice(deviceUrl: String, deviceType: String): Int {
        val manager = DeviceManager.getInstance()
        manager.getDeviceByUrl(deviceUrl)?.let { device ->
            device.widget = deviceType
            manager.notifyDeviceEvent(device.deviceUrl)
        }
        return 0
    }

    override fun startUpdateDeviceControllable(deviceUrl: String, controllable: String): Int {
        val manager = DeviceManager.getInstance()
        manager.getDeviceByUrl(deviceUrl)?.let { device ->
            device.controllable = controllable
            manager.notifyDeviceEvent(device.deviceUrl)
        }
        return 0
    }
    // --
    // endregion -- UPDATE
    // --

    // --
    // region -- DELETE
    // --
    override fun startDeleteDevice(deviceUrl: String): Int {
        // All three one-argument delete variants build this same body, which purges history but
        // keeps subsystems, and all go to the two-argument startDeleteDevice rather than the REST
        // overload.
        val postDataDeleteDevice = EPPostDataDeleteDevice()
        postDataDeleteDevice.isPurgeAllHistory = true
        postDataDeleteDevice.isDeleteAllSubSystem = false
        return startDeleteDevice(deviceUrl, postDataDeleteDevice)
    }

    override fun startDeleteDeviceREST(deviceUrl: String): Int {
        val postDataDeleteDevice = EPPostDataDeleteDevice()
        postDataDeleteDevice.isPurgeAllHistory = true
        postDataDeleteDevice.isDeleteAllSubSystem = false
        return startDeleteDevice(deviceUrl, postDataDeleteDevice)
    }

    override fun startDeleteDeviceSimpleREST(deviceUrl: String): Int {
        val postDataDeleteDevice = EPPostDataDeleteDevice()
        postDataDeleteDevice.isPurgeAllHistory = true
        postDataDeleteDevice.isDeleteAllSubSystem = false
        return startDeleteDevice(deviceUrl, postDataDeleteDevice)
    }

    /**
     * The device stays in DeviceManager; only the event is fired.
     */
    override fun startDeleteDeviceREST(deviceUrl: String, postDataDeleteDevice: EPPostDataDeleteDevice?): Int {
        // Simulates the gateway answer after a short delay
        Handler().postDelayed({
            DeviceManager.getInstance().notifyDeviceEvent(deviceUrl)
        }, 3000)
        return -1
    }

    /**
     * Handler() binds to the calling thread's Looper, so the caller must run on a thread that has
     * one, and the callback runs on that thread 3000 ms later. The -1 is returned at once, before
     * the notification.
     */
    override fun startDeleteDevice(deviceUrl: String, postDataDeleteDevice: EPPostDataDeleteDevice?): Int {
        // Simulates the gateway answer after a short delay
        Handler().postDelayed({
            DeviceManager.getInstance().notifyDeviceEvent(deviceUrl)
        }, 3000)
        return -1
    }

    // --
    // endregion -- DELETE
    // --

    // --
    // region -- POST
    // --
    override fun startRelocateDevice(deviceURL: String, placeOID: String): Int {
        // An unknown URL skips this write.
        DeviceManager.getInstance().getDeviceByUrl(deviceURL)?.let { device ->
            device.placeOID = placeOID
        }
        // The device is fetched again and forced non-null, so the URL must belong to a device that
        // DeviceManager holds. PlaceManager then receives the object with its new placeOID already
        // set.
        PlaceManager.getInstance().addDevice(DeviceManager.getInstance().getDeviceByUrl(deviceURL)!!)
        // Listeners are told the device was updated, as the gateway's answer tells them online,
        // only after PlaceManager holds it.
        DeviceManager.getInstance().notifyDeviceUpdated(deviceURL)
        return 0
    }

    override fun startSetMetaDataForDevice(deviceUrl: String, metadata: String): Int {
        DeviceManager.getInstance().getDeviceByUrl(deviceUrl)?.let { device ->
            device.metadata = metadata
        }
        // Called even when no device matched the URL and nothing was written.
        DeviceManager.getInstance().notifyDeviceUpdated(deviceUrl)
        return 0
    }

    // --
    // endregion -- POST
    // --
}
