package com.drarefen.epos.manager

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.events.Event
import com.drarefen.epos.extension.device.toSafeJSONObject
import com.drarefen.epos.extension.request
import com.drarefen.epos.extension.waitForEvent
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.models.Account
import com.drarefen.epos.models.Account.AccountTemplate
import com.drarefen.epos.models.CheckPasswordResult
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EndUser
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.models.Quota
import com.drarefen.epos.models.UserLocation
import com.drarefen.epos.parsers.JSONPasswordParser
import com.drarefen.epos.provider.account.EPAccountRequest
import com.drarefen.epos.requests.EPRequest
import org.json.JSONException
import org.json.JSONObject

class EPAccountManager private constructor() : EPOSManager, EventListener {
    var endUser: EndUser? = null
    var quota: Quota? = null

    /**
     * Sets, so registering the same listener twice still notifies it once.
     */
    private val secondaryListeners = mutableSetOf<OnSecondaryAccountListener>()
    private val mainUpdateListeners = mutableSetOf<OnMainAccountUpdateListener>()

    interface OnSecondaryAccountListener {
        fun onSecondaryAccountCreated(userId: String)
        fun onSecondaryAccountUpdated(userId: String)
        fun onSecondaryAccountDeleted(userId: String)
    }

    interface OnMainAccountUpdateListener {
        fun onMainAccountUpdated()
    }

    interface Listener {
        fun onSuccess(content: String)
        fun onError(error: EPRequest.Error, epError: EPError)
    }

    private val _secondaryAccounts = mutableListOf<EndUser>()
    /**
     * Exposes the live backing list under a read-only type, so callers see later changes made by
     * this manager.
     */
    val secondaryAccounts: List<EndUser>
        get() = _secondaryAccounts


    /**
     * Replaces the whole cache. An empty list leaves no secondary accounts.
     */
    fun refreshSecondaryAccountList(list: List<EndUser>) {
        _secondaryAccounts.clear()
        _secondaryAccounts.addAll(list)
    }

    fun registerSecondaryAccountListener(listener: OnSecondaryAccountListener) {
        this.secondaryListeners.add(listener)
    }

    fun unregisterSecondaryAccountListener(listener: OnSecondaryAccountListener) {
        this.secondaryListeners.remove(listener)
    }

    fun registerMainUpdateListener(listener: OnMainAccountUpdateListener) {
        this.mainUpdateListeners.add(listener)
    }

    fun unregisterMainUpdateListener(listener: OnMainAccountUpdateListener) {
        this.mainUpdateListeners.remove(listener)
    }

    /**
     * Creates a main account
     *
     * @param endUser Information containing the user's personal information
     * @param password Password of the user
     * @param gatewayId Identifier of the gateway on which the user's account will be created
     * @param userLocation Information about the user's address
     * @param applicationId Sub project identifier
     * @param listener notified whether the creation succeeded or failed
     */
    fun startCreateMainAccount(
        endUser: EndUser,
        password: String,
        gatewayId: String,
        userLocation: UserLocation,
        applicationId: String,
        label: String,
        template: AccountTemplate,
        listener: Listener
    ) {
        val account = Account(
            endUser = endUser,
            password = password,
            gatewayId = gatewayId,
            userLocation = userLocation,
            applicationId = applicationId,
            label = label,
            templateName = template.toString()
        )
        request(
            request = EPAccountRequest.createMainAccount(newAccount = account),
            success = createMainAccountSuccess(listener = listener, account = account),
            error = createMainAccountError(listener = listener)
        )
    }

    fun startUpdateMainAccountPassword(
        oldPassword: String,
        newPassword: String,
        listener: Listener
    ) {
        // The listener gets the cached userId, or an empty string when no end user has been set.
        request(
            request = EPAccountRequest.updateMainAccountPassword(
                oldPassword = oldPassword,
                newPassword = newPassword
            ),
            success = {
                listener.onSuccess(this.endUser?.userId ?: "")
            },
            error = this.updateMainAccountPasswordError(listener = listener)
        )
    }

