/*
 * Forwards a tool name to handlePermissionChange with PermissionLevel.ASK always as the level,
 * reusing the map, scope and permission system captured at construction, so the tool name is the
 * only value that varies per call.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.ai.assistance.operit.ui.permissions.PermissionLevel
import com.ai.assistance.operit.ui.permissions.ToolPermissionSystem
import kotlinx.coroutines.CoroutineScope

internal class CautionToolPermissionLambda(
    private val toolPermissions: SnapshotStateMap<String, PermissionLevel>,
    private val scope: CoroutineScope,
    private val toolPermissionSystem: ToolPermissionSystem
) : Function1<String, Unit> {
    override fun invoke(toolName: String) {
        handlePermissionChange(toolPermissions, scope, toolPermissionSystem, toolName, PermissionLevel.ASK)
    }
}
