/*
 * Lets the user set up location-based automation: they choose a centre point by typing an address,
 * asking for a GPS fix or dragging a map marker, then tick places, pick departure and arrival
 * distances and optional activation and deactivation dates, and send the setup to the middleware.
 * Typed address fields go through a debounced geocoding stream into the map, and a dragged marker
 * is reverse-geocoded back into the fields. mCurrentLocation is the shared centre used by
 * validation, saving and geofence building. Views are bound in onCreateView, listeners are wired
 * in onActivityCreated, and init runs last. GoogleMap is only usable after the map's ready
 * callback.
 */
package com.drarefen.atlantic.fragments.settings.geolocation

import android.Manifest
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.location.Address
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.util.Pair
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView
import com.daimajia.androidanimations.library.Techniques
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding3.widget.checkedChanges
import com.jakewharton.rxbinding3.widget.textChanges
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.settings.geolocation.GeolocPermissionActivity
import com.drarefen.atlantic.extensions.color
import com.drarefen.atlantic.extensions.crossFade
import com.drarefen.atlantic.extensions.dp2px
import com.drarefen.atlantic.extensions.ifNotNull
import com.drarefen.atlantic.extensions.startDisplayTechnique
import com.drarefen.atlantic.extensions.startHideTechnique
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.geolocation.geofence.GeofenceManager
import com.drarefen.atlantic.geolocation.geofence.MyGeofence
import com.drarefen.atlantic.geolocation.location.LocationUpdateManager
import com.drarefen.atlantic.helpers.DeviceHelper
import com.drarefen.atlantic.helpers.GeocodeHelper
import com.drarefen.atlantic.helpers.PermissionHelper
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.middleware.manager.AtlanticDrarefenManager
import com.drarefen.atlantic.middleware.manager.MiddlewareHelper
import com.drarefen.atlantic.middleware.model.GPSCoordinate
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.UpdateSetupData
import com.drarefen.atlantic.utils.StringUtils
import com.drarefen.atlantic.views.CustomDiscreteSeekBar
import com.drarefen.atlantic.views.CustomMapView
import com.drarefen.atlantic.views.DiscreteSeekBar
import com.drarefen.epos.manager.GatewayManager

import fr.drarefen.core.LocalDataManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Rx subscriptions are added to the inherited disposables collection. Each MapView lifecycle call
 * is forwarded by hand in the overrides at the end.
 */
class GeolocSettingsFragment : DefaultFragment() {
    companion object {
        const val TAG = "GeolocSettingsFragment"
        /**
         * Zoom used for moves the user triggers; the first automatic fix after the map loads uses
         * 4f, which shows a much wider area.
         */
        private const val MY_LOCATION_ZOOM = 16f
    }

    private lateinit var mScrollView: ScrollView
    private lateinit var mOnlyAutoPlacesTxt: TextView
    private lateinit var mDisableOverlay: View

    private lateinit var mAddressInput: TextInputLayout
    private lateinit var mGeolocateMeBtn: Button
    private lateinit var mPostalCodeInput: TextInputLayout
    private lateinit var mCityInput: TextInputLayout
    private lateinit var mPostalCodeProgressBar: ProgressBar

    private var mMapView: CustomMapView? = null
    internal lateinit var mLocateMeBtn: FloatingActionButton
    internal lateinit var mGoogleMap: GoogleMap
    private lateinit var mMapLoadingView: LottieAnimationView

    internal lateinit var mEveryPlacesChk: CheckBox
    private lateinit var mPlaceErrorTxt: TextView
    private lateinit var mPlacesLinearLayout: LinearLayout
    private lateinit var mDepartureSeekBar: CustomDiscreteSeekBar
    private lateinit var mArrivalSeekBar: CustomDiscreteSeekBar
    private lateinit var mDepartureValueTxt: TextView
    private lateinit var mArrivalValueTxt: TextView
    private lateinit var mActivationDateInput: TextInputLayout
    private lateinit var mDeactivationDateInput: TextInputLayout

    private lateinit var mDetailLayout: ConstraintLayout
    /**
     * True only while updateInputsForAddress writes the three fields, so the geocoding stream's
     * filter drops those programmatic text changes instead of geocoding its own output again.
     */
    private var ignoreAddressInputEvent = false

