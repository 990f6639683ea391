/*
 * Models end-user events as a sealed hierarchy. Every event passes its timestamp and name up to
 * Event and keeps the user and setup identifiers here, and each concrete class adds its own
 * payload fields. Each leaf class has a secondary constructor that reads a JSONObject by fixed
 * keys and forwards to its primary constructor, so building an event from a payload takes one call
 * once its type is known. Because the classes are sealed, a when over EndUserEvent, Account or
 * Preference can be checked for exhaustiveness by the compiler. The opt readers return defaults
 * for absent keys instead of throwing.
 */
package com.drarefen.epos.events

import com.drarefen.epos.models.Account.AccountTemplate
import org.json.JSONObject

/**
 * Root of the end-user events. userId and setupOID are exposed as properties here, while timestamp
 * and name are only forwarded to the Event constructor.
 */
sealed class EndUserEvent(
    timestamp: Long,
    name: String,
    val userId: String,
    val setupOID: String,
) : Event(
    timestamp = timestamp,
    name = name,
) {

    /**
     * Login adds userAgentType to the shared identifiers.
     */
    class Login(
        timestamp: Long,
        name: String,
        setupOID: String,
        userId: String,
        val userAgentType: String,
    ) : EndUserEvent(
        timestamp = timestamp,
        name = name,
        setupOID = setupOID,
        userId = userId
    ) {

        /**
         * Missing keys do not fail here. For a payload of {"userId":"u1"}, optLong yields 0 and
         * each optString yields an empty string, so the result is a Login with timestamp 0 and an
         * empty name, setupOID and userAgentType.
         */
        constructor(json: JSONObject): this(
            timestamp = json.optLong("timestamp"),
            name = json.optString("name"),
            setupOID = json.optString("setupOID"),
            userId = json.optString("userId"),
            userAgentType = json.optString("userAgentType")
        )

    }

    /**
     * Groups account lifecycle events and adds no fields of its own. Its subclasses differ by
     * type, and Associated and Updated also carry a profile payload.
     */
    sealed class Account(
        timestamp: Long,
        name: String,
        setupOID: String,
        userId: String
    ) : EndUserEvent(
        timestamp = timestamp,
        name = name,
        userId = userId,
        setupOID = setupOID
    ) {

        /**
         * Created carries only the shared timestamp, name, user and setup fields.
         */
        class Created(
            timestamp: Long,
            name: String,
            setupOID: String,
            userId: String
        ) : Account(
            timestamp = timestamp,
            name = name,
            setupOID = setupOID,
            userId = userId,
        ) {

            /**
             * Reads the same four keys as every account event, with 0 or an empty string for any
             * that are absent.
             */
            constructor(json: JSONObject) : this(
                timestamp = json.optLong("timestamp"),
                name = json.optString("name"),
                setupOID = json.optString("setupOID"),
                userId = json.optString("userId")
            )

        }

        /**
         * Associated holds the account's profile when it is associated. Its fields and JSON keys
         * match Updated one for one, and a key added to one class is not picked up by the other.
         */
        class Associated(
            timestamp: Long,
            name: String,
            setupOID: String,
            userId: String,
            val locked: Boolean,
            val owner: Boolean,
            val templateName: AccountTemplate,
            val setupLabel: String,
            val firstName: String,
            val lastName: String,
            val email: String,
            val locale: String,
            val mobilePhone: String,
            val phoneNumber: String
        ) : Account(
            timestamp = timestamp,
            name = name,
            userId = userId,
            setupOID = setupOID,
        ) {

            /**
             * optBoolean returns false for an absent locked or owner, so a payload without them
             * reads as unlocked and not owner. templateName reaches AccountTemplate.fromString as
             * a string, which is empty when the key is missing.
             */
            constructor(json: JSONObject) : this(
                timestamp = json.optLong("timestamp"),
                name = json.optString("name"),
                setupOID = json.optString("setupOID"),
                userId = json.optString("userId"),
                locked = json.optBoolean("locked"),
                owner = json.optBoolean("owner"),
                templateName = AccountTemplate.fromString(json.optString("templateName")),
                setupLabel = json.optString("setupLabel"),
                firstName = json.optString("firstName"),
                lastName = json.optString("lastName"),
                email = json.optString("email"),
                locale = json.optString("locale"),
                mobilePhone = json.optString("mobilePhone"),
                phoneNumber = json.optString("phoneNumber")
            )

        }

        /**
         * Dissociated carries only the shared fields.
         */
        class Dissociated(
            timestamp: Long,
            name: String,
            setupOID: String,
            userId: String,
        ) : Account(
            timestamp = timestamp,
            name = name,
            userId = userId,
            setupOID = setupOID,
        ) {

            /**
             * The arguments are named, so listing userId before setupOID does not swap them; each
             * value still comes from its own key.
             */
            constructor(json: JSONObject) : this(
                timestamp = json.optLong("timestamp"),
                name = json.optString("name"),
                userId = json.optString("userId"),
                setupOID = json.optString("setupOID")
            )

        }

        /**
         * Updated has the same profile fields as Associated and is a separate type, so handlers
         * can tell the two events apart.
         */
        class Updated(
            timestamp: Long,
            name: String,
            setupOID: String,
            userId: String,
            val locked: Boolean,
            val owner: Boolean,
            val templateName: AccountTemplate,
            val setupLabel: String,
            val firstName: String,
            val lastName: String,
            val email: String,
            val locale: String,
            val mobilePhone: String,
            val phoneNumber: String
        ) : Account(
            timestamp = timestamp,
            name = name,
            userId = userId,
            setupOID = setupOID,
        ) {

            /**
             * Reads the same keys as Associated's constructor. Every profile field is always
             * assigned, so the event cannot tell a field the payload omitted from one sent as an
             * empty string or false.
             */
            constructor(json: JSONObject) : this(
                timestamp = json.optLong("timestamp"),
                name = json.optString("name"),
                setupOID = json.optString("setupOID"),
                userId = json.optString("userId"),
                locked = json.optBoolean("locked"),
                owner = json.optBoolean("owner"),
                templateName = AccountTemplate.fromString(json.optString("templateName")),
                setupLabel = json.optString("setupLabel"),
                firstName = json.optString("firstName"),
                lastName = json.optString("lastName"),
                email = json.optString("email"),
                locale = json.optString("locale"),
                mobilePhone = json.optString("mobilePhone"),
                phoneNumber = json.optString("phoneNumber")
            )

        }

        /**
         * Deleted carries only the shared fields.
         */
        class Deleted(
            timestamp: Long,
            name: String,
            setupOID: String,
            userId: String
        ) : Account(
            timestamp = timestamp,
            name = name,
            userId = userId,
            setupOID = setupOID,
        ) {

            /**
             * Same four-key read as Created, with the same defaults.
             */
            constructor(json: JSONObject) : this(
                timestamp = json.optLong("timestamp"),
                name = json.optString("name"),
                setupOID = json.optString("setupOID"),
                userId = json.optString("userId")
            )

        }

    }

    /**
     * Preference events add preferenceOID and preferenceName to the shared fields. In this
     * parameter list userId comes before setupOID, the reverse of Login and the account classes,
     * so positional calls must follow this order.
     */
    sealed class Preference(
        timestamp: Long,
        name: String,
        userId: String,
        setupOID: String,
        val preferenceOID: String,
        val preferenceName: String
    ) : EndUserEvent(
        timestamp = timestamp,
        name = name,
        userId = userId,
        setupOID = setupOID
    ) {

        /**
         * Created adds the preference's value as a string.
         */
        class Created(
            timestamp: Long,
            name: String,
            userId: String,
            setupOID: String,
            preferenceOID: String,
            preferenceName: String,
            val preferenceValue: String,
        ) : Preference(
            timestamp = timestamp,
            name = name,
            userId = userId,
            setupOID = setupOID,
            preferenceOID = preferenceOID,
            preferenceName = preferenceName,
        ) {

            /**
             * An absent preferenceValue becomes an empty string, so it cannot be told apart from a
             * value that was set to empty.
             */
            constructor(json: JSONObject) : this(
                timestamp = json.optLong("timestamp"),
                name = json.optString("name"),
                userId = json.optString("userId"),
                setupOID = json.optString("setupOID"),
                preferenceOID = json.optString("preferenceOID"),
                preferenceName = json.optString("preferenceName"),
                preferenceValue = json.optString("preferenceValue")
            )

        }

        /**
         * Updated has the same fields as Created and is a separate type, so the change can be
         * matched in a when.
         */
        class Updated(
            timestamp: Long,
            name: String,
            userId: String,
            setupOID: String,
            preferenceOID: String,
            preferenceName: String,
            val preferenceValue: String,
        ) : Preference(
            timestamp = timestamp,
            name = name,
            userId = userId,
            setupOID = setupOID,
            preferenceOID = preferenceOID,
            preferenceName = preferenceName,
        ) {

            /**
             * Uses the same key set and defaults as Created's constructor.
             */
            constructor(json: JSONObject) : this(
                timestamp = json.optLong("timestamp"),
                name = json.optString("name"),
                userId = json.optString("userId"),
                setupOID = json.optString("setupOID"),
                preferenceOID = json.optString("preferenceOID"),
                preferenceName = json.optString("preferenceName"),
                preferenceValue = json.optString("preferenceValue")
            )

        }

        /**
         * Deleted identifies the preference by OID and name only and carries no value.
         */
        class Deleted(
            timestamp: Long,
            name: String,
            userId: String,
            setupOID: String,
            preferenceOID: String,
            preferenceName: String,
        ) : Preference(
            timestamp = timestamp,
            name = name,
            userId = userId,
            setupOID = setupOID,
            preferenceOID = preferenceOID,
            preferenceName = preferenceName,
        ) {

            /**
             * No preferenceValue key is read, so any such key in the payload is ignored.
             */
            constructor(json: JSONObject) : this(
                timestamp = json.optLong("timestamp"),
                name = json.optString("name"),
                userId = json.optString("userId"),
                setupOID = json.optString("setupOID"),
                preferenceOID = json.optString("preferenceOID"),
                preferenceName = json.optString("preferenceName")
            )

        }

    }

}
