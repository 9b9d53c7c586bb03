/*
 * Asks whether to switch away from the model a character card binds; confirm and cancel only
 * report back, and the caller decides what follows.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.common

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

private typealias ModelH = `ComposableSingletons$CharacterCardModelBindingSwitchConfirmDialogKt`

/** Asks before a model is picked while the active character card binds its own model. */
@Composable
fun CharacterCardModelBindingSwitchConfirmDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Tapping outside and pressing cancel both call onDismiss; only the confirm button calls
    // onConfirm.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = ModelH.`lambda$2117348045`,
        text = ModelH.`lambda$_624531890`,
        confirmButton = { TextButton(onClick = onConfirm, content = ModelH.`lambda$_1775936058`) },
        dismissButton = { TextButton(onClick = onDismiss, content = ModelH.`lambda$1330238664`) }
    )
}
