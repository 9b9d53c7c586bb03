/*
 * Adds one chunk of response text to the end of the target builder.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

private fun appendResponseChunk(target: StringBuilder, chunk: String) {
    target.append(chunk)
}
