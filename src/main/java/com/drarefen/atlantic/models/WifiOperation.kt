/*
 * Lists the three Wi-Fi operations: pairing, retry and restart.
 */
package com.drarefen.atlantic.models

enum class WifiOperation {
    PAIRING, RETRY, RESTART
}
