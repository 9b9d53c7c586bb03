package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

/**
 * Being a singleton, this semantics block keeps one identity across every use.
 */
private object ClassicThinkingSemanticsNoOp2 : (androidx.compose.ui.semantics.SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semanticsReceiver: androidx.compose.ui.semantics.SemanticsPropertyReceiver) {
        // Intentionally empty: used with clearAndSetSemantics so no semantics are set.
    }
}
