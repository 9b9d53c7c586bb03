/*
 * Captures MainActivity at a fixed phone size with the default model config aimed at a
 * StandInChatServer, which starts before the test and stops after it. The test opens the drawer
 * and checks two entries. It can also open a further screen, then draws the window into a bitmap
 * and lists every text in the semantics tree. Native graphics mode is what lets decorView.draw put
 * real pixels into the bitmap.
 */
package com.ai.assistance.operit.ui.main

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.stubs.llm.StandInChatServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start: MainActivity under Robolectric. Opens the drawer, then the screen named by
 * -Dstart.screen (its drawer title, if any), saves target/start.png and prints the text on screen.
 * The stand-in model server runs meanwhile, and the default model config points at it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AppStartTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    private val server = StandInChatServer()

    @Before
    fun startModelServer() {
        server.start()
        runBlocking {
            ModelConfigManager(ApplicationProvider.getApplicationContext()).updateModelConfig(
                ModelConfigManager.DEFAULT_CONFIG_ID, "stand-in-key", server.endpoint, "stand-in-model"
            )
        }
    }

    @After
    fun stopModelServer() {
        server.stop()
    }

    @Test
    fun startShowsMainLayoutWithDrawer() {
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.waitForIdle()
        composeRule.onNodeWithText("Settings").assertExists()
        composeRule.onNodeWithText("Memory").assertExists()

        // A missing property reads as empty through orEmpty, so the screen step is skipped and the
        // capture shows the open drawer.
        val screen = System.getProperty("start.screen").orEmpty()
        if (screen.isNotEmpty()) {
            // hasClickAction keeps a non-clickable title with the same text from matching. The
            // clock moves one second before idling, so the screen change has run when the window
            // is drawn.
            composeRule.onNode(hasText(screen) and hasClickAction()).performClick()
            composeRule.mainClock.advanceTimeBy(1_000)
            composeRule.waitForIdle()
        }

        val decorView = composeRule.activity.window.decorView
        // The bitmap takes the decor view's current size. PNG is lossless, so the quality value
        // 100 has no effect.
        val bitmap = Bitmap.createBitmap(decorView.width, decorView.height, Bitmap.Config.ARGB_8888)
        decorView.draw(Canvas(bitmap))
        // The path is relative, so start.png is written to the working directory of the test run.
        File("start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen text: " + texts(composeRule.onRoot().fetchSemanticsNode()).joinToString(" | "))
    }

    /**
     * Collects texts depth-first, each node's own texts before those of its children. Nodes
     * without a Text property add nothing.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.children.flatMap { texts(it) }
}
