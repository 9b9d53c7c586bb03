/*
 * Feeds each streamed chunk to a counter for the "tool" tag and publishes the estimate as produced
 * state.
 */
package com.ai.assistance.operit.ui.features.chat.components.part

import androidx.compose.runtime.ProduceStateScope
import com.ai.assistance.operit.util.stream.Stream

internal suspend fun ProduceStateScope<Long>.collectToolParamTokens(
    xmlStream: Stream<String>) {
    val toolParamTokenCounter = CustomXmlRenderer.XmlInnerTokenCounter("tool")
    xmlStream.collect { chunk ->
        val estimated = toolParamTokenCounter.append(chunk)
        // maxOf keeps the published value from decreasing.
        value = maxOf(value, estimated)
    }
}
