/*
 * Maps a list position to the content type of the item there: the index is cast to Number,
 * converted to Int, and that element goes to contentType.
 */
package com.ai.assistance.operit.ui.features.websession.browser

private class WebSessionHistoryTypeLookupFirst(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Any?) -> Any? {
    /**
     * The Int argument selects the Int overload, so this does not recurse.
     */
    override fun invoke(index: Any?): Any? {
        return invoke((index as Number).toInt())
    }

    fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
