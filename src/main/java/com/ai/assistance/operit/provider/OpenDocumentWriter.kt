/*
 * Callable that writes a fixed byte array to a ParcelFileDescriptor and closes it, logging any
 * failure and then closing the descriptor directly.
 */
package com.ai.assistance.operit.provider

import android.os.ParcelFileDescriptor
import com.ai.assistance.operit.util.AppLogger

class OpenDocumentWriter(
    private val writeSide: ParcelFileDescriptor,
    private val bytes: ByteArray
) : () -> Unit {
    override fun invoke() {
        try {
            // AutoCloseOutputStream closes writeSide when use finishes, so a reader on the other
            // end sees the end of the data.
            ParcelFileDescriptor.AutoCloseOutputStream(writeSide).use { out ->
                out.write(bytes)
            }
        } catch (e: Exception) {
            AppLogger.e("MemoryDocumentsProvider", "Failed to write memory document", e)
            // This close releases the descriptor if the write failed, and any error from closing
            // is discarded.
            try {
                writeSide.close()
            } catch (ignored: Exception) {
            }
        }
    }
}
