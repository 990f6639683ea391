package com.drarefen.epos.uiclass

/**
 * Gives a plain [UiClass] for every name.
 */
open class DefaultUiClassFactory : UiClassFactory() {

    override fun getUiClass(name: String): UiClass = UiClass(name)
}
