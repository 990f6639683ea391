package com.drarefen.stubs.servers.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a device command does to the states of the device, as the cloud API stand-in applies it:
 * the command → state mapping the SDK's DeviceCommandUtils names and the devices'
 * getStateFromCommandList read back.
 * <p>
 * A command named set&lt;Name&gt; with a parameter sets the state &lt;Name&gt;State to the first
 * parameter, under the prefix of the device's state of that name ("core:" when the device has
 * none); the commands that say otherwise are listed here. Commands that set no state (refresh…,
 * identify, discover…) change nothing.
 */
final class CommandStates {

    private CommandStates() {
    }

    /**
     * @param device  the device JSON of the setup, with its "states"
     * @param main    the main component of its product (its "#1" device), null when none
     * @param command {"name", "parameters": [values]}
     * @return the states the command sets, by name, in the order set
     */
    static Map<String, JsonElement> of(JsonObject device, JsonObject main, JsonObject command) {
        String name = command.has("name") ? command.get("name").getAsString() : "";
        JsonArray parameters = parameters(command);
        JsonElement first = parameters.size() > 0 ? parameters.get(0) : null;
        Map<String, JsonElement> states = new LinkedHashMap<>();
        switch (name) {
            case "on":
            case "off":
                states.put("core:OnOffState", new JsonPrimitive(name));
                break;
            case "open":
                states.put("core:OpenClosedState", new JsonPrimitive("open"));
                break;
            case "close":
                states.put("core:OpenClosedState", new JsonPrimitive("closed"));
                break;
            case "tilt":
                states.put("core:TiltedState", new JsonPrimitive(true));
                break;
            case "right":
                states.put("core:TiltedState", new JsonPrimitive(false));
                break;
            case "arm":
                states.put("core:ArmedState", new JsonPrimitive(true));
                states.put("verisure:AlarmPanelMainArmTypeState", new JsonPrimitive("armed"));
                break;
            case "disarm":
                states.put("core:ArmedState", new JsonPrimitive(false));
                break;
            case "armAnnex":
                states.put("verisure:AnnexArmedState", new JsonPrimitive("armed"));
                break;
            case "armDay":
                states.put("verisure:AlarmPanelMainArmTypeState", new JsonPrimitive("armedDay"));
                break;
            case "armNight":
                states.put("verisure:AlarmPanelMainArmTypeState", new JsonPrimitive("armedNight"));
                break;
            case "armPerimeter":
                states.put("verisure:PerimeterArmedState", new JsonPrimitive("armed"));
                break;
            case "activateRepeaterLevel1":
                states.put("enocean:RepeaterLevelState", new JsonPrimitive("level1"));
                break;
            case "activateRepeaterLevel2":
                states.put("enocean:RepeaterLevelState", new JsonPrimitive("level2"));
                break;
            case "deactivateRepeater":
                states.put("enocean:RepeaterLevelState", new JsonPrimitive("off"));
                break;
            case "setHeatingLevel":
            case "setHeatingLevelForTrigger":
                put(states, "io:TargetHeatingLevelState", first);
                break;
            case "setCurrentOperatingMode":
            case "setNetatmoOperatingMode":
                put(states, "core:OperatingModeState", first);
                // a water heater's mode {"boost": "off", ...} ends the boost: no boost time is left
                JsonElement operatingMode = asJson(first);
                if (operatingMode.isJsonObject() && operatingMode.getAsJsonObject().has("boost")
                        && !"on".equals(operatingMode.getAsJsonObject().get("boost").getAsString())) {
                    states.put("core:BoostModeDurationState", new JsonPrimitive(0));
                }
                break;
            case "setComfortTemperature":
                // "previous" asks for the temperature the device had: it keeps it
                if (first != null && first.isJsonPrimitive() && first.getAsJsonPrimitive().isNumber()) {
                    states.put("core:ComfortRoomTemperatureState", first);
                }
                break;
            case "setDerogationTime":
                // sent in hours, left in minutes
                if (first != null) states.put("io:DerogationRemainingTimeState", new JsonPrimitive(first.getAsInt() * 60));
                break;
            case "setHeatingTargetTemperature":
            case "setComfortHeatingTargetTemperature":
            case "setEcoHeatingTargetTemperature":
            case "setCoolingTargetTemperature":
            case "setComfortCoolingTargetTemperature":
            case "setEcoCoolingTargetTemperature":
                if (first == null) break;
                states.put(stateName(device, name.substring(3) + "State"), first);
                // a zone aims at the temperature of the mode it heats (cools) in: comfort, eco, or
                // for the manual one any mode but internal scheduling
                String direction = name.contains("Heating") ? "Heating" : "Cooling";
                String level = name.startsWith("setComfort") ? "comfort" : name.startsWith("setEco") ? "eco" : null;
                JsonElement onOff = stateValue(device, "core:" + direction + "OnOffState");
                JsonElement zoneMode = stateValue(device, "io:PassAPC" + direction + "ModeState");
                String in = zoneMode == null ? "" : zoneMode.getAsString();
                if (onOff != null && "on".equals(onOff.getAsString())
                        && (level == null ? !in.isEmpty() && !"internalScheduling".equals(in) : level.equals(in))) {
                    states.put("core:TargetTemperatureState", first);
                }
                break;
            case "setDerogationOnOffState":
                if (first == null) break;
                states.put("core:DerogationOnOffState", first);
                derogation(device, main, "on".equals(first.getAsString()), states);
                break;
            case "setPassAPCHeatingMode":
            case "setPassAPCCoolingMode":
                // a zone's mode chosen ends its derogation, and the zone aims at the temperature
                // of that mode
                if (first == null) break;
                String chosen = name.contains("Heating") ? "Heating" : "Cooling";
                states.put("io:PassAPC" + chosen + "ModeState", first);
                if (isOn(stateValue(device, "core:DerogationOnOffState"))) {
                    states.put("core:DerogationOnOffState", new JsonPrimitive("off"));
                    derogation(device, main, false, states);
                }
                String profileState = "io:PassAPC" + chosen + "ProfileState";
                JsonElement profile = states.containsKey(profileState) ? states.get(profileState) : stateValue(device, profileState);
                target(device, chosen, modeTemperature(device, chosen, first.getAsString(), profile), states);
                break;
            case "setHeatingOnOffState":
            case "setCoolingOnOffState":
            case "setDHWOnOffState":
            case "setBoostOnOffState":
                // the command names its state whole
                put(states, stateName(device, name.substring(3)), first);
                break;
            case "setNetatmoDerogatedTargetRoomTemperature":
                put(states, "core:TargetTemperatureState", first);
                break;
            case "setHeatingMode":
                put(states, "ariston:ZoneHeatingModeState", first);
                break;
            case "setIntensityWithTimer":
                put(states, "core:IntensityState", first);
                break;
            case "setRGB":
                if (parameters.size() >= 3) {
                    JsonArray rgb = new JsonArray();
                    for (int i = 0; i < 3; i++) rgb.add(parameters.get(i));
                    states.put("core:RGBColorState", rgb);
                }
                break;
            case "setCieColorSpaceXY":
                if (parameters.size() >= 2) {
                    states.put("core:CieColorSpaceXState", parameters.get(0));
                    states.put("core:CieColorSpaceYState", parameters.get(1));
                }
                break;
            case "setTimeProgram":
            case "setTowelDryerTimeProgram":
            case "setMondayTimeProgram":
            case "setTuesdayTimeProgram":
            case "setWednesdayTimeProgram":
            case "setThursdayTimeProgram":
            case "setFridayTimeProgram":
            case "setSaturdayTimeProgram":
            case "setSundayTimeProgram":
                // a week program [{"monday": [slots]}, ...], or a day of it, takes the days sent in
                // place of the same days; a program of another form (a ventilation's) is kept as sent
                if (first == null) break;
                states.put("core:TimeProgramState", name.equals("setTimeProgram") && !asJson(first).isJsonArray() ? first
                        : new JsonPrimitive(mergeDays(stateValue(device, "core:TimeProgramState"), first).toString()));
                break;
            case "setTimeProgramById":
                // the program of that number, on the unit that holds the zones' programs
                if (parameters.size() >= 2) states.put("core:TimeProgram" + first.getAsString() + "State", parameters.get(1));
                break;
            case "setVentilationMode":
                if (first != null) {
                    states.put("io:VentilationModeState", first);
                    JsonElement mode = asJson(first);
                    boolean prog = mode.isJsonObject() && mode.getAsJsonObject().has("prog")
                            && "on".equals(mode.getAsJsonObject().get("prog").getAsString());
                    states.put("io:ProgCommandState", new JsonPrimitive(prog ? 1 : 0));
                }
                break;
            case "setDateTime":
            case "setExpectedPresence":
                // the device takes them without a state of their own
                break;
            default:
                if (name.startsWith("set") && name.length() > 3 && first != null) {
                    states.put(stateName(device, name.substring(3) + "State"), first);
                }
        }
        return states;
    }

