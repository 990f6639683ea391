/*
 * Sets up an assisted heating program for a place and reports each stage to one listener. The
 * singleton stores the listener, place and device URLs when startProcess runs, and later
 * asynchronous callbacks read those fields. If the place has no assisted calendar rule yet, the
 * flow runs in order: operating-mode commands through ExecutionManager, then the SOAP call that
 * sends the program, then (for AUTO and PROG) time-program commands to the devices, then (for
 * AUTO) the calendar rule. If a rule already exists, only that rule is updated. A rule belongs to
 * a place when its JSON metadata has type "assistedProg" and that placeOID.
 */
package com.drarefen.atlantic.middleware.manager

import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.helpers.ActionHelper
import com.drarefen.atlantic.helpers.assistedtimeprogram.AssistedTimeProgramHelper
import com.drarefen.atlantic.managers.ATAccountManager
import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.model.AssistedTimeProgram
import com.drarefen.atlantic.middleware.model.DayTimeProgram
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.TimeProgram
import com.drarefen.atlantic.middleware.model.output.SetAssistedTimeProgramOutput
import com.drarefen.atlantic.middleware.request.soap.gateway.GetAssistedTimeProgramRequest
import com.drarefen.atlantic.middleware.request.soap.gateway.SetAssistedTimeProgramRequest
import com.drarefen.atlantic.models.DeviceMode
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.enums.EPExecutionState
import com.drarefen.epos.listeners.ExecutionManagerListener
import com.drarefen.epos.listeners.SingleAsyncOperationRunnable
import com.drarefen.epos.manager.CalendarRuleManager
import com.drarefen.epos.manager.ExecutionManager
import com.drarefen.epos.manager.GatewayManager
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.ActionGroup
import com.drarefen.epos.models.CalendarDay
import com.drarefen.epos.models.CalendarDayActionTrigger
import com.drarefen.epos.models.CalendarRuleSpecificDay
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.FailedCommand
import com.drarefen.epos.models.Place
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Calendar
import kotlin.jvm.JvmStatic

/**
 * The constructor is private, so the only instance is the lazily created one held by the companion
 * object.
 */
class AssistedTimeProgramManager private constructor() {

    companion object {
        const val TAG = "AssistedTPManager"
        /**
         * Renaming the property getter to getInstanceProp stops it clashing on the JVM with the
         * explicit getInstance(); both return the same lazy instance.
         */
        @JvmStatic
        @get:JvmName("getInstanceProp")
        val instance: AssistedTimeProgramManager by lazy { AssistedTimeProgramManager() }
        @JvmStatic
        fun getInstance(): AssistedTimeProgramManager = instance
    }

    //request timeprogram
    fun startGetAssistedTimeProgram(
            userId: String,
            gatewayId: String,
            callback: SoapCallback<AssistedTimeProgram>? = null) {
        // On success a non-null program is stored in AssistedTimeProgramHelper before the caller's
        // callback runs, so startProcess can later read it back from the helper. A null result is
        // still passed to the callback.
        val getAssistedTPRequest = GetAssistedTimeProgramRequest(userId, gatewayId)
        ASoapManager.getInstance().startRequest(getAssistedTPRequest, object : SoapCallback<AssistedTimeProgram> {
            override fun onSuccess(assistedTimeProgram: AssistedTimeProgram?) {
                if (assistedTimeProgram != null) {
                    AssistedTimeProgramHelper.initAssistedTimeProgram(assistedTimeProgram)
                }
                callback?.onSuccess(assistedTimeProgram)
            }

            override fun onError(error: MiddlewareError?) {
                callback?.onError(error)
            }
        },
                AssistedTimeProgram::class.java)
    }

    //set timeprogram
    private fun startSetAssistedTimeProgram(
            uid: String,
            gatewayId: String,
            assistedTimeProgram: AssistedTimeProgram,
            callback: SoapCallback<SetAssistedTimeProgramOutput>) {
        // The caller's callback is handed straight to ASoapManager, so sendAssistedTimeProgram
        // gets the raw output or MiddlewareError.
        ASoapManager.getInstance().startRequest(SetAssistedTimeProgramRequest(uid, gatewayId, assistedTimeProgram),
                callback,
                SetAssistedTimeProgramOutput::class.java)
    }

