/*
 * A key function for any item that ignores it and always returns null.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

object ToolPkgRuntimeDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
