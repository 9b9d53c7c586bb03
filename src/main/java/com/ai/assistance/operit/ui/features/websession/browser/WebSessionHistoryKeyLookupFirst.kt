package com.ai.assistance.operit.ui.features.websession.browser

/**
 * Turns an index into key(items[index]); a non-Number argument throws ClassCastException.
 */
private class WebSessionHistoryKeyLookupFirst(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return invoke((p1 as Number).toInt())
    }

    fun invoke(i: Int): Any? {
        return key(items[i])
    }
}
