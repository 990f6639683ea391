/*
 * Classifies a Survey by an exact, case-sensitive match of its type against two fixed strings.
 */
@file:JvmName("GetCampaignsOutputKt")

package com.drarefen.atlantic.middleware.model.output

fun Survey.isChoiceType(): Boolean = type == "RadioButtons"

fun Survey.isSliderType(): Boolean = type == "Slider"
