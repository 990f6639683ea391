/*
 * Holds the settings for one engine instance: the Android context, the factories for request
 * managers, devices, UI classes and OGP features, and the comparators used to order devices and UI
 * classes. It also holds the logger and a flag for writing JSON responses to storage, plus a
 * nested request-settings block. That block picks how the shared `EPRequestManager` is created and
 * may carry keystore and user-agent data. Each field is mutable, so it can be replaced after
 * construction but before the settings are applied.
 */
package com.drarefen.epos.agent

import android.content.Context
import com.android.volley.toolbox.BaseHttpStack
import com.drarefen.epos.device.DefaultDeviceFactory
import com.drarefen.epos.device.DefaultOGPFeatureFactory
import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceComparator
import com.drarefen.epos.device.DeviceFactory
import com.drarefen.epos.device.OGPFeatureFactory
import com.drarefen.epos.logger.DefaultLogger
import com.drarefen.epos.logger.ILog
import com.drarefen.epos.requests.DefaultEPOSRequestManagerFactory
import com.drarefen.epos.requests.EPOSRequestManagerFactory
import com.drarefen.epos.requests.EPRequestManager
import com.drarefen.epos.uiclass.DefaultUiClassFactory
import com.drarefen.epos.uiclass.UiClass
import com.drarefen.epos.uiclass.UiClassComparator
import com.drarefen.epos.uiclass.UiClassFactory
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSocketFactory

/**
 * Custom configuration of EPOS engine instance.
 */
data class EposConfig(
    val context: Context,
    var requestManagerFactory: EPOSRequestManagerFactory = DefaultEPOSRequestManagerFactory(),
    var deviceFactory: DeviceFactory = DefaultDeviceFactory(),
    var uiClassFactory: UiClassFactory = DefaultUiClassFactory(),
    var ogpFeatureFactory: OGPFeatureFactory = DefaultOGPFeatureFactory(),
    var requestDefaults: RequestSettings = RequestSettings(),
    /**
     * Comparator for the devices.
     */
    var deviceComparator: java.util.Comparator<Device> = DeviceComparator(),
    /**
     * Comparator for ui classes.
     */
    var uiClassComparator: java.util.Comparator<UiClass> = UiClassComparator(),
    /**
     * Default logger, can be replaced by custom instance in config.
     */
    var logger: ILog = DefaultLogger,
    internal var logJsonResponseToStorage: Boolean = false,
) {


    /**
     * Pairs the way the request manager is created with optional certificate data. A null
     * `requestSettings` means no keystore handler or user-agent suffix is applied.
     */
    data class RequestSettings(
        var instanceType: InstanceType = InstanceType.Default,
        var requestSettings: TrustedCertificate? = null
    ) {

        /**
         * Because the type is sealed, the `when` in `createRequestManagerInstance` covers every
         * case. Adding a subtype needs a matching branch there.
         */
        sealed class InstanceType {
            object Default : InstanceType()
            /**
             * Hands a caller-supplied Volley `BaseHttpStack` to the request manager.
             */
            class BaseStack(val httpStack: BaseHttpStack) : InstanceType()
            /**
             * The verifier and socket factory are always passed together to the same
             * `createInstance` overload.
             */
            class Verifier(
                val hostnameVerifier: HostnameVerifier,
                val sslSocketFactory: SSLSocketFactory
            ) : InstanceType()

            /**
             * Returns nothing; it only triggers `EPRequestManager.createInstance`, using the
             * overload that matches the subtype. Later code reaches the result through
             * `EPRequestManager.getInstance()`.
             */
            fun createRequestManagerInstance(context: Context) {
                when (this) {
                    is Default -> {
                        EPRequestManager.createInstance(context)
                    }

                    is BaseStack -> {
                        EPRequestManager.createInstance(
                            context,
                            this.httpStack
                        )
                    }

                    is Verifier -> {
                        EPRequestManager.createInstance(
                            context,
                            this.hostnameVerifier,
                            this.sslSocketFactory
                        )
                    }
                }
            }
        }

        /**
         * Fields start at 0 and empty text and are filled by the `trustedCertificate` builder
         * block.
         */
        data class TrustedCertificate(
            var keystoreId: Int = 0,
            var keystorePassword: String = "",
            var userAgentAppending: String = "",
        )

    }
}
