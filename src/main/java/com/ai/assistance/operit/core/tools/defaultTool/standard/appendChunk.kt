/*
 * Appends one streamed chunk unchanged to the caller's response builder.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

internal suspend fun appendChunk(
    fullResponse: StringBuilder,
    chunk: String
) {
    fullResponse.append(chunk)
}
