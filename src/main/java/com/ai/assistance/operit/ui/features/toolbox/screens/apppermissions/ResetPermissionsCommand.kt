/*
 * Runs pm reset-permissions for the given package through AndroidShellExecutor and suspends until
 * the command result returns.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.apppermissions

import com.ai.assistance.operit.core.tools.system.AndroidShellExecutor

private suspend fun resetPermissionsCommand(
    packageName: String
): AndroidShellExecutor.CommandResult {
    return AndroidShellExecutor.executeShellCommand("pm reset-permissions $packageName")
}
