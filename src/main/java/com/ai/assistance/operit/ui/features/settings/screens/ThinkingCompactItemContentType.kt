package com.ai.assistance.operit.ui.features.settings.screens

internal class ThinkingCompactItemContentType(
    private val items: List<ThinkingOptionEditor>
) : (Int) -> Any? {
    // The item is only looked up; no content type is assigned.
    override fun invoke(index: Int): Any? {
        // Indexing still throws for an out-of-range index before null is returned.
        items[index]
        return null
    }
}
