package com.ai.assistance.operit.ui.features.packages.screens

// Maps a list index to the key of the item at that index.
public class ItemsKeyAt<T> public constructor(
    private val key: Function1<T, Any>,
    private val items: List<T>
) : Function1<Int, Any> {
    /**
     * index must lie in 0 until items.size, and the key is never null.
     */
    public override fun invoke(index: Int): Any {
        return this.key.invoke(this.items.get(index))
    }
}
