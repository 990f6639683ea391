package com.drarefen.epos.manager

import android.os.Handler
import android.os.Looper
import com.drarefen.epos.EPOS
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.events.ActionGroupEvent
import com.drarefen.epos.events.Event
import com.drarefen.epos.events.ExecutionEvent
import com.drarefen.epos.extension.request
import com.drarefen.epos.listeners.ActionGroupManagerListener
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.models.ActionGroup
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.provider.actionGroup.EPActionGroupRequest
import com.drarefen.epos.provider.scheduledActionGroup.EPScheduledActionGroupRequest
import com.drarefen.epos.utils.StringUtils
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The action groups (scenarios) of the setup.
 *
 * Creations, updates and deletions are sent to the server; once it answers, the groups here
 * change and the listeners hear of it. Offline, the action group request changes the updated and
 * deleted groups itself, and a created group gets a local OID here. Groups changed elsewhere
 * arrive as polled events.
 */
class ActionGroupManager private constructor() : EPOSManager, EventListener {

    /** The action groups, in the order the server gave them. */
    @Volatile
    var actionGroups: List<ActionGroup> = emptyList()

    /** The same groups by OID. */
    @Volatile
    var actionGroupsByIdMap: Map<String, ActionGroup> = emptyMap()

    /** Action groups under way: execution id to action group OID. */
    private val executingActionGroups: MutableMap<String, String> = hashMapOf()

    private val listeners = CopyOnWriteArrayList<ActionGroupManagerListener>()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    override fun initialize() {
        PollManager.getInstance().registerEventListener(this)
    }

    /**
     * Forgets the action groups; the listeners stay registered.
     */
    override fun clear() {
        PollManager.getInstance().unregisterEventListener(this)
        setGroups(emptyList())
        synchronized(executingActionGroups) { executingActionGroups.clear() }
    }

    // --
    // region -- Action groups
    // --

    fun getActionGroupById(oid: String?): ActionGroup? = oid?.let { actionGroupsByIdMap[it] }

    /**
     * Creates the group on the server; its OID comes with the creation notice.
     */
    fun createActionGroup(actionGroup: ActionGroup) {
        val requestId: Int = EPActionGroupRequest.createActionGroup(actionGroup)
        if (EPOSAgent.isOffLine()) {
            val created = withOid(actionGroup, StringUtils.createUID())
            mainHandler.post { onActionGroupCreated(created) }
            return
        }
        requestId.request({ result ->
            val oid = readOid(result)
            if (oid != null) onActionGroupCreated(withOid(actionGroup, oid))
        }, { error, epError ->
            EPOS.log.e(TAG, "Action group ${actionGroup.actionGroupName} not created: $error $epError")
        })
    }

    fun updateActionGroup(actionGroup: ActionGroup) {
        val requestId: Int = EPActionGroupRequest.updateActionGroup(actionGroup)
        if (EPOSAgent.isOffLine()) return
        requestId.request({
            putGroup(actionGroup)
            notifyListenersForUpdate(actionGroup.actionGroupOID ?: "")
            notifyListeners()
        }, { error, epError ->
            EPOS.log.e(TAG, "Action group ${actionGroup.actionGroupOID} not updated: $error $epError")
        })
    }

    fun deleteActionGroup(oid: String) {
        val requestId: Int = EPActionGroupRequest.deleteActionGroup(oid)
        if (EPOSAgent.isOffLine()) return
        requestId.request({
            removeActionGroupFromManager(oid)
        }, { error, epError ->
            EPOS.log.e(TAG, "Action group $oid not deleted: $error $epError")
        })
    }

    /**
     * Drops the group from this manager only, and tells the listeners.
     */
    fun removeActionGroupFromManager(oid: String?) {
        oid ?: return
        if (!actionGroupsByIdMap.containsKey(oid)) return
        setGroups(actionGroups.filter { it.actionGroupOID != oid })
        notifyListenersForDeletion(oid)
        notifyListeners()
    }

    /**
     * Runs the action group once, [minutes] from now, through a delayed trigger.
     */
    fun startScheduleActionGroup(oid: String?, minutes: Int) {
        oid ?: return
        val requestId: Int = EPScheduledActionGroupRequest.createDelayedScheduledActionGroup(oid, minutes * 60)
        if (requestId == -1) return
        requestId.request({}, { error, epError ->
            EPOS.log.e(TAG, "Action group $oid not scheduled: $error $epError")
        })
    }

