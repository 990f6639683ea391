/*
 * Checks that a value stored with saveCrypte is read back by getCrypte after a new
 * LocalDataManager instance is created on the same context, and that the "pref" SharedPreferences
 * file holds neither the key nor the value in plain text.
 */
package fr.drarefen.core

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A value stored encrypted is found again once the store is opened anew, and never lies in plain text. */
@RunWith(RobolectricTestRunner::class)
class LocalDataManagerTest {

    @Test
    fun storedValueIsReadBackAfterReopeningAndKeptEncrypted() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        LocalDataManager.createNewInstance(context)
        LocalDataManager.getInstance().saveCrypte("lqdoqgggin", "user@example.org")

        // Creating the instance again means the read below goes through state loaded anew from
        // storage, not through what the first instance held in memory.
        LocalDataManager.createNewInstance(context)
        assertEquals("user@example.org", LocalDataManager.getInstance().getCrypte("lqdoqgggin"))
        val raw = context.getSharedPreferences("pref", Context.MODE_PRIVATE).all
        // Both the stored keys and the stored values are searched, so neither the key name nor the
        // value may appear as written.
        assertFalse(raw.keys.any { it.contains("lqdoqgggin") } || raw.values.any { it.toString().contains("user@example.org") })
    }
}
