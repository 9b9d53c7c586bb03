/*
 * Wraps onRunScript as a one-argument callback that ignores its argument and runs the captured
 * tool with packageName.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import com.ai.assistance.operit.core.tools.PackageTool

internal class ToolRunHandler(
    private val onRunScript: (String, PackageTool) -> Unit,
    private val packageName: String,
    private val tool: PackageTool,
) : (PackageTool) -> Unit {
    override fun invoke(it: PackageTool) {
        onRunScript(packageName, tool)
    }
}
