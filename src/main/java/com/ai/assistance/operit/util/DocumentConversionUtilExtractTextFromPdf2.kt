/*
 * Suspend wrapper that forwards all three arguments to
 * DocumentConversionUtil.convertPdfToTextWithOcr and returns its Boolean result unchanged.
 */
package com.ai.assistance.operit.util

import android.content.Context
import java.io.File

suspend fun extractTextFromPdfWithOcr(context: Context, sourceFile: File, targetFile: File): Boolean {
    return DocumentConversionUtil.convertPdfToTextWithOcr(context, sourceFile, targetFile)
}
