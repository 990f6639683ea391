/*
 * Maps the text values the server reports for device states to typed Kotlin constants, and maps
 * them back. Each nested enum keeps its server text in a private constructor field and prints it
 * through toString. Its companion's fromString hands the text to the one shared private parse
 * function in the outer companion. parse compares the input with each constant's toString in
 * declaration order, so the printed text and the parsed text always come from the same table. One
 * nested object holds only a state name, with no values, and the Netatmo operating mode enum adds
 * fixed per-constant flags saying where each mode may be set.
 */
package com.drarefen.epos.device

/**
 * Values of the device states, one enum per state. Each constant prints the server value it
 * stands for ([toString]) and is parsed back from it by `fromString`, ignoring case; a value
 * that matches no constant gives the UNKNOWN constant (LockOriginUnknown for [LockOrigin]).
 */
class EPOSDevicesStates {

    /**
     * Absence mode of a heater or a water heater ("core:AbsenceModeState")
     */
    enum class AbsenceModeState(private val value: String) {
        /**
         * Only the text in parentheses is compared when parsing, never the constant name, so
         * fromString("off") and fromString("OFF") both give OFF; editing that text changes which
         * server value maps here.
         */
        OFF("off"),
        ON("on"),
        PROG("prog"),
        UNKNOWN("");

