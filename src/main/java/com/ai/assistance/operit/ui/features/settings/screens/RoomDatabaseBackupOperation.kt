/*
 * Lists the states of a database backup: idle, in progress, succeeded or failed.
 */
package com.ai.assistance.operit.ui.features.settings.screens

enum class RoomDatabaseBackupOperation {
    IDLE, BACKING_UP, SUCCESS, FAILED
}
