/*
 * Covers three utilities: the TTS text filter on a streamed reply, WaifuMessageProcessor's typed
 * segments under the virtual time of runTest, and PDF text extraction given a file that is not a
 * PDF.
 */
package com.ai.assistance.operit.util

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.util.stream.asStream
import java.io.File
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UtilJobsTest {
    @Test
    fun ttsTextSkipsCodeAndXmlBlocks() = runTest {
        // The code fence opens in one chunk and closes in the next. The expected output drops the
        // fenced code and the tool element, and the blank lines around them collapse into a single
        // newline.
        val reply = listOf("Say this.\n```\ncode\n", "```\n\n<tool>x</tool>\n\n\nDone.")
        val out = StringBuilder()
        reply.asFlow().asStream().toTtsTextStream().collect { out.append(it) }
        assertEquals("Say this.\nDone.", out.toString())
    }

    @Test
    fun waifuSegmentsComeOutAsTyped() = runTest {
        val seen = ArrayList<Pair<Long, String>>()
        val job = launch {
            WaifuMessageProcessor.segmentsWithTypingDelay(
                listOf("Hello there! How", " are you? Fine.").asFlow().asStream(),
                charDelayMs = 100,
                removePunctuation = true
            ).collect { seen.add(currentTime to it) }
        }
        job.join()
        // With charDelayMs 100, the expected times fit a delay of each later segment's length
        // times 100: How are you? has 12 characters and comes at 1200, and Fine has 4, adding 400
        // for 1600. removePunctuation strips the ! and . but keeps the ?.
        assertEquals(listOf(0L to "Hello there", 1200L to "How are you?", 1600L to "Fine"), seen)
    }

    @Test
    fun pdfThatCannotBeReadGivesNoText() = runTest {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val source = File(context.cacheDir, "broken.pdf").apply { writeText("not a pdf") }
        val target = File(context.cacheDir, "broken.txt")
        // Extraction must report failure and must not leave a target file behind.
        assertFalse(extractTextFromPdfWithOcrAfterFailure(context, source, target))
        assertFalse(target.exists())
    }
}
