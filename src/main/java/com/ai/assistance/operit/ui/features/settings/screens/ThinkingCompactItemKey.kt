/*
 * Adapts a key function that takes an index and an editor into the index-only key lambda a lazy
 * list expects.
 */
package com.ai.assistance.operit.ui.features.settings.screens

internal class ThinkingCompactItemKey(
    private val key: (Int, ThinkingOptionEditor) -> Any,
    private val items: List<ThinkingOptionEditor>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
