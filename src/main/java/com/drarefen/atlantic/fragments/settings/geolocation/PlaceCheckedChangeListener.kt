/*
 * Keeps each place checkbox and the every-places checkbox of the fragment in step. Unchecking a
 * place clears every-places. When all place boxes are checked, every-places is checked too. Each
 * change also hides the place error.
 */
package com.drarefen.atlantic.fragments.settings.geolocation

import android.widget.CompoundButton

import com.drarefen.epos.models.Place

class PlaceCheckedChangeListener internal constructor(
    internal val place: Place,
    internal val fragment: GeolocSettingsFragment) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        if (!isChecked) {
            if (fragment.mEveryPlacesChk.isChecked) {
                // The listener is detached so clearing the box does not run its handler, then it
                // is restored.
                fragment.mEveryPlacesChk.setOnCheckedChangeListener(null)
                fragment.mEveryPlacesChk.isChecked = false
                fragment.mEveryPlacesChk.setOnCheckedChangeListener(fragment.onEveryPlacesCheckedChangeListener)
            }
        }
    
        var checkedPlaces = 0
    
        for ((_, checkBox) in fragment.mPlaces) {
            if (checkBox.isChecked) {
                checkedPlaces++
            }
        }
    
        // This is set with the listener attached, so the handler runs; for example, 3 of 3 checked
        // triggers it, and an empty mPlaces does too.
        if (checkedPlaces == fragment.mPlaces.size) {
            fragment.mEveryPlacesChk.isChecked = true
        }
    
        fragment.displayPlaceError(false)
    }
}
