/*
 * A device built from a JSON object that declares open/close, positioning, stop, lock/unlock and
 * authentication features; it adds no members, so all behaviour comes from OGPDevice and those
 * feature interfaces.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.OGPDevice
import com.drarefen.epos.device.feature.AuthenticationFeature
import com.drarefen.epos.device.feature.LockUnlockFeature
import com.drarefen.epos.device.feature.OpenCloseFeature
import com.drarefen.epos.device.feature.OpenClosePositionFeature
import com.drarefen.epos.device.feature.StopFeature
import org.json.JSONObject

open class DynamicWindow : OGPDevice, OpenCloseFeature, OpenClosePositionFeature, StopFeature, LockUnlockFeature, AuthenticationFeature {


    constructor(jsonObject: JSONObject) : super(jsonObject)
}
