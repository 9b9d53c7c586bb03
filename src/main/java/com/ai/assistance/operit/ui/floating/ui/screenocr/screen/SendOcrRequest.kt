package com.ai.assistance.operit.ui.floating.ui.screenocr.screen

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.model.AttachmentInfo
import com.ai.assistance.operit.data.model.PromptFunctionType
import com.ai.assistance.operit.ui.features.chat.viewmodel.ChatViewModel
import com.ai.assistance.operit.ui.floating.FloatContext
import com.ai.assistance.operit.util.AppLogger
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends the selected screen region to the AI: the crop is saved as a PNG in the cache and sent as
 * an image attachment of [userMsg] (which carries the pixel size and normalized rectangle). The
 * window then returns to the mode it came from.
 */
suspend fun sendOcrRequest(
    context: Context,
    floatContext: FloatContext,
    bitmap: Bitmap,
    bounds: CropBounds,
    userMsg: String,
    isProcessing: MutableState<Boolean>
) {
    try {
        val file = withContext(Dispatchers.IO) {
            val crop = cropBitmap(bitmap, bounds)
            val dir = File(context.cacheDir, "screen_ocr").apply { mkdirs() }
            File(dir, "selection_${System.currentTimeMillis()}.png").also { out ->
                out.outputStream().use { crop.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
        val attachment = AttachmentInfo(filePath = file.absolutePath, fileName = file.name, mimeType = "image/png", fileSize = file.length())
        floatContext.onSendMessage?.invoke(ChatViewModel.buildMessageText(userMsg, listOf(attachment), null), PromptFunctionType.CHAT)
        floatContext.onModeChange(floatContext.previousMode)
    } catch (e: Exception) {
        AppLogger.e("FloatingScreenOcr", "Sending the selection failed", e)
        showToast(context, e.message ?: e.toString())
    } finally {
        isProcessing.value = false
    }
}
