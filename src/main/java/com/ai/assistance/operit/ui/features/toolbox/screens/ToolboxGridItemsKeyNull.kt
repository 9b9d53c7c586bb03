/*
 * Key function that returns null for every item it gets.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens

private object ToolboxGridItemsKeyNull : (Any) -> Any? { override fun invoke(item: Any) = null; }
