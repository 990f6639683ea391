/*
 * Fetches energy consumption and pricing data through ASoapManager and keeps it for reuse, and
 * maps consumption types and list positions to color resources. Consumption results are stored in
 * the "consoBook" Paper book under a key built from the request parameters. startGetConsumptions
 * reads that book first and only sends a request when the read fails, then writes the response
 * back. Pricings and default pricings stay in memory until they are cleared or a forced refresh
 * replaces them. Every async subscription goes into one CompositeDisposable, and clearCache resets
 * the calendars, frequency, pricings, stored timestamp and the whole book.
 */
package com.drarefen.atlantic.middleware.manager

import com.drarefen.atlantic.R
import com.drarefen.atlantic.devices.IHomeDevice
import com.drarefen.atlantic.helpers.ConsoHelper
import com.drarefen.atlantic.helpers.DeviceHelper
import com.drarefen.atlantic.helpers.RxPaperHelper
import com.drarefen.atlantic.helpers.SensorHelper
import com.drarefen.atlantic.helpers.conso.TariffHelper
import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.model.ConsoFrequency
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.output.Consumption
import com.drarefen.atlantic.middleware.model.output.ConsumptionCategory
import com.drarefen.atlantic.middleware.model.output.ConsumptionDetail
import com.drarefen.atlantic.middleware.model.output.ConsumptionPeriodicity
import com.drarefen.atlantic.middleware.model.output.ConsumptionProfil
import com.drarefen.atlantic.middleware.model.output.ConsumptionType
import com.drarefen.atlantic.middleware.model.output.ConsumptionUnit
import com.drarefen.atlantic.middleware.model.output.GetConsumptionsOutput
import com.drarefen.atlantic.middleware.model.output.GetPricingsOutput
import com.drarefen.atlantic.middleware.model.output.Pricing
import com.drarefen.atlantic.middleware.model.output.TariffMode
import com.drarefen.atlantic.middleware.request.soap.conso.GetConsumptionsRequest
import com.drarefen.atlantic.middleware.request.soap.conso.GetDefaultPricingsRequest
import com.drarefen.atlantic.middleware.request.soap.conso.GetPricingsRequest
import com.drarefen.atlantic.middleware.request.soap.conso.SetPricingsRequest
import com.drarefen.epos.device.Device
import com.drarefen.epos.device.overkiz.AtlanticPassAPCHeatPump
import com.drarefen.epos.device.overkiz.DomesticHotWaterProduction
import com.drarefen.epos.manager.DeviceManager

import fr.drarefen.core.LocalDataManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

import kotlin.random.Random

object ConsoSoapManager {

    /**
     * Compile-time switch: when true, startGetConsumptions returns random data built from the
     * setup devices and hasConso always reports true.
     */
    const val MOCK_DATA = false

    /**
     * Palette of 20 color resources. Index 6 is the fallback color in getColorForType, and index 0
     * is the fallback in getColorForPosition.
     */
    val colors = listOf(R.color.conso_color_1, R.color.conso_color_2, R.color.conso_color_3,
        R.color.conso_color_4, R.color.conso_color_5, R.color.conso_color_6, R.color.conso_color_7, R.color.conso_color_8,
        R.color.conso_color_9, R.color.conso_color_10, R.color.conso_color_11, R.color.conso_color_12, R.color.conso_color_13,
        R.color.conso_color_14, R.color.conso_color_15, R.color.conso_color_16, R.color.conso_color_17, R.color.conso_color_18,
        R.color.conso_color_19, R.color.conso_color_20)

    /**
     * The calendar bounds are held here for callers; in this object they are only reset, by
     * clearCache.
     */
    var cachedStartCalendar: Calendar? = null
    var cachedEndCalendar: Calendar? = null
    /**
     * The generated setter is renamed so it does not clash on the JVM with the explicit
     * setCachedFrequency method below, which has the same signature.
     */
    @set:JvmName("setCachedFrequencyProp")
    var cachedFrequency: ConsoFrequency = ConsoFrequency.Daily

    /**
     * Renamed for the same reason as the setter above, since getPricings and getDefaultPricings
     * are declared as explicit functions.
     */
    @get:JvmName("getPricingsProp")
    var pricings: GetPricingsOutput? = null
    @get:JvmName("getDefaultPricingsProp")
    var defaultPricings: GetPricingsOutput? = null

