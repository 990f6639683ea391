/*
 * Reports the setup update outcome to the fragment reached through the action's owner. Success
 * notifies true and ignores the returned data, while errors notify false with the MiddlewareError.
 */
package com.drarefen.atlantic.fragments.settings.geolocation

import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.output.ResultOutput

internal class SetupUpdateCallback(private val action: SetupUpdateAction) : SoapCallback<ResultOutput> {
    override fun onSuccess(data: ResultOutput?) {
        action.owner.fragment.notifyResult(true)
    }
    
    override fun onError(error: MiddlewareError) {
        action.owner.fragment.notifyResult(false, error)
    }
}
