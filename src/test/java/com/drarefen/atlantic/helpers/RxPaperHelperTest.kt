package com.drarefen.atlantic.helpers

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Stored values survive in their book until deleted or the book is destroyed, as the consumption cache and request log use them. */
@RunWith(RobolectricTestRunner::class)
class RxPaperHelperTest {

    @Test
    fun storesReadsListsDeletesAndDestroys() {
        RxPaperHelper.writeData(RxPaperHelper.CONSO_BOOK, "Daily", arrayListOf(12.5f, 3f)).blockingAwait()
        RxPaperHelper.writeData(RxPaperHelper.CONSO_BOOK, "Monthly", "m").blockingAwait()
        RxPaperHelper.writeData(RxPaperHelper.REQUEST_DETAILS, "Daily", "other book").blockingAwait()

        assertEquals(listOf(12.5f, 3f), RxPaperHelper.readData<ArrayList<Float>>(RxPaperHelper.CONSO_BOOK, "Daily").blockingGet())
        assertEquals(setOf("Daily", "Monthly"), RxPaperHelper.getAllBookKeys(RxPaperHelper.CONSO_BOOK).blockingGet().toSet())

        RxPaperHelper.deleteKey(RxPaperHelper.CONSO_BOOK, "Monthly").blockingAwait()
        assertEquals(listOf("Daily"), RxPaperHelper.getAllBookKeys(RxPaperHelper.CONSO_BOOK).blockingGet())

        // A missing key is an error, which sends the consumption screen to the server.
        RxPaperHelper.destroyBook(RxPaperHelper.CONSO_BOOK).blockingAwait()
        assertTrue(RxPaperHelper.readData<Any>(RxPaperHelper.CONSO_BOOK, "Daily").test().await().errorCount() == 1)
        assertEquals("other book", RxPaperHelper.readData<String>(RxPaperHelper.REQUEST_DETAILS, "Daily").blockingGet())
    }
}
