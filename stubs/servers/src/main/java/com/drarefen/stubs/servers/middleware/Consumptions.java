package com.drarefen.stubs.servers.middleware;

import com.drarefen.stubs.servers.Referential;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * For the middleware stand-in, the meter readings of the homes' devices and the prices of their
 * energies. Consumptions are the readings summed per day, month or year (in the account's time
 * zone), per tariff: a reading falls in the tariff whose time slot holds its local time, and costs
 * its amount times that tariff's price (the home's pricing, or the default one of the account's
 * country).
 */
public final class Consumptions {

    /** One meter reading: amount consumed (kWh, or litres for oil and water) at a time. */
    public record Reading(String gatewayId, String deviceUrl, String label, String type, String category,
                          long timestamp, double amount) {
    }

    /** One tariff of a pricing: its name (Base, Tariff1, Tariff2), price and start times per day. */
    public record Tariff(String name, double cost, Map<String, List<String>> startTimes) {
    }

    /** The pricing of one energy in one mode (Base or OffPeakHours). */
    public static final class Pricing {
        public final String mode;
        public final String type;
        public final List<Tariff> tariffs;
        public boolean active;

        public Pricing(String mode, String type, List<Tariff> tariffs, boolean active) {
            this.mode = mode;
            this.type = type;
            this.tariffs = tariffs;
            this.active = active;
        }
    }

    /** A sum over one period. */
    record Period(long start, Map<String, double[]> byTariff) {
    }

    private final List<Reading> readings = new ArrayList<>();

    synchronized void add(Reading reading) {
        readings.add(reading);
    }

    synchronized List<Reading> readings(String gatewayId) {
        List<Reading> list = new ArrayList<>();
        for (Reading reading : readings) if (reading.gatewayId().equals(gatewayId)) list.add(reading);
        return list;
    }

    synchronized List<Reading> readingsOfDevice(String deviceUrl) {
        List<Reading> list = new ArrayList<>();
        for (Reading reading : readings) if (reading.deviceUrl().equals(deviceUrl)) list.add(reading);
        return list;
    }

    // region :: Periods
    static ZoneId zone(Store.Account account) {
        try {
            String timeZone = account == null ? "" : account.field("timeZone");
            return timeZone.isEmpty() ? ZoneOffset.UTC : ZoneId.of(timeZone);
        } catch (Exception e) {
            return ZoneOffset.UTC;
        }
    }

    static ZonedDateTime periodStart(ZonedDateTime time, String frequency) {
        ZonedDateTime day = time.truncatedTo(ChronoUnit.DAYS);
        return switch (frequency) {
            case "Monthly" -> day.withDayOfMonth(1);
            case "Yearly" -> day.withDayOfYear(1);
            default -> day;
        };
    }

    static ZonedDateTime nextPeriod(ZonedDateTime start, String frequency) {
        return switch (frequency) {
            case "Monthly" -> start.plusMonths(1);
            case "Yearly" -> start.plusYears(1);
            default -> start.plusDays(1);
        };
    }

    /**
     * The starts of the periods from `from` to `to` (epoch seconds); without them, the last 30
     * days, 12 months or 5 years up to now.
     */
    static List<ZonedDateTime> periods(String frequency, Long from, Long to, ZoneId zone) {
        ZonedDateTime end = to != null ? Instant.ofEpochSecond(to).atZone(zone) : ZonedDateTime.now(zone);
        ZonedDateTime start;
        if (from != null) {
            start = periodStart(Instant.ofEpochSecond(from).atZone(zone), frequency);
        } else {
            ZonedDateTime last = periodStart(end, frequency);
            start = switch (frequency) {
                case "Monthly" -> last.minusMonths(11);
                case "Yearly" -> last.minusYears(4);
                default -> last.minusDays(29);
            };
        }
        List<ZonedDateTime> periods = new ArrayList<>();
        for (ZonedDateTime t = start; !t.isAfter(end); t = nextPeriod(t, frequency)) periods.add(t);
        return periods;
    }
    // endregion

    // region :: Tariffs
    /** The pricing in force for the energy: the home's active one, else the country's default base. */
    static Pricing pricingFor(Store.Setup setup, String type, String countryCode) {
        for (Pricing pricing : setup.pricings.values()) {
            if (pricing.type.equals(type) && pricing.active) return pricing;
        }
        for (Pricing pricing : defaultPricings(countryCode)) {
            if (pricing.type.equals(type) && pricing.active) return pricing;
        }
        return null;
    }

    /** The tariff whose slot holds the local time: the last slot started that day, else the day before's last. */
    static Tariff tariffAt(Pricing pricing, ZonedDateTime time) {
        if (pricing == null || pricing.tariffs.isEmpty()) return null;
        if (!"OffPeakHours".equals(pricing.mode)) return pricing.tariffs.get(0);
        LocalTime now = time.toLocalTime();
        Tariff today = null;
        LocalTime todayStart = null;
        Tariff latest = null;
        LocalTime latestStart = null;
        for (Tariff tariff : pricing.tariffs) {
            for (String text : startTimes(tariff, time.getDayOfWeek())) {
                LocalTime start = parseTime(text);
                if (start == null) continue;
                if (!start.isAfter(now) && (todayStart == null || start.isAfter(todayStart))) {
                    today = tariff;
                    todayStart = start;
                }
                if (latestStart == null || start.isAfter(latestStart)) {
                    latest = tariff;
                    latestStart = start;
                }
            }
        }
        if (today != null) return today;
        return latest != null ? latest : pricing.tariffs.get(0);
    }

