/*
 * Models gateway events as a sealed hierarchy under Event, so a when over a GatewayEvent can be
 * checked for exhaustiveness at compile time. Every class takes timestamp, name and gatewayId plus
 * its own fields. Each leaf class also has a second constructor that reads the same fields from a
 * JSONObject by key and passes them to the primary one. The JSON path always uses the opt getters,
 * so an absent key never throws and instead gives 0, an empty string, false or, for the array,
 * null. The name is copied from the JSON, and no constructor checks it against the class it
 * builds.
 */
package com.drarefen.epos.events

import com.drarefen.epos.extension.asIntList
import org.json.JSONObject

/**
 * Root of the hierarchy; gatewayId is the one field every gateway event carries, while timestamp
 * and name are handed up to Event unchanged.
 */
sealed class GatewayEvent(timestamp: Long, name: String,
    val gatewayId: String) : Event(timestamp, name) {
  /**
   * Sealed group for events tied to one protocol; Ready and Down are its only subclasses, and both
   * get protocolType through it.
   */
  sealed class Protocol(timestamp: Long, name: String, gatewayId: String,
      val protocolType: Int) : GatewayEvent(timestamp, name, gatewayId) {
    class Ready constructor(
        timestamp: Long,
        name: String,
        gatewayId: String,
        protocolType: Int
    ) : Protocol(timestamp, name, gatewayId, protocolType) {
      /**
       * Worked example: {"gatewayId":"g1","protocolType":"3"} gives timestamp 0, an empty name,
       * gatewayId g1 and protocolType 3, because optInt also converts a numeric string.
       */
      constructor(json: JSONObject) : this(json.optLong("timestamp"), json.optString("name"),
            json.optString("gatewayId"), json.optInt("protocolType"))
    }

    /**
     * Distinct from the top-level GatewayEvent.Down further below; code that names both needs the
     * qualified form Protocol.Down to tell them apart.
     */
    class Down constructor(
        timestamp: Long,
        name: String,
        gatewayId: String,
        protocolType: Int
    ) : Protocol(timestamp, name, gatewayId, protocolType) {
      constructor(json: JSONObject) : this(json.optLong("timestamp"), json.optString("name"),
            json.optString("gatewayId"), json.optInt("protocolType"))
    }
  }

  class Dissociated constructor(
      timestamp: Long,
      name: String,
      gatewayId: String,
      val partnerId: String
  ) : GatewayEvent(timestamp, name, gatewayId) {
    /**
     * partnerId becomes an empty string when the key is missing, so an empty id cannot be told
     * apart from an absent one.
     */
    constructor(json: JSONObject) : this(json.optLong("timestamp"), json.optString("name"),
          json.optString("gatewayId"), json.optString("partnerId"))
  }

  /**
   * Sealed group of three synchronization states that add no shared field beyond the base ones.
   */
  sealed class Synchronization(timestamp: Long, name: String, gatewayId: String) :
      GatewayEvent(timestamp, name, gatewayId) {
    class Started constructor(
        timestamp: Long,
        name: String,
        gatewayId: String
    ) : Synchronization(timestamp, name, gatewayId) {
      constructor(json: JSONObject) : this(json.optLong("timestamp"), json.optString("name"),
            json.optString("gatewayId"))
    }

    class Ended constructor(
        timestamp: Long,
        name: String,
        gatewayId: String
    ) : Synchronization(timestamp, name, gatewayId) {
      constructor(json: JSONObject) : this(json.optLong("timestamp"), json.optString("name"),
            json.optString("gatewayId"))
    }

    class Failed constructor(
        timestamp: Long,
        name: String,
        gatewayId: String,
        val failureType: String
    ) : Synchronization(timestamp, name, gatewayId) {
      /**
       * failureType is kept as raw text; any value is accepted, including an empty one for a
       * missing key.
       */
      constructor(json: JSONObject) : this(json.optLong("timestamp"), json.optString("name"),
            json.optString("gatewayId"), json.optString("failureType"))
    }
  }

  class ActiveProtocolsChanged constructor(
      timestamp: Long,
      name: String,
      gatewayId: String,
      val protocolTypes: List<Int>
  ) : GatewayEvent(timestamp, name, gatewayId) {
    /**
     * optJSONArray returns null when the key is absent or holds something other than an array, so
     * asIntList is called on a nullable receiver and its result becomes protocolTypes.
     */
    constructor(json: JSONObject) : this(json.optLong("timestamp"), json.optString("name"),
          json.optString("gatewayId"), json.optJSONArray("protocolTypes").asIntList())
  }

  class ModeChanged constructor(
      timestamp: Long,
      name: String,
      gatewayId: String,
      val mode: Int
  ) : GatewayEvent(timestamp, name, gatewayId) {
    /**
     * optInt truncates a fractional mode such as 2.9 to 2, and a missing mode becomes 0.
     */
    constructor(json: JSONObject) : this(json.optLong("timestamp"), json.optString("name"),
          json.optString("gatewayId"), json.optInt("mode"))
  }

  class Migrated constructor(
      timestamp: Long,
      name: String,
      gatewayId: String,
      val newGatewayId: String
  ) : GatewayEvent(timestamp, name, gatewayId) {
    constructor(json: JSONObject) : this(json.optLong("timestamp"), json.optString("name"),
          json.optString("gatewayId"), json.optString("newGatewayId"))
  }

  class FunctionChanged constructor(
      timestamp: Long,
      name: String,
      gatewayId: String,
      val functionType: Int,
      val enabled: Boolean
  ) : GatewayEvent(timestamp, name, gatewayId) {
    /**
     * optBoolean gives false for a missing key and also accepts the strings true and false in any
     * case, so disabled and absent look alike.
     */
    constructor(json: JSONObject) : this(json.optLong("timestamp"), json.optString("name"),
          json.optString("gatewayId"), json.optInt("functionType"), json.optBoolean("enabled"))
  }

  class TimeReliabilityChanged constructor(
      timestamp: Long,
      name: String,
      gatewayId: String,
      val reliable: Boolean
  ) : GatewayEvent(timestamp, name, gatewayId) {
    constructor(json: JSONObject) : this(json.optLong("timestamp"), json.optString("name"),
          json.optString("gatewayId"), json.optBoolean("reliable"))
  }

  /**
   * Attached and Detached have identical fields, so the kind of event is carried only by which
   * class is built.
   */
  class Attached constructor(
      timestamp: Long,
      name: String,
      gatewayId: String,
      val setupOID: String
  ) : GatewayEvent(timestamp, name, gatewayId) {
    constructor(json: JSONObject) : this(json.optLong("timestamp"), json.optString("name"),
          json.optString("gatewayId"), json.optString("setupOID"))
  }

  class Detached constructor(
      timestamp: Long,
      name: String,
      gatewayId: String,
      val setupOID: String
  ) : GatewayEvent(timestamp, name, gatewayId) {
    constructor(json: JSONObject) : this(json.optLong("timestamp"), json.optString("name"),
          json.optString("gatewayId"), json.optString("setupOID"))
  }

  /**
   * This top-level Down has no protocolType, unlike Protocol.Down; it has the same shape as Alive
   * and Boot.
   */
  class Down constructor(timestamp: Long, name: String, gatewayId: String) : GatewayEvent(timestamp,
      name, gatewayId) {
    constructor(json: JSONObject) : this(json.optLong("timestamp"), json.optString("name"),
          json.optString("gatewayId"))
  }

  class Alive constructor(timestamp: Long, name: String, gatewayId: String) : GatewayEvent(
      timestamp, name, gatewayId) {
    constructor(json: JSONObject) : this(json.optLong("timestamp"), json.optString("name"),
          json.optString("gatewayId"))
  }

  class PlaceUpdated constructor(
      timestamp: Long,
      name: String,
      gatewayId: String,
      val setupOID: String,
      val placeOID: String
  ) : GatewayEvent(timestamp, name, gatewayId) {
    /**
     * Both OIDs are read independently, so either may be empty while the other is set.
     */
    constructor(json: JSONObject) : this(json.optLong("timestamp"), json.optString("name"),
          json.optString("gatewayId"), json.optString("setupOID"), json.optString("placeOID"))
  }

  class FirmwareUpdateCompleted constructor(
      timestamp: Long,
      name: String,
      gatewayId: String,
      val setupOID: String,
      val firmwareType: String
  ) : GatewayEvent(timestamp, name, gatewayId) {
    /**
     * firmwareType is read as text, while protocolType, mode, functionType and the gateway type
     * fields are read as integers.
     */
    constructor(json: JSONObject) : this(json.optLong("timestamp"), json.optString("name"),
          json.optString("gatewayId"), json.optString("setupOID"), json.optString("firmwareType"))
  }

  class Boot constructor(
      timestamp: Long,
      name: String,
      gatewayId: String
  ) : GatewayEvent(timestamp, name, gatewayId) {
    constructor(json: JSONObject) : this(json.optLong("timestamp"), json.optString("name"),
          json.optString("gatewayId"))
  }

  class Associated constructor(
      timestamp: Long,
      name: String,
      gatewayId: String,
      val partnerId: String,
      val status: Int,
      val gatewayType: Int,
      val gatewaySubType: Int
  ) : GatewayEvent(timestamp, name, gatewayId) {
    /**
     * status, gatewayType and gatewaySubType each default to 0 when missing, so a genuine 0 cannot
     * be told apart from an absent key.
     */
    constructor(json: JSONObject) : this(json.optLong("timestamp"), json.optString("name"),
          json.optString("gatewayId"), json.optString("partnerId"), json.optInt("status"),
          json.optInt("gatewayType"), json.optInt("gatewaySubType"))
  }

  class Deactivated constructor(
      timestamp: Long,
      name: String,
      gatewayId: String,
      val partnerId: String
  ) : GatewayEvent(timestamp, name, gatewayId) {
    /**
     * Same fields as Dissociated; only the class tells the two apart.
     */
    constructor(json: JSONObject) : this(json.optLong("timestamp"), json.optString("name"),
          json.optString("gatewayId"), json.optString("partnerId"))
  }

  class Activated constructor(
      timestamp: Long,
      name: String,
      gatewayId: String,
      val partnerId: String,
      val gatewayType: Int,
      val gatewaySubType: Int
  ) : GatewayEvent(timestamp, name, gatewayId) {
    /**
     * Carries the same partner and type fields as Associated but no status.
     */
    constructor(json: JSONObject) : this(json.optLong("timestamp"), json.optString("name"),
          json.optString("gatewayId"), json.optString("partnerId"), json.optInt("gatewayType"),
          json.optInt("gatewaySubType"))
  }
}
