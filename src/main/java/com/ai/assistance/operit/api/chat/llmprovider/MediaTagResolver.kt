/*
 * Maps a media type and id to tags holding local file paths. Audio becomes one <audio> tag. Any
 * other type is treated as video and can yield an <img> tag for an extracted frame plus an <audio>
 * tag for a 16 kHz mono WAV track. Each newly produced file is added to tempFiles, a list shared
 * with the caller. Disabled or unresolved media gives an empty string.
 */
package com.ai.assistance.operit.api.chat.llmprovider

import java.io.File

internal class MediaTagResolver(
    private val allowAudio: Boolean,
    private val provider: MNNProvider,
    private val tempFiles: MutableList<File>,
    private val allowVideo: Boolean,
    private val caps: MNNProvider.ModelCapabilities,
    private val allowVision: Boolean,
    private val mediaCache: MutableMap<String, String>
) : (String, String) -> String {
    override fun invoke(type: String, id: String): String {
        return if (type == "audio") {
            if (!allowAudio) return ""
            val cachedPair: kotlin.Pair<String, String?>? =
                provider.preprocessMultimodalTextMediaPathFor(mediaCache, provider, tempFiles, id)
            if (cachedPair == null) return ""
            // Only the first element of the cached pair, the file path, is used here.
            val path = cachedPair.first
            val inputFile = File(path)
            // For a cached file at path p, success points the tag at the new WAV, while failure
            // falls back to p.
            val outputFile = provider.transcodeToWav16kMono(inputFile)
            if (outputFile != null) {
                tempFiles.add(outputFile)
                "<audio>${outputFile.absolutePath}</audio>"
            } else {
                // Transcoding failed, use the original file directly
                "<audio>$path</audio>"
            }
        } else {
            if (!allowVideo) return ""
            val cachedPair: kotlin.Pair<String, String?>? =
                provider.preprocessMultimodalTextMediaPathFor(mediaCache, provider, tempFiles, id)
            if (cachedPair == null) return ""
            val path = cachedPair.first

            // The list may stay empty, for example when the model has neither capability, giving
            // an empty string.
            val parts =
                buildList {
                    val inputFile = File(path)

                    // A frame needs both the model's visual capability and the caller's vision
                    // flag.
                    if (caps.isVisual && allowVision) {
                        val frame = provider.extractVideoFrame(inputFile)
                        if (frame != null) {
                            tempFiles.add(frame)
                            add("<img>${frame.absolutePath}</img>")
                        }
                    }

                    if (caps.isAudio && allowAudio) {
                        val wav = provider.transcodeToWav16kMono(inputFile)
                        if (wav != null) {
                            tempFiles.add(wav)
                            add("<audio>${wav.absolutePath}</audio>")
                        }
                    }
                }

            (parts.joinToString(""))
        }
    }
}
