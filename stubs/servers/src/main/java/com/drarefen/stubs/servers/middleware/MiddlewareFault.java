package com.drarefen.stubs.servers.middleware;

/**
 * A refusal of the middleware stand-in, sent as HTTP 500 with the fault the app's MiddlewareError
 * reads (gamFaultCode, gamFaultType, message). The codes the app acts on: 100 (unknown user id: the
 * login offers the account migration), 105 (account not activated), 302 (account already
 * registered); the location types are those the account creation screens tell apart.
 */
public final class MiddlewareFault extends Exception {

    public static final int ACCOUNT_NOT_FOUND = 100;
    public static final int ACCOUNT_NOT_ACTIVATED = 105;
    public static final int ACCOUNT_ALREADY_ACTIVATED = 106;
    public static final int INVALID_INPUT = 200;
    public static final int ALREADY_REGISTERED_ACCOUNT = 302;
    public static final int WEAK_PASSWORD = 303;
    public static final int PASSWORDS_DIFFER = 304;
    public static final int GATEWAY_NOT_FOUND = 400;
    public static final int GATEWAY_ALREADY_ATTACHED = 401;
    public static final int PLACE_NOT_FOUND = 410;
    public static final int DEVICE_NOT_FOUND = 420;
    public static final int NO_CITY_FOUND = 500;
    public static final int POSTAL_CODE_WRONG_FORMAT = 501;
    public static final int UNKNOWN_COUNTRY = 502;
    public static final int SURVEY_NOT_FOUND = 600;
    public static final int ANSWER_NOT_ALLOWED = 601;
    public static final int FUEL_TANK_NO_CAPACITY = 700;
    public static final int FUEL_TANK_OVERFLOW = 701;
    public static final int UNKNOWN_ACTION = 900;

    public final int code;
    public final String type;

    public MiddlewareFault(int code, String type, String message) {
        super(message);
        this.code = code;
        this.type = type;
    }

    static MiddlewareFault accountNotFound(String userId) {
        return new MiddlewareFault(ACCOUNT_NOT_FOUND, "Account_NotFound", "No account for user id " + userId);
    }

    static MiddlewareFault invalid(String what) {
        return new MiddlewareFault(INVALID_INPUT, "InvalidInput", "Missing or invalid " + what);
    }

    static MiddlewareFault gatewayNotFound(String gatewayId) {
        return new MiddlewareFault(GATEWAY_NOT_FOUND, "Gateway_NotFound", "Gateway " + gatewayId + " is attached to no account");
    }
}
