/*
 * Turns a list index into the key of the package at that index.
 */
package com.ai.assistance.operit.ui.features.chat.webview

internal class MentionPackageItemsKey(
    private val key: Function1<Any?, Any>,
    private val items: List<MentionPackageSuggestion>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
