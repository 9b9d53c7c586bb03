/*
 * Private singleton function object whose invoke does nothing, returning Unit.
 */
package com.ai.assistance.operit.ui.features.packages.screens

private object MCPPluginDetailScreenNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