    /**
     * Each value names the stage a notification refers to. A false flag with a stage shows where
     * the chain stopped. FINISHED closes a run, and DELETE_RULE is reported only by deleteRule.
     */
    enum class AssistedTimeProgramStep {
        COMMANDS, MIDDLEWARE_ASSISTED_TIME_PROGRAM, DEVICE_TIME_PROGRAM, CALENDAR_RULE, FINISHED, DELETE_RULE
    }

    /**
     * There is a single listener slot: registering replaces any earlier listener, and notify
     * clears it after a FINISHED step.
     */
    private var mListener: AssistedTimeProgramListener? = null

    /**
     * mPlace and mDeviceUrls are captured by startProcess and read later by createRule and the
     * execution callbacks. Before startProcess has run, mPlace is null and createRule does
     * nothing.
     */
    private var mPlace: Place? = null
    private var mDeviceUrls = emptyList<String>()

    fun registerListener(listener: AssistedTimeProgramListener) {
        this.mListener = listener
    }

    fun unregisterListener() {
        this.mListener = null
    }

    /**
     * The listener is cleared after any FINISHED step, whether it succeeded or failed. A failure
     * at any other stage leaves it registered.
     */
    private fun notify(success: Boolean, step: AssistedTimeProgramStep) {
        mListener?.onAssistedTimeProgramStep(success, step)
        if (step == AssistedTimeProgramStep.FINISHED) unregisterListener()
    }

    //Event: create a handler to process all the services that are necessary to set up assisted mode
    //will spawn a bunch of network calls
    fun startProcess(listener: AssistedTimeProgramListener? = null) {
        // This overwrites the current listener even when null is passed. With no place, no device,
        // or a device mode other than BASIC, PROG or AUTO, nothing is sent and no step is
        // reported.
        mListener = listener
        mDeviceUrls = AssistedTimeProgramHelper.getDevice()?.i2GUrlsInSameRoom ?: emptyList()
        mPlace = AssistedTimeProgramHelper.place
        val assistedTimeProgram = AssistedTimeProgramHelper.getAssistedTimeProgram()

        mPlace?.let {
            // An existing assisted rule means the devices are already configured, so the commands
            // and the SOAP call are skipped and only the rule's devices are replaced.
            val rule = getRuleForPlace(it.placeOID) //if we find an existing assisted prog on the place
            if (rule != null) { //we just add the device to the existing rule (no commands needed)
                addDeviceToRule(it.placeOID, mDeviceUrls)
            } else { //we have to first send the commands
                AssistedTimeProgramHelper.getDevice()?.let { device ->
                    when (AssistedTimeProgramHelper.getDeviceMode()) { //then build the corresponding input for the proper mode
                        // BASIC keeps the device's current internal/external scheduling type. PROG
                        // and AUTO force the PROG operating mode with INTERNAL scheduling.
                        DeviceMode.BASIC -> {
                            val state = EPOSDevicesStates.AtlanticOperatingModeState.BASIC
                            val internalExternalSchedulingType = device.internalExternalSchedulingTypeState
                            configureMode(assistedTimeProgram, state, internalExternalSchedulingType)
                        }
                        DeviceMode.PROG, DeviceMode.AUTO -> configureMode(assistedTimeProgram, EPOSDevicesStates.AtlanticOperatingModeState.PROG, EPOSDevicesStates.AtlanticSchedulingTypeState.INTERNAL)
                        else -> {}
                    }
                }
            }
        }
    }

    //commands: set the operation mode
    private fun configureMode(
            assistedTimeProgram: AssistedTimeProgram,
            operatingModeState: EPOSDevicesStates.AtlanticOperatingModeState,
            schedulingType: EPOSDevicesStates.AtlanticSchedulingTypeState) {

        // Builds one action per device URL in the room, using the program's comfort and eco
        // temperatures. Occupancy detection is switched on only in AUTO mode.
        val action = getActionsForMode(AssistedTimeProgramHelper.getDevice()?.i2GUrlsInSameRoom ?: emptyList(),
                operatingModeState,
                schedulingType.toString(),
                assistedTimeProgram.comfortTemperature,
                assistedTimeProgram.ecoTemperature,
                AssistedTimeProgramHelper.getDeviceMode() == DeviceMode.AUTO
        )
        // The listener is registered under the uuid that apply returns, so only this execution's
        // outcome moves the chain on to the SOAP step.
        val executionUuid = ExecutionManager.getInstance().apply(action, "set device configuration", false, Atlantic.isInDemoMode())

        ExecutionManager.getInstance().registerListener(getExecutionManagerListener(assistedTimeProgram), executionUuid)
    }

