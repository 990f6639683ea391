/*
 * Answers the setup/, device/ and gateway/ SOAP actions from the in-memory Store: register binds
 * each action name, under its prefix, to a handler. Most handlers first call setup(), which fails
 * with a gateway-not-found fault unless the gateway header is one of the requesting account's
 * gateways. They then read or change that Setup's fields and reply with an XML result element,
 * often just a done flag. Some handlers also call the server's cloud or consumptions objects.
 */
package com.drarefen.stubs.servers.middleware;

import org.w3c.dom.Element;

import java.time.DayOfWeek;
import java.time.LocalTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The setup/, device/ and gateway/ actions of the middleware stand-in: gateways of an account,
 * rooms, devices and their product names, geolocation, fuel tank, assisted time program,
 * consumptions and pricings.
 */
final class SetupActions {

    private static final List<String> ASSISTED_FIELDS = List.of("placeOvkOid", "comfortTemperature", "ecoTemperature",
            "wakingTime", "bedTime", "departureTime", "arrivalTime", "middayAttendance", "mode");

    private final MiddlewareServer server;
    private final Store store;

    SetupActions(MiddlewareServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.action("setup/", "AttachGateway", this::attachGateway);
        server.action("setup/", "DetachGateway", this::detachGateway);
        server.action("setup/", "GetSetup", this::getSetup);
        server.action("setup/", "AddPlace", this::addPlace);
        server.action("setup/", "RemovePlace", this::removePlace);
        server.action("setup/", "UpdateSetupData", this::updateSetupData);
        server.action("setup/", "ProcessGeolocChange", this::processGeolocChange);
        server.action("setup/", "SetFuelOilTankCapacity", this::setFuelCapacity);
        server.action("setup/", "ResetFuelOilTankFillingValue", this::resetFilling);
        server.action("setup/", "GetFuelOilTankFillingRate", this::fillingRate);
        server.action("setup/", "GetAssistedTimeProgramResponses", this::getAssistedTimeProgram);
        server.action("setup/", "SetAssistedTimeProgramResponses", this::setAssistedTimeProgram);
        server.action("setup/", "GetConsumptions", this::getConsumptions);
        server.action("setup/", "GetPricings", this::getPricings);
        server.action("setup/", "GetDefaultPricings", this::getDefaultPricings);
        server.action("setup/", "SetPricings", this::setPricings);
        server.action("device/", "AddDevice", this::addDevice);
        server.action("device/", "UpdateDevice", this::updateDevice);
        server.action("device/", "RemoveDevice", this::removeDevice);
        server.action("device/", "InitDevice", this::initDevice);
        server.action("device/", "GetProductsNames", this::productsNames);
        server.action("gateway/", "IsSynchronized", this::isSynchronized);
        server.action("gateway/", "ExecuteCommands", this::executeCommands);
    }

    /** The setup of the gateway header, which must belong to the account of the user id header. */
    private Store.Setup setup(SoapCall call) throws MiddlewareFault {
        Store.Account account = store.account(call.requireUserId());
        String gatewayId = call.requireGatewayId();
        if (!account.gateways.contains(gatewayId)) throw MiddlewareFault.gatewayNotFound(gatewayId);
        return store.setup(gatewayId);
    }

    private static Xml.El done(String action) {
        return new Xml.El(action + "Result").add("done", true);
    }

    // region :: Gateways
    private Xml.El attachGateway(SoapCall call) throws MiddlewareFault {
        Store.Account account = store.account(call.requireUserId());
        store.attach(account, call.require("gatewayIdToAttach"));
        server.cloud.attach(account.userId, call.require("gatewayIdToAttach"));
        return done("AttachGateway");
    }

    private Xml.El detachGateway(SoapCall call) throws MiddlewareFault {
        Store.Account account = store.account(call.requireUserId());
        String gatewayId = call.require("gatewayIdToDetach");
        if (!account.gateways.remove(gatewayId)) throw MiddlewareFault.gatewayNotFound(gatewayId);
        Store.Setup setup = store.setups.get(gatewayId);
        if (setup != null) {
            setup.userId = null;
            if (Boolean.parseBoolean(call.text("removeDevices"))) setup.devices.clear();
        }
        return done("DetachGateway");
    }

