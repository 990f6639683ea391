package com.drarefen.epos.provider

/**
 * Supplies the implementation to use for the next call.
 */
interface IProvider<T> {
    fun provide(): T
}