    private static List<String> startTimes(Tariff tariff, DayOfWeek day) {
        String name = day.getDisplayName(java.time.format.TextStyle.FULL, Locale.ENGLISH);
        List<String> times = tariff.startTimes().get(name);
        if (times == null && !tariff.startTimes().isEmpty()) times = tariff.startTimes().values().iterator().next();
        return times == null ? List.of() : times;
    }

    /** "7:0", "07:00" or "7" to a time; anything else to null. */
    static LocalTime parseTime(String text) {
        try {
            String[] parts = text.trim().split(":");
            int hour = Integer.parseInt(parts[0]);
            int minute = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            return hour == 24 ? LocalTime.MAX : LocalTime.of(hour, minute);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The default pricings of a country: a base price for each energy, and an off-peak electricity
     * offer (off-peak from 22:00, full hours from 6:00), in the country's currency.
     */
    static List<Pricing> defaultPricings(String countryCode) {
        Referential.Country country = Referential.country(countryCode);
        String currency = country == null ? "EUR" : country.currency();
        double rate = switch (currency) {
            case "GBP" -> 0.86;
            case "CHF" -> 0.95;
            case "PLN" -> 4.3;
            case "CZK" -> 25.0;
            default -> 1.0;
        };
        List<String> week = List.of("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday");
        Map<String, List<String>> offPeak = new LinkedHashMap<>();
        Map<String, List<String>> fullHours = new LinkedHashMap<>();
        for (String day : week) {
            offPeak.put(day, List.of("22:00"));
            fullHours.put(day, List.of("6:00"));
        }
        List<Pricing> pricings = new ArrayList<>();
        pricings.add(new Pricing("Base", "Electricity", List.of(new Tariff("Base", round(0.2276 * rate), Map.of())), true));
        pricings.add(new Pricing("OffPeakHours", "Electricity", List.of(
                new Tariff("Tariff1", round(0.1828 * rate), offPeak),
                new Tariff("Tariff2", round(0.2460 * rate), fullHours)), false));
        pricings.add(new Pricing("Base", "Gas", List.of(new Tariff("Base", round(0.1105 * rate), Map.of())), true));
        pricings.add(new Pricing("Base", "Oil", List.of(new Tariff("Base", round(1.20 * rate), Map.of())), true));
        pricings.add(new Pricing("Base", "Water", List.of(new Tariff("Base", round(0.0043 * rate), Map.of())), true));
        return pricings;
    }

    static double round(double value) {
        return Math.round(value * 10000) / 10000.0;
    }
    // endregion

    // region :: Sums
    static String unit(String type) {
        return switch (type) {
            case "Electricity", "Gas" -> "KilowattHour";
            case "Oil", "Water" -> "Liter";
            default -> "Other";
        };
    }

    /**
     * Eco, Standard or Gourmand from the energy used per day and square metre of the home (a litre
     * of oil counted 10 kWh), Undefined without a surface.
     */
    static String profile(String type, double amount, long seconds, double surface) {
        if (surface <= 0 || seconds <= 0) return "Undefined";
        double kWh = "Oil".equals(type) ? amount * 10 : amount;
        double perDayAndSquareMetre = kWh / (seconds / 86400.0) / surface;
        if (perDayAndSquareMetre <= 0.25) return "Eco";
        if (perDayAndSquareMetre <= 0.5) return "Standard";
        return "Gourmand";
    }

    static String currencySymbol(Store.Account account) {
        String currency = account == null ? "" : account.field("defaultCurrency");
        if (currency.isEmpty() && account != null) {
            Referential.Country country = Referential.country(account.field("country"));
            if (country != null) currency = country.currency();
        }
        return switch (currency) {
            case "EUR", "Euro", "" -> "€";
            case "GBP", "Pound", "PoundSterling" -> "£";
            case "PLN", "Zloty" -> "zł";
            case "CHF", "FrancSuisse" -> "CHF";
            case "CZK", "CouronneTcheque" -> "Kč";
            default -> currency;
        };
    }

    /** The GetConsumptions answer: one Consumption per device and energy, its periods summed per tariff. */
    Xml.El consumptions(Store.Account account, Store.Setup setup, String frequency, Long from, Long to,
                        String type, String category) {
        ZoneId zone = zone(account);
        List<ZonedDateTime> periods = periods(frequency, from, to, zone);
        Xml.El result = new Xml.El("GetConsumptionsResult");
        if (periods.isEmpty()) return result;
        long rangeStart = periods.get(0).toEpochSecond();
        long rangeEnd = nextPeriod(periods.get(periods.size() - 1), frequency).toEpochSecond();
        double surface = parse(account == null ? "" : account.field("surfaceArea"));
        String countryCode = account == null ? "" : account.field("country");
        String currency = currencySymbol(account);

        // device, energy and category -> readings in range
        Map<String, List<Reading>> series = new LinkedHashMap<>();
        for (Reading reading : readings(setup.gatewayId)) {
            if (type != null && !type.equals(reading.type())) continue;
            if (category != null && !category.equals(reading.category())) continue;
            if (reading.timestamp() < rangeStart || reading.timestamp() >= rangeEnd) continue;
            series.computeIfAbsent(reading.deviceUrl() + "\n" + reading.type() + "\n" + reading.category(), k -> new ArrayList<>()).add(reading);
        }

        List<Xml.El> consumptions = new ArrayList<>();
        for (List<Reading> list : series.values()) {
            Reading first = list.get(0);
            Pricing pricing = pricingFor(setup, first.type(), countryCode);
            List<Xml.El> periodicities = new ArrayList<>();
            for (ZonedDateTime start : periods) {
                long periodStart = start.toEpochSecond();
                long periodEnd = nextPeriod(start, frequency).toEpochSecond();
                Map<String, double[]> byTariff = new LinkedHashMap<>();
                for (Reading reading : list) {
                    if (reading.timestamp() < periodStart || reading.timestamp() >= periodEnd) continue;
                    Tariff tariff = tariffAt(pricing, Instant.ofEpochSecond(reading.timestamp()).atZone(zone));
                    String name = tariff == null ? "Base" : tariff.name();
                    double[] sums = byTariff.computeIfAbsent(name, k -> new double[2]);
                    sums[0] += reading.amount();
                    sums[1] += reading.amount() * (tariff == null ? 0 : tariff.cost());
                }
                List<Xml.El> details = new ArrayList<>();
                for (Map.Entry<String, double[]> entry : byTariff.entrySet()) {
                    details.add(new Xml.El("ConsumptionDetail")
                            .add("TariffName", entry.getKey())
                            .add("Consumed", (float) entry.getValue()[0])
                            .add("ConsumedUnit", unit(first.type()))
                            .add("Profil", profile(first.type(), entry.getValue()[0], periodEnd - periodStart, surface))
                            .add("Cost", (float) round(entry.getValue()[1]))
                            .add("Currency", currency));
                }
                periodicities.add(new Xml.El("ConsumptionPeriodicity")
                        .list("ConsumptionDetails", details)
                        .add("TimeStampUTC", periodStart));
            }
            consumptions.add(new Xml.El("Consumption")
                    .add("DeviceURL", first.deviceUrl())
                    .add("Label", first.label())
                    .list("ConsumptionPeriodicities", periodicities)
                    .add("ConsumptionType", first.type())
                    .add("ConsumptionCategory", first.category()));
        }
        return result.list("Consumptions", consumptions);
    }

    /**
     * The hot water drawn by a water heater per period (litres), with a profile from the litres per
     * person and day (eco up to 40, standard up to 60, else gourmand; 0 without a household size).
     */
    Map<String, Object> waterConsumption(Store.Account account, String deviceUrl, String frequency) {
        ZoneId zone = zone(account);
        List<ZonedDateTime> periods = periods(frequency, null, null, zone);
        double persons = parse(account == null ? "" : account.field("numberOfPersons"));
        List<Reading> list = readingsOfDevice(deviceUrl);
        List<Object> details = new ArrayList<>();
        for (ZonedDateTime start : periods) {
            long periodStart = start.toEpochSecond();
            long periodEnd = nextPeriod(start, frequency).toEpochSecond();
            double litres = 0;
            for (Reading reading : list) {
                if ("Water".equals(reading.type()) && reading.timestamp() >= periodStart && reading.timestamp() < periodEnd) {
                    litres += reading.amount();
                }
            }
            int profile = 0;
            if (persons > 0 && litres > 0) {
                double perPersonAndDay = litres / persons / ((periodEnd - periodStart) / 86400.0);
                profile = perPersonAndDay <= 40 ? 1 : perPersonAndDay <= 60 ? 2 : 3;
            }
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("litersConsumed", Math.round(litres));
            detail.put("profil", profile);
            detail.put("timeStampUTC", periodStart);
            details.add(detail);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("defaultTimeStampUTC", periods.isEmpty() ? 0 : periods.get(periods.size() - 1).toEpochSecond());
        answer.put("waterConsumptionDetail", details);
        return answer;
    }

    /** Litres of oil the home's devices burnt since the time (epoch seconds). */
    double oilSince(String gatewayId, long since) {
        double litres = 0;
        for (Reading reading : readings(gatewayId)) {
            if ("Oil".equals(reading.type()) && reading.timestamp() >= since) litres += reading.amount();
        }
        return litres;
    }

    static double parse(String text) {
        try {
            return Double.parseDouble(text);
        } catch (Exception e) {
            return -1;
        }
    }
    // endregion
}
