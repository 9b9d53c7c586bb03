/*
 * Logs that the initial PDF load failed, then calls convertPdfToTextWithOcr as a last resort and
 * returns its Boolean result unchanged.
 */
package com.ai.assistance.operit.util

import android.content.Context
import java.io.File

suspend fun extractTextFromPdfWithOcrAfterFailure(context: Context, sourceFile: File, targetFile: File): Boolean {
    AppLogger.d("DocumentConversionUtil", "Initial PDF load failed. Attempting OCR as last resort.")
    return DocumentConversionUtil.convertPdfToTextWithOcr(context, sourceFile, targetFile)
}
