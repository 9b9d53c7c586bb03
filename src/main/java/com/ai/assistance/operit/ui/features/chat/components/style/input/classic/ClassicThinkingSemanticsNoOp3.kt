package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

/**
 * Same empty behaviour; as a private top-level object, it is visible only in this file.
 */
private object ClassicThinkingSemanticsNoOp3 : (androidx.compose.ui.semantics.SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semanticsReceiver: androidx.compose.ui.semantics.SemanticsPropertyReceiver) {
        // Intentionally empty: used with clearAndSetSemantics so no semantics are set.
    }
}
