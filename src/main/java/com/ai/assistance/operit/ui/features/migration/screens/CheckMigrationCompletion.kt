package com.ai.assistance.operit.ui.features.migration.screens

/**
 * Helper function to process migration state and call onMigrationComplete when appropriate
 */
internal suspend fun checkMigrationCompletion(
    state: MigrationState,
    onMigrationComplete: () -> Unit
) {
    // state must be MigrationState.Completed, or the cast throws ClassCastException. Only a count
    // of 0 calls onMigrationComplete; any other count returns without calling it.
    if ((state as MigrationState.Completed).count == 0) {
        onMigrationComplete()
    }
}
