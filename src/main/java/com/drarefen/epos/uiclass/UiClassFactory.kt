package com.drarefen.epos.uiclass

/**
 * Builds the [UiClass] instance for a UI class name.
 */
abstract class UiClassFactory {

    /**
     * @param name name of the UI class
     * @return an empty UI class of that name
     */
    abstract fun getUiClass(name: String): UiClass
}
