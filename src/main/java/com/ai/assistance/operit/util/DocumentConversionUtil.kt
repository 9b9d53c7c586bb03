package com.ai.assistance.operit.util

import android.content.Context
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Document conversions. PDF text comes from Android's PdfRenderer: the text of each page, read
 * page by page (the app has no OCR engine of its own, so a page without a text layer yields no
 * text).
 */
object DocumentConversionUtil {
    private const val TAG = "DocumentConversionUtil"

    /**
     * Writes the text of every page of [sourceFile] to [targetFile], pages separated by a blank
     * line. Returns false when the PDF cannot be read or holds no text.
     */
    suspend fun convertPdfToTextWithOcr(context: Context, sourceFile: File, targetFile: File): Boolean =
        withContext(Dispatchers.IO) {
            try {
                val text = StringBuilder()
                ParcelFileDescriptor.open(sourceFile, ParcelFileDescriptor.MODE_READ_ONLY).use { fd ->
                    PdfRenderer(fd).use { renderer ->
                        for (index in 0 until renderer.pageCount) {
                            renderer.openPage(index).use { page ->
                                page.textContents.forEach { text.append(it.text) }
                            }
                            text.append("\n\n")
                        }
                    }
                }
                val result = text.toString().trim()
                if (result.isEmpty()) {
                    AppLogger.w(TAG, "No text found in ${sourceFile.name}")
                    false
                } else {
                    targetFile.writeText(result)
                    true
                }
            } catch (e: Exception) {
                AppLogger.e(TAG, "PDF text extraction failed for ${sourceFile.name}", e)
                false
            }
        }
}
