/*
 * Supplies the account requests used offline: the factory in EPAccountRequest returns this object
 * whenever EPOSAgent.isOffLine() is true. Each method passes its arguments unchanged to the
 * default body declared in IAccountRequest and returns that Int. Offline behaviour is therefore
 * whatever those interface defaults do.
 */
package com.drarefen.epos.provider.account

import com.drarefen.epos.models.Account
import com.drarefen.epos.models.EndUser

/**
 * As an object with no fields, one instance is shared by every caller. Giving a method its own
 * body here changes only the offline path and leaves AccountRequestOnline as it is.
 */
object AccountRequestOffline : IAccountRequest {

    override fun createMainAccount(newAccount: Account): Int {
        return super.createMainAccount(newAccount)
    }

    override fun createSecondaryAccount(secondaryAccount: Account): Int {
        return super.createSecondaryAccount(secondaryAccount)
    }

    override fun checkPassword(userId: String, userPassword: String): Int {
        return super.checkPassword(userId, userPassword)
    }

    override fun resetPassword(userId: String, email: String): Int {
        return super.resetPassword(userId, email)
    }

    override fun getMainAccount(): Int {
        return super.getMainAccount()
    }

    override fun updateMainAccountPassword(oldPassword: String, newPassword: String): Int {
        return super.updateMainAccountPassword(oldPassword, newPassword)
    }

    override fun getSecondaryUsers(): Int {
        return super.getSecondaryUsers()
    }

    override fun getSecondaryUser(secondaryEndUserId: String): Int {
        return super.getSecondaryUser(secondaryEndUserId)
    }

    override fun updateEndUser(endUser: EndUser): Int {
        return super.updateEndUser(endUser)
    }

    override fun getJWTToken(): Int {
        return super.getJWTToken()
    }

    override fun sendAccountActivationEmail(userId: String): Int {
        return super.sendAccountActivationEmail(userId)
    }

    override fun validateUserAccount(userId: String, token: String): Int {
        return super.validateUserAccount(userId, token)
    }

    override fun getSetupLabel(): Int {
        return super.getSetupLabel()
    }

    override fun updateSetupLabel(setupLabel: String): Int {
        return super.updateSetupLabel(setupLabel)
    }

}
