/*
 * Lists the device kinds offered for pairing, each with a label string resource and an icon
 * drawable. Every constant must supply getPairingFragment, which builds a new PairingFragment
 * subclass and sets its deviceType to the constant itself, so one fragment class can serve several
 * types. Optional overrides add a sub-type list with a title resource, or a different first
 * activity class. The companion fromDeviceUrl works in the other direction: it looks up an
 * existing device URL through DeviceManager and resolves it to a type.
 */
package com.drarefen.atlantic.models

import android.os.Bundle
import androidx.annotation.DrawableRes

import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.pairing.PairingActivity
import com.drarefen.atlantic.activities.pairing.devices.waterdrop.WaterDropGlobalInstructionActivity
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeater
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint
import com.drarefen.atlantic.fragments.pairing.devices.PairingFragment
import com.drarefen.atlantic.fragments.pairing.devices.dhw.HotWaterPairingFragment
import com.drarefen.atlantic.fragments.pairing.devices.i2g.I2GPairingFragment
import com.drarefen.atlantic.fragments.pairing.devices.pac.HeatPumpInstructionFragment
import com.drarefen.atlantic.fragments.pairing.devices.pac.PACPairingFragment
import com.drarefen.atlantic.fragments.pairing.devices.passio.PassioPairingFragment
import com.drarefen.atlantic.fragments.pairing.devices.toweldryer.TowelDryerPairingFragment
import com.drarefen.atlantic.fragments.pairing.devices.ventil.VentilPairingFragment
import com.drarefen.atlantic.managers.ATAccountManager
import com.drarefen.epos.manager.DeviceManager

import java.io.Serializable

/**
 * Each constant has its own body overriding the abstract getPairingFragment; a constant that
 * overrides nothing else falls back to an empty sub-type list, title -1 and PairingActivity.
 */
enum class DeviceType(val stringResource: Int, @DrawableRes val iconResource: Int): Serializable {

