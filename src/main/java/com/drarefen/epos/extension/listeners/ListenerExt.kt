/*
 * Keeps listener lists free of duplicates by removing before adding, which moves a re-added
 * listener to the end. Dispatch iterates a copy, so actions can change the list without affecting
 * that pass.
 */
package com.drarefen.epos.extension.listeners

import com.drarefen.epos.listeners.EPListener

fun <T : EPListener> MutableList<T>.addListener(t: T): Boolean {
    this.remove(t)
    return this.add(t)
}

fun <T : EPListener> MutableList<T>.removeListener(t: T): Boolean {
    return this.remove(t)
}

fun <T : EPListener> MutableList<T>.forEachListener(action: (listener: T) -> Unit) {
    this.toList().forEach { action.invoke(it) }
}
