/*
 * A key function that returns null for every argument.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.tooltester

object ItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(it: Any?) = null
}
