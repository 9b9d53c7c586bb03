package com.ai.assistance.operit.ui.features.packages.screens

// Maps a list index to the content type of the item at that index.
private class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside items throws, and unlike the key the content type may be null.
        return contentType(items[index])
    }
}
