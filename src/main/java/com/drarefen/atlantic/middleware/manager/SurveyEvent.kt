/*
 * The survey triggers, matched by constant name against a survey's event string.
 */
package com.drarefen.atlantic.middleware.manager

enum class SurveyEvent {
    ComfortLevel,
    TemperatureChange
}
