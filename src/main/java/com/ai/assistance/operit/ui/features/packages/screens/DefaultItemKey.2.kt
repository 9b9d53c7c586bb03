package com.ai.assistance.operit.ui.features.packages.screens

// Default lazy list content type: every item maps to null.
object DefaultItemKey : (Any?) -> Nothing? {
    /**
     * Accepts any input, including null, and never inspects it.
     */
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