    //TODO separate the response listeners
    private fun getExecutionManagerListener(assistedTimeProgram: AssistedTimeProgram) = object : ExecutionManagerListener {
        override fun onExecutionFailed(uuid: String, execId: String, failure: String?, failedCommands: MutableList<FailedCommand>?, error: EPError?) {
            notify(false, AssistedTimeProgramStep.COMMANDS)
        }

        override fun onExecutionCompleted(uuid: String, execId: String) {
            sendAssistedTimeProgram(assistedTimeProgram)
        }

        override fun onExecutionChangeState(uuid: String, execId: String, state: EPExecutionState) {

        }
    }

    //send assisted program
    private fun sendAssistedTimeProgram(assistedTimeProgram: AssistedTimeProgram) {
        // With no logged-in account email the method returns quietly, and the listener never hears
        // about this run.
        val uid = ATAccountManager.getAccount()?.email ?: return
        val gatewayId = GatewayManager.getInstance().currentGateWay?.gateWayId ?: ""

        //network call to send the assisted program, depending on the mode we'll get different outputs
        startSetAssistedTimeProgram(uid, gatewayId, assistedTimeProgram, object : SoapCallback<SetAssistedTimeProgramOutput> {

            override fun onSuccess(timeProgramOutput: SetAssistedTimeProgramOutput?) {
                // AUTO and PROG go on to push the returned day programs to the devices. If the
                // output is null in those modes, the chain stops and nothing is reported.
                if (assistedTimeProgram.deviceMode == DeviceMode.AUTO || assistedTimeProgram.deviceMode == DeviceMode.PROG) { //if it's auto or prog, then we'll need to set the timer program on the device... more commands
                    timeProgramOutput?.let {//and the return should not be empty
                        setDeviceTimeProgram(mDeviceUrls, assistedTimeProgram, it)
                    }
                } else {//on basic mode, we're done
                    notify(true, AssistedTimeProgramStep.FINISHED)
                }
            }

            override fun onError(error: MiddlewareError?) {
                // fault code 706 is treated as a success
                if (error != null && error.gamFaultCode == 706) {
                    notify(true, AssistedTimeProgramStep.FINISHED)
                } else {
                    notify(false, AssistedTimeProgramStep.MIDDLEWARE_ASSISTED_TIME_PROGRAM)
                }
            }
        })
    }

    //Event: place an event listener on this place, on assisted prog sent
    fun createRule(deviceUrls: List<String>) {

        // In the chain this is called after the device time program completes in AUTO mode, with
        // the stored mDeviceUrls.
        if (deviceUrls.isEmpty()) {//if we don't have a selected device
            notify(false, AssistedTimeProgramStep.CALENDAR_RULE)//send a false notification
            return
        }

        //add 1 week to current date
        val cal = Calendar.getInstance()
        // Calendar.add rolls over the month: the 28th of a 30-day month becomes the 5th of the
        // next month.
        cal.add(Calendar.DAY_OF_MONTH, 7)
        val date = cal.time

        // The metadata lets getRuleForPlace find this rule later. The local calendar day holds the
        // AUTO-mode actions for the given devices.
        val calendarRuleSpecificDay = CalendarRuleSpecificDay(date)
        calendarRuleSpecificDay.metadata = getCalendarRuleMetadata()
        calendarRuleSpecificDay.localCalendarDay = getLocalCalendarDay(deviceUrls)
        calendarRuleSpecificDay.isFinalRule = false

        // The place is checked again so a rule is never created twice. When one already exists,
        // its devices are replaced by mDeviceUrls instead of by the deviceUrls argument.
        mPlace?.let {
            val rule = getRuleForPlace(it.placeOID)
            if (rule != null) {
                addDeviceToRule(it.placeOID, mDeviceUrls)
            } else {
                CalendarRuleManager.getInstance().createCalendarRuleSpecific(calendarRuleSpecificDay, object : SingleAsyncOperationRunnable {
                    override fun run(success: Boolean, actionGroupOID: String?, error: EPError?) {
                        notify(success, AssistedTimeProgramStep.FINISHED)
                    }
                })
            }
        }
    }

