/*
 * Binds each account/ action name to a handler through register, and each handler reads its fields
 * from the SoapCall, reads or changes accounts and gateway setups in the Store it shares with the
 * server, and returns an Xml.El result or throws a MiddlewareFault. CreateAccount checks in order
 * the address format, an existing account, the retyped password and then passwordErrors, whose
 * first broken rule's label goes into the fault; only then does it check and create the cloud
 * user, store the account attached to its gateway and mail a random activation code.
 * MigrationAccount skips the password checks and marks the account Activated at once.
 * UpdateAccountEmail re-keys the account under the new address, points its setups at it, sets the
 * state back to Created and mails a new code. ResetAccountPassword works only on an Activated
 * account, while GetNewEmailConfirmation refuses one.
 */
package com.drarefen.stubs.servers.middleware;

import com.drarefen.stubs.servers.Referential;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The account/ actions of the middleware stand-in: account creation and its checks, reading,
 * updating and removing an account, e-mail change, activation and password reset mails, forgotten
 * login, household size and support requests.
 */
final class AccountActions {

    /** The profile fields the app sends on creation and update and reads back with GetAccount. */
    private static final List<String> PROFILE_FIELDS = List.of("acceptToReceiveInfos", "city", "country",
            "defaultCurrency", "domesticHotWater", "email", "heatingEnergy", "houseSubtype", "houseType", "houseYear",
            "locale", "postalCode", "surfaceArea", "timeZone", "numberOfPersons");

    private final MiddlewareServer server;
    private final Store store;

    AccountActions(MiddlewareServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.action("account/", "CheckUserId", this::checkUserId);
        server.action("account/", "CheckPassword", this::checkPassword);
        server.action("account/", "CreateAccount", this::createAccount);
        server.action("account/", "MigrationAccount", this::migrateAccount);
        server.action("account/", "GetAccount", this::getAccount);
        server.action("account/", "UpdateAccount", this::updateAccount);
        server.action("account/", "UpdateAccountEmail", this::updateAccountEmail);
        server.action("account/", "RemoveAccount", this::removeAccount);
        server.action("account/", "ResetAccountPassword", this::resetPassword);
        server.action("account/", "GetNewEmailConfirmation", this::newEmailConfirmation);
        server.action("account/", "ForgotAccountLogin", this::forgotAccountLogin);
        server.action("account/", "SetNumberOfPersons", this::setNumberOfPersons);
        server.action("account/", "SendSupportEmail", this::sendSupportEmail);
    }

