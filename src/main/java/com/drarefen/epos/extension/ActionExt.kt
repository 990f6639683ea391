/*
 * Lets an Action apply itself, returning device.apply's string result.
 */
package com.drarefen.epos.extension

import com.drarefen.epos.device.Device
import com.drarefen.epos.models.Action

fun Action.apply(device: Device, label: String?, force: Boolean): String = device.apply(this, label, force)