    fun setCachedFrequency(frequency: ConsoFrequency) { cachedFrequency = frequency }
    fun getPricings() = pricings
    fun getDefaultPricings() = defaultPricings

    /**
     * Created on first use and shared by clearCache and startGetConsumptions, so clearDisposable
     * cancels the work of both.
     */
    private val disposable: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    fun clearCache() {
        cachedStartCalendar = null
        cachedEndCalendar = null
        cachedFrequency = ConsoFrequency.Daily
        clearPricings()
        // Removes the timestamp that startGetConsumptions saves on each non-mock call.
        LocalDataManager.getInstance().removeKey("keyConsoTimeStamp")
        // The book is destroyed asynchronously and both outcomes are ignored, so a read that
        // starts right after clearCache can still find old entries until the destroy completes.
        disposable.add(
            RxPaperHelper.destroyBook("consoBook")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        //Success
                    },
                    {
                        //Failure
                    }
                )
        )
    }

    fun clearDisposable() {
        // clear() disposes every tracked subscription but leaves the container usable, so later
        // calls can still add work. This can cancel a pending book destroy or a response write.
        disposable.clear()
    }

    fun clearPricings() {
        defaultPricings = null
        pricings = null
    }

    fun getColorForPosition(position: Int): Int {
        // Only the upper bound is checked, so position must be zero or more. For example, position
        // 25 gives colors[0] and position 3 gives colors[3].
        return colors[if (position >= colors.size) 0 else position]
    }

    /**
     * Tariff names must match exactly. An unknown electricity tariff, or any type other than
     * Electricity, Gas or Oil, falls back to colors[6].
     */
    fun getColorForType(type: ConsumptionType, tariff: String): Int {
        return when (type) {
            ConsumptionType.Electricity -> {
                when (tariff) {
                    "Base" -> R.color.conso_color_base
                    "Tariff1" -> R.color.hc
                    "Tariff2" -> R.color.hp
                    else -> colors[6]
                }
            }
            ConsumptionType.Gas -> R.color.conso_color_gas
            ConsumptionType.Oil -> R.color.conso_color_oil
            else -> {
                colors[6]
            }
        }
    }

    fun startGetConsumptions(userId: String, gatewayId: String, fromDate:Long? = null, toDate: Long? = null, frequency: ConsoFrequency? = null, consumptionType: ConsumptionType? = null, category: ConsumptionCategory? = null, callback: SoapCallback<GetConsumptionsOutput>) {
        if (MOCK_DATA) {
            callback.onSuccess(getMockedConsumption(frequency))
        } else {
            // The timestamp is saved before the cache lookup, so it changes even when the result
            // comes from the book.
            LocalDataManager.getInstance().saveCrypte("keyConsoTimeStamp", Calendar.getInstance().timeInMillis.toString())

            // The cache key starts with the frequency name only when a date bound is missing.
            // Otherwise both bounds start the key, even if null. For example, fromDate=1000 and
            // toDate=2000 give "1000 to 2000", and no frequency with no dates gives "null to null".
            // The type and category are then appended, even if null.
            val baseKey = if (frequency != null && (fromDate == null || toDate == null)) {
                frequency.toString()
            } else {
                "$fromDate to $toDate"
            }
            // For example, fromDate=1000 and toDate=2000 give a key starting with "1000 to 2000",
            // followed by the string forms of the type and category.
            val key = "$baseKey $consumptionType $category"
            // A successful read answers from the book with no network call. Any read error,
            // whatever its cause, leads to a fresh request.
            disposable.add(
                RxPaperHelper.readData<GetConsumptionsOutput>("consoBook", key)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            callback.onSuccess(it)
                        },
                        {
                            ASoapManager.getInstance()
                                .startRequest(GetConsumptionsRequest(userId, gatewayId, fromDate, toDate, frequency, consumptionType, category), object : SoapCallback<GetConsumptionsOutput> {
                                    override fun onSuccess(result: GetConsumptionsOutput?) {
                                        result?.let {
                                            // The write has no subscribeOn and is not awaited, and
                                            // its failures are only printed. The caller is
                                            // answered immediately, so a failed write just means
                                            // the next call requests again.
                                            disposable.add(
                                                RxPaperHelper.writeData("consoBook", key, it)
                                                    .subscribe(
                                                        {

                                                        },
                                                        {
                                                            it.printStackTrace()
                                                        }
                                                    )
                                            )
                                            callback.onSuccess(it)
                                        }
                                            ?: callback.onError(MiddlewareError())
                                    }

                                    override fun onError(error: MiddlewareError) {
                                        callback.onError(error)
                                    }
                                }, GetConsumptionsOutput::class.java)
                        }
                    )
            )

        }
    }

    /**
     * The callback may be null, which lets callers prefetch into the in-memory cache. forceRefresh
     * clears the cache before the check, which forces a new request.
     */
    fun startGetPricings(userId: String, gatewayId: String, callback: SoapCallback<GetPricingsOutput>?, forceRefresh: Boolean = false) {
        if (forceRefresh) {
            pricings = null
        }
        pricings?.let {
            callback?.onSuccess(it)
            return
        }
        ASoapManager.getInstance().startRequest(GetPricingsRequest(userId, gatewayId), object : SoapCallback<GetPricingsOutput> {
            override fun onSuccess(result: GetPricingsOutput?) {
                // A null result is stored too, and since the null check above then fails, the next
                // call requests again.
                pricings = result
                callback?.onSuccess(result)
            }

            override fun onError(error: MiddlewareError) {
                callback?.onError(error)
            }
        }, GetPricingsOutput::class.java)
    }

    /**
     * Same flow as startGetPricings, but it uses the separate defaultPricings cache and
     * forceRefresh has no default value.
     */
    fun startGetDefaultPricings(userId: String, gatewayId: String, callback: SoapCallback<GetPricingsOutput>?, forceRefresh: Boolean) {
        if (forceRefresh) {
            defaultPricings = null
        }
        defaultPricings?.let {
            callback?.onSuccess(it)
            return
        }
        ASoapManager.getInstance().startRequest(GetDefaultPricingsRequest(userId, gatewayId), object : SoapCallback<GetPricingsOutput> {
            override fun onSuccess(result: GetPricingsOutput?) {
                defaultPricings = result
                callback?.onSuccess(result)
            }

            override fun onError(error: MiddlewareError) {
                callback?.onError(error)
            }
        }, GetPricingsOutput::class.java)
    }

    fun startSetPricings(userId: String, gatewayId: String, pricing: Pricing, callback: SoapCallback<GetPricingsOutput>?) {
        // The request goes straight to ASoapManager and does not touch pricings. A later
        // startGetPricings still returns the earlier cached value unless forceRefresh is true.
        ASoapManager.getInstance().startRequest(SetPricingsRequest(userId, gatewayId, pricing), callback, GetPricingsOutput::class.java)
    }

    fun hasConso(consumptionType: ConsumptionType? = null): Boolean {
        return if (MOCK_DATA) {
            true
        } else {
            if (consumptionType != null) {
                // This inner return exits hasConso directly with the result of the matching case.
                return when (consumptionType) {
                    ConsumptionType.Electricity -> SensorHelper.getAllMultimeterElectricSensors().isNotEmpty() || DeviceHelper.getDHWCumulativeElectricPowerConsumptionSensors().isNotEmpty()
                    // Gas and Oil share the same gas sensors and are split by the
                    // core:MeasuredValueType attribute. A sensor with no such attribute counts as
                    // Gas, because null differs from "core:VolumeInLiter".
                    ConsumptionType.Gas -> SensorHelper.getAllGazSensors().filter {
                        it.findAttributeWithName("core:MeasuredValueType")?.value != "core:VolumeInLiter"
                    }.isNotEmpty()
                    ConsumptionType.Oil -> SensorHelper.getAllGazSensors().any {
                        it.findAttributeWithName("core:MeasuredValueType")?.value == "core:VolumeInLiter"
                    }
                    // Water is judged from the same DHW electric sensors that also count toward
                    // Electricity.
                    ConsumptionType.Water -> DeviceHelper.getDHWCumulativeElectricPowerConsumptionSensors().isNotEmpty()
                    else -> false
                }
            } else {
                // With no type given, any electric, DHW, VMC or gas sensor is enough. VMC devices
                // count only in this branch.
                SensorHelper.getAllMultimeterElectricSensors().isNotEmpty() || DeviceHelper.getDHWCumulativeElectricPowerConsumptionSensors().isNotEmpty() || DeviceHelper.getVMCDevices().isNotEmpty() || SensorHelper.getAllGazSensors().isNotEmpty()
            }
        }
    }

    private fun getMockedConsumption(frequency: ConsoFrequency?): GetConsumptionsOutput? {
        // With a null frequency this returns null, and startGetConsumptions passes that null
        // straight to onSuccess.
        frequency?.let {
            val currentCalendar = Calendar.getInstance()

            val consumptions = arrayListOf<Consumption>()
            // Each IHomeDevice is later cast to Device, so every setup IHomeDevice is expected to
            // be a Device.
            DeviceManager.getInstance().getAllSetupDevices().filterIsInstance<IHomeDevice>().forEach { homeDevice ->
                //Get Periodicities
                val consumptionsPeriodicities = arrayListOf<ConsumptionPeriodicity>()
                // downTo is inclusive, so Monthly and Yearly give 7 points, Daily gives 30 points,
                // and any other frequency gives a single point.
                var range = when (frequency) {
                    ConsoFrequency.Monthly, ConsoFrequency.Yearly -> 6
                    ConsoFrequency.Daily -> 29
                    else -> 0
                }

                val calendar = Calendar.getInstance()
                // Each device starts from the same captured time, so all devices share the same
                // timestamps.
                calendar.timeInMillis = currentCalendar.timeInMillis

                range.downTo(0).forEach {
                    // Timestamps are in seconds. Each step adds three entries with the same
                    // timestamp: base, off-peak, and off-peak full hours.
                    val timeStamp = calendar.timeInMillis / 1000
                    consumptionsPeriodicities.add(ConsumptionPeriodicity(generateRandomConsoDetail(TariffMode.Base, false), timeStamp))
                    consumptionsPeriodicities.add(ConsumptionPeriodicity(generateRandomConsoDetail(TariffMode.OffPeakHours, false), timeStamp))
                    consumptionsPeriodicities.add(ConsumptionPeriodicity(generateRandomConsoDetail(TariffMode.OffPeakHours, true), timeStamp))

                    // The calendar steps backward, so the list runs newest first until it is
                    // reversed when the Consumption is built. For other frequencies the calendar
                    // is not moved, which is harmless because only one step runs.
                    when(frequency) {
                        ConsoFrequency.Yearly -> {
                            calendar.add(Calendar.YEAR, -1)
                        }
                        ConsoFrequency.Monthly -> {
                            calendar.add(Calendar.MONTH, -1)
                        }
                        ConsoFrequency.Daily -> {
                            calendar.add(Calendar.DAY_OF_MONTH, -1)
                        }
                        else -> {

                        }
                    }
                }

                //Creating Consumption Object
                consumptions.add(
                    Consumption(
                        (homeDevice as Device).deviceUrl, homeDevice.label, consumptionsPeriodicities.reversed(),
                        ConsumptionType.Electricity, getConsumptionCategory(homeDevice)
                    )
                )
            }
            return GetConsumptionsOutput(consumptions)
        }

        return null
    }

    /**
     * DomesticHotWaterProduction is checked first, so a device that is both types is classed as
     * DHW.
     */
    private fun getConsumptionCategory(device: Device): ConsumptionCategory {
        return if (device is DomesticHotWaterProduction) {
            ConsumptionCategory.DHW
        } else if (device is AtlanticPassAPCHeatPump) {
            ConsumptionCategory.Heating
        } else {
            ConsumptionCategory.Total
        }
    }

    /**
     * 0..10 is inclusive, so each call returns 11 details.
     */
    private fun generateRandomConsoDetail(tariffMode: TariffMode, isFullHours: Boolean): List<ConsumptionDetail> {
        val list = arrayListOf<ConsumptionDetail>()

        (0..10).forEach {
            // nextFloat is in [0, 1), so the value is in [1, 50). For example, 0.5 gives 25.5 kWh.
            val value = Random.nextFloat() * 49.0f + 1.0f
            // Falls back to a price of 1.0 when no default pricing exists, making the cost equal
            // to the value. With a price of 0.2, a value of 25.5 costs 5.1.
            val price = TariffHelper.getDefaultPricing(ConsumptionType.Electricity, tariffMode, isFullHours) ?: 1.0f
            list.add(ConsumptionDetail(TariffHelper.getTariffLabel(tariffMode, isFullHours), value, ConsumptionUnit.KilowattHour, ConsumptionProfil.Eco, value * price, ConsoHelper.getCurrencySymbol()))
        }

        return list
    }
}
