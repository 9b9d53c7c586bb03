/*
 * Exercises the system-operation tools by turning name/value pairs into an AITool, running it
 * through the shared AIToolHandler, and then checking what reached Robolectric's shadow Android
 * framework. The tests cover toasts and notifications, a settings write followed by a read,
 * intents captured as started activities, device info, Bluetooth and app lookups, and an APK
 * install. Each assertion looks at one of three things: the ToolResult's success flag, its typed
 * result, or its error text. Missing-parameter cases are checked next to the working calls so both
 * outcomes of a tool are covered.
 */
package com.ai.assistance.operit.core.tools

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolParameter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SystemOperationToolsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val handler = AIToolHandler.getInstance(context)

    /**
     * Parameters keep the order they are given in. runBlocking is needed because executeTool
     * suspends and the tests themselves are plain blocking functions.
     */
    private fun call(name: String, vararg params: Pair<String, String>) =
            runBlocking { handler.executeTool(AITool(name, params.map { ToolParameter(it.first, it.second) })) }

    @Test
    fun toastAndNotificationsReachAndroid() {
        assertTrue(call("toast", "message" to "hi there").success)
        // The toast is shown through the main looper, so pending main-thread tasks must run before
        // ShadowToast can report it.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("hi there", ShadowToast.getTextOfLatestToast())

        assertTrue(call("send_notification", "title" to "T", "message" to "body text").success)
        // The notification text is expected in the form "title: message", so "T" and "body text"
        // become "T: body text". single() also requires that exactly one notification is listed.
        val notifications = call("get_notifications").result as NotificationData
        assertEquals("T: body text", notifications.notifications.single().text)
    }

    @Test
    fun settingsIntentsAndDeviceInfo() {
        assertTrue(call("modify_system_setting", "setting" to "screen_off_timeout", "value" to "60000").success)
        // The read-back is checked only by its ending, so the text the tool puts before "= 60000"
        // can change without breaking this test.
        assertTrue(call("get_system_setting", "setting" to "screen_off_timeout").result.toString().endsWith("= 60000"))
        // Without a value parameter the modify call must report failure rather than write
        // anything.
        assertFalse(call("modify_system_setting", "setting" to "screen_off_timeout").success)

        assertTrue(call("execute_intent", "action" to Intent.ACTION_VIEW, "uri" to "https://example.org").success)
        // Robolectric records activities started from the application, and nextStartedActivity
        // pops the one the intent tool launched.
        assertEquals(Intent.ACTION_VIEW, shadowOf(context as Application).nextStartedActivity.action)
        // With no action parameter at all, the intent tool must fail.
        assertFalse(call("execute_intent").success)

        assertTrue(call("device_info").result.toString().contains("Android:"))
    }

    @Test
    fun bluetoothAndAppsReportThroughResults() {
        assertTrue(call("get_bluetooth_state").result is BluetoothStateData)
        assertFalse(call("start_app", "package_name" to "no.such.app").success)
        assertTrue(call("read_bluetooth", "session_id" to "bt-999").error!!.contains("No Bluetooth session"))
    }

    @Test
    fun installAppHandsTheApkOverThroughTheFileProvider() {
        // The APK is written under filesDir/downloads, and the parent folders are created first so
        // writeText does not fail.
        val apk = java.io.File(context.filesDir, "downloads/tool_test.apk").apply { parentFile!!.mkdirs(); writeText("apk bytes") }
        assertTrue(call("install_app", "path" to apk.path).success)
        val intent = shadowOf(context as Application).nextStartedActivity
        // The expected content URI uses the authority packageName + ".fileprovider" and the
        // "updates" path segment, so a file in downloads/tool_test.apk is expected as
        // updates/tool_test.apk.
        assertEquals("content://${context.packageName}.fileprovider/updates/tool_test.apk", intent.data.toString())
        // The receiving installer can only open the content URI if the read-permission grant flag
        // is set on the intent.
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }
}
