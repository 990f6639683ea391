/*
 * Carries a nullable list of product names, with no serialized-name annotation.
 */
package com.drarefen.atlantic.middleware.model.output

data class GetProductNameOutput(val productsNames: List<ProductName>?)
