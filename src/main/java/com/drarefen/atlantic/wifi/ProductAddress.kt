package com.drarefen.atlantic.wifi

/**
 * Where the app reaches a product on the product's own access point. [resolve] takes the fixed
 * "host" or "host:port" the code names for it; the system property "product.<that address>"
 * points it at another one, e.g. -Dproduct.192.168.1.99:9998=127.0.0.1:9998 for a stand-in on
 * this machine.
 */
object ProductAddress {

    @JvmStatic
    fun resolve(address: String): String = System.getProperty("product.$address") ?: address
}
