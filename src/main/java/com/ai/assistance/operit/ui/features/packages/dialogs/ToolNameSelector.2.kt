package com.ai.assistance.operit.ui.features.packages.dialogs

import com.ai.assistance.operit.core.tools.PackageTool

/**
 * Maps each tool to its name, the same way ToolNameKey does.
 */
internal object ToolNameSelector : (PackageTool) -> Any {
    override fun invoke(it: PackageTool): Any {
        return it.name
    }
}