    /**
     * Creates a secondary account, temporary when [expiration] is given, permanent otherwise.
     * The listener is notified once an EndUserAccountCreatedEvent is received.
     */
    fun startCreateSecondaryAccount(
        endUser: EndUser,
        password: String,
        label: String,
        accountTemplate: AccountTemplate,
        expiration: Long? = null,
        listener: Listener? = null
    ) {
        // A non-null expiration makes a temporary account. Null makes a permanent one.
        val account = expiration?.let {
            Account.createTempSecondaryAccount(endUser, password, label, accountTemplate, it)
        } ?: run {
            Account.createPermanentSecondaryAccount(endUser, password, label, accountTemplate)
        }

        request(
            EPAccountRequest.createSecondaryAccount(account),
            {
                // The listener is called only once the matching creation event arrives, not when
                // the request itself succeeds.
                waitForEvent("EndUserAccountCreatedEvent") {
                    listener?.onSuccess(account.endUser.userId)
                }
            },
            createSecondaryAccountError(listener)
        )
    }

    fun startDeleteAccount(userId: String, listener: Listener) {
        subscribe(EPOSAgent.getEPOSRequestManagerFactory().requestManager.startDeleteAccount(userId), listener)
    }

    fun startValidationEmail(userId: String, listener: Listener) {
        subscribe(EPAccountRequest.sendAccountActivationEmail(userId), listener)
    }

    fun startAccountUnlock(userId: String, token: String, listener: Listener) {
        request(
            EPAccountRequest.validateUserAccount(userId, token),
            this.accountUnlockSuccess(listener, userId),
            this.accountUnlockError(listener)
        )
    }

    fun startGetSetupLabel(defaultLabel: String, callback: (String) -> Unit) {
        request(
            request = EPAccountRequest.getSetupLabel(),
            success = { callback(it.toSafeJSONObject().optString("result")) },
            error = { _, _ -> callback(defaultLabel) }
        )
    }

    @Throws(JSONException::class)
    fun startUpdateSetupLabel(setupLabel: String, callback: (Boolean) -> Unit) {
        request(
            EPAccountRequest.updateSetupLabel(setupLabel),
            success = {
                callback(true)
            },
            error = { _, _ ->
                callback(false)
            }
        )
    }

    /**
     * The callback gets null both on request failure and when parsing fails, so callers cannot
     * tell the two apart.
     */
    fun startCheckPassword(userId: String, password: String, callback: (CheckPasswordResult?) -> Unit) {
        request(
            request = EPAccountRequest.checkPassword(userId, password),
            success = {
                val checkPasswordParser = JSONPasswordParser()
                if (checkPasswordParser.parse(it)) {
                    callback(checkPasswordParser.getCheckPasswordResult())
                } else {
                    callback(null)
                }
            },
            error = { _, _ -> callback(null) }
        )
    }

    fun resetPassword(email: String, userId: String, listener: Listener) {
        subscribe(EPAccountRequest.resetPassword(userId, email), listener)
    }

    private fun subscribe(requestId: Int, listener: Listener) {
        request(
            requestId,
            this.subscribeSuccess(listener),
            this.subscribeError(listener)
        )
    }

    // The callbacks given to request(): each success reports to the listener's onSuccess and
    // each error forwards the request error and its EPError to onError.

    private fun createMainAccountSuccess(listener: Listener, account: Account): (String) -> Unit =
        { listener.onSuccess(account.endUser.userId) }

    private fun createMainAccountError(listener: Listener): (EPRequest.Error, EPError) -> Unit =
        { error, epError -> listener.onError(error, epError) }

    private fun updateMainAccountPasswordError(listener: Listener): (EPRequest.Error, EPError) -> Unit =
        { error, epError -> listener.onError(error, epError) }

    private fun createSecondaryAccountError(listener: Listener?): (EPRequest.Error, EPError) -> Unit =
        { error, epError -> listener?.onError(error, epError) }

