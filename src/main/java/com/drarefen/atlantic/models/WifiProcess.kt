/*
 * Names the three Wi-Fi process kinds: account creation, attach and config update.
 */
package com.drarefen.atlantic.models

enum class WifiProcess {
    CREATE_ACCOUNT,
    ATTACH,
    UPDATE_CONFIG
}
