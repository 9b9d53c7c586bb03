package com.ai.assistance.operit.terminal

import android.util.Log

import java.io.InterruptedIOException

internal suspend fun TerminalManager.readJob(session: TerminalSession, sessionId: String) {
    var isClean = false
    try {
        // The `use` block ensures the stream is always closed.
        session.stdout.use { inputStream ->
            val bufferSize = 4096
            // Reused for every read; only the first charsRead chars are valid on each pass.
            val buffer = CharArray(bufferSize)
            val reader = inputStream.reader(Charsets.UTF_8)
            var charsRead: Int
            // read() is a blocking call. It will return -1 when the stream is closed.
            // It will throw an InterruptedIOException if the thread is interrupted while blocked.
            while (reader.read(buffer).also { charsRead = it } != -1) {
                val chunk = String(buffer, 0, charsRead)
                // Log every chunk received from the terminal for debugging
                Log.d("TerminalManager", "Read chunk: '$chunk'")
                // Chunks are handed over one at a time, in the order they were read.
                outputProcessor.processOutput(sessionId, chunk, sessionManager)
            }
            // If we reach here, the `while` loop finished without an exception, which means
            // the stream was closed cleanly (read returned -1).
            isClean = true
        }
    } catch (e: InterruptedIOException) {
        // The read loop ends this way when the thread is interrupted while blocked in read().
        Log.i("TerminalManager", "Read job interrupted for session $sessionId.")
        // isClean remains false here as the stream wasn't closed cleanly by the terminal.
    } catch (e: Exception) {
        // Catch any other unexpected exceptions.
        Log.e("TerminalManager", "Error in read job for session $sessionId", e)
    } finally {
        // If closingSessions.remove(sessionId) is true, it means the session is being closed
        // elsewhere, so nothing more is done with it here.
        if (closingSessions.remove(sessionId)) {
            // The removal also clears the marker, so a later read job for this id is not skipped.
            return
        }

        // If isClean is true, the stream ended normally.
        // If the stream hasn't closed cleanly, check the process state as a fallback.
        if (isClean || !session.process.isAlive) {
            // Reached after a clean end of stream, or after any failure once the process is dead;
            // an interrupt with a live process skips exit handling.
            handleTerminalSessionExit(sessionId, session)
        }
    }
}
