package com.ai.assistance.operit.ui.features.toolbox.screens.shellexecutor

// Maps a lazy list index to the content type of the item at that index.
class ShellExecutorItemTypeMapper(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<*>
) : (@ParameterName(name = "index") Int) -> Any? {
    /**
     * index must lie within the captured items; null is an allowed result.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
 
}
