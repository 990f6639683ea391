package com.drarefen.epos.requests.init

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Makes the threads of the init pool: daemon threads named "EPInit-<n>", so a pool left running
 * never keeps the process alive.
 */
class EPInitThreadFactory : ThreadFactory {

    private val count = AtomicInteger(1)

    override fun newThread(runnable: Runnable): Thread =
        Thread(runnable, "EPInit-" + count.getAndIncrement()).apply { isDaemon = true }
}
