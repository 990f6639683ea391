package com.drarefen.epos.manager

import com.drarefen.epos.models.UserLocation

/**
 * What the setup tells of the home beyond its devices and places.
 */
class EPSetupManager private constructor() : EPOSManager {

    /**
     * Location of the home, from the "location" object of the setup; null until the setup is read.
     */
    var currentUserLocation: UserLocation? = null

    override fun initialize() {}

    override fun clear() {
        currentUserLocation = null
    }

    companion object {
        @Volatile
        private var INSTANCE: EPSetupManager? = null

        @JvmStatic
        fun getInstance(): EPSetupManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: EPSetupManager().also { INSTANCE = it }
            }
    }
}