    /**
     * A gateway is synchronized once it is online (a Wi-Fi product on the home Wi-Fi, asked about
     * before the account it is made with exists), or attached to the account asking.
     */
    private Xml.El isSynchronized(SoapCall call) throws MiddlewareFault {
        String gatewayId = call.requireGatewayId();
        boolean synchronizedWithAccount = server.cloud.isOnline(gatewayId)
                || store.getSetup(gatewayId) != null && store.account(call.requireUserId()).gateways.contains(gatewayId);
        return new Xml.El("IsSynchronizedResult").add("isSynchronized", synchronizedWithAccount);
    }

    private Xml.El executeCommands(SoapCall call) throws MiddlewareFault {
        Store.Setup setup = setup(call);
        for (Element list : Xml.children(call.input, "deviceCommandsList")) {
            for (Element deviceCommands : Xml.children(list, "DeviceCommands")) {
                String deviceUrl = Xml.text(deviceCommands, "deviceUrl");
                if (deviceUrl == null || deviceUrl.isEmpty()) throw MiddlewareFault.invalid("deviceUrl");
                Store.Device device = device(setup, deviceUrl);
                for (Element command : Xml.children(Xml.child(deviceCommands, "commands"), "Command")) {
                    device.commands.add(Xml.text(command, "name"));
                }
            }
        }
        return done("ExecuteCommands");
    }
    // endregion

    // region :: Setup, rooms and devices
    private Xml.El getSetup(SoapCall call) throws MiddlewareFault {
        Store.Setup setup = setup(call);
        Xml.El result = new Xml.El("GetSetupResult").add("GatewayId", setup.gatewayId);
        if (setup.fuelCapacity > 0 || setup.lastFillingValue >= 0) {
            result.add(new Xml.El("FuelOilTankInfos")
                    .add("LastTotalFillingValue", setup.lastFillingValue)
                    .add("LastConsumption", Math.round(server.consumptions.oilSince(setup.gatewayId, setup.lastFillingTime)))
                    .add("Capacity", setup.fuelCapacity));
        }
        if (setup.inRadius >= 0) {
            result.add(new Xml.El("GeoLocInfos")
                    .add(new Xml.El("Coord").add("latitude", setup.geolocLatitude).add("longitude", setup.geolocLongitude))
                    .add("InRadius", setup.inRadius)
                    .add("OutRadius", setup.outRadius));
        }
        List<Xml.El> places = new ArrayList<>();
        for (Store.Place place : setup.places.values()) {
            places.add(new Xml.El("PlaceInfos")
                    .add("OvkId", place.ovkOid)
                    .add("GAMId", place.gamId)
                    .add("Label", place.label)
                    .add("Type", place.type)
                    .add("IsUseForGeolocation", place.usedForGeolocation));
        }
        return result.lastList("PlaceInfos", places);
    }

    private Xml.El addPlace(SoapCall call) throws MiddlewareFault {
        Store.Setup setup = setup(call);
        String label = call.require("label");
        Store.Place place = new Store.Place();
        place.gamId = store.nextPlaceId();
        place.ovkOid = server.cloud.addPlace(call.userId(), label, (int) call.longValue("type", 0));
        if (place.ovkOid == null) place.ovkOid = UUID.randomUUID().toString();
        place.label = label;
        place.type = (int) call.longValue("type", 0);
        setup.places.put(place.ovkOid, place);
        return new Xml.El("AddPlaceResult").add("gamId", place.gamId).add("label", place.label)
                .add("ovkOid", place.ovkOid).add("type", place.type);
    }

    private Xml.El removePlace(SoapCall call) throws MiddlewareFault {
        Store.Setup setup = setup(call);
        String ovkOid = call.require("ovkOid");
        boolean inCloud = server.cloud.removePlace(call.userId(), ovkOid);
        if (setup.places.remove(ovkOid) == null && !inCloud) {
            throw new MiddlewareFault(MiddlewareFault.PLACE_NOT_FOUND, "Place_NotFound", "No room " + ovkOid);
        }
        for (Store.Device device : setup.devices.values()) {
            if (ovkOid.equals(device.placeOid)) device.placeOid = null;
        }
        return done("RemovePlace");
    }