    I2G(R.string.device_type_connected_heater, R.drawable.ic_heater){
        override fun getPairingFragment(): PairingFragment {
            val fragment = I2GPairingFragment()
            // Inside a constant's body, this is the constant itself, so the fragment records that
            // it was started for I2G.
            fragment.deviceType = this
            return fragment
        }

        override fun getSubTypes(): List<DeviceSubType> {
            // BD1 is offered only when ATAccountManager.canAddWifiDevice() returns true; otherwise
            // the list has two entries, I2G and I2G_WITH_PASSIO. The check runs on every call, so
            // two calls can return different lists.
            return if(ATAccountManager.canAddWifiDevice()) {
                listOf(DeviceSubType.I2G, DeviceSubType.I2G_WITH_PASSIO, DeviceSubType.BD1)
            } else {
                listOf(DeviceSubType.I2G, DeviceSubType.I2G_WITH_PASSIO)
            }
        }
        // Goes with getSubTypes: a type that returns sub-types also supplies this title in place
        // of the default -1.
        override fun getSubTypeTitle(): Int {
            return R.string.select_heater_type
        }
    },
    TOWEL_DRYER(R.string.device_type_towel_dryer, R.drawable.ic_towel_dryer) {
        override fun getPairingFragment(): PairingFragment {
            val fragment = TowelDryerPairingFragment()
            fragment.deviceType = this
            return fragment
        }

        override fun getSubTypes() = listOf(DeviceSubType.TOWEL_DRYER, DeviceSubType.TOWEL_DRYER_WITH_PASSIO)
        override fun getSubTypeTitle() = R.string.select_towel_dryer_type
    },
    /**
     * Overrides neither getSubTypes nor getSubTypeTitle, so PASSIO reports an empty list and -1.
     */
    PASSIO(R.string.device_type_passio, R.drawable.ic_connected_interface){
        override fun getPairingFragment(): PairingFragment {
            val fragment = PassioPairingFragment()
            fragment.deviceType = this
            return fragment
        }
    },
    ECS(R.string.device_type_hot_water, R.drawable.ic_dhw){
        override fun getPairingFragment(): PairingFragment {
            // ECS, DHW_ELECTRICAL and DHW_THERMODYNAMIC all build HotWaterPairingFragment, so
            // deviceType is the only thing telling the fragment which of them it serves.
            val fragment = HotWaterPairingFragment()
            fragment.deviceType = this
            return fragment
        }

        // The only override of getFirstActivityClass; every other type starts with
        // PairingActivity.
        override fun getFirstActivityClass() = WaterDropGlobalInstructionActivity::class.java
    },
    ZONE_CONTROL(R.string.device_type_zone_control, R.drawable.ic_zone_control) {
        override fun getPairingFragment(): PairingFragment {
            // Same fragment class as HEATPUMP_HYBRID, but with no arguments bundle.
            val fragment = PACPairingFragment()
            fragment.deviceType = this
            return fragment
        }
    },
    DHW_ELECTRICAL(R.string.device_type_hot_water, R.drawable.ic_dhw){
        override fun getPairingFragment(): PairingFragment {
            val fragment = HotWaterPairingFragment()
            fragment.deviceType = this
            return fragment
        }
    },
    DHW_THERMODYNAMIC(R.string.device_type_hot_water, R.drawable.ic_dhw) {
        override fun getPairingFragment(): PairingFragment {
            val fragment = HotWaterPairingFragment()
            fragment.deviceType = this
            return fragment
        }

    },
    BOILER(R.string.device_type_boiler, R.drawable.ic_boiler) {
        override fun getPairingFragment(): PairingFragment {
            // BOILER and HEAT_PUMP share HeatPumpInstructionFragment and differ only by
            // deviceType.
            val fragment = HeatPumpInstructionFragment()
            fragment.deviceType = this
            return fragment
        }
    },
    HEAT_PUMP(R.string.device_type_pass_apc, R.drawable.ic_pac) {
        override fun getPairingFragment(): PairingFragment {
            val fragment = HeatPumpInstructionFragment()
            fragment.deviceType = this
            return fragment
        }
    },
    HEATPUMP_HYBRID(R.string.device_type_heatpump_hybrid, R.drawable.ic_pac_hybrid) {
        override fun getPairingFragment(): PairingFragment {
            val fragment = PACPairingFragment()
            // Arguments are attached while the fragment is newly created, before any transaction
            // adds it; the "type" entry is what separates this fragment from the one ZONE_CONTROL
            // builds.
            val bundle = Bundle()
            bundle.putString("type", "a75")
            fragment.arguments = bundle
            fragment.deviceType = this
            return fragment
        }
    },
    VMC(R.string.device_type_vmc, R.drawable.ic_vmc) {
        override fun getPairingFragment(): PairingFragment {
            val fragment = VentilPairingFragment()
            fragment.deviceType = this
            return fragment
        }
    };

    /**
     * Default for types that have no sub-type step.
     */
    open fun getSubTypes(): List<DeviceSubType> {
        return emptyList()
    }
    abstract fun getPairingFragment(): PairingFragment
    // -1 when the type has no sub type selection
    open fun getSubTypeTitle(): Int {
        return -1
    }
    /**
     * Typed as Class<*> so an override can return any activity class.
     */
    open fun getFirstActivityClass(): Class<*> {
        return PairingActivity::class.java
    }
    companion object {
        /**
         * Returns null for a null URL, for a URL DeviceManager does not resolve, and for a device
         * of neither heater class. The is checks run top to bottom, so an object matching both
         * classes resolves to PASSIO.
         */
        fun fromDeviceUrl(deviceUrl: String?): DeviceType? {

            deviceUrl ?: return null

            val device = DeviceManager.getInstance().getDeviceByUrl(deviceUrl)

            return when (device) {
                null -> null
                is AtlanticAtlanticElectricalHeater -> PASSIO
                is AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint -> I2G
                else -> null
            }
        }
    }
}
