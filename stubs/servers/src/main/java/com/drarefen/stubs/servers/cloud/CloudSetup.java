package com.drarefen.stubs.servers.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The home the cloud API stand-in keeps in memory: its users, gateways, rooms, devices with their
 * states (and the values they took, for the history), what steers the devices (action groups,
 * setup triggers, calendar days and rules, delayed triggers), the executions and the events each
 * registered event listener has yet to fetch. Everything is in the JSON forms the server answers
 * with. It starts from the app's demo setup (src/main/assets/demo), which holds those forms.
 * <p>
 * Every change that the server tells of is queued as an event for every listener.
 */
public final class CloudSetup {

    /** Time an execution takes between its start and the new states of its devices. */
    static final long EXECUTION_MILLIS = 500;
    /** Time an attached product takes to bring its device into the setup. */
    static final long PRODUCT_MILLIS = 1000;

    /** A user of the setup. */
    static final class User {
        final String userId;
        String password;
        final JsonObject endUser;
        /** Secondary accounts hang on a main account. */
        final String mainUserId;
        final List<JsonObject> preferences = new ArrayList<>();
        final String activationToken = UUID.randomUUID().toString();
        boolean activated;

        User(String userId, String password, JsonObject endUser, String mainUserId) {
            this.userId = userId;
            this.password = password;
            this.endUser = endUser;
            this.mainUserId = mainUserId;
            endUser.addProperty("userId", userId);
        }
    }

    /** An execution applied to the devices. */
    private static final class Execution {
        final JsonObject history = new JsonObject();
        final JsonArray actions;
        ScheduledFuture<?> run;

        Execution(JsonArray actions) {
            this.actions = actions;
        }

        String state() {
            return history.get("state").getAsString();
        }
    }

