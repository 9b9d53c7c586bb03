/*
 * Manages custom emoji images grouped by category through CustomEmojiViewModel. The screen
 * collects the view model's categories, selected category, emojis, error and success flows, and
 * turns each user action into a view model call. Local states decide which dialog is open. Two of
 * them, the emoji to delete and the image to preview, use a non-null value both to open the dialog
 * and to name its subject. Images come from the system multi-content picker and go straight to
 * addEmojis, and the error and success messages clear themselves after a fixed delay.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.CustomEmoji
import com.ai.assistance.operit.data.preferences.CustomEmojiPreferences
import com.ai.assistance.operit.ui.features.settings.viewmodels.CustomEmojiViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The button labels, icons and dialog texts passed as content slots below are all read from this
 * object.
 */
private val EmojiSingletons = CustomEmojiManagementScreenKt

/**
 * Custom emoji management (Screen.CustomEmojiManagement): pick a category, add images to it,
 * preview (tap) or delete (long press) an emoji, create and delete categories, reset to the
 * built-in set. (Named apart from CustomEmojiManagementScreen.kt, whose facade name the first
 * commit's CustomEmojiManagementScreenKt object already takes.)
 */
@Composable
fun CustomEmojiManagementScreen(viewModel: CustomEmojiViewModel = viewModel()) {
    // In this screen the scope is used only to run the create-category action.
    val scope = rememberCoroutineScope()
    val categories = viewModel.categories.collectAsState()
    val selectedCategory = viewModel.selectedCategory.collectAsState()
    val emojis = viewModel.emojisInCategory.collectAsState()
    val errorMessage = viewModel.errorMessage.collectAsState()
    val successMessage = viewModel.successMessage.collectAsState()
    val showCreateCategoryDialog = remember { mutableStateOf(false) }
    val showDeleteCategoryDialog = remember { mutableStateOf(false) }
    val showResetDialog = remember { mutableStateOf(false) }
    // Holds the emoji awaiting deletion; null means the delete dialog is closed.
    val showDeleteEmojiDialog = remember { mutableStateOf<CustomEmoji?>(null) }
    // Holds the image shown in the preview dialog; null means no preview is open.
    val showImagePreview = remember { mutableStateOf<Uri?>(null) }
    val newCategoryName = remember { mutableStateOf("") }
    // GetMultipleContents returns an empty list when the user backs out, and that list is passed
    // to addEmojis unchanged.
    val imagePickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        viewModel.addEmojis(uris)
    }

    // The effect is keyed on the message. A new message restarts it and cancels the pending delay,
    // so each message stays for a full 3 seconds after its last change. Clearing it to null reruns
    // the effect, which then does nothing.
    LaunchedEffect(errorMessage.value) {
        if (errorMessage.value != null) { delay(3000); ClearErrorAction(viewModel)() }
    }
    // Same pattern for success messages, with a 2-second delay.
    LaunchedEffect(successMessage.value) {
        if (successMessage.value != null) { delay(2000); ClearSuccessAction(viewModel)() }
    }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.select_category), style = MaterialTheme.typography.titleSmall)
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The action is remembered per view model, so every chip reuses one instance
                // across recompositions.
                val onSelect = remember(viewModel) { SelectCategoryAction(viewModel) }
                // A chip is marked selected when its category equals the selected one.
                categories.value.forEach { category ->
                    FilterChip(
                        selected = category == selectedCategory.value,
                        onClick = { onSelect(category) },
                        label = { Text(category) }
                    )
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                OutlinedButton(onClick = ShowCreateCategoryDialogAction(showCreateCategoryDialog), content = EmojiSingletons.createGroupButtonContent)
                // The delete-group button is left out for any category in BUILTIN_EMOTIONS, so
                // built-in categories cannot be deleted from this screen.
                if (selectedCategory.value !in CustomEmojiPreferences.BUILTIN_EMOTIONS) {
                    OutlinedButton(onClick = ShowDeleteCategoryDialogAction(showDeleteCategoryDialog), content = EmojiSingletons.deleteGroupButtonContent)
                }
                OutlinedButton(onClick = { showResetDialog.value = true }, content = EmojiSingletons.resetToDefaultButtonContent)
            }
            errorMessage.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            successMessage.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
            // One snapshot of the list is shared by the cell content, the key and the content
            // type, so an index means the same emoji in all three.
            val items = emojis.value
            val gridContent = EmojiGridItemContent(
                items,
                ShowEmojiPreviewAction(viewModel, showImagePreview),
                ShowDeleteEmojiDialogAction(showDeleteEmojiDialog),
                EmojiUriProvider(viewModel)
            )
            // Fixed at four columns.
            LazyVerticalGrid(columns = GridCells.Fixed(4), modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each cell's key comes from EmojiIdSelector, or from the file name when that is
                // null; if EmojiItemKey still yields null, the index is used. Lazy grids reject
                // duplicate keys, so ids and file names must not repeat within one list.
                items(
                    items.size,
                    key = EmojiItemKey({ EmojiIdSelector(it) ?: it.fileName }, items).let { emojiKey -> { index: Int -> emojiKey(index) ?: index } },
                    contentType = EmojiItemContentType(EmojiItemNullContentType.INSTANCE, items)
                ) { index -> gridContent(this, index) }
            }
        }
        // The add button floats at the bottom end over the grid and opens the image picker through
        // PickImageAction.
        FloatingActionButton(
            onClick = PickImageAction(imagePickerLauncher),
            modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
            content = EmojiSingletons.addEmojiIcon
        )
    }

    // Confirm reads the typed name at click time and runs CreateCategoryAction in scope; the
    // action also receives the dialog state.
    if (showCreateCategoryDialog.value) {
        AlertDialog(
            onDismissRequest = { showCreateCategoryDialog.value = false },
            title = EmojiSingletons.createCategoryText,
            text = {
                OutlinedTextField(newCategoryName.value, { newCategoryName.value = it }, label = EmojiSingletons.categoryNameText, singleLine = true)
            },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch(block = CreateCategoryAction(viewModel, newCategoryName.value, showCreateCategoryDialog))
                }, content = EmojiSingletons.createTextButton)
            },
            dismissButton = { TextButton(onClick = { showCreateCategoryDialog.value = false }, content = EmojiSingletons.cancelCreateTextButton) }
        )
    }
    // The dialog shows the selected category's name. DeleteCategoryAction receives the State, not
    // its value, so it acts on whatever category is selected when Delete is pressed.
    if (showDeleteCategoryDialog.value) {
        AlertDialog(
            onDismissRequest = HideDeleteCategoryDialogAction(showDeleteCategoryDialog),
            title = EmojiSingletons.deleteCategoryText,
            text = { Text(selectedCategory.value) },
            confirmButton = { TextButton(onClick = DeleteCategoryAction(viewModel, selectedCategory, showDeleteCategoryDialog), content = EmojiSingletons.deleteTextButton) },
            dismissButton = { TextButton(onClick = HideDeleteCategoryDialogAction(showDeleteCategoryDialog), content = EmojiSingletons.cancelTextButton) }
        )
    }
    // Confirm deletes this emoji and then closes the dialog by clearing the state; dismissing only
    // clears it.
    showDeleteEmojiDialog.value?.let { emoji ->
        AlertDialog(
            onDismissRequest = { showDeleteEmojiDialog.value = null },
            title = EmojiSingletons.deleteEmojiText,
            text = EmojiSingletons.confirmDeleteEmojiText,
            confirmButton = {
                TextButton(onClick = { viewModel.deleteEmoji(emoji); showDeleteEmojiDialog.value = null }, content = EmojiSingletons.deleteConfirmTextButton)
            },
            dismissButton = { TextButton(onClick = { showDeleteEmojiDialog.value = null }, content = EmojiSingletons.cancelConfirmTextButton) }
        )
    }
    // ResetEmojisAction receives the dialog state along with the view model.
    if (showResetDialog.value) {
        AlertDialog(
            onDismissRequest = { showResetDialog.value = false },
            title = EmojiSingletons.resetToDefaultEmojiText,
            text = EmojiSingletons.resetEmojiWarningText,
            confirmButton = { TextButton(onClick = ResetEmojisAction(viewModel, showResetDialog), content = EmojiSingletons.confirmResetEmojiTextButton) },
            dismissButton = { TextButton(onClick = { showResetDialog.value = false }, content = EmojiSingletons.cancelResetTextButton) }
        )
    }
    // The preview box is a fixed 280dp tall, and its content comes from emojiPreviewContent for
    // this Uri.
    showImagePreview.value?.let { uri ->
        AlertDialog(
            onDismissRequest = { showImagePreview.value = null },
            text = { Column(Modifier.fillMaxWidth().height(280.dp), content = emojiPreviewContent(uri)) },
            confirmButton = { TextButton(onClick = { showImagePreview.value = null }, content = EmojiSingletons.closeTextButton) }
        )
    }
}

/** One emoji cell: the image; tap previews, long press asks to delete. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun EmojiCard(emoji: CustomEmoji, onClick: () -> Unit, onLongClick: () -> Unit, imageUri: Uri, enableLongClick: Boolean) {
    // The cell is square because of aspectRatio(1f). When enableLongClick is false, onLongClick is
    // passed as null, so a long press does nothing.
    Card(
        Modifier.fillMaxWidth().aspectRatio(1f)
            .combinedClickable(onClick = onClick, onLongClick = if (enableLongClick) onLongClick else null)
    ) {
        // Crop fills the square and trims the edges of images that are not square; the file name
        // serves as the description.
        AsyncImage(model = imageUri, contentDescription = emoji.fileName, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
    }
}
