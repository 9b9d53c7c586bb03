package com.ai.assistance.operit.ui.features.packages.screens

// Default content type for list items: always null.
public object ItemsKeyNull : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument and returns null for every input.
     */
    public override fun invoke(item: Any?): Nothing? {
        return null
    }
}
