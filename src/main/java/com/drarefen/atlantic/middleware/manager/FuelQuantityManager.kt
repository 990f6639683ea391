/*
 * Sends fuel-oil tank requests through ASoapManager and keeps remainingQuantity as a local copy of
 * the tank's filling value. The reset and read calls update that copy before forwarding the reply,
 * so the caller's callback already sees the new value. Errors are forwarded unchanged and leave
 * the copy as it was. Setting the capacity writes it onto the current account instead. The set and
 * reset calls take their ids from MiddlewareHelper, while the read call needs them passed in.
 */
package com.drarefen.atlantic.middleware.manager

import com.drarefen.atlantic.managers.ATAccountManager
import com.drarefen.atlantic.helpers.DeviceHelper
import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.output.GetFuelOilTankFillingRateOutput
import com.drarefen.atlantic.middleware.model.output.ResultOutput
import com.drarefen.atlantic.middleware.request.soap.setup.GetFuelOilTankFillingRateRequest
import com.drarefen.atlantic.middleware.request.soap.setup.ResetFuelOilTankFillingValueRequest
import com.drarefen.atlantic.middleware.request.soap.setup.SetFuelOilTankCapacityRequest
import kotlin.jvm.JvmStatic

class FuelQuantityManager private constructor() {

    /**
     * Stays 0 until a reset or read succeeds, and only this class can change it.
     */
    var remainingQuantity : Int = 0
        private set

    fun startSetFuelCapacity(capacity: Int, callback: SoapCallback<ResultOutput>?) {
        // The request is built inside this block, so when MiddlewareHelper does not hand over both
        // ids, nothing is sent and the callback is never called.
        MiddlewareHelper.ifHasCredentials { userId, gatewayId ->
            ASoapManager.getInstance().startRequest(
                SetFuelOilTankCapacityRequest(userId, gatewayId, capacity),
                object : SoapCallback<ResultOutput> {
                    override fun onSuccess(result: ResultOutput?) {
                        // The account is updated only when isDone is exactly true; a null result
                        // or false leaves it alone. The capacity is stored as text, so 1500
                        // becomes "1500".
                        if (result?.isDone == true) ATAccountManager.account?.setFuelOilTankCapacity(
                            capacity.toString())

                        callback?.onSuccess(result)
                    }

                    override fun onError(error: MiddlewareError?) {
                        callback?.onError(error)
                    }
                },
                ResultOutput::class.java
            )
        }
    }

    fun startResetFuelOilTankFillingRate(fillingRate: Int, callback: SoapCallback<ResultOutput>?) {
        MiddlewareHelper.ifHasCredentials { userId, gatewayId ->
            ASoapManager.getInstance().startRequest(
                ResetFuelOilTankFillingValueRequest(userId, gatewayId, fillingRate),
                object : SoapCallback<ResultOutput> {
                    override fun onSuccess(result: ResultOutput?) {
                        // The local copy takes the requested value rather than one read back from
                        // the tank, so resetting to 80 leaves remainingQuantity at 80.
                        if (result?.isDone == true) remainingQuantity = fillingRate

                        callback?.onSuccess(result)
                    }

                    override fun onError(error: MiddlewareError?) {
                        callback?.onError(error)
                    }
                },
                ResultOutput::class.java
            )
        }
    }

    fun shouldGetFuelOilTankFillingRate(): Boolean = DeviceHelper.containsPACHybrid()

    fun startGetFuelOilTankFillingRate(userId: String, gatewayId: String, callback: SoapCallback<GetFuelOilTankFillingRateOutput>?) {
        ASoapManager.getInstance().startRequest(
            GetFuelOilTankFillingRateRequest(userId, gatewayId),
            object : SoapCallback<GetFuelOilTankFillingRateOutput> {
                override fun onSuccess(result: GetFuelOilTankFillingRateOutput?) {
                    // A reply without a rate keeps the previous value rather than setting it back
                    // to 0.
                    result?.fuelOilTankFillingRate?.let { remainingQuantity = it }
                    callback?.onSuccess(result)
                }

                override fun onError(error: MiddlewareError?) {
                    callback?.onError(error)
                }
            },
            GetFuelOilTankFillingRateOutput::class.java
        )
    }

    companion object {
        @JvmStatic
        @get:JvmName("getInstanceProp")
        val instance: FuelQuantityManager by lazy { FuelQuantityManager() }
        @JvmStatic
        fun getInstance(): FuelQuantityManager = instance
    }
}
