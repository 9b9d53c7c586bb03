/*
 * Tests three settings screens on their own at a fixed screen size: the setup screen, the package
 * mirror picker and the SSH configuration screen. The setup test checks package status and the
 * install commands passed to onSetup. The mirror and SSH tests check their effects by reading
 * TerminalPrefs back directly. @After closes any sessions the TerminalManager singleton still
 * holds.
 */
package com.ai.assistance.operit.terminal.ui

import android.content.Context
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.terminal.TerminalManager
import com.ai.assistance.operit.terminal.data.TerminalPrefs
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class TerminalSettingsScreensTest {
    @get:Rule
    val composeRule = createComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @After
    fun closeAll() = runBlocking {
        val manager = TerminalManager.getInstance(context)
        manager.terminalState.value.sessions.forEach { manager.closeSession(it.id) }
    }

    @Test
    fun setupShowsPackageStatusAndBuildsInstallCommands() {
        var commands: List<String>? = null
        // onSetup receives the list of shell commands built when Install is pressed.
        composeRule.setContent { SetupScreen(onComplete = {}, onSetup = { commands = it }) }
        composeRule.onNodeWithText("SSH").performClick()
        // The status check runs `command -v` in a terminal session of this machine.
        val installedHere = listOf("ssh", "sshd", "sshfs").map {
            ProcessBuilder("sh", "-c", "command -v $it").start().waitFor() == 0
        }
        // The … label stays while a check is pending, so when none remain every status has been
        // shown.
        composeRule.waitUntil(15_000) {
            composeRule.onAllNodes(hasText("…")).fetchSemanticsNodes().isEmpty()
        }
        // Only packages found on this machine should read installed.
        assertEquals(
            installedHere.count { it },
            composeRule.onAllNodes(hasText("installed")).fetchSemanticsNodes().size
        )
        // Select the whole SSH category (its checkbox is the first one on screen), then install.
        composeRule.onAllNodes(androidx.compose.ui.test.isToggleable())[3].performClick()
        composeRule.onNodeWithText("Install").performClick()
        // Packages match commands by position: ssh to openssh-client, sshd to openssh-server,
        // sshfs to sshfs. Only the ones not found are kept.
        val missing = listOf("openssh-client", "openssh-server", "sshfs").filterIndexed { i, _ -> !installedHere[i] }
        // When everything is already installed, the built commands are not checked.
        if (missing.isNotEmpty()) {
            // The expected form is one update followed by a single install of all missing
            // packages, joined by spaces. For example, only sshfs missing gives "apt-get install
            // -y sshfs".
            assertEquals(listOf("apt-get update", "apt-get install -y ${missing.joinToString(" ")}"), commands)
        }
    }

    @Test
    fun mirrorPickerSelectsAndDeletesCustomSources() {
        val prefs = TerminalPrefs(context)
        // The custom source is added before the screen opens so the picker lists it.
        val custom = prefs.addCustomSource("Local", "http://localhost:3142/debian")
        composeRule.setContent { SettingsScreen(onBack = {}) }
        composeRule.onNodeWithText("Package mirror").performClick()
        composeRule.onNodeWithText("USTC").performClick()
        composeRule.onNodeWithText("OK").performClick()
        // Confirming with OK stores the chosen source's id.
        assertEquals("ustc", prefs.selectedSourceId)
        composeRule.onNodeWithText("USTC").assertExists()

        composeRule.onNodeWithText("Package mirror").performClick()
        // Only the custom source has a delete button.
        assertEquals(1, composeRule.onAllNodes(hasContentDescription("Delete source")).fetchSemanticsNodes().size)
        composeRule.onNode(hasContentDescription("Delete source")).performClick()
        composeRule.onNodeWithText("OK").performClick()
        assertTrue(prefs.sourceConfig().sources.none { it.id == custom.id })
        // Four sources remain once the custom one is gone.
        assertEquals(4, prefs.sourceConfig().sources.size)
    }

    @Test
    fun sshConfigIsSavedAndDeletedAfterConfirm() {
        val prefs = TerminalPrefs(context)
        // Clears any saved config so the screen starts without one.
        prefs.saveSshConfig(null)
        composeRule.setContent { SSHConfigScreen(onBack = {}) }
        composeRule.onNodeWithText("设置 SSH 配置").performClick()
        // Each field is found by its label text together with an editable-text action.
        composeRule.onNode(hasSetTextAction().and(hasText("服务器地址"))).performTextInput("localhost")
        // Replaces the field's whole text instead of appending to it.
        composeRule.onNode(hasSetTextAction().and(hasText("端口"))).performTextReplacement("2022")
        composeRule.onNode(hasSetTextAction().and(hasText("用户名"))).performTextInput("dev")
        composeRule.onNodeWithText("保存").performClick()
        val saved = prefs.loadSshConfig()
        assertEquals("localhost", saved?.host)
        // The port is stored as a number.
        assertEquals(2022, saved?.port)
        // The saved config is shown as user@host:port.
        composeRule.onNodeWithText("dev@localhost:2022").assertExists()

        composeRule.onNodeWithText("删除").performClick()
        composeRule.onNodeWithText("确定要删除此SSH配置吗？").assertExists()
        // Two nodes now carry the same label as the button tapped before. Index 1 is the confirm
        // in the dialog.
        composeRule.onAllNodes(hasText("删除"))[1].performClick()
        // Confirming removes the stored config.
        assertNull(prefs.loadSshConfig())
    }
}
