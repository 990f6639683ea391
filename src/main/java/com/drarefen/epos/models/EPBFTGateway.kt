package com.drarefen.epos.models

/**
 * Equality and hashing come from all three fields.
 */
data class EPBFTGateway(
    val id: String,
    val name: String,
    val mac: String
)
