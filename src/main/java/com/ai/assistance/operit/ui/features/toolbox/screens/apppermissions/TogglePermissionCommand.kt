/*
 * Builds a pm command from the action word, the package name and the permission's rawName (not its
 * name), runs it through AndroidShellExecutor, and returns the command result.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.apppermissions

import com.ai.assistance.operit.core.tools.system.AndroidShellExecutor

private suspend fun togglePermissionCommand(
    action: String,
    packageName: String,
    permission: PermissionInfo
): AndroidShellExecutor.CommandResult {
    return AndroidShellExecutor.executeShellCommand(
        "pm $action $packageName ${permission.rawName}"
    )
}
