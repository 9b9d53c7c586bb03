/*
 * Returns a tool's name, typed as Any so it fits key-selector parameters.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import com.ai.assistance.operit.core.tools.PackageTool

internal object ToolNameSelector : (PackageTool) -> Any {
    override fun invoke(tool: PackageTool): Any = tool.name
}
