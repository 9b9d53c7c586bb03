/*
 * Stateless no-argument callback that does nothing when invoked.
 */
package com.ai.assistance.operit.ui.floating.ui.window.screen

private object AttachmentsListNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
