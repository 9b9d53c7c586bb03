package com.ai.assistance.operit.ui.features.packages.screens

// Maps a list index to the key of the item at that index.
public class ItemsKeyAtAlt<T> public constructor(
    private val key: Function1<T, Any>,
    private val items: List<T>
) : Function1<Int, Any> {
    /**
     * Throws for an index outside items; the key is never null.
     */
    public override fun invoke(index: Int): Any {
        return this.key.invoke(this.items.get(index))
    }
}
