package com.ai.assistance.operit.ui.features.settings.screens

/** Helper class for generating unique keys for LazyColumn items. */
private class ItemKeyAt(
    private val key: (item: Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * i must be within the bounds of items, or the lookup throws.
     */
    override fun invoke(i: Int) = key(items[i])
}