    private lateinit var mSaveBtn: Button
    private lateinit var mDeactivateSwitch: Switch

    /**
     * Centre of the geofences. It stays null until a GPS fix, a geocoded address or a dragged
     * marker sets it. hasErrors flags the address field while it is null, and saving and geofence
     * building do nothing without it.
     */
    private var mCurrentLocation: LatLng? = null

    /**
     * Kept so initMap, which runs later from init, can pass it to MapView.onCreate.
     */
    private var savedInstanceState: Bundle? = null

    /**
     * Each stays null until a date is picked for it; the date-order check needs both.
     */
    private var mActivationCalendar: Calendar? = null
    private var mDeactivationCalendar: Calendar? = null

    /**
     * Place checkbox per placeOID, filled by initPlaces; the keys of the checked entries are what
     * gets saved.
     */
    internal var mPlaces = hashMapOf<String, CheckBox>()

    /**
     * Stored as 1000 times the step value shown on the seek bar. The defaults match the first step
     * of each bar: 1 becomes 1000 and 2 becomes 2000.
     */
    private var mDepartureDistance = 1000
    private var mArrivalDistance = 2000

    /**
     * Created on first use, when a save request starts; notifyResult dismisses it.
     */
    internal val progressDialog by lazy {
        Atlantic.getLoadingScreen(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only inflates and binds views; no listeners are attached until onActivityCreated.
        val view: View = inflater.inflate(R.layout.fragment_geoloc_settings, container, false)
        initHeader(view)
        mScrollView = view.findViewById(R.id.scrollView)

        mOnlyAutoPlacesTxt = view.findViewById(R.id.only_auto_places_textView)
        mDisableOverlay = view.findViewById(R.id.overlay)

        mAddressInput = view.findViewById(R.id.address_input)
        mGeolocateMeBtn = view.findViewById(R.id.geolocate_me_button)
        mPostalCodeInput = view.findViewById(R.id.postal_code_input)
        mPostalCodeProgressBar = view.findViewById(R.id.postal_code_progressBar)

        mMapView = view.findViewById(R.id.mapView)

        mEveryPlacesChk = view.findViewById(R.id.every_places_checkBox)
        mPlacesLinearLayout = view.findViewById(R.id.places_linearLayout)
        mDepartureSeekBar = view.findViewById(R.id.departure_seekBar)
        mArrivalSeekBar = view.findViewById(R.id.arrival_seekBar)
        mDepartureValueTxt = view.findViewById(R.id.departure_value_textView)
        mArrivalValueTxt = view.findViewById(R.id.arrival_value_textView)
        mActivationDateInput = view.findViewById(R.id.activation_input)
        mDeactivationDateInput = view.findViewById(R.id.deactivation_input)

        mDetailLayout = view.findViewById(R.id.detail_layout)
        mSaveBtn = view.findViewById(R.id.save_button)

        mMapLoadingView = view.findViewById(R.id.map_loading_view)

        mLocateMeBtn = view.findViewById(R.id.locate_me_map_button)

        mDeactivateSwitch = view.findViewById(R.id.deactivate_switch)

        mCityInput = view.findViewById(R.id.city_input)
        mPlaceErrorTxt = view.findViewById(R.id.select_place_error_textView)

        return view
    }

    override fun getFragmentTitle(): String {
        return Atlantic.APP_RESOURCES.getString(R.string.app_name)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        this.savedInstanceState = savedInstanceState
        // Writes the default "true" only when no value exists, so an earlier choice made with the
        // deactivate switch is kept.
        if (!LocalDataManager.getInstance().hasValue("keyGeofenceActivated")) {
            LocalDataManager.getInstance().saveCrypte("keyGeofenceActivated", "true")
        }

        mGeolocateMeBtn.setOnClickListener {
            getCurrentLocation(true, MY_LOCATION_ZOOM)
        }

        mActivationDateInput.editText?.setOnClickListener {
            showDatePickerDialog(true)
        }

        mDeactivationDateInput.editText?.setOnClickListener {
            showDatePickerDialog(false)
        }

        mSaveBtn.setOnClickListener {
            saveConfiguration()
        }

        mLocateMeBtn.setOnClickListener {
            // Re-centres on the last known location without clearing or re-adding the marker
            // (addMarker false); it does nothing while no location is known.
            mCurrentLocation?.let {
                moveMapToLocation(
                    LatLng(it.latitude, it.longitude),
                    false,
                    MY_LOCATION_ZOOM
                )
            }
        }
        // The listener lives in a field so the place checkboxes can detach and re-attach it.
        mEveryPlacesChk.setOnCheckedChangeListener(onEveryPlacesCheckedChangeListener)

        // Merges text changes from all three fields. The filter skips programmatic writes and any
        // moment a field is blank. The debounce waits for one second without typing. The map step
        // builds "street, postal code, city" from the current field contents.
        disposables.add(
            Observable.merge(
                mAddressInput.editText?.textChanges(),
                mPostalCodeInput.editText?.textChanges(),
                mCityInput.editText?.textChanges()
            ).filter {
                !ignoreAddressInputEvent && mAddressInput.editText?.text?.isNotBlank() == true
                        && mPostalCodeInput.editText?.text?.isNotBlank() == true
                        && mCityInput.editText?.text?.isNotBlank() == true
            }.debounce(1000, TimeUnit.MILLISECONDS)
                .map {
                    ("${mAddressInput.editText?.text}, ${mPostalCodeInput.editText?.text}, ${mCityInput.editText?.text}")
                }.observeOn(AndroidSchedulers.mainThread()).subscribe({
                    findAddressByValue(it)
                }, {

                })
        )
        // Runs after all listeners are wired, so the view state it sets up is already observed.
        init()
    }

    /**
     * Init every view for the fragment
     */
    private fun init() {

        canActivateGeoloc()
        // When canActivateGeoloc is false, the text turns grey and the overlay is shown over the
        // settings.
        mOnlyAutoPlacesTxt.text = getString(R.string.app_name)
        context?.let {
            mOnlyAutoPlacesTxt.setTextColor(
                it.color(
                    if (canActivateGeoloc()) R.color.colorPrimary else R.color.disable_text_color
                )
            )
        }
        mDisableOverlay.visibility = if (canActivateGeoloc()) View.INVISIBLE else View.VISIBLE
        initDisableGeofenceSwitch()
        updateSaveButton()

        // The map is set up in every case, but places and seek bars are filled only when
        // geolocation can be activated. Otherwise mPlaces stays empty and the distances keep their
        // defaults.
        initMap()
        if (!canActivateGeoloc()) {
            return
        }
        initPlaces()
        initSeekBars()
    }

    private fun canActivateGeoloc(): Boolean {
        // True only when there is at least one place in auto mode and the GeofenceManager reports
        // geofencing as activated.
        return !DeviceHelper.getI2GPlacesInAutoMode().isEmpty() && GeofenceManager.getInstance().isGeofencingActivated()
    }

    private fun updateSaveButton() {
        mSaveBtn.setText(
            if (LocalDataManager.getInstance().hasValue("keyActivatedGeofenceOnce")) {
                R.string.save
            } else {
                R.string.app_name
            }
        )
    }

    /**
     * Update view if user (de)activates geolocation
     */
    private fun initDisableGeofenceSwitch() {
        // The switch means "deactivated": it is checked only when the stored string is exactly
        // "false". A missing value or any other value leaves it unchecked.
        mDeactivateSwitch.isChecked = LocalDataManager.getInstance().getCrypte(
            "keyGeofenceActivated"
        ) == "false"

        disposables.add(
            mDeactivateSwitch.checkedChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .skip(1).doOnNext {
                    if (it) {
                        mDisableOverlay.startDisplayTechnique(Techniques.FadeIn, 200)
                    } else {
                        mDisableOverlay.startHideTechnique(Techniques.FadeOut, 200)
                    }
                }.debounce(1000, TimeUnit.MILLISECONDS)
                .subscribe({
                    LocalDataManager.getInstance().saveCrypte(
                        "keyGeofenceActivated",
                        (!it).toString()
                    )
                }, {

                })
        )
    }

    /**
     * Asks the user to open the location settings when GPS is disabled
     */
    private fun checkGeolocIsEnabled(): Boolean {
        // Returns true only with a context and GPS enabled. When GPS is off, it shows a
        // non-cancelable dialog whose positive button opens the system location settings.
        context?.let {
            val result =
                LocationUpdateManager.getInstance().isGpsEnabled(it)
            if (!result) {
                AlertDialog.Builder(it).setCancelable(false).setMessage(R.string.app_name)
                    .setNegativeButton(R.string.cancel) { dialog: DialogInterface, _: Int ->
                        dialog.dismiss()
                    }
                    .setPositiveButton(
                        R.string.access_parameters
                    ) { dialog: DialogInterface, _: Int ->
                        dialog.dismiss()
                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }.show()
            }
            return result
        }
        return false
    }

    /**
     * Init arrival and departure seekbars
     */
    private fun initSeekBars() {
        // Seek bar positions 1 to 8 map to 1, 2, 3, 4, 5, 10, 15, 20. For example, position 6
        // gives 10, which becomes a departure distance of 10000.
        val departureValues = SparseIntArray()
        departureValues.put(1, 1)
        departureValues.put(2, 2)
        departureValues.put(3, 3)
        departureValues.put(4, 4)
        departureValues.put(5, 5)
        departureValues.put(6, 10)
        departureValues.put(7, 15)
        departureValues.put(8, 20)

        initSeekBar(mDepartureSeekBar, mDepartureValueTxt, departureValues, true)

        val arrivalValues = SparseIntArray()

        // Arrival positions 1 to 9 map to 2, 3, 4, 5, 10, 15, 20, 30, 50, so the smallest arrival
        // step is above the smallest departure step.
        arrivalValues.put(1, 2)
        arrivalValues.put(2, 3)
        arrivalValues.put(3, 4)
        arrivalValues.put(4, 5)
        arrivalValues.put(5, 10)
        arrivalValues.put(6, 15)
        arrivalValues.put(7, 20)
        arrivalValues.put(8, 30)
        arrivalValues.put(9, 50)

        initSeekBar(mArrivalSeekBar, mArrivalValueTxt, arrivalValues, false)

    }


    private fun initSeekBar(
        seekBar: CustomDiscreteSeekBar,
        valueTxt: TextView,
        values: SparseIntArray,
        isDeparture: Boolean
    ) {
        // With an empty map the bar and its label are left as they are.
        if (values.size() == 0) {
            return
        }

        // valueAt(0) is the value of the lowest key, because SparseIntArray keeps keys sorted.
        // That gives 1 for departure and 2 for arrival, matching the distance defaults.
        valueTxt.text = StringUtils.formatString(
            R.string.app_name, Pair(
                "distance",
                values.valueAt(0).toString()
            )
        )

        seekBar.isStepped = true
        // With min 1 and max equal to the entry count, each position equals a map key. A position
        // that is missing from the map would read as 0, which is SparseIntArray's default.
        seekBar.min = 1
        seekBar.max = values.size()
        seekBar.maxValue = seekBar.max - 1
        seekBar.setPadding(0, 0, 0, 0)
        // The bar shows the mapped value, not the raw position. For example, departure position 7
        // is shown as 15.
        seekBar.setNumericTransformer { value ->
            return@setNumericTransformer values[value].toString()
        }

        seekBar.setOnProgressChangeListener(object :
            DiscreteSeekBar.OnProgressChangeListener {
            override fun onProgressChanged(
                bar: DiscreteSeekBar,
                value: Int,
                fromUser: Boolean
            ) {
                valueTxt.text = StringUtils.formatString(
                    R.string.app_name,
                    Pair("distance", values[value].toString())
                )

                // For example, arrival position 9 gives 50 and sets mArrivalDistance to 50000.
                if (isDeparture) {
                    mDepartureDistance = 1000 * values[value]
                } else {
                    mArrivalDistance = 1000 * values[value]
                }
                // Checked after either bar moves. Departure position 8 (20000) against arrival
                // position 1 (2000) shows the arrival error.
                updateArrivalDistanceError()
            }

            override fun onStartTrackingTouch(seekBar: DiscreteSeekBar) {}
            override fun onStopTrackingTouch(seekBar: DiscreteSeekBar) {}
        })
    }

    /**
     * Init I2G place with checkbox
     * update the map which should have the same views
     */
    private fun initPlaces() {
        // Clearing the layout stops a rebuild from adding duplicate rows; mPlaces entries with the
        // same placeOID are overwritten.
        mPlacesLinearLayout.removeAllViews()

        // Places are skipped when the fragment has no context.
        DeviceHelper.getI2GPlacesInAutoMode().forEach { place ->
            context?.let {
                val checkBox = CheckBox(it)

                checkBox.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )

                checkBox.text = place.placeName
                checkBox.textSize = 15f
                checkBox.setTextColor(it.color(R.color.secondary_text_color))
                checkBox.setPadding(it.dp2px(8f), 0, 0, 0)

                mPlacesLinearLayout.addView(checkBox)

                checkBox.setOnCheckedChangeListener { _, _ ->
                    // Keep mEveryPlacesChk in line with the places without triggering its listener
                    mEveryPlacesChk.setOnCheckedChangeListener(null)

                    // Branches are tried in order and only the first match applies. All checked
                    // ticks every-places; otherwise a ticked every-places is cleared; otherwise,
                    // with none checked, every-places stays cleared.
                    when {
                        // This counts checked boxes against all boxes at click time. With three
                        // places all ticked, 3 == 3 and every-places becomes ticked.
                        mPlaces.values.size == mPlaces.values.count {
                            it.isChecked
                        } -> {
                            mEveryPlacesChk.isChecked = true
                        }

                        mEveryPlacesChk.isChecked -> {
                            mEveryPlacesChk.isChecked = false
                        }

                        mPlaces.values.count {
                            it.isChecked
                        } == 0 && !mEveryPlacesChk.isChecked -> {
                            mEveryPlacesChk.isChecked = false
                        }
                    }
                    // Re-attached so the user's own taps on every-places still propagate to the
                    // places.
                    mEveryPlacesChk.setOnCheckedChangeListener(onEveryPlacesCheckedChangeListener)
                    // The place error shows whenever no place is left ticked.
                    displayPlaceError(!mPlaces.values.any { it.isChecked })
                }
                // Registered after the listener is attached; the listener reads mPlaces only when
                // clicked, so it sees every place added by then.
                mPlaces[place.placeOID] = checkBox
            }
        }
    }

