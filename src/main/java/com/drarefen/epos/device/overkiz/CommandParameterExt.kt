package com.drarefen.epos.device.overkiz

import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState

/**
 * The state named [name] that this parameter sets, with the parameter's type and value.
 */
fun CommandParameter.toDeviceState(name: String): DeviceState = DeviceState(name, type, value)
