package com.ai.assistance.operit.util

import android.content.Context
import java.io.File

object AssetCopyUtils {
    /** Copies the asset at [assetPath] into the cache folder and returns the copy. */
    fun copyAssetToCache(context: Context, assetPath: String): File {
        val target = File(context.cacheDir, assetPath.substringAfterLast('/'))
        context.assets.open(assetPath).use { input -> target.outputStream().use { input.copyTo(it) } }
        return target
    }
}
