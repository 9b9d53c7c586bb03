package com.ai.assistance.operit.ui.features.chat.components.attachments

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.AttachmentInfo
import java.io.File

/**
 * Shows one attachment of the message being written: an image (up to 20 MiB) or the file's text,
 * with Copy for text and Open to hand a local copy (under the cache's `attachments/` folder, which
 * the file provider shares) to another app.
 */
@Composable
fun AttachmentViewerDialog(attachment: AttachmentInfo, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val clipboardManager = LocalClipboardManager.current
    val chatAttachment = remember(attachment) { ChatAttachment(attachment.fileName, attachment.mimeType) }
    val isImage = attachment.mimeType.startsWith("image/")
    val textContent = remember(attachment) { mutableStateOf<String?>(null) }
    val image = remember(attachment) { mutableStateOf<ImageBitmap?>(null) }
    val localCopy = remember(attachment) { mutableStateOf<File?>(null) }
    LaunchedEffect(attachment) {
        runCatching {
            val source = attachment.filePath
            val uri = if (source.startsWith("content://")) Uri.parse(source) else Uri.fromFile(File(source))
            val bytes = if (isImage) readImageBytes(context, uri) else readBytesLimited(context, uri, 20 * 1024 * 1024)
            val dir = File(context.cacheDir, "attachments")
            ensureDirectoryExists(dir)
            val copy = File(dir, File(attachment.fileName).name)
            writeFileBytes(copy, bytes)
            localCopy.value = copy
            if (isImage) image.value = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
            else textContent.value = readFileText(copy)
        }.onFailure { textContent.value = it.message ?: it.toString() }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(attachment.fileName) },
        text = {
            val bitmap = image.value
            if (bitmap != null) {
                Image(bitmap, contentDescription = attachment.fileName, modifier = Modifier.fillMaxWidth().heightIn(max = 400.dp))
            } else {
                Text(
                    textContent.value.orEmpty(),
                    fontFamily = FontFamily.Monospace,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.heightIn(max = 400.dp).verticalScroll(rememberScrollState()).testTag("attachment_text")
                )
            }
        },
        confirmButton = {
            localCopy.value?.let { file ->
                TextButton(onClick = remember(file) { OpenAttachmentFileAction(context, file, chatAttachment) }) { Text(stringResource(R.string.open)) }
            }
        },
        dismissButton = {
            if (!isImage) {
                TextButton(onClick = remember { CopyAttachmentTextAction(clipboardManager, textContent, onDismiss) }) { Text(stringResource(R.string.copy)) }
            }
        },
        modifier = Modifier.padding(horizontal = 24.dp),
        properties = DialogProperties(usePlatformDefaultWidth = false)
    )
}
