/*
 * A Boolean result callback that ignores its value and does nothing.
 */
package com.ai.assistance.operit.services.core

private object ChatHistoryDelegateClearCurrentChatCallback : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {}
}
