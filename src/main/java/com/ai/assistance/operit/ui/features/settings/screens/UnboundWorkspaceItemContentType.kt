package com.ai.assistance.operit.ui.features.settings.screens

internal class UnboundWorkspaceItemContentType(
    private val items: List<UnboundWorkspaceInfo>,
) : (Int) -> Any? {
    /**
     * An index past the end throws instead of returning null.
     */
    override fun invoke(index: Int): Any? {
        // The item is read only for its index check; all items share one content type.
        items[index]
        return null
    }
}
