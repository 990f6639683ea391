package com.drarefen.epos.requests;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Header;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.drarefen.epos.EPOS;
import com.drarefen.epos.models.EposError;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Sends the requests built by {@link EPRequestBuilder} through a Volley queue and tells every
 * registered {@link EPRequestManagerListener} of their start, answer or failure. Callers match the
 * answers to their requests by the id {@link #send} returned.
 * <p>
 * The queue is built by one of the {@code createInstance} forms (EposConfig's
 * RequestSettings.InstanceType picks it); until then nothing is sent. The session cookie set by
 * the server at login is kept and sent back with every later request.
 */
public class EPRequestManager {

    /**
     * Told of every request of the manager. Callbacks run on the main thread.
     */
    public interface EPRequestManagerListener {
        /**
         * @param requestId id returned by send
         * @param path      path of the request under the web-service url
         */
        void onRequestStarted(int requestId, String path);

        /**
         * @param requestId id returned by send
         * @param content   body of the answer, empty when there is none
         * @param path      path of the request under the web-service url
         * @param headers   headers of the answer
         */
        void onRequestComplete(int requestId, byte[] content, String path, Map<String, String> headers);

        /**
         * @param eposError the failed request, with the error answer when there was one
         */
        void onRequestError(EposError.Network eposError);
    }

    private static final String TAG = "EPRequestManager";

    /** Time allowed to each request; a request is never sent twice. */
    private static final int TIMEOUT_MS = 30000;

    private static final String HEADER_CONTENT_TYPE = "Content-Type";

    private static final EPRequestManager sInstance = new EPRequestManager();

    private final AtomicInteger mNextRequestId = new AtomicInteger(1);
    private final List<EPRequestManagerListener> mListeners = new CopyOnWriteArrayList<>();
    private final CookieManager mCookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile RequestQueue mQueue;
    private volatile String mUserAgentAppending = "";

    private EPRequestManager() {
    }

    // --
    // region -- Instance
    // --

    /**
     * Builds the queue on Volley's HttpURLConnection stack.
     */
    public static void createInstance(Context context) {
        createInstance(context, new HurlStack());
    }

    /**
     * Builds the queue on the given HTTP stack.
     */
    public static void createInstance(Context context, BaseHttpStack httpStack) {
        sInstance.setQueue(newQueue(httpStack));
    }

    /**
     * Builds the queue on an HTTP stack whose secure connections use the given socket factory and
     * host name verifier.
     */
    public static void createInstance(Context context, final HostnameVerifier hostnameVerifier, SSLSocketFactory sslSocketFactory) {
        HurlStack stack = new HurlStack(null, sslSocketFactory) {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpURLConnection connection = super.createConnection(url);
                if (connection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
                }
                return connection;
            }
        };
        createInstance(context, stack);
    }

    public static EPRequestManager getInstance() {
        return sInstance;
    }

    /**
     * A started queue with no cache: no request is cached. Built here rather than by
     * Volley.newRequestQueue, whose pre-Gingerbread branch links to the Apache HTTP client.
     */
    private static RequestQueue newQueue(BaseHttpStack httpStack) {
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(httpStack));
        queue.start();
        return queue;
    }

    private synchronized void setQueue(RequestQueue queue) {
        if (mQueue != null) {
            mQueue.stop();
        }
        mQueue = queue;
    }

    /**
     * Text added at the end of the User-Agent header of every request.
     */
    public void setUserAgentAppending(String userAgentAppending) {
        mUserAgentAppending = userAgentAppending != null ? userAgentAppending : "";
    }

    // --
    // endregion -- Instance
    // --

    // --
    // region -- Listeners
    // --

    public void registerListener(EPRequestManagerListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(EPRequestManagerListener listener) {
        mListeners.remove(listener);
    }

    private void notifyStarted(final int requestId, final String path) {
        mMainHandler.post(() -> {
            for (EPRequestManagerListener listener : mListeners) {
                listener.onRequestStarted(requestId, path);
            }
        });
    }

    private void notifyComplete(int requestId, byte[] content, String path, Map<String, String> headers) {
        for (EPRequestManagerListener listener : mListeners) {
            listener.onRequestComplete(requestId, content, path, headers);
        }
    }

    private void notifyError(EposError.Network error) {
        for (EPRequestManagerListener listener : mListeners) {
            listener.onRequestError(error);
        }
    }

    // --
    // endregion -- Listeners
    // --

    // --
    // region -- Sending
    // --

    /**
     * Queues a request.
     *
     * @param method        HTTP method
     * @param url           full url of the request
     * @param path          path under the web-service url, given back to the listeners
     * @param headers       request headers
     * @param body          body, or null for none
     * @param logRestricted true to keep the body out of the log
     * @return the request id, or -1 when no queue has been created
     */
    public int send(EPRequest.Method method, String url, String path, Map<String, String> headers,
                    byte[] body, boolean logRestricted) {
        RequestQueue queue = mQueue;
        if (queue == null) {
            EPOS.getLog().e(TAG, "No request queue: call createInstance before sending " + path);
            return -1;
        }
        int requestId = mNextRequestId.getAndIncrement();
        EPOS.getLog().d(TAG, "#" + requestId + " " + method + " " + url
                + (body == null ? "" : logRestricted ? " <body hidden>" : " " + new String(body, StandardCharsets.UTF_8)));
        EPVolleyRequest request = new EPVolleyRequest(requestId, method, url, path,
                headers != null ? headers : Collections.emptyMap(), body);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        queue.add(request);
        notifyStarted(requestId, path);
        return requestId;
    }

    private static int toVolleyMethod(EPRequest.Method method) {
        switch (method) {
            case post:
                return Request.Method.POST;
            case put:
                return Request.Method.PUT;
            case delete:
                return Request.Method.DELETE;
            default:
                return Request.Method.GET;
        }
    }

    private static EPRequest.Error toErrorType(VolleyError error) {
        if (error instanceof TimeoutError) {
            return EPRequest.Error.TIMEOUT;
        } else if (error instanceof NoConnectionError) {
            return EPRequest.Error.NO_CONNECTION;
        } else if (error instanceof AuthFailureError) {
            return EPRequest.Error.AUTH_FAILURE;
        } else if (error instanceof ServerError) {
            return EPRequest.Error.SERVER;
        } else if (error instanceof NetworkError) {
            return EPRequest.Error.NETWORK;
        } else if (error instanceof ParseError) {
            return EPRequest.Error.PARSE;
        }
        return EPRequest.Error.UNKNOWN;
    }

    private Map<String, String> cookieHeaders(String url) {
        Map<String, String> result = new HashMap<>();
        try {
            Map<String, List<String>> cookies = mCookies.get(URI.create(url), Collections.emptyMap());
            for (Map.Entry<String, List<String>> entry : cookies.entrySet()) {
                if (!entry.getValue().isEmpty()) {
                    result.put(entry.getKey(), joinCookies(entry.getValue()));
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            EPOS.getLog().w(TAG, "Cookies not read for " + url + ": " + e);
        }
        return result;
    }

    private static String joinCookies(List<String> values) {
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            if (builder.length() > 0) {
                builder.append("; ");
            }
            builder.append(value);
        }
        return builder.toString();
    }

    private void storeCookies(String url, List<Header> headers) {
        if (headers == null) {
            return;
        }
        Map<String, List<String>> byName = new HashMap<>();
        for (Header header : headers) {
            List<String> values = byName.get(header.getName());
            if (values == null) {
                values = new ArrayList<>();
                byName.put(header.getName(), values);
            }
            values.add(header.getValue());
        }
        try {
            mCookies.put(URI.create(url), byName);
        } catch (IOException | IllegalArgumentException e) {
            EPOS.getLog().w(TAG, "Cookies not stored for " + url + ": " + e);
        }
    }

    /**
     * One request of the queue: its answer body and headers go to the listeners, its failure goes
     * to them as an {@link EposError.Network}.
     */
    private final class EPVolleyRequest extends Request<byte[]> {
        private final int mRequestId;
        private final String mPath;
        private final Map<String, String> mHeaders;
        private final byte[] mBody;
        private Map<String, String> mResponseHeaders = Collections.emptyMap();

        EPVolleyRequest(final int requestId, EPRequest.Method method, final String url, final String path,
                        Map<String, String> headers, byte[] body) {
            super(toVolleyMethod(method), url, error -> {
                NetworkResponse response = error.networkResponse;
                byte[] content = response != null && response.data != null ? response.data : new byte[0];
                int statusCode = response != null ? response.statusCode : 0;
                String details = error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName();
                EPOS.getLog().e(TAG, "#" + requestId + " " + path + " failed (" + statusCode + "): " + details);
                sInstance.notifyError(new EposError.Network(requestId, toErrorType(error), content, statusCode, details));
            });
            mRequestId = requestId;
            mPath = path;
            mHeaders = new LinkedHashMap<>(headers);
            mBody = body;
        }

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = new LinkedHashMap<>(mHeaders);
            headers.putAll(cookieHeaders(getUrl()));
            String appending = mUserAgentAppending;
            if (!appending.isEmpty()) {
                String agent = System.getProperty("http.agent");
                headers.put("User-Agent", (agent != null ? agent + " " : "") + appending);
            }
            return headers;
        }

        @Override
        public byte[] getBody() {
            return mBody;
        }

        /**
         * The Content-Type header given to the builder, so the stack does not put its default one
         * in its place.
         */
        @Override
        public String getBodyContentType() {
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                if (HEADER_CONTENT_TYPE.equalsIgnoreCase(header.getKey())) {
                    return header.getValue();
                }
            }
            return super.getBodyContentType();
        }

        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            storeCookies(getUrl(), response.allHeaders);
            if (response.headers != null) {
                mResponseHeaders = response.headers;
            }
            return Response.success(response.data != null ? response.data : new byte[0], null);
        }

        @Override
        protected void deliverResponse(byte[] response) {
            EPOS.getLog().d(TAG, "#" + mRequestId + " " + mPath + " answered");
            sInstance.notifyComplete(mRequestId, response, mPath, mResponseHeaders);
        }
    }

    // --
    // endregion -- Sending
    // --
}
