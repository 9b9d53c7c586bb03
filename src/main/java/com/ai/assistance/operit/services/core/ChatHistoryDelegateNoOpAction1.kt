/*
 * A parameterless () -> Unit action whose invoke body is empty.
 */
package com.ai.assistance.operit.services.core

private object ChatHistoryDelegateNoOpAction1 : () -> Unit {
    override fun invoke() {}
}
