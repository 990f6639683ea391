package com.drarefen.stubs.servers.product;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the smart interface of the thermostat (the heat pump's Wi-Fi module) on its own
 * access point, as the app's SmartInterfaceService calls it under passthrough/: the networks it
 * sees (scan_network), the home Wi-Fi credentials it is given (credential), its connection
 * (status), its zones (zone), the commands it takes (cmd) and the close of its access point
 * (close_ap).
 * <p>
 * Given the name and password of a network it sees, it joins it: its next status says it reaches
 * the internet box ("fai"), the following ones the cloud ("cloud"). The app reaches it through the
 * system property product.192.168.4.1 (the app's wifi/ProductAddress), which {@link #pointAppHere()}
 * sets.
 */
public final class SmartInterfaceServer implements AutoCloseable {

    /** The address the app names for the smart interface on its access point. */
    public static final String PRODUCT_ADDRESS = "192.168.4.1";

    /** A network in reach: its name, its signal in dBm and its password (null when open). */
    public record Network(String ssid, int rssi, String password) {
    }

    private static final String JSON = "application/json; charset=utf-8";

    private final List<Network> networks;
    private final int zoneCount;
    private final List<JsonObject> commands = new ArrayList<>();
    private String ssid;
    private String password;
    private String mode = "ap";
    private String connectivity = "none";
    private String error = "";
    private boolean joined;
    private boolean accessPointOpen = true;
    private HttpServer server;
    private ExecutorService executor;

    /**
     * @param zoneCount the heating zones of the heat pump
     * @param networks  the networks it sees
     */
    public SmartInterfaceServer(int zoneCount, Network... networks) {
        this.zoneCount = zoneCount;
        this.networks = List.of(networks);
    }

    // region :: Server

    /** Starts listening on the port of this machine (0 picks a free one) and returns this. */
    public SmartInterfaceServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(2);
        server.setExecutor(executor);
        server.createContext("/passthrough/", this::handle);
        server.start();
        return this;
    }

    /** host:port of this server. */
    public String address() {
        InetSocketAddress address = server.getAddress();
        return address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    /** Points the app's address of the smart interface here. */
    public SmartInterfaceServer pointAppHere() {
        System.setProperty("product." + PRODUCT_ADDRESS, address());
        return this;
    }

    @Override
    public void close() {
        System.clearProperty("product." + PRODUCT_ADDRESS);
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().substring("/passthrough/".length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int statusCode = 200;
        JsonObject answer;
        try {
            switch (route) {
                case "GET status":
                    answer = readStatus();
                    break;
                case "GET scan_network":
                    answer = scan();
                    break;
                case "POST credential":
                    answer = credential(JsonParser.parseString(body).getAsJsonObject());
                    break;
                case "POST close_ap":
                    answer = closeAccessPoint();
                    break;
                case "GET zone":
                    answer = response(true, "");
                    answer.addProperty("nb_zone", zoneCount);
                    break;
                case "POST cmd":
                    answer = command(JsonParser.parseString(body).getAsJsonArray());
                    break;
                default:
                    statusCode = 404;
                    answer = response(false, "No " + route);
            }
        } catch (RuntimeException e) {
            statusCode = 400;
            answer = response(false, "Unreadable request: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", JSON);
        exchange.sendResponseHeaders(statusCode, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }

    // endregion

    // region :: Product

    private static JsonObject response(boolean success, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("message", message);
        json.addProperty("success", success);
        return json;
    }

    private synchronized JsonObject scan() {
        JsonObject answer = response(true, "");
        JsonArray found = new JsonArray();
        for (Network network : networks) {
            JsonObject json = new JsonObject();
            json.addProperty("ssid", network.ssid());
            json.addProperty("rssi", network.rssi());
            json.addProperty("password", network.password() != null);
            found.add(json);
        }
        answer.add("networks", found);
        return answer;
    }

    /** {"ssid", "password"}: it joins the network when it sees it and the password opens it. */
    private synchronized JsonObject credential(JsonObject config) {
        ssid = config.has("ssid") ? config.get("ssid").getAsString() : "";
        password = config.has("password") && !config.get("password").isJsonNull() ? config.get("password").getAsString() : "";
        Network network = networks.stream().filter(it -> it.ssid().equals(ssid)).findFirst().orElse(null);
        joined = false;
        connectivity = "none";
        mode = "ap";
        if (network == null) {
            error = "network not found";
        } else if (network.password() != null && !network.password().equals(password)) {
            error = "authentication failed";
        } else {
            error = "";
            joined = true;
            mode = "ap+station";
        }
        return response(true, "credentials received");
    }

    /** Its status as it reads at this call: once joined, "fai" at the first read, then "cloud". */
    private synchronized JsonObject readStatus() {
        if (joined) connectivity = connectivity.equals("none") ? "fai" : "cloud";
        return status();
    }

    /**
     * Its status: {"message", "connectivity_status", "error", "connectivity_mode", "ssid"}, with
     * the network it was told to join.
     */
    public synchronized JsonObject status() {
        JsonObject status = new JsonObject();
        status.addProperty("message", "");
        status.addProperty("connectivity_status", connectivity);
        status.addProperty("error", error);
        status.addProperty("connectivity_mode", mode);
        status.addProperty("ssid", ssid == null ? "" : ssid);
        return status;
    }

    private synchronized JsonObject closeAccessPoint() {
        if (!joined) return response(false, "no home network: the access point stays open");
        accessPointOpen = false;
        mode = "sta";
        return response(true, "access point closed");
    }

    /** [{"CMD", "SN", "ID"}]: kept in the order received. */
    private synchronized JsonObject command(JsonArray list) {
        for (JsonElement command : list) {
            JsonObject object = command.getAsJsonObject();
            for (String key : new String[]{"CMD", "SN", "ID"}) {
                if (!object.has(key)) return response(false, "command without " + key);
            }
            commands.add(object);
        }
        return response(true, "");
    }

    /** The password it was given with the network, or null before any. */
    public synchronized String receivedPassword() {
        return password;
    }

    public synchronized boolean isAccessPointOpen() {
        return accessPointOpen;
    }

    /** The commands it took, oldest first. */
    public synchronized List<JsonObject> commands() {
        return new ArrayList<>(commands);
    }

    // endregion
}
