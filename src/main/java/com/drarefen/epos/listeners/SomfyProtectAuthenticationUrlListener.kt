/*
 * Callback contract that reports whether fetching an authentication URL succeeded, passing the URL
 * and an error message.
 */
package com.drarefen.epos.listeners

public interface SomfyProtectAuthenticationUrlListener : EPListener {
    public fun onSomfyProtectAuthenticationUrlComplete(
        success: Boolean,
        authenticationUrl: String,
        error: String,
    )
}
