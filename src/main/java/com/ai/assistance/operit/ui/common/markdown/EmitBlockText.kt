/*
 * Forwards a block's text to the given stream collector as one emission.
 */
package com.ai.assistance.operit.ui.common.markdown

import com.ai.assistance.operit.util.stream.StreamCollector

internal suspend fun emitBlockText(
    collector: StreamCollector<String>,
    blockText: String
) {
    collector.emit(blockText)
}
