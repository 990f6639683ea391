/*
 * Defines the shared string names used by the geofence code: one broadcast action plus keys for
 * event extras, stored data and location fields.
 */
package com.drarefen.atlantic.geolocation.geofence

const val ACTION_EVENT_RECEIVED = "eventReceived"
const val KEY_EVENTS = "events"
const val KEY_ENTER_TRANSITION = "isEnterTransition"
const val KEY_TRIGGERING_GEOFENCES = "triggeringGeofencesIds"
const val KEY_GEOFENCE_TRANSITION = "geofenceTransition"
const val KEY_LOCATION = "location"
const val KEY_ERROR_CODE = "errorCode"
/**
 * Holds a string flag; BootReceiver removes it on boot.
 */
const val KEY_ADDED_GEOFENCE = "keyAddedGeofence"

/**
 * The location field keys hold plain names except KEY_PROVIDER, whose value is "keyProvider", so
 * matching by value must use that exact string.
 */
const val KEY_LATITUDE  = "latitude"
const val KEY_LONGITUDE  = "longitude"
const val KEY_ACCURACY = "accuracy"
const val KEY_ID = "id"
const val KEY_RADIUS = "radius"
const val KEY_PROVIDER = "keyProvider"
const val KEY_SPEED = "speed"
const val KEY_TIME = "time"
const val KEY_GEOFENCE_ENABLED = "geofenceEnabled"
const val KEY_LOCATION_UPDATES_ENABLED = "locationUpdatesEnabled"
