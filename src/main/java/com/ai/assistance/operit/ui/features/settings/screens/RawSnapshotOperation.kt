/*
 * Lists the states of a raw snapshot backup or restore; both operations share one FAILED state.
 */
package com.ai.assistance.operit.ui.features.settings.screens

enum class RawSnapshotOperation {
    IDLE, BACKING_UP, BACKUP_SUCCESS, RESTORING, RESTORE_SUCCESS, FAILED
}
