/*
 * Runs the script for the captured tool under whatever package name the shared dialog state holds
 * when it is clicked. The tool passed to invoke is not used.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.core.tools.PackageTool

internal class RunSubpackageScriptAction(
        private val onRunScript: (String, PackageTool) -> Unit,
        private val tool: PackageTool,
        private val subpackageDialogPackageName: MutableState<String?>
) : (PackageTool) -> Unit {
    override fun invoke(it: PackageTool) {
        // The state is read on each call, so a name set after construction is still picked up.
        val name = subpackageDialogPackageName.value
        // A null, empty or whitespace-only name means the call is skipped and nothing runs.
        if (!name.isNullOrBlank()) {
            onRunScript(name, tool)
        }
    }
}
