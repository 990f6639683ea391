package com.drarefen.stubs.servers.weather;

import com.drarefen.stubs.servers.Http;
import com.drarefen.stubs.servers.Json;
import com.drarefen.stubs.servers.Referential;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stands in for the weather web API of the SDK's WeatherManager (the "current weather" format):
 * GET /data/2.5/weather?zip={postalCode},{country} or q={city}[,{country}], &units=, &appid=
 * answers the weather at the place, and GET /img/wn/{icon}.png its icon.
 *
 * Places are those of the shared gazetteer. The temperature comes from a plain climate model of
 * the place's latitude and longitude (yearly mean and swing by latitude, coldest around 20
 * January, warmest at 15:00 solar time); the sky is clear unless {@link #setConditions} says
 * otherwise for the city. Temperatures follow units: metric (°C), imperial (°F), else kelvin.
 */
public final class WeatherServer extends Http.Server {

    /** Conditions set for a city: condition id, description, alerts (event, description). */
    private record Conditions(int id, String description, List<String[]> alerts) {
    }

    private final Map<String, Conditions> conditions = new HashMap<>();
    private final Map<String, byte[]> icons = new HashMap<>();

    /** The sky over the city (condition id as the API gives it, e.g. 500 light rain) and its alerts. */
    public synchronized void setConditions(String city, int conditionId, String description, String... alertEventsAndDescriptions) {
        List<String[]> alerts = new ArrayList<>();
        for (int i = 0; i + 1 < alertEventsAndDescriptions.length; i += 2) {
            alerts.add(new String[]{alertEventsAndDescriptions[i], alertEventsAndDescriptions[i + 1]});
        }
        conditions.put(Referential.plain(city), new Conditions(conditionId, description, alerts));
    }

    @Override
    protected synchronized Http.Answer answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (!"GET".equals(exchange.getRequestMethod())) return Http.Answer.empty(405);
        if (path.startsWith("/img/wn/") && path.endsWith(".png")) {
            return icon(path.substring("/img/wn/".length(), path.length() - 4));
        }
        if (!path.equals("/data/2.5/weather")) return Http.Answer.json(404, Json.obj("cod", "404", "message", "Internal error"));
        Map<String, String> query = Http.query(exchange);
        String key = query.get("appid");
        // Any non-empty appid is accepted here, whereas the real service answers 401 for a key it
        // has not issued.
        if (key == null || key.isEmpty()) return Http.Answer.json(401, Json.obj("cod", 401, "message", "Invalid API key"));
        Referential.City city = place(query);
        if (city == null) return Http.Answer.json(404, Json.obj("cod", "404", "message", "city not found"));
        return Http.Answer.json(200, weather(city, query.get("units"), ZonedDateTime.now(ZoneOffset.UTC)));
    }

    private static Referential.City place(Map<String, String> query) {
        String zip = query.get("zip");
        List<Referential.City> cities = new ArrayList<>();
        if (zip != null) {
            String[] parts = zip.split(",", 2);
            cities = Referential.citiesByPostalCode(parts.length > 1 ? parts[1].trim() : null, parts[0].trim());
        } else if (query.get("q") != null) {
            String[] parts = query.get("q").split(",", 2);
            cities = Referential.citiesByName(parts.length > 1 ? parts[1].trim() : null, parts[0].trim());
        }
        return cities.isEmpty() ? null : cities.get(0);
    }

    /** The climate model's temperature in °C at the place and time. */
    static double temperature(double latitude, double longitude, ZonedDateTime utc) {
        double absLatitude = Math.abs(latitude);
        double mean = 27 - 0.3 * absLatitude;
        double swing = 0.18 * absLatitude;
        int dayOfYear = utc.getDayOfYear();
        double season = -Math.cos(2 * Math.PI * (dayOfYear - 20) / 365.25) * (latitude >= 0 ? 1 : -1);
        double solarHour = (utc.getHour() + utc.getMinute() / 60.0 + longitude / 15 + 24) % 24;
        double day = Math.cos(2 * Math.PI * (solarHour - 15) / 24);
        return mean + swing * season + 4 * day;
    }

    private Map<String, Object> weather(Referential.City city, String units, ZonedDateTime utc) {
        double celsius = temperature(city.latitude(), city.longitude(), utc);
        double temperature = switch (units == null ? "" : units) {
            case "metric" -> celsius;
            case "imperial" -> celsius * 9 / 5 + 32;
            default -> celsius + 273.15;
        };
        Conditions set = conditions.get(Referential.plain(city.name()));
        int id = set == null ? 800 : set.id();
        String description = set == null ? "clear sky" : set.description();
        double solarHour = (utc.getHour() + city.longitude() / 15 + 24) % 24;
        // Day or night is picked by a fixed 06:00 to 20:00 solar-hour window, whereas the real
        // service goes by the place's actual sunrise and sunset.
        String icon = iconCode(id) + (solarHour >= 6 && solarHour < 20 ? "d" : "n");
        // The answer carries only coord, weather, main.temp, dt, name and cod, whereas the real
        // service also sends fields such as feels_like, pressure and humidity under main, plus
        // wind, clouds, sys and timezone.
        Map<String, Object> answer = Json.obj(
                "coord", Json.obj("lon", city.longitude(), "lat", city.latitude()),
                "weather", List.of(Json.obj("id", id, "main", main(id), "description", description, "icon", icon)),
                "main", Json.obj("temp", Math.round(temperature * 100) / 100.0),
                "dt", utc.toEpochSecond(),
                "name", city.name(),
                "cod", 200);
        if (set != null && !set.alerts().isEmpty()) {
            List<Object> alerts = new ArrayList<>();
            for (String[] alert : set.alerts()) {
                alerts.add(Json.obj("event", alert[0], "description", alert[1], "start", Instant.now().getEpochSecond()));
            }
            answer.put("alerts", alerts);
        }
        return answer;
    }

    private static String iconCode(int id) {
        if (id >= 200 && id < 300) return "11";
        if (id >= 300 && id < 400) return "09";
        if (id >= 500 && id < 600) return "10";
        if (id >= 600 && id < 700) return "13";
        if (id >= 700 && id < 800) return "50";
        return switch (id) {
            case 800 -> "01";
            case 801 -> "02";
            case 802 -> "03";
            default -> "04";
        };
    }

    private static String main(int id) {
        if (id >= 200 && id < 300) return "Thunderstorm";
        if (id >= 300 && id < 400) return "Drizzle";
        if (id >= 500 && id < 600) return "Rain";
        if (id >= 600 && id < 700) return "Snow";
        if (id >= 700 && id < 800) return "Mist";
        return id == 800 ? "Clear" : "Clouds";
    }

    /** A plain 50x50 icon, one colour per kind of weather, darker at night. */
    private Http.Answer icon(String code) throws Exception {
        // Any two digits followed by d or n get a drawn disc, grey for codes not listed below,
        // whereas the real service serves only its fixed set of icon codes.
        if (!code.matches("\\d\\d[dn]")) return Http.Answer.empty(404);
        byte[] png = icons.get(code);
        if (png == null) {
            Color color = switch (code.substring(0, 2)) {
                case "01" -> new Color(0xF5B800);
                case "02", "03", "04" -> new Color(0x9AA5B1);
                case "09", "10" -> new Color(0x2F6FD6);
                case "11" -> new Color(0x6A3FB5);
                case "13" -> new Color(0xD8E6F3);
                default -> new Color(0xC9CED4);
            };
            if (code.endsWith("n")) color = color.darker();
            BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setColor(color);
            g.fillOval(5, 5, 40, 40);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
            icons.put(code, png);
        }
        return new Http.Answer(200, "image/png", png);
    }
}