    /**
     * Produces, for example, {"type":"assistedProg","version":1,"placeOID":<the place OID>}. The
     * placeOID key is omitted when no place is stored.
     */
    private fun getCalendarRuleMetadata(): String {
        val metadata = JSONObject()
        metadata.put("type", "assistedProg")
        metadata.put("version", 1)
        mPlace?.let {
            metadata.put("placeOID", it.placeOID)
        }
        return metadata.toString()
    }

    /**
     * Returns null for an empty list. Otherwise it builds a day with a single trigger whose action
     * group puts every listed device into AUTO mode.
     */
    private fun getLocalCalendarDay(deviceUrls: List<String>): CalendarDay? {
        if (deviceUrls.isEmpty()) {
            return null
        }
        val calendarDay = CalendarDay()

        val actionTrigger = CalendarDayActionTrigger()

        val actionGroupBuilder = ActionGroup.Builder()
        // Only the operating mode is passed. The default scheduling type and -1 temperatures add
        // no temperature commands, and occupancy is left untouched.
        actionGroupBuilder.setActions(getActionsForMode(deviceUrls, EPOSDevicesStates.AtlanticOperatingModeState.AUTO, setOccupationDetector = false))
        actionTrigger.localActionGroup = actionGroupBuilder.build()

        calendarDay.addActionTrigger(actionTrigger)
        return calendarDay
    }

    //Create 1 action per device with all the commands
    private fun getActionsForMode(deviceUrls: List<String>,
                                  operatingModeState: EPOSDevicesStates.AtlanticOperatingModeState,
                                  schedulingType: String = "",
                                  comfortTemperature: Float = -1f,
                                  ecoTemperature: Float = -1f,
                                  setOccupationDetector: Boolean
    ): List<Action> {

        //create 1 action per url, but same commands
        val commands = arrayListOf<Command>()
        // The operating-mode command is added only when DeviceCommandUtils returns one. Otherwise
        // the list may end up with temperature or occupancy commands only.
        val operatingModeCommand = DeviceCommandUtils.getCommandForOperatingMode(operatingModeState, schedulingType)
        if (operatingModeCommand != null)
            commands.add(operatingModeCommand)
        //-1 means the temperature is not set
        if (comfortTemperature != -1f || comfortTemperature == Float.MAX_VALUE) {
            // Example: comfort 21 and eco 17 give a target-temperature command of 21 and a
            // set-point lowering command of 4 (21 minus 17).
            commands.add(DeviceCommandUtils.getCommandForTargetTemperature(comfortTemperature))
        }

        if (ecoTemperature != -1f || ecoTemperature == Float.MAX_VALUE) {
            commands.add(DeviceCommandUtils.getCommandForSetPointLoweringTemperature(comfortTemperature - ecoTemperature))
        }

        if (setOccupationDetector) {
            commands.add(DeviceCommandUtils.getCommandForOccupancyActivation(true))
        }

        //one action per selected device in the place
        val actions = arrayListOf<Action>()
        for (deviceUrl in deviceUrls) {
            val action = Action(deviceUrl)
            // Every action gets the same list instance, so changing one action's commands changes
            // them for all devices. For example, two URLs with occupancy on give two actions
            // sharing up to four commands.
            action.commands = commands
            actions.add(action)
        }
        return actions
    }

    //utility methods
    //Event: check for an event already configured for this place
    fun isPlaceInAssistedMode(placeOID: String): Boolean {
        // True whenever any non-deprecated calendar rule carries assisted metadata for this place.
        return getRuleForPlace(placeOID) != null
    }

