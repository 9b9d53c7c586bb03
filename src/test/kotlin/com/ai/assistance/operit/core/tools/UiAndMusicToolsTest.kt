/*
 * Tests the UI-automation and music tools on Robolectric activities. Each UI test builds an
 * Activity, registers it with StandardUITools.setForegroundActivity so the UI tools act on its
 * window, then calls tools and checks the real view state, such as click counts and field text.
 * Before each test the Main dispatcher is replaced with an UnconfinedTestDispatcher, and it is
 * reset after, so work the tools start on Main runs at once inside runTest. The music test checks
 * the status type, the error for a missing file, and the stopped state.
 */
package com.ai.assistance.operit.core.tools

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardUITools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolParameter
import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager
import com.ai.assistance.operit.ui.common.displays.UIAutomationProgressOverlay
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class UiAndMusicToolsTest {
    private val handler = AIToolHandler.getInstance(ApplicationProvider.getApplicationContext<Context>())

    @Before fun mainDispatcher() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After fun resetDispatcher() = Dispatchers.resetMain()

    /**
     * The helper is a suspend function because every test already runs inside runTest, so no
     * runBlocking is needed here.
     */
    private suspend fun call(name: String, vararg params: Pair<String, String>) =
            handler.executeTool(AITool(name, params.map { ToolParameter(it.first, it.second) }))

    @Test
    fun uiToolsActOnTheForegroundWindow() = runTest {
        var clicks = 0
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val field = EditText(activity)
        activity.setContentView(LinearLayout(activity).apply {
            addView(Button(activity).apply { text = "Send"; setOnClickListener { clicks++ } })
            addView(field)
        })
        // The foreground activity must be registered before any UI tool is called, because the
        // tools act on that window.
        StandardUITools.setForegroundActivity(activity)

        // The page dump is expected to show the button's label in the form text="Send".
        assertTrue(call("get_page_info").result.toString().contains("text=\"Send\""))
        assertTrue(call("click_element", "text" to "Send").success)
        // Exactly one click shows the tool clicked the Send button once and did not also hit the
        // EditText.
        assertEquals(1, clicks)
        // No view carries the text "Nope", so the click must fail.
        assertFalse(call("click_element", "text" to "Nope").success)
        // No target is named, and the EditText is the only input field in the layout, so it
        // receives "typed".
        assertTrue(call("set_input_text", "text" to "typed").success)
        assertEquals("typed", field.text.toString())
        // The screenshot follows the display settings' screenshot format.
        val display = DisplayPreferencesManager.getInstance(ApplicationProvider.getApplicationContext())
        // JPG is set just before the capture, and PNG is restored right after it and before the
        // assertions, so a failing assertion cannot leave JPG as the setting for later tests.
        display.saveDisplaySettings(screenshotFormat = "JPG")
        val shot = call("capture_screenshot")
        display.saveDisplaySettings(screenshotFormat = "PNG")
        assertTrue(shot.success)
        // The result is a file path; it must end in ".jpg" and point at a non-empty file.
        assertTrue(shot.result.toString().endsWith(".jpg") && File(shot.result.toString()).length() > 0)
    }

    @Test
    fun longPressReachesTheLongClickableParentOfTheTouchedText() = runTest {
        var longClicks = 0
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val label = TextView(activity).apply { text = "Row" }
        activity.setContentView(LinearLayout(activity).apply { setOnLongClickListener { longClicks++; true }; addView(label) })
        StandardUITools.setForegroundActivity(activity)
        // Running the pending main-looper work gives the views their size and position before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle()
        val loc = IntArray(2).also(label::getLocationInWindow)

        // The press lands on the label's centre; for example, a label at x 0 with width 200 is
        // pressed at x 100.
        assertTrue(call("long_press", "x" to "${loc[0] + label.width / 2}", "y" to "${loc[1] + label.height / 2}").success)
        // The label itself has no long-click listener, so one long click here proves the press
        // reached its parent LinearLayout.
        assertEquals(1, longClicks)
    }

    @Test
    fun uiSubAgentShowsTheAutomationProgressOverlayWhileItRuns() = runTest {
        // Overlay permission is granted so the progress overlay is allowed to appear.
        ShadowSettings.setCanDrawOverlays(true)
        val overlay = UIAutomationProgressOverlay.getInstance(ApplicationProvider.getApplicationContext())
        val mainLooper = shadowOf(Looper.getMainLooper())
        // Pending main-thread tasks are cleared first, so the single runOneTask after the call
        // runs the overlay's show step.
        mainLooper.idle()
        StandardUITools.setForegroundActivity(Robolectric.buildActivity(Activity::class.java).setup().get())

        assertTrue(call("run_ui_subagent", "intent" to "open settings").success)
        // Running one task shows the overlay; idling the rest then runs the steps through to the
        // overlay's removal, so the order of tasks is what this asserts.
        mainLooper.runOneTask()
        assertTrue(overlay.isShowing)
        mainLooper.idle()
        assertFalse(overlay.isShowing)
    }

    @Test
    fun musicStatusAndMissingSource() = runTest {
        assertTrue(call("music_playback_status").result is MusicPlaybackResultData)
        val play = call("play_music", "source" to "/no/such/song.mp3")
        assertFalse(play.success)
        assertTrue(play.error!!.contains("File not found"))
        // Stopping reports the state as the string "stopped".
        assertEquals("stopped", (call("stop_music").result as MusicPlaybackResultData).state)
    }
}
