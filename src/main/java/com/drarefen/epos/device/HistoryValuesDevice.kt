package com.drarefen.epos.device

import com.drarefen.epos.manager.SensorHistoryValuesManager
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Protocol

interface HistoryValuesDevice {

    /**
     * Send a request to retrieve history values
     */
    fun requestDailyHistoryValues(from: Long, to: Long)

    /**
     * Send a request to retrieve history values
     */
    fun requestHistoryValues(from: Long, to: Long)

    /**
     * Send a request to retrieve monthly history values
     */
    fun requestMonthlyHistoryValues(from: Long, to: Long)

    /**
     * For devices having multiples sensors associated, sends a unique
     * request to retrieve the values for every sensors associated.
     */
    fun requestStackedDailyHistoryValues(from: Long, to: Long)

    /**
     * Same as stackedDailyRequest but not restricted to the daily period.
     */
    fun requestStackedHistoryValues(from: Long, to: Long)

    /**
     * For devices having multiples sensors associated, sends a unique
     * request to retrieve the values for every sensors associated.
     */
    fun requestStackedMonthlyHistoryValues(from: Long, to: Long)

    /**
     * Send a request to retrieve history values
     */
    fun requestStatesHistoryValues(from: Long, to: Long)

    /**
     * Builds the action retrieving the history of a state, for Wiser sensors only.
     *
     * @param granularity - period for the historical data wanted
     * @param stateName - name of the state which will have historical data
     *
     * @return [Action] with the command to retrieve the historical data for the wanted [granularity],
     * or null when this device is not a Wiser sensor
     */
    fun getActionForStateHistory(stateName: String, from: Long, to: Long, granularity: SensorHistoryValuesManager.HistoryType): Action? {
        // Only a Sensor can build this action, so any other implementer gets null.
        val device: Sensor? = this as? Sensor
        device?.let {
            // A sensor on any protocol other than Wiser also gets null.
            if (it.isProtocol(Protocol.WISER)) {
                val action = Action(it.getDeviceUrl())
                // ANNUALLY reuses "month", so a yearly range is requested as monthly points. Any
                // other HistoryType falls back to "day".
                val gran = when(granularity) {
                    SensorHistoryValuesManager.HistoryType.HOURLY -> "hour"
                    SensorHistoryValuesManager.HistoryType.DAILY -> "day"
                    SensorHistoryValuesManager.HistoryType.MONTHLY -> "month"
                    SensorHistoryValuesManager.HistoryType.ANNUALLY -> "month"
                    else -> "day"
                }
                // from and to are passed on unchanged, and the action carries this single command.
                action.addCommand(DeviceCommandUtils.getCommandForGetHistory(from, to, gran))
                return action
            }
        }
        return null
    }
}