    private static Store.Device device(Store.Setup setup, String deviceUrl) {
        return setup.devices.computeIfAbsent(deviceUrl, url -> {
            Store.Device device = new Store.Device();
            device.deviceUrl = url;
            return device;
        });
    }

    private Xml.El addDevice(SoapCall call) throws MiddlewareFault {
        Store.Setup setup = setup(call);
        Store.Device device = device(setup, call.require("deviceUrl"));
        String place = call.text("placeOVKId");
        if (place != null && !place.isEmpty()) device.placeOid = place;
        return done("AddDevice");
    }

    private Xml.El updateDevice(SoapCall call) throws MiddlewareFault {
        Store.Setup setup = setup(call);
        String deviceUrl = call.require("deviceUrl");
        Store.Device device = setup.devices.get(deviceUrl);
        if (device == null) throw deviceNotFound(deviceUrl);
        device.placeOid = call.require("placeOVKId");
        return done("UpdateDevice");
    }

    private Xml.El removeDevice(SoapCall call) throws MiddlewareFault {
        Store.Setup setup = setup(call);
        String deviceUrl = call.require("deviceUrl");
        if (setup.devices.remove(deviceUrl) == null) throw deviceNotFound(deviceUrl);
        return done("RemoveDevice");
    }

    /** Makes the device known to the middleware (it is read from the gateway on login). */
    private Xml.El initDevice(SoapCall call) throws MiddlewareFault {
        Store.Setup setup = setup(call);
        device(setup, call.require("deviceUrl")).initialised = true;
        return done("InitDevice");
    }

    /**
     * The product names of the devices asked: their models in the user's home in the cloud;
     * devices without one are left out.
     */
    private Xml.El productsNames(SoapCall call) throws MiddlewareFault {
        setup(call);
        List<Xml.El> names = new ArrayList<>();
        for (String deviceUrl : call.texts("deviceUrls")) {
            String productName = server.cloud.modelName(call.userId(), deviceUrl);
            if (productName != null) {
                names.add(new Xml.El("ProductName").add("deviceUrl", deviceUrl).add("productName", productName));
            }
        }
        return new Xml.El("GetProductsNamesResult").list("productsNames", names);
    }

    private static MiddlewareFault deviceNotFound(String deviceUrl) {
        return new MiddlewareFault(MiddlewareFault.DEVICE_NOT_FOUND, "Device_NotFound", "No device " + deviceUrl);
    }
    // endregion

    // region :: Geolocation
    private Xml.El updateSetupData(SoapCall call) throws MiddlewareFault {
        Store.Setup setup = setup(call);
        Element coordinate = call.element("geolocCoordinate");
        if (coordinate == null) throw MiddlewareFault.invalid("geolocCoordinate");
        long in = call.longValue("geolocInRadius", -1);
        long out = call.longValue("geolocOutRadius", -1);
        if (in <= 0 || out < in) throw MiddlewareFault.invalid("geolocInRadius/geolocOutRadius");
        setup.geolocLatitude = call.doubleValue(coordinate, "latitude", -1);
        setup.geolocLongitude = call.doubleValue(coordinate, "longitude", -1);
        setup.inRadius = (int) in;
        setup.outRadius = (int) out;
        List<String> places = call.texts("placesOvkOid");
        for (Store.Place place : setup.places.values()) place.usedForGeolocation = places.contains(place.ovkOid);
        return done("UpdateSetupData");
    }

    /** Records that the phone (registration guid) entered or left the home's fence. */
    private Xml.El processGeolocChange(SoapCall call) throws MiddlewareFault {
        Store.Setup setup = setup(call);
        String guid = call.require("guid");
        String direction = call.require("direction");
        switch (direction) {
            case "In" -> {
                setup.phonesOutside.remove(guid);
                setup.phonesInside.add(guid);
            }
            case "Out" -> {
                setup.phonesInside.remove(guid);
                setup.phonesOutside.add(guid);
            }
            default -> throw MiddlewareFault.invalid("direction");
        }
        return done("ProcessGeolocChange");
    }
    // endregion

