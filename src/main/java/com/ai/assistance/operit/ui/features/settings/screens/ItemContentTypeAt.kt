package com.ai.assistance.operit.ui.features.settings.screens

/** Helper class for generating content type for LazyColumn items. */
private class ItemContentTypeAt(
    private val contentType: (item: Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * An index outside items throws before contentType is ever called.
     */
    override fun invoke(i: Int) = contentType(items[i])
}
