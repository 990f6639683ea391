package com.drarefen.stubs.servers.middleware;

import com.drarefen.stubs.servers.Http;
import com.drarefen.stubs.servers.Json;
import com.drarefen.stubs.servers.cloud.CloudServer;
import com.drarefen.stubs.servers.product.WaterDropServer;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the business middleware the app's MiddlewareRequest calls (SOAP actions under
 * /gam/wcfservice/{account,setup,device,gateway,cozytouch,notification,utility2}/, REST hot-water
 * calls under devicedhwrest/, its token endpoint /token), with its state in memory. The demo
 * path /gam/wcfservicebouchon/ is served the same way.
 *
 * Every call but the token one needs a bearer token the middleware issued and that has not expired:
 * like the real one's, issued tokens outlive a restart (here they are kept for the whole process, so
 * an app that cached one from an earlier instance goes on using it). SOAP answers carry the
 * result element right under the Body, as the app's AXmlParser reads it; refusals are HTTP 500
 * with the fault detail on one line, as its error path reads it. Meter readings and hot-water tank
 * levels reach it from the homes' devices, here through {@link #recordConsumption} and
 * {@link #reportHotWater}; product names are the devices' models in the cloud's homes ({@link #actOn}).
 */
public final class MiddlewareServer extends Http.Server {

    /** What an action does with a call: its result element, or null for an empty answer. */
    interface Action {
        Xml.El run(SoapCall call) throws MiddlewareFault;
    }

    /** A water heater's tank as last reported. */
    private record Tank(int capacityLiters, int percentage, int heatingPowerWatts, long reportedAt) {
    }

    private static final Pattern CALL_PATH = Pattern.compile("/gam/(?:wcfservice|wcfservicebouchon)/([a-z0-9]+/)([A-Za-z]+)");
    private static final long TOKEN_SECONDS = 3600;
    /** The hot water a shower needs, in litres. */
    private static final int SHOWER_LITERS = 50;

    final Store store = new Store();
    final Consumptions consumptions = new Consumptions();
    final CloudHomes cloud = new CloudHomes();
    private final Map<String, Action> actions = new HashMap<>();
    private static final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, Tank> tanks = new LinkedHashMap<>();
    private boolean maintenance;
    private int minimumAppVersion;

    public MiddlewareServer() {
        new AccountActions(this).register();
        new SetupActions(this).register();
        new UtilityActions(this).register();
    }

    void action(String path, String name, Action action) {
        actions.put(path + name, action);
    }

    String activationLink(String code) {
        return baseUrl() + "/gam/activation?code=" + code;
    }

    // region :: HTTP
    @Override
    protected Http.Answer answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if ("POST".equals(method) && path.equals("/token")) return token(Http.form(Http.body(exchange)));
        if ("GET".equals(method) && path.equals("/gam/activation")) return activate(Http.query(exchange).get("code"));
        Matcher matcher = CALL_PATH.matcher(path);
        if (!matcher.matches() || !"POST".equals(method)) return Http.Answer.empty(404);
        if (!isValidToken(Http.bearer(exchange))) return Http.Answer.json(401, Json.obj("error", "invalid_token"));
        String folder = matcher.group(1);
        String action = matcher.group(2);
        String body = Http.body(exchange);
        synchronized (store) {
            if (folder.equals("devicedhwrest/")) return rest(action, Json.object(body));
            return soap(folder, action, body);
        }
    }

    /** The client-credentials grant of the app's GetTokenRequest. */
    private Http.Answer token(Map<String, String> form) {
        if (!"client_credentials".equals(form.get("grant_type"))) {
            return Http.Answer.json(400, Json.obj("error", "unsupported_grant_type"));
        }
        String token = UUID.randomUUID().toString();
        synchronized (tokens) {
            tokens.put(token, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        }
        return Http.Answer.json(200, Json.obj("access_token", token, "token_type", "bearer", "expires_in", TOKEN_SECONDS));
    }

    private boolean isValidToken(String token) {
        synchronized (tokens) {
            Long expiry = token == null ? null : tokens.get(token);
            return expiry != null && expiry > System.currentTimeMillis();
        }
    }

    /** The link of the activation mail: activates the account. */
    private Http.Answer activate(String code) {
        synchronized (store) {
            for (Store.Account account : store.accounts.values()) {
                if (code != null && code.equals(account.activationCode)) {
                    account.state = "Activated";
                    account.activationCode = null;
                    return new Http.Answer(200, "text/plain; charset=utf-8",
                            ("The account " + account.userId + " is activated.").getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return new Http.Answer(404, "text/plain; charset=utf-8", "This link is no longer valid.".getBytes(StandardCharsets.UTF_8));
    }

    private Http.Answer soap(String folder, String name, String body) {
        Action action = actions.get(folder + name);
        try {
            if (action == null) {
                throw new MiddlewareFault(MiddlewareFault.UNKNOWN_ACTION, "UnknownAction", "No action " + folder + name);
            }
            Xml.El result = action.run(new SoapCall(name, body));
            StringBuilder out = new StringBuilder(envelopeStart());
            if (result == null) out.append('<').append(name).append("Result/>");
            else result.write(out);
            return Http.Answer.xml(200, out.append(envelopeEnd()).toString());
        } catch (MiddlewareFault fault) {
            return Http.Answer.xml(500, envelopeStart()
                    + "<s:Fault><faultcode>s:Client</faultcode><faultstring>" + Xml.escape(fault.getMessage())
                    + "</faultstring><detail>" + faultDetail(fault) + "</detail></s:Fault>" + envelopeEnd());
        } catch (Exception e) {
            MiddlewareFault fault = MiddlewareFault.invalid("request (" + e.getMessage() + ")");
            return Http.Answer.xml(500, envelopeStart() + "<s:Fault><faultcode>s:Client</faultcode><faultstring>"
                    + Xml.escape(fault.getMessage()) + "</faultstring><detail>" + faultDetail(fault) + "</detail></s:Fault>"
                    + envelopeEnd());
        }
    }

    private static String envelopeStart() {
        return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>";
    }

    private static String envelopeEnd() {
        return "</s:Body></s:Envelope>";
    }

    private static String faultDetail(MiddlewareFault fault) {
        StringBuilder out = new StringBuilder();
        new Xml.El("GAMFault").add("gamFaultCode", fault.code).add("gamFaultType", fault.type)
                .add("message", fault.getMessage()).write(out);
        return out.toString();
    }
    // endregion

    // region :: REST hot-water calls
    private Http.Answer rest(String action, Map<String, Object> input) {
        try {
            String userId = Json.string(input, "userId");
            String deviceUrl = Json.string(input, "deviceURL");
            if (deviceUrl == null || deviceUrl.isEmpty()) throw MiddlewareFault.invalid("deviceURL");
            Store.Account account = store.account(userId);
            return switch (action) {
                case "GetRemainingHotWater" -> {
                    Tank tank = tank(deviceUrl);
                    yield Http.Answer.json(200, Json.obj("isReliable", tank != null && isRecent(tank),
                            "percentage", tank == null ? -1 : tank.percentage()));
                }
                case "GetLeftTimeBeforeShower" -> {
                    Tank tank = tank(deviceUrl);
                    if (tank == null) throw deviceNotFound(deviceUrl);
                    yield Http.Answer.json(200, Json.obj("numberOfMinutes", minutesBeforeShower(tank)));
                }
                case "GetWaterConsumption" -> {
                    if (tank(deviceUrl) == null && consumptions.readingsOfDevice(deviceUrl).isEmpty()) {
                        throw deviceNotFound(deviceUrl);
                    }
                    String frequency = switch ((int) Json.number(input, "frequency", 1)) {
                        case 3 -> "Monthly";
                        case 4 -> "Yearly";
                        default -> "Daily";
                    };
                    yield Http.Answer.json(200, consumptions.waterConsumption(account, deviceUrl, frequency));
                }
                default -> throw new MiddlewareFault(MiddlewareFault.UNKNOWN_ACTION, "UnknownAction", "No action " + action);
            };
        } catch (MiddlewareFault fault) {
            return Http.Answer.json(500, Json.obj("gamFaultCode", fault.code, "gamFaultType", fault.type,
                    "message", fault.getMessage()));
        }
    }

    private Tank tank(String deviceUrl) {
        synchronized (tanks) {
            return tanks.get(deviceUrl);
        }
    }

    private static boolean isRecent(Tank tank) {
        return System.currentTimeMillis() - tank.reportedAt() < 3600_000;
    }

    /**
     * None while the tank holds a shower's hot water; else the time the heating needs to bring the
     * missing litres from 15 to 60 °C.
     */
    private static int minutesBeforeShower(Tank tank) {
        double hotLiters = tank.capacityLiters() * tank.percentage() / 100.0;
        if (hotLiters >= SHOWER_LITERS) return 0;
        if (tank.heatingPowerWatts() <= 0) return -1;
        double joules = (SHOWER_LITERS - hotLiters) * 4186 * 45;
        return (int) Math.ceil(joules / tank.heatingPowerWatts() / 60);
    }

    private static MiddlewareFault deviceNotFound(String deviceUrl) {
        return new MiddlewareFault(MiddlewareFault.DEVICE_NOT_FOUND, "Device_NotFound", "No water heater " + deviceUrl);
    }
    // endregion

    // region :: What the homes report, and the operator's switches
    /**
     * Makes the middleware act on the cloud stand-in's homes (accounts, rooms, attached gateways)
     * and know the Wi-Fi products, as when they run together.
     */
    public MiddlewareServer actOn(CloudServer cloudServer, WaterDropServer... products) {
        synchronized (store) {
            cloud.actOn(cloudServer, List.of(products));
        }
        return this;
    }

    /** The state: accounts, setups, mails sent. */
    public Store store() {
        return store;
    }

    /**
     * A meter reading of a device on the gateway: amount (kWh, or litres for Oil and Water) of the
     * type (Electricity, Gas, Oil, Water) for the category (Heating, DHW, Cooling, Total...).
     */
    public void recordConsumption(String gatewayId, String deviceUrl, String label, String type, String category,
                                  Instant time, double amount) {
        synchronized (store) {
            consumptions.add(new Consumptions.Reading(gatewayId, deviceUrl, label, type, category, time.getEpochSecond(), amount));
        }
    }

    /** The level of a water heater's tank, as the device reports it. */
    public void reportHotWater(String deviceUrl, int capacityLiters, int percentage, int heatingPowerWatts) {
        synchronized (tanks) {
            tanks.put(deviceUrl, new Tank(capacityLiters, percentage, heatingPowerWatts, System.currentTimeMillis()));
        }
    }

    public synchronized void setMaintenance(boolean maintenance) {
        this.maintenance = maintenance;
    }

    synchronized boolean isInMaintenance() {
        return maintenance;
    }

    /** The oldest app version code still served. */
    public synchronized void setMinimumAppVersion(int versionCode) {
        this.minimumAppVersion = versionCode;
    }

    synchronized int getMinimumAppVersion() {
        return minimumAppVersion;
    }
    // endregion
}
