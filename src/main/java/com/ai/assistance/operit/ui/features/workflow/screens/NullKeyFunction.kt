package com.ai.assistance.operit.ui.features.workflow.screens

/**
 * Maps every item, whatever its value or type, to a null key.
 */
object NullKeyFunction : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
