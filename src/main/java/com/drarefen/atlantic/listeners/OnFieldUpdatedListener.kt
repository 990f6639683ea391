/*
 * Callback contract for being told that a field's value has changed.
 */
package com.drarefen.atlantic.listeners

interface OnFieldUpdatedListener {
    fun onFieldUpdated()
}