    // region :: Fuel tank
    private Xml.El setFuelCapacity(SoapCall call) throws MiddlewareFault {
        Store.Setup setup = setup(call);
        long capacity = call.longValue("fuelOilTankCapacity", -1);
        if (capacity <= 0) throw MiddlewareFault.invalid("fuelOilTankCapacity");
        setup.fuelCapacity = (int) capacity;
        return done("SetFuelOilTankCapacity");
    }

    /** The tank was filled up to the litres given, now. */
    private Xml.El resetFilling(SoapCall call) throws MiddlewareFault {
        Store.Setup setup = setup(call);
        long value = call.longValue("fuelOilTankFillingValue", -1);
        if (setup.fuelCapacity <= 0) {
            throw new MiddlewareFault(MiddlewareFault.FUEL_TANK_NO_CAPACITY, "FuelOilTank_NoCapacity", "The tank capacity is not set");
        }
        if (value < 0) throw MiddlewareFault.invalid("fuelOilTankFillingValue");
        if (value > setup.fuelCapacity) {
            throw new MiddlewareFault(MiddlewareFault.FUEL_TANK_OVERFLOW, "FuelOilTank_Overflow",
                    "The tank holds at most " + setup.fuelCapacity + " litres");
        }
        setup.lastFillingValue = (int) value;
        setup.lastFillingTime = System.currentTimeMillis() / 1000;
        return done("ResetFuelOilTankFillingValue");
    }

    /** The tank's filling rate in percent: the litres left (the last filling less the oil burnt since) over the capacity. */
    private Xml.El fillingRate(SoapCall call) throws MiddlewareFault {
        Store.Setup setup = setup(call);
        if (setup.lastFillingValue < 0) {
            throw new MiddlewareFault(MiddlewareFault.FUEL_TANK_NO_CAPACITY, "FuelOilTank_NoFilling", "The tank filling is not set");
        }
        double left = setup.lastFillingValue - server.consumptions.oilSince(setup.gatewayId, setup.lastFillingTime);
        return new Xml.El("GetFuelOilTankFillingRateResult").add("fuelOilTankFillingRate", Math.max(0, Math.round(100 * left / setup.fuelCapacity)));
    }
    // endregion

    // region :: Assisted time program
    /** The answers last given for the gateway; none yet gives an empty answer. */
    private Xml.El getAssistedTimeProgram(SoapCall call) throws MiddlewareFault {
        Store.Setup setup = setup(call);
        if (setup.assistedTimeProgram.isEmpty()) return null;
        Xml.El result = new Xml.El("GetAssistedTimeProgramResponsesResult");
        for (Map.Entry<String, String> entry : setup.assistedTimeProgram.entrySet()) result.add(entry.getKey(), entry.getValue());
        List<Xml.El> days = new ArrayList<>();
        for (String day : setup.unoccupiedDays) days.add(new Xml.El("DayOfWeek").add("name", day));
        return result.list("unoccupiedDays", days);
    }

