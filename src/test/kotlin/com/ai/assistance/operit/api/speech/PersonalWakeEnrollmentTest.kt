/*
 * Drives recording step 1 of personal wake enrollment against a fake microphone installed through
 * ShadowAudioRecord. The microphone helper gives a chosen number of loud sine-wave frames, then
 * silence. The handler returned by recordStep1Click sets recordingStep to 1 at once and records on
 * the IO scope; the test waits for the step to fall back to 0 and then reads the template from
 * step1. A second recording without speech returns null from recordOneTemplate and leaves the
 * earlier template object in place. tearDown removes the source so later tests do not hear this
 * microphone.
 */
package com.ai.assistance.operit.api.speech

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.ui.features.assistant.screens.recordStep1Click
import kotlin.math.sin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioRecord

@RunWith(RobolectricTestRunner::class)
class PersonalWakeEnrollmentTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /** A microphone that hears [speechFrames] frames of a loud tone, then silence. */
    private fun microphone(speechFrames: Int) {
        // Robolectric asks the provider for the source on every read: the count lives outside it.
        var frames = 0
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                    // Each read call counts as one frame whatever its size: with speechFrames =
                    // 20, reads 0 to 19 carry the tone and every later read is silent.
                    val loud = frames++ < speechFrames
                    for (i in 0 until sizeInShorts) {
                        // The tone has amplitude 8000 and advances 0.3 rad per sample, about 21
                        // samples per cycle (2π / 0.3 ≈ 20.9); silent frames are all zeros.
                        audioData[offsetInShorts + i] = if (loud) (8000 * sin(i * 0.3)).toInt().toShort() else 0
                    }
                    // Every read reports the whole requested size as filled, so reads never come
                    // up short.
                    return sizeInShorts
                }
            }
        }
    }

    /**
     * Clears the microphone source after each test.
     */
    @After
    fun tearDown() = ShadowAudioRecord.clearSource()

    // Recording step 1 keeps the spoken part as a template and frees the buttons;
    // a recording without speech gives none and keeps the earlier template.
    @Test
    fun recordingAStepKeepsItsTemplate() {
        microphone(speechFrames = 20)
        val recordingStep = mutableStateOf(0)
        val step1 = mutableStateOf<FloatArray?>(null)
        // recordStep1Click returns a click handler; the trailing () invokes it the way a button
        // press would.
        recordStep1Click(CoroutineScope(Dispatchers.IO), recordingStep, context, step1)()
        assertEquals(1, recordingStep.value)
        // Polls every 10 ms until the step returns to 0; withTimeout fails the test if recording
        // has not ended within 15 s.
        runBlocking { withTimeout(15_000) { while (recordingStep.value != 0) delay(10) } }
        val template = step1.value
        assertNotNull(template)

        microphone(speechFrames = 0)
        // maxRecordMs bounds the recording to 500 ms; silence alone leaves no spoken part to keep,
        // so the result is null.
        assertNull(runBlocking { PersonalWakeEnrollment.recordOneTemplate(context, maxRecordMs = 500) })
        recordStep1Click(CoroutineScope(Dispatchers.IO), recordingStep, context, step1)()
        runBlocking { withTimeout(15_000) { while (recordingStep.value != 0) delay(10) } }
        // assertSame checks identity: even an equal copy in step1 would fail here, so the empty
        // recording must not have written anything.
        assertSame(template, step1.value)
    }
}
