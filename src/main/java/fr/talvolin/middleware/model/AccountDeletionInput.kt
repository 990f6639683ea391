/*
 * Carries only the user id of the account a deletion concerns.
 */
package fr.talvolin.middleware.model

data class AccountDeletionInput(
    val userId: String
)
