package com.ai.assistance.operit.ui.features.websession.browser

/**
 * Ignores its argument and returns null, so every item gets the same value.
 */
private object WebSessionHistoryNoKeyFirst : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
