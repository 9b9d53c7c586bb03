package com.ai.assistance.operit.ui.features.chat.components

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.ScreenshotMonitor
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** What attaching a picked URI hands on: the path of a file URI, the URI itself otherwise. */
fun getAttachmentSource(uri: Uri): String? = when (uri.scheme) {
    "file" -> uri.path
    "content" -> uri.toString()
    null -> uri.path
    else -> null
}

/** A local path for [uri]: file URIs as they are, content URIs copied into the cache folder. */
fun getFilePathFromUri(context: Context, uri: Uri): String? {
    if (uri.scheme == "file" || uri.scheme == null) return uri.path
    val name = context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
        val column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        if (column >= 0 && cursor.moveToFirst()) cursor.getString(column) else null
    } ?: uri.lastPathSegment ?: return null
    val target = File(context.cacheDir, "attachments/${System.currentTimeMillis()}_${File(name).name}")
    target.parentFile?.mkdirs()
    return runCatching {
        context.contentResolver.openInputStream(uri)!!.use { input -> target.outputStream().use { input.copyTo(it) } }
        target.absolutePath
    }.getOrNull()
}

/**
 * The attachment panel under the input: pick files or images, attach screen content, notifications, location;
 * memory opens the memory-folder picker.
 */
@Composable
fun AttachmentPanel(
    onAttachFile: (String) -> Unit,
    onAttachScreenContent: () -> Unit,
    onAttachNotifications: () -> Unit,
    onAttachLocation: () -> Unit,
    onAttachMemory: () -> Unit,
    onDismiss: () -> Unit,
    onTakePhoto: ((Uri) -> Unit)? = null
) {
    val context = androidx.compose.ui.platform.LocalContext.current
    val photoUri = androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf<Uri?>(null) }
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        photoUri.value?.takeIf { taken }?.let { onTakePhoto?.invoke(it) }
        onDismiss()
    }
    // Picked files and images go in as local copies (a path the AI's file tools can read), copied off the main thread;
    // the callbacks go back to the main thread.
    val scope = androidx.compose.runtime.rememberCoroutineScope()
    val onDismissOnMain: () -> Unit = { scope.launch { onDismiss() } }
    val onAttachFileOnMain: (String) -> Unit = { path -> scope.launch { onAttachFile(path) } }
    val filePickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        scope.launch(Dispatchers.IO, block = AttachPickedFiles(uris, onDismissOnMain, context, onAttachFileOnMain))
    }
    val imagePickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        scope.launch(Dispatchers.IO, block = AttachPickedImages(uris, onDismissOnMain, context, onAttachFileOnMain))
    }
    val panelItems = listOf(
        AttachmentPanelItem(Icons.Default.AttachFile, stringResource(R.string.attach_file), PanelItemsFilePickerAction(filePickerLauncher)),
        AttachmentPanelItem(Icons.Default.Image, stringResource(R.string.attach_image)) { imagePickerLauncher.launch("image/*") },
        AttachmentPanelItem(Icons.Default.ScreenshotMonitor, stringResource(R.string.attach_screen_content), PanelItemsAttachScreenContentAction(onAttachScreenContent, onDismiss)),
        AttachmentPanelItem(Icons.Default.Notifications, stringResource(R.string.attach_notifications), PanelItemsAttachNotificationsAction(onAttachNotifications, onDismiss)),
        AttachmentPanelItem(Icons.Default.LocationOn, stringResource(R.string.attach_location), PanelItemsAttachLocationAction(onAttachLocation, onDismiss)),
        AttachmentPanelItem(Icons.Default.Memory, stringResource(R.string.attachment_memory), onAttachMemory)
    ) + listOfNotNull(onTakePhoto?.let {
        AttachmentPanelItem(Icons.Default.PhotoCamera, stringResource(R.string.take_photo)) {
            // The camera writes the photo into a file of the attachments folder the file provider shares.
            val file = File(context.cacheDir, "attachments/photo_${System.currentTimeMillis()}.jpg").apply { parentFile?.mkdirs(); createNewFile() }
            photoUri.value = androidx.core.content.FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
            cameraLauncher.launch(photoUri.value!!)
        }
    })
    Row(modifier = Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
        panelItems.forEach { item ->
            Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.clickable(onClick = item.onClick).padding(8.dp)) {
                Icon(item.icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                Text(item.label, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}
