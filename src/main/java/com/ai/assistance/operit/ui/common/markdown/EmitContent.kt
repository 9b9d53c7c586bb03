/*
 * Forwards a content string unchanged to the stream collector as one emission.
 */
package com.ai.assistance.operit.ui.common.markdown

import com.ai.assistance.operit.util.stream.StreamCollector

internal suspend fun emitContent(
    collector: StreamCollector<String>,
    content: String
) {
    collector.emit(content)
}
