/*
 * Wraps onComplete in a () -> Unit object; each invoke forwards straight to it.
 */
package com.ai.assistance.operit.ui.features.migration.screens

/** Action to complete migration */
internal class MigrationCompleteAction(private val onComplete: () -> Unit) : () -> Unit {
    override fun invoke() {
        onComplete()
    }
}
