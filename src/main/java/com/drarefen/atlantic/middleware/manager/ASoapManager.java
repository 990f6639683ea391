/*
 * Sends middleware requests through one shared Volley queue and keeps the access token they depend
 * on. startRequest fetches a JWT first when a request asks for one. send then checks the stored
 * access token and refreshes it when it is missing or within five minutes of expiry, and
 * startMiddlewareRequest performs the HTTP call and converts the answer by request type, XML or
 * JSON. Token fetches share state: a flag marks one in flight, and callbacks arriving meanwhile
 * are queued and answered with that fetch's result. When the stored "useMiddleWare" value is
 * absent, no middleware request is sent and callers get empty successes.
 */
package com.drarefen.atlantic.middleware.manager;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.middleware.AXmlParser;
import com.drarefen.atlantic.middleware.SoapCallback;
import com.drarefen.atlantic.middleware.model.MiddlewareError;
import com.drarefen.atlantic.middleware.request.MiddlewareRequest;
import com.drarefen.atlantic.middleware.request.rest.GetTokenRequest;
import com.drarefen.epos.listeners.GetJWTTokenListener;
import com.drarefen.epos.manager.AccountManager;

import fr.drarefen.core.LocalDataManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ASoapManager {

    private static final String TAG = ASoapManager.class.getSimpleName();

    /**
     * Five minutes in milliseconds (60 × 5 × 1000 = 300000); send fetches a new token once the
     * stored expiry is this close or already past.
     */
    private static final long REFRESH_TOKEN_LIMIT = 60 * 5 * 1000;

    private static ASoapManager sInstance;

    /**
     * True from the start of a token fetch until its answer or error arrives; while set,
     * startGetToken only queues callbacks.
     */
    private boolean isGetTokenExecuting = false;
    /**
     * Callbacks from calls made during an in-flight token fetch; they are emptied and run when
     * that fetch finishes.
     */
    private final List<SoapCallback<String>> mPendingTokenCallbacks = new ArrayList<>();
    private RequestQueue mRequestQueue;
    private String mToken;
    /**
     * Expiry as epoch milliseconds, derived from expires_in when a token arrives; it stays 0 until
     * the first token.
     */
    private long mExpiresIn;

    public static ASoapManager getInstance() {
        if (sInstance == null) {
            sInstance = new ASoapManager();
        }
        return sInstance;
    }

    /**
     * The middleware counts as enabled when the stored value "useMiddleWare" exists at all,
     * whatever its content.
     */
    public boolean isMiddlewareEnabled() {
        return LocalDataManager.Companion.getInstance().getCrypte("useMiddleWare") != null;
    }

     /**
      * Fetches a token with no caller to notify; calls made while a fetch is in flight are simply
      * dropped.
      */
     public void startGetToken() {
         startGetToken(null);
     }

    private void startGetToken(final SoapCallback<String> pCallback) {
        // While a fetch is in flight, further calls wait for it and their callback is run with
        // its result.
        if (isGetTokenExecuting) {
            if (pCallback != null) {
                mPendingTokenCallbacks.add(pCallback);
            }
            return;
        }

        // With the middleware off no fetch happens and the caller gets an empty string as its
        // result.
        if (!isMiddlewareEnabled()) {
            if (pCallback != null) {
                pCallback.onSuccess("");
            }
            return;
        }

        // Set before the request is queued so calls arriving before the answer are queued instead
        // of starting a second fetch.
        isGetTokenExecuting = true;
        GetTokenRequest request = new GetTokenRequest();
        startMiddlewareRequest(request, new SoapCallback<String>() {
            @Override
            public void onSuccess(String response) {
                isGetTokenExecuting = false;
                // Taking the queue before any callback runs means a callback that starts another
                // fetch gets a fresh queue and is not run again from this one.
                final List<SoapCallback<String>> pending = takePendingTokenCallbacks();
                if (response == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    String accessToken = json.optString("access_token");
                    // A missing expires_in reads as -1, so the expiry lands one second in the past
                    // and the next send fetches again.
                    int expiresIn = json.optInt("expires_in", -1);

                    // Expiry is now plus expires_in seconds; for example, 3600 gives an hour from
                    // now, and send refreshes once five minutes or less of that remain.
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.SECOND, expiresIn);

                    if (accessToken != null) {
                        setToken(accessToken);
                        setExpiresIn(calendar.getTimeInMillis());
                    }

                    // The direct caller is answered before the queued ones, all with the raw token
                    // JSON.
                    if (pCallback != null) {
                        pCallback.onSuccess(response);
                    }
                    for (SoapCallback<String> waiting : pending) {
                        waiting.onSuccess(response);
                    }

                } catch (JSONException e) {
                    // Unreadable JSON fails the direct and every queued callback with a null error
                    // and leaves the stored token as it was.
                    e.printStackTrace();
                    if (pCallback != null) {
                        pCallback.onError(null);
                    }
                    for (SoapCallback<String> waiting : pending) {
                        waiting.onError(null);
                    }
                }
            }

            @Override
            public void onError(MiddlewareError error) {
                // The flag is cleared before callbacks run so one of them can start a new fetch at
                // once.
                isGetTokenExecuting = false;
                final List<SoapCallback<String>> pending = takePendingTokenCallbacks();
                if (pCallback != null) {
                    pCallback.onError(error);
                }
                for (SoapCallback<String> waiting : pending) {
                    waiting.onError(error);
                }
            }
        }, String.class);
    }

    /**
     * Copies, then empties, the queue so this fetch's callbacks are each run once.
     */
    private List<SoapCallback<String>> takePendingTokenCallbacks() {
        List<SoapCallback<String>> pending = new ArrayList<>(mPendingTokenCallbacks);
        mPendingTokenCallbacks.clear();
        return pending;
    }

    /**
     * Entry point for requests: those needing a JWT get it from AccountManager and have it set on
     * them before send; a JWT failure reports an empty MiddlewareError and nothing is sent.
     */
    public <T> void startRequest(final MiddlewareRequest pRequest, final SoapCallback<T> pCallback, final Class<T> pClass) {
        if (pRequest.getRequiresJwtToken()) {
            AccountManager.getInstance().startGetJWTToken(new GetJWTTokenListener() {
                @Override
                public void onJWTTokenReceived(String pJwtToken) {
                    pRequest.setJwtToken(pJwtToken);
                    send(pRequest, pCallback, pClass);
                }

                @Override
                public void onJWTTokenError() {
                    if (pCallback != null) {
                        pCallback.onError(new MiddlewareError());
                    }
                }
            });
        } else {
            send(pRequest, pCallback, pClass);
        }
    }

    /**
     * Sends at once while the stored token is valid for more than five minutes. Otherwise it first
     * fetches a token, joining a fetch already in flight, and sends on success or passes the token
     * error to the caller.
     */
    private <T> void send(final MiddlewareRequest pRequest, final SoapCallback<T> pCallback, final Class<T> pClass) {
        String tokenStr = ASoapManager.getInstance().getToken();
        Calendar calendar = Calendar.getInstance();

        // For example, an expiry 4 minutes away gives 240000 ≤ 300000, so a new token is fetched
        // first; a null token always triggers a fetch.
        if (tokenStr == null || getExpiresIn() - calendar.getTimeInMillis() <= REFRESH_TOKEN_LIMIT) {
            startGetToken(new SoapCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    startMiddlewareRequest(pRequest, pCallback, pClass);
                }

                @Override
                public void onError(MiddlewareError error) {
                    if (pCallback != null) {
                        pCallback.onError(error);
                    }
                }
            });
        } else {
            startMiddlewareRequest(pRequest, pCallback, pClass);
        }
    }

    /**
     * Queues a Volley string request built from the request's method, URL, headers and body, and
     * turns the answer or error into the callback's typed result.
     */
    private <T> void startMiddlewareRequest(final MiddlewareRequest pRequest, final SoapCallback<T> pCallback, final Class<T> pClass) {

        // With the middleware off nothing is sent and the callback gets null as a success.
        if (!isMiddlewareEnabled()) {
            if (pCallback != null) {
                pCallback.onSuccess(null);
            }
            return;
        }


        StringRequest stringRequest = new StringRequest(pRequest.getMethod(), pRequest.getUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (pCallback != null) {
                            switch (pRequest.getType()) {
                                case XML:
                                    // AXmlParser must produce an instance of pClass for the action.
                                    pCallback.onSuccess(new AXmlParser<>(pRequest.getAction(), pClass).parse(response));
                                    break;
                                case JSON:
                                    Gson gson = new Gson();
                                    // A String answer is handed on as it came, e.g. the token
                                    // JSON that startGetToken reads itself.
                                    T result;
                                    try {
                                        result = pClass == String.class ? pClass.cast(response) : gson.fromJson(response, pClass);
                                    } catch (JsonParseException e) {
                                        pCallback.onError(new MiddlewareError());
                                        break;
                                    }
                                    pCallback.onSuccess(result);
                                    break;
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only an HTTP 500 body is read as an error document: decoded as UTF-8, then
                // parsed by request type. A body that cannot be decoded or parsed yields an empty
                // MiddlewareError.
                if (error.networkResponse != null && error.networkResponse.statusCode == 500) {
                    try {
                        String errorResponse = new String(error.networkResponse.data, "UTF-8");
                        if (pCallback != null) {
                            switch (pRequest.getType()) {
                                case XML:
                                    pCallback.onError(new AXmlParser<>(pRequest.getAction(), MiddlewareError.class).parse(errorResponse));
                                    break;
                                case JSON:
                                    Gson gson = new Gson();
                                    pCallback.onError(gson.fromJson(errorResponse, MiddlewareError.class));
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        if (pCallback != null) {
                            pCallback.onError(new MiddlewareError());
                        }
                    }
                } else {
                    // Timeouts, other status codes and failures with no response give a
                    // MiddlewareError holding the Volley error's cause.
                    if (pCallback != null) {
                        MiddlewareError middlewareError = new MiddlewareError();
                        middlewareError.setThrowable(error.getCause());
                        pCallback.onError(middlewareError);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers come from the request each time Volley asks for them.
                return pRequest.getHeaders();
            }

            @Override
            public byte[] getBody() {
                 pRequest.getBody();

                // A null body is sent as zero bytes; otherwise the string is encoded with the
                // platform default charset.
                return pRequest.getBody() != null ? pRequest.getBody().getBytes() : new byte[0];
            }
        };

        // A 60-second timeout with one retry; a backoff multiplier of 1.0 makes the retry wait up
        // to 120 seconds (60000 + 60000 × 1.0).
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                1,
                1.0f));
        Log.i("TAG", "URL : " + pRequest.getUrl());

        // One queue is created on first use and shared by all requests.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(Atlantic.getAppContext());
        }
        mRequestQueue.add(stringRequest);
    }

    private void setToken(String pToken) {
        mToken = pToken;
    }

    /**
     * Last access token; null until a fetch's JSON parses.
     */
    public String getToken() {
        return mToken;
    }

    private long getExpiresIn() {
        return mExpiresIn;
    }

    private void setExpiresIn(long pExpiresIn) {
        mExpiresIn = pExpiresIn;
    }

}
