/*
 * Builds the settings block for attaching screen content, location or notifications to a voice
 * message by keyword. It has an on/off switch, a two-column grid of item tiles followed by an add
 * card, and an add/edit dialog. Items are identified by id; the section never changes the list in
 * place but hands a whole new list to onItemsChange on each save or delete. Which dialog shows is
 * worked out on each recomposition from the adding flag and editingItemId, looked up in the
 * current items. The type-string extensions map each type to its icon, title and description.
 */
package com.ai.assistance.operit.ui.features.assistant.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.ScreenshotMonitor
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.preferences.WakeWordPreferences.VoiceAutoAttachItem
import java.util.UUID

/** What a keyword can attach to a voice message. */
internal val voiceAutoAttachTypes = listOf("screen_content", "location", "notifications")

/**
 * Any string other than "location" or "notifications", including "screen_content", gets the
 * screenshot icon; the title and description helpers below fall back the same way.
 */
@Composable
internal fun String.voiceAutoAttachTypeIcon(): ImageVector = when (this) {
    "location" -> Icons.Default.LocationOn
    "notifications" -> Icons.Default.Notifications
    else -> Icons.Default.ScreenshotMonitor
}

@Composable
internal fun String.voiceAutoAttachTypeTitle(): String = stringResource(
    when (this) {
        "location" -> R.string.attach_location
        "notifications" -> R.string.attach_notifications
        else -> R.string.attach_screen_content
    }
)

@Composable
internal fun String.voiceAutoAttachTypeDesc(): String = stringResource(
    when (this) {
        "location" -> R.string.voice_keyword_attachments_location_desc
        "notifications" -> R.string.voice_keyword_attachments_notifications_desc
        else -> R.string.voice_keyword_attachments_screen_content_desc
    }
)

/**
 * The icon is tinted primary when the item is enabled and outline when not. Text is clipped to one
 * or two lines so tiles keep an even height in the fixed-height grid.
 */
@Composable
internal fun VoiceAutoAttachTile(
    icon: ImageVector,
    title: String,
    summary: String,
    enabled: Boolean,
    keywordsSummary: String,
    onClick: () -> Unit
) {
    Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(icon, contentDescription = null, tint = if (enabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline)
                Text(title, modifier = Modifier.padding(start = 6.dp), style = MaterialTheme.typography.titleSmall, maxLines = 1)
            }
            Text(summary, style = MaterialTheme.typography.bodySmall, maxLines = 2)
            Text(keywordsSummary, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary, maxLines = 1)
        }
    }
}

/**
 * Keyword attachments: a switch for the feature, a grid of tiles (tap to edit) and an add card;
 * every change goes out whole through [onItemsChange].
 */
