package com.ai.assistance.operit.ui.features.chat.components

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.widget.Toast
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.stringResource
import androidx.core.content.FileProvider
import androidx.lifecycle.viewModelScope
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.ChatMessage
import com.ai.assistance.operit.ui.features.chat.viewmodel.ChatViewModel
import com.ai.assistance.operit.ui.features.settings.screens.saveBitmapToGallery
import com.ai.assistance.operit.util.AppLogger
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Leaves multi-select mode and forgets the selection. */
internal class ExitMultiSelectAction(
    private val isMultiSelectMode: MutableState<Boolean>,
    private val selectedMessageIndices: MutableState<Set<Int>>
) : () -> Unit {
    override fun invoke() {
        selectedMessageIndices.value = emptySet()
        isMultiSelectMode.value = false
    }
}

/** Selects every selectable message, or with all of them selected, none. */
internal class ToggleSelectAllAction(
    private val allSelected: Boolean,
    private val selectableMessageIndices: Set<Int>,
    private val selectedMessageIndices: MutableState<Set<Int>>
) : () -> Unit {
    override fun invoke() {
        selectedMessageIndices.value = if (allSelected) emptySet() else selectableMessageIndices
    }
}

@Composable
internal fun ExitIcon() = ComposableSingletons.ChatScreenContentKt.exitMultiSelectIcon()

@Composable
internal fun ShareIcon() = ComposableSingletons.ChatScreenContentKt.shareIcon()

@Composable
internal fun DeleteIcon() = ComposableSingletons.ChatScreenContentKt.deleteIcon()

@Composable
internal fun RowScope.SelectAllLabel(allSelected: Boolean) {
    Text(stringResource(if (allSelected) R.string.deselect_all else R.string.select_all))
}

/**
 * Draws the selected messages, in chat order, into one picture in the chat's colours, stores it
 * as a PNG in the cache and shows it in the share preview; then leaves multi-select mode.
 */
internal class ShareMessagesAsImageAction(
    private val actualViewModel: ChatViewModel,
    private val context: Context,
    private val userMessageColor: Color,
    private val aiMessageColor: Color,
    private val userTextColor: Color,
    private val aiTextColor: Color,
    private val systemMessageColor: Color,
    private val systemTextColor: Color,
    private val thinkingBackgroundColor: Color,
    private val thinkingTextColor: Color,
    private val chatStyle: ChatStyle,
    private val selectedMessageIndices: MutableState<Set<Int>>,
    private val isGeneratingImage: MutableState<Boolean>,
    private val isMultiSelectMode: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        val history = actualViewModel.chatHistoryDelegate.chatHistory.value
        val messages = selectedMessageIndices.value.sorted().mapNotNull { history.getOrNull(it) }
        if (messages.isEmpty() || isGeneratingImage.value) return
        isGeneratingImage.value = true
        actualViewModel.viewModelScope.launch {
            val file = withContext(Dispatchers.IO) {
                runCatching { writeImage(render(messages)) }
                    .onFailure { AppLogger.e("ShareMessagesAsImage", "image failed", it) }.getOrNull()
            }
            isGeneratingImage.value = false
            if (file == null) {
                Toast.makeText(context, R.string.share_image_failed, Toast.LENGTH_SHORT).show()
                return@launch
            }
            actualViewModel.shareImagePreview.value = file
            selectedMessageIndices.value = emptySet()
            isMultiSelectMode.value = false
        }
    }

    private fun render(messages: List<ChatMessage>): Bitmap {
        val width = 1080
        val pad = 32f
        val bubbleWidth = if (chatStyle == ChatStyle.BUBBLE) (width * 0.8f).toInt() else width - 2 * pad.toInt()
        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 36f }
        val layouts = messages.map { message ->
            val (text, colors) = when (message.sender) {
                "user" -> message.content to (userMessageColor to userTextColor)
                "ai" -> message.content.trim() to (aiMessageColor to aiTextColor)
                "think" -> message.content to (thinkingBackgroundColor to thinkingTextColor)
                else -> message.content to (systemMessageColor to systemTextColor)
            }
            val paint = TextPaint(textPaint).apply { color = colors.second.toArgb() }
            Triple(message, colors.first,
                StaticLayout.Builder.obtain(text, 0, text.length, paint, bubbleWidth - 2 * pad.toInt())
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL).build())
        }
        val height = layouts.sumOf { it.third.height + 3 * pad.toInt() } + pad.toInt()
        val bitmap = Bitmap.createBitmap(width, height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(android.graphics.Color.WHITE)
        val fill = Paint(Paint.ANTI_ALIAS_FLAG)
        var y = pad
        layouts.forEach { (message, background, layout) ->
            val left = if (chatStyle == ChatStyle.BUBBLE && message.sender == "user") width - pad - bubbleWidth else pad
            fill.color = background.toArgb()
            canvas.drawRoundRect(RectF(left, y, left + bubbleWidth, y + layout.height + 2 * pad), 24f, 24f, fill)
            canvas.save()
            canvas.translate(left + pad, y + pad)
            layout.draw(canvas)
            canvas.restore()
            y += layout.height + 3 * pad
        }
        return bitmap
    }

    private fun writeImage(bitmap: Bitmap): File {
        val dir = File(context.cacheDir, "shared_images").apply { mkdirs() }
        return File(dir, "chat_${System.currentTimeMillis()}.png").also { file ->
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}

/** Offers the picture [file] (in the cache's shared_images) to the share sheet. */
internal fun shareImageFile(context: Context, file: File) {
    val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
    val send = Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(Intent.createChooser(send, context.getString(R.string.share_selected))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** Copies the picture [file] into the gallery (Pictures/Operit) and says whether that worked. */
internal suspend fun saveImageFileToGallery(context: Context, file: File) {
    val bitmap = withContext(Dispatchers.IO) { android.graphics.BitmapFactory.decodeFile(file.path) }
    val saved = bitmap != null && saveBitmapToGallery(context, bitmap, file.name)
    Toast.makeText(context, if (saved) R.string.image_saved else R.string.save_failed, Toast.LENGTH_SHORT).show()
}
