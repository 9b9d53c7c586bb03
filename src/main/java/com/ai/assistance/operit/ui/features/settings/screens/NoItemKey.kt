/*
 * Callable that ignores its argument and returns null for every input.
 */
package com.ai.assistance.operit.ui.features.settings.screens

private object NoItemKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
