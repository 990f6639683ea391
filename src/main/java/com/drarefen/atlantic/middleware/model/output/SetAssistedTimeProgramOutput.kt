/*
 * Wraps a replaceable list of day time programs as one result.
 */
package com.drarefen.atlantic.middleware.model.output

import com.drarefen.atlantic.middleware.model.DayTimeProgram

class SetAssistedTimeProgramOutput(var dayTimePrograms: List<DayTimeProgram>)
