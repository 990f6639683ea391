/*
 * Chooses between two and three home tiles per line. It also converts dimension resources into
 * density-independent text sizes, caching each one in a shared map keyed by resource id so that
 * each id is measured once.
 */
package com.drarefen.atlantic.helpers

import android.content.Context
import android.util.SparseIntArray
import com.drarefen.atlantic.R
import fr.drarefen.core.LocalDataManager

object HomeSizeHelper {
    /**
     * Home view use `SMALL_TILES_COUNT` tiles by line if the home devices count > `LARGE_TILES_LIMIT`,
     * else `LARGE_TILES_COUNT`
     */
    const val LARGE_TILES_LIMIT = 4
    const val LARGE_TILES_COUNT = 2
    const val SMALL_TILES_COUNT = 3
    /**
     * Cache of sizes by resource id. The -1 lookup default marks an id that has not been measured
     * yet.
     */
    private val sizes = SparseIntArray()

    /**
     * A stored display count takes priority, and small tiles are used only if it equals "3".
     * Without one, more than 4 home devices selects small tiles, so 5 devices gives 3 tiles per
     * line.
     */
    fun useSmallTiles() =
            LocalDataManager.getInstance().getCrypte("displayCount")
                    ?.let { it == SMALL_TILES_COUNT.toString() }
                    ?: run { DeviceHelper.getHomeDevices().size > LARGE_TILES_LIMIT }

    /**
     * @param textResourceId resource id of dimen to get as text size
     * @return the text size
     */
    fun getSize(context: Context, textResourceId: Int): Int {
        // Pixels are divided by density and truncated, so 27px at density 2.0 caches 13.
        if (sizes.get(textResourceId, -1) == -1) {
            sizes.put(textResourceId, (context.resources.getDimension(textResourceId)
                    / context.resources.displayMetrics.density).toInt())
        }
        return sizes.get(textResourceId)
    }

    fun getHomeContentTextSize(context: Context): Int {
        if (sizes.get(R.dimen.home_view_content_small, -1) == -1) {
            sizes.put(R.dimen.home_view_content_small, getSize(context, R.dimen.home_view_content_small))
        }
        if (sizes.get(R.dimen.home_view_content, -1) == -1) {
            sizes.put(R.dimen.home_view_content, getSize(context, R.dimen.home_view_content))
        }

        return if (useSmallTiles()) sizes.get(R.dimen.home_view_content_small) else sizes.get(R.dimen.home_view_content)
    }
}
