/*
 * Action pairs a device URL with a list of commands, built either directly or from a JSON object
 * holding "deviceURL" and a "commands" array. toJSON writes that same shape by hand, and parceling
 * reuses it, so CREATOR rebuilds an Action through the JSONObject constructor. clone gives the
 * copy its own clones of each command.
 */
package com.drarefen.epos.models

import android.os.Parcel
import android.os.Parcelable

import com.drarefen.epos.sendable.Sendable
import com.drarefen.epos.sendable.SendableHelper

import org.json.JSONObject

class Action(var deviceUrl: String) : Parcelable, Sendable, Cloneable {

    /**
     * Stays null until addCommand or the JSONObject constructor sets it; that constructor leaves
     * an empty list when "commands" is absent.
     */
    var commands: MutableList<Command>? = null

    constructor(o: JSONObject) : this(o.optString("deviceURL")) {
        val commandArray = o.optJSONArray("commands")
        this.commands = when {
            commandArray != null -> {
                // commands without a JSONObject constructor are skipped
                (0 until commandArray.length()).mapNotNull {
                    try {
                        // The constructor is looked up by reflection for each element, and
                        // optJSONObject yields null for entries that are not objects.
                        Command::class.java.getConstructor(JSONObject::class.java)
                                .newInstance(commandArray.optJSONObject(it))
                    } catch (e: NoSuchMethodException) {
                        null
                    }
                }.toMutableList()
            }
            else -> emptyList<Command>().toMutableList()
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The action is written as its JSON, so CREATOR rebuilds deviceUrl and commands; null commands
     * come back as an empty list.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJSON())
    }

    fun addCommand(command: Command?) {
        // The list is created on demand, so after any call commands is non-null, even when a null
        // command is ignored.
        if (this.commands == null) this.commands = ArrayList()
        if (null != command && null != this.commands) this.commands!!.add(command)
    }

    override fun toJSON(): String {
        val actionBuilder = StringBuilder(50)
        actionBuilder.append(String.format("{ \"deviceURL\" : \"%s\" ,\n",
                this.deviceUrl))

        actionBuilder.append("\"commands\" : ")
                .append(SendableHelper.formatSendables(commands))
                .append("}")

        return actionBuilder.toString()
    }

    override fun toString(): String {
        // With no list, the default identity string is returned; otherwise the result reads like
        // "[c1, c2]@url".
        return if(this.commands==null) super.toString() else {
            this.commands.toString() + "@" + this.deviceUrl
        }
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // The copy starts with null commands, so a source with an empty list yields a copy whose
        // commands stay null.
        val copy = Action(this.deviceUrl)
        if (this.commands != null) {
            for (curCom in this.commands!!)
                copy.addCommand(curCom.clone() as Command)
        }
        return copy
    }

    companion object {

        @JvmField @Suppress("unused")
        val CREATOR: Parcelable.Creator<Action> = object : Parcelable.Creator<Action> {
            // The non-null assertion holds because writeToParcel always writes the JSON.
            override fun createFromParcel(in_: Parcel) = Action(JSONObject(in_.readString()!!))

            override fun newArray(size: Int): Array<Action?> = arrayOfNulls(size)
        }
    }

}
