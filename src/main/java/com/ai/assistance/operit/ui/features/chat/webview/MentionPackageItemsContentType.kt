/*
 * Turns a content-type function for each package into an index-based one by looking up the package
 * at that index.
 */
package com.ai.assistance.operit.ui.features.chat.webview

internal class MentionPackageItemsContentType(
    private val contentType: Function1<MentionPackageSuggestion, Any?>,
    private val items: List<MentionPackageSuggestion>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
