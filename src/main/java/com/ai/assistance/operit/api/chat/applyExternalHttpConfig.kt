/*
 * Applies an (enabled, port) pair to the external HTTP server: enabled starts or refreshes it from
 * stored config, disabled stops it on that port and lets the service stop if idle.
 */
package com.ai.assistance.operit.api.chat

import com.ai.assistance.operit.util.AppLogger

internal suspend fun applyExternalHttpConfig(
    service: AIForegroundService,
    config: Pair<Boolean, Int>
) {
    val (enabled, port) = config
    AppLogger.d("AIForegroundService", "External HTTP config updated: enabled=$enabled, port=$port")
    if (enabled) {
        service.startOrRefreshExternalHttpServer(
            service.externalHttpPreferences.getConfigSync()
        )
    } else {
        service.stopExternalHttpServer(port, null)
        service.stopSelfIfIdle(true)
    }
}