    private final String setupOID = UUID.randomUUID().toString();
    private String label = "Home";
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> gateways = new LinkedHashMap<>();
    private final Map<String, JsonObject> places = new LinkedHashMap<>();
    private String rootPlaceOID;
    /** Where the home is, as the demo setup gives it; null when it gives none. */
    private JsonObject location;
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<String, JsonObject> actionGroups = new LinkedHashMap<>();
    private final Map<String, JsonObject> triggers = new LinkedHashMap<>();
    private final Map<String, JsonObject> calendarDays = new LinkedHashMap<>();
    private final Map<String, JsonObject> calendarRules = new LinkedHashMap<>();
    private final Map<String, JsonObject> secrets = new LinkedHashMap<>();
    private final Map<String, JsonObject> delayedTriggers = new LinkedHashMap<>();
    private final Map<String, ScheduledFuture<?>> delayedRuns = new LinkedHashMap<>();
    private final Map<String, Integer> disconnectionTimeouts = new LinkedHashMap<>();
    private final Map<String, Execution> executions = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> eventQueues = new LinkedHashMap<>();
    /** Values each device state took: device url → state name → [when, value] pairs. */
    private final Map<String, Map<String, List<Object[]>>> stateHistory = new LinkedHashMap<>();
    private JsonArray availableProtocols = new JsonArray();
    private JsonArray activeProtocols = new JsonArray();
    private String gatewayVersion = "";
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "cloud-setup");
        thread.setDaemon(true);
        return thread;
    });

    // region :: Loading

    /**
     * The setup of the demo folder (setup.json, enduser.json, availableProtocols.json,
     * activeProtocols.json, gatewayVersion.json), with one user who logs in with the password.
     */
    public static CloudSetup fromDemo(Path demoFolder, String userId, String password) throws IOException {
        CloudSetup setup = new CloudSetup();
        JsonObject json = read(demoFolder.resolve("setup.json")).getAsJsonObject();
        for (JsonElement gateway : json.getAsJsonArray("gateways")) {
            setup.gateways.put(gateway.getAsJsonObject().get("gatewayId").getAsString(), gateway.getAsJsonObject());
        }
        setup.addPlaces(json.getAsJsonObject("rootPlace"), null);
        setup.location = json.getAsJsonObject("location");
        long now = System.currentTimeMillis();
        for (JsonElement device : json.getAsJsonArray("devices")) {
            JsonObject object = device.getAsJsonObject();
            setup.devices.put(object.get("deviceURL").getAsString(), object);
            for (JsonElement state : CommandStates.states(object)) {
                setup.record(object.get("deviceURL").getAsString(), state.getAsJsonObject().get("name").getAsString(),
                        state.getAsJsonObject().get("value"), now);
            }
        }
        setup.putAll(setup.calendarDays, json.getAsJsonArray("calendarDays"));
        setup.putAll(setup.calendarRules, json.getAsJsonArray("calendarRules"));
        setup.putAll(setup.actionGroups, json.getAsJsonArray("actionGroups"));
        setup.putAll(setup.triggers, json.getAsJsonArray("triggers"));
        JsonObject endUser = read(demoFolder.resolve("enduser.json")).getAsJsonObject();
        endUser.remove("preferences");
        endUser.addProperty("email", userId);
        User user = new User(userId, password, endUser, null);
        user.activated = true;
        setup.users.put(userId.toLowerCase(), user);
        setup.availableProtocols = read(demoFolder.resolve("availableProtocols.json")).getAsJsonArray();
        setup.activeProtocols = read(demoFolder.resolve("activeProtocols.json")).getAsJsonArray();
        setup.gatewayVersion = read(demoFolder.resolve("gatewayVersion.json")).getAsJsonObject().get("result").getAsString();
        return setup;
    }

    private static JsonElement read(Path file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    private void addPlaces(JsonObject place, String parentOID) {
        JsonObject flat = place.deepCopy();
        flat.remove("subPlaces");
        if (parentOID == null) rootPlaceOID = flat.get("oid").getAsString();
        else flat.addProperty("parentPlaceOID", parentOID);
        places.put(flat.get("oid").getAsString(), flat);
        if (place.has("subPlaces")) {
            for (JsonElement sub : place.getAsJsonArray("subPlaces")) addPlaces(sub.getAsJsonObject(), flat.get("oid").getAsString());
        }
    }

    private void putAll(Map<String, JsonObject> map, JsonArray array) {
        if (array == null) return;
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            if (!object.has("oid")) object.addProperty("oid", UUID.randomUUID().toString());
            map.put(object.get("oid").getAsString(), object);
        }
    }

    // endregion

    // region :: Users

    synchronized User user(String userId) {
        return userId == null ? null : users.get(userId.toLowerCase());
    }

    /** The user whose id and password these are, or null. */
    synchronized User authenticate(String userId, String password) {
        User user = user(userId);
        return user != null && user.password.equals(password) ? user : null;
    }

    /** The end user JSON with its preferences, as GET enduser answers it. */
    synchronized JsonObject endUser(User user) {
        JsonObject json = user.endUser.deepCopy();
        JsonArray preferences = new JsonArray();
        user.preferences.forEach(preferences::add);
        json.add("preferences", preferences);
        return json;
    }

    synchronized void updateEndUser(User user, JsonObject endUser) {
        for (String key : endUser.keySet()) {
            if (!key.equals("userId")) user.endUser.add(key, endUser.get(key));
        }
        event("EndUserAccountUpdatedEvent").addProperty("userId", user.userId);
    }

    /**
     * Creates the account of an account JSON {"endUser", "password", "gatewayId", ...}: a main
     * account when [mainUser] is null, else a secondary account of that user.
     */
    synchronized User createAccount(JsonObject account, User mainUser) throws CloudError {
        JsonObject endUser = account.has("endUser") ? account.getAsJsonObject("endUser").deepCopy() : new JsonObject();
        String userId = endUser.has("userId") ? endUser.get("userId").getAsString() : "";
        String password = account.has("password") ? account.get("password").getAsString() : "";
        if (userId.isEmpty() || password.isEmpty()) throw CloudError.invalid("An account needs a user id and a password");
        if (user(userId) != null) throw CloudError.invalid("The user " + userId + " already exists");
        if (mainUser == null) {
            String gatewayId = account.has("gatewayId") ? account.get("gatewayId").getAsString() : "";
            if (!gateways.containsKey(gatewayId)) throw CloudError.invalid("Unknown gateway " + gatewayId);
        }
        User user = new User(userId, password, endUser, mainUser == null ? null : mainUser.userId);
        user.activated = mainUser != null;
        users.put(userId.toLowerCase(), user);
        event("EndUserAccountCreatedEvent").addProperty("userId", userId);
        return user;
    }

    synchronized List<User> secondaryUsers(User mainUser) {
        List<User> result = new ArrayList<>();
        for (User user : users.values()) {
            if (mainUser.userId.equals(user.mainUserId)) result.add(user);
        }
        return result;
    }

    synchronized void deleteAccount(User mainUser, String userId) throws CloudError {
        User user = user(userId);
        if (user == null || !mainUser.userId.equals(user.mainUserId)) throw CloudError.invalid("No secondary account " + userId);
        users.remove(userId.toLowerCase());
        event("EndUserAccountDeletedEvent").addProperty("userId", userId);
    }

    synchronized void activate(String userId, String token) throws CloudError {
        User user = user(userId);
        if (user == null || !user.activationToken.equals(token)) throw CloudError.invalid("Wrong activation token");
        user.activated = true;
    }

    /** The token that activates the account, as the activation mail carries it. */
    public synchronized String activationToken(String userId) {
        User user = user(userId);
        return user == null ? null : user.activationToken;
    }

    /** Sets the password of a user, or adds the user with this password. */
    public synchronized void setPassword(String userId, String password) {
        User user = user(userId);
        if (user != null) {
            user.password = password;
        } else {
            User added = new User(userId, password, new JsonObject(), null);
            added.endUser.addProperty("email", userId);
            added.activated = true;
            users.put(userId.toLowerCase(), added);
        }
    }

    synchronized JsonObject createPreference(User user, String name, String value) {
        JsonObject preference = new JsonObject();
        preference.addProperty("preferenceOID", UUID.randomUUID().toString());
        preference.addProperty("preferenceName", name);
        preference.addProperty("preferenceValue", value);
        user.preferences.add(preference);
        preferenceEvent("EndUserPreferenceCreatedEvent", user, preference);
        return preference;
    }

    synchronized void updatePreference(User user, String oid, String value) throws CloudError {
        JsonObject preference = preference(user, oid);
        preference.addProperty("preferenceValue", value);
        preferenceEvent("EndUserPreferenceUpdatedEvent", user, preference);
    }

    synchronized void deletePreference(User user, String oid) throws CloudError {
        JsonObject preference = preference(user, oid);
        user.preferences.remove(preference);
        preferenceEvent("EndUserPreferenceDeletedEvent", user, preference);
    }

    private JsonObject preference(User user, String oid) throws CloudError {
        for (JsonObject preference : user.preferences) {
            if (preference.get("preferenceOID").getAsString().equals(oid)) return preference;
        }
        throw CloudError.invalid("No preference " + oid);
    }

    private void preferenceEvent(String name, User user, JsonObject preference) {
        JsonObject event = event(name);
        event.addProperty("userId", user.userId);
        for (String key : preference.keySet()) event.add(key, preference.get(key));
    }

    synchronized JsonObject putSecret(String oid, JsonObject secret) throws CloudError {
        if (oid != null && !secrets.containsKey(oid)) throw CloudError.invalid("No secret " + oid);
        JsonObject stored = oid == null ? new JsonObject() : secrets.get(oid);
        for (String key : secret.keySet()) stored.add(key, secret.get(key));
        if (oid == null) {
            stored.addProperty("oid", UUID.randomUUID().toString());
            secrets.put(stored.get("oid").getAsString(), stored);
        }
        return stored;
    }

    synchronized void deleteSecret(String oid) throws CloudError {
        if (secrets.remove(oid) == null) throw CloudError.invalid("No secret " + oid);
    }

    synchronized JsonArray secretsOfScope(String scopeName) {
        JsonArray result = new JsonArray();
        for (JsonObject secret : secrets.values()) {
            if (secret.has("scopeName") && secret.get("scopeName").getAsString().equals(scopeName)) result.add(secret);
        }
        return result;
    }

    // endregion

    // region :: Setup

    /** The whole setup, as GET setup answers it. */
    public synchronized JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("oid", setupOID);
        json.add("gateways", gateways());
        json.add("rootPlace", rootPlace());
        if (location != null) json.add("location", location);
        json.add("devices", values(devices));
        json.add("calendarDays", values(calendarDays));
        json.add("calendarRules", values(calendarRules));
        json.add("actionGroups", values(actionGroups));
        json.add("triggers", values(triggers));
        return json;
    }

    private static JsonArray values(Map<String, JsonObject> map) {
        JsonArray array = new JsonArray();
        map.values().forEach(array::add);
        return array;
    }

    synchronized String label() {
        return label;
    }

    synchronized void setLabel(String label) {
        this.label = label;
    }

    // endregion

    // region :: Devices

    /** The device JSON of the url, or null. */
    public synchronized JsonObject device(String deviceUrl) {
        return devices.get(deviceUrl);
    }

    /** The urls of the devices, in the order of the setup. */
    public synchronized List<String> deviceUrls() {
        return new ArrayList<>(devices.keySet());
    }

    /** The value of a state of a device, or null. */
    public synchronized JsonElement stateValue(String deviceUrl, String stateName) {
        JsonObject device = devices.get(deviceUrl);
        return device == null ? null : CommandStates.stateValue(device, stateName);
    }

    private JsonObject requireDevice(String deviceUrl) throws CloudError {
        JsonObject device = devices.get(deviceUrl);
        if (device == null) throw CloudError.invalid("Unknown device " + deviceUrl);
        return device;
    }

    /** Sets states of a device and tells of them in a DeviceStateChangedEvent. */
    synchronized void setStates(String deviceUrl, Map<String, JsonElement> values) throws CloudError {
        JsonObject device = requireDevice(deviceUrl);
        if (values.isEmpty()) return;
        JsonArray changed = new JsonArray();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> value : values.entrySet()) {
            JsonObject state = null;
            for (JsonElement element : CommandStates.states(device)) {
                if (element.getAsJsonObject().get("name").getAsString().equals(value.getKey())) state = element.getAsJsonObject();
            }
            if (state == null) {
                state = new JsonObject();
                state.addProperty("name", value.getKey());
                CommandStates.states(device).add(state);
            }
            state.add("value", value.getValue());
            changed.add(state.deepCopy());
            record(deviceUrl, value.getKey(), value.getValue(), now);
        }
        JsonObject event = event("DeviceStateChangedEvent");
        event.addProperty("deviceURL", deviceUrl);
        event.add("staticDeviceStateCondition", changed);
    }

    /** Changes keys of a device (label, placeOID, metadata...) and tells of it. */
    synchronized void updateDevice(String deviceUrl, String key, JsonElement value) throws CloudError {
        if (key.equals("placeOID") && !places.containsKey(value.getAsString())) throw CloudError.invalid("Unknown place " + value.getAsString());
        requireDevice(deviceUrl).add(key, value);
        if (key.equals("label")) setStates(deviceUrl, Map.of("core:NameState", value));
        event("DeviceUpdatedEvent").addProperty("deviceURL", deviceUrl);
    }

    /** Removes a device; with its sub devices (same url before '#') when [cascade]. */
    synchronized void deleteDevice(String deviceUrl, boolean cascade) throws CloudError {
        requireDevice(deviceUrl);
        String base = deviceUrl.contains("#") ? deviceUrl.substring(0, deviceUrl.indexOf('#')) : deviceUrl;
        for (String url : new ArrayList<>(devices.keySet())) {
            if (url.equals(deviceUrl) || (cascade && url.startsWith(base + "#"))) {
                devices.remove(url);
                stateHistory.remove(url);
                event("DeviceRemovedEvent").addProperty("deviceURL", url);
            }
        }
    }

    /** Adds a device (a new io device a discovery found) and tells of it in a DeviceCreatedEvent. */
    synchronized void addDevice(JsonObject device) {
        String url = device.get("deviceURL").getAsString();
        devices.put(url, device);
        long now = System.currentTimeMillis();
        for (JsonElement state : CommandStates.states(device)) {
            record(url, state.getAsJsonObject().get("name").getAsString(), state.getAsJsonObject().get("value"), now);
        }
        JsonObject event = event("DeviceCreatedEvent");
        event.addProperty("deviceURL", url);
        for (String key : new String[]{"controllableName", "label", "placeOID"}) event.add(key, device.get(key));
    }

    private void record(String deviceUrl, String stateName, JsonElement value, long when) {
        stateHistory.computeIfAbsent(deviceUrl, url -> new LinkedHashMap<>())
                .computeIfAbsent(stateName, name -> new ArrayList<>())
                .add(new Object[]{when, value});
    }

    /**
     * The values a state took from [start] to [end] (ms): {"historyValues": [{"value", "when"}]};
     * with no state name, those of every state: [{"name", "historyValues"}]. Stacked, the values
     * are grouped by hour (UNKNOWN), day (DAILY) or month (MONTHLY): [{"values", "when"}].
     */
    synchronized JsonElement history(String deviceUrl, String stateName, long start, long end, String type, boolean stacked) throws CloudError {
        requireDevice(deviceUrl);
        Map<String, List<Object[]>> states = stateHistory.getOrDefault(deviceUrl, Map.of());
        if (stateName == null) {
            JsonArray all = new JsonArray();
            for (String name : states.keySet()) {
                JsonObject entry = stacked ? new JsonObject() : history(states.get(name), start, end);
                if (stacked) entry.add("historyValues", stack(states.get(name), start, end, type));
                entry.addProperty("name", name);
                all.add(entry);
            }
            return all;
        }
        List<Object[]> values = states.getOrDefault(stateName, List.of());
        return stacked ? stack(values, start, end, type) : history(values, start, end);
    }

    private static JsonObject history(List<Object[]> values, long start, long end) {
        JsonArray array = new JsonArray();
        for (Object[] value : values) {
            long when = (Long) value[0];
            if (when < start || when > end) continue;
            JsonObject entry = new JsonObject();
            entry.add("value", (JsonElement) value[1]);
            entry.addProperty("when", when);
            array.add(entry);
        }
        JsonObject json = new JsonObject();
        json.add("historyValues", array);
        return json;
    }

    private static JsonArray stack(List<Object[]> values, long start, long end, String type) {
        Map<Long, JsonArray> buckets = new LinkedHashMap<>();
        for (Object[] value : values) {
            long when = (Long) value[0];
            if (when < start || when > end) continue;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(when);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            if (!type.equals("UNKNOWN")) calendar.set(Calendar.HOUR_OF_DAY, 0);
            if (type.equals("MONTHLY")) calendar.set(Calendar.DAY_OF_MONTH, 1);
            buckets.computeIfAbsent(calendar.getTimeInMillis(), bucket -> new JsonArray()).add((JsonElement) value[1]);
        }
        JsonArray array = new JsonArray();
        buckets.forEach((when, bucket) -> {
            JsonObject entry = new JsonObject();
            entry.add("values", bucket);
            entry.addProperty("when", when);
            array.add(entry);
        });
        return array;
    }

    // endregion

    // region :: Places

    /** The root place with its sub places, each under "subPlaces". */
    synchronized JsonObject rootPlace() {
        return placeTree(rootPlaceOID);
    }

    private JsonObject placeTree(String oid) {
        JsonObject place = places.get(oid).deepCopy();
        JsonArray subPlaces = new JsonArray();
        for (JsonObject sub : places.values()) {
            if (sub.has("parentPlaceOID") && sub.get("parentPlaceOID").getAsString().equals(oid)) {
                subPlaces.add(placeTree(sub.get("oid").getAsString()));
            }
        }
        if (subPlaces.size() > 0) place.add("subPlaces", subPlaces);
        return place;
    }

    /**
     * Creates a place (oid null) or changes one, from {"parentPlaceOID", "type", "label",
     * "metadata"}; a place without parent (or with an empty one) goes under the root place, or
     * keeps its parent.
     */
    public synchronized String putPlace(String oid, JsonObject body) throws CloudError {
        if (oid != null && !places.containsKey(oid)) throw CloudError.invalid("Unknown place " + oid);
        JsonObject place = oid == null ? new JsonObject() : places.get(oid);
        if (oid == null) {
            place.addProperty("oid", UUID.randomUUID().toString());
            place.addProperty("creationTime", System.currentTimeMillis());
            place.addProperty("parentPlaceOID", rootPlaceOID);
        }
        for (String key : new String[]{"label", "type", "metadata", "parentPlaceOID"}) {
            if (body.has(key) && !(key.equals("parentPlaceOID") && (place.get("oid").getAsString().equals(rootPlaceOID)
                    || body.get(key).isJsonPrimitive() && body.get(key).getAsString().isEmpty()))) {
                place.add(key, body.get(key));
            }
        }
        String parent = place.has("parentPlaceOID") ? place.get("parentPlaceOID").getAsString() : null;
        if (parent != null && !places.containsKey(parent) && !parent.equals(place.get("oid").getAsString())) {
            throw CloudError.invalid("Unknown place " + parent);
        }
        places.put(place.get("oid").getAsString(), place);
        JsonObject event = event(oid == null ? "PlaceCreatedEvent" : "PlaceUpdatedEvent");
        event.addProperty("placeOID", place.get("oid").getAsString());
        for (String key : new String[]{"label", "type", "metadata", "parentPlaceOID"}) {
            if (place.has(key)) event.add(key, place.get(key));
        }
        return place.get("oid").getAsString();
    }

    /**
     * Removes a place that holds no place. Its devices go to the root place when [freeDevices]
     * (the middleware's RemovePlace); otherwise it must hold none.
     */
    public synchronized void deletePlace(String oid, boolean freeDevices) throws CloudError {
        if (!places.containsKey(oid)) throw CloudError.invalid("Unknown place " + oid);
        if (oid.equals(rootPlaceOID)) throw CloudError.invalid("The root place stays");
        for (JsonObject place : places.values()) {
            if (place.has("parentPlaceOID") && place.get("parentPlaceOID").getAsString().equals(oid)) throw CloudError.invalid("The place " + oid + " holds places");
        }
        for (JsonObject device : devices.values()) {
            if (device.has("placeOID") && device.get("placeOID").getAsString().equals(oid)) {
                if (!freeDevices) throw CloudError.invalid("The place " + oid + " holds devices");
                updateDevice(device.get("deviceURL").getAsString(), "placeOID", new JsonPrimitive(rootPlaceOID));
            }
        }
        places.remove(oid);
        event("PlaceDeletedEvent").addProperty("placeOID", oid);
    }

    // endregion

    // region :: Gateways

    synchronized JsonArray gateways() {
        JsonArray array = new JsonArray();
        gateways.values().forEach(gateway -> array.add(gateway.deepCopy()));
        return array;
    }

    synchronized JsonObject gateway(String gatewayId) throws CloudError {
        JsonObject gateway = gateways.get(gatewayId);
        if (gateway == null) throw CloudError.invalid("Unknown gateway " + gatewayId);
        return gateway;
    }

    synchronized String gatewayVersion() {
        return gatewayVersion;
    }

    synchronized JsonArray availableProtocols() {
        return availableProtocols.deepCopy();
    }

    synchronized JsonArray activeProtocols() {
        return activeProtocols.deepCopy();
    }

    /** Adds a function to the gateway's "functions" or takes it away. */
    synchronized void setFunction(String gatewayId, String function, boolean enabled) throws CloudError {
        JsonObject gateway = gateway(gatewayId);
        List<String> functions = new ArrayList<>();
        for (String name : gateway.has("functions") ? gateway.get("functions").getAsString().split(",") : new String[0]) {
            if (!name.isEmpty() && !name.equals(function)) functions.add(name);
        }
        if (enabled) functions.add(function);
        gateway.addProperty("functions", String.join(",", functions));
        JsonObject event = event("GatewayFunctionChangedEvent");
        event.addProperty("gatewayId", gatewayId);
        event.addProperty("enabled", enabled);
    }

    synchronized Integer disconnectionTimeout(String gatewayId) throws CloudError {
        gateway(gatewayId);
        return disconnectionTimeouts.get(gatewayId);
    }

    synchronized void setDisconnectionTimeout(String gatewayId, int timeout) throws CloudError {
        gateway(gatewayId);
        disconnectionTimeouts.put(gatewayId, timeout);
    }

    // endregion

    // region :: Action groups, setup triggers, calendar

    synchronized JsonArray actionGroups() {
        return values(actionGroups);
    }

    synchronized JsonObject actionGroup(String oid) throws CloudError {
        JsonObject group = actionGroups.get(oid);
        if (group == null) throw CloudError.invalid("Unknown action group " + oid);
        return group;
    }

    /** Creates (oid null) or replaces an action group {"label", "metadata", "actions"}. */
    synchronized String putActionGroup(String oid, JsonObject group) throws CloudError {
        validateActions(group.has("actions") ? group.getAsJsonArray("actions") : new JsonArray());
        String key = put(actionGroups, oid, group, "action group");
        JsonObject event = event(oid == null ? "ActionGroupCreatedEvent" : "ActionGroupUpdatedEvent");
        event.addProperty("actionGroupOID", key);
        if (group.has("label")) event.add("label", group.get("label"));
        if (group.has("metadata")) event.add("metadata", group.get("metadata"));
        return key;
    }

    synchronized void deleteActionGroup(String oid) throws CloudError {
        remove(actionGroups, oid, "action group");
        event("ActionGroupDeletedEvent").addProperty("actionGroupOID", oid);
    }

    synchronized JsonArray triggers() {
        return values(triggers);
    }

    /** Creates (oid null) or replaces a setup trigger of the type. */
    synchronized String putTrigger(String type, String oid, JsonObject trigger) throws CloudError {
        trigger.addProperty("type", type);
        String key = put(triggers, oid, trigger, "setup trigger");
        JsonObject event = event(oid == null ? "SetupTriggerCreatedEvent" : "SetupTriggerUpdatedEvent");
        event.addProperty("setupTriggerOID", key);
        if (trigger.has("label")) event.add("label", trigger.get("label"));
        if (trigger.has("metadata")) event.add("metadata", trigger.get("metadata"));
        return key;
    }

    synchronized void setTriggerMode(String oid, String mode) throws CloudError {
        JsonObject trigger = triggers.get(oid);
        if (trigger == null) throw CloudError.invalid("Unknown setup trigger " + oid);
        trigger.addProperty("mode", mode);
        JsonObject event = event("SetupTriggerModeChangedEvent");
        event.addProperty("setupTriggerOID", oid);
        event.addProperty("newMode", mode);
    }

    synchronized void deleteTrigger(String oid) throws CloudError {
        remove(triggers, oid, "setup trigger");
        event("SetupTriggerDeletedEvent").addProperty("setupTriggerOID", oid);
    }

    synchronized JsonObject trigger(String oid) throws CloudError {
        JsonObject trigger = triggers.get(oid);
        if (trigger == null) throw CloudError.invalid("Unknown setup trigger " + oid);
        return trigger;
    }

    synchronized String putCalendarDay(String oid, JsonObject day) throws CloudError {
        String key = put(calendarDays, oid, day, "calendar day");
        JsonObject event = event(oid == null ? "CalendarDayCreatedEvent" : "CalendarDayUpdatedEvent");
        event.addProperty("calendarDayOID", key);
        if (day.has("label")) event.add("label", day.get("label"));
        return key;
    }

    synchronized void deleteCalendarDay(String oid) throws CloudError {
        remove(calendarDays, oid, "calendar day");
        event("CalendarDayDeletedEvent").addProperty("calendarDayOID", oid);
    }

    synchronized String putCalendarRule(String oid, JsonObject rule) throws CloudError {
        String key = put(calendarRules, oid, rule, "calendar rule");
        JsonObject event = event(oid == null ? "CalendarRuleCreatedEvent" : "CalendarRuleUpdatedEvent");
        event.addProperty("calendarRuleOID", key);
        return key;
    }

    synchronized void deleteCalendarRule(String oid) throws CloudError {
        remove(calendarRules, oid, "calendar rule");
        event("CalendarRuleDeletedEvent").addProperty("calendarRuleOID", oid);
    }

    private static String put(Map<String, JsonObject> map, String oid, JsonObject object, String what) throws CloudError {
        if (oid != null && !map.containsKey(oid)) throw CloudError.invalid("Unknown " + what + " " + oid);
        String key = oid == null ? UUID.randomUUID().toString() : oid;
        object.addProperty("oid", key);
        map.put(key, object);
        return key;
    }

    private static void remove(Map<String, JsonObject> map, String oid, String what) throws CloudError {
        if (map.remove(oid) == null) throw CloudError.invalid("Unknown " + what + " " + oid);
    }

    // endregion

    // region :: Executions

    private void validateActions(JsonArray actions) throws CloudError {
        for (JsonElement action : actions) {
            JsonObject object = action.getAsJsonObject();
            String url = object.has("deviceURL") ? object.get("deviceURL").getAsString() : "";
            requireDevice(url);
            if (!object.has("commands") || !object.get("commands").isJsonArray()) throw CloudError.invalid("No commands for " + url);
        }
    }

    /**
     * Starts an execution of the actions [{"deviceURL", "commands"}]: it is registered and in
     * progress at once; after {@link #EXECUTION_MILLIS} its devices take the states of their
     * commands and it completes.
     *
     * @return its execId
     */
    synchronized String apply(String label, JsonArray actions, String owner, String actionGroupOID) throws CloudError {
        if (actions.size() == 0) throw CloudError.invalid("No action to apply");
        validateActions(actions);
        String execId = UUID.randomUUID().toString();
        Execution execution = new Execution(actions.deepCopy());
        JsonObject history = execution.history;
        history.addProperty("id", execId);
        history.addProperty("eventTime", System.currentTimeMillis());
        history.addProperty("label", label);
        history.addProperty("owner", owner);
        history.addProperty("source", "apply");
        history.addProperty("type", "Immediate execution");
        history.addProperty("executionType", "Immediate execution");
        history.addProperty("actionGroupOID", actionGroupOID == null ? "" : actionGroupOID);
        history.addProperty("state", "INITIALIZED");
        history.addProperty("failureType", "NO_FAILURE");
        JsonArray commands = new JsonArray();
        int rank = 0;
        for (JsonElement action : actions) {
            for (JsonElement command : action.getAsJsonObject().getAsJsonArray("commands")) {
                JsonObject entry = command.getAsJsonObject().deepCopy();
                entry.addProperty("deviceURL", action.getAsJsonObject().get("deviceURL").getAsString());
                entry.addProperty("command", entry.has("name") ? entry.get("name").getAsString() : "");
                entry.addProperty("rank", rank++);
                entry.addProperty("state", "INITIALIZED");
                entry.addProperty("failureType", "NO_FAILURE");
                commands.add(entry);
            }
        }
        history.add("commands", commands);
        executions.put(execId, execution);

        JsonObject registered = event("ExecutionRegisteredEvent");
        registered.addProperty("execId", execId);
        registered.addProperty("label", label);
        registered.addProperty("actionGroupOID", history.get("actionGroupOID").getAsString());
        registered.add("actions", actions.deepCopy());
        changeState(execution, "IN_PROGRESS", null);
        execution.run = scheduler.schedule(() -> complete(execId), EXECUTION_MILLIS, TimeUnit.MILLISECONDS);
        return execId;
    }

    private synchronized void complete(String execId) {
        Execution execution = executions.get(execId);
        if (execution == null || !execution.state().equals("IN_PROGRESS")) return;
        for (JsonElement action : execution.actions) {
            String url = action.getAsJsonObject().get("deviceURL").getAsString();
            JsonObject device = devices.get(url);
            if (device == null) continue;
            String product = url.split("#")[0] + "#";
            JsonObject main = devices.get(product + "1");
            // the device takes its commands one after the other: each sees the states of those before it
            for (JsonElement command : action.getAsJsonObject().getAsJsonArray("commands")) {
                try {
                    setStates(url, CommandStates.of(device, main, command.getAsJsonObject()));
                    // the zones of a heat pump (boiler, zone control) follow its operating mode
                    if (device == main) for (Map.Entry<String, JsonObject> other : devices.entrySet()) {
                        if (other.getValue() != main && other.getKey().startsWith(product)) {
                            setStates(other.getKey(), CommandStates.ofMain(other.getValue(), main, command.getAsJsonObject()));
                        }
                    }
                } catch (CloudError e) {
                    // the device left the setup during the execution: nothing to set
                }
            }
        }
        changeState(execution, "COMPLETED", null);
    }

    /** Stops an execution in progress: it fails, cancelled, and its devices keep their states. */
    synchronized void cancel(String execId) throws CloudError {
        Execution execution = executions.get(execId);
        if (execution == null || !execution.state().equals("IN_PROGRESS")) throw CloudError.invalid("No execution " + execId + " in progress");
        execution.run.cancel(false);
        changeState(execution, "FAILED", "CMDCANCELLED");
    }

    private void changeState(Execution execution, String newState, String failureType) {
        JsonObject history = execution.history;
        String oldState = history.get("state").getAsString();
        history.addProperty("state", newState);
        for (JsonElement command : history.getAsJsonArray("commands")) {
            command.getAsJsonObject().addProperty("state", newState);
            if (failureType != null) command.getAsJsonObject().addProperty("failureType", failureType);
        }
        JsonObject event = event("ExecutionStateChangedEvent");
        event.addProperty("execId", history.get("id").getAsString());
        event.addProperty("oldState", oldState);
        event.addProperty("newState", newState);
        event.addProperty("ownerKey", history.get("owner").getAsString());
        event.addProperty("timeToNextState", newState.equals("IN_PROGRESS") ? (int) EXECUTION_MILLIS / 1000 : -1);
        if (failureType != null) {
            history.addProperty("failureType", failureType);
            history.addProperty("endTime", System.currentTimeMillis());
            event.addProperty("failureType", failureType);
            JsonArray failed = new JsonArray();
            for (JsonElement action : execution.actions) {
                JsonObject command = new JsonObject();
                command.add("deviceURL", action.getAsJsonObject().get("deviceURL"));
                command.addProperty("failureType", failureType);
                failed.add(command);
            }
            event.add("failedCommands", failed);
        } else if (newState.equals("COMPLETED")) {
            long now = System.currentTimeMillis();
            history.addProperty("endTime", now);
            history.addProperty("duration", now - history.get("eventTime").getAsLong());
        }
    }

    /** The executions, newest first, as history/executions answers them. */
    synchronized JsonArray executionHistory() {
        JsonArray array = new JsonArray();
        List<Execution> list = new ArrayList<>(executions.values());
        for (int i = list.size() - 1; i >= 0; i--) array.add(list.get(i).history.deepCopy());
        return array;
    }

    synchronized JsonObject execution(String execId) throws CloudError {
        Execution execution = executions.get(execId);
        if (execution == null) throw CloudError.invalid("Unknown execution " + execId);
        return execution.history.deepCopy();
    }

    /**
     * Runs the action group after [delaySeconds]: {"triggerId", "actionGroupOID", "utcTime"}.
     */
    synchronized JsonObject scheduleDelayed(String actionGroupOID, long delaySeconds, String owner) throws CloudError {
        actionGroup(actionGroupOID);
        if (delaySeconds < 0) throw CloudError.invalid("A delay is not negative");
        String triggerId = UUID.randomUUID().toString();
        JsonObject trigger = new JsonObject();
        trigger.addProperty("triggerId", triggerId);
        trigger.addProperty("actionGroupOID", actionGroupOID);
        trigger.addProperty("utcTime", System.currentTimeMillis() + delaySeconds * 1000);
        delayedTriggers.put(triggerId, trigger);
        delayedRuns.put(triggerId, scheduler.schedule(() -> runDelayed(triggerId, owner), delaySeconds, TimeUnit.SECONDS));
        event("DelayedTriggerSetEvent").addProperty("triggerId", triggerId);
        return trigger;
    }

    private synchronized void runDelayed(String triggerId, String owner) {
        JsonObject trigger = delayedTriggers.remove(triggerId);
        delayedRuns.remove(triggerId);
        if (trigger == null) return;
        event("TriggerExpiredEvent").addProperty("triggerId", triggerId);
        JsonObject group = actionGroups.get(trigger.get("actionGroupOID").getAsString());
        if (group == null) return;
        try {
            apply(group.has("label") ? group.get("label").getAsString() : "", group.getAsJsonArray("actions"), owner,
                    trigger.get("actionGroupOID").getAsString());
        } catch (CloudError e) {
            // the group names a device that left the setup: it does not run
        }
    }

    synchronized JsonObject delayedTrigger(String triggerId) throws CloudError {
        JsonObject trigger = delayedTriggers.get(triggerId);
        if (trigger == null) throw CloudError.invalid("Unknown delayed trigger " + triggerId);
        return trigger;
    }

    synchronized void cancelDelayed(String triggerId) throws CloudError {
        delayedTrigger(triggerId);
        delayedTriggers.remove(triggerId);
        delayedRuns.remove(triggerId).cancel(false);
        event("DelayedTriggerCancelledEvent").addProperty("triggerId", triggerId);
    }

    // endregion

    // region :: Events

    /**
     * Queues a new event of this name for every listener and returns it to be filled.
     */
    private JsonObject event(String name) {
        JsonObject event = new JsonObject();
        event.addProperty("name", name);
        event.addProperty("timestamp", System.currentTimeMillis());
        event.addProperty("setupOID", setupOID);
        for (List<JsonObject> queue : eventQueues.values()) queue.add(event);
        return event;
    }

    /** Queues an event of the name with the fields for every listener. */
    synchronized void tell(String name, JsonObject fields) {
        JsonObject event = event(name);
        fields.entrySet().forEach(field -> event.add(field.getKey(), field.getValue()));
    }

    synchronized String registerListener() {
        String id = UUID.randomUUID().toString();
        eventQueues.put(id, new ArrayList<>());
        return id;
    }

    synchronized boolean unregisterListener(String id) {
        return eventQueues.remove(id) != null;
    }

    /** The events queued for the listener since its last fetch, or null for an unknown listener. */
    synchronized JsonArray fetch(String id) {
        List<JsonObject> queue = eventQueues.get(id);
        if (queue == null) return null;
        JsonArray array = new JsonArray();
        queue.forEach(event -> array.add(event.deepCopy()));
        queue.clear();
        return array;
    }

    // endregion

    // region :: Homes of new accounts

    /**
     * A new home of a main user: a root place like this home's and a gateway like this home's
     * first one under the gateway id; no room, no device; this home's protocols and gateway version.
     */
    public synchronized CloudSetup newHome(String userId, String password, String gatewayId) {
        CloudSetup home = new CloudSetup();
        JsonObject root = places.get(rootPlaceOID).deepCopy();
        root.addProperty("oid", UUID.randomUUID().toString());
        root.addProperty("creationTime", System.currentTimeMillis());
        home.rootPlaceOID = root.get("oid").getAsString();
        home.places.put(home.rootPlaceOID, root);
        JsonObject endUser = new JsonObject();
        endUser.addProperty("email", userId);
        home.users.put(userId.toLowerCase(), new User(userId, password, endUser, null));
        JsonObject gateway = gateways.values().iterator().next().deepCopy();
        gateway.addProperty("gatewayId", gatewayId);
        home.gateways.put(gatewayId, gateway);
        home.availableProtocols = availableProtocols.deepCopy();
        home.activeProtocols = activeProtocols.deepCopy();
        home.gatewayVersion = gatewayVersion;
        return home;
    }

    /**
     * What a product of the controllable brings into a home: copies of this home's first device
     * of that controllable and of its gateway; null when this home has none.
     */
    public synchronized JsonObject[] product(String controllableName) {
        for (JsonObject device : devices.values()) {
            if (device.get("controllableName").getAsString().equals(controllableName)) {
                String url = device.get("deviceURL").getAsString();
                String gatewayId = url.replaceFirst("^[a-z]+://([^/]+)/.*", "$1");
                return new JsonObject[]{gateways.get(gatewayId).deepCopy(), device.deepCopy()};
            }
        }
        return null;
    }

    /**
     * Adds the gateway and the device of a product (as {@link #product} gives them) under the
     * gateway id, the device in the root place, and tells of them: after {@link #PRODUCT_MILLIS},
     * the time the product takes to bring its device into the setup once attached.
     */
    public void attachProduct(JsonObject[] product, String gatewayId) {
        scheduler.schedule(() -> addProduct(product, gatewayId), PRODUCT_MILLIS, TimeUnit.MILLISECONDS);
    }

    private synchronized void addProduct(JsonObject[] product, String gatewayId) {
        JsonObject gateway = product[0].deepCopy();
        String modelId = gateway.get("gatewayId").getAsString();
        gateway.addProperty("gatewayId", gatewayId);
        gateways.put(gatewayId, gateway);
        event("GatewayAttachedEvent").addProperty("gatewayId", gatewayId);
        JsonObject device = product[1].deepCopy();
        String url = device.get("deviceURL").getAsString().replace("://" + modelId + "/", "://" + gatewayId + "/");
        device.addProperty("deviceURL", url);
        device.addProperty("placeOID", rootPlaceOID);
        devices.put(url, device);
        for (JsonElement state : CommandStates.states(device)) {
            record(url, state.getAsJsonObject().get("name").getAsString(), state.getAsJsonObject().get("value"), System.currentTimeMillis());
        }
        event("DeviceCreatedEvent").addProperty("deviceURL", url);
    }

    // endregion

    /** Stops the executions and delayed triggers under way. */
    void close() {
        scheduler.shutdownNow();
    }
}
