/*
 * Tracks seen features by whether their key is stored in LocalDataManager, and emits true on
 * publishSubject whenever one is marked seen.
 */
package com.drarefen.atlantic.managers.newfeature

import fr.drarefen.core.LocalDataManager
import io.reactivex.subjects.PublishSubject

object NewFeatureManager : INewFeatureManager {

    val publishSubject: PublishSubject<Boolean> by lazy {
        PublishSubject.create<Boolean>()
    }

    override fun notSeenCount(vararg input: String) : Int {
        // Counts the keys with no stored value; an empty call returns 0.
        return input.filter { !hasSeenFeature(it) }.size
    }

    override fun hasSeenFeature(key: String) : Boolean {
        // Only the key's presence is checked, so the stored value is not read here.
        return LocalDataManager.getInstance().hasValue(key)
    }

    override fun seenFeature(key: String) {
        LocalDataManager.getInstance().saveCrypte(key, "false")
        publishSubject.onNext(true)
    }

    override fun featuresNotSeenCount(): Int {
        // Tariff is counted only once tutorials is seen, so the result is at most 2.
        val keysList = if (hasSeenFeature("keyTutorialsFirstTime")) {
            mutableListOf("keyTariffFirstTime")
        } else {
            mutableListOf("keyTutorialsFirstTime")
        }
        keysList.add("keyGoogleAssistantFirstTime")
        return notSeenCount(*keysList.toTypedArray())
    }

}
