package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.CharacterGroupCard

/** Wraps one group and the edit callback as a no-argument action. */
class EditGroupAction(
    private val onEditGroup: (CharacterGroupCard) -> Unit,
    private val group: CharacterGroupCard
) : Function0<Unit> {
    override fun invoke(): Unit = onEditGroup.invoke(group)
}

/** One character group: name, member names, activate, edit, duplicate, delete. */
@Composable
fun GroupCardItem(
    groupCard: CharacterGroupCard,
    isActive: Boolean,
    memberNames: List<String>,
    onEditGroup: () -> Unit,
    onDeleteGroup: () -> Unit,
    onDuplicateGroup: () -> Unit,
    onSetActiveGroup: () -> Unit
) {
    ElevatedCard(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(groupCard.name, style = MaterialTheme.typography.titleSmall)
                Text(
                    memberNames.joinToString(", ").ifEmpty { stringResource(R.string.character_group_no_members) },
                    style = MaterialTheme.typography.bodySmall
                )
            }
            if (isActive) {
                Icon(Icons.Default.CheckCircle, stringResource(R.string.active), tint = MaterialTheme.colorScheme.primary)
            } else {
                TextButton(onClick = onSetActiveGroup) { Text(stringResource(R.string.set_active)) }
            }
            IconButton(onClick = onEditGroup) { Icon(Icons.Default.Edit, stringResource(R.string.edit)) }
            IconButton(onClick = onDuplicateGroup) { Icon(Icons.Default.ContentCopy, stringResource(R.string.duplicate)) }
            IconButton(onClick = onDeleteGroup) { Icon(Icons.Default.Delete, stringResource(R.string.delete)) }
        }
    }
}