    //we try to get the rule from a location and if we get one, then the place is already in assisted mode
    //that way we avoid the device config, etc
    fun getRuleForPlace(placeOID: String): CalendarRuleSpecificDay? {
        // Scans every calendar rule, skips deprecated ones and returns clone() of the first one
        // whose metadata matches. Null metadata becomes "", which org.json rejects with a
        // JSONException, so such rules never match. Callers set fields on the returned object and
        // pass it to updateCalendarRuleSpecific.
        return CalendarRuleManager.getInstance()
                .allCalendarRuleSpecificDay
                .filterNot { it.isDeprecated }
                .find {
                    try {//find a rule whose metadata matches this place and the assisted prog type
                        val metadataObject = JSONObject(it.metadata ?: "")
                        metadataObject.optString("placeOID", "") == placeOID && metadataObject.optString("type") == "assistedProg"
                    } catch (e: JSONException) {
                        false
                    } //and return false if the metadata can't be parsed
                }?.clone()
    }

    /**
     * The rule's local calendar day is rebuilt from deviceUrls alone, so devices that were in the
     * rule but are not in the list drop out. An empty list reports FINISHED without any update,
     * and a missing rule reports nothing.
     */
    private fun addDeviceToRule(placeOID: String, deviceUrls: List<String>) {
        val rule = getRuleForPlace(placeOID)

        rule?.let {
            if (deviceUrls.isEmpty()) {
                notify(true, AssistedTimeProgramStep.FINISHED) //just notify that it is done, we already have an existing rule
            } else {
                rule.localCalendarDay = getLocalCalendarDay(deviceUrls)//a fresh new one
                rule.isFinalRule = false
                CalendarRuleManager.getInstance().updateCalendarRuleSpecific(
                        rule,
                        object : SingleAsyncOperationRunnable {
                            override fun run(success: Boolean, actionGroupOID: String?, error: EPError?) {
                                notify(success, AssistedTimeProgramStep.FINISHED)
                            }
                        })
            }
        }
    }

    /**
     * Example: a rule with devices [a, b] minus a is updated to [b], while [a] minus a deletes the
     * rule. Removing a URL that is not in the rule still sends an update with the same devices.
     */
    fun removeDeviceFromRule(deviceUrl: String, placeOID: String) {
        val rule = getRuleForPlace(placeOID)
        rule?.let {
            // Get the list of device currently in the rule
            val deviceUrls = getDevicesUrlFromCalendarRule(it)
            // If there is no device in the rule, there is nothing to remove
            if (deviceUrls.isEmpty()) {
                notify(true, AssistedTimeProgramStep.FINISHED)
            } else {
                // Create a new list without the device which needs to be removed
                val deviceUrlsForRule = deviceUrls.filterNot { url -> url == deviceUrl }
                // If the new list is empty, delete the rule
                if (deviceUrlsForRule.isEmpty()) {
                    // Deletion reports DELETE_RULE rather than FINISHED, so the current listener
                    // stays registered after this path.
                    deleteRule(placeOID, mListener)
                } else {
                    // Update the rule with the new list
                    it.localCalendarDay = getLocalCalendarDay(deviceUrlsForRule)
                    it.isFinalRule = false
                    CalendarRuleManager.getInstance().updateCalendarRuleSpecific(
                            it,
                            object : SingleAsyncOperationRunnable {
                                override fun run(success: Boolean, actionGroupOID: String?, error: EPError?) {
                                    notify(success, AssistedTimeProgramStep.FINISHED) }
                            })
                }
            }
        }
    }

    /**
     * The result goes directly to the given listener and bypasses notify, so mListener is left as
     * it is. When the place has no rule, nothing is reported.
     */
    fun deleteRule(placeOID: String, listener: AssistedTimeProgramListener?) {
        val rule = getRuleForPlace(placeOID)
        rule?.let {
            CalendarRuleManager.getInstance().deleteCalendarRule(it.oid, object : SingleAsyncOperationRunnable {
                override fun run(success: Boolean, actionGroupOID: String?, error: EPError?) {
                    listener?.onAssistedTimeProgramStep(success, AssistedTimeProgramStep.DELETE_RULE)
                }
            })
        }
    }

