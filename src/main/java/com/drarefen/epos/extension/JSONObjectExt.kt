package com.drarefen.epos.extension

import org.json.JSONObject

/**
 * Utility of [optJSONObject] in case we want to provide a default value instead of null when the
 * optJSONObject returns an undefined value (null).
 *
 * @param param Parameter key of the object we're looking for.
 *
 * @return JSONObject defined by [optJSONObject], if nothing is found return the JSONObject provided
 * in parameter [default]. If no default is given, an empty JSONObject is returned.
 */
fun JSONObject.optJSONObjectWithDefault(param: String, default: JSONObject = JSONObject()): JSONObject =
    optJSONObject(param) ?: default
