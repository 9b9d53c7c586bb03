/*
 * Returns null for every argument; Nothing? allows null as its only value.
 */
package com.ai.assistance.operit.ui.features.websession.browser

private object WebSessionHistoryNoKeySecond : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
