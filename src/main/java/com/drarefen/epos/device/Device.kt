package com.drarefen.epos.device

import android.os.Handler
import android.os.Looper
import com.drarefen.epos.device.overkiz.AtlanticPassAPCHeatPump
import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.extension.device.DeviceParser
import com.drarefen.epos.extension.device.applyStartIdentify
import com.drarefen.epos.extension.device.applyStopIdentify
import com.drarefen.epos.extension.device.deviceGateway
import com.drarefen.epos.extension.device.deviceNode
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.EPPlaceManager
import com.drarefen.epos.manager.ExecutionManager
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DelayCommand
import com.drarefen.epos.models.DeviceAttribute
import com.drarefen.epos.models.DeviceCommandDefinition
import com.drarefen.epos.models.DeviceModel
import com.drarefen.epos.models.DeviceState
import com.drarefen.epos.models.Place
import com.drarefen.epos.models.Protocol
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Base class of every device of the setup.
 *
 * Built from the device JSON of the setup (see [DeviceFactory]). Each subclass tells through
 * [getStateFromCommandList] which states its commands lead to: applying a command records those
 * states as expected right away, so the device shows them before the gateway confirms them.
 *
 * @param jsonObject The data returned from the server
 */
abstract class Device(jsonObject: JSONObject?) : IDevice {

    // --
    // region -- Properties
    // --

    private val url: String = DeviceParser.parseDeviceUrl(jsonObject)

    var label: String = jsonObject?.optString("label") ?: ""

    /**
     * Widget name, which also names the device class
     */
    var widget: String = DeviceParser.parseWidgetName(jsonObject)

    var controllable: String = DeviceParser.parseControllable(jsonObject)

    var uiClass: String = DeviceParser.parseUiClassName(jsonObject)

    /**
     * OID of the place the device is in
     */
    var placeOID: String = jsonObject?.optString("placeOID") ?: ""

    var metadata: String = jsonObject?.optString("metadata") ?: ""

    var deviceType: DeviceType = DeviceType.fromValue(jsonObject?.optInt("type") ?: 0)

    /**
     * Creation time in milliseconds
     */
    val creationTime: Long = jsonObject?.optLong("creationTime") ?: 0

    var isEnabled: Boolean = jsonObject?.optBoolean("enabled", true) ?: true

    var isAvailable: Boolean = jsonObject?.optBoolean("available", true) ?: true

    /**
     * TRUE while an execution runs on this device
     */
    open var isExecuting: Boolean = false

    /**
     * OIDs of the zones the device belongs to
     */
    val zoneOIDList: MutableList<String> = mutableListOf()

    /**
     * Last part of the device URL, e.g. "12345678#1"
     */
    val deviceId: String
        get() = deviceUrl.substringAfterLast('/')

    private val _deviceStates: MutableList<DeviceState> =
        CopyOnWriteArrayList(DeviceParser.parseDeviceStates(jsonObject?.optJSONArray("states")))

    /**
     * Current states of the device, one per name
     */
    val deviceStates: List<DeviceState>
        get() = _deviceStates

    val deviceAttributes: List<DeviceAttribute> =
        DeviceParser.parseDeviceAttributes(jsonObject?.optJSONArray("attributes"))

    /**
     * The other devices of the same product: those whose URL has the same part before "#", e.g.
     * the zones, hot water and sensors of a heat pump "io://1234-5678-9012/12345678#1"
     */
    val associatedDevice: List<Device>
        get() {
            val base = deviceUrl.substringBefore('#')
            return ArrayList(DeviceManager.getInstance().devices).filter {
                it.deviceUrl != deviceUrl && it.deviceUrl.substringBefore('#') == base
            }
        }

    /**
     * The main component of the product ("#1" of the same URL), the device itself for a main
     * component; null when it is not in the setup
     */
    fun getParentDevice(): Device? =
        DeviceManager.getInstance().getDeviceByUrl(deviceUrl.substringBefore('#') + "#1")

    /**
     * Model of the product, named by "io:ModelState"; null when the device reports none
     */
    val deviceModel: DeviceModel?
        get() = getValueForDeviceStateName("io:ModelState")
            ?.let { DeviceModel(it, widget == AtlanticPassAPCHeatPump.BOILER_WIDGET) }

    /**
     * Commands the device definition declares
     */
    val commandDefinitions: List<DeviceCommandDefinition> =
        DeviceParser.parseDeviceCommandDefinition(jsonObject?.optJSONObject("definition"))

    /**
     * Failure type reported by the last execution on this device, and its time
     */
    var failureType: String? = null
        private set
    var failureTime: Long = 0
        private set

    // --
    // endregion -- Properties
    // --

    // --
    // region -- States and attributes
    // --

    override fun findStateWithName(name: String): DeviceState? = _deviceStates.firstOrNull { it.name == name }

    fun findAttributeWithName(name: String): DeviceAttribute? = deviceAttributes.firstOrNull { it.name == name }

    /**
     * Stores a state received for this device. Subclasses hook in here.
     */
    open fun addState(state: DeviceState?) {
        addOrUpdateState(state)
    }

    /**
     * Replaces the state with the same name, or adds it. A null state is ignored.
     */
    open fun addOrUpdateState(state: DeviceState?) {
        state ?: return
        synchronized(_deviceStates) {
            val index = _deviceStates.indexOfFirst { it.name == state.name }
            if (index >= 0) _deviceStates[index] = state else _deviceStates.add(state)
        }
    }

