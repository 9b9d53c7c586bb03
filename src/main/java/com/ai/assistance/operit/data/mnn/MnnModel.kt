package com.ai.assistance.operit.data.mnn

/**
 * One MNN model of the download list: its name, a short description, its size and the download
 * URLs of its mirrors (the first is the primary source, the others are tried on retry).
 */
data class MnnModel(
    val modelName: String,
    val description: String = "",
    val sizeBytes: Long = 0L,
    val downloadUrls: List<String> = emptyList()
)

/** Where a model's download stands. */
sealed class DownloadState {
    object NotStarted : DownloadState()
    data class Downloading(val progress: Float) : DownloadState()
    data class Paused(val progress: Float) : DownloadState()
    object Completed : DownloadState()
    data class Failed(val message: String) : DownloadState()
}
