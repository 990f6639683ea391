/*
 * Groups a setup's location fields as strings, with an Int currency and a nested Details value.
 */
package fr.talvolin.middleware.model

data class SetupDetailsInput(val city: String,
                             val country: String,
                             val currency: Int,
                             val details: Details,
                             val postalCode: String,
                             val timezone: String)