    /** The command's parameters; none when it sends none. */
    private static JsonArray parameters(JsonObject command) {
        return command.has("parameters") && command.get("parameters").isJsonArray()
                ? command.getAsJsonArray("parameters") : new JsonArray();
    }

    /**
     * What a zone takes of its main component's ([main]) [command]: with the operating mode
     * heating, or cooling (drying), it aims in that direction where {@link #aimed} says.
     */
    static Map<String, JsonElement> ofMain(JsonObject zone, JsonObject main, JsonObject command) {
        Map<String, JsonElement> states = new LinkedHashMap<>();
        JsonArray parameters = parameters(command);
        if (!command.has("name") || !"setPassAPCOperatingMode".equals(command.get("name").getAsString()) || parameters.size() == 0) return states;
        String operating = parameters.get(0).getAsString();
        String direction = "heating".equals(operating) ? "Heating" : "cooling".equals(operating) || "drying".equals(operating) ? "Cooling" : null;
        if (direction == null) return states;
        target(zone, direction, aimed(zone, isZoneControl(main), direction, isOn(stateValue(zone, "core:DerogationOnOffState")),
                stateValue(zone, "io:PassAPC" + direction + "ProfileState")), states);
        return states;
    }

    /**
     * What a zone's derogation switched on ([on]) or off changes besides its own state, when it
     * changes. On a zone control it moves the program to its other level (comfort, eco) until it
     * ends: the profile turns to that level and the zone aims at its temperature. Another zone aims
     * at the derogated temperature while it lasts, and at the temperature of its mode once it ends.
     */
    private static void derogation(JsonObject device, JsonObject main, boolean on, Map<String, JsonElement> states) {
        if (on == isOn(stateValue(device, "core:DerogationOnOffState"))) return;
        JsonElement operatingMode = main == null ? null : stateValue(main, "io:PassAPCOperatingModeState");
        String operating = operatingMode == null ? "" : operatingMode.getAsString();
        String direction = "heating".equals(operating)
                || "auto".equals(operating) && isOn(stateValue(device, "core:HeatingOnOffState")) ? "Heating" : "Cooling";
        JsonElement profile = stateValue(device, "io:PassAPC" + direction + "ProfileState");
        if (!on) states.put("io:DerogationRemainingTimeState", new JsonPrimitive(0));
        boolean zoneControl = isZoneControl(main);
        if (zoneControl) {
            String level = profile == null ? "" : profile.getAsString();
            if (!level.equals("comfort") && !level.equals("eco")) return;
            profile = new JsonPrimitive(level.equals("comfort") ? "eco" : "comfort");
            states.put("io:PassAPC" + direction + "ProfileState", profile);
        }
        target(device, direction, aimed(device, zoneControl, direction, on, profile), states);
    }

