package com.ai.assistance.operit.ui.features.packages.screens

// Maps a list index to the key of the item at that index.
private class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside items throws IndexOutOfBoundsException, and the key is never null.
        return key(items[index])
    }
}
