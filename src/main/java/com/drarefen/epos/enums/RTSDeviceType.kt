/*
 * Pairs each RTS device kind with a numeric id and a widget name, and resolves either key back to
 * an entry. toString returns the widget, so fromString compares text to widget names ignoring
 * case, while fromId compares ids exactly. Both lookups scan values() in declaration order, take
 * the first match and fall back to unknown. Since every DIY entry reuses the widget name of an
 * earlier base entry, only fromId can return a DIY entry.
 */
package com.drarefen.epos.enums

import kotlin.jvm.JvmStatic

/**
 * This file contains the list of available RTDevice
 */
enum class RTSDeviceType(
    val value: Int, override val widget: String
) : RTDeviceType {
    RTSGeneric(0, "RTSGeneric"),
    UpDownRollerShutter(1, "UpDownRollerShutter"),
    UpDownExteriorVenetianBlind(2, "UpDownExteriorVenetianBlind"),
    UpDownExteriorScreen(3, "UpDownExteriorScreen"),
    UpDownHorizontalAwning(4, "UpDownHorizontalAwning"),
    UpDownGarageDoor(5, "UpDownGarageDoor"),
    OpenCloseGate(6, "OpenCloseGate"),
    OnOffLight(7, "OnOffLight"),
    RTSThermostat(9, "RTSThermostat"),
    UpDownCurtain(10, "UpDownCurtain"),
    UpDownDualCurtain(11, "UpDownDualCurtain"),
    UpDownSwingingShutter(12, "UpDownSwingingShutter"),
    StatelessOnOff(13, "StatelessOnOff"),
    UpDownVenetianBlind(14, "UpDownVenetianBlind"),
    UpDownScreen(15, "UpDownScreen"),
    StatelessExteriorHeating(16, "StatelessExteriorHeating"),
    OpenCloseSlidingGarageDoor(17, "OpenCloseSlidingGarageDoor"),
    OpenCloseSlidingGarageDoorWithPedestrianPosition(18, "OpenCloseSlidingGarageDoorWithPedestrianPosition"),
    UpDownGarageDoorWithVentilationPosition(19, "UpDownGarageDoorWithVentilationPosition"),
    OpenCloseGateWithPedestrianPosition(20, "OpenCloseGateWithPedestrianPosition"),
    OpenCloseSlidingGate(21, "OpenCloseSlidingGate"),
    OpenCloseSlidingGateWithPedestrianPosition(22, "OpenCloseSlidingGateWithPedestrianPosition"),
    DimmerOnOffLight(23, "DimmerOnOffLight"),
    UpDownWindow(24, "UpDownWindow"),
    RTSGeneric4T(400, "RTSGeneric4T"),
    UpDownGarageDoor4T(405, "UpDownGarageDoor4T"),
    OpenCloseGate4T(406, "OpenCloseGate4T"),
    OpenCloseSlidingGarageDoor4T(417, "OpenCloseSlidingGarageDoor4T"),
    OpenCloseSlidingGate4T(421, "OpenCloseSlidingGate4T"),
    UpDownZebraScreen(423, "UpDownZebraScreen"),
    UpDownSheerScreen(424, "UpDownSheerScreen"),
    /**
     * This id lies in the 0x10000 range used by the DIY entries below rather than beside the other
     * base ids; fromId(0x10017) still has one match because no other entry uses it.
     */
    UpDownCellularScreen(0x10017, "UpDownCellularScreen"),
    UpDownBioclimaticPergola(426, "UpDownBioclimaticPergola"),
    /**
     * fromId(-1) lands here by id, the same entry both lookups return when nothing matches.
     */
    unknown(-1, ""),

    // RTS DiY devices
    RTSDeviceTypeUpDownRollerShutterDIY(0x10001, "UpDownRollerShutter"),
    /**
     * Each DIY id is 0x10000 above the base entry with the same widget, e.g. 0x10002 here against
     * UpDownExteriorVenetianBlind's 2; fromString("UpDownExteriorVenetianBlind") returns the base
     * entry because it is declared first.
     */
    RTSDeviceUpDownExteriorVenetianBlindDIY(0x10002, "UpDownExteriorVenetianBlind"),
    RTSDeviceUpDownExteriorScreenDIY(0x10003, "UpDownExteriorScreen"),
    RTSDeviceUpDownCurtainDIY(0x1000A, "UpDownCurtain"),
    RTSDeviceUpDownDualCurtainDIY(0x1000B, "UpDownDualCurtain"),
    RTSDeviceUpDownSwingingShutterDIY(0x1000C, "UpDownSwingingShutter"),
    RTSDeviceStatelessOnOffDIY(0x1000D, "StatelessOnOff"),
    RTSDeviceUpDownVenetianBlindDIY(0x1000E, "UpDownVenetianBlind"),
    RTSDeviceOnOffLightDIY(0x10007, "OnOffLight"),
    RTSDeviceUpDownScreenDIY(0x1000F, "UpDownScreen"),
    RTSDeviceTypeUpDownGarageDoorDIY(0x10005, "UpDownGarageDoor"),
    RTSDeviceTypeOpenCloseGateDIY(0x10006, "OpenCloseGate"),
    RTSDeviceTypeOpenCloseSlidingGarageDoorDIY(0x10011, "OpenCloseSlidingGarageDoor"),
    RTSDeviceTypeOpenCloseSlidingGarageDoorWithPedestrianPositionDIY(0x10012, "OpenCloseSlidingGarageDoorWithPedestrianPosition"),
    RTSDeviceTypeUpDownGarageDoorWithVentilationPositionDIY(0x10013, "UpDownGarageDoorWithVentilationPosition"),
    RTSDeviceTypeOpenCloseGateWithPedestrianPositionDIY(0x10014, "OpenCloseGateWithPedestrianPosition"),
    RTSDeviceTypeOpenCloseSlidingGateDIY(0x10015, "OpenCloseSlidingGate"),
    RTSDeviceTypeOpenCloseSlidingGateWithPedestrianPositionDIY(0x10016, "OpenCloseSlidingGateWithPedestrianPosition");

    /**
     * fromString matches against this value, so returning anything other than widget changes
     * string lookups too.
     */
    override fun toString(): String {
        return widget
    }

    companion object {
        @JvmStatic
        fun fromString(text: String?): RTSDeviceType {
            // Null text makes the safe call yield null, which fails the == true test, so null
            // resolves to unknown; "onofflight" resolves to OnOffLight.
            return values().find { text?.equals(it.toString(), true) == true } ?: unknown
        }

        @JvmStatic
        fun fromId(id: Int): RTSDeviceType {
            return values().find { id == it.value } ?: unknown
        }
    }
}
