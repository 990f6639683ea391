/*
 * Context helpers that convert dimensions through DimensionUtils, resolve colors, open a URL, and
 * check or watch network connectivity. registerNetworkCallback and unregisterNetworkCallback work
 * as a pair: the callback returned by the first is handed to the second. A null result from
 * registration turns the later unregister into a no-op.
 */
package com.drarefen.atlantic.extensions

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat

import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.utils.DimensionUtils

/**
 * Extensions on Context
 */
fun Context.getDimensionFromResource(@DimenRes dimen: Int): Int {
    // getDimension returns pixels as a float, and toInt truncates it, e.g. 12.7 becomes 12.
    return resources.getDimension(dimen).toInt()
}

fun Context.dp2px(dimen: Float) =
    DimensionUtils.dp2px(this, dimen).toInt()

fun Context.dp2px(dimen: Int) = dp2px(dimen.toFloat())

/**
 * The JvmName keeps this top-level function from clashing with Context.dp2px(Float), since both
 * would otherwise compile to a static dp2px(Context, float).
 */
@JvmName("dp2pxWithContext")
fun dp2px(context: Context, dimen: Float) = context.dp2px(dimen)

fun Context.px2dp(dimen: Float) =
    DimensionUtils.px2dp(this, dimen).toInt()

fun Context.color(@ColorRes res: Int): Int =
    ContextCompat.getColor(this, res)

fun DefaultActivity.openUrl(url: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

    forceStartActivity(intent)
}

fun Context.hasInternet(): Boolean {
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork: NetworkInfo? = manager.activeNetworkInfo
    // Returns false when there is no active network.
    return activeNetwork?.isConnected == true
}

fun Context.registerNetworkCallback(callback: (Boolean) -> Unit): NetworkCallback? {
    // Any exception thrown while registering yields null instead of a callback.
    return try {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkCallback = object : NetworkCallback() {
            override fun onAvailable(network: Network) {
                callback(true)
            }

            override fun onLost(network: Network) {
                callback(false)
            }
        }
        // From API 24 only the default network is tracked. Older versions listen to every network
        // with internet capability, so the callback may fire once per network.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        } else {
            val request = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
            connectivityManager.registerNetworkCallback(request, networkCallback)
        }
        networkCallback
    } catch (e: Exception) {
        null
    }
}

fun Context.unregisterNetworkCallback(callback: NetworkCallback?) {
    if (callback != null) {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.unregisterNetworkCallback(callback)
    }
}
