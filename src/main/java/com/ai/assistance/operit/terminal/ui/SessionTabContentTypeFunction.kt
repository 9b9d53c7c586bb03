/*
 * Turns a per-item content-type function into an index-based one by first reading the item at that
 * index.
 */
package com.ai.assistance.operit.terminal.ui

internal class SessionTabContentTypeFunction<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return this.contentType(items[index])
    }
}