    /**
     * Collects the device URL of every action in every trigger's local action group, in order and
     * keeping duplicates. It returns an empty list when the rule has no local calendar day.
     */
    private fun getDevicesUrlFromCalendarRule(calendarRuleSpecific: CalendarRuleSpecificDay): List<String> {
        val calendarDay = calendarRuleSpecific.localCalendarDay
        val urls: MutableList<String> = ArrayList()
        val actionTriggers = calendarDay?.listActions
        if (actionTriggers != null) {
            for (actionTrigger in actionTriggers){
                urls.addAll(actionTrigger?.localActionGroup?.actions?.map { it.deviceUrl } ?: emptyList())
            }
        }
        return urls
    }

    // part 2 of set device time program: internal device time program
    fun setDeviceTimeProgram(
            deviceUrls: List<String>,
            assistedTimeProgram: AssistedTimeProgram,
            timeProgramOutput: SetAssistedTimeProgramOutput) {

        val actions = arrayListOf<Action>()

        // 1 command for setting timeprogram state and 1 for initiating the heating level refresh
        val commands = arrayListOf<Command>()
        // Each device gets the day programs serialized as a JSON string, followed by a command
        // that refreshes its heating level.
        commands.add(DeviceCommandUtils.getCommandForTimeProgramState(getTimeProgram(timeProgramOutput.dayTimePrograms).toString()))
        commands.add(DeviceCommandUtils.getCommandForRefreshHeatingLevel())

        actions.addAll(ActionHelper.getActionsFromCommands(commands, deviceUrls))

        // If ActionHelper builds no actions, the step fails at once and nothing is executed.
        if (actions.isEmpty()) {
            notify(false, AssistedTimeProgramStep.DEVICE_TIME_PROGRAM)
        } else {
            val executionUuid = ExecutionManager.getInstance().apply(actions, "Set assisted time program", false, Atlantic.isInDemoMode())
            ExecutionManager.getInstance().registerListener(object : ExecutionManagerListener {
                override fun onExecutionFailed(uuid: String, execId: String, failure: String?, failedCommands: MutableList<FailedCommand>?, error: EPError?) {
                    notify(false, AssistedTimeProgramStep.DEVICE_TIME_PROGRAM)
                }

                override fun onExecutionCompleted(uuid: String, execId: String) {
                    // On completion, AUTO goes on to createRule with the stored mDeviceUrls rather
                    // than the deviceUrls argument. PROG ends the run here.
                    if (assistedTimeProgram.deviceMode == DeviceMode.AUTO) {
                        createRule(mDeviceUrls)
                    } else {
                        notify(true, AssistedTimeProgramStep.FINISHED)//on prog mode, we notify that it's done
                    }
                }

                override fun onExecutionChangeState(uuid: String, execId: String, state: EPExecutionState) {
                }

            }, executionUuid)
        }
    }

    /**
     * Produces one object per day, keyed by dayOfWeek, whose value lists that day's slots, for
     * example [{<dayOfWeek>:[{"start":<startTime>,"end":<endTime>}]}]. On a JSONException the
     * stack trace is printed and the days added so far are returned.
     */
    private fun getTimeProgram(dayTimePrograms: List<DayTimeProgram>): JSONArray {
        val jsonArray = JSONArray()
        try {
            for (timeProgram in dayTimePrograms) {
                val jsonObject = JSONObject()
                val daysObject: JSONArray = JSONArray()
                for (startEnd: TimeProgram in timeProgram.timePrograms) {
                    val timeSlotObject: JSONObject = JSONObject()
                    timeSlotObject.put("start", startEnd.startTime)
                    timeSlotObject.put("end", startEnd.endTime)
                    daysObject.put(timeSlotObject)
                }
                jsonObject.put(timeProgram.dayOfWeek, daysObject)
                jsonArray.put(jsonObject)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonArray
    }

    //interface for callback of the calling class
    interface AssistedTimeProgramListener {
        /**
         * Receives each stage outcome. After a FINISHED call made through notify the listener is
         * unregistered, so it must be registered again for the next run.
         */
        fun onAssistedTimeProgramStep(success: Boolean, step: AssistedTimeProgramStep)
    }
}
