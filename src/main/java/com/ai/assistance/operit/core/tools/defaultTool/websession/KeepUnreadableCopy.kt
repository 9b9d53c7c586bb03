package com.ai.assistance.operit.core.tools.defaultTool.websession

import java.io.File

/** Copies a store file that could not be read aside, so the next write does not replace the only copy. */
internal fun File.keepUnreadableCopy() {
    if (isFile) runCatching { copyTo(File(path + ".corrupt-" + System.currentTimeMillis())) }
}
