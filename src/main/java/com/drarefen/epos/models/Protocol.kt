/*
 * Maps device protocols between numeric ids, scheme strings and enum constants, and tests device
 * URLs by their URI scheme. Several constants share an id and a string, such as ZIGBEE and Zigbee.
 * Lookups scan values() in declaration order and return the first match, so the upper-case
 * constant wins, and anything unmatched resolves to UNKNOWN.
 */
package com.drarefen.epos.models

import java.net.URI
import java.net.URISyntaxException

@Suppress("unused")
enum class Protocol(val id: Int, val protocolString: String) {
    UNKNOWN(-1, ""),
    ARISTON(49, "ariston"),
    AURORA(34,"aurora"),
    AXIS(9, "axis"),
    BFT(47,"bft"),
    CAMERA(13, "camera"),
    Camera(13, "camera"),
    DEDIETRICHSTC(58,"dedietrichstc"),
    EEBUS(18, "eebus"),
    ELIOT(45, "eliot"),
    EN_OCEAN(7, "enocean"),
    EnOcean(7, "enocean"),
    HLRR_WIFI(31,"hlrrwifi"),
    HOMEKIT(48, "homekit"),
    HOME_SECURE(28,"homesecure"),
    HUE(22, "hue"),
    IDEAL_RF(33,"idealrf"),
    INTERNAL(29, "internal"),
    IO(1, "io"),
    IO_SWF(26, "ioswf"),
    JAGA(16, "jaga"),
    Jaga(16, "jaga"),
    JSW(30, "jsw"),
    KNX(21, "knx"),
    LPB(17, "lpb"),
    MEDIABUS(12, "mediabus"),
    META(15, "meta"),
    Meta(15, "meta"),
    MODBUS(20, "modbus"),
    MODBUSLINK(44, "modbuslink"),
    MYFOX(25, "myfox"),
    NEST(41, "nest"),
    NETATMO(38, "netatmo"),
    OPENDOORS(35,"opendoors"),
    OVP(14, "ovp"),
    OGP(56,"ogp"),
    PROFALUX_868(50, "profalux868"),
    RAMSES(6, "ramses"),
    Ramses(6, "ramses"),
    RTD(5, "rtd"),
    RTDS(11, "rtds"),
    RTN(36, "rtn"),
    RTS(2, "rts"),
    RTW(46, "rtw"),
    SAUTER_SVC(55,"sautersvc"),
    SAUTER_IPC(32, "sauteripc"),
    SOMFY_THERMOSTAT(39, "somfythermostat"),
    SONOS(52, "sonos"),
    UPNP_CONTROL(43, "upnpcontrol"),
    URMET(42, "urmet"),
    VAILLANT(37, "vaillant"),
    VERISURE(23, "verisure"),
    WAVENIS(10, "wavenis"),
    WISER(54,"wiser"),
    WMBUS(19, "wmbus"),
    X10(4, "x10"),
    XCOMFORT(40, "xcomfort"),
    YOKIS(27, "yokis"),
    ZIGBEE(3, "zigbee"),
    Zigbee(3, "zigbee"),
    ZWAVE(8, "zwave"),
    ZWave(8, "zwave"),

    ;

    /**
     * Returns the scheme string, so IO prints as io rather than as its constant name.
     */
    override fun toString(): String {
        return protocolString
    }

    companion object {
        @JvmStatic
        fun fromId(id: Int): Protocol {
            values().forEach {
                if (it.id == id) return it
            }

            return Protocol.UNKNOWN
        }

        @JvmStatic
        fun fromString(protocol: String?): Protocol {
            protocol?.let {p ->
                values().forEach {
                    if (it.protocolString == p) return it
                }
            }

            return Protocol.UNKNOWN
        }

        @JvmStatic
        fun isProtocol(deviceUrl: String?, protocol: Protocol): Boolean {
            return isProtocol(deviceUrl, protocol.protocolString)
        }

        @JvmStatic
        fun isProtocol(deviceUrl: String?, vararg protocols: Protocol): Boolean {
            return deviceUrl != null && protocols.any { isProtocol(deviceUrl, it) }
        }

        @JvmStatic
        fun isProtocol(deviceUrl: String?, protocolString: String): Boolean {
            return deviceUrl?.let {
                try {
                    return URI(it).scheme == protocolString
                } catch (e: URISyntaxException) {
                    e.printStackTrace()
                    return it.startsWith("$protocolString://")
                }
            } ?: false
        }

        @JvmStatic
        fun fromDeviceUrl(deviceUrl: String): Protocol {
            try {
                return fromString(URI(deviceUrl).scheme)
            } catch (e: URISyntaxException) {
                e.printStackTrace()
            }

            return Protocol.UNKNOWN
        }
    }
}
