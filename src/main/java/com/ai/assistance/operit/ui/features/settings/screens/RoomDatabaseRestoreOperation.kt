/*
 * Lists the states of a database restore: idle, in progress, succeeded or failed.
 */
package com.ai.assistance.operit.ui.features.settings.screens

enum class RoomDatabaseRestoreOperation {
    IDLE, RESTORING, SUCCESS, FAILED
}
