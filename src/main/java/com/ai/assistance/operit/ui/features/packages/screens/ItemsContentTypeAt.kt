package com.ai.assistance.operit.ui.features.packages.screens

// Maps a list index to the content type of the item at that index.
public class ItemsContentTypeAt<T> public constructor(
    private val contentType: Function1<T, Any?>,
    private val items: List<T>
) : Function1<Int, Any?> {
    /**
     * index must lie within items; the content type itself may be null.
     */
    public override fun invoke(index: Int): Any? {
        return this.contentType.invoke(this.items.get(index))
    }
}