    private fun accountUnlockSuccess(listener: Listener, userId: String): (String) -> Unit =
        { listener.onSuccess(userId) }

    private fun accountUnlockError(listener: Listener): (EPRequest.Error, EPError) -> Unit =
        { error, epError -> listener.onError(error, epError) }

    private fun subscribeSuccess(listener: Listener): (String) -> Unit =
        { content -> listener.onSuccess(content) }

    private fun subscribeError(listener: Listener): (EPRequest.Error, EPError) -> Unit =
        { error, epError -> listener.onError(error, epError) }

    private fun notifySecondaryAccountCreated(userId: String) {
        // Iterates over a copy so a listener can register or unregister during its own callback
        // without a ConcurrentModificationException on the underlying set.
        this.secondaryListeners.toList().forEach { it.onSecondaryAccountCreated(userId) }
    }

    private fun notifySecondaryAccountUpdated(userId: String) {
        this.secondaryListeners.toList().forEach { it.onSecondaryAccountUpdated(userId) }
    }

    private fun notifySecondaryAccountDeleted(userId: String) {
        this.secondaryListeners.toList().forEach { it.onSecondaryAccountDeleted(userId) }
    }

    private fun notifyMainAccountUpdated() {
        this.mainUpdateListeners.toList().forEach { it.onMainAccountUpdated() }
    }

    private fun retrieveSecondaryAccount(userId: String) {
        request(EPAccountRequest.getSecondaryUser(userId), { content: String ->
            val secondaryUser = EndUser(jsonObject = JSONObject(content))
            // Upsert by userId. Whether listeners hear "created" or "updated" depends on whether
            // the user is already cached, not on which event triggered the fetch. An update for an
            // uncached user is therefore reported as a creation.
            val index = this._secondaryAccounts.indexOfFirst { it.userId == secondaryUser.userId }
            if (index == -1) {
                this._secondaryAccounts.add(secondaryUser)
                this.notifySecondaryAccountCreated(secondaryUser.userId)
            } else {
                this._secondaryAccounts[index] = secondaryUser
                this.notifySecondaryAccountUpdated(secondaryUser.userId)
            }
        })
    }


    /**
     * Only secondary listeners are reset here. Main-update listeners survive re-initialisation.
     */
    override fun initialize() {
        PollManager.getInstance().registerEventListener(this)
        this.secondaryListeners.clear()
    }

    /**
     * Drops the cached accounts and all listeners, and stops receiving poll events. endUser and
     * quota are left as they are.
     */
    override fun clear() {
        PollManager.getInstance().unregisterEventListener(this)
        this._secondaryAccounts.clear()
        this.secondaryListeners.clear()
        this.mainUpdateListeners.clear()
    }

    /**
     * Account events are handled here only. Unknown event names are ignored.
     */
    override fun onEventReceived(eventPoll: EventPoll) {
        when (eventPoll.eventName) {
            "EndUserAccountCreatedEvent" -> {
                this.retrieveSecondaryAccount(userId = eventPoll.userId)
            }

            "EndUserAccountUpdatedEvent" -> {
                this.retrieveSecondaryAccount(userId = eventPoll.userId)
            }

            "EndUserAccountDeletedEvent" -> {
                // Listeners are told of the deletion even when no cached entry matched the userId.
                this._secondaryAccounts.removeAll { it.userId == eventPoll.userId }
                this.notifySecondaryAccountDeleted(eventPoll.userId)
            }

            "MainAccountUpdatedEvent" -> {
                this.notifyMainAccountUpdated()
            }
        }
    }

    /**
     * Only EventPoll deliveries matter to this manager. Generic events are ignored.
     */
    override fun onEventReceived(event: Event) {
        // do nothing
    }

    companion object {
        @JvmStatic
        fun getInstance() = instance
        /**
         * The default lazy mode is synchronized, so every thread gets the same single instance.
         */
        @get:JvmName("lazyInstance")
        private val instance by lazy { EPAccountManager() }
    }
}
