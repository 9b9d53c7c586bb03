package com.ai.assistance.operit.ui.features.websession.browser

/**
 * Maps a position to contentType(items[position]); the argument must be a Number.
 */
private class WebSessionHistoryTypeLookupSecond(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return invoke((p1 as Number).toInt())
    }

    fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
