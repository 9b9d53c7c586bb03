/*
 * Tests hidden command execution on LocalTerminalProvider, whose result carries output, exit code,
 * success and timeout flags. One test checks quoting, comments, the working directory and shell
 * state kept between calls. The other checks that a timed-out call still returns its partial
 * output and that a later call works. @After disconnects the provider after each test.
 */
package com.ai.assistance.operit.terminal.provider

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.terminal.provider.type.LocalTerminalProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalTerminalProviderTest {
    private val provider = LocalTerminalProvider(ApplicationProvider.getApplicationContext<Context>())

    @After
    fun tearDown() = runBlocking { provider.disconnect() }

    @Test
    fun hiddenCommandReturnsOutputAndExitCode() = runBlocking {
        // The quoted 'a b' keeps its space, the comment prints nothing, and pwd prints the
        // provider's home directory.
        val ok = provider.executeHiddenCommand("echo 'a b' # comment\npwd")
        assertEquals("a b\n${provider.homeDir.absolutePath}\n", ok.output)
        assertTrue(ok.isSuccess)

        // The same shell keeps its state between calls of one executor key.
        provider.executeHiddenCommand("X=42")
        // The echoed output is kept even though false makes the exit code 1.
        val failed = provider.executeHiddenCommand("echo \$X; false")
        assertEquals("42\n", failed.output)
        assertEquals(1, failed.exitCode)
    }

    @Test
    fun timedOutShellIsReplaced() = runBlocking {
        // The 500 ms limit ends the wait long before sleep 20 finishes, but output written before
        // then, "started", still comes back.
        val slow = provider.executeHiddenCommand("echo started; sleep 20", timeoutMs = 500)
        assertTrue(slow.timedOut)
        assertTrue(slow.output.contains("started"))
        assertFalse(slow.isSuccess)

        // Works right after the timeout, since the stuck shell is replaced for the next call.
        val next = provider.executeHiddenCommand("echo again")
        assertEquals("again\n", next.output)
    }
}
