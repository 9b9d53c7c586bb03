/*
 * Semantics block that sets no properties and leaves the node's semantics unchanged.
 */
package com.ai.assistance.operit.ui.features.chat.components

private object EmptySemantics5 : (androidx.compose.ui.semantics.SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: androidx.compose.ui.semantics.SemanticsPropertyReceiver) = Unit
}
