/*
 * Implements () -> Unit so an instance can serve as a no-argument callback; each call writes
 * Initial into the shared MutableState.
 */
package com.ai.assistance.operit.ui.features.migration.screens

import androidx.compose.runtime.MutableState

/** Callback to reset migration state */
internal class ResetMigrationStateCallback(private val migrationState: MutableState<MigrationState>) : () -> Unit {
    override fun invoke() {
        migrationState.value = MigrationState.Initial
    }
}
