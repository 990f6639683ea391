/*
 * Serves the middleware's routes under BASE_ENDPOINT from in-memory maps, and every request goes
 * through the synchronized answer method, as do placeNear, gatewaysOfSetup and gatewayId, so the
 * maps and the shared nextId counter are used by one caller at a time. POST /token hands out a
 * random bearer token that lasts TOKEN_SECONDS; a password grant ties it to a user, and a
 * client_credentials grant ties it to none. Every other route first looks up that token, then asks
 * for the kind it needs through application or user, which refuse with 401 when it is missing or
 * expired. Accounts, setups, gateways, zones, devices, execution records and devices placed near a
 * gateway all take their ids from the one nextId sequence. Ownership is checked by comparing a
 * setup's userId with the token's user, ignoring case, and a gateway whose setup no longer exists
 * counts as the caller's. A Refusal thrown on the way becomes a JSON body with its status and
 * message, and a null route result becomes an empty 204.
 */
package com.drarefen.stubs.servers.gacoma;

import com.drarefen.stubs.servers.Http;
import com.drarefen.stubs.servers.Json;
import com.drarefen.stubs.servers.Referential;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Stands in for the REST middleware of the app's Retrofit client (fr.talvolin.middleware, the
 * Gacoma*Api services under /dev/gacoma/gacomawcfservice): OAuth tokens, accounts, setups,
 * gateways, device discovery and creation, zones, executions and the referential, in memory.
 *
 * Calls need the bearer token their service declares (application or user token); a missing or
 * expired one is answered 401, on which the app's RefreshAuthenticator fetches one and replays the
 * call. A password grant for a login this server has not seen registers it: user identities belong
 * to the cloud service the app logs in to. The devices a gateway finds around it come from
 * {@link #placeNear}.
 */
public final class GacomaServer extends Http.Server {

    public static final String BASE_ENDPOINT = "/dev/gacoma/gacomawcfservice";
    private static final long TOKEN_SECONDS = 3600;

    /** Enumerations of the referential: key and value, the values the app's enums send. */
    private static final Map<String, Map<String, Integer>> ENUMERATIONS = new LinkedHashMap<>();

    static {
        ENUMERATIONS.put("housetype", ordered("Appartment", 1, "House", 2));
        ENUMERATIONS.put("houseyear", ordered("Before1948", 1, "Between1948and1974", 2, "Between1975and1988", 3,
                "Between1989and2005", 4, "Between2006and2012", 5, "After2012", 6, "NewBuild", 7));
        ENUMERATIONS.put("housesubtype", ordered("T1", 1, "T2", 2, "T3", 3, "T4", 4, "T5AndMore", 5));
        ENUMERATIONS.put("heatingpowersource", ordered("IndividualElec", 1, "IndividualCityGas", 2, "Wood", 3,
                "HeatingOil", 4, "Other", 5));
        ENUMERATIONS.put("boilerpowersource", ordered("IndividualElec", 1, "IndividualGas", 2, "Solar", 3,
                "HeatingOil", 4, "Other", 5));
        ENUMERATIONS.put("currency", ordered("EUR", 1, "GBP", 2, "PLN", 3, "CHF", 4, "CZK", 5));
    }

    private static Map<String, Integer> ordered(Object... keysAndValues) {
        Map<String, Integer> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], (Integer) keysAndValues[i + 1]);
        return map;
    }

    private record Token(String userId, long expiry) {
    }

    private static final class Account {
        int id;
        String userId;
        String password;
        String email;
        int brand;
        String locale;
    }

    private static final class Setup {
        int id;
        String userId;
        Map<String, Object> details;
        final List<Integer> gateways = new ArrayList<>();
    }

    private static final class Gateway {
        int id;
        String serialNumber;
        int setupId;
        /** Devices around the gateway: deviceId, modelId, name, productId. */
        final List<Map<String, Object>> near = new ArrayList<>();
    }

    private static final class Zone {
        int id;
        int setupId;
        String name;
        final Set<Integer> devices = new LinkedHashSet<>();
    }

    private static final class Device {
        int id;
        int zoneId;
        int gatewayId;
        String deviceUrl;
        String productCode;
        String productId;
    }

    private final Map<String, Token> tokens = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<Integer, Setup> setups = new LinkedHashMap<>();
    private final Map<Integer, Gateway> gateways = new LinkedHashMap<>();
    private final Map<Integer, Zone> zones = new LinkedHashMap<>();
    private final Map<Integer, Device> devices = new LinkedHashMap<>();
    private final List<Map<String, Object>> executions = new ArrayList<>();
    private int nextId = 1;

    /** An HTTP refusal with its status. */
    private static final class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    // region :: HTTP
    @Override
    protected synchronized Http.Answer answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith(BASE_ENDPOINT + "/")) return Http.Answer.empty(404);
        String route = exchange.getRequestMethod() + " " + path.substring(BASE_ENDPOINT.length());
        String body = Http.body(exchange);
        try {
            if (route.equals("POST /token")) return token(Http.form(body));
            Token token = token(exchange);
            Object result = route(route, body, token, Http.query(exchange), exchange);
            return result == null ? Http.Answer.empty(204) : Http.Answer.json(200, result);
        } catch (Refusal refusal) {
            return Http.Answer.json(refusal.status, Json.obj("status", refusal.status, "message", refusal.getMessage()));
        }
    }

    private Token token(HttpExchange exchange) {
        String value = Http.bearer(exchange);
        Token token = value == null ? null : tokens.get(value);
        return token != null && token.expiry() > System.currentTimeMillis() ? token : null;
    }

    private static Token application(Token token) throws Refusal {
        if (token == null) throw new Refusal(401, "A valid application token is needed");
        return token;
    }

    private static String user(Token token) throws Refusal {
        if (token == null || token.userId() == null) throw new Refusal(401, "A valid user token is needed");
        return token.userId();
    }

    private static final Pattern ID = Pattern.compile("-?\\d+");

    private Object route(String route, String body, Token token, Map<String, String> query, HttpExchange exchange)
            throws Refusal {
        String[] parts = route.split(" ", 2);
        String method = parts[0];
        String[] p = parts[1].substring(1).split("/");
        switch (p[0]) {
            case "accounts":
                if (p.length == 1 && method.equals("POST")) return createAccount(application(token), Json.object(body));
                if (p.length == 1 && method.equals("DELETE")) return deleteAccount(user(token), Json.object(body));
                break;
            case "setups":
                if (p.length == 1 && method.equals("GET")) return userSetups(user(token));
                if (p.length == 1 && method.equals("POST")) return createSetup(user(token), Json.object(body));
                if (p.length == 2 && method.equals("PUT")) return updateSetup(user(token), p[1], Json.object(body));
                if (p.length == 3 && p[2].equals("zones") && method.equals("GET")) return setupZones(user(token), p[1]);
                break;
            case "gateways":
                if (p.length == 1 && method.equals("POST")) return createGateway(user(token), Json.object(body));
                if (p.length == 3 && p[1].equals("serialnumber") && method.equals("GET")) {
                    return gatewayJson(gatewayBySerial(user(token), p[2]));
                }
                if (p.length == 2 && method.equals("GET")) return gatewayJson(gateway(user(token), p[1]));
                if (p.length == 3 && p[2].equals("devices") && method.equals("GET")) return gatewayDevices(gateway(user(token), p[1]));
                if (p.length == 3 && p[2].equals("discovery") && method.equals("POST")) return discover(gateway(user(token), p[1]));
                break;
            case "zones":
                if (p.length == 1 && method.equals("POST")) return createZone(user(token), Json.object(body));
                if (p.length == 2 && method.equals("PUT")) return updateZone(user(token), p[1], Json.object(body));
                if (p.length == 3 && p[2].equals("devices") && method.equals("POST")) {
                    return createDevice(user(token), p[1], Json.object(body));
                }
                break;
            case "executions":
                if (p.length == 2 && p[1].equals("darwindump") && method.equals("POST")) return darwinDump(user(token), Json.object(body));
                break;
            case "referential":
                application(token);
                return referential(p, query, exchange);
            default:
                break;
        }
        throw new Refusal(404, "No resource " + route);
    }
    // endregion

    // region :: Tokens and accounts
    private Http.Answer token(Map<String, String> form) {
        String grant = form.get("grant_type");
        String userId = null;
        if ("password".equals(grant)) {
            String username = form.getOrDefault("username", "");
            String password = form.getOrDefault("password", "");
            Account account = accounts.get(username.toLowerCase(Locale.ROOT));
            if (username.isEmpty() || password.isEmpty() || (account != null && !account.password.equals(password))) {
                return Http.Answer.json(400, Json.obj("error", "invalid_grant"));
            }
            if (account == null) {
                account = new Account();
                account.id = nextId++;
                account.userId = username;
                account.email = username;
                account.password = password;
                accounts.put(username.toLowerCase(Locale.ROOT), account);
            }
            userId = account.userId;
        } else if (!"client_credentials".equals(grant)) {
            return Http.Answer.json(400, Json.obj("error", "unsupported_grant_type"));
        }
        String value = UUID.randomUUID().toString();
        tokens.put(value, new Token(userId, System.currentTimeMillis() + TOKEN_SECONDS * 1000));
        return Http.Answer.json(200, Json.obj("access_token", value, "expires_in", TOKEN_SECONDS,
                "scope", userId == null ? "application" : "user", "token_type", "bearer"));
    }

    private Object createAccount(Token token, Map<String, Object> input) throws Refusal {
        String userId = Json.string(input, "userId");
        String email = Json.string(input, "emailAddress");
        String password = Json.string(input, "password");
        if (userId == null || userId.isEmpty() || email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Refusal(400, "userId and a valid emailAddress are needed");
        }
        if (password == null || password.length() < 8) throw new Refusal(400, "The password needs at least 8 characters");
        if (accounts.containsKey(userId.toLowerCase(Locale.ROOT))) throw new Refusal(409, "The account " + userId + " exists");
        Account account = new Account();
        account.id = nextId++;
        account.userId = userId;
        account.email = email;
        account.password = password;
        account.brand = (int) Json.number(input, "preferedGABrandId", 0);
        account.locale = Json.string(input, "locale");
        accounts.put(userId.toLowerCase(Locale.ROOT), account);
        return account.id;
    }

    private Object deleteAccount(String user, Map<String, Object> input) throws Refusal {
        String userId = Json.string(input, "userId");
        if (userId == null || !userId.equalsIgnoreCase(user)) throw new Refusal(403, "A user deletes only their own account");
        if (accounts.remove(userId.toLowerCase(Locale.ROOT)) == null) throw new Refusal(404, "No account " + userId);
        setups.values().removeIf(setup -> setup.userId.equalsIgnoreCase(userId));
        tokens.values().removeIf(token -> userId.equalsIgnoreCase(token.userId()));
        return null;
    }
    // endregion

    // region :: Setups, gateways, zones and devices
    private static int id(String text) throws Refusal {
        if (!ID.matcher(text).matches()) throw new Refusal(400, "Not an id: " + text);
        return Integer.parseInt(text);
    }

    private Setup setup(String user, int id) throws Refusal {
        Setup setup = setups.get(id);
        if (setup == null || !setup.userId.equalsIgnoreCase(user)) throw new Refusal(404, "No setup " + id);
        return setup;
    }

    private Map<String, Object> setupJson(Setup setup) {
        List<Object> list = new ArrayList<>();
        for (int gatewayId : setup.gateways) list.add(gatewayJson(gateways.get(gatewayId)));
        return Json.obj("gateways", list, "id", setup.id);
    }

    private Object userSetups(String user) {
        List<Object> list = new ArrayList<>();
        for (Setup setup : setups.values()) if (setup.userId.equalsIgnoreCase(user)) list.add(setupJson(setup));
        return list;
    }

    @SuppressWarnings("unchecked")
    private Object createSetup(String user, Map<String, Object> input) throws Refusal {
        String country = Json.string(input, "country");
        Referential.Country known = Referential.country(country);
        if (known == null) throw new Refusal(400, "Unknown country " + country);
        String postalCode = Json.string(input, "postalCode");
        if (!known.acceptsPostalCode(postalCode)) throw new Refusal(400, "Wrong postal code " + postalCode);
        checkEnum("currency", Json.number(input, "currency", -1));
        Object details = input.get("details");
        if (!(details instanceof Map)) throw new Refusal(400, "details are needed");
        Map<String, Object> map = (Map<String, Object>) details;
        checkEnum("housetype", Json.number(map, "houseType", -1));
        checkEnum("houseyear", Json.number(map, "houseYear", -1));
        checkEnum("heatingpowersource", Json.number(map, "mainHeatingPowerSource", -1));
        checkEnum("boilerpowersource", Json.number(map, "mainBoilerPowerSource", -1));
        if (Json.number(map, "area", 0) <= 0 || Json.number(map, "numberOfRooms", 0) <= 0) {
            throw new Refusal(400, "area and numberOfRooms must be positive");
        }
        Setup setup = new Setup();
        setup.id = nextId++;
        setup.userId = user;
        setup.details = input;
        setups.put(setup.id, setup);
        return setup.id;
    }

    private static void checkEnum(String name, long value) throws Refusal {
        if (!ENUMERATIONS.get(name).containsValue((int) value)) throw new Refusal(400, "Wrong " + name + " value " + value);
    }

    /** Sets the gateways of the setup, which must be the user's. */
    private Object updateSetup(String user, String setupId, Map<String, Object> input) throws Refusal {
        Setup setup = setup(user, id(setupId));
        List<Integer> ids = new ArrayList<>();
        for (Object value : Json.array(input, "gatewayIds")) {
            int gatewayId = value instanceof Number ? ((Number) value).intValue() : -1;
            Gateway gateway = gateways.get(gatewayId);
            if (gateway == null) throw new Refusal(404, "No gateway " + value);
            Setup owner = setups.get(gateway.setupId);
            if (owner != null && owner != setup && !owner.userId.equalsIgnoreCase(user)) {
                throw new Refusal(409, "The gateway " + gatewayId + " belongs to another user");
            }
            ids.add(gatewayId);
        }
        for (int gatewayId : ids) gateways.get(gatewayId).setupId = setup.id;
        setup.gateways.clear();
        setup.gateways.addAll(ids);
        return setupJson(setup);
    }

    private static Map<String, Object> gatewayJson(Gateway gateway) {
        return Json.obj("id", String.valueOf(gateway.id));
    }

    /** A gateway of the user's setups, or one that belongs to no setup yet. */
    private Gateway gateway(String user, String idText) throws Refusal {
        Gateway gateway = gateways.get(id(idText));
        if (gateway == null || !isUsers(gateway, user)) throw new Refusal(404, "No gateway " + idText);
        return gateway;
    }

    private boolean isUsers(Gateway gateway, String user) {
        Setup setup = setups.get(gateway.setupId);
        return setup == null || setup.userId.equalsIgnoreCase(user);
    }

    private Gateway gatewayBySerial(String user, String serialNumber) throws Refusal {
        for (Gateway gateway : gateways.values()) {
            if (gateway.serialNumber.equalsIgnoreCase(serialNumber) && isUsers(gateway, user)) return gateway;
        }
        throw new Refusal(404, "No gateway with serial number " + serialNumber);
    }

    private Object createGateway(String user, Map<String, Object> input) throws Refusal {
        String serialNumber = Json.string(input, "gatewayId");
        if (serialNumber == null || serialNumber.isEmpty()) throw new Refusal(400, "gatewayId is needed");
        Setup setup = setup(user, (int) Json.number(input, "setupId", -1));
        for (Gateway gateway : gateways.values()) {
            if (gateway.serialNumber.equalsIgnoreCase(serialNumber)) throw new Refusal(409, "The gateway " + serialNumber + " exists");
        }
        Gateway gateway = new Gateway();
        gateway.id = nextId++;
        gateway.serialNumber = serialNumber;
        gateway.setupId = setup.id;
        gateway.near.addAll(near.getOrDefault(serialNumber.toLowerCase(Locale.ROOT), List.of()));
        gateways.put(gateway.id, gateway);
        return gateway.id;
    }

    private Object gatewayDevices(Gateway gateway) {
        List<Object> list = new ArrayList<>();
        for (Device device : devices.values()) {
            if (device.gatewayId == gateway.id) list.add(Json.obj("deviceId", device.id, "zoneId", device.zoneId));
        }
        return list;
    }

    /** The devices around the gateway that are not created in a zone yet. */
    private Object discover(Gateway gateway) {
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> device : gateway.near) {
            String productId = String.valueOf(device.get("productId"));
            boolean created = devices.values().stream()
                    .anyMatch(d -> d.gatewayId == gateway.id && productId.equals(d.productId));
            if (!created) found.add(device);
        }
        return found;
    }

    private Object setupZones(String user, String setupId) throws Refusal {
        Setup setup = setup(user, id(setupId));
        List<Object> list = new ArrayList<>();
        for (Zone zone : zones.values()) {
            if (zone.setupId == setup.id) list.add(Json.obj("devices", new ArrayList<>(zone.devices), "id", zone.id, "name", zone.name));
        }
        return list;
    }

    private Object createZone(String user, Map<String, Object> input) throws Refusal {
        Setup setup = setup(user, (int) Json.number(input, "setupId", -1));
        String name = Json.string(input, "name");
        if (name == null || name.isBlank()) throw new Refusal(400, "A zone needs a name");
        Zone zone = new Zone();
        zone.id = nextId++;
        zone.setupId = setup.id;
        zone.name = name;
        zones.put(zone.id, zone);
        return zone.id;
    }

    private Zone zone(String user, String zoneId) throws Refusal {
        Zone zone = zones.get(id(zoneId));
        if (zone == null) throw new Refusal(404, "No zone " + zoneId);
        setup(user, zone.setupId);
        return zone;
    }

    private Object updateZone(String user, String zoneId, Map<String, Object> input) throws Refusal {
        Zone zone = zone(user, zoneId);
        String name = Json.string(input, "name");
        if (name != null && !name.isBlank()) zone.name = name;
        Set<Integer> collection = new LinkedHashSet<>();
        for (Object value : Json.array(input, "deviceCollection")) {
            Device device = value instanceof Number ? devices.get(((Number) value).intValue()) : null;
            if (device == null) throw new Refusal(404, "No device " + value);
            collection.add(device.id);
        }
        for (Zone other : zones.values()) other.devices.removeAll(collection);
        zone.devices.addAll(collection);
        for (int deviceId : collection) devices.get(deviceId).zoneId = zone.id;
        return null;
    }

    private Object createDevice(String user, String zoneId, Map<String, Object> input) throws Refusal {
        Zone zone = zone(user, zoneId);
        Setup setup = setups.get(zone.setupId);
        if (setup.gateways.isEmpty()) throw new Refusal(409, "The setup has no gateway");
        String deviceUrl = Json.string(input, "deviceUrl");
        if (deviceUrl == null || deviceUrl.isEmpty()) throw new Refusal(400, "deviceUrl is needed");
        for (Device device : devices.values()) {
            if (device.deviceUrl.equals(deviceUrl)) throw new Refusal(409, "The device " + deviceUrl + " exists");
        }
        Device device = new Device();
        device.id = nextId++;
        device.zoneId = zone.id;
        device.gatewayId = setup.gateways.get(0);
        device.deviceUrl = deviceUrl;
        device.productCode = Json.string(input, "productCode");
        device.productId = Json.string(input, "productId");
        devices.put(device.id, device);
        zone.devices.add(device.id);
        return device.id;
    }

    private Object darwinDump(String user, Map<String, Object> input) throws Refusal {
        String gatewayId = Json.string(input, "gatewayId");
        Gateway gateway = null;
        for (Gateway candidate : gateways.values()) {
            if ((String.valueOf(candidate.id).equals(gatewayId) || candidate.serialNumber.equalsIgnoreCase(gatewayId))
                    && isUsers(candidate, user)) {
                gateway = candidate;
            }
        }
        if (gateway == null) throw new Refusal(404, "No gateway " + gatewayId);
        int id = nextId++;
        executions.add(Json.obj("id", id, "gatewayId", gateway.id, "isFullDump", Boolean.TRUE.equals(input.get("isFullDump"))));
        return id;
    }
    // endregion

    // region :: Referential
    private Object referential(String[] p, Map<String, String> query, HttpExchange exchange) throws Refusal {
        String language = exchange.getRequestHeaders().getFirst("Accept-Language");
        Locale locale = language == null ? Locale.ENGLISH : Locale.forLanguageTag(language.split(",")[0].trim());
        if (p.length == 2 && p[1].equals("countries")) {
            List<Object> list = new ArrayList<>();
            for (Referential.Country country : Referential.COUNTRIES) list.add(Json.obj("name", country.name(locale)));
            return list;
        }
        if (p.length >= 4 && p[1].equals("countries")) {
            Referential.Country country = Referential.country(p[2]);
            if (country == null) throw new Refusal(404, "No country " + p[2]);
            List<Referential.City> cities;
            if (p.length == 4 && p[3].equals("cities")) {
                cities = Referential.CITIES.stream().filter(c -> c.countryCode().equals(country.code())).toList();
            } else if (p.length == 6 && p[3].equals("postalcodes") && p[5].equals("cities")) {
                cities = Referential.citiesByPostalCode(country.code(), p[4]);
            } else {
                throw new Refusal(404, "No resource");
            }
            String filter = Referential.plain(query.getOrDefault("filter", ""));
            int limit;
            try {
                limit = Integer.parseInt(query.getOrDefault("limit", "0"));
            } catch (NumberFormatException e) {
                throw new Refusal(400, "limit is a number");
            }
            List<Object> list = new ArrayList<>();
            for (Referential.City city : cities) {
                if (!Referential.plain(city.name()).contains(filter)) continue;
                if (limit > 0 && list.size() >= limit) break;
                list.add(Json.obj("name", city.name()));
            }
            return list;
        }
        if (p.length == 3 && p[1].equals("enumerations")) {
            Map<String, Integer> values = ENUMERATIONS.get(p[2].toLowerCase(Locale.ROOT));
            if (values == null) throw new Refusal(404, "No enumeration " + p[2]);
            List<Object> list = new ArrayList<>();
            values.forEach((key, value) -> list.add(Json.obj("key", key, "value", value)));
            return list;
        }
        throw new Refusal(404, "No resource");
    }
    // endregion

    // region :: What the gateways find
    private final Map<String, List<Map<String, Object>>> near = new LinkedHashMap<>();

    /**
     * A device within reach of the gateway with this serial number, which its discovery will find;
     * returns the device's id.
     */
    public synchronized int placeNear(String serialNumber, String name, int modelId, int productId) {
        Map<String, Object> device = Json.obj("deviceId", nextId++, "modelId", modelId, "name", name, "productId", productId);
        near.computeIfAbsent(serialNumber.toLowerCase(Locale.ROOT), k -> new ArrayList<>()).add(device);
        for (Gateway gateway : gateways.values()) {
            if (gateway.serialNumber.equalsIgnoreCase(serialNumber)) gateway.near.add(device);
        }
        return ((Number) device.get("deviceId")).intValue();
    }

    /** The ids of the gateways of the setup, or an empty list. */
    public synchronized List<Integer> gatewaysOfSetup(int setupId) {
        Setup setup = setups.get(setupId);
        return setup == null ? List.of() : new ArrayList<>(setup.gateways);
    }

    /** The id of the gateway with this serial number, or -1. */
    public synchronized int gatewayId(String serialNumber) {
        for (Gateway gateway : gateways.values()) if (gateway.serialNumber.equalsIgnoreCase(serialNumber)) return gateway.id;
        return -1;
    }
    // endregion
}
