package com.drarefen.epos.provider.scheduledActionGroup

/**
 * Overrides nothing, so every IScheduledActionGroupRequest call uses the interface defaults and
 * no server is reached.
 */
object ScheduledActionGroupRequestOffline : IScheduledActionGroupRequest
