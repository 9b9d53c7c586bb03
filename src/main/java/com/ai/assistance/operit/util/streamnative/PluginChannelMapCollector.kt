/*
 * Like the default adapter, each value is cast to Char and forwarded as a one-character string.
 */
package com.ai.assistance.operit.util.streamnative

import kotlinx.coroutines.flow.FlowCollector

private class PluginChannelMapCollector<T>(
    private val collector: FlowCollector<String>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        collector.emit((value as Char).toString())
    }
}
