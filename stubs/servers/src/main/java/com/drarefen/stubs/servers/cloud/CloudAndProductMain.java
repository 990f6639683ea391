package com.drarefen.stubs.servers.cloud;

import com.drarefen.stubs.servers.product.SmartInterfaceServer;
import com.drarefen.stubs.servers.product.WaterDropServer;

import java.io.IOException;

/**
 * Starts the stand-ins of the cloud API, of the thermostat's smart interface and of the water drop
 * on this machine, and prints the system properties that point the app at them.
 * <p>
 * {@code CloudAndProductMain [cloudPort [smartInterfacePort [waterDropPort]]]} (0 or nothing: a
 * free port).
 */
public final class CloudAndProductMain {

    /** The networks the smart interface sees: the home one (password "Home-wifi-2024"), a guest one, open, and a neighbour's. */
    static final SmartInterfaceServer.Network[] NETWORKS = {
            new SmartInterfaceServer.Network("HomeNet", -52, "Home-wifi-2024"),
            new SmartInterfaceServer.Network("HomeNet-Guest", -61, null),
            new SmartInterfaceServer.Network("Neighbour", -83, "n31ghb0ur")};

    private CloudAndProductMain() {
    }

    public static void main(String[] args) throws IOException {
        CloudServer cloud = new CloudServer().start(port(args, 0)).pointAppHere();
        SmartInterfaceServer smartInterface = new SmartInterfaceServer(2, NETWORKS).start(port(args, 1)).pointAppHere();
        WaterDropServer waterDrop = new WaterDropServer().start(port(args, 2)).pointAppHere();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            cloud.close();
            smartInterface.close();
            waterDrop.close();
        }));
        System.out.println("cloud API         " + cloud.baseUrl() + "   -D" + CloudServer.TEST_SERVER_URL + "=" + cloud.baseUrl()
                + " (server `test`), user " + CloudServer.USER_ID + " / " + CloudServer.PASSWORD);
        System.out.println("smart interface   http://" + smartInterface.address() + "/passthrough/   -Dproduct."
                + SmartInterfaceServer.PRODUCT_ADDRESS + "=" + smartInterface.address());
        System.out.println("water drop        ws://" + waterDrop.address() + "   -Dproduct."
                + WaterDropServer.PRODUCT_ADDRESS + "=" + waterDrop.address());
        System.out.flush();
    }

    private static int port(String[] args, int index) {
        return index < args.length ? Integer.parseInt(args[index]) : 0;
    }
}