    /**
     * Runs every check without stopping early, so each field's error state is refreshed in one
     * pass. A departure distance above the arrival distance makes the result true, but its message
     * is handled by updateArrivalDistanceError.
     */
    private fun hasErrors(): Boolean {
        var hasErrors = false

        if (mPlaces.values.count {
                it.isChecked
            } == 0) {
            hasErrors = true
            displayPlaceError(true)
        } else {
            displayPlaceError(false)
        }

        if (mDepartureDistance > mArrivalDistance) {
            hasErrors = true
        }

        // The check applies only when both dates are picked. A deactivation date strictly before
        // the activation date marks both inputs; the same date passes.
        mActivationCalendar.ifNotNull(mDeactivationCalendar) { activation, deactivation ->
            if (deactivation.before(activation)) {
                val error = getString(R.string.app_name)
                mActivationDateInput.error = error
                mDeactivationDateInput.error = error
                hasErrors = true
            } else {
                mActivationDateInput.error = null
                mDeactivationDateInput.error = null

                mActivationDateInput.isErrorEnabled = false
                mDeactivationDateInput.isErrorEnabled = false
            }
        }

        // The address error depends on whether a location is resolved, not on the text typed in
        // the field.
        if (mCurrentLocation == null) {
            mAddressInput.error = getString(R.string.field_is_empty)
            hasErrors = true
        } else {
            mAddressInput.error = null
            mAddressInput.isErrorEnabled = false
        }

        return hasErrors
    }

