/*
 * Declares a second file-private callback object that also does nothing.
 */
package com.ai.assistance.operit.ui.features.packages.screens

private object PluginActionsCallbackB : Function0<Unit> {
    override fun invoke() {
    }
}
