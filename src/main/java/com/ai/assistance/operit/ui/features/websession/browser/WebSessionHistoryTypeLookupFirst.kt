package com.ai.assistance.operit.ui.features.websession.browser

/**
 * Turns an index into contentType(items[index]); toInt truncates any fractional number.
 */
private class WebSessionHistoryTypeLookupFirst(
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
