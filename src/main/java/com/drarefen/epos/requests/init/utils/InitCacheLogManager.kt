/*
 * Collects per-step timings of an initialization run and writes them to the debug log as boxed
 * text tables. Each EPInitMask gets start and end stamps for its request and for its parsing, kept
 * in concurrent maps. A separate pair of overall request stamps brackets the whole run. Callers
 * record stamps while the run proceeds, then call logAllResult with the masks to report, and call
 * clear before the next run so old stamps don't mix in. The report methods read the maps of the
 * shared instance, so stamps must be recorded through it.
 */
package com.drarefen.epos.requests.init.utils

import com.drarefen.epos.EPOS
import com.drarefen.epos.manager.EPOSManager
import com.drarefen.epos.requests.init.EPInitMask
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap

class InitCacheLogManager : EPOSManager {

    companion object {

        @JvmStatic
        val instance: InitCacheLogManager by lazy {
            InitCacheLogManager()
        }

        const val TAG = "Cache"
    }

    override fun initialize() {

    }

    /**
     * Resets all four maps and both overall stamps, so the next report shows only stamps taken
     * after this call.
     */
    override fun clear() {
        //clear parse header
        parseStart.clear()
        parseEnd.clear()
        startParseTime = 0L
        endParseTime = 0L

        // clear request header
        requestStart.clear()
        requestEnd.clear()
        startRequestTime = 0L
        endRequestTime = 0L
    }

    /**
     * Keyed by mask, so logging the same mask twice keeps only the latest stamp.
     */
    private var parseStart = ConcurrentHashMap<EPInitMask, Long>()
    private var parseEnd = ConcurrentHashMap<EPInitMask, Long>()

    var startParseTime: Long = 0L
        get() = field
        set(value) {
            field = value
        }

    var endParseTime: Long = 0L
        get() = field
        set(value) {
            field = value
        }

    /**
     * Parse stamps use the current clock time in milliseconds, while request stamps are passed in
     * by the caller.
     */
    fun logStartParseTime(initMask: EPInitMask) {
        val calendar = Calendar.getInstance()
        parseStart[initMask] = calendar.timeInMillis
    }

    fun logEndParseTime(initMask: EPInitMask) {
        val calendar = Calendar.getInstance()
        parseEnd[initMask] = calendar.timeInMillis
    }

    private fun logParserDetails(masks: List<EPInitMask>): String {
        var logParser = " * * * * * * * * * * * \n"
        logParser += " * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * \n"
        logParser += " * * * * * * * * * * * * * * *          PARSER         * * * * * * * * * * * * \n"
        var total = 0L
        for (mask in masks) {
            // Reads the singleton's maps rather than this object's, and a missing entry becomes 0.
            val st = instance.parseStart[mask] ?: 0L
            val ed = instance.parseEnd[mask] ?: 0L

            // Zero marks a missing stamp, so a mask lacking either end is left out of both the
            // rows and the total.
            if (st != 0L && ed != 0L) {
                val key: String = getStringAligned(mask.toString(), 30)

                val str =
                    " * * " + key + "   --------------->             " + (ed - st)
                // Pads the row to 72 characters before the suffix so the columns line up; a longer
                // row is not cut. For example, stamps 1000 and 1250 show 250ms.
                val row = getStringAligned(str, 72) + "ms * *"
                total += ed - st
                logParser += row + "\n"
            }
        }

        logParser += " * ------------------------------------------------------------------------- *\n"
        // The sum of the listed rows' durations.
        logParser += getStringAligned(" *       TOTAL                                                   " + total + " ms", 75) + "  *" + "\n"
        logParser += " * ------------------------------------------------------------------------- *\n"
        logParser += " * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * \n \n"
        return logParser
    }

    private var requestStart = ConcurrentHashMap<EPInitMask, Long>()
    private var requestEnd = ConcurrentHashMap<EPInitMask, Long>()
    var startRequestTime: Long = 0L
        get() = field
        set(value) {
            field = value
        }
    var endRequestTime: Long = 0L
        get() = field
        set(value) {
            field = value
        }

    fun logStartRequestTime(initMask: EPInitMask, timeInMilliSeconds: Long) {
        requestStart[initMask] = timeInMilliSeconds
    }

