/*
 * Contract for tracking which feature-introduction keys the user has already seen.
 */
package com.drarefen.atlantic.managers.newfeature

interface INewFeatureManager {
    fun notSeenCount(vararg input: String) : Int
    fun hasSeenFeature(key: String) : Boolean
    fun seenFeature(key: String)
    fun featuresNotSeenCount() : Int
}
