/*
 * Renders a tool package's subpackages as lazy list rows and applies a subpackage's enabled
 * toggle. SubpackageListContent is passed where a LazyListScope builder is expected. It emits one
 * full-width Surface per entry of details.subpackages. Each row's click goes to
 * SubpackageItemClick, which gets the dialog states, and its body goes to SubpackageItemContent,
 * which gets the toggle states. applySubpackageToggle writes an edited copy of details into
 * toolPkgDetails first. The persistence call and the reload then run later in a coroutine on
 * scope.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.ai.assistance.operit.R
import com.ai.assistance.operit.core.tools.PackageTool
import com.ai.assistance.operit.core.tools.packTool.PackageManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SubpackageListContent(
    private val details: PackageManager.ToolPkgContainerDetails,
    private val scope: CoroutineScope,
    private val toolPkgToggleError: MutableState<String?>,
    private val isLoadingSubpackageTools: MutableState<Boolean>,
    private val packageManager: PackageManager,
    private val subpackageDialogPackageName: MutableState<String?>,
    private val subpackageDialogTitle: MutableState<String>,
    private val subpackageDialogDescription: MutableState<String>,
    private val subpackageDialogTools: MutableState<List<PackageTool>>,
    private val showSubpackageToolsDialog: MutableState<Boolean>,
    private val toolPkgDetails: MutableState<PackageManager.ToolPkgContainerDetails?>,
    private val context: Context,
    private val packageName: String,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // SubpackageKey supplies each row's key, so Compose can match rows to their items when
        // toolPkgDetails is replaced by a new list.
        lazyListScope.items(details.subpackages, key = SubpackageKey) { subpackage ->
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.surface,
                onClick = SubpackageItemClick(
                    scope = scope,
                    toolPkgToggleError = toolPkgToggleError,
                    subpackage = subpackage,
                    isLoadingSubpackageTools = isLoadingSubpackageTools,
                    packageManager = packageManager,
                    subpackageDialogPackageName = subpackageDialogPackageName,
                    subpackageDialogTitle = subpackageDialogTitle,
                    subpackageDialogDescription = subpackageDialogDescription,
                    subpackageDialogTools = subpackageDialogTools,
                    showSubpackageToolsDialog = showSubpackageToolsDialog,
                ),
            ) {
                SubpackageItemContent(
                    subpackage = subpackage,
                    details = details,
                    scope = scope,
                    toolPkgToggleError = toolPkgToggleError,
                    toolPkgDetails = toolPkgDetails,
                    context = context,
                    packageManager = packageManager,
                    packageName = packageName,
                )
            }
        }
    }
}

// Updates the shown state right away, then persists the toggle and reloads the details from the package manager.
internal fun applySubpackageToggle(
    details: PackageManager.ToolPkgContainerDetails,
    scope: CoroutineScope,
    toolPkgToggleError: MutableState<String?>,
    info: PackageManager.ToolPkgSubpackageInfo,
    toolPkgDetails: MutableState<PackageManager.ToolPkgContainerDetails?>,
    context: Context,
    packageManager: PackageManager,
    packageName: String,
    enabled: Boolean,
) {
    // Clears any earlier failure message, so a stale error is not shown while this toggle is
    // pending.
    toolPkgToggleError.value = null
    toolPkgDetails.value = details.copy(
        subpackages = details.subpackages.map { item ->
            if (item.packageName == info.packageName) {
                item.copy(enabled = enabled)
            } else {
                item
            }
        },
    )
    scope.launch {
        // Both blocking calls run on Dispatchers.IO, and the state writes happen back in the
        // launched coroutine on scope.
        val success = withContext(Dispatchers.IO) {
            subpackageToggleSuccess(packageManager, info, enabled)
        }
        // A failure only sets the message and does not roll back the edited copy here.
        if (!success) {
            toolPkgToggleError.value = context.getString(R.string.pkg_toolpkg_subpackage_toggle_failed)
        }
        // The reload runs whether or not the toggle succeeded, so toolPkgDetails ends up holding
        // whatever loadToolPkgDetails returns.
        val refreshed = withContext(Dispatchers.IO) {
            loadToolPkgDetails(packageManager, packageName, context)
        }
        toolPkgDetails.value = refreshed
    }
}
