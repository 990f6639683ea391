/*
 * Pairs a day-of-week string with a mutable list of that day's TimePrograms.
 */
package com.drarefen.atlantic.middleware.model

class DayTimeProgram(var dayOfWeek: String, var timePrograms: MutableList<TimeProgram>) {
}
