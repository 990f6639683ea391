package com.drarefen.atlantic.helpers

import com.drarefen.atlantic.middleware.model.SendSupportEmailInput

/**
 * Holds the support request while the assistance screens fill it in, one screen after another,
 * until it is sent.
 */
object AssistanceHelper {

    @JvmField
    var assistanceInput = SendSupportEmailInput()

    /**
     * Replaces the request being built, e.g. with one prefilled from the account.
     */
    fun setAssistanceInput(assistanceInput: SendSupportEmailInput) {
        this.assistanceInput = assistanceInput
    }
}
