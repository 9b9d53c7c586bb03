/*
 * Content-type function that returns null for every item and ignores its argument.
 */
package com.ai.assistance.operit.terminal.ui

internal object SessionTabNullContentType : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? {
        return null
    }
}
