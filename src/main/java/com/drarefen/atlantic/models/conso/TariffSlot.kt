/*
 * Represents a full-hours or other tariff time range. Each comparison converts both slots to
 * DHWTimeSlot and hands before, after, overlap and toString to it.
 */
package com.drarefen.atlantic.models.conso

import com.drarefen.atlantic.models.DHWTimeSlot

class TariffSlot(var isFullHours: Boolean) {
    /**
     * All four bounds stay -1 until they are assigned, unless the five-argument constructor is
     * used.
     */
    var startHour = -1
    var startMin = -1
    var endHour = -1
    var endMin = -1
    constructor(isFullHours: Boolean, startHour: Int, startMin: Int, endHour: Int, endMin: Int) : this(isFullHours) {
        this.startHour = startHour
        this.startMin = startMin
        this.endHour = endHour
        this.endMin = endMin
    }

    /**
     * Builds a new DHWTimeSlot on each call, so it always uses the current bound values.
     */
    private fun toDhwSlot(): DHWTimeSlot {
        return DHWTimeSlot(startHour, startMin, endHour, endMin)
    }

    fun before(slot: TariffSlot): Boolean {
        return this.toDhwSlot().before(slot.toDhwSlot())
    }

    fun after(slot: TariffSlot): Boolean {
        return this.toDhwSlot().after(slot.toDhwSlot())
    }

    fun overlap(slot: TariffSlot): Boolean {
        return this.toDhwSlot().overlap(slot.toDhwSlot())
    }

    override fun toString(): String {
        return this.toDhwSlot().toString()
    }
}
