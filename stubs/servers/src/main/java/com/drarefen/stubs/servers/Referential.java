package com.drarefen.stubs.servers;

import java.text.Normalizer;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reference data the stand-ins share: the countries the app is sold in (currency, phone prefix,
 * time zones, postal code format) and a gazetteer of their cities with postal codes and positions.
 * Country names come from the JDK in the language asked; time zone offsets are computed.
 */
public final class Referential {

    private Referential() {
    }

    public record Country(String code, String phonePrefix, String currency, List<String> timeZones,
                          String postalCodeRegex, String postalCodeExample, boolean numericPostalCode,
                          String postalCodePrefix, boolean wifiAuthorized, boolean infoCompNecessary,
                          boolean searchableByPostalCode, boolean subsidiary) {

        public String name(Locale locale) {
            return new Locale("", code).getDisplayCountry(locale);
        }

        /** The ISO 3166 alpha-3 code, the id of the country. */
        public String id() {
            return new Locale("", code).getISO3Country();
        }

        public boolean acceptsPostalCode(String postalCode) {
            return postalCode != null && postalCode.trim().toUpperCase(Locale.ROOT).matches(postalCodeRegex);
        }
    }

    public record City(String countryCode, String postalCode, String name, String state, double latitude,
                       double longitude) {
    }

    public static final List<Country> COUNTRIES = List.of(
            new Country("FR", "+33", "EUR", List.of("Europe/Paris"), "\\d{5}", "75001", true, null, false, true, true, true),
            new Country("BE", "+32", "EUR", List.of("Europe/Brussels"), "\\d{4}", "1000", true, null, true, false, true, true),
            new Country("LU", "+352", "EUR", List.of("Europe/Luxembourg"), "(L-)?\\d{4}", "1009", true, "L-", true, false, true, false),
            new Country("CH", "+41", "CHF", List.of("Europe/Zurich"), "\\d{4}", "8001", true, null, true, false, true, true),
            new Country("DE", "+49", "EUR", List.of("Europe/Berlin"), "\\d{5}", "10115", true, null, true, false, true, false),
            new Country("AT", "+43", "EUR", List.of("Europe/Vienna"), "\\d{4}", "1010", true, null, true, false, true, false),
            new Country("ES", "+34", "EUR", List.of("Europe/Madrid", "Atlantic/Canary"), "\\d{5}", "28001", true, null, true, false, true, true),
            new Country("IT", "+39", "EUR", List.of("Europe/Rome"), "\\d{5}", "00118", true, null, true, false, true, true),
            new Country("PT", "+351", "EUR", List.of("Europe/Lisbon", "Atlantic/Azores"), "\\d{4}-\\d{3}", "1000-001", false, null, true, false, true, false),
            new Country("NL", "+31", "EUR", List.of("Europe/Amsterdam"), "\\d{4} ?[A-Z]{2}", "1011 AB", false, null, true, false, true, false),
            new Country("GB", "+44", "GBP", List.of("Europe/London"), "[A-Z]{1,2}\\d[A-Z\\d]? ?\\d[A-Z]{2}", "SW1A 1AA", false, null, true, false, true, true),
            new Country("IE", "+353", "EUR", List.of("Europe/Dublin"), "[A-Z]\\d[\\dW] ?[A-Z\\d]{4}", "D02 X285", false, null, true, false, false, false),
            new Country("PL", "+48", "PLN", List.of("Europe/Warsaw"), "\\d{2}-\\d{3}", "00-001", false, null, true, false, true, true),
            new Country("CZ", "+420", "CZK", List.of("Europe/Prague"), "\\d{3} ?\\d{2}", "110 00", false, null, true, false, true, false));

