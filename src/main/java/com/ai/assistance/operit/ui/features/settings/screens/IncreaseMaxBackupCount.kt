/*
 * Raises the Room database backup limit by one, as a no-argument callback, and saves it in a
 * coroutine with no pruning or rescan.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.State

import com.ai.assistance.operit.data.backup.RoomDatabaseBackupPreferences

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class IncreaseMaxBackupCount(private val scope: CoroutineScope, private val roomDbMaxBackupCount: State<Int>, private val roomDbBackupPreferences: RoomDatabaseBackupPreferences) : () -> Unit {
  override fun invoke() {
    // The limit is capped at 100, so a current value of 100 stays 100.
    val next = (roomDbMaxBackupCount.value + 1).coerceAtMost(100)
    scope.launch { roomDbBackupPreferences.setMaxBackupCount(next) }
  }
}
