/*
 * Converts a chat message's Markdown source into plain text for the copy action.
 */
package com.ai.assistance.operit.ui.features.chat.components

import android.content.Context

import com.ai.assistance.operit.ui.common.markdown.markdownToPlainTextForCopy
import com.ai.assistance.operit.util.LatexMathMlConverter

internal suspend fun copyMarkdownToPlainText(
    content: MessageCopyContent,
    context: Context
): String {
    // The lambda lets the Markdown helper reach LatexMathMlConverter.convertAll, which needs the
    // Context passed in here.
    return markdownToPlainTextForCopy(
        content.markdownSource,
        { items -> LatexMathMlConverter.convertAll(context, items) }
    )
}
