/*
 * Completion step of the save chain: sends the owner's UpdateSetupData for this user and gateway,
 * with SetupUpdateCallback reporting the outcome.
 */
package com.drarefen.atlantic.fragments.settings.geolocation

import com.drarefen.atlantic.middleware.manager.setup.SetupSoapManager

import io.reactivex.functions.Action

internal class SetupUpdateAction(internal val owner: SaveConfigurationLambda, private val userId: String, private val gatewayId: String) : Action {
    override fun run() {
        SetupSoapManager.getInstance().startUpdateSetupData(userId, gatewayId,
            owner.updateSetupData, SetupUpdateCallback(this))
    }
}
