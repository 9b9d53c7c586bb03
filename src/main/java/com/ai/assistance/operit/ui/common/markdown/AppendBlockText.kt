/*
 * Appends the given content to the caller's block text builder.
 */
package com.ai.assistance.operit.ui.common.markdown

internal suspend fun appendBlockText(
    blockTextBuilder: StringBuilder,
    content: String
) {
    blockTextBuilder.append(content)
}