@Composable
internal fun VoiceAutoAttachSection(
    enabled: Boolean,
    items: List<VoiceAutoAttachItem>,
    onEnabledChange: (Boolean) -> Unit,
    onItemsChange: (List<VoiceAutoAttachItem>) -> Unit
) {
    // Kept as a state holder rather than a delegated var so the same object can be handed to
    // VoiceAutoAttachGridItem; within this function it is only ever cleared to null.
    val editingItemId: MutableState<String?> = remember { mutableStateOf(null) }
    var adding by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(R.string.voice_keyword_attachments_title),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium
            )
            Switch(checked = enabled, onCheckedChange = onEnabledChange)
        }
        // Cells are the items plus the add card, two per row, so this is the rounded-up half of
        // size + 1. For example, 3 items give (3 + 2) / 2 = 2 rows, and 0 items give 1 row for the
        // add card alone.
        val rows = (items.size + 1 + 1) / 2
        // Rebuilt whenever the items list changes, and given the editingItemId holder itself
        // rather than its value.
        val gridItem = remember(items) { VoiceAutoAttachGridItem(items, editingItemId) }
        // The key function treats each element as a VoiceAutoAttachItem and uses its id, so a tile
        // keeps its identity when items are added, removed or reordered.
        val gridKey = VoiceAutoAttachGridKey({ (it as VoiceAutoAttachItem).id }, items)
        // Scrolling is off, so the fixed height of 112dp per row is what keeps every cell visible;
        // 2 rows give 224dp.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier.fillMaxWidth().height(112.dp * rows),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            userScrollEnabled = false
        ) {
            items(
                count = items.size,
                key = { index -> gridKey(index) ?: index },
                span = VoiceAutoAttachGridSpan({ _, _ -> GridItemSpan(1) }, items),
                contentType = VoiceAutoAttachGridContentType(VoiceAutoAttachGridNoKey, items)
            ) { index -> gridItem(this, index) }
            // The add card is always the last cell, after every item tile.
            item {
                Card(
                    modifier = Modifier.fillMaxWidth().clickable { adding = true },
                    content = `ComposableSingletons$VoiceAutoAttachComponentsKt`.addAttachmentsCardContent
                )
            }
        }
    }
    // Resolved against the current list, so once a deleted item's id is gone from items, editing
    // becomes null and the dialog closes.
    val editing = items.firstOrNull { it.id == editingItemId.value }
    if (adding || editing != null) {
        // Saving with no item being edited appends the new item; otherwise the item with the same
        // id is replaced in place. Both paths close the dialog. Delete sends the list without that
        // id.
        VoiceAutoAttachItemDialog(
            item = editing,
            onSave = { saved ->
                onItemsChange(if (editing == null) items + saved else items.map { if (it.id == saved.id) saved else it })
                adding = false; editingItemId.value = null
            },
            onDelete = { id -> onItemsChange(items.filterNot { it.id == id }); editingItemId.value = null },
            onDismiss = { adding = false; editingItemId.value = null }
        )
    }
}

@Composable
private fun VoiceAutoAttachItemDialog(
    item: VoiceAutoAttachItem?,
    onSave: (VoiceAutoAttachItem) -> Unit,
    onDelete: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // Seeded when the dialog enters composition: from the edited item, or for a new one with
    // screen_content, empty keywords and enabled.
    var type by remember { mutableStateOf(item?.type ?: voiceAutoAttachTypes.first()) }
    var keywords by remember { mutableStateOf(item?.keywords ?: "") }
    var itemEnabled by remember { mutableStateOf(item?.enabled ?: true) }
    // Save is disabled for blank keywords. It keeps the edited item's id or makes a random UUID
    // for a new item, and it trims the keywords.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = `ComposableSingletons$VoiceAutoAttachComponentsKt`.addItemTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                `ComposableSingletons$VoiceAutoAttachComponentsKt`.typeLabel()
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The chips act as a single choice: tapping one replaces type, and only the
                    // matching chip shows as selected.
                    voiceAutoAttachTypes.forEach { t ->
                        FilterChip(selected = type == t, onClick = { type = t }, label = { Text(t.voiceAutoAttachTypeTitle(), maxLines = 1) })
                    }
                }
                OutlinedTextField(
                    value = keywords,
                    onValueChange = { keywords = it },
                    supportingText = `ComposableSingletons$VoiceAutoAttachComponentsKt`.keywordSupportingLabel,
                    modifier = Modifier.fillMaxWidth()
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The switch enables or disables just this item and is labelled with the
                    // chosen type's title.
                    Text(type.voiceAutoAttachTypeTitle(), modifier = Modifier.weight(1f))
                    Switch(checked = itemEnabled, onCheckedChange = { itemEnabled = it })
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = keywords.isNotBlank(),
                onClick = { onSave(VoiceAutoAttachItem(item?.id ?: UUID.randomUUID().toString(), type, itemEnabled, keywords.trim())) },
                content = `ComposableSingletons$VoiceAutoAttachComponentsKt`.saveText
            )
        },
        dismissButton = {
            Row {
                // Delete appears only when editing an existing item, since a new item has no id in
                // the list yet.
                if (item != null) TextButton(onClick = { onDelete(item.id) }, content = `ComposableSingletons$VoiceAutoAttachComponentsKt`.deleteText)
                TextButton(onClick = onDismiss, content = `ComposableSingletons$VoiceAutoAttachComponentsKt`.cancelText)
            }
        }
    )
}
