/*
 * Singleton zero-argument function object whose invoke does nothing and returns Unit.
 */
package com.ai.assistance.operit.ui.features.workflow.viewmodel

object AddNodeCallback : () -> Unit {
    override fun invoke() = Unit
}
