/*
 * Describes recommended EnOcean trigger setups for one target device and converts them to and from
 * JSON with Gson. Each trigger pairs a set of source device states with target actions, and a
 * target is identified by its subsystem and command name. Changes go through Builder, which is
 * started from an existing setup with newBuilder(). Builder merges new sources into the trigger
 * that already holds an equal target, records the first problem it meets as an Error, and build()
 * returns the result.
 */
package com.drarefen.epos.models

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.attributeValue
import com.drarefen.epos.extension.device.stateValue
import java.lang.reflect.Type

/**
 * targetDeviceUrl is not part of the JSON form, because toJson serialises only triggers; error is
 * null unless a Builder recorded one.
 */
data class EnoceanRecomSetup(
    val targetDeviceUrl: String,
    val triggers: List<Trigger>,
    val error: Error? = null
){

    data class Trigger (
        @SerializedName("sources") val sources: Set<Source>,
        @SerializedName("targets") val targets: List<Target>
    ){
        fun toJSON(): String = Gson().toJson(this)

        companion object{
            @JvmStatic
            fun fromJson(json: String): Trigger = Gson().fromJson(json, Trigger::class.java)
        }

        /**
         * As a data class, Source compares all four fields, so adding an identical source to a
         * trigger's set leaves the set unchanged.
         */
        data class Source (
            @SerializedName("profile") val profile: Long,
            @SerializedName("deviceURL") val deviceURL: String,
            @SerializedName("state") val state: String,
            @SerializedName("stateValue") val stateValue: String,
        )

        /**
         * Target equality, meaning the same subSystem and the same command name, is the key that
         * Builder uses to find the trigger it merges sources into.
         */
        data class Target (
            @SerializedName("subSystem") val subSystem: Int,
            @SerializedName("actionCommand") val actionCommand: ActionCommand
        ){
            data class ActionCommand (
                val name: String
            )
        }
    }

    companion object {
        private val profiles = mapOf(
            "enocean:EnOceanPMDMValveWithRemoteCommissioning" to 181556874379362L,
            "enocean:EnOceanMicroPeltValveWithRemoteCommissioningComponent" to 181556874379370L,
            "enocean:EnOceanMicroPeltValveV2WithRemoteCommissioningComponent" to 181556874379337L,
            "enocean:EnOceanOnOffHeatingSystemComponentWithReCom" to 230901753643119L,
            "enocean:EnOceanSwitchOnOffType8WithReCom" to 230901871083631L,
            "enocean:EnOceanSwitchOnOffTypeFWithRemoteCommissioning" to 230901988524102L,
            "enocean:EnOceanSwitchOnOffTypeFWithReCom" to 230901988524143L,
            "enocean:EnOceanSwitchOnOffType12WithReCom" to 230902038855791L,
            "enocean:EnOceanPilotWireComponentWithReCom" to 230901938192495L,
            "enocean:EnoceanRollerShutterWithRemoteCommissioning" to 230918916669510L,
            "enocean:EnOceanAvidsenRollerShutterComponentWithReCom" to 230918916735087L,
            "enocean:EnOceanVenetianBlindControllerWithRemoteCommissioning" to 230918950289408L
        )

        /**
         * Empty input gives a setup with no triggers. Otherwise every backslash is removed before
         * the text is parsed as a JSON array of Trigger, so escaped quotes such as \" become plain
         * quotes. The target URL comes from the caller, and the result always has a null error.
         */
        fun fromJson(json: String,targetDeviceUrl: String): EnoceanRecomSetup {
            return if (json.isEmpty()){
                EnoceanRecomSetup(targetDeviceUrl, ArrayList())
            } else {
                val type: Type = object : TypeToken<List<Trigger>>(){}.type
                val triggers: List<Trigger> = Gson().fromJson(json.replace("\\",""), type)
                EnoceanRecomSetup(targetDeviceUrl, triggers)
            }
        }

        fun createEmptyInstance(): EnoceanRecomSetup{
            return EnoceanRecomSetup("", ArrayList())
        }
    }

    /**
     * The output is the bare trigger array that fromJson reads back, so the target URL has to be
     * supplied separately on the return trip.
     */
    fun toJson(): String = Gson().toJson(triggers)

    /**
     * The trigger list is copied into a new mutable list, so the builder's edits do not touch this
     * instance, and the builder starts with no error.
     */
    fun newBuilder(newTargetDeviceUrl: String? = null): Builder = Builder(
        newTargetDeviceUrl ?: targetDeviceUrl,
        triggers.toMutableList()
    )

    /**
     * If the two setups have different target URLs, the result carries SetupOnDifferentTarget and
     * only this setup's triggers.
     */
    fun combine(setup: EnoceanRecomSetup): EnoceanRecomSetup = newBuilder().combine(setup.newBuilder()).build()

    enum class Error {
        KeyNotSetError,
        NotEnoceanDeviceError,
        SetupOnDifferentTarget
    }

    class Builder(private val targetDeviceUrl: String, private val triggers: MutableList<Trigger> = ArrayList()) {

        /**
         * Once this overload of addAction sets an error, its later calls return at once, and
         * build() reports the error.
         */
        private var error: Error? = null

        fun addAction(
            targetDevice: Device,
            sourceDevice: Device,
            state: String,
            stateValue: String,
            commandTriggered: Command
        ): Builder {
            if (error != null) {
                return this
            }
            return if (
                targetDevice.isProtocol(Protocol.EN_OCEAN)
                && sourceDevice.isProtocol(Protocol.EN_OCEAN)
            ) {
                // An empty remote-commissioning key state on the target stops the addition with
                // KeyNotSetError.
                if ("enocean:RemoteCommissioningDeviceKeyState".stateValue(targetDevice).isEmpty()) {
                    error = Error.KeyNotSetError
                    this
                } else {
                    // A missing or non-numeric profile attribute falls back to profile 1.
                    val profile = "enocean:Profile".attributeValue(sourceDevice).toLongOrNull() ?: 1L
                    // Only the part after the first colon is kept: "core:OnOffState" becomes
                    // "OnOffState". A state with no colon throws IndexOutOfBoundsException.
                    val source = Trigger.Source(
                        profile,
                        sourceDevice.deviceUrl,
                        state.split(":")[1],
                        stateValue
                    )

                    // Subsystem is the zero-based index taken from the "#n" suffix of the target URL
                    val target = Trigger.Target(
                        targetDevice.deviceUrl.split("#").takeIf { it.size >= 2 }
                            ?.let { (it[1].toInt() - 1).takeIf { index -> index >= 0 } } ?: 0,
                        Trigger.Target.ActionCommand(commandTriggered.commandName)
                    )

                    // When an existing trigger already has an equal target, the new source joins
                    // that trigger's sources instead of creating a second trigger.
                    val index = triggers.indexOfFirst { it.targets.contains(target) }

                    if (index != -1) {
                        val trigger = triggers[index]
                        val sources = trigger.sources.toMutableSet()
                        sources.add(source)
                        triggers[index] = Trigger(sources, trigger.targets)
                    } else {
                        triggers.add(Trigger(mutableSetOf(source), listOf(target)))
                    }

                    this
                }
            } else {
                error = Error.NotEnoceanDeviceError
                this
            }
        }

        /**
         * This overload does not check protocols, the key or an earlier error, and it always
         * appends a new trigger. For example, "dev#3" gives subsystem 2, while "dev#0" or a URL
         * without "#" gives 0. Text after "#" that is not a number throws NumberFormatException.
         */
        fun addAction(
            targetDevice: Device,
            sourceDevices: List<Triple<Device, String, String>>,
            commandTriggered: Command
        ): Builder {
            val sources = sourceDevices.map {
                Trigger.Source(
                    try { "enocean:Profile".attributeValue(it.first).toLong() } catch (e: NumberFormatException) { 1L },
                    it.first.deviceUrl,
                    it.second.split(":")[1],
                    it.third
                )
            }.toMutableSet()
            val target = Trigger.Target(
                targetDevice.deviceUrl.split("#").takeIf { it.size >= 2 }?.let { (it[1].toInt() - 1).takeIf { index -> index >= 0 } } ?: 0,
                Trigger.Target.ActionCommand(commandTriggered.commandName)
            )
            triggers.add(Trigger(sources, listOf(target)))
            return this
        }

        /**
         * Both builders must name the same target URL. Otherwise nothing is merged and
         * SetupOnDifferentTarget is recorded.
         */
        fun combine(builder: Builder): Builder{
            if (builder.targetDeviceUrl != targetDeviceUrl){
                error = Error.SetupOnDifferentTarget
                return this
            }

            builder.triggers.forEach {trigger->
                addTrigger(trigger)
            }
            return this
        }

        private fun addTrigger(trig: Trigger): Builder{
            // Only the first target is used as the merge key, and a trigger that has no targets is
            // dropped.
            trig.targets.getOrNull(0)?.let { target ->
                val index = triggers.indexOfFirst { it.targets.contains(target) }
                if(index != -1) {
                    val trigger = triggers[index]
                    val sources = trigger.sources.toMutableSet()
                    sources.addAll(trig.sources)
                    triggers[index] = Trigger(sources, trigger.targets)
                }else{
                    triggers.add(trig)
                }
            }
            return this
        }

        /**
         * Removes the listed device URLs from every trigger. A trigger with sources {A, B},
         * cleared of A, keeps {B}; cleared of A and B, it is removed entirely.
         */
        fun clearSetup(sourceDeviceUrls: Collection<String>): Builder{
            val i = triggers.iterator()
            while (i.hasNext()){
                val trigger = i.next()
                val sources = trigger.sources.toMutableSet()
                if (sources.any { sourceDeviceUrls.contains(it.deviceURL) }) {
                    sources.removeAll {
                        sourceDeviceUrls.contains(it.deviceURL)
                    }
                    if(sources.size == 0){
                        i.remove()
                    } else {
                        // The trimmed copy replaces the trigger at the same position, so the order
                        // of the triggers is kept.
                        triggers[triggers.indexOf(trigger)] = trigger.copy(sources = sources)
                    }
                }
            }
            return this
        }

        fun build(): EnoceanRecomSetup = EnoceanRecomSetup(targetDeviceUrl, triggers, error)
    }
}
