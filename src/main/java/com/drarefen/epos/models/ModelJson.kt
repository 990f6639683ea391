package com.drarefen.epos.models

import org.json.JSONObject

/** The text at [key], or null when the key is absent or JSON null. */
internal fun JSONObject.optText(key: String): String? = if (isNull(key)) null else optString(key)
