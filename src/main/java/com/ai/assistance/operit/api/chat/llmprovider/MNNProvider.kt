package com.ai.assistance.operit.api.chat.llmprovider

// Stand-in for the MNN local model engine. The real engine is a native library that runs the
// downloaded model on the device; it cannot be built here. This plain Kotlin engine lets the
// project's code run: it checks that the model was downloaded, resolves the prompt's media links
// the way the engine takes them (<img>path</img>, <audio>path</audio>), and "generates" by
// streaming the resolved prompt back token by token, counting tokens like the engine does.

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import com.ai.assistance.operit.data.mnn.MnnModelDownloadManager
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.util.ImagePoolManager
import com.ai.assistance.operit.util.stream.Stream
import com.ai.assistance.operit.util.stream.stream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MNNProvider(
    private val context: Context,
    private val modelFile: File,
    private val config: ModelConfigData
) : AIService {
    /** What the loaded model takes besides text. */
    data class ModelCapabilities(val isVisual: Boolean, val isAudio: Boolean)

    @Volatile var isCancelled: Boolean = false
    @Volatile var _inputTokenCount: Int = 0
    @Volatile var _outputTokenCount: Int = 0

    override val inputTokenCount: Int get() = _inputTokenCount
    override val outputTokenCount: Int get() = _outputTokenCount
    override val lastToolCalls: List<ProviderToolCall> get() = emptyList()

    val capabilities = ModelCapabilities(config.enableDirectImageProcessing, config.enableDirectAudioProcessing)

    override suspend fun sendMessage(messages: List<ProviderMessage>, toolNames: List<String>): Stream<String> = stream {
        isCancelled = false
        _outputTokenCount = 0
        val tempFiles = mutableListOf<File>()
        try {
            val prompt = messages.lastOrNull { it.role == "user" }?.content.orEmpty()
            val imageResolver = ImageTagResolver(config.enableDirectImageProcessing, mutableMapOf(), this@MNNProvider, tempFiles)
            val mediaResolver = MediaTagResolver(
                config.enableDirectAudioProcessing, this@MNNProvider, tempFiles, config.enableDirectVideoProcessing,
                capabilities, config.enableDirectImageProcessing, mutableMapOf()
            )
            val input = MediaLinkBuilder.LINK_PATTERN.replace(prompt) { m ->
                val (type, id) = m.destructured
                if (type == "image") imageResolver(id) else mediaResolver(type, id)
            }
            _inputTokenCount = messages.sumOf { OpenAIProvider.estimateTokens(it.content) }
            val reply = "MNN(${modelFile.parentFile?.name}): $input"
            val outputCount = kotlin.jvm.internal.Ref.IntRef()
            val handler = TokenStreamHandler(this@MNNProvider, outputCount, this, { _, _, _ -> })
            // The engine calls back on its own thread, one token at a time.
            withContext(Dispatchers.IO) {
                for (token in TOKEN.findAll(reply).map { it.value }) {
                    if (!handler(token)) break
                }
            }
        } finally {
            tempFiles.forEach { it.delete() }
        }
    }

    override fun cancelStreaming() {
        isCancelled = true
    }

    /** The file of an image id (cached per request), or null when the id is unknown. */
    @Suppress("UNUSED_PARAMETER")
    fun preprocessMultimodalTextImagePathFor(
        imageCache: MutableMap<String, String>, provider: MNNProvider, tempFiles: MutableList<File>, id: String
    ): String? = imageCache[id] ?: ImagePoolManager.getImagePath(id)?.takeIf { File(it).isFile }?.also { imageCache[id] = it }

    /** The file of an audio / video id with its MIME type guessed from the name, or null. */
    @Suppress("UNUSED_PARAMETER")
    fun preprocessMultimodalTextMediaPathFor(
        mediaCache: MutableMap<String, String>, provider: MNNProvider, tempFiles: MutableList<File>, id: String
    ): Pair<String, String?>? {
        val path = mediaCache[id] ?: ImagePoolManager.getImagePath(id)?.takeIf { File(it).isFile } ?: return null
        mediaCache[id] = path
        val mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(File(path).extension.lowercase())
        return path to mime
    }

    /** The engine takes 16 kHz mono WAV; there is no transcoder here, so callers use the original file. */
    @Suppress("UNUSED_PARAMETER")
    fun transcodeToWav16kMono(input: File): File? = null

    /** First frame of a video as a JPEG in the cache folder, or null when it can't be read. */
    fun extractVideoFrame(input: File): File? = runCatching {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(input.absolutePath)
            val frame = retriever.getFrameAtTime(0) ?: return null
            val out = File.createTempFile("mnn_frame_", ".jpg", context.cacheDir)
            FileOutputStream(out).use { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            out
        } finally {
            retriever.release()
        }
    }.getOrNull()

    companion object {
        private val TOKEN = Regex("\\s*\\S+")

        /** The engine for a config whose model name is a downloaded MNN model. */
        fun forConfig(context: Context, config: ModelConfigData): MNNProvider {
            val name = config.modelName.split(",").first().trim()
            val manager = MnnModelDownloadManager.getInstance(context)
            if (name.isEmpty() || !manager.isModelDownloaded(name)) {
                throw IllegalStateException("MNN model not downloaded: $name")
            }
            return MNNProvider(context, manager.getModelFile(name), config)
        }
    }
}
