/*
 * Wraps onComplete in a () -> Unit object; each invoke forwards straight to it.
 */
package com.ai.assistance.operit.ui.features.migration.screens

/** Handler for migration completion */
internal class MigrationCompleteHandler(private val onComplete: () -> Unit) : () -> Unit {
    override fun invoke() {
        onComplete()
    }
}
