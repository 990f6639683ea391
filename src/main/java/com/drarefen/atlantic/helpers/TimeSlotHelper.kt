package com.drarefen.atlantic.helpers

import com.drarefen.atlantic.models.AtlanticTimeSlot

object TimeSlotHelper {

    /**
     * Merge a new slot into a list of slots
     *
     * @param slots
     * @param editingSlotPosition
     * @param newSlot
     * @return the merged slots list
     */
    fun mergeSlots(slots: MutableList<AtlanticTimeSlot>, editingSlotPosition: Int, newSlot: AtlanticTimeSlot): List<AtlanticTimeSlot> {
        val slotsToReturn = mutableListOf<AtlanticTimeSlot>()
        // -1 means newSlot replaces nothing. Otherwise the edited slot is removed from the
        // caller's own list, which is therefore modified.
        if (editingSlotPosition != -1) {
            slots.removeAt(editingSlotPosition)
        }
        var overlapCount = 0
        val mergedIndices = mutableListOf<Int>()
        // Counts slots left unmerged. If it still equals the result size after the loop, nothing
        // overlapped; for example, 3 slots with no overlap gives 3 and 3.
        var addedSlots = slots.size
        for (slot in slots) {
            if (newSlot.overlap(slot)) {
                mergedIndices.add(slotsToReturn.size)
                slotsToReturn.add(slot.merge(newSlot))
                addedSlots--
                overlapCount++
            } else {
                slotsToReturn.add(slot)
            }
        }
        // Every overlapping slot absorbed newSlot on its own, so with several overlaps those
        // results are merged into one.
        if (overlapCount > 1) {
            val mergedSlot = mergedIndices.map { slotsToReturn[it] }.reduce { acc, slot -> acc.merge(slot) }
            for (idx in mergedIndices.reversed()) slotsToReturn.removeAt(idx)
            slotsToReturn.add(mergedSlot)
        }
        // Example: with 3 slots and one overlapping, there are 3 results against 2 unmerged, so
        // newSlot is not added a second time.
        if (slotsToReturn.size == addedSlots) {
            slotsToReturn.add(newSlot)
        }

        // sort from the smallest startHour to the highest
        slotsToReturn.sortWith { o1: AtlanticTimeSlot, o2: AtlanticTimeSlot ->
            val resCompare = o1.startHour.compareTo(o2.startHour)
            // Ties on startHour fall back to startMin, so 8:30 sorts before 8:45.
            if (resCompare == 0) {
                return@sortWith o1.startMin.compareTo(o2.startMin)
            }
            resCompare
        }
        return slotsToReturn
    }
}
