/*
 * Returns a fresh Triple of three zeros on each invoke.
 */
package com.ai.assistance.operit.services.core

private object ChatHistoryDelegateZeroTriple : () -> Triple<Int, Int, Int> {
    override fun invoke(): Triple<Int, Int, Int> = Triple(0, 0, 0)
}
