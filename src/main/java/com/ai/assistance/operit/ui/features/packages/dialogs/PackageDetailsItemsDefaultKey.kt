package com.ai.assistance.operit.ui.features.packages.dialogs

// Default content type for list items: every item has none.
class PackageDetailsItemsDefaultKey : (Any?) -> Any? {
    /**
     * The argument is ignored, so every item yields the same null.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