    /**
     * The action group run by this execution, if any, is no longer under way; the listeners hear
     * that it changed.
     */
    fun setActionGroupStopExecuting(execId: String, time: Long) {
        val oid = synchronized(executingActionGroups) { executingActionGroups.remove(execId) } ?: return
        EPOS.log.d(TAG, "Action group $oid done at $time")
        notifyListenersForUpdate(oid)
    }

    private fun onActionGroupCreated(actionGroup: ActionGroup) {
        val oid = actionGroup.actionGroupOID ?: return
        val known = actionGroupsByIdMap.containsKey(oid)
        putGroup(actionGroup)
        if (!known) {
            listeners.forEach { it.onActionGroupCreated(oid) }
            notifyListeners()
        }
    }

    /**
     * Adds the group, or replaces the group with the same OID in place.
     */
    private fun putGroup(actionGroup: ActionGroup) {
        val oid = actionGroup.actionGroupOID ?: return
        val groups = actionGroups.toMutableList()
        val index = groups.indexOfFirst { it.actionGroupOID == oid }
        if (index >= 0) groups[index] = actionGroup else groups.add(actionGroup)
        setGroups(groups)
    }

    private fun setGroups(groups: List<ActionGroup>) {
        actionGroups = groups
        actionGroupsByIdMap = groups.filter { it.actionGroupOID != null }.associateBy { it.actionGroupOID!! }
    }

    private fun withOid(actionGroup: ActionGroup, oid: String): ActionGroup =
        ActionGroup(actionGroup.toJSONObject().put("oid", oid))

    private fun readOid(result: String): String? = try {
        JSONObject(result).optString("oid").takeIf { it.isNotEmpty() }
    } catch (e: JSONException) {
        null
    }

    // --
    // endregion -- Action groups
    // --

    // --
    // region -- Listeners
    // --

    fun registerListener(listener: ActionGroupManagerListener) {
        listeners.addIfAbsent(listener)
    }

    fun unregisterListener(listener: ActionGroupManagerListener) {
        listeners.remove(listener)
    }

    /** The action groups changed. */
    fun notifyListeners() {
        listeners.forEach { it.onActionGroupEvent() }
    }

    fun notifyListenersForUpdate(oid: String) {
        listeners.forEach { it.onActionGroupUpdated(oid) }
    }

    fun notifyListenersForDeletion(oid: String) {
        listeners.forEach { it.onActionGroupDeleted(oid) }
    }

    // --
    // endregion -- Listeners
    // --

    // --
    // region -- EventListener
    // --

    override fun onEventReceived(eventPoll: EventPoll) {
    }

    /**
     * A group created or updated elsewhere is fetched; a deleted one is dropped. An execution of
     * an action group marks it as under way.
     */
    override fun onEventReceived(event: Event) {
        when (event) {
            is ActionGroupEvent.Created -> fetchActionGroup(event.actionGroupOID, true)
            is ActionGroupEvent.Updated -> fetchActionGroup(event.actionGroupOID, false)
            is ActionGroupEvent.Deleted -> removeActionGroupFromManager(event.actionGroupOID)
            is ExecutionEvent.Registered -> if (event.actionGroupOID.isNotEmpty()) {
                synchronized(executingActionGroups) { executingActionGroups[event.execId] = event.actionGroupOID }
            }
            else -> {}
        }
    }

    private fun fetchActionGroup(oid: String, created: Boolean) {
        if (created && actionGroupsByIdMap.containsKey(oid)) return
        val requestId: Int = EPActionGroupRequest.getActionGroup(oid)
        if (requestId == -1) return
        requestId.request({ result ->
            val actionGroup = try {
                ActionGroup(JSONObject(result))
            } catch (e: JSONException) {
                null
            }
            if (actionGroup?.actionGroupOID != null) {
                if (created) {
                    onActionGroupCreated(actionGroup)
                } else {
                    putGroup(actionGroup)
                    notifyListenersForUpdate(oid)
                    notifyListeners()
                }
            }
        }, { error, epError ->
            EPOS.log.e(TAG, "Action group $oid not fetched: $error $epError")
        })
    }

    // --
    // endregion -- EventListener
    // --

    companion object {
        private const val TAG = "ActionGroupManager"

        @Volatile
        private var INSTANCE: ActionGroupManager? = null

        @JvmStatic
        fun getInstance(): ActionGroupManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: ActionGroupManager().also { INSTANCE = it }
            }
    }
}