    public static final List<City> CITIES = List.of(
            new City("FR", "75001", "Paris", "Île-de-France", 48.8606, 2.3376),
            new City("FR", "69001", "Lyon", "Auvergne-Rhône-Alpes", 45.7676, 4.8345),
            new City("FR", "13001", "Marseille", "Provence-Alpes-Côte d'Azur", 43.2999, 5.3841),
            new City("FR", "31000", "Toulouse", "Occitanie", 43.6045, 1.4440),
            new City("FR", "33000", "Bordeaux", "Nouvelle-Aquitaine", 44.8378, -0.5792),
            new City("FR", "44000", "Nantes", "Pays de la Loire", 47.2173, -1.5534),
            new City("FR", "85000", "La Roche-sur-Yon", "Pays de la Loire", 46.6705, -1.4260),
            new City("FR", "85310", "La Chaize-le-Vicomte", "Pays de la Loire", 46.6719, -1.2917),
            new City("FR", "85310", "Nesmy", "Pays de la Loire", 46.5917, -1.4042),
            new City("FR", "59000", "Lille", "Hauts-de-France", 50.6292, 3.0573),
            new City("FR", "67000", "Strasbourg", "Grand Est", 48.5734, 7.7521),
            new City("FR", "74000", "Annecy", "Auvergne-Rhône-Alpes", 45.8992, 6.1294),
            new City("BE", "1000", "Bruxelles", "Bruxelles-Capitale", 50.8467, 4.3525),
            new City("BE", "2000", "Antwerpen", "Vlaanderen", 51.2194, 4.4025),
            new City("BE", "4000", "Liège", "Wallonie", 50.6326, 5.5797),
            new City("LU", "1009", "Luxembourg", "Luxembourg", 49.6116, 6.1319),
            new City("CH", "8001", "Zürich", "Zürich", 47.3769, 8.5417),
            new City("CH", "1201", "Genève", "Genève", 46.2044, 6.1432),
            new City("CH", "3011", "Bern", "Bern", 46.9480, 7.4474),
            new City("DE", "10115", "Berlin", "Berlin", 52.5323, 13.3846),
            new City("DE", "80331", "München", "Bayern", 48.1374, 11.5755),
            new City("AT", "1010", "Wien", "Wien", 48.2082, 16.3738),
            new City("ES", "28001", "Madrid", "Madrid", 40.4168, -3.7038),
            new City("ES", "08001", "Barcelona", "Cataluña", 41.3809, 2.1734),
            new City("IT", "00118", "Roma", "Lazio", 41.9028, 12.4964),
            new City("IT", "20121", "Milano", "Lombardia", 45.4722, 9.1897),
            new City("PT", "1000-001", "Lisboa", "Lisboa", 38.7223, -9.1393),
            new City("NL", "1011", "Amsterdam", "Noord-Holland", 52.3731, 4.8922),
            new City("GB", "SW1A 1AA", "London", "England", 51.5014, -0.1419),
            new City("GB", "M1 1AE", "Manchester", "England", 53.4808, -2.2426),
            new City("IE", "D02", "Dublin", "Leinster", 53.3498, -6.2603),
            new City("IE", "T12", "Cork", "Munster", 51.8985, -8.4756),
            new City("PL", "00-001", "Warszawa", "Mazowieckie", 52.2297, 21.0122),
            new City("PL", "30-001", "Kraków", "Małopolskie", 50.0647, 19.9450),
            new City("CZ", "110 00", "Praha", "Praha", 50.0755, 14.4378),
            new City("CZ", "602 00", "Brno", "Jihomoravský", 49.1951, 16.6068));

    /** The country of an ISO alpha-2 or alpha-3 code, or null. */
    public static Country country(String code) {
        if (code == null) return null;
        for (Country country : COUNTRIES) {
            if (country.code().equalsIgnoreCase(code) || country.id().equalsIgnoreCase(code)) return country;
        }
        return null;
    }

    /**
     * Cities of the country (any country when null or empty) whose postal code is the one given, or
     * begins the one given (a district code such as "D02" or "1011" for "1011 AB").
     */
    public static List<City> citiesByPostalCode(String countryCode, String postalCode) {
        String wanted = compact(postalCode);
        List<City> cities = new ArrayList<>();
        for (City city : CITIES) {
            if (!inCountry(city, countryCode)) continue;
            String code = compact(city.postalCode());
            if (!wanted.isEmpty() && (wanted.equals(code) || wanted.startsWith(code))) cities.add(city);
        }
        return cities;
    }

    /** Cities of the country whose name contains the text, accents and case aside. */
    public static List<City> citiesByName(String countryCode, String name) {
        String wanted = plain(name);
        List<City> cities = new ArrayList<>();
        if (wanted.isEmpty()) return cities;
        for (City city : CITIES) {
            if (inCountry(city, countryCode) && plain(city.name()).contains(wanted)) cities.add(city);
        }
        return cities;
    }

    /** The offset of the zone at the given day of the current year, e.g. "+01:00". */
    public static String offset(String zoneId, int month, int day) {
        ZoneId zone = ZoneId.of(zoneId);
        Instant instant = LocalDate.of(LocalDate.now(ZoneOffset.UTC).getYear(), month, day).atStartOfDay(zone).toInstant();
        String id = zone.getRules().getOffset(instant).getId();
        return "Z".equals(id) ? "+00:00" : id;
    }

    private static boolean inCountry(City city, String countryCode) {
        if (countryCode == null || countryCode.isEmpty()) return true;
        Country country = country(countryCode);
        return country != null && country.code().equals(city.countryCode());
    }

    private static String compact(String postalCode) {
        return postalCode == null ? "" : postalCode.trim().toUpperCase(Locale.ROOT).replaceFirst("^L-", "").replaceAll("[\\s-]", "");
    }

    public static String plain(String text) {
        if (text == null) return "";
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }
}