    /**
     * Setting each place's isChecked fires that box's own listener. That listener detaches this
     * one before touching mEveryPlacesChk, so there is no re-entry.
     */
    internal val onEveryPlacesCheckedChangeListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        for ((_, value) in mPlaces) {
            value.isChecked = isChecked
        }
        displayPlaceError(false)
    }

    /**
     * Display or Hide error on mPlaceErrorTxt
     * @param show
     */
    internal fun displayPlaceError(show: Boolean) {
        // The error text inside mDetailLayout is set to VISIBLE when show is true and GONE
        // otherwise.
        mDetailLayout.crossFade(
            hashMapOf(
                R.id.select_place_error_textView to if (show) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            )
        )
    }

    /**
     * Same for arrival error
     */
    private fun updateArrivalDistanceError() {
        // The error holds only when departure is strictly greater than arrival; equal distances
        // are accepted.
        val hasError = mDepartureDistance > mArrivalDistance
        mDetailLayout.crossFade(
            mapOf(
                R.id.arrival_distance_error_textView to if (hasError) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            ), 0
        )
    }

    private fun hasGeolocPermission(): Boolean {
        // Passes both coarse and fine location permissions to PermissionHelper. Without a context
        // the method returns false.
        context?.let {
            return PermissionHelper.hasPermission(
                it, arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            )
        }

        return false
    }

    private val onMarkerDragListener: GoogleMap.OnMarkerDragListener = object : GoogleMap.OnMarkerDragListener {
        override fun onMarkerDragStart(marker: Marker?) {}

        override fun onMarkerDrag(marker: Marker?) {}
        // The dropped position is reverse-geocoded. With the default moveMap, the map is then
        // cleared and the marker re-added at the geocoded address's coordinates.
        override fun onMarkerDragEnd(marker: Marker?) {
            marker?.let {
                findAddressFromLocation(it.position.latitude, marker.position.longitude)
            }
        }
    }

    private fun getCurrentLocation(addMarker: Boolean, zoom: Float) {
        // The overlay disables the geolocate button until the request ends. On error the overlay
        // is removed at once; on success moveToLocation removes it after its delay.
        showMapOverlay(true)
        disposables.add(
            LocationUpdateManager.getInstance().getCurrentLocation(requireContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    moveToLocation(it, addMarker, zoom)
                }, {
                    showMapOverlay(false)
                    mLocateMeBtn.show()
                })
        )
    }

    private fun moveToLocation(location: Location, addMarker: Boolean, zoom: Float) {
        // Waits 3000 ms before clearing the overlay and moving the camera. isAdded is checked
        // because the fragment may be detached by then, and its views and map would no longer be
        // usable.
        Handler().postDelayed({
            if (!isAdded) {
                return@postDelayed
            }
            showMapOverlay(false)
            mLocateMeBtn.show()
            // Set here and again inside moveMapToLocation, so validation sees the fix as soon as
            // the camera moves.
            mCurrentLocation = LatLng(location.latitude, location.longitude)
            moveMapToLocation(
                mCurrentLocation,
                addMarker,
                zoom
            )
        }, 3000)
    }

    internal fun showMapOverlay(show: Boolean) {
        if (show) {
            mLocateMeBtn.hide()
            // The loading animation plays at 1.5 times its normal speed.
            val speed = 1.5f
            mMapLoadingView.speed = speed
            mMapLoadingView.playAnimation()
        } else {
            mMapLoadingView.cancelAnimation()
        }

        // Prevents a second location request from starting while one is in progress.
        mGeolocateMeBtn.isEnabled = !show

        val visibility = if (show) {
            View.VISIBLE
        } else {
            View.GONE
        }

        mDetailLayout.crossFade(
            mapOf(
                R.id.map_overlay to visibility,
                R.id.map_loading_view to visibility
            ), 0
        )
    }

    private fun initMap() {
        // The MapView is driven by hand: it is created with the saved bundle and resumed at once.
        // onResume, onPause, onLowMemory and onDestroy forward the later lifecycle calls.
        mMapView?.onCreate(savedInstanceState)
        mMapView?.onResume()
        try {
            // An initialization failure is only printed; map setup still goes on.
            MapsInitializer.initialize(activity?.applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mMapView?.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(googleMap: GoogleMap) {
                // The only place mGoogleMap is assigned. Any moveMapToLocation call before this
                // point would fail on the uninitialized lateinit property.
                mGoogleMap = googleMap
                mGoogleMap.uiSettings.isMapToolbarEnabled = false
                mGoogleMap.uiSettings.isMyLocationButtonEnabled = false

                mGoogleMap.setOnMarkerDragListener(onMarkerDragListener)
                // The first fix only centres the map at a wide zoom and adds no marker, so
                // mCurrentLocation is set without a marker shown.
                getCurrentLocation(false, 4f)
            }
        })
    }

    /**
     * Move to location and update mCurrentLocation
     * @param latLng
     * @param addMarker
     * @param zoom
     */
    internal fun moveMapToLocation(latLng: LatLng?, addMarker: Boolean, zoom: Float = MY_LOCATION_ZOOM) {
        // A null latLng changes nothing. When a marker is added, the map is cleared first so at
        // most one draggable marker remains.
        latLng?.let {
            if (addMarker) {
                mGoogleMap.clear()
            }
            mCurrentLocation = LatLng(it.latitude, it.longitude)
            mGoogleMap.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    it,
                    zoom
                )
            )
            if (addMarker) {
                mGoogleMap.addMarker(
                    MarkerOptions().position(it).draggable(true).title(
                        getString(R.string.app_name)
                    )
                )
            }
        }
    }

    /**
     * Try to find address with location value
     * On success:  a location should be put on the map to mark the moved location
     * @param value
     */
    private fun findAddressByValue(value: String) {
        // Only the first geocoder result is used; an empty list leaves the inputs and map
        // unchanged. The inputs are rewritten in the geocoder's form, and ignoreAddressInputEvent
        // keeps that rewrite from triggering another lookup.
        Atlantic.hideKeyBoard(requireContext(), activity?.currentFocus)
        val addressList = GeocodeHelper.getAddressFromValue(requireContext(), value)
        if (addressList.isEmpty()) {
            return
        }

        updateInputsForAddress(addressList[0])
        moveMapToLocation(LatLng(addressList[0].latitude, addressList[0].longitude)
            , true, MY_LOCATION_ZOOM)
    }

    /**
     * With moveMap false only the text inputs are updated; the map and mCurrentLocation stay as
     * they are.
     */
    internal fun findAddressFromLocation(lat: Double, lng: Double, moveMap: Boolean = true) {
        context?.let {
            val addressList = GeocodeHelper.getAddressFromLocation(it, lat, lng)
            if (addressList.isEmpty()) {
                return
            }

            updateInputsForAddress(addressList[0])
            if (moveMap) {
                moveMapToLocation(
                    LatLng(addressList[0].latitude, addressList[0].longitude), true,
                    MY_LOCATION_ZOOM
                )
            }
        }
    }

    private fun updateInputsForAddress(address: Address) {
        ignoreAddressInputEvent = true
        // The street number and street name are joined with a space, and null parts are dropped,
        // so an address with only a street name gives just that name.
        mAddressInput.editText?.setText(listOfNotNull(address.subThoroughfare, address.thoroughfare).joinToString(" "))
        mPostalCodeInput.editText?.setText(address.postalCode)
        mCityInput.editText?.setText(address.locality)
        // Safe to reset right away because the text change events fire synchronously inside
        // setText.
        ignoreAddressInputEvent = false
    }

    /**
     * Open a dialog to select a date
     */
    private fun showDatePickerDialog(isActivation: Boolean) {
        // The picker always opens on today's date, not on a date picked before.
        val cal = Calendar.getInstance()

        val year = cal[Calendar.YEAR]
        val month = cal[Calendar.MONTH]
        val day = cal[Calendar.DAY_OF_MONTH]

        // Displays the day, the full month name and the year in the device's default locale.
        val format = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())
        DatePickerDialog(requireContext(), { _, pickerYear, pickerMonth, pickerDay ->
            val selectedCal = Calendar.getInstance()
            // The selected calendar keeps the current time of day; only year, month and day are
            // replaced. The picker month and Calendar.MONTH are both zero-based, so the month is
            // passed straight through.
            selectedCal.set(Calendar.YEAR, pickerYear)
            selectedCal.set(Calendar.MONTH, pickerMonth)
            selectedCal.set(Calendar.DAY_OF_MONTH, pickerDay)

            val strDate = format.format(selectedCal.time)
            if (isActivation) {
                mActivationCalendar = selectedCal
                mActivationDateInput.editText?.setText(strDate)
            } else {
                mDeactivationCalendar = selectedCal
                mDeactivationDateInput.editText?.setText(strDate)
            }
            // Validates the whole form again, which also refreshes the place and address errors.
            hasErrors()
        }, year, month, day).show()
    }

    internal fun notifyResult(success: Boolean, error: MiddlewareError? = null) {
        // Runs first, so the label reflects the flag saveConfiguration wrote. Location updates
        // start only after a successful save.
        updateSaveButton()
        progressDialog.dismiss()
        if (success) {
            SnackBarHelper.showSuccessSnackBar(mSaveBtn, getString(R.string.ok))
            LocationUpdateManager.getInstance().startLocationUpdates(requireContext())
        } else {
            SnackBarHelper.showErrorSnackBar(mSaveBtn, error)
        }
    }

    private fun saveConfiguration() {
        // The order matters: validation, then the GPS check (which shows an alert and stops), then
        // the flag is written before any request. A failed or unsent request therefore still
        // changes the button label.
        if (hasErrors()) {
            return
        }

        if (!LocationUpdateManager.getInstance().isGpsEnabled(requireContext())) {
            LocationUpdateManager.getInstance().buildAlertMessageNoGps(requireContext())
            return
        }
        LocalDataManager.getInstance().saveCrypte("keyActivatedGeofenceOnce", true.toString())

        // hasErrors already returns true when mCurrentLocation is null, so this block runs
        // whenever execution reaches it.
        mCurrentLocation?.let {
            // The arrival distance is passed before the departure distance, followed by the OIDs
            // of the ticked places.
            val data = UpdateSetupData(
                GPSCoordinate(it.latitude, it.longitude),
                mArrivalDistance,
                mDepartureDistance,
                mPlaces.filter {
                    it.value.isChecked
                }.keys.toList()
            )
            // The progress dialog and the request start only inside the
            // MiddlewareHelper.ifHasCredentials callback.
            MiddlewareHelper.ifHasCredentials { _, _ ->
                progressDialog.show()
                AtlanticDrarefenManager.getInstance().updateGeolocSetup(
                    data, {
                        notifyResult(true)
                    }, { error ->
                        notifyResult(
                            false, error
                        )
                    })
            }
        }
    }

    internal fun buildGeofences(): List<MyGeofence> {
        // Builds one entering geofence with the arrival radius and one exiting geofence with the
        // departure radius, both centred on mCurrentLocation. Nulls are dropped, so the list is
        // empty when no location or gateway is available.
        return arrayListOf(buildGeofence(true), buildGeofence(false)).filterNotNull()
    }

    private fun buildGeofence(enter: Boolean): MyGeofence? {
        mCurrentLocation?.let {
            val currentGW = GatewayManager.getInstance().currentGateWay
            currentGW?.let { gw ->
                return MyGeofence(
                    "${gw.gateWayId}|${UUID.randomUUID()}",
                    it.latitude, it.longitude, if (enter) {
                        mArrivalDistance
                    } else {
                        mDepartureDistance
                    }, enter
                )
            }
        }
        return null
    }

    override fun onResume() {
        super.onResume()
        checkGeolocIsEnabled()
        // Without location permissions, the hosting activity is cast to DefaultActivity, finished,
        // and used to start GeolocPermissionActivity.
        if (hasGeolocPermission()) {
            mMapView?.onResume()
        } else {
            (activity as DefaultActivity).finish()
            (activity as DefaultActivity).startActivity(
                Intent(
                    context, GeolocPermissionActivity::class
                        .java
                )
            )
        }
    }

    override fun onPause() {
        // The map is paused only when permissions are held, matching the condition under which
        // onResume resumes it.
        if (hasGeolocPermission()) {
            mMapView?.onPause()
        }
        super.onPause()
    }

    override fun onDestroy() {
        try {
            // A NullPointerException from MapView.onDestroy is logged and swallowed, so the
            // fragment's own destruction still runs.
            mMapView?.onDestroy()
        } catch (ignore: NullPointerException) {
            Log.e(
                TAG,
                "Error while attempting MapView.onDestroy(), ignoring exception",
                ignore
            )
        }
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        if (hasGeolocPermission()) {
            mMapView?.onLowMemory()
        }
    }

}
