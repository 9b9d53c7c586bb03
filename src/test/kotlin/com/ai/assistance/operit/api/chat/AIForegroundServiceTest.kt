/*
 * Runs AIForegroundService under Robolectric against a local StandInChatServer. One test sends a
 * chat message through the service's chatCore and expects a reply notification. The other checks
 * that the service stops itself and that its wake phrase follows the saved settings. startService
 * starts the service the way the app does, and waitUntil polls while idling the main looper so
 * that posted main-thread work runs.
 */
package com.ai.assistance.operit.api.chat

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.data.preferences.WakeWordPreferences
import com.ai.assistance.operit.stubs.llm.StandInChatServer
import com.ai.assistance.operit.ui.main.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AIForegroundServiceTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = StandInChatServer()

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Creating MainActivity must request the service, and the recorded intent must name
     * AIForegroundService. startCommand(0, 1) then runs the start with flags 0 and start id 1.
     */
    private fun startService(): AIForegroundService {
        // The app's start asks Android to start the service (as a foreground service).
        Robolectric.buildActivity(MainActivity::class.java).create()
        val intent = shadowOf(context as Application).nextStartedService
        assertEquals(AIForegroundService::class.java.name, intent.component!!.className)
        return Robolectric.buildService(AIForegroundService::class.java, intent).create().startCommand(0, 1).get()
    }

    /**
     * Polls check for up to 10 s. Each round idles the main looper, then sleeps 20 ms so
     * background threads can progress. Past the deadline, it fails with "timed out".
     */
    private fun waitUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun finishedReplyPostsReplyNotificationWhenTheSettingIsOn() = runBlocking {
        server.start()
        DisplayPreferencesManager.getInstance(context).saveDisplaySettings(PiPEnabled = true, enableReplyNotification = true)
        ModelConfigManager(context).updateModelConfig(ModelConfigManager.DEFAULT_CONFIG_ID, "k", server.endpoint, "stand-in-model")
        val service = startService()
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        // The service has gone to the foreground under its own service notification id.
        assertEquals(AIForegroundService.SERVICE_NOTIFICATION_ID, shadowOf(service).lastForegroundNotificationId)

        val core = service.chatCore
        // Blocks until the active config reports the model saved above, so the message is sent
        // through it. Gives up after 10 s.
        withTimeout(10_000) { core.apiConfigDelegate.activeChatModelConfig.first { it?.modelName == "stand-in-model" } }
        core.createNewChat()
        core.updateUserMessage("ping from the service")
        // sendUserMessage returns a nullable job; !! fails the test if none was started, and join
        // waits for the send to finish.
        withTimeout(30_000) { core.sendUserMessage()!!.join() }

        // The reply notification can be posted after the job ends, so the test polls for it.
        waitUntil { notifications.allNotifications.any { it.channelId == AIForegroundService.REPLY_CHANNEL_ID } }
        val reply = notifications.allNotifications.first { it.channelId == AIForegroundService.REPLY_CHANNEL_ID }
        assertEquals("Echo: ping from the service", reply.extras.getCharSequence("android.text").toString())
        assertTrue(!shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun withNothingToKeepAliveTheServiceStopsAndWakePhraseFollowsTheSetting() = runBlocking {
        WakeWordPreferences(context).saveWakePhrase("  ")
        val service = startService()

        // The service stops itself within the polling limit, since nothing else is set up to keep
        // it running.
        waitUntil { shadowOf(service).isStoppedBySelf }
        // A blank stored phrase falls back to the default; a set one is followed.
        assertEquals(WakeWordPreferences.DEFAULT_WAKE_PHRASE, service.currentWakePhrase)
        // The service object still follows later saves, even after stopping itself.
        WakeWordPreferences(context).saveWakePhrase("hello robot")
        WakeWordPreferences(context).saveWakePhraseRegexEnabled(true)
        waitUntil { service.currentWakePhrase == "hello robot" && service.wakePhraseRegexEnabled }
    }
}
