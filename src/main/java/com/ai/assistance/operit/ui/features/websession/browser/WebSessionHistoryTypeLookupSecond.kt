/*
 * Index-based content-type lookup: a Number index becomes an Int and the element at that position
 * is passed to contentType.
 */
package com.ai.assistance.operit.ui.features.websession.browser

private class WebSessionHistoryTypeLookupSecond(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Any?) -> Any? {
    /**
     * A non-Number index throws ClassCastException; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    override fun invoke(index: Any?): Any? {
        return invoke((index as Number).toInt())
    }

    fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
