/*
 * Exercises the TerminalManager singleton against real shell processes, reading results through
 * awaitCommandOutput. The cases are command output, directory changes, quoting and queueing,
 * interrupts, a session id with no shell, UTF-8 decoding across reads, and closing or exiting
 * sessions. Each test creates its own sessions. The @After hook closes whatever sessions remain,
 * since the singleton is shared by every test in the process.
 */
package com.ai.assistance.operit.terminal

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.terminal.data.SessionInitState
import com.ai.assistance.operit.terminal.data.TerminalSessionData
import com.ai.assistance.operit.terminal.ui.awaitCommandOutput
import java.io.File
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TerminalManagerTest {
    /**
     * getInstance hands back the shared manager, so sessions left by another test are seen here
     * unless they were closed.
     */
    private val manager = TerminalManager.getInstance(ApplicationProvider.getApplicationContext<Context>())

    @After
    fun closeAll() = runBlocking {
        manager.terminalState.value.sessions.forEach { manager.closeSession(it.id) }
    }

    @Test
    fun commandRunsInSessionAndItsOutputArrives() = runBlocking {
        val session = manager.createNewSession("main")
        // The session is already READY when createNewSession returns, so commands can be sent
        // right away.
        assertEquals(SessionInitState.READY, manager.terminalState.value.currentSession?.initState)

        val output = awaitCommandOutput(manager, session.id, "echo hello; ls /")
        assertNotNull(output)
        assertTrue(output!!.contains("hello\n"))
        assertTrue(output.contains("bin"))
        // The screen shows the prompt line and the output, never the end marker.
        val screen = session.ansiParser.getFullContent()
        // The \$ keeps the dollar sign literal instead of starting a Kotlin string template.
        assertTrue(screen.contains("~ \$ echo hello; ls /"))
        assertTrue(screen.contains("hello"))
        assertFalse(screen.contains("OPERIT_CMD_END"))
    }

    @Test
    fun cdChangesDirectoryAndEmitsEvent() = runBlocking {
        val session = manager.createNewSession()
        // Subscribed before the cd is sent, so the event cannot be emitted while nobody is
        // listening.
        val event = async { withTimeout(10_000) { manager.directoryChangeEvents.first { it.sessionId == session.id } } }
        awaitCommandOutput(manager, session.id, "cd /tmp")
        assertEquals("/tmp", event.await().currentDirectory)
        assertEquals("/tmp", manager.currentDirectory.first())
    }

    @Test
    fun commandsWithQuotesCommentsAndQueuedRunInOrder() = runBlocking {
        val session = manager.createNewSession()
        // Sent without waiting, so the next command queues behind it. The screen check below shows
        // they ran in the order sent.
        manager.sendCommandToSession(session.id, "echo first")
        val output = awaitCommandOutput(manager, session.id, "echo 'it''s' # comment")
        // The shell joins 'it' and 's' into its and drops the # comment, so the awaited output
        // holds only the second command's line.
        assertEquals("its\n", output)
        val screen = session.ansiParser.getFullContent()
        assertTrue(screen.indexOf("first") < screen.indexOf("its"))
    }

    @Test
    fun interruptEndsRunningCommand() = runBlocking {
        val session = manager.createNewSession()
        val result = async { awaitCommandOutput(manager, session.id, "sleep 30", timeoutMs = 10_000) }
        // Handle of the shell process, used to see when sleep has started as a child of it.
        val shell = manager.sessionManager.runtimes[session.id]!!.pty.process.toHandle()
        // Interrupting before sleep exists would reach only the idle shell and leave the command
        // to run.
        withTimeout(5_000) { while (shell.descendants().count() == 0L) delay(20) }
        manager.sendInterruptSignal(session.id)
        val output = result.await()
        assertNotNull(output)
    }

    @Test
    fun commandForASessionWithoutShellEndsInsteadOfHanging() = runBlocking {
        // No session has this id, so there is no runtime to run it. The call returns an empty
        // string within the limit instead of waiting.
        val output = awaitCommandOutput(manager, "session-without-shell", "echo hello", timeoutMs = 5_000)
        assertEquals("", output)
    }

    @Test
    fun multiByteTextSplitBetweenReadsArrivesWhole() = runBlocking {
        // 3000 characters of three UTF-8 bytes each give 9000 bytes. That spans several reads, so
        // a read boundary can fall inside a character.
        val text = "中文".repeat(1500)
        val file = File.createTempFile("utf8-output", ".txt").apply { writeText(text) }
        val process = ProcessBuilder("cat", file.path).start()
        // The process has written the whole file and exited before readJob is run to completion
        // below.
        process.waitFor()
        val session = TerminalSession(process)
        val data = TerminalSessionData("utf8-read-session", "utf8")
        manager.sessionManager.addSession(data)
        manager.sessionManager.runtimes[data.id] = SessionRuntime(session, Pty(process))
        manager.readJob(session, data.id)
        file.delete()
        assertEquals(text, data.ansiParser.getFullContent())
    }

    @Test
    fun closingAndExitingSessionsUpdateTheState() = runBlocking {
        val first = manager.createNewSession("one")
        val second = manager.createNewSession("two")
        // The newest session becomes the current one.
        assertEquals(second.id, manager.terminalState.value.currentSessionId)

        manager.closeSession(second.id)
        assertEquals(listOf(first.id), manager.terminalState.value.sessions.map { it.id })
        // Closing the current session makes the remaining one current.
        assertEquals(first.id, manager.terminalState.value.currentSessionId)

        // A shell that exits on its own removes its session.
        manager.sendCommandToSession(first.id, "exit")
        // The shell's own exit removes the last session, after which no session is current.
        withTimeout(10_000) { manager.terminalState.first { it.sessions.isEmpty() } }
        assertEquals(null, manager.terminalState.value.currentSessionId)
    }
}
