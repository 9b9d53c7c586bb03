/*
 * Suspends while AndroidShellExecutor runs pm reset-permissions for packageName, which goes into
 * the command text as is, and returns its CommandResult.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.apppermissions

import com.ai.assistance.operit.core.tools.system.AndroidShellExecutor

internal suspend fun resetAppPermissionsResult(packageName: String): AndroidShellExecutor.CommandResult =
    AndroidShellExecutor.executeShellCommand(
        "pm reset-permissions $packageName"
    )
