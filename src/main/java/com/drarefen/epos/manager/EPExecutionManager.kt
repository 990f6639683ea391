package com.drarefen.epos.manager

/**
 * The execution manager under the name the history manager uses: it tells which executions
 * started here are still under way on a device.
 */
typealias EPExecutionManager = ExecutionManager
