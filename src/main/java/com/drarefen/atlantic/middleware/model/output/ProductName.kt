/*
 * Pairs a device URL string with a product name string.
 */
package com.drarefen.atlantic.middleware.model.output

data class ProductName(
        val deviceUrl: String,
        val productName: String
)
