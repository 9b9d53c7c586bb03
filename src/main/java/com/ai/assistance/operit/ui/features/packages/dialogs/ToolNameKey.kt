/*
 * Keys each tool by its name, so two tools with the same name get equal keys.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import com.ai.assistance.operit.core.tools.PackageTool

internal object ToolNameKey : (PackageTool) -> Any {
    override fun invoke(it: PackageTool): Any {
        return it.name
    }
}
