package com.drarefen.stubs.servers.cloud;

import com.google.gson.JsonObject;

/**
 * A refusal of the cloud API stand-in: the HTTP status and the body the SDK reads as its EPError,
 * {"errorCode", "error"}.
 */
public final class CloudError extends Exception {

    final int status;
    final String errorCode;

    CloudError(int status, String errorCode, String message) {
        super(message);
        this.status = status;
        this.errorCode = errorCode;
    }

    /** A request the setup cannot carry out: a wrong or unknown value. */
    static CloudError invalid(String message) {
        return new CloudError(400, "INVALID_FIELD_VALUE", message);
    }

    /** A request for a protocol or an outside service the setup has not. */
    static CloudError unsupported(String message) {
        return new CloudError(400, "UNSUPPORTED_OPERATION", message);
    }

    static CloudError notFound(String message) {
        return new CloudError(404, "RESOURCE_NOT_FOUND", message);
    }

    JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("errorCode", errorCode);
        json.addProperty("error", getMessage());
        return json;
    }
}
