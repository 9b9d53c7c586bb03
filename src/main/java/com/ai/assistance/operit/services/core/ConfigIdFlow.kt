/*
 * Emits each effective target's config id in source order, collecting the source again on every
 * collect.
 */
package com.ai.assistance.operit.services.core

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ConfigIdFlow(
    private val source: Flow<EffectiveChatConfigTarget>
) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect { target -> collector.emit(target.configId) }
    }
}
