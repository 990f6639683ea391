package com.drarefen.epos.requests;

import android.content.Context;

import com.android.volley.toolbox.HurlStack;
import com.drarefen.epos.EPOS;
import com.drarefen.epos.models.Action;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Requests of the cloud API that no provider holds, and the web-service url every request of
 * {@link EPRequestBuilder} goes under. {@link EPOSRequestManagerOnline} sends them;
 * {@link EPOSRequestManagerOffline} (demo mode) sends nothing.
 * <p>
 * Every start method returns the request id, or -1 when nothing was sent.
 */
public abstract class EPOSRequestManager {

    private static final String TAG = "EPOSRequestManager";

    private String mWebServiceUrl;

    /**
     * @return base url of the cloud API, e.g. "https://host/api"; null until set
     */
    public String getWebServiceUrl() {
        return mWebServiceUrl;
    }

    public void setWebServiceUrl(String webServiceUrl) {
        mWebServiceUrl = webServiceUrl;
    }

    /**
     * Makes the requests trust the certificates of a keystore and adds a suffix to their
     * User-Agent.
     *
     * @param context            context reading the keystore
     * @param keystoreId         raw resource id of the keystore
     * @param keystorePassword   password of the keystore
     * @param userAgentAppending text added at the end of the User-Agent header
     */
    public void setSettingsHandler(Context context, int keystoreId, String keystorePassword, String userAgentAppending) {
        try (InputStream in = context.getResources().openRawResource(keystoreId)) {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(in, keystorePassword.toCharArray());
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            EPRequestManager.createInstance(context, new HurlStack(null, sslContext.getSocketFactory()));
        } catch (Exception e) {
            EPOS.getLog().e(TAG, "Keystore " + keystoreId + " not loaded: " + e);
        }
        EPRequestManager.getInstance().setUserAgentAppending(userAgentAppending);
    }

    /** Fetches the places of the setup. */
    public abstract int startGetPlaces();

    /**
     * Creates a group of devices of a protocol on a gateway; the answer is the array of the urls
     * of the created devices.
     */
    public abstract int startCreateGroup(String gatewayId, String protocolId, String label, String controllable);

    /** Fetches the urls of the devices of a group; the answer is an array of device urls. */
    public abstract int startGetDevicesFromGroup(String gatewayId, String protocolId, String groupAddress);

    /** Deletes the account of a user. */
    public abstract int startDeleteAccount(String userId);

    /** Fetches the API version: {"protocolVersion": "..."}. */
    public abstract int startGetApiVersion();

    /** Registers an event listener on the server; the answer is {"id": listenerId}. */
    public abstract int startRegisterEventListener();

    /** Fetches the events waiting for a listener; the answer is an array of events. */
    public abstract int startFetchEvents(String listenerId);

    /** Removes an event listener from the server. */
    public abstract int startUnregisterEventListener(String listenerId);

    /**
     * Runs actions on the devices; the answer is {"execId": "..."}.
     *
     * @param label   label of the execution
     * @param actions device url and commands of each action
     */
    public abstract int startApplyActions(String label, List<Action> actions);

    /** Cancels a running execution. */
    public abstract int startCancelExecution(String execId);
}
