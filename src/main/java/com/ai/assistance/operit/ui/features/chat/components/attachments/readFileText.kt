/*
 * Reads a whole file as text on the IO dispatcher, so the calling coroutine's thread does not
 * block.
 */
package com.ai.assistance.operit.ui.features.chat.components.attachments

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun readFileText(f: File): String = withContext(Dispatchers.IO) { f.readText() }