    private static boolean isZoneControl(JsonObject main) {
        return main != null && main.has("widget") && "AtlanticPassAPCZoneControl".equals(main.get("widget").getAsString());
    }

    /**
     * The temperature a zone aims at while it heats (cools) ([direction]), its program at
     * [profile]: the derogated one while a derogation lasts ([derogated]), but on a zone control
     * ([zoneControl]) that of its program's level; out of its program a zone control's zone aims
     * at its manual temperature (the one its Manual steers), another zone at that of its mode.
     */
    private static JsonElement aimed(JsonObject device, boolean zoneControl, String direction, boolean derogated, JsonElement profile) {
        if (derogated && !zoneControl) return stateValue(device, "core:DerogatedTargetTemperatureState");
        JsonElement mode = stateValue(device, "io:PassAPC" + direction + "ModeState");
        String in = mode == null ? "" : mode.getAsString();
        return modeTemperature(device, direction, zoneControl && !"internalScheduling".equals(in) ? "manu" : in, profile);
    }

    /**
     * The temperature a zone aims at in [mode] while it heats (cools) ([direction]): its comfort,
     * eco or manual one, and in internal scheduling that of the level its program is at
     * ([profile]); null in any other mode.
     */
    private static JsonElement modeTemperature(JsonObject device, String direction, String mode, JsonElement profile) {
        String level = "internalScheduling".equals(mode) && profile != null ? profile.getAsString() : mode;
        switch (level) {
            case "comfort":
                return stateValue(device, "core:Comfort" + direction + "TargetTemperatureState");
            case "eco":
                return stateValue(device, "core:Eco" + direction + "TargetTemperatureState");
            case "manu":
                return stateValue(device, "core:" + direction + "TargetTemperatureState");
            default:
                return null;
        }
    }

