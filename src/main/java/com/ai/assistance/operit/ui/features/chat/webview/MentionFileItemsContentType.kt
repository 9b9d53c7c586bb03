/*
 * Turns a content-type function for each suggestion into the index-based form that lazy lists
 * take.
 */
package com.ai.assistance.operit.ui.features.chat.webview

internal class MentionFileItemsContentType(
    private val contentType: Function1<WorkspaceFileSuggestion, Any?>,
    private val items: List<WorkspaceFileSuggestion>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