    /**
     * Stores the answers and returns the week they give: on occupied days, comfort from waking to
     * departure and from arrival to bed time (waking to bed time when someone stays at midday).
     * Unoccupied days, without comfort, are left out of the week: the app's XML reader loses what
     * follows an empty list.
     */
    private Xml.El setAssistedTimeProgram(SoapCall call) throws MiddlewareFault {
        Store.Setup setup = setup(call);
        Element program = call.element("assistedTimeProgram");
        if (program == null) throw MiddlewareFault.invalid("assistedTimeProgram");
        Map<String, String> answers = new LinkedHashMap<>();
        for (String field : ASSISTED_FIELDS) {
            String value = Xml.text(program, field);
            if (value != null && !value.isEmpty()) answers.put(field, value);
        }
        List<String> unoccupied = new ArrayList<>();
        for (Element day : Xml.children(Xml.child(program, "unoccupiedDays"), "DayOfWeek")) {
            unoccupied.add(day.getTextContent().trim().toLowerCase(Locale.ROOT));
        }
        LocalTime waking = time(answers, "wakingTime");
        LocalTime bed = time(answers, "bedTime");
        LocalTime departure = time(answers, "departureTime");
        LocalTime arrival = time(answers, "arrivalTime");
        boolean midday = Boolean.parseBoolean(answers.get("middayAttendance"));
        String mode = answers.getOrDefault("mode", "none");
        if (!List.of("none", "prog", "auto").contains(mode)) throw MiddlewareFault.invalid("mode");
        if (!"none".equals(mode) && (waking == null || bed == null || !waking.isBefore(bed))) {
            throw MiddlewareFault.invalid("wakingTime/bedTime");
        }
        if (!"none".equals(mode) && !midday && (departure == null || arrival == null
                || departure.isBefore(waking) || !departure.isBefore(arrival) || arrival.isAfter(bed))) {
            throw MiddlewareFault.invalid("departureTime/arrivalTime");
        }
        if (!"none".equals(mode) && unoccupied.containsAll(List.of("monday", "tuesday", "wednesday", "thursday",
                "friday", "saturday", "sunday"))) {
            throw MiddlewareFault.invalid("unoccupiedDays (every day)");
        }
        setup.assistedTimeProgram.clear();
        setup.assistedTimeProgram.putAll(answers);
        setup.unoccupiedDays.clear();
        setup.unoccupiedDays.addAll(unoccupied);

        List<Xml.El> week = new ArrayList<>();
        if (!"none".equals(mode)) {
            for (DayOfWeek day : DayOfWeek.values()) {
                String name = day.getDisplayName(TextStyle.FULL, Locale.ENGLISH).toLowerCase(Locale.ROOT);
                if (unoccupied.contains(name)) continue;
                List<Xml.El> slots = new ArrayList<>();
                if (midday) {
                    slots.add(slot(waking, bed));
                } else {
                    slots.add(slot(waking, departure));
                    slots.add(slot(arrival, bed));
                }
                week.add(new Xml.El("DayTimeProgram").add("dayOfWeek", name).list("timePrograms", slots));
            }
        }
        return new Xml.El("SetAssistedTimeProgramResponsesResult").list("dayTimePrograms", week);
    }

    private static LocalTime time(Map<String, String> answers, String field) throws MiddlewareFault {
        String text = answers.get(field);
        if (text == null) return null;
        LocalTime time = Consumptions.parseTime(text);
        if (time == null) throw MiddlewareFault.invalid(field);
        return time;
    }

    private static Xml.El slot(LocalTime start, LocalTime end) {
        return new Xml.El("TimeProgram").add("startTime", String.format("%02d:%02d", start.getHour(), start.getMinute()))
                .add("endTime", String.format("%02d:%02d", end.getHour(), end.getMinute()));
    }
    // endregion

    // region :: Consumptions and pricings
    private Xml.El getConsumptions(SoapCall call) throws MiddlewareFault {
        Store.Setup setup = setup(call);
        Store.Account account = store.account(call.userId());
        String frequency = call.text("Frequency");
        if (frequency == null || frequency.isEmpty() || "Undefined".equals(frequency)) frequency = "Daily";
        if (!List.of("Daily", "Monthly", "Yearly").contains(frequency)) throw MiddlewareFault.invalid("Frequency");
        String from = call.text("FromDate");
        String to = call.text("ToDate");
        Long fromDate = from == null ? null : call.longValue("FromDate", 0);
        Long toDate = to == null ? null : call.longValue("ToDate", 0);
        if (fromDate != null && toDate != null && toDate < fromDate) throw MiddlewareFault.invalid("FromDate/ToDate");
        String type = call.text("ConsumptionType");
        String category = call.text("Category");
        return server.consumptions.consumptions(account, setup, frequency, fromDate, toDate,
                type == null || "Undefined".equals(type) ? null : type,
                category == null || "Undefined".equals(category) ? null : category);
    }

