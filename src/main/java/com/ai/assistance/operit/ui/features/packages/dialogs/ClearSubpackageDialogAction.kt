/*
 * Closes the subpackage tools dialog when called as a plain no-argument callback, writing the
 * hidden flag and empty values back into the same states the dialog reads.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.core.tools.PackageTool

internal class ClearSubpackageDialogAction(
    private val showSubpackageToolsDialog: MutableState<Boolean>,
    private val subpackageDialogPackageName: MutableState<String?>,
    private val subpackageDialogDescription: MutableState<String>,
    private val subpackageDialogTools: MutableState<List<PackageTool>>
) : Function0<Unit> {
    override fun invoke() {
        showSubpackageToolsDialog.value = false
        // A null name makes ToolItemContent, when it reads such a state, fall back to its own
        // packageName.
        subpackageDialogPackageName.value = null
        subpackageDialogDescription.value = ""
        subpackageDialogTools.value = emptyList()
    }
}
