package com.drarefen.epos.uiclass

/**
 * Orders UI classes by name, ignoring case.
 */
class UiClassComparator : Comparator<UiClass> {

    override fun compare(uiClass: UiClass, another: UiClass): Int =
        uiClass.name.compareTo(another.name, ignoreCase = true)
}
