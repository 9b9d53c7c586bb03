/*
 * Index-to-key adapter: a Number index is converted to Int and the list element there is handed to
 * key.
 */
package com.ai.assistance.operit.ui.features.websession.browser

private class WebSessionHistoryKeyLookupSecond(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Any?) -> Any? {
    /**
     * A non-Number index throws ClassCastException, and an index out of range throws
     * IndexOutOfBoundsException.
     */
    override fun invoke(index: Any?): Any? {
        return invoke((index as Number).toInt())
    }

    fun invoke(i: Int): Any? {
        return key(items[i])
    }
}
