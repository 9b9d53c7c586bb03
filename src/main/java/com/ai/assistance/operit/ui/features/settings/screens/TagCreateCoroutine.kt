/*
 * Offers ready-made prompt tags in a dialog and creates a tag from the pick. The dialog lists
 * TAG_MARKET_PRESETS as chips. Choosing one stores it in selectedPreset and fills the name field
 * with its localized name, which the user may then edit. TagCreateCoroutine only builds a suspend
 * lambda, so nothing happens until it is run in a scope. Without a preset it creates a CUSTOM tag
 * with an empty description and content, and the name is trimmed. It closes the dialog and clears
 * the inputs only after createPromptTag returns, so a failure there leaves the dialog open with
 * the inputs intact.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.TagType
import com.ai.assistance.operit.data.preferences.PromptTagManager
import kotlinx.coroutines.CoroutineScope

/** The presets the tag market offers. */
internal val TAG_MARKET_PRESETS = listOf(
    PresetTagBilingual(
        "安全守则", "Safety rules", "拒绝有害请求", "Refuses harmful requests",
        "拒绝任何有害或违法的请求，并简短说明原因。", "Refuse any harmful or illegal request and briefly say why.",
        TagType.SAFETY, "安全", "Safety", Icons.Default.Shield
    ),
    PresetTagBilingual(
        "代码助手", "Code helper", "回答时给出可运行的代码", "Answers with runnable code",
        "回答编程问题时给出完整可运行的代码和简短说明。", "When asked about programming, give complete runnable code with a short explanation.",
        TagType.FUNCTION, "功能", "Function", Icons.Default.Code
    ),
    PresetTagBilingual(
        "温柔语气", "Gentle tone", "说话温和有耐心", "Speaks kindly and patiently",
        "用温和、耐心、友好的语气说话。", "Speak in a kind, patient and friendly tone.",
        TagType.TONE, "语气", "Tone", Icons.Default.Face
    )
)

/**
 * The work of the market's create button: stores the tag under the entered name with the chosen
 * preset's texts and type (a custom tag without one), closes the dialog, clears the inputs and
 * lights the saved note.
 */
@Suppress("FunctionName")
internal fun TagCreateCoroutine(
    promptTagManager: PromptTagManager,
    context: Context,
    newTagName: MutableState<String>,
    selectedPreset: MutableState<PresetTagBilingual?>,
    showCreateDialog: MutableState<Boolean>,
    showSaveSuccessHighlight: MutableState<Boolean>
): suspend CoroutineScope.() -> Unit = {
    val preset = selectedPreset.value
    promptTagManager.createPromptTag(
        name = newTagName.value.trim(),
        description = preset?.getLocalizedDescription(context).orEmpty(),
        promptContent = preset?.getLocalizedPromptContent(context).orEmpty(),
        tagType = preset?.tagType ?: TagType.CUSTOM
    )
    showCreateDialog.value = false
    newTagName.value = ""
    selectedPreset.value = null
    showSaveSuccessHighlight.value = true
}

/** Picks a preset of the tag market and creates a tag from it under the entered name. */
@Composable
internal fun TagMarketDialog(
    promptTagManager: PromptTagManager,
    newTagName: MutableState<String>,
    selectedPreset: MutableState<PresetTagBilingual?>,
    showCreateDialog: MutableState<Boolean>,
    showSaveSuccessHighlight: MutableState<Boolean>
) {
    // The context localizes the preset texts for the chips, for the picked name and for the
    // created tag.
    val context = LocalContext.current
    // The scope belongs to this dialog's composition and is handed to the create action.
    val scope = rememberCoroutineScope()
    // Tapping outside the dialog and pressing Cancel use the same dismiss handler.
    AlertDialog(
        onDismissRequest = TagCreateDialogDismiss(showCreateDialog),
        title = { Text(stringResource(R.string.tag_market)) },
        text = {
            Column {
                // Capped at 280dp, so a long preset list scrolls inside the dialog instead of
                // pushing the name field out of view.
                LazyColumn(Modifier.heightIn(max = 280.dp).fillMaxWidth()) {
                    // A chip counts as selected by equality with the stored preset. Picking a chip
                    // replaces any typed name with the preset's localized name.
                    items(TAG_MARKET_PRESETS) { preset ->
                        FilterChip(
                            selected = selectedPreset.value == preset,
                            onClick = {
                                selectedPreset.value = preset
                                newTagName.value = preset.getLocalizedName(context)
                            },
                            label = { Text(preset.getLocalizedName(context) + " · " + preset.getLocalizedCategory(context)) },
                            leadingIcon = { Icon(preset.icon, contentDescription = null) }
                        )
                    }
                }
                // The name may still be edited after a pick; the preset and its texts stay
                // selected, and the tag is created under the edited name.
                OutlinedTextField(newTagName.value, TagNameChange(newTagName), label = { Text(stringResource(R.string.prompt_tag_name)) }, singleLine = true)
            }
        },
        confirmButton = {
            TextButton(onClick = TagMarketCreateAction(
                promptTagManager, context, newTagName, selectedPreset, showCreateDialog, showSaveSuccessHighlight, scope
            )) { Text(stringResource(R.string.tag_market_create)) }
        },
        dismissButton = { TextButton(onClick = TagCreateDialogDismiss(showCreateDialog)) { Text(stringResource(R.string.cancel)) } }
    )
}
