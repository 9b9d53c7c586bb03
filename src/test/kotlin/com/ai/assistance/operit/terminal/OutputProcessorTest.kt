package com.ai.assistance.operit.terminal

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.terminal.data.TerminalSessionData
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OutputProcessorTest {

    @Test
    fun markerSplitAcrossChunksCompletesOnceAndStaysOffScreen() = runBlocking {
        val manager = TerminalManager.getInstance(ApplicationProvider.getApplicationContext<Context>())
        val sessions = SessionManager()
        val process = ProcessBuilder("cat").start()
        val runtime = SessionRuntime(TerminalSession(process), Pty(process))
        runtime.currentCommand = QueuedCommand("c1", "x")
        val data = TerminalSessionData("s1", "t")
        sessions.addSession(data)
        sessions.runtimes["s1"] = runtime

        val events = mutableListOf<CommandExecutionEvent>()
        // Started and given a yield before any output is processed, so the collector is subscribed
        // when the first event is emitted.
        val job = launch {
            manager.commandExecutionEvents.filter { it.sessionId == "s1" }.take(3).toList(events)
        }
        yield()
        val processor = OutputProcessor(manager)
        processor.processOutput("s1", "out1\nou", sessions)
        // This chunk ends partway through the marker. Its event carries only "t2\n", so the
        // partial marker is held until the next chunk completes it.
        processor.processOutput("s1", "t2\n\u001fOPERIT_CM", sessions)
        processor.processOutput("s1", "D_END:3:/tmp\u001f\nrest", sessions)
        withTimeout(5_000) { job.join() }
        process.destroy()

        // The completing third event carries no text. Its exit code 3 and the directory /tmp come
        // from the marker's fields, and the text after the marker reaches only the screen.
        assertEquals(listOf("out1\nou", "t2\n", ""), events.map { it.outputChunk })
        assertEquals(listOf(false, false, true), events.map { it.isCompleted })
        assertEquals(3, events.last().exitCode)
        assertEquals("/tmp", sessions.getSession("s1")?.currentDirectory)
        assertEquals("out1\nout2\nrest", data.ansiParser.getFullContent())
    }
}
