/*
 * Wraps each config id from the source in an effective target marked as following the global
 * active config. It emits one target per id and collects the source again on every collect.
 */
package com.ai.assistance.operit.services.core

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EffectiveChatConfigTargetFlow(
    private val source: Flow<String>
) : Flow<EffectiveChatConfigTarget> {

    override suspend fun collect(collector: FlowCollector<EffectiveChatConfigTarget>) {
        source.collect { configId ->
            collector.emit(
                EffectiveChatConfigTarget(
                    configId = configId,
                    followsGlobalActiveConfig = true
                )
            )
        }
    }
}
