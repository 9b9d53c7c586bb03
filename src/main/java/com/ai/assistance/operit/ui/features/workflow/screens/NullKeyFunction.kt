/*
 * A key function that ignores its item and always returns null.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

object NullKeyFunction : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