    /**
     * A null mask is ignored, so no end stamp is stored.
     */
    fun logEndRequestTime(initMask: EPInitMask?, timeInMilliSeconds: Long) {
        if (initMask != null) {
            requestEnd[initMask] = timeInMilliSeconds
        }
    }

    private fun logRequestDetails(masks: List<EPInitMask>): String {
        var logRequest = " * * * * * * * * * * * \n"
        logRequest += " * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * \n"
        logRequest += " * * * * * * * * * * * * * * *          REQUEST        * * * * * * * * * * * * \n"
        var total = 0L
        for (mask in masks) {
            val st = instance.requestStart[mask] ?: 0L
            val ed = instance.requestEnd[mask] ?: 0L
            if (st != 0L && ed != 0L) {
                val key = getStringAligned(mask.toString(), 30)
                val str =
                    " * * " + key + "   --------------->             " + (ed - st)
                val row = getStringAligned(str, 72) + "ms * *"
                total += ed - st
                logRequest += row + "\n"
            }
        }

        logRequest += " * ------------------------------------------------------------------------- *\n"
        logRequest += getStringAligned(" *       REQUEST TIME                                            " + total + " ms", 75) + "  *" + "\n"
        // A wall-clock span between the two overall stamps, unlike the summed request durations
        // above, which can exceed it when requests overlap. It shows 0 if neither stamp was set.
        logRequest += getStringAligned(
            " *       ACTUAL TIME                                             " + (endRequestTime - startRequestTime) + " ms", 75
        ) + "  *" + "\n"
        logRequest += " * ------------------------------------------------------------------------- *\n"
        logRequest += " * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * \n"
        return logRequest
    }

    /**
     * The request table and the parser table go out as one debug message, and the summary report
     * follows as a second one.
     */
    fun logAllResult(masks: List<EPInitMask>) {
        var logRequest = logRequestDetails(masks)
        logRequest += " \n"
        logRequest += logParserDetails(masks)
        logRequest += " \n"
        EPOS.log.d(TAG, logRequest)

        var logResult = " * * * * * * * * * * * \n"
        logResult += " * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * \n"
        logResult += " * * * * * * * * * * * * * * *          REPORT         * * * * * * * * * * * * \n"

        var totalRequest = 0L
        var totalParser = 0L
        for (mask in masks) {
            val st = instance.requestStart[mask] ?: 0L
            val ed = instance.requestEnd[mask] ?: 0L
            // These totals repeat the sums from the two detail tables, using the same rule that
            // skips a mask with a zero stamp.
            if (st != 0L && ed != 0L) {
                totalRequest += ed - st
            }

            val parseStart = instance.parseStart[mask] ?: 0L
            val parseEnd = instance.parseEnd[mask] ?: 0L
            if (parseStart != 0L && parseEnd != 0L) {
                totalParser += parseEnd - parseStart
            }
        }
        logResult += getStringAligned(" *       REQUEST TIME                                            " + totalRequest + " ms", 75) + "  *\n"
        logResult += getStringAligned(" *       ACTUAL TIME                                             " + (endRequestTime - startRequestTime) + " ms", 75) + "  *\n"
        logResult += getStringAligned(" *       PARSE TIME                                              " + totalParser + " ms", 75) + "  *\n"

        logResult += " * ------------------------------------------------------------------------- *\n"
        // The sum of the request durations and the parse durations. For example, 400 ms of
        // requests plus 120 ms of parsing gives 520 ms.
        logResult += getStringAligned(" *       NORMAL LOGIN                                            " + (totalRequest + totalParser) + " ms", 75) + "  *\n"
        // Uses the wall-clock span instead of the summed request durations. For example, a 300 ms
        // span plus 120 ms of parsing gives 420 ms.
        logResult += getStringAligned(" *       SPEED  LOGIN                                            " + (endRequestTime - startRequestTime + totalParser) + " ms", 75) + "  *\n"
        logResult += " * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * \n"
        logResult += " * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * \n"
        EPOS.log.d(TAG, logResult)
    }

    /**
     * Right-pads with spaces up to max characters and returns a longer string unchanged. For
     * example, "ab" with max 4 becomes "ab  ".
     */
    private fun getStringAligned(s: String, max: Int): String {
        var t = s
        while (t.length < max) {
            t += " "
        }
        return t
    }

}
