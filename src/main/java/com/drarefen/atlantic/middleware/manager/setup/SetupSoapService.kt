/*
 * Declares the setup operations a caller can start. Each takes user and gateway identifiers and
 * reports its outcome through a SoapCallback.
 */
package com.drarefen.atlantic.middleware.manager.setup

import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.model.GeolocDirection
import com.drarefen.atlantic.middleware.model.UpdateSetupData
import com.drarefen.atlantic.middleware.model.output.GetSetupOutput
import com.drarefen.atlantic.middleware.model.output.ResultOutput

interface SetupSoapService {

    fun startAttachGateway(
        userId: String,
        gatewayId: String,
        gatewayToAttach: String,
        callback: SoapCallback<String>
    )

    fun startDetachGateway(
        userId: String,
        gatewayId: String,
        gatewayToDetach: String,
        callback: SoapCallback<String>
    )

    fun startProcessGeolocChange(
        userId: String,
        gatewayId: String,
        guid: String,
        direction: GeolocDirection,
        callback: SoapCallback<ResultOutput>?
    )

    fun startUpdateSetupData(
        userId: String,
        gatewayId: String,
        updateSetupData: UpdateSetupData,
        callback: SoapCallback<ResultOutput>?
    )

    /**
     * The callback defaults to null, so this can be called just to refresh state. Attach and
     * detach, by contrast, require a callback.
     */
    fun startGetSetup(
        userId: String,
        gatewayId: String,
        callback: SoapCallback<GetSetupOutput>? = null
    )

}
