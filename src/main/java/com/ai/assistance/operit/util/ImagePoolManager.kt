package com.ai.assistance.operit.util

import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** Images handed to the AI by id: the id stands for the image file in messages. */
object ImagePoolManager {
    private const val TAG = "ImagePoolManager"
    private val images = ConcurrentHashMap<String, String>()

    /** Adds the image file at [path]; returns its id, or "error" when there is no such file. */
    fun addImage(path: String): String {
        if (!File(path).isFile) {
            AppLogger.w(TAG, "No image file at $path")
            return "error"
        }
        val id = UUID.randomUUID().toString()
        images[id] = path
        return id
    }

    /** The file path an id stands for, or null when the id is unknown. */
    fun getImagePath(id: String): String? = images[id]

    fun removeImage(id: String) {
        images.remove(id)
    }
}
