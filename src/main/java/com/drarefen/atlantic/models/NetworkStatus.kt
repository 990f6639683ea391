/*
 * Two-state enum telling whether something is loading or already loaded.
 */
package com.drarefen.atlantic.models

enum class NetworkStatus {
    LOADING, LOADED
}
