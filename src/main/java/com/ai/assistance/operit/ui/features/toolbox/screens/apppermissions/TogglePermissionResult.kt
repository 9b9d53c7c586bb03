/*
 * Runs a pm command whose subcommand is action. The command uses the permission's rawName, not its
 * display name, and the function returns the executor's CommandResult.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.apppermissions

import com.ai.assistance.operit.core.tools.system.AndroidShellExecutor

internal suspend fun togglePermissionResult(
    action: String,
    packageName: String,
    permission: PermissionInfo
): AndroidShellExecutor.CommandResult =
    AndroidShellExecutor.executeShellCommand("pm $action $packageName ${permission.rawName}")
