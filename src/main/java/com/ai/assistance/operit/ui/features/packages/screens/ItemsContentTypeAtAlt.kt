package com.ai.assistance.operit.ui.features.packages.screens

// Maps a list index to the content type of the item at that index.
public class ItemsContentTypeAtAlt<T> public constructor(
    private val contentType: Function1<T, Any?>,
    private val items: List<T>
) : Function1<Int, Any?> {
    /**
     * Throws for an index outside items; a null content type is allowed.
     */
    public override fun invoke(index: Int): Any? {
        return this.contentType.invoke(this.items.get(index))
    }
}
