/*
 * A Boolean result callback with an empty body, so every result passed is discarded.
 */
package com.ai.assistance.operit.services.core

private object ChatHistoryDelegateDeleteCallback : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {}
}
