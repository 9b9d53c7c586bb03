package com.ai.assistance.operit.ui.features.toolbox.screens.shellexecutor

// Default content type for lazy list items: every item maps to null.
object ShellExecutorItemNullKey :
    (@ParameterName(name = "item") Any?) -> Any? {
    /**
     * Always null, so every item shares one content type.
     */
    public override fun invoke(item: Any?): Any? = null
 
}
