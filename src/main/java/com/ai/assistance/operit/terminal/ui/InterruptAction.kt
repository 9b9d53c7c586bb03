/*
 * Zero-argument callback that forwards each call to the wrapped interrupt function.
 */
package com.ai.assistance.operit.terminal.ui

internal class InterruptAction(
    private val onInterrupt: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onInterrupt()
    }
}
