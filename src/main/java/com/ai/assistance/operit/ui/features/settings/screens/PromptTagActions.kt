/*
 * Brings prompt tags in from a JSON export and draws one tag as a card row. The import parses the
 * text and indexes the stored tags by name. It then walks the tags array once, creating, updating
 * or skipping each entry against that index, and counts each outcome into the returned summary.
 * The index is updated as entries are stored, so a name that appears twice in one file is compared
 * with what the earlier entry left. TagItem only renders the tag and hands clicks to its
 * callbacks.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.PromptTag
import com.ai.assistance.operit.data.model.TagType
import com.ai.assistance.operit.data.preferences.PromptTagManager
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Imports tags from `{"tags":[{"name","description","promptContent","tagType"}]}`: a new name is
 * created, a known one is updated when its texts differ, otherwise skipped; system tags stay.
 */
internal suspend fun importPromptTagsFromJsonContent(
    jsonContent: String,
    promptTagManager: PromptTagManager
): PromptTagImportSummary {
    // Any parse failure and any root that is not an object, such as a bare array, end in the same
    // "invalid format" error; nothing has been written at this point.
    val root = runCatching { Json.parseToJsonElement(jsonContent) }.getOrNull() as? JsonObject
        ?: throw IllegalArgumentException("invalid format")
    // A missing or non-array "tags" value aborts too, while an empty array returns a summary of 0,
    // 0, 0.
    val tags = root["tags"] as? JsonArray ?: throw IllegalArgumentException("missing tags array")
    // Keyed by exact name; if stored tags share a name, associateBy keeps the last one.
    val existing = promptTagManager.getAllTags().associateBy { it.name }.toMutableMap()
    var created = 0
    var updated = 0
    var skipped = 0
    for (element in tags) {
        val obj = element as? JsonObject
        // Gives null for a missing key or a JSON null. An object or array under a key makes
        // jsonPrimitive throw, which ends the import partway with the earlier entries already
        // stored.
        fun text(key: String) = obj?.get(key)?.jsonPrimitive?.contentOrNull
        val name = text("name")?.trim()
        // Entries that are not objects, lack a name or have only whitespace in it count as
        // skipped. The name is compared after trimming, so " Foo " matches a stored "Foo".
        if (name.isNullOrEmpty()) { skipped++; continue }
        val description = text("description").orEmpty()
        val promptContent = text("promptContent").orEmpty()
        // Matches the enum name case-sensitively: "TONE" gives TagType.TONE, while "tone", an
        // unknown name or a missing key gives CUSTOM.
        val type = text("tagType")?.let { t -> TagType.entries.firstOrNull { it.name == t } } ?: TagType.CUSTOM
        val old = existing[name]
        when {
            // The value createPromptTag returns is looked up with getPromptTag. When the tag is
            // found it is cached, so a repeat of this name later in the file is compared rather
            // than created again. The created count rises either way.
            old == null -> { promptTagManager.getPromptTag(promptTagManager.createPromptTag(name, description, promptContent, type))?.let { existing[name] = it }; created++ }
            // An import never changes a system tag, and an entry whose three fields all equal the
            // stored ones counts as skipped, not updated.
            old.isSystemTag || (old.description == description && old.promptContent == promptContent && old.tagType == type) -> skipped++
            else -> { old.copy(description = description, promptContent = promptContent, tagType = type).let { promptTagManager.updatePromptTag(it); existing[name] = it }; updated++ }
        }
    }
    return PromptTagImportSummary(created, updated, skipped)
}

/** One tag row: name, type, description, edit and delete (system tags can't be deleted). */
@Composable
internal fun TagItem(tag: PromptTag, onEdit: () -> Unit, onDelete: () -> Unit) {
    ElevatedCard(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(tag.name, style = MaterialTheme.typography.titleSmall)
                Text(tag.tagType.name, style = MaterialTheme.typography.labelSmall)
                // A blank description leaves no empty line, and a long one is cut at two lines.
                if (tag.description.isNotBlank()) Text(tag.description, style = MaterialTheme.typography.bodySmall, maxLines = 2)
            }
            IconButton(onClick = onEdit) { Icon(Icons.Default.Edit, stringResource(R.string.edit)) }
            // Edit is offered on every tag. For system tags the delete button is not rendered at
            // all, so this row never calls onDelete for them.
            if (!tag.isSystemTag) IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, stringResource(R.string.delete)) }
        }
    }
}
