/*
 * Stand-in for RxPaperBook of the RxPaper2 library (com.pacoworks:rxpaper2), which no registry
 * serves. Written from the app's calls (RxPaperHelper): it hands each call on to a book of the
 * served Paper store (io.github.pilgr:paperdb), which really stores and reads, and wraps it in
 * RxJava 2 types. Only the members the app calls.
 */
package com.pacoworks.rxpaper2;

import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.NoSuchElementException;

import io.paperdb.Book;
import io.paperdb.Paper;
import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Reactive access to one named book of the Paper store. Each operation runs when subscribed.
 */
public class RxPaperBook {

    private final String bookName;

    private RxPaperBook(String bookName) {
        this.bookName = bookName;
    }

    /**
     * Returns the book of the given name, created on first write.
     */
    public static RxPaperBook with(String bookName) {
        return new RxPaperBook(bookName);
    }

    /**
     * Stores value under key, replacing what was there.
     */
    public <T> Completable write(String key, T value) {
        return Completable.fromAction(() -> book().write(key, value));
    }

    /**
     * Reads the value stored under key; fails with NoSuchElementException when there is none.
     */
    public <T> Single<T> read(String key) {
        return Single.fromCallable(() -> {
            T value = book().read(key);
            if (value == null)
                throw new NoSuchElementException("No value in book " + bookName + " for key " + key);
            return value;
        });
    }

    /**
     * Removes every key of the book.
     */
    public Completable destroy() {
        return Completable.fromAction(() -> book().destroy());
    }

    /**
     * Removes the value stored under key.
     */
    public Completable delete(String key) {
        return Completable.fromAction(() -> book().delete(key));
    }

    /**
     * Lists the keys of the book.
     */
    public Single<List<String>> keys() {
        return Single.fromCallable(() -> book().getAllKeys());
    }

    /**
     * Paper keeps its files in the application's files folder. The app never hands the library a
     * Context, so the running application is taken from the framework on each use.
     */
    private Book book() throws ReflectiveOperationException {
        Context application = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        Paper.init(application);
        return Paper.book(bookName);
    }
}
