package com.drarefen.epos.listeners

/**
 * Changes of the setup's action groups.
 */
interface ActionGroupManagerListener {
    /** The action groups were reloaded. */
    fun onActionGroupEvent()

    fun onActionGroupCreated(oid: String)

    fun onActionGroupUpdated(oid: String)

    fun onActionGroupDeleted(oid: String)
}
