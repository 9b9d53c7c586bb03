/*
 * Zero-argument callback; calling it has no effect and returns Unit.
 */
package com.ai.assistance.operit.ui.features.workflow.viewmodel

internal object UpdateNode3NoOp : () -> Unit {
    override fun invoke() { }
}
