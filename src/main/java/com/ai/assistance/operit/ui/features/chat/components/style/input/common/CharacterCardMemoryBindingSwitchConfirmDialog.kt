package com.ai.assistance.operit.ui.features.chat.components.style.input.common

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

private typealias MemoryH = `ComposableSingletons$CharacterCardMemoryBindingSwitchConfirmDialogKt`

/** Asks before a memory profile is picked while the active character card binds its own profile. */
@Composable
fun CharacterCardMemoryBindingSwitchConfirmDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = MemoryH.`lambda$_2111380189`,
        text = MemoryH.`lambda$51922020`,
        confirmButton = { TextButton(onClick = onConfirm, content = MemoryH.`lambda$1654078940`) },
        dismissButton = { TextButton(onClick = onDismiss, content = MemoryH.`lambda$1685716062`) }
    )
}
