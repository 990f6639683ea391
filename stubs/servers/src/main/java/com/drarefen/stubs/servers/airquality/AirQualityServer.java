package com.drarefen.stubs.servers.airquality;

import com.drarefen.stubs.servers.Http;
import com.drarefen.stubs.servers.Json;
import com.sun.net.httpserver.HttpExchange;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the outdoor air-quality web API of the app's QAEManager:
 * GET /air-quality/v2/current-conditions?key=&lat=&lon= answers the air-quality index at the
 * position, in the JSON its QAEResult reads (data.indexes.baqi: aqi, category, color).
 *
 * The index comes from the fine-particle (PM2.5) concentration of the nearest measuring station
 * within 50 km ({@link #setStation}), or the background level where there is none: 100 minus
 * twice the concentration in µg/m³, kept within 0..99.
 */
public final class AirQualityServer extends Http.Server {

    /** Fine particles in µg/m³ away from any station. */
    public static final double BACKGROUND_PM25 = 10;
    private static final double STATION_REACH_KM = 50;

    private record Station(double latitude, double longitude, double pm25) {
    }

    private final List<Station> stations = new ArrayList<>();

    /** A measuring station at the position, reading this fine-particle concentration (µg/m³). */
    public synchronized void setStation(double latitude, double longitude, double pm25) {
        stations.removeIf(s -> s.latitude() == latitude && s.longitude() == longitude);
        stations.add(new Station(latitude, longitude, pm25));
    }

    @Override
    protected synchronized Http.Answer answer(HttpExchange exchange) {
        if (!exchange.getRequestURI().getPath().equals("/air-quality/v2/current-conditions")) {
            return Http.Answer.json(404, error("not_found", "No such resource"));
        }
        Map<String, String> query = Http.query(exchange);
        String key = query.get("key");
        if (key == null || key.isEmpty()) return Http.Answer.json(401, error("unauthorized", "An API key is needed"));
        double latitude;
        double longitude;
        try {
            latitude = Double.parseDouble(query.get("lat"));
            longitude = Double.parseDouble(query.get("lon"));
        } catch (Exception e) {
            return Http.Answer.json(400, error("invalid_location", "lat and lon are needed"));
        }
        if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            return Http.Answer.json(400, error("invalid_location", "Out of range position"));
        }
        int aqi = index(concentration(latitude, longitude));
        Map<String, Object> baqi = Json.obj(
                "display_name", "Air Quality Index",
                "aqi", aqi,
                "color", color(aqi),
                "category", category(aqi));
        Map<String, Object> data = Json.obj(
                "datetime", Instant.now().truncatedTo(ChronoUnit.HOURS).toString(),
                "data_available", true,
                "indexes", Json.obj("baqi", baqi));
        return Http.Answer.json(200, Json.obj("metadata", null, "data", data, "error", null));
    }

    private double concentration(double latitude, double longitude) {
        Station nearest = null;
        double nearestKm = Double.MAX_VALUE;
        for (Station station : stations) {
            double km = distanceKm(latitude, longitude, station.latitude(), station.longitude());
            if (km < nearestKm) {
                nearest = station;
                nearestKm = km;
            }
        }
        return nearest != null && nearestKm <= STATION_REACH_KM ? nearest.pm25() : BACKGROUND_PM25;
    }

    static int index(double pm25) {
        return (int) Math.max(0, Math.min(99, Math.round(100 - 2 * pm25)));
    }

    private static String category(int aqi) {
        if (aqi >= 75) return "Excellent air quality";
        if (aqi >= 50) return "Good air quality";
        if (aqi >= 25) return "Fair air quality";
        return "Poor air quality";
    }

    private static String color(int aqi) {
        if (aqi >= 75) return "#009E3A";
        if (aqi >= 50) return "#E3C700";
        if (aqi >= 25) return "#FF8C00";
        return "#E60000";
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Map<String, Object> error(String code, String title) {
        return Json.obj("metadata", null, "data", null, "error", Json.obj("code", code, "title", title));
    }
}
