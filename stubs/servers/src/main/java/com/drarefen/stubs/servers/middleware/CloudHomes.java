package com.drarefen.stubs.servers.middleware;

import com.drarefen.stubs.servers.cloud.CloudError;
import com.drarefen.stubs.servers.cloud.CloudServer;
import com.drarefen.stubs.servers.cloud.CloudSetup;
import com.drarefen.stubs.servers.product.WaterDropServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the middleware stand-in does in the cloud stand-in's homes when they run together
 * ({@link MiddlewareServer#actOn}): it makes the cloud user of a new account with its home, adds
 * and removes the rooms, brings the Wi-Fi products it is told of into the homes they are
 * attached to, and reads the devices' models there. Without a cloud, it does nothing.
 */
final class CloudHomes {

    private CloudServer cloud;
    private final List<WaterDropServer> products = new ArrayList<>();

    void actOn(CloudServer cloud, List<WaterDropServer> products) {
        this.cloud = cloud;
        this.products.addAll(products);
    }

    /** The Wi-Fi product of the gateway id, or null. */
    private WaterDropServer product(String gatewayId) {
        for (WaterDropServer product : products) {
            if (product.gatewayId() != null && product.gatewayId().equals(gatewayId)) return product;
        }
        return null;
    }

    /** A product that joined the home Wi-Fi reaches the servers. */
    boolean isOnline(String gatewayId) {
        WaterDropServer product = product(gatewayId);
        return product != null && !product.wifiSsid().isEmpty();
    }

    /** Checked before the account is made: the cloud knows no such user yet. */
    void checkNewUser(String userId) throws MiddlewareFault {
        if (cloud != null && cloud.home(userId) != null) {
            throw new MiddlewareFault(MiddlewareFault.ALREADY_REGISTERED_ACCOUNT, "Account_AlreadyRegistered",
                    "An account already exists for " + userId);
        }
    }

    /** The cloud user of a new account, in a home of its own with the gateway (and the product's device if it is one). */
    void createUser(String userId, String password, String gatewayId) {
        if (cloud == null) return;
        cloud.addHome(userId, password, gatewayId);
        attach(userId, gatewayId);
    }

    /** A Wi-Fi product attached to the account: its gateway and device join the user's home. */
    void attach(String userId, String gatewayId) {
        WaterDropServer product = product(gatewayId);
        CloudSetup home = cloud == null || product == null ? null : cloud.home(userId);
        if (home == null) return;
        JsonObject[] model = cloud.setup().product(product.controllableName());
        if (model != null) home.attachProduct(model, gatewayId);
    }

    /** The oid of the new room in the user's home, or null without a cloud. */
    String addPlace(String userId, String label, int type) throws MiddlewareFault {
        CloudSetup home = home(userId);
        if (home == null) return null;
        JsonObject place = new JsonObject();
        place.addProperty("label", label);
        place.addProperty("type", String.valueOf(type));
        try {
            return home.putPlace(null, place);
        } catch (CloudError e) {
            throw MiddlewareFault.invalid("place (" + e.getMessage() + ")");
        }
    }

    /** Removes the room from the user's home, its devices going to the home's root place; false without a cloud. */
    boolean removePlace(String userId, String ovkOid) throws MiddlewareFault {
        CloudSetup home = home(userId);
        if (home == null) return false;
        try {
            home.deletePlace(ovkOid, true);
        } catch (CloudError e) {
            throw new MiddlewareFault(MiddlewareFault.PLACE_NOT_FOUND, "Place_NotFound", e.getMessage());
        }
        return true;
    }

    /** The model of the device of the user's home (its io:ModelState), or null. */
    String modelName(String userId, String deviceUrl) {
        CloudSetup home = home(userId);
        JsonElement model = home == null ? null : home.stateValue(deviceUrl, "io:ModelState");
        return model == null ? null : model.getAsString();
    }

    private CloudSetup home(String userId) {
        return cloud == null ? null : cloud.home(userId);
    }
}
