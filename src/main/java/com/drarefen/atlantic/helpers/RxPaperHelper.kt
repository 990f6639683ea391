/*
 * Wraps RxPaperBook so that each call opens the named book and returns a Completable or Single for
 * the caller to subscribe to.
 */
package com.drarefen.atlantic.helpers

import com.pacoworks.rxpaper2.RxPaperBook
import io.reactivex.Completable
import io.reactivex.Single

/**
 * {@link RxPaperHelper} handle the writing and reading of data in rxPaper
 */
object RxPaperHelper {
    /**
     * Book names shared by callers, so the same name always reaches the same stored data.
     */
    const val CONSO_BOOK = "consoBook"
    const val REQUEST_DETAILS = "requestDetails"

    fun <T> writeData(book:String, key: String, data: T): Completable =
            RxPaperBook.with(book)
                    .write(key, data)

    fun <T> readData (book:String, key: String): Single<T> =
            RxPaperBook.with(book)
                    .read<T>(key)

    fun destroyBook (book:String): Completable =
            RxPaperBook.with(book)
                    .destroy()

    fun deleteKey(book: String, key: String): Completable =
            RxPaperBook.with(book)
                    .delete(key)

    fun getAllBookKeys(book: String): Single<List<String>> =
            RxPaperBook.with(book)
                    .keys()
}
