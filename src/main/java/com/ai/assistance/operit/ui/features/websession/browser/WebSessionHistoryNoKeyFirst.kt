/*
 * Ignores its argument and always returns null; the Nothing? return type permits no other result.
 */
package com.ai.assistance.operit.ui.features.websession.browser

private object WebSessionHistoryNoKeyFirst : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
