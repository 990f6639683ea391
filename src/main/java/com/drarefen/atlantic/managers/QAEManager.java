/*
 * Fetches the current outdoor air-quality result over HTTP with Volley and reports it to every
 * registered listener. Callers use startGetCurrentQAE, which takes coordinates from the current
 * account, or startGetQAE with explicit coordinates. Both add their listener to a shared list. The
 * first successful response is parsed with Gson and cached, so later calls answer from the cache
 * until invalidate or clear runs. In demo mode, a fixed result is reported with no network request
 * and no caching.
 */
package com.drarefen.atlantic.managers;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.middleware.model.AtlanticAccount;
import com.drarefen.atlantic.middleware.model.GPSCoordinate;
import com.drarefen.atlantic.models.qae.QAEBaqi;
import com.drarefen.atlantic.models.qae.QAEData;
import com.drarefen.atlantic.models.qae.QAEIndexes;
import com.drarefen.atlantic.models.qae.QAELevel;
import com.drarefen.atlantic.models.qae.QAEResult;
import com.drarefen.epos.manager.EPOSManager;

import java.util.ArrayList;
import java.util.List;

public class QAEManager implements EPOSManager {

    private static final String API_KEY = "YOUR_BREEZOMETER_API_KEY";
    /**
     * The base query already carries the key parameter, so request URLs append the coordinates
     * with "&".
     */
    private static final String API_URL = "https://api.breezometer.com/air-quality/v2/current-conditions?key=" + API_KEY;

    private static final QAEManager ourInstance = new QAEManager();

    /**
     * Each listener passed to either start method stays here until unregister or clear. Every
     * result or error goes to all of them, not only to the caller that started the request.
     */
    private List<QAEListener> mListeners = new ArrayList<>();

    /**
     * Holds the last parsed network result. While it is set, startGetQAE answers from it without a
     * request; invalidate and clear reset it to null.
     */
    private QAEResult mQAEResult;

    /**
     * Created on the first network request from the application context, then reused for every
     * later request.
     */
    private RequestQueue mRequestQueue;

    /**
     * API_URL, or the same path and query on the host named by the system property
     * "airquality.url" (e.g. "http://127.0.0.1:8080") when set, so that runs and tests reach the
     * air-quality stand-in.
     */
    private static String getApiUrl() {
        String host = System.getProperty("airquality.url");
        return host == null ? API_URL : API_URL.replaceFirst("^https://[^/]+", host);
    }

    public static QAEManager getInstance() {
        return ourInstance;
    }

    private QAEManager() {
    }


    @Override
    public void initialize() {

    }

    @Override
    public void clear() {
        // Drops both the cached result and all listeners, whereas invalidate only drops the cache
        // and keeps the listeners.
        mQAEResult = null;
        mListeners.clear();
    }

    public void invalidate() {
        mQAEResult = null;
    }

    public void unregister(QAEListener listener) {
        mListeners.remove(listener);
    }


    public int getBackgroundForQuality(int quality) {
        return QAELevel.fromValue(quality).getBackground();
    }

    public void startGetCurrentQAE(QAEListener listener) {
        // The contains check keeps a listener from being added twice, which would otherwise make
        // it receive each notification twice.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }

        // Demo mode builds a fixed result whose index value is 76 and notifies all listeners
        // synchronously. It does not set mQAEResult, so demo results are never served from the
        // cache.
        if (Atlantic.isInDemoMode()) {
            QAEBaqi baqi;
            QAEData data;
            QAEIndexes indexes;
            QAEResult result;

            baqi = new QAEBaqi("", 76, "", "");
            indexes = new QAEIndexes(baqi);
            data = new QAEData("", true, indexes);
            result = new QAEResult(data);

            notifySuccess(result);
        }
        else {
            AtlanticAccount account = ATAccountManager.INSTANCE.getAccount();
            // With no account, or no coordinates below, the method returns without notifying
            // anyone, so listeners get neither success nor error.
            if (account == null)
                return;

            GPSCoordinate coordinates = account.getGpsCoordinate();
            if (coordinates == null)
                return;

            // -1 marks a coordinate that was not read. If either getter throws, the value stays -1
            // and the method returns silently without a callback.
            double latitude = -1;
            double longitude = -1;

            try {
                latitude = coordinates.getLatitude();
                longitude = coordinates.getLongitude();
            }
            catch (Exception ignored) {}

            if (latitude == -1 || longitude == -1)
                return;

            startGetQAE(latitude, longitude, listener);
        }
    }

    private synchronized void notifySuccess(QAEResult QAEResult) {
        // Iterating over a copy lets a listener unregister or register during its callback without
        // a ConcurrentModificationException on mListeners.
        List<QAEListener> copy = new ArrayList<>(mListeners);
        for (QAEListener listener : copy) {
            listener.onQAESuccess(QAEResult);
        }
        copy.clear();
    }

    private synchronized void notifyError() {
        List<QAEListener> copy = new ArrayList<>(mListeners);
        for (QAEListener listener : copy) {
            listener.onQAEError();
        }
        copy.clear();
    }

    public void startGetQAE(double latitude, double longitude, QAEListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }

        // A cached result is sent at once to all listeners, with no request and no check on the
        // coordinates passed in.
        if (mQAEResult != null) {
            notifySuccess(mQAEResult);
            return;
        }

        // For example, latitude 48.85 and longitude 2.35 append "&lat=48.85&lon=2.35" to the base
        // URL.
        String requestUrl = getApiUrl() + "&lat=" + latitude + "&lon=" + longitude;

        // The key is replaced by "***" before logging, so the logged URL does not carry it.
        Log.e("TAG", "Url : " + requestUrl.replace(API_KEY, "***"));

        StringRequest stringRequest = new StringRequest(Request.Method.GET, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Gson parser = new Gson();
                        QAEResult result;
                        try {
                            // Gson throws a JsonParseException subclass on malformed JSON and
                            // returns null for an empty body. Both cases end in notifyError.
                            result = parser.fromJson(response, QAEResult.class);
                        }
                        catch (JsonParseException e) {
                            notifyError();
                            return;
                        }
                        if (result == null) {
                            notifyError();
                        }
                        else {
                            // The result is cached before listeners are notified, so a listener
                            // that calls startGetQAE from its callback is answered from the cache.
                            mQAEResult = result;
                            notifySuccess(mQAEResult);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyError();
            }
        }
        );
        // The DefaultRetryPolicy arguments are the initial timeout in milliseconds, the maximum
        // number of retries and the backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));

        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(Atlantic.getAppContext());
        }
        mRequestQueue.add(stringRequest);
    }

    /**
     * Callbacks for both start methods. A listener receives exactly one of these per notification
     * round, shared with all other registered listeners.
     */
    public interface QAEListener {
        void onQAESuccess(QAEResult result);

        void onQAEError();
    }

}