    /** The zone aims at [temperature] while it heats (cools) ([direction]). */
    private static void target(JsonObject device, String direction, JsonElement temperature, Map<String, JsonElement> states) {
        if (temperature != null && isOn(stateValue(device, "core:" + direction + "OnOffState"))) {
            states.put("core:TargetTemperatureState", temperature);
        }
    }

    private static boolean isOn(JsonElement value) {
        return value != null && "on".equals(value.getAsString());
    }

    private static void put(Map<String, JsonElement> states, String state, JsonElement value) {
        if (value != null) states.put(state, value);
    }

    /** The device's state whose name ends with ":" + localName, else the core one. */
    private static String stateName(JsonObject device, String localName) {
        for (JsonElement state : states(device)) {
            String name = state.getAsJsonObject().get("name").getAsString();
            if (name.endsWith(":" + localName)) return name;
        }
        return "core:" + localName;
    }

    static JsonArray states(JsonObject device) {
        if (!device.has("states") || !device.get("states").isJsonArray()) device.add("states", new JsonArray());
        return device.getAsJsonArray("states");
    }

    static JsonElement stateValue(JsonObject device, String name) {
        for (JsonElement state : states(device)) {
            JsonObject object = state.getAsJsonObject();
            if (name.equals(object.get("name").getAsString())) return object.get("value");
        }
        return null;
    }

    /** A value that holds JSON text, parsed; any other value as it is. */
    private static JsonElement asJson(JsonElement value) {
        if (value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
            try {
                return JsonParser.parseString(value.getAsString());
            } catch (RuntimeException e) {
                return value;
            }
        }
        return value == null ? new JsonArray() : value;
    }

    /**
     * The week program [{"monday": [slots]}, ...] with the days of [days] put in place of the
     * same days.
     */
    private static JsonArray mergeDays(JsonElement program, JsonElement days) {
        JsonElement week = asJson(program);
        JsonArray merged = week.isJsonArray() ? week.getAsJsonArray().deepCopy() : new JsonArray();
        JsonElement changes = asJson(days);
        JsonArray changed = changes.isJsonArray() ? changes.getAsJsonArray() : new JsonArray();
        if (changes.isJsonObject()) changed.add(changes);
        for (JsonElement change : changed) {
            if (!change.isJsonObject()) continue;
            for (String day : change.getAsJsonObject().keySet()) {
                JsonObject entry = new JsonObject();
                entry.add(day, change.getAsJsonObject().get(day));
                int index = -1;
                for (int i = 0; i < merged.size(); i++) {
                    if (merged.get(i).isJsonObject() && merged.get(i).getAsJsonObject().has(day)) index = i;
                }
                if (index >= 0) merged.set(index, entry);
                else merged.add(entry);
            }
        }
        return merged;
    }
}
