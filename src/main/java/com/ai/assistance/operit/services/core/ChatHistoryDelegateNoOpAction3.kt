/*
 * Another () -> Unit action, and calling it has no effect at all.
 */
package com.ai.assistance.operit.services.core

private object ChatHistoryDelegateNoOpAction3 : () -> Unit {
    override fun invoke() {}
}
