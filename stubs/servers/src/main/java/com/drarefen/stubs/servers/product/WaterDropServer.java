package com.drarefen.stubs.servers.product;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the water drop (the hot-water product) on its own access point, as the app's
 * wifi/WSClient talks to it over its websocket: Modbus executions
 * {"modbuslink": [{"execution": {"commands": [{"command": {"function", "value":
 * {"startingAddress", "data", "quantity", "dataSize"}}}], "id"}}]} on its coils and holding
 * registers, data in base64, two bytes a register.
 * <p>
 * Each execution is acknowledged ({"ack"}); reads answer the values ({"states": {"values":
 * [{"value"}]}}), writes a command result of 4 (done). Its Wi-Fi settings are the SSID in the
 * 32 bytes from register 100 and the password in the 64 bytes from register 116 (the app's
 * WebSocketManager); once they are written it leaves its access point for the home Wi-Fi: it
 * closes the websocket, a second later. The app reaches it through the system property
 * product.192.168.1.99:9998 (the app's wifi/ProductAddress), which {@link #pointAppHere()} sets.
 * The Wi-Fi heater speaks the same: a product is known by its gateway id (the PIN on its label)
 * and by the controllable of the device it brings into a home.
 */
public final class WaterDropServer implements AutoCloseable {

    /** The address the app names for the water drop's websocket on its access point. */
    public static final String PRODUCT_ADDRESS = "192.168.1.99:9998";

    public static final int SSID_REGISTER = 100;
    public static final int SSID_BYTES = 32;
    public static final int PASSWORD_REGISTER = 116;
    public static final int PASSWORD_BYTES = 64;

    /** Time it takes to leave its access point once its Wi-Fi settings are written. */
    private static final long JOIN_MILLIS = 1000;

    private static final int RESULT_DONE = 4;
    private static final int RESULT_FAILED = 1;

    private final String gatewayId;
    private final String controllableName;
    private final Map<Integer, Integer> registers = new HashMap<>();
    private final Map<Integer, Boolean> coils = new HashMap<>();
    private WebSocketServer server;

    /** A water drop known by no gateway id. */
    public WaterDropServer() {
        this(null, null);
    }

    public WaterDropServer(String gatewayId, String controllableName) {
        this.gatewayId = gatewayId;
        this.controllableName = controllableName;
    }

    // region :: Server

    /** Starts listening on the port of this machine (0 picks a free one) and returns this. */
    public WaterDropServer start(int port) throws IOException {
        CountDownLatch started = new CountDownLatch(1);
        server = new WebSocketServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), port)) {
            @Override
            public void onStart() {
                started.countDown();
            }

            @Override
            public void onOpen(WebSocket connection, ClientHandshake handshake) {
            }

            @Override
            public void onClose(WebSocket connection, int code, String reason, boolean remote) {
            }

            @Override
            public void onError(WebSocket connection, Exception exception) {
                started.countDown();
            }

            @Override
            public void onMessage(WebSocket connection, String message) {
                execute(connection, message);
            }
        };
        server.setReuseAddr(true);
        server.start();
        try {
            if (!started.await(10, TimeUnit.SECONDS) || server.getPort() == 0) throw new IOException("The websocket did not start");
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return this;
    }

    /** host:port of this server. */
    public String address() {
        return server.getAddress().getAddress().getHostAddress() + ":" + server.getPort();
    }

    /** Points the app's address of the water drop here. */
    public WaterDropServer pointAppHere() {
        System.setProperty("product." + PRODUCT_ADDRESS, address());
        return this;
    }

    @Override
    public void close() {
        System.clearProperty("product." + PRODUCT_ADDRESS);
        try {
            if (server != null) server.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // endregion

    // region :: Product

    private void execute(WebSocket connection, String message) {
        JsonArray executions;
        try {
            executions = JsonParser.parseString(message).getAsJsonObject().getAsJsonArray("modbuslink");
        } catch (RuntimeException e) {
            connection.send(answer("commandResult", result(RESULT_FAILED)).toString());
            return;
        }
        boolean wifiWritten = false;
        for (JsonElement element : executions) {
            JsonObject execution = element.getAsJsonObject().getAsJsonObject("execution");
            JsonObject ack = new JsonObject();
            ack.add("id", execution.get("id"));
            connection.send(answer("ack", ack).toString());
            boolean written = false;
            boolean failed = false;
            for (JsonElement item : execution.getAsJsonArray("commands")) {
                JsonObject command = item.getAsJsonObject().getAsJsonObject("command");
                JsonObject value = command.getAsJsonObject("value");
                int address = value.get("startingAddress").getAsInt();
                int function = command.get("function").getAsInt();
                switch (function) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        connection.send(answer("states", values(read(function, address, value.get("quantity").getAsInt()))).toString());
                        break;
                    case 5:
                    case 6:
                    case 15:
                    case 16:
                        int quantity = function == 5 || function == 6 ? 1 : value.get("quantity").getAsInt();
                        write(function, address, quantity, Base64.getMimeDecoder().decode(value.get("data").getAsString()));
                        written = true;
                        wifiWritten |= address < PASSWORD_REGISTER + PASSWORD_BYTES / 2 && address + quantity > SSID_REGISTER;
                        break;
                    default:
                        failed = true;
                }
            }
            if (written || failed) connection.send(answer("commandResult", result(failed ? RESULT_FAILED : RESULT_DONE)).toString());
        }
        if (wifiWritten && !wifiSsid().isEmpty()) {
            String ssid = wifiSsid();
            CompletableFuture.delayedExecutor(JOIN_MILLIS, TimeUnit.MILLISECONDS).execute(() -> connection.close(1000, "joining " + ssid));
        }
    }

    /** {"box": {"modules": [{"modbuslink": [{key: content}]}]}} */
    private static JsonObject answer(String key, JsonElement content) {
        JsonObject entry = new JsonObject();
        entry.add(key, content);
        JsonArray modbuslink = new JsonArray();
        modbuslink.add(entry);
        JsonObject module = new JsonObject();
        module.add("modbuslink", modbuslink);
        JsonArray modules = new JsonArray();
        modules.add(module);
        JsonObject box = new JsonObject();
        box.add("modules", modules);
        JsonObject answer = new JsonObject();
        answer.add("box", box);
        return answer;
    }

    private static JsonObject result(int result) {
        JsonObject json = new JsonObject();
        json.addProperty("result", result);
        return json;
    }

    private static JsonObject values(byte[] data) {
        JsonObject value = new JsonObject();
        value.addProperty("value", Base64.getEncoder().encodeToString(data));
        JsonArray array = new JsonArray();
        array.add(value);
        JsonObject states = new JsonObject();
        states.add("values", array);
        return states;
    }

    /** Registers: two bytes each, high first; coils and discrete inputs: one bit each, from bit 0. */
    private synchronized byte[] read(int function, int address, int quantity) {
        if (function == 3 || function == 4) {
            byte[] data = new byte[quantity * 2];
            for (int i = 0; i < quantity; i++) {
                int register = registers.getOrDefault(address + i, 0);
                data[2 * i] = (byte) (register >> 8);
                data[2 * i + 1] = (byte) register;
            }
            return data;
        }
        byte[] data = new byte[(quantity + 7) / 8];
        for (int i = 0; i < quantity; i++) {
            if (coils.getOrDefault(address + i, false)) data[i / 8] |= (byte) (1 << (i % 8));
        }
        return data;
    }

    private synchronized void write(int function, int address, int quantity, byte[] data) {
        for (int i = 0; i < quantity; i++) {
            if (function == 6 || function == 16) {
                int high = 2 * i < data.length ? data[2 * i] & 0xFF : 0;
                int low = 2 * i + 1 < data.length ? data[2 * i + 1] & 0xFF : 0;
                registers.put(address + i, high << 8 | low);
            } else if (function == 5) {
                boolean on = false;
                for (byte b : data) on |= b != 0;
                coils.put(address, on);
            } else {
                coils.put(address + i, i / 8 < data.length && (data[i / 8] & (1 << (i % 8))) != 0);
            }
        }
    }

    /** The text held in [bytes] bytes of registers from [address], up to its first NUL. */
    private synchronized String text(int address, int bytes) {
        byte[] data = read(3, address, bytes / 2);
        int length = 0;
        while (length < data.length && data[length] != 0) length++;
        return new String(data, 0, length, StandardCharsets.UTF_8);
    }

    public String gatewayId() {
        return gatewayId;
    }

    /** The controllable of the device it brings into a home (the cloud's controllableName). */
    public String controllableName() {
        return controllableName;
    }

    /** The SSID of the home Wi-Fi written into it, "" before any. */
    public String wifiSsid() {
        return text(SSID_REGISTER, SSID_BYTES);
    }

    /** The password of the home Wi-Fi written into it, "" before any. */
    public String wifiPassword() {
        return text(PASSWORD_REGISTER, PASSWORD_BYTES);
    }

    // endregion
}