        /**
         * parse reads this override as its lookup key, so any change to what it returns also
         * changes what fromString accepts for this enum.
         */
        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): AbsenceModeState = parse(value, UNKNOWN)
        }
    }

    /**
     * How a heat pump schedules its absence ("io:AbsenceSchedulingModeState")
     */
    enum class AbsenceSchedulingModeState(private val value: String) {
        /**
         * The constant name is DATE_SCHEDULING but the compared text is "dateScheduling";
         * fromString("DATE_SCHEDULING") differs by its underscore even with case ignored, so it
         * yields UNKNOWN.
         */
        DATE_SCHEDULING("dateScheduling"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): AbsenceSchedulingModeState = parse(value, UNKNOWN)
        }
    }

    /**
     * Arm type of an alarm panel ("verisure:AlarmPanelMainArmTypeState")
     */
    enum class AlarmPanelMainArmType(private val value: String) {
        /**
         * ARMED is listed before ARMED_DAY, but the comparison is on whole strings, not prefixes,
         * so "armedDay" still reaches ARMED_DAY: "armed".equals("armedDay", true) is false.
         */
        ARMED("armed"),
        /**
         * Case is ignored, so a server value of "ARMEDDAY" or "armedday" also gives ARMED_DAY.
         */
        ARMED_DAY("armedDay"),
        ARMED_NIGHT("armedNight"),
        DISARMED("disarmed"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): AlarmPanelMainArmType = parse(value, UNKNOWN)
        }
    }

    /**
     * Heating mode of a heating zone ("ariston:ZoneHeatingModeState")
     */
    enum class AristonZoneHeatingMode(private val value: String) {
        /**
         * The texts "off" and "manual" also appear in other enums here; each fromString searches
         * only its own type, so the same string yields a different constant depending on which
         * enum parses it.
         */
        OFF("off"),
        MANUAL("manual"),
        PROGRAM("program"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): AristonZoneHeatingMode = parse(value, UNKNOWN)
        }
    }

    /**
     * Armed state of an alarm zone ("verisure:PerimeterArmedState", "verisure:AnnexArmedState")
     */
    enum class ArmedState(private val value: String) {
        /**
         * fromString takes only the value text and never the state name, so this one enum parses
         * both the perimeter and the annex state.
         */
        ARMED("armed"),
        DISARMED("disarmed"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): ArmedState = parse(value, UNKNOWN)
        }
    }

    /**
     * Air demand mode of a ventilation unit ("io:AirDemandModeState")
     */
    enum class AtlanticAirDemandModeState(private val value: String) {
        /**
         * The comparison does no trimming, so a value with surrounding spaces, such as " auto",
         * matches no constant and gives UNKNOWN.
         */
        AUTO("auto"),
        AWAY("away"),
        BOOST("boost"),
        HIGH("high"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): AtlanticAirDemandModeState = parse(value, UNKNOWN)
        }
    }

    /**
     * Heating level of a heater ("io:TargetHeatingLevelState")
     */
    enum class AtlanticElectricalHeaterModeState(private val value: String) {
        BOOST("boost"),
        COMFORT("comfort"),
        /**
         * The value uses a hyphen: "comfort-1" gives COMFORT_1 here, while "comfort_1" gives
         * UNKNOWN in this enum, even though NetatmoPilotWireModeState accepts that spelling.
         */
        COMFORT_1("comfort-1"),
        COMFORT_2("comfort-2"),
        ECO("eco"),
        /**
         * FROST_PROTECTION prints as one lowercase word; "frostProtection" still matches because
         * case is ignored, but "frost_protection" does not.
         */
        FROST_PROTECTION("frostprotection"),
        OFF("off"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): AtlanticElectricalHeaterModeState = parse(value, UNKNOWN)
        }
    }

    /**
     * Native functional level of a heater ("io:NativeFunctionalLevelState")
     */
    enum class AtlanticElectricalHeaterNativeFunctionalLevel(private val value: String) {
        /**
         * With one real value, any native functional level other than "top", in any case, falls to
         * UNKNOWN.
         */
        TOP("top"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): AtlanticElectricalHeaterNativeFunctionalLevel = parse(value, UNKNOWN)
        }
    }

    /**
     * Regulation mode of a heater ("io:RegulationModeState")
     */
    enum class AtlanticElectricalHeaterRegulationMode(private val value: String) {
        INCREASE("increase"),
        STANDBY("standby"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): AtlanticElectricalHeaterRegulationMode = parse(value, UNKNOWN)
        }
    }

    /**
     * Operating mode of a heater or a towel dryer ("core:OperatingModeState")
     */
    enum class AtlanticOperatingModeState(private val value: String) {
        /**
         * Several of these texts ("auto", "manual", "prog", "standby") occur in other enums too;
         * order within this enum does not matter because no two of its constants share a text,
         * ignoring case, and parse returns the first match.
         */
        AUTO("auto"),
        BASIC("basic"),
        EXTERNAL("external"),
        INTERNAL("internal"),
        MANUAL("manual"),
        PROG("prog"),
        STANDBY("standby"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): AtlanticOperatingModeState = parse(value, UNKNOWN)
        }
    }

    /**
     * Heating target mode of a heat pump zone: the name of the state that holds it.
     */
    object AtlanticPassAPCHeatingTargetModeState {
        /**
         * A const val is a compile-time constant, so its text is copied into each place that uses
         * it; unlike the enums, nothing here parses a value or falls back to UNKNOWN.
         */
        const val NAME = "io:PassAPCHeatingTargetModeState"
    }

    /**
     * Scheduling type of a heater ("io:SchedulingTypeState")
     */
    enum class AtlanticSchedulingTypeState(private val value: String) {
        INTERNAL("internal"),
        PROG("prog"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): AtlanticSchedulingTypeState = parse(value, UNKNOWN)
        }
    }

    /**
     * Configuration mode of a ventilation unit ("io:VentilationConfigurationModeState")
     */
    enum class AtlanticVentilationConfigurationModeState(private val value: String) {
        COMFORT("comfort"),
        STANDARD("standard"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): AtlanticVentilationConfigurationModeState = parse(value, UNKNOWN)
        }
    }

    /**
     * Availability of a function of a heat pump (e.g. "io:AbsenceSchedulingAvailabilityState")
     */
    enum class AvailabilityState(private val value: String) {
        /**
         * The comparison is on whole strings, so "unavailable" never matches AVAILABLE even though
         * it contains "available".
         */
        AVAILABLE("available"),
        UNAVAILABLE("unavailable"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): AvailabilityState = parse(value, UNKNOWN)
        }
    }

    /**
     * Battery state of a sensor ("core:SensorDefectState", "core:BatteryLevelState")
     */
    enum class BatteryState(private val value: String) {
        DEAD("dead"),
        FULL("full"),
        /**
         * LOW prints "lowBattery", so fromString("lowBattery") gives LOW and fromString("low")
         * gives UNKNOWN here; MaintenanceBatteryState maps plain "low" instead.
         */
        LOW("lowBattery"),
        MAINTENANCE_REQUIRED("maintenanceRequired"),
        NORMAL("normal"),
        /**
         * Defect values and level values share one enum, so a value from either state parses to
         * the same type; NO_DEFECT comes from "noDefect".
         */
        NO_DEFECT("noDefect"),
        VERY_LOW("veryLow"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): BatteryState = parse(value, UNKNOWN)
        }
    }

    /**
     * Boost activation of a heater ("core:BoostActivationState")
     */
    enum class BoostActivationState(private val value: String) {
        ACTIVE("active"),
        INACTIVE("inactive"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): BoostActivationState = parse(value, UNKNOWN)
        }
    }

    /**
     * Stage of a washing cycle ("core:CurrentCycleStageState")
     */
    enum class CycleStageState(private val value: String) {
        /**
         * Declaration order here sets only the ordinals and the order in which parse walks the
         * constants; since every text is distinct, it does not change what fromString returns.
         */
        PREWASH("prewash"),
        WASH("wash"),
        RINSE("rinse"),
        SPIN("spin"),
        DRY("dry"),
        END("end"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): CycleStageState = parse(value, UNKNOWN)
        }
    }

    /**
     * Boost mode of a water heater ("core:BoostModeState")
     */
    enum class DHWBoostModeState(private val value: String) {
        OFF("off"),
        ON("on"),
        PROG("prog"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): DHWBoostModeState = parse(value, UNKNOWN)
        }
    }

    /**
     * Operating mode of a boiler stack ("dedietrichstc:OperatingModeState")
     */
    enum class DeDietrichOperationModeState(private val value: String) {
        AUTO("auto"),
        MANUAL("manual"),
        OFF("off"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): DeDietrichOperationModeState = parse(value, UNKNOWN)
        }
    }

    /**
     * Measurement category of a gas sensor ("core:MeasurementCategory")
     */
    enum class GasHeaterMeasurementCategory(private val value: String) {
        /**
         * The value contains a slash and is compared as one whole string, so "heatingSystem"
         * without the "gas/" part gives UNKNOWN.
         */
        HEATING_SYSTEM("gas/heatingSystem"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): GasHeaterMeasurementCategory = parse(value, UNKNOWN)
        }
    }

    /**
     * Thermal configuration of a heating interface ("core:ThermalConfigurationState")
     */
    enum class HeatingInterfaceConfigurationMode(private val value: String) {
        /**
         * This enum and ThermalConfigurationState carry the same three texts in a different order;
         * that changes the ordinals but not what fromString returns, and the two enums stay
         * separate types.
         */
        HEATING("heating"),
        COOLING("cooling"),
        HEATING_AND_COOLING("heatingAndCooling"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): HeatingInterfaceConfigurationMode = parse(value, UNKNOWN)
        }
    }

    /**
     * Heating status of a water heater ("core:HeatingStatusState")
     */
    enum class HeatingStatusState(private val value: String) {
        HEATING("heating"),
        ON("on"),
        OFF("off"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): HeatingStatusState = parse(value, UNKNOWN)
        }
    }

    /**
     * Lamp type of a light ("core:LampType", "hue:MultiSourcePosition")
     */
    enum class HueLampType(private val value: String) {
        /**
         * Two state names feed this enum, and parsing looks only at the text, so "dimmableLight"
         * gives DIMMABLE_LIGHT whichever state it came from.
         */
        COLOR_LIGHT("colorLight"),
        COLOR_TEMPERATURE_LIGHT("colorTemperatureLight"),
        DIMMABLE_LIGHT("dimmableLight"),
        EXTENDED_COLOR_LIGHT("extendedColorLight"),
        ON_OFF_LIGHT("onOffLight"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): HueLampType = parse(value, UNKNOWN)
        }
    }

    /**
     * Originator of a priority lock ("io:PriorityLockOriginatorState")
     */
    enum class LockOrigin(private val value: String) {
        /**
         * These constant names are camel case rather than upper case, so code refers to them as
         * LockOriginWind, while the parsed and printed text is "wind".
         */
        LockOriginWind("wind"),
        LockOriginUnknown("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): LockOrigin = parse(value, LockOriginUnknown)
        }
    }

    /**
     * Locked state of a lock ("core:LockedUnlockedState")
     */
    enum class LockStates(private val value: String) {
        /**
         * "LOCKED" and "Unlocked" parse too, since case is ignored; any other text, including
         * null, gives UNKNOWN.
         */
        LOCKED("locked"),
        UNLOCKED("unlocked"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): LockStates = parse(value, UNKNOWN)
        }
    }

    /**
     * Battery state of a part of a smoke sensor ("io:MaintenanceRadioPartBatteryState", "io:MaintenanceSensorPartBatteryState")
     */
    enum class MaintenanceBatteryState(private val value: String) {
        NORMAL("normal"),
        /**
         * LOW here prints plain "low", unlike BatteryState.LOW, so the same battery wording maps
         * differently in the two enums.
         */
        LOW("low"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): MaintenanceBatteryState = parse(value, UNKNOWN)
        }
    }

    /**
     * Memorized intensity a light can go to (parameter of "setIntensity")
     */
    enum class MemorizeLightIntensity(private val value: String) {
        /**
         * fromString("memorized") gives MEMORIZED and toString gives that text back, so the
         * constant round-trips to the parameter value.
         */
        MEMORIZED("memorized"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): MemorizeLightIntensity = parse(value, UNKNOWN)
        }
    }

    /**
     * Occupancy seen by a motion sensor ("core:OccupancyState")
     */
    enum class MotionState(private val value: String) {
        NO_PERSON("noPersonInside"),
        /**
         * PERSON_IN prints "personInside", the same text as OccupancyState.PERSON_INSIDE; the two
         * enums hold separate constants, so results from the two fromString calls never compare
         * equal.
         */
        PERSON_IN("personInside"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): MotionState = parse(value, UNKNOWN)
        }
    }

    /**
     * Operating mode of a thermostat ("nest:NestOperatingModeState")
     */
    enum class NestOperatingMode(private val value: String) {
        ECO("eco"),
        HEAT("heat"),
        COOL("cool"),
        /**
         * HEAT_COOL prints with a hyphen, "heat-cool"; both "heat_cool" and "heatCool" give
         * UNKNOWN.
         */
        HEAT_COOL("heat-cool"),
        OFF("off"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): NestOperatingMode = parse(value, UNKNOWN)
        }
    }

    /**
     * Operating mode of a room or of a whole home ("core:OperatingModeState"). A room takes the
     * modes valid for [isValidForSetOperationMode], a home those of
     * [isValidForHomeSetOperationMode].
     */
    enum class NetatmoOperatingModeState(
        private val value: String,
        val isValidForSetOperationMode: Boolean,
        private val validForHome: Boolean
    ) {
        /**
         * The two Boolean arguments are, in order, the room flag isValidForSetOperationMode and
         * validForHome; no constant has both true, so each mode can be set either for a room or
         * for a home, never both.
         */
        AWAY("away", false, true),
        /**
         * FROST_GUARD prints "hg", which looks nothing like its name: fromString("hg") or
         * fromString("HG") gives FROST_GUARD, valid for the home and not for a room, while
         * fromString("frost_guard") gives UNKNOWN.
         */
        FROST_GUARD("hg", false, true),
        HOME("home", true, false),
        MANUAL("manual", true, false),
        MAX("max", true, false),
        OFF("off", true, false),
        SCHEDULE("schedule", false, true),
        /**
         * UNKNOWN has both flags false, so a value that fails to parse never counts as settable
         * for a room or a home.
         */
        UNKNOWN("", false, false);

        override fun toString(): String = value

        /**
         * validForHome is private and reachable only through this function, while the room flag is
         * a public property read directly; both are fixed for each constant.
         */
        fun isValidForHomeSetOperationMode(): Boolean = validForHome

        companion object {
            @JvmStatic
            fun fromString(value: String?): NetatmoOperatingModeState = parse(value, UNKNOWN)
        }
    }

    /**
     * Pilot wire mode of a room controller ("netatmo:NetatmoPilotWireModeState")
     */
    enum class NetatmoPilotWireModeState(private val value: String) {
        COMFORT("comfort"),
        COMFORT_1("comfort_1"),
        COMFORT_2("comfort_2"),
        ECO("eco"),
        /**
         * FROST_GUARD here prints "frost_guard", while NetatmoOperatingModeState.FROST_GUARD
         * prints "hg", so the same constant name stands for different server text in each enum.
         */
        FROST_GUARD("frost_guard"),
        OFF("off"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): NetatmoPilotWireModeState = parse(value, UNKNOWN)
        }
    }

    /**
     * Activation of the occupancy detection ("core:OccupancyActivationState")
     */
    enum class OccupancyActivationState(private val value: String) {
        /**
         * The texts match those of OccupancySensorStatusState, but the two are separate types and
         * their constants are not interchangeable.
         */
        ACTIVE("active"),
        INACTIVE("inactive"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): OccupancyActivationState = parse(value, UNKNOWN)
        }
    }

    /**
     * Status of the occupancy sensor of a heater ("core:OccupancySensorStatusState")
     */
    enum class OccupancySensorStatusState(private val value: String) {
        ACTIVE("active"),
        INACTIVE("inactive"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): OccupancySensorStatusState = parse(value, UNKNOWN)
        }
    }

    /**
     * Occupancy of a home ("core:OccupancyState")
     */
    enum class OccupancyState(private val value: String) {
        PERSON_INSIDE("personInside"),
        NO_PERSON_INSIDE("noPersonInside"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): OccupancyState = parse(value, UNKNOWN)
        }
    }

    /**
     * On/off state ("core:OnOffState" and the other on/off states)
     */
    enum class OnOffState(private val value: String) {
        /**
         * A null value fails every comparison, because a non-null string never equals null even
         * with case ignored, so it gives UNKNOWN instead of throwing.
         */
        OFF("off"),
        ON("on"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): OnOffState = parse(value, UNKNOWN)
        }
    }

    /**
     * Open/closed state ("core:OpenClosedState")
     */
    enum class OpenCloseStates(private val value: String) {
        /**
         * The constant is named CLOSE but prints "closed", so fromString("close") gives UNKNOWN.
         */
        CLOSE("closed"),
        OPEN("open"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): OpenCloseStates = parse(value, UNKNOWN)
        }
    }

    /**
     * Open/closed/partial state ("core:RollerShutterClosureState")
     */
    enum class OpenClosedPartialState(private val value: String) {
        CLOSED("closed"),
        OPEN("open"),
        PARTIAL("partial"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): OpenClosedPartialState = parse(value, UNKNOWN)
        }
    }

    /**
     * Open/closed/tilt state ("core:OpenClosedTiltState")
     */
    enum class OpenClosedTiltState(private val value: String) {
        CLOSED("closed"),
        OPEN("open"),
        TILT("tilt"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): OpenClosedTiltState = parse(value, UNKNOWN)
        }
    }

    /**
     * Operating range of a water heater ("modbuslink:OperatingRangeState")
     */
    enum class OperatingRangeState(private val value: String) {
        PAC24H_ELEC24H("pac24h_elec24h"),
        /**
         * The text mixes an underscore with camel case; because case is ignored,
         * "PACPROG_ELECPROG" also gives PACPROG_ELECPROG, but "pacProgElecProg" does not.
         */
        PACPROG_ELECPROG("pacProg_elecProg"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): OperatingRangeState = parse(value, UNKNOWN)
        }
    }

    /**
     * Hot water configuration of a heat pump ("io:PassAPCDHWConfigurationState")
     */
    enum class PassAPCDHWConfigurationState(private val value: String) {
        CUMULATED("cumulated"),
        SNAPSHOT("snapshot"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): PassAPCDHWConfigurationState = parse(value, UNKNOWN)
        }
    }

    /**
     * Hot water mode of a heat pump ("io:PassAPCDHWModeState")
     */
    enum class PassAPCDHWModeState(private val value: String) {
        COMFORT("comfort"),
        ECO("eco"),
        INTERNAL_SCHEDULING("internalScheduling"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): PassAPCDHWModeState = parse(value, UNKNOWN)
        }
    }

    /**
     * Hot water profile of a heat pump ("io:PassAPCDHWProfileState")
     */
    enum class PassAPCDHWProfileState(private val value: String) {
        COMFORT("comfort"),
        ECO("eco"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): PassAPCDHWProfileState = parse(value, UNKNOWN)
        }
    }

    /**
     * Heating or cooling mode of a heat pump zone ("io:PassAPCHeatingModeState", "io:PassAPCCoolingModeState")
     */
    enum class PassAPCModeState(private val value: String) {
        ABSENCE("absence"),
        COMFORT("comfort"),
        ECO("eco"),
        INTERNAL_SCHEDULING("internalScheduling"),
        /**
         * MANU prints "manu", and the match is on whole strings, so a value of "manual" matches no
         * constant here and gives UNKNOWN.
         */
        MANU("manu"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): PassAPCModeState = parse(value, UNKNOWN)
        }
    }

    /**
     * Operating mode of a heat pump ("io:PassAPCOperatingModeState")
     */
    enum class PassAPCOperatingModeState(private val value: String) {
        AUTO("auto"),
        COOLING("cooling"),
        DRYING("drying"),
        HEATING("heating"),
        STOP("stop"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): PassAPCOperatingModeState = parse(value, UNKNOWN)
        }
    }

    /**
     * Heating or cooling profile of a heat pump zone ("io:PassAPCHeatingProfileState", "io:PassAPCCoolingProfileState")
     */
    enum class PassAPCProfileState(private val value: String) {
        ABSENCE("absence"),
        COMFORT("comfort"),
        ECO("eco"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): PassAPCProfileState = parse(value, UNKNOWN)
        }
    }

    /**
     * Power source of a device ("core:PowerSourceType")
     */
    enum class PowerSourceType(private val value: String) {
        BATTERY("battery"),
        MAIN_SUPPLY("mainSupply"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): PowerSourceType = parse(value, UNKNOWN)
        }
    }

    /**
     * Level of a priority lock ("io:PriorityLockLevelState")
     */
    enum class PriorityLockLevelState(private val value: String) {
        /**
         * fromString("userLevel1") gives USER_LEVEL_1; "user_level_1" keeps its underscores and
         * gives UNKNOWN.
         */
        USER_LEVEL_1("userLevel1"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): PriorityLockLevelState = parse(value, UNKNOWN)
        }
    }

    /**
     * Operating mode of a roller shutter module ("zwave:QubinoRollerShutterOperatingModeState")
     */
    enum class QubinoRollerShutterOperatingModeState(private val value: String) {
        SHUTTER("shutter"),
        VENETIAN_BLIND("venetianBlind"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): QubinoRollerShutterOperatingModeState = parse(value, UNKNOWN)
        }
    }

    /**
     * Radio quality of a device ("core:RSSIQualityState")
     */
    enum class RSSIQualityState(private val value: String) {
        /**
         * Declaration order runs from EXCELLENT at ordinal 0 to LOW at ordinal 4, with UNKNOWN at
         * 5; parse does not depend on that order because every text is distinct.
         */
        EXCELLENT("excellent"),
        GOOD("good"),
        NORMAL("normal"),
        MEDIUM("medium"),
        LOW("low"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): RSSIQualityState = parse(value, UNKNOWN)
        }
    }

    /**
     * Last position an RTS device was sent to
     */
    enum class RTSState(private val value: String) {
        DOWN("down"),
        /**
         * name gives "MY" while toString gives "my"; only toString yields the text that fromString
         * matches exactly, and case is ignored anyway.
         */
        MY("my"),
        UP("up"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): RTSState = parse(value, UNKNOWN)
        }
    }

    /**
     * Rain detection ("core:RainState")
     */
    enum class RainState(private val value: String) {
        DETECTED("detected"),
        NOT_DETECTED("notDetected"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): RainState = parse(value, UNKNOWN)
        }
    }

    /**
     * Smoke detection ("core:SmokeState")
     */
    enum class SmokeStates(private val value: String) {
        /**
         * RainState, SmokeStates and VibrationState share the "detected"/"notDetected" pair;
         * "notDetected" reaches only NOT_DETECTED, since DETECTED is compared as a whole string
         * and not as a substring.
         */
        DETECTED("detected"),
        NOT_DETECTED("notDetected"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): SmokeStates = parse(value, UNKNOWN)
        }
    }

    /**
     * Switch type of the first input of a module ("zwave:Input1SwitchTypeConfigurationState")
     */
    enum class SwitchModeState(private val value: String) {
        /**
         * Any input switch type other than these two texts, in any case, gives UNKNOWN.
         */
        MOMENTARY("momentary"),
        TOGGLE("toggle"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): SwitchModeState = parse(value, UNKNOWN)
        }
    }

    /**
     * Unit of a measured temperature ("core:MeasuredValueType")
     */
    enum class TemperatureMeasuredType(private val value: String) {
        /**
         * These texts keep the "core:" prefix, so only the full prefixed value, such as
         * "core:TemperatureInKelvin", gives KELVIN; "TemperatureInKelvin" alone gives UNKNOWN.
         */
        CELSIUS("core:TemperatureInCelcius"),
        FAHRENHEIT("core:TemperatureInFahrenheit"),
        KELVIN("core:TemperatureInKelvin"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): TemperatureMeasuredType = parse(value, UNKNOWN)
        }
    }

    /**
     * Thermal configuration of a heat pump zone ("core:ThermalConfigurationState")
     */
    enum class ThermalConfigurationState(private val value: String) {
        COOLING("cooling"),
        HEATING("heating"),
        HEATING_AND_COOLING("heatingAndCooling"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): ThermalConfigurationState = parse(value, UNKNOWN)
        }
    }

    /**
     * Scheduling of heating and cooling on a heat pump ("io:ThermalSchedulingModeState")
     */
    enum class ThermalSchedulingModeState(private val value: String) {
        /**
         * This is the only real value, so any other scheduling mode text gives UNKNOWN.
         */
        HEATING_AND_COOLING_COMMON_SCHEDULING("heatingAndCoolingCommonScheduling"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): ThermalSchedulingModeState = parse(value, UNKNOWN)
        }
    }

    /**
     * Operating mode of a towel dryer ("io:TowelDryerOperatingModeState")
     */
    enum class TowelDryerOperatingState(private val value: String) {
        AUTO("auto"),
        EXTERNAL("external"),
        INTERNAL("internal"),
        /**
         * STAND_BY prints "standby" without an underscore, so "stand_by" gives UNKNOWN while
         * "STANDBY" gives STAND_BY.
         */
        STAND_BY("standby"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): TowelDryerOperatingState = parse(value, UNKNOWN)
        }
    }

    /**
     * Temporary mode of a towel dryer ("io:TowelDryerTemporaryStateState")
     */
    enum class TowelDryerTemporaryState(private val value: String) {
        BOOST("boost"),
        DRYING("drying"),
        /**
         * PERMANENT_HEATING matches "permanentHeating" in any case, but not "permanent_heating".
         */
        PERMANENT_HEATING("permanentHeating"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): TowelDryerTemporaryState = parse(value, UNKNOWN)
        }
    }

    /**
     * Operating mode of a boiler ("vaillant:*OperatingModeState")
     */
    enum class VaillantOperatingModeState(private val value: String) {
        /**
         * One enum covers several operating mode states, and parsing ignores which state name the
         * value came from.
         */
        AWAY("away"),
        HOT_WATER_BOOST("hotWaterBoost"),
        MANUAL("manual"),
        SCHEDULED("scheduled"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): VaillantOperatingModeState = parse(value, UNKNOWN)
        }
    }

    /**
     * System mode of a boiler ("vaillant:SystemModeState")
     */
    enum class VaillantSystemMode(private val value: String) {
        AUTO("auto"),
        COOLING("cooling"),
        HEATING("heating"),
        OFF("off"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): VaillantSystemMode = parse(value, UNKNOWN)
        }
    }

    /**
     * Vibration detection ("core:VibrationState", "io:VibrationDetectedState")
     */
    enum class VibrationState(private val value: String) {
        DETECTED("detected"),
        NOT_DETECTED("notDetected"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): VibrationState = parse(value, UNKNOWN)
        }
    }

    /**
     * Firmware update state of a Zigbee device ("zigbee:ZigbeeUpdateState")
     */
    enum class ZigbeeUpdateState(private val value: String) {
        /**
         * UP_TO_DATE prints "upToDate"; its enum name, with underscores, would not match if passed
         * to fromString and gives UNKNOWN.
         */
        UP_TO_DATE("upToDate"),
        UPDATE_AVAILABLE("updateAvailable"),
        UPDATING("updating"),
        UNKNOWN("");

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): ZigbeeUpdateState = parse(value, UNKNOWN)
        }
    }


    /**
     * The parse function sits in the outer class's companion so that every nested enum's
     * fromString can call this one private function; Kotlin lets nested classes use private
     * members of their outer class. parse is inline with a reified T so that enumValues can be
     * called for each caller's enum type. It walks the constants in declaration order and returns
     * the first match. Example: ArmedState.fromString("ArMeD") compares against "armed" first and
     * returns ARMED, while fromString(null) matches nothing and returns the fallback.
     */
    companion object {

        /**
         * The constant of [T] whose server value equals [value], ignoring case, or [fallback].
         */
        private inline fun <reified T : Enum<T>> parse(value: String?, fallback: T): T =
            enumValues<T>().firstOrNull { it.toString().equals(value, ignoreCase = true) } ?: fallback
    }
}
