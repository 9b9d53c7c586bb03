package com.ai.assistance.operit.ui.features.packages.screens

// Default content type for list items: always null.
public object ItemsContentTypeNull : Function1<Any?, Nothing?> {
    /**
     * Returns null for any item, including a null item.
     */
    public override fun invoke(item: Any?): Nothing? {
        return null
    }
}
