/*
 * String callback that ignores its argument, for places that require a handler.
 */
package com.ai.assistance.operit.ui.features.assistant.screens

private object NoOpStringHandler : (String) -> Unit {
    override fun invoke(value: String) {}
}
