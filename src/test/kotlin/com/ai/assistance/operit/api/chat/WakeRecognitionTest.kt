/*
 * Checks how AIForegroundService reacts to streamed speech-recognition results while it listens
 * for a wake phrase. The test feeds partial and final results through handleWakeRecognitionResult,
 * passing the same two Ref holders on every call. It then reads three things: wakeHandoffPending,
 * the phrase left in SpeechPrerollStore, and the mode extra of the next FloatingChatService start.
 * matchWakePhrase is also called directly, once as a plain match that ignores case and spacing and
 * once as a regex match.
 */
package com.ai.assistance.operit.api.chat

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.api.speech.SpeechPrerollStore
import com.ai.assistance.operit.api.speech.SpeechService
import com.ai.assistance.operit.services.FloatingChatService
import com.ai.assistance.operit.ui.floating.FloatingMode
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WakeRecognitionTest {
    private val app = ApplicationProvider.getApplicationContext<Context>() as Application

    /**
     * Polls until waitMs runs out, idling the main looper each round so posted work gets to run.
     * It returns the EXTRA_MODE of the first started service aimed at FloatingChatService, or null
     * if none starts in time. nextStartedService removes each intent it returns, so other services
     * started meanwhile are consumed and skipped.
     */
    private fun nextFloatingStart(waitMs: Long = 10_000): String? {
        val end = System.currentTimeMillis() + waitMs
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            val intent = shadowOf(app).nextStartedService
            if (intent?.component?.className == FloatingChatService::class.java.name) return intent.getStringExtra(FloatingChatService.EXTRA_MODE)
            Thread.sleep(20)
        }
        return null
    }

    // A recognized wake phrase (in any case, with punctuation) opens the fullscreen voice
    // assistant and hands the phrase over; repeats and the same phrase within the cooldown don't.
    @Test
    fun recognizedWakePhraseOpensTheVoiceAssistantOnce() {
        val service = Robolectric.buildService(AIForegroundService::class.java).create().get()
        service.currentWakePhrase = "Hey Operit"
        // Both holders are shared by every hear call so the handler can compare each result with
        // the previous one; they start as empty text and false.
        val lastText = Ref.ObjectRef<String>().apply { element = "" }
        val lastFinal = Ref.BooleanRef()
        fun hear(text: String, final: Boolean) = runBlocking {
            service.handleWakeRecognitionResult(SpeechService.RecognitionResult(text, final), lastText, lastFinal)
        }

        // A result without the phrase leaves no hand-off pending.
        hear("what is the weather", false)
        assertFalse(service.wakeHandoffPending)

        // Mixed case and punctuation around the words still match: "hey, operit!" is taken as "Hey
        // Operit".
        hear("hey, operit! what is the weather", false)
        assertTrue(service.wakeHandoffPending)
        assertEquals("Hey Operit", SpeechPrerollStore.pendingWakePhrase)
        assertEquals(FloatingMode.FULLSCREEN.name, nextFloatingStart())

        // No window came up: the hand-off counts as stale, but the 3 s cooldown still holds.
        hear("hey operit what is the weather", true)
        // A short wait is enough here because no start is expected.
        assertNull(nextFloatingStart(waitMs = 1_000))
        // "HEY   OPERIT" matches "hey operit" with the flag false, so case and runs of spaces are
        // ignored. With the flag true the pattern is a regex and \s+\w+\s+ spans the extra word,
        // while plain "hey operit" does not match "hey there operit".
        assertTrue(service.matchWakePhrase("HEY   OPERIT", "hey operit", false))
        assertTrue(service.matchWakePhrase("hey there operit", "hey\\s+\\w+\\s+operit", true))
        assertFalse(service.matchWakePhrase("hey there operit", "hey operit", false))
        // Clears the stored phrase so it does not carry into later tests.
        SpeechPrerollStore.clearPendingWakePhrase()
    }
}
