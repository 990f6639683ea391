package com.drarefen.stubs.servers.middleware;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the middleware stand-in keeps in memory: accounts by user id, setups by gateway id, and the
 * mails it has sent.
 */
public final class Store {

    /** An account of the middleware; the profile holds the fields the app sends and reads back. */
    public static final class Account {
        public String userId;
        public String password = "";
        public final Map<String, String> profile = new LinkedHashMap<>();
        public double latitude = -1;
        public double longitude = -1;
        /** None, Created, Activated...: the names of the app's AccountState. */
        public String state = "Created";
        public String activationCode;
        public String oldMainUserId;
        public final Set<String> gateways = new LinkedHashSet<>();

        public String field(String name) {
            String value = profile.get(name);
            return value == null ? "" : value;
        }
    }

    /** A room of a setup. */
    public static final class Place {
        public int gamId;
        public String ovkOid;
        public String label;
        public int type;
        public boolean usedForGeolocation;
    }

    /** A device the middleware knows on a gateway. */
    public static final class Device {
        public String deviceUrl;
        public String placeOid;
        public boolean initialised;
        public final List<String> commands = new ArrayList<>();
    }

    /** The home behind one gateway. */
    public static final class Setup {
        public String gatewayId;
        public String userId;
        public final Map<String, Place> places = new LinkedHashMap<>();
        public final Map<String, Device> devices = new LinkedHashMap<>();
        public int fuelCapacity = -1;
        public int lastFillingValue = -1;
        public long lastFillingTime;
        public double geolocLatitude = -1;
        public double geolocLongitude = -1;
        public int inRadius = -1;
        public int outRadius = -1;
        /** Phones (registration guid) that last reported being inside the geofence. */
        public final Set<String> phonesInside = new LinkedHashSet<>();
        public final Set<String> phonesOutside = new LinkedHashSet<>();
        /** The answers of the assisted time program wizard, as sent. */
        public final Map<String, String> assistedTimeProgram = new LinkedHashMap<>();
        public final List<String> unoccupiedDays = new ArrayList<>();
        /** Pricings by consumption type (Electricity, Gas...). */
        public final Map<String, Consumptions.Pricing> pricings = new LinkedHashMap<>();
        /** Survey ids answered or cancelled on this gateway. */
        public final Set<Integer> closedSurveys = new LinkedHashSet<>();
        public final Map<Integer, List<Integer>> surveyAnswers = new LinkedHashMap<>();
    }

    /** A mail the middleware sent (activation, password reset, support request...). */
    public record Mail(String to, String subject, String text) {
    }

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Setup> setups = new LinkedHashMap<>();
    final List<Mail> mails = new ArrayList<>();
    private int nextPlaceId = 1;

    synchronized Account account(String userId) throws MiddlewareFault {
        Account account = findAccount(userId);
        if (account == null) throw MiddlewareFault.accountNotFound(userId);
        return account;
    }

    /** The account of the user id, or the one a legacy account of that user id was migrated to; null when none. */
    synchronized Account findAccount(String userId) {
        if (userId == null) return null;
        Account account = accounts.get(userId.toLowerCase());
        if (account != null) return account;
        for (Account migrated : accounts.values()) {
            if (userId.equalsIgnoreCase(migrated.oldMainUserId)) return migrated;
        }
        return null;
    }

    synchronized void putAccount(Account account) {
        accounts.put(account.userId.toLowerCase(), account);
    }

    synchronized void removeAccount(Account account) {
        accounts.remove(account.userId.toLowerCase());
    }

    /** The setup of an attached gateway. */
    synchronized Setup setup(String gatewayId) throws MiddlewareFault {
        Setup setup = gatewayId == null ? null : setups.get(gatewayId);
        if (setup == null) throw MiddlewareFault.gatewayNotFound(gatewayId);
        return setup;
    }

    /** Attaches the gateway to the account, with a new setup unless it already has one. */
    synchronized Setup attach(Account account, String gatewayId) throws MiddlewareFault {
        Setup setup = setups.get(gatewayId);
        if (setup != null && setup.userId != null && !setup.userId.equalsIgnoreCase(account.userId)) {
            throw new MiddlewareFault(MiddlewareFault.GATEWAY_ALREADY_ATTACHED, "Gateway_AlreadyAttached",
                    "Gateway " + gatewayId + " belongs to another account");
        }
        if (setup == null) {
            setup = new Setup();
            setup.gatewayId = gatewayId;
            setups.put(gatewayId, setup);
        }
        setup.userId = account.userId;
        account.gateways.add(gatewayId);
        return setup;
    }

    synchronized int nextPlaceId() {
        return nextPlaceId++;
    }

    synchronized void send(String to, String subject, String text) {
        mails.add(new Mail(to, subject, text));
    }

    // region :: Read by tests and the start command
    /** The account of the user id, or null. */
    public synchronized Account getAccount(String userId) {
        return findAccount(userId);
    }

    /** The setup of the gateway, or null. */
    public synchronized Setup getSetup(String gatewayId) {
        return setups.get(gatewayId);
    }

    /** The mails sent so far, oldest first. */
    public synchronized List<Mail> getOutbox() {
        return new ArrayList<>(mails);
    }
    // endregion
}
