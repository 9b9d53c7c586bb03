/*
 * Drives the terminal-session tools through AIToolHandler against the Terminal singleton. The
 * tests create sessions by name, run commands by id or by name, read the session screen and close
 * sessions. They also cover missing parameters, unknown sessions, a command timeout and the tool
 * tester's Terminal group. Because Terminal is a singleton that outlives each test, closeAll runs
 * after every test and closes whatever sessions remain, so names such as "ai" and "slow" start
 * fresh in the next test.
 */
package com.ai.assistance.operit.core.tools

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.core.tools.system.Terminal
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolParameter
import com.ai.assistance.operit.ui.features.toolbox.screens.tooltester.defaultToolGroups
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TerminalToolsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val handler = AIToolHandler.getInstance(context)

    private fun call(name: String, vararg params: Pair<String, String>) =
            runBlocking { handler.executeTool(AITool(name, params.map { ToolParameter(it.first, it.second) })) }

    @After
    fun closeAll() = runBlocking {
        // The sessions list is read once from the current state value, and each of its entries is
        // closed in turn.
        val terminal = Terminal.getInstance(context)
        terminal.terminalState.value.sessions.forEach { terminal.closeSession(it.id) }
    }

    @Test
    fun sessionByNameRunsCommandsAndCloses() {
        val created = call("create_terminal_session", "session_name" to "ai").result as TerminalSessionCreationResultData
        // isNewSession is true here only because closeAll left no session named "ai" behind from
        // an earlier test.
        assertTrue(created.isNewSession)
        // The same name reuses the session; it is a tab of the terminal screen too.
        val again = call("create_terminal_session", "session_name" to "ai").result as TerminalSessionCreationResultData
        assertEquals(created.sessionId, again.sessionId)
        assertFalse(again.isNewSession)

        // Two commands on one line both run, so the output holds both lines, each ending in a
        // newline: "hello\nthere\n".
        val run = call("execute_in_terminal_session", "session_id" to created.sessionId, "command" to "echo hello; echo there")
        val output = run.result as TerminalCommandResultData
        assertEquals("hello\nthere\n", output.output)
        assertFalse(output.timedOut)
        // The name works in place of the id; the screen shows the commands run.
        assertTrue(call("execute_in_terminal_session", "session_id" to "ai", "command" to "cd /tmp").success)
        // The screen text is expected to hold the command lines that were typed, not just their
        // output.
        val screen = call("get_terminal_session_screen", "session_id" to "ai").result.toString()
        assertTrue(screen.contains("echo hello; echo there") && screen.contains("cd /tmp"))

        assertTrue(call("close_terminal_session", "session_id" to created.sessionId).success)
        // The closure is checked on the Terminal state directly, independent of what the close
        // tool reported.
        assertTrue(Terminal.getInstance(context).terminalState.value.sessions.none { it.id == created.sessionId })
    }

    @Test
    fun missingParametersAndUnknownSessionsFail() {
        // No session_name is given, so creation must fail; the next call lacks session_id, and the
        // one after names a session that does not exist.
        assertFalse(call("create_terminal_session").success)
        assertFalse(call("close_terminal_session").success)
        assertFalse(call("execute_in_terminal_session", "session_id" to "nope", "command" to "ls").success)
        val slow = call("create_terminal_session", "session_name" to "slow").result as TerminalSessionCreationResultData
        // The command sleeps 5 seconds against a 300 ms timeout, so the result must be flagged
        // timedOut. The "slow" session is left open for closeAll to close.
        val timedOut = call("execute_in_terminal_session", "session_id" to slow.sessionId, "command" to "sleep 5", "timeout_ms" to "300")
        assertTrue((timedOut.result as TerminalCommandResultData).timedOut)
    }

    // The tool tester's terminal group: open a session by name, run echo, close it by name.
    @Test
    fun toolTesterTerminalGroupReturnsCommandOutput() {
        // Every test tool of the single group named "Terminal" runs in order; single() fails if
        // zero or several groups carry that name.
        val results = defaultToolGroups(context).single { it.name == "Terminal" }.tests.map { runBlocking { handler.executeTool(it.tool) } }
        assertTrue(results.all { it.success })
        // The second step is the echo, so its output is "hello\n".
        assertEquals("hello\n", (results[1].result as TerminalCommandResultData).output)
        // The group's last step closes the session by name, so no session titled "tool_tester" may
        // remain.
        assertTrue(Terminal.getInstance(context).terminalState.value.sessions.none { it.title == "tool_tester" })
    }
}
