/*
 * Packs the enabled flag and port into the pair applyExternalHttpConfig destructures.
 */
package com.ai.assistance.operit.api.chat

internal suspend fun collectExternalHttpConfig(enabled: Boolean, port: Int): Pair<Boolean, Int> =
    enabled to port
