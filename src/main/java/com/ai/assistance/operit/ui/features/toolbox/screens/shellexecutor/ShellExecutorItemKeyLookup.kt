package com.ai.assistance.operit.ui.features.toolbox.screens.shellexecutor

/** Resolves the key of the item at the given index. */
internal class ShellExecutorItemKeyLookup(
    private val key: (CommandRecord) -> Any?,
    private val items: List<CommandRecord>,
) : (Int) -> Any? {
    /**
     * The index must be in range for this same list, or this throws; keys must not repeat across
     * items.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
