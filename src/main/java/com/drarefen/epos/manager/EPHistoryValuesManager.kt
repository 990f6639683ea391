package com.drarefen.epos.manager

/**
 * Vocabulary of the history value requests.
 */
object EPHistoryValuesManager {

    /**
     * Period each history value covers: one value per recorded change or hour ([UNKNOWN]), per
     * day or per month.
     */
    enum class Type {
        UNKNOWN,
        DAILY,
        MONTHLY
    }
}
