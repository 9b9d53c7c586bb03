package com.ai.assistance.operit.ui.features.toolbox.screens.shellexecutor

/** Resolves the content type of the item at the given index. */
internal class ShellExecutorItemContentTypeLookup(
    private val contentType: (CommandRecord) -> Any?,
    private val items: List<CommandRecord>,
) : (Int) -> Any? {
    /**
     * The index must be in range for this same list, or this throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
