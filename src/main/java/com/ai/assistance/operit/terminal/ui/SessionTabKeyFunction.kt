/*
 * Turns a per-item key function into an index-based one by reading the item at the given index.
 */
package com.ai.assistance.operit.terminal.ui

internal class SessionTabKeyFunction<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return this.key(items[index])
    }
}
