/*
 * Holds identity, credentials, preferred brand id and locale for creating an account.
 */
package fr.talvolin.middleware.model

data class AccountCreationDetailsInput(
    val userId: String,
    val emailAddress: String,
    val password: String,
    val preferedGABrandId: Int,
    val locale: String
)
