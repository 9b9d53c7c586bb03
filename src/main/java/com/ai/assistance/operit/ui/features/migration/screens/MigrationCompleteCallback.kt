/*
 * Wraps onComplete in a () -> Unit object; each invoke forwards straight to it.
 */
package com.ai.assistance.operit.ui.features.migration.screens

/** Callback for migration completion */
internal class MigrationCompleteCallback(private val onComplete: () -> Unit) : () -> Unit {
    override fun invoke() {
        onComplete()
    }
}