    // region :: Checks
    static boolean isEmail(String text) {
        return text != null && text.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** The rules a password breaks, as key and label; none for a valid one. */
    static List<String[]> passwordErrors(String userId, String password) {
        List<String[]> errors = new ArrayList<>();
        String p = password == null ? "" : password;
        if (p.length() < 8) errors.add(new String[]{"TooShort", "at least 8 characters"});
        if (!p.matches(".*[a-z].*")) errors.add(new String[]{"NoLowerCase", "a lower case letter"});
        if (!p.matches(".*[A-Z].*")) errors.add(new String[]{"NoUpperCase", "an upper case letter"});
        if (!p.matches(".*\\d.*")) errors.add(new String[]{"NoDigit", "a digit"});
        String name = userId == null ? "" : userId.replaceFirst("@.*", "").toLowerCase(Locale.ROOT);
        if (name.length() >= 3 && p.toLowerCase(Locale.ROOT).contains(name)) {
            errors.add(new String[]{"ContainsUserId", "no part of the e-mail address"});
        }
        return errors;
    }

    private Xml.El checkUserId(SoapCall call) throws MiddlewareFault {
        String userId = call.requireUserId();
        boolean valid = isEmail(userId) && store.findAccount(userId) == null;
        return new Xml.El("CheckUserIdResult").add("isValid", valid);
    }

    private Xml.El checkPassword(SoapCall call) throws MiddlewareFault {
        List<String[]> errors = passwordErrors(call.userId(), call.text("password"));
        List<Xml.El> items = new ArrayList<>();
        for (String[] error : errors) items.add(new Xml.El("CheckPasswordError").add("key", error[0]).add("label", error[1]));
        return new Xml.El("CheckPasswordResult").add("isValid", errors.isEmpty()).list("errors", items);
    }
    // endregion

    // region :: Creation
    private void readProfile(SoapCall call, Store.Account account) throws MiddlewareFault {
        for (String field : PROFILE_FIELDS) {
            String value = call.text(field);
            if (value != null) account.profile.put(field, value);
        }
        Element gps = call.element("GPSCoordinate");
        if (gps != null) {
            account.latitude = call.doubleValue(gps, "latitude", account.latitude);
            account.longitude = call.doubleValue(gps, "longitude", account.longitude);
        }
        String country = account.field("country");
        if (!country.isEmpty() && Referential.country(country) == null) {
            throw new MiddlewareFault(MiddlewareFault.UNKNOWN_COUNTRY, "Location_UnknownCountry", "Unknown country " + country);
        }
    }

    private Xml.El createAccount(SoapCall call) throws MiddlewareFault {
        String email = call.require("email");
        String gatewayId = call.requireGatewayId();
        if (!isEmail(email)) throw MiddlewareFault.invalid("email");
        if (store.findAccount(email) != null) {
            throw new MiddlewareFault(MiddlewareFault.ALREADY_REGISTERED_ACCOUNT, "Account_AlreadyRegistered",
                    "An account already exists for " + email);
        }
        String password = call.text("password");
        if (!String.valueOf(password).equals(String.valueOf(call.text("retypedPassword")))) {
            throw new MiddlewareFault(MiddlewareFault.PASSWORDS_DIFFER, "Account_PasswordsDiffer", "The two passwords differ");
        }
        List<String[]> errors = passwordErrors(email, password);
        if (!errors.isEmpty()) {
            throw new MiddlewareFault(MiddlewareFault.WEAK_PASSWORD, "Account_WeakPassword",
                    "The password needs " + errors.get(0)[1]);
        }
        server.cloud.checkNewUser(email);
        Store.Account account = new Store.Account();
        account.userId = email;
        account.password = password;
        account.profile.put("brand", call.brand());
        readProfile(call, account);
        account.profile.put("email", email);
        store.attach(account, gatewayId);
        store.putAccount(account);
        server.cloud.createUser(email, password, gatewayId);
        sendActivation(account);
        return new Xml.El("CreateAccountResult").add("done", true);
    }

    private Xml.El migrateAccount(SoapCall call) throws MiddlewareFault {
        String email = call.require("email");
        String gatewayId = call.requireGatewayId();
        if (store.findAccount(email) != null) {
            throw new MiddlewareFault(MiddlewareFault.ALREADY_REGISTERED_ACCOUNT, "Account_AlreadyRegistered",
                    "An account already exists for " + email);
        }
        Store.Account account = new Store.Account();
        account.userId = email;
        account.oldMainUserId = call.text("oldMainUserID");
        account.profile.put("brand", call.brand());
        readProfile(call, account);
        account.profile.put("email", email);
        // The legacy account's e-mail was checked when it was made.
        account.state = "Activated";
        store.attach(account, gatewayId);
        store.putAccount(account);
        return new Xml.El("MigrationAccountResult").add("done", true);
    }

    private void sendActivation(Store.Account account) {
        account.activationCode = UUID.randomUUID().toString();
        store.send(account.userId, "Activate your account",
                "Open " + server.activationLink(account.activationCode) + " to activate the account " + account.userId + ".");
    }
    // endregion

    // region :: Account
    private Xml.El getAccount(SoapCall call) throws MiddlewareFault {
        Store.Account account = store.account(call.requireUserId());
        Xml.El result = new Xml.El("GetAccountResult");
        result.add("acceptToReceiveInfos", Boolean.parseBoolean(account.field("acceptToReceiveInfos")));
        result.add("brand", account.field("brand"));
        for (String field : PROFILE_FIELDS) {
            if (!field.equals("acceptToReceiveInfos") && !account.field(field).isEmpty()) result.add(field, account.field(field));
        }
        int rooms = 0;
        int fuelCapacity = -1;
        for (String gatewayId : account.gateways) {
            Store.Setup setup = store.getSetup(gatewayId);
            if (setup == null) continue;
            rooms += setup.places.size();
            if (setup.fuelCapacity > 0) fuelCapacity = setup.fuelCapacity;
        }
        if (fuelCapacity > 0) result.add("fuelOilTankCapacity", fuelCapacity);
        result.add("state", account.state);
        result.add("numberOfRooms", rooms);
        result.add(new Xml.El("GPSCoordinate").add("latitude", account.latitude).add("longitude", account.longitude));
        return result;
    }

    private Xml.El updateAccount(SoapCall call) throws MiddlewareFault {
        Store.Account account = store.account(call.requireUserId());
        readProfile(call, account);
        account.profile.put("email", account.userId);
        return new Xml.El("UpdateAccountResult").add("done", true);
    }

    /** The headers carry the new address; the body names the account by its former one. */
    private Xml.El updateAccountEmail(SoapCall call) throws MiddlewareFault {
        String email = call.require("email");
        Store.Account account = store.account(call.require("oldMainUserID"));
        if (!isEmail(email)) throw MiddlewareFault.invalid("email");
        Store.Account other = store.findAccount(email);
        if (other != null && other != account) {
            throw new MiddlewareFault(MiddlewareFault.ALREADY_REGISTERED_ACCOUNT, "Account_AlreadyRegistered",
                    "An account already exists for " + email);
        }
        store.removeAccount(account);
        account.userId = email;
        account.profile.put("email", email);
        account.state = "Created";
        store.putAccount(account);
        for (String gatewayId : account.gateways) {
            Store.Setup setup = store.getSetup(gatewayId);
            if (setup != null) setup.userId = email;
        }
        sendActivation(account);
        return new Xml.El("UpdateAccountEmailResult").add("done", true);
    }

    private Xml.El removeAccount(SoapCall call) throws MiddlewareFault {
        Store.Account account = store.account(call.requireUserId());
        store.removeAccount(account);
        for (String gatewayId : account.gateways) store.setups.remove(gatewayId);
        return new Xml.El("RemoveAccountResult").add("done", true);
    }
    // endregion

    // region :: Mails
    private Xml.El resetPassword(SoapCall call) throws MiddlewareFault {
        Store.Account account = store.account(call.requireUserId());
        if (!"Activated".equals(account.state)) {
            throw new MiddlewareFault(MiddlewareFault.ACCOUNT_NOT_ACTIVATED, "Account_NotActivated",
                    "The account " + account.userId + " is not activated yet");
        }
        store.send(account.userId, "Reset your password",
                "Use the code " + UUID.randomUUID() + " to choose a new password for " + account.userId + ".");
        return new Xml.El("ResetAccountPasswordResult").add("done", true);
    }

    private Xml.El newEmailConfirmation(SoapCall call) throws MiddlewareFault {
        Store.Account account = store.account(call.requireUserId());
        if ("Activated".equals(account.state)) {
            throw new MiddlewareFault(MiddlewareFault.ACCOUNT_ALREADY_ACTIVATED, "Account_AlreadyActivated",
                    "The account " + account.userId + " is already activated");
        }
        sendActivation(account);
        return new Xml.El("GetNewEmailConfirmationResult").add("done", true);
    }

    private Xml.El forgotAccountLogin(SoapCall call) throws MiddlewareFault {
        String gatewayId = call.requireGatewayId();
        Store.Setup setup = store.setup(gatewayId);
        Store.Account account = store.account(setup.userId);
        store.send(account.userId, "Your login", "The account of the gateway " + gatewayId + " logs in with " + account.userId + ".");
        return new Xml.El("ForgotAccountLoginResult").add("done", true);
    }

    private Xml.El setNumberOfPersons(SoapCall call) throws MiddlewareFault {
        Store.Account account = store.account(call.requireUserId());
        long persons = call.longValue("numberOfPersons", -1);
        if (persons < 1) throw MiddlewareFault.invalid("numberOfPersons");
        account.profile.put("numberOfPersons", String.valueOf(persons));
        return new Xml.El("SetNumberOfPersonsResult").add("done", true);
    }

    /** Sends the request to the support address of the organisation that serves the country and brand. */
    private Xml.El sendSupportEmail(SoapCall call) throws MiddlewareFault {
        String email = call.require("email");
        String message = call.require("message");
        if (!isEmail(email)) throw MiddlewareFault.invalid("email");
        String country = call.text("country");
        String to = UtilityActions.supportMail(country == null || country.isEmpty() ? "FR" : country, call.brand());
        StringBuilder text = new StringBuilder();
        for (String field : List.of("name", "email", "phone", "country", "city", "postalCode", "phoneModel", "phoneOs",
                "phoneOsVersion", "appVersion")) {
            String value = call.text(field);
            if (value != null && !value.isEmpty()) text.append(field).append(": ").append(value).append('\n');
        }
        if (call.userId() != null) text.append("userId: ").append(call.userId()).append('\n');
        if (call.gatewayId() != null) text.append("gatewayId: ").append(call.gatewayId()).append('\n');
        text.append('\n').append(message);
        String subject = call.text("subject");
        store.send(to, subject == null || subject.isEmpty() ? "Support request" : subject, text.toString());
        return new Xml.El("SendSupportEmailResult").add("done", true);
    }
    // endregion
}
