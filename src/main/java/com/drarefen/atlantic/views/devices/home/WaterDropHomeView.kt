/*
 * Displays a water-drop device's home tile. After inflation, it looks up the drop view and the
 * error image and puts the drop into home mode. On each display update, it copies the device's
 * absence flag and full-shower count into the drop and picks which of the two views shows. Updates
 * do nothing while no device is set.
 */
package com.drarefen.atlantic.views.devices.home

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import com.drarefen.atlantic.R
import com.drarefen.atlantic.devices.AtlanticDomesticHotWaterProductionWaterDrop
import com.drarefen.atlantic.extensions.invisible
import com.drarefen.atlantic.extensions.visible
import com.drarefen.atlantic.views.WaterDropView

class WaterDropHomeView : HomeView<AtlanticDomesticHotWaterProductionWaterDrop> {
    private lateinit var waterDropView: WaterDropView
    private lateinit var errorImg: ImageView

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    /**
     * Views are resolved here because the children exist only after inflation; updateDisplay
     * before this would touch uninitialized lateinit fields.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        waterDropView = findViewById(R.id.water_drop_home)
        errorImg = findViewById(R.id.img_error)
        waterDropView.activateHomeMode()
    }

    override fun updateDisplay() {
        super.updateDisplay()
        mDevice?.let {
            waterDropView.isInAbsence = it.isInLocalAbsence
            waterDropView.availableWaterHome = it.nbFullShowers
            // A null error state shows the drop. A non-null error state hides it only when
            // isInError is true, so an error state not flagged as an error still shows the drop.
            if (it.errorState == null) {
                waterDropView.visible()
                errorImg.invisible()
            } else if (it.isInError) {
                waterDropView.invisible()
                errorImg.visible()
            } else {
                waterDropView.visible()
                errorImg.invisible()
            }
        }

    }

}
