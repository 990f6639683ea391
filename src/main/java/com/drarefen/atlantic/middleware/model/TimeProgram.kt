/*
 * Mutable pair of start and end times, both kept as strings.
 */
package com.drarefen.atlantic.middleware.model

class TimeProgram(var startTime: String, var endTime: String)