    /**
     * Same as [addOrUpdateState], without the [addState] hook (used to copy a state to a twin).
     */
    fun updateState(state: DeviceState?) {
        addOrUpdateState(state)
    }

    /**
     * Records the states an execution is expected to give, so they show before the gateway
     * confirms them.
     */
    fun addExpectedState(states: List<DeviceState?>?) {
        states?.forEach { addState(it) }
    }

    /**
     * @return the states the commands of [action] lead to on this device
     */
    fun getStateFromAction(action: Action?): List<DeviceState> {
        val commands = action?.commands ?: return emptyList()
        val states: List<DeviceState?>? = getStateFromCommandList(commands)
        return states?.filterNotNull() ?: emptyList()
    }

    /**
     * Keeps the failure reported by an execution on this device.
     */
    fun setFailure(type: String?, time: Long) {
        failureType = type
        failureTime = time
    }

    // --
    // endregion -- States and attributes
    // --

    // --
    // region -- Place and programming
    // --

    /**
     * @return the place [placeOID] names (a room or the home), null when there is none
     */
    fun getLinkedPlace(): Place? = EPPlaceManager.getInstance().getPlace(placeOID)

    /**
     * @return TRUE if the device is in a room of the home
     */
    fun isPlaced(): Boolean = !isLostAndFound()

    /**
     * @return TRUE if the device is in no room: its place is the home itself, or unknown
     */
    fun isLostAndFound(): Boolean =
        getLinkedPlace() == null || placeOID == EPPlaceManager.getInstance().rootPlace?.placeOID

    /**
     * @return TRUE if the device takes a time program of its own: a disabled device takes none,
     * nor does a unit whose zones hold the programs (see [AtlanticPassAPCHeatPump])
     */
    open fun isProgrammable(): Boolean = isEnabled

    /**
     * @return TRUE if the device is offered for programming and its settings, in a room or not
     * (its callers ask for the room where they need one)
     */
    fun shouldBeProgrammable(): Boolean = isProgrammable()

    // --
    // endregion -- Place and programming
    // --

    // --
    // region -- Commands
    // --

    /**
     * Sends one command to this device. A null command sends nothing.
     *
     * @param label label of the execution, shown to the user
     * @return the id of the execution, or "" when nothing was sent
     */
    @JvmOverloads
    fun applyWithCommand(
        command: Command?,
        label: String?,
        closeAfterCommand: Boolean = false,
        ignoreAvailability: Boolean = false
    ): String = applyWithCommand(listOfNotNull(command), label, closeAfterCommand, ignoreAvailability)

    /**
     * Sends several commands to this device, in one execution.
     *
     * @param label label of the execution, shown to the user
     * @return the id of the execution, or "" when there is no command to send
     */
    @JvmOverloads
    fun applyWithCommand(
        commands: List<Command>,
        label: String?,
        closeAfterCommand: Boolean = false,
        ignoreAvailability: Boolean = false
    ): String {
        if (commands.isEmpty()) return ""
        val action = Action(deviceUrl)
        commands.forEach { action.addCommand(it) }
        return execute(action, label, closeAfterCommand, ignoreAvailability)
    }

    /**
     * Sends the commands of [action] to this device.
     *
     * @return the id of the execution
     */
    fun apply(action: Action, label: String?, force: Boolean): String =
        execute(action, label, force, false)

    private fun execute(action: Action, label: String?, closeAfterCommand: Boolean, ignoreAvailability: Boolean): String {
        addExpectedState(getStateFromAction(action))
        return ExecutionManager.getInstance().apply(listOf(action), label, closeAfterCommand, ignoreAvailability)
    }

    /**
     * Sends each command once its delay has passed.
     */
    fun applyDelayCommand(delayCommands: List<DelayCommand?>) {
        delayCommands.filterNotNull().forEach { delayCommand ->
            scheduleTask({
                applyWithCommand(delayCommand.command, delayCommand.label)
            }, delayCommand.timeDelayInSeconds)
        }
    }

    /**
     * @return TRUE if the device definition declares a command with this name
     */
    fun canApplyCommand(commandName: String): Boolean =
        commandDefinitions.any { it.commandName == commandName }

    /**
     * Makes the device show itself (e.g. blink) for [seconds], then stops it.
     */
    fun startIdentify(seconds: Int) {
        applyStartIdentify("Start identify")
        scheduleTask({ applyStopIdentify("Stop identify") }, seconds)
    }

    /**
     * Runs [task] on the main thread after [seconds].
     */
    fun scheduleTask(task: () -> Unit, seconds: Int) {
        Handler(Looper.getMainLooper()).postDelayed(task, seconds * 1000L)
    }

    // --
    // endregion -- Commands
    // --

    /**
     * @return the URL of the device, e.g. "io://1234-5678-9012/12345678#1"
     */
    override fun getDeviceUrl(): String = url

    /**
     * Node of the device URL, for Java callers of [deviceNode]
     */
    fun getDeviceNode(): String = deviceNode

    /**
     * Gateway of the device URL, for Java callers of [deviceGateway]
     */
    fun getDeviceGateway(): String = deviceGateway

    fun isProtocol(protocol: Protocol): Boolean = Protocol.isProtocol(deviceUrl, protocol)

    override fun toString(): String = "${javaClass.simpleName}(label=$label, deviceUrl=$deviceUrl, widget=$widget)"
}
