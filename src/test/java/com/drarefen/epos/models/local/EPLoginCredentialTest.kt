/*
 * Checks that a user/password credential form-encodes its query and keeps the server and mask it
 * is given, and that validate throws IllegalStateException when no server has been set.
 */
package com.drarefen.epos.models.local

import org.junit.Assert.assertEquals
import org.junit.Test

/** The login request posts the credential's form-encoded query to the server it names. */
class EPLoginCredentialTest {

    @Test
    fun queryIsFormEncodedAndServerIsSet() {
        val credential = EPLoginCredential.UserIdPassword("jane+doe@example.com", "p&ss w=rd")
            .serverUrl("http://127.0.0.1:8080/api/")
            .initMask(7)
        // '+' becomes %2B, '@' %40, '&' %26, '=' %3D and a space '+', so a password holding '&' or
        // '=' cannot split into extra form fields.
        assertEquals("userId=jane%2Bdoe%40example.com&userPassword=p%26ss+w%3Drd", credential.query)
        assertEquals("http://127.0.0.1:8080/api/", credential.primaryServer)
        assertEquals(7, credential.initMask)
    }

    @Test(expected = IllegalStateException::class)
    fun validateRefusesACredentialWithoutServer() {
        EPLoginCredential.UserIdPassword("jane@example.com", "secret").validate()
    }
}
