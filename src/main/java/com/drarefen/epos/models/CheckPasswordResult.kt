package com.drarefen.epos.models

import org.json.JSONObject

/**
 * The server's rating of a password: a negative [score] rejects it, and [weaknesses] tell why.
 */
class CheckPasswordResult(val score: Int, val weaknesses: List<Weakness>) {

    /** One weakness, named by [key], e.g. "TOO_SHORT". */
    class Weakness(val key: String) {
        override fun toString(): String = key
    }

    /**
     * Reads "score" and "weaknesses", an array whose entries are either key strings or objects
     * with a "key".
     */
    constructor(json: JSONObject) : this(
        json.optInt("score"),
        json.optJSONArray("weaknesses")?.let { array ->
            (0 until array.length()).map { index ->
                Weakness(array.optJSONObject(index)?.optString("key") ?: array.optString(index))
            }
        } ?: emptyList()
    )

    override fun toString(): String = "score=$score, weaknesses=$weaknesses"
}
