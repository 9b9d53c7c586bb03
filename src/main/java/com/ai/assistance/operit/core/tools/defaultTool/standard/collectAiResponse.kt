/*
 * Collects every chunk of the session's response stream into one string, returned once the stream
 * completes.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

private suspend fun collectAiResponse(
    session: MessageSendStreamSession
): String {
    val fullResponseBuilder = StringBuilder()

    session.responseStream.collect { chunk ->
        appendChunk(fullResponseBuilder, chunk)
    }

    return fullResponseBuilder.toString()
}
