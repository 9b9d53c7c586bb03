package com.ai.assistance.operit.ui.features.toolbox.screens.shellexecutor

// Maps a lazy list index to the key of the item at that index.
class ShellExecutorItemKeyMapper(
    private val key: (item: Any?) -> Any,
    private val items: List<*>
) : (@ParameterName(name = "index") Int) -> Any {
    /**
     * index must lie within the captured items; key receives the item.
     */
    override fun invoke(index: Int): Any = key(items[index])
 
}
