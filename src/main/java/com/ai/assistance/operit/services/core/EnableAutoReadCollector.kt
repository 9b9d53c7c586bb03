/*
 * Mirrors each emitted auto-read setting into the delegate's state, replacing the previous value.
 */
package com.ai.assistance.operit.services.core

import kotlinx.coroutines.flow.FlowCollector

class EnableAutoReadCollector(
    private val delegate: ApiConfigDelegate
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        delegate._enableAutoRead.value = value
    }
}
