package com.drarefen.epos.models

/**
 * Identifier of a resource of the setup (e.g. a place) on the server: its OID.
 */
data class ResourceIdentifier(val id: String)
