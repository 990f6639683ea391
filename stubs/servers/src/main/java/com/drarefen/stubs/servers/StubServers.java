package com.drarefen.stubs.servers;

import com.drarefen.stubs.servers.airquality.AirQualityServer;
import com.drarefen.stubs.servers.gacoma.GacomaServer;
import com.drarefen.stubs.servers.middleware.MiddlewareServer;
import com.drarefen.stubs.servers.weather.WeatherServer;

import java.io.IOException;

/**
 * Starts the stand-ins for the servers the app calls and that can't be had here, on this machine:
 * the SOAP/REST middleware, the Retrofit middleware, the weather API and the air-quality API.
 *
 * `java -jar stub-servers.jar [middlewarePort [retrofitPort [weatherPort [airQualityPort]]]]`
 * (0 or nothing: a free port) prints their base URLs and the system properties that point the app
 * at them. Tests start them in-process with {@link #start()} and {@link #pointAppHere()}.
 */
public final class StubServers implements AutoCloseable {

    /** Read by MiddlewareRequest.url: the host that takes the place of the middleware's. */
    public static final String MIDDLEWARE_URL = "middleware.url";
    /** Read by the Retrofit client's createRetrofit: its base URL. */
    public static final String RETROFIT_URL = "gacoma.url";
    /** Read by the SDK's WeatherManager: the weather API's address. */
    public static final String WEATHER_URL = "weather.url";
    /** Read by QAEManager: the host that takes the place of the air-quality API's. */
    public static final String AIR_QUALITY_URL = "airquality.url";

    public final MiddlewareServer middleware;
    public final GacomaServer retrofit;
    public final WeatherServer weather;
    public final AirQualityServer airQuality;

    private StubServers(int... ports) throws IOException {
        middleware = (MiddlewareServer) new MiddlewareServer().start(port(ports, 0));
        retrofit = (GacomaServer) new GacomaServer().start(port(ports, 1));
        weather = (WeatherServer) new WeatherServer().start(port(ports, 2));
        airQuality = (AirQualityServer) new AirQualityServer().start(port(ports, 3));
    }

    private static int port(int[] ports, int index) {
        return index < ports.length ? ports[index] : 0;
    }

    /** Starts all four on free ports. */
    public static StubServers start() throws IOException {
        return new StubServers();
    }

    /** Starts all four on the given ports (0 for a free one). */
    public static StubServers start(int middlewarePort, int retrofitPort, int weatherPort, int airQualityPort) throws IOException {
        return new StubServers(middlewarePort, retrofitPort, weatherPort, airQualityPort);
    }

    /** Sets the system properties the app reads, so that it calls these servers. */
    public StubServers pointAppHere() {
        System.setProperty(MIDDLEWARE_URL, middleware.baseUrl());
        System.setProperty(RETROFIT_URL, retrofit.baseUrl() + "/");
        System.setProperty(WEATHER_URL, weather.baseUrl());
        System.setProperty(AIR_QUALITY_URL, airQuality.baseUrl());
        return this;
    }

    /** Stops the servers and clears the system properties. */
    @Override
    public void close() {
        for (String property : new String[]{MIDDLEWARE_URL, RETROFIT_URL, WEATHER_URL, AIR_QUALITY_URL}) {
            System.clearProperty(property);
        }
        middleware.close();
        retrofit.close();
        weather.close();
        airQuality.close();
    }

    public static void main(String[] args) throws IOException {
        int[] ports = new int[args.length];
        for (int i = 0; i < args.length; i++) ports[i] = Integer.parseInt(args[i]);
        StubServers servers = new StubServers(ports);
        Runtime.getRuntime().addShutdownHook(new Thread(servers::close));
        System.out.println("middleware (SOAP/REST)  " + servers.middleware.baseUrl() + "/gam/wcfservice/   -D" + MIDDLEWARE_URL + "=" + servers.middleware.baseUrl());
        System.out.println("middleware (Retrofit)   " + servers.retrofit.baseUrl() + GacomaServer.BASE_ENDPOINT + "/   -D" + RETROFIT_URL + "=" + servers.retrofit.baseUrl() + "/");
        System.out.println("weather                 " + servers.weather.baseUrl() + "/data/2.5/weather   -D" + WEATHER_URL + "=" + servers.weather.baseUrl());
        System.out.println("air quality             " + servers.airQuality.baseUrl() + "/air-quality/v2/current-conditions   -D" + AIR_QUALITY_URL + "=" + servers.airQuality.baseUrl());
        System.out.flush();
    }
}
