/*
 * Toggles a plugin on the IO dispatcher, then writes the returned enabled list into two Compose
 * states on the caller's context. On any exception it logs the failure, resets the visible list to
 * the stored imported list, and shows a localized snackbar for the attempted action.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R
import com.ai.assistance.operit.core.tools.packTool.PackageManager
import com.ai.assistance.operit.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun setPluginEnabled(
    importedPackages: MutableState<List<String>>,
    visibleImportedPackages: MutableState<List<String>>,
    isChecked: Boolean,
    snackbarHostState: SnackbarHostState,
    context: Context,
    packageManager: PackageManager,
    details: PackageManager.ToolPkgContainerDetails
) {
    try {
        // Only the package manager work runs on IO, so both state writes below happen after
        // returning to the caller's context.
        val newPackageState = withContext(Dispatchers.IO) {
            applyPluginEnabledState(
                isChecked = isChecked,
                packageManager = packageManager,
                details = details
            )
        }
        importedPackages.value = newPackageState
        // Visible state gets its own list built by toList, not the same instance stored in
        // importedPackages.
        visibleImportedPackages.value = newPackageState.toList()
    } catch (e: Exception) {
        AppLogger.e(
            "PackageManagerScreen",
            if (isChecked) "Failed to enable plugin" else "Failed to disable plugin",
            e
        )
        // Restores the visible list to the last successfully stored list, dropping any value that
        // differs from it.
        visibleImportedPackages.value = importedPackages.value
        snackbarHostState.showSnackbar(
            if (isChecked) {
                context.getString(R.string.plugin_enable_failed)
            } else {
                context.getString(R.string.plugin_disable_failed)
            }
        )
    }
}