    private static Xml.El pricings(String action, List<Consumptions.Pricing> pricings) {
        List<Xml.El> items = new ArrayList<>();
        for (Consumptions.Pricing pricing : pricings) {
            List<Xml.El> tariffs = new ArrayList<>();
            for (Consumptions.Tariff tariff : pricing.tariffs) {
                List<Xml.El> plannings = new ArrayList<>();
                for (Map.Entry<String, List<String>> day : tariff.startTimes().entrySet()) {
                    List<Xml.El> slots = new ArrayList<>();
                    for (String start : day.getValue()) slots.add(new Xml.El("TariffTimeSlot").add("StartTime", start));
                    plannings.add(new Xml.El("TariffPlanning").add("Day", day.getKey()).list("TimeSlots", slots));
                }
                tariffs.add(new Xml.El("Tariff").add("Name", tariff.name()).add("Cost", (float) tariff.cost())
                        .list("Plannings", plannings));
            }
            items.add(new Xml.El("Pricing").add("Mode", pricing.mode).add("Type", pricing.type)
                    .list("Tariffs", tariffs).add("Active", pricing.active));
        }
        return new Xml.El(action + "Result").list("Pricings", items);
    }

    private Xml.El getPricings(SoapCall call) throws MiddlewareFault {
        Store.Setup setup = setup(call);
        return pricings("GetPricings", new ArrayList<>(setup.pricings.values()));
    }

    private Xml.El getDefaultPricings(SoapCall call) throws MiddlewareFault {
        setup(call);
        Store.Account account = store.account(call.userId());
        return pricings("GetDefaultPricings", Consumptions.defaultPricings(account.field("country")));
    }

    /** Stores the pricing of an energy, which becomes the one in force for it; answers all the home's pricings. */
    private Xml.El setPricings(SoapCall call) throws MiddlewareFault {
        Store.Setup setup = setup(call);
        Element pricing = Xml.child(call.element("Pricings"), "Pricing");
        if (pricing == null) throw MiddlewareFault.invalid("Pricings");
        String mode = Xml.text(pricing, "Mode");
        String type = Xml.text(pricing, "Type");
        if (!List.of("Base", "OffPeakHours").contains(mode)) throw MiddlewareFault.invalid("Mode");
        if (!List.of("Electricity", "Gas", "Oil", "Water", "Other").contains(type)) throw MiddlewareFault.invalid("Type");
        List<Consumptions.Tariff> tariffs = new ArrayList<>();
        for (Element tariff : Xml.children(Xml.child(pricing, "Tariffs"), "Tariff")) {
            String name = Xml.text(tariff, "Name");
            double cost;
            try {
                cost = Double.parseDouble(Xml.text(tariff, "Cost"));
            } catch (Exception e) {
                throw MiddlewareFault.invalid("Cost");
            }
            if (name == null || name.isEmpty() || cost < 0) throw MiddlewareFault.invalid("Tariff");
            Map<String, List<String>> startTimes = new LinkedHashMap<>();
            for (Element planning : Xml.children(Xml.child(tariff, "Plannings"), "TariffPlanning")) {
                List<String> starts = new ArrayList<>();
                for (Element slot : Xml.children(Xml.child(planning, "TimeSlots"), "TimeSlot")) {
                    String start = Xml.text(slot, "StartTime");
                    if (Consumptions.parseTime(start == null ? "" : start) == null) throw MiddlewareFault.invalid("StartTime");
                    starts.add(start);
                }
                startTimes.put(Xml.text(planning, "Day"), starts);
            }
            tariffs.add(new Consumptions.Tariff(name, cost, startTimes));
        }
        if (tariffs.isEmpty()) throw MiddlewareFault.invalid("Tariffs");
        for (Consumptions.Pricing other : setup.pricings.values()) {
            if (other.type.equals(type)) other.active = false;
        }
        setup.pricings.put(type + "/" + mode, new Consumptions.Pricing(mode, type, tariffs, true));
        return pricings("SetPricings", new ArrayList<>(setup.pricings.values()));
    }
    // endregion
}
