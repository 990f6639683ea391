package com.drarefen.stubs.servers.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the io configuration of the cloud API's gateways, POST config/{gatewayId}/io/…:
 * the transfer key (propagate, revert, send to devices), the discoveries (in the system, with a
 * one-way controller), the open mode (rcm/open), the system table and the config state. Each
 * request is answered with an execId; the execution is in progress at once and completes after
 * {@link CloudSetup#EXECUTION_MILLIS}, told of as ExecutionStateChangedEvents.
 * <p>
 * A discovery finds the io products put in pairing mode ({@link #putInPairingMode}): each is added
 * to the setup under the discovering gateway at a new address, in the form the app's demo setup
 * gives a product of its kind (its components, their states), each told of as a
 * DeviceCreatedEvent; then the gateway tells of the end of the discovery in a
 * DiscoverCompleteEvent.
 */
public final class IoConfig {

    /** The io protocol's type, as DiscoverCompleteEvent's protocolType. */
    private static final int IO_PROTOCOL = 1;

    /** Controllable names of the products waiting to be discovered, the first first. */
    private final List<String> pairingMode = new ArrayList<>();
    private JsonArray demoDevices;
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "cloud-io");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Puts a product in pairing mode, as its user does on the product: the next discovery finds
     * it. It is a product of the demo setup's form whose main component has this controllable name
     * (e.g. io:AtlanticElectricalTowelDryerIOComponent).
     */
    public synchronized void putInPairingMode(String controllableName) throws IOException {
        if (template(controllableName).isEmpty()) throw new IllegalArgumentException("No io product " + controllableName);
        pairingMode.add(controllableName);
    }

    /**
     * The answer to a config/{gatewayId}/io/… request, null for another config request.
     */
    JsonElement answer(CloudSetup setup, String method, List<String> path, String body) throws CloudError {
        if (path.size() < 4 || !path.get(2).equals("io")) return null;
        if (!method.equals("POST")) throw CloudError.notFound("No " + method + " " + String.join("/", path));
        String gatewayId = path.get(1);
        setup.gateway(gatewayId);
        JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        String operation = String.join("/", path.subList(3, path.size()));
        Runnable effect = () -> {
        };
        switch (operation) {
            case "transferKey/propagate":
            case "transferKey/revert":
                break;
            case "discover/inSystem":
            case "discover/actuators/oneWayController":
                effect = () -> discover(setup, gatewayId);
                break;
            case "transferKey/devices":
                requireDevices(setup, request.getAsJsonArray("deviceURLs"));
                break;
            case "systemTable":
                requireAddress(setup, gatewayId, request.get("controllerAddress").getAsString());
                requireDevices(setup, request.getAsJsonArray("deviceURLs"));
                break;
            case "configState":
                for (JsonElement address : request.getAsJsonArray("addresses")) requireAddress(setup, gatewayId, address.getAsString());
                break;
            default:
                if (path.size() == 7 && path.get(3).equals("devices") && path.get(5).equals("rcm") && path.get(6).equals("open")) {
                    requireAddress(setup, gatewayId, path.get(4));
                    break;
                }
                throw CloudError.notFound("No " + method + " " + String.join("/", path));
        }
        String execId = UUID.randomUUID().toString();
        setup.tell("ExecutionStateChangedEvent", stateChange(execId, "INITIALIZED", "IN_PROGRESS"));
        Runnable run = effect;
        scheduler.schedule(() -> {
            run.run();
            setup.tell("ExecutionStateChangedEvent", stateChange(execId, "IN_PROGRESS", "COMPLETED"));
        }, CloudSetup.EXECUTION_MILLIS, TimeUnit.MILLISECONDS);
        JsonObject answer = new JsonObject();
        answer.addProperty("execId", execId);
        return answer;
    }

    /** Adds the products in pairing mode to the setup under the gateway, then ends the discovery. */
    private void discover(CloudSetup setup, String gatewayId) {
        List<String> found;
        synchronized (this) {
            found = new ArrayList<>(pairingMode);
            pairingMode.clear();
        }
        for (String controllableName : found) {
            String base = "io://" + gatewayId + "/" + newAddress(setup, gatewayId);
            String placeOID = setup.rootPlace().get("oid").getAsString();
            for (JsonObject component : template(controllableName)) {
                JsonObject device = component.deepCopy();
                String url = device.get("deviceURL").getAsString();
                device.addProperty("deviceURL", base + url.substring(url.indexOf('#')));
                device.addProperty("placeOID", placeOID);
                setup.addDevice(device);
            }
        }
        JsonObject complete = new JsonObject();
        complete.addProperty("gatewayId", gatewayId);
        complete.addProperty("protocolType", IO_PROTOCOL);
        setup.tell("DiscoverCompleteEvent", complete);
    }

    /** One more than the highest io address of the gateway's devices. */
    private static long newAddress(CloudSetup setup, String gatewayId) {
        long highest = 0;
        String prefix = "io://" + gatewayId + "/";
        for (String url : setup.deviceUrls()) {
            if (!url.startsWith(prefix)) continue;
            String address = url.substring(prefix.length()).split("#")[0];
            if (address.matches("\\d+")) highest = Math.max(highest, Long.parseLong(address));
        }
        return highest + 1;
    }

    /** The components of the demo product whose main component (#1) has the controllable name. */
    private synchronized List<JsonObject> template(String controllableName) {
        if (demoDevices == null) {
            try {
                demoDevices = JsonParser.parseString(new String(Files.readAllBytes(CloudServer.demoFolder().resolve("setup.json")),
                        StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("devices");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        String base = null;
        List<JsonObject> components = new ArrayList<>();
        for (JsonElement element : demoDevices) {
            JsonObject device = element.getAsJsonObject();
            String url = device.get("deviceURL").getAsString();
            if (base == null && url.startsWith("io://") && url.endsWith("#1")
                    && device.get("controllableName").getAsString().equals(controllableName)) {
                base = url.substring(0, url.length() - 1);
            }
        }
        for (JsonElement element : demoDevices) {
            if (base != null && element.getAsJsonObject().get("deviceURL").getAsString().startsWith(base)) {
                components.add(element.getAsJsonObject());
            }
        }
        return components;
    }

    private static void requireDevices(CloudSetup setup, JsonArray urls) throws CloudError {
        for (JsonElement url : urls) {
            if (setup.device(url.getAsString()) == null) throw CloudError.invalid("Unknown device " + url.getAsString());
        }
    }

    private static void requireAddress(CloudSetup setup, String gatewayId, String address) throws CloudError {
        String base = "io://" + gatewayId + "/" + address + "#";
        for (String url : setup.deviceUrls()) {
            if (url.startsWith(base)) return;
        }
        throw CloudError.invalid("No io device " + address + " on the gateway " + gatewayId);
    }

    private static JsonObject stateChange(String execId, String oldState, String newState) {
        JsonObject change = new JsonObject();
        change.addProperty("execId", execId);
        change.addProperty("oldState", oldState);
        change.addProperty("newState", newState);
        return change;
    }

    void close() {
        scheduler.shutdownNow();
    }
}
