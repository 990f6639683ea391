/*
 * Starts the hot-water middleware calls: time left before a shower, remaining hot water, water
 * consumption for a frequency, and consumption parameters from a number of persons. Each builds
 * its request and hands it to ASoapManager.startRequest with the class the answer is converted
 * into, so token handling and parsing happen there. Only the consumption query obtains a token
 * itself, passing it to the request's constructor.
 */
package com.drarefen.atlantic.middleware.manager;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.middleware.SoapCallback;
import com.drarefen.atlantic.middleware.model.ConsoFrequency;
import com.drarefen.atlantic.middleware.model.DHWWaterConsumption;
import com.drarefen.atlantic.middleware.model.GetRemainingHotWater;
import com.drarefen.atlantic.middleware.model.LeftTimeBeforeShower;
import com.drarefen.atlantic.middleware.request.rest.GetLeftTimeBeforeShowerRequest;
import com.drarefen.atlantic.middleware.request.rest.GetRemainingHotWaterRequest;
import com.drarefen.atlantic.middleware.request.rest.GetWaterConsumptionRequest;
import com.drarefen.atlantic.middleware.request.soap.account.SetDHWWaterConsumptionParamsRequest;
import com.drarefen.epos.listeners.GetJWTTokenListener;
import com.drarefen.epos.manager.AccountManager;

import java.util.UUID;

public class DHWSoapManager {

    private static DHWSoapManager sInstance;

    public static DHWSoapManager getInstance() {
        if (sInstance == null) {
            sInstance = new DHWSoapManager();
        }
        return sInstance;
    }

    public void startGetLeftTimeBeforeShower(String pUserId, String pDeviceUrl, final SoapCallback<LeftTimeBeforeShower> pCallback) {
        GetLeftTimeBeforeShowerRequest request = new GetLeftTimeBeforeShowerRequest(pUserId, pDeviceUrl);
        ASoapManager.getInstance().startRequest(request, pCallback, LeftTimeBeforeShower.class);
    }

    public void startGetRemainingHotWater(String pUserId, String pDeviceUrl, final SoapCallback<GetRemainingHotWater> pCallback) {
        GetRemainingHotWaterRequest request = new GetRemainingHotWaterRequest(pUserId, pDeviceUrl);
        ASoapManager.getInstance().startRequest(request, pCallback, GetRemainingHotWater.class);
    }

    public void startGetDHWWaterConsumption(final String pUserId, final String pDeviceUrl, final ConsoFrequency pFrequency, final SoapCallback<DHWWaterConsumption> pCallback) {

        // In demo mode no JWT is fetched, and a fresh random UUID string is given as the
        // constructor's token argument.
        if (Atlantic.isInDemoMode()) {
            GetWaterConsumptionRequest request = new GetWaterConsumptionRequest(pUserId, pDeviceUrl, UUID.randomUUID().toString(), pFrequency);
            ASoapManager.getInstance().startRequest(request, pCallback, DHWWaterConsumption.class);
        } else {
            // Outside demo mode the request is built only once AccountManager supplies a JWT,
            // since the constructor takes it.
            AccountManager.getInstance().startGetJWTToken(new GetJWTTokenListener() {
                @Override
                public void onJWTTokenReceived(String pJwtToken) {
                    GetWaterConsumptionRequest request = new GetWaterConsumptionRequest(pUserId, pDeviceUrl, pJwtToken, pFrequency);
                    ASoapManager.getInstance().startRequest(request, pCallback, DHWWaterConsumption.class);
                }

                @Override
                public void onJWTTokenError() {
                    // A JWT failure reaches the caller as onError(null), so callers must handle a
                    // null error.
                    if (pCallback != null) {
                        pCallback.onError(null);
                    }
                }
            });
        }

    }

    /**
     * Asks for a String result, which a JSON-type request receives as the raw response body.
     */
    public void startSetDHWWaterConsumptionParams(String pUserId, String pGatewayId, int pNumberOfPersons, final SoapCallback<String> pCallback) {
        SetDHWWaterConsumptionParamsRequest request = new SetDHWWaterConsumptionParamsRequest(pUserId, pGatewayId, pNumberOfPersons);
        ASoapManager.getInstance().startRequest(request, pCallback, String.class);
    }

}
