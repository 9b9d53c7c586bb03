package com.ai.assistance.operit.api.chat

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager
import com.ai.assistance.operit.data.preferences.ExternalHttpApiConfig
import com.ai.assistance.operit.data.preferences.ExternalHttpApiPreferences
import com.ai.assistance.operit.integrations.http.WebChatHttpBridge
import com.ai.assistance.operit.data.preferences.WakeWordPreferences
import com.ai.assistance.operit.data.repository.ChatHistoryManager
import com.ai.assistance.operit.services.ChatServiceCore
import com.ai.assistance.operit.util.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The background assistant service. It runs in the foreground while something needs the app kept
 * alive (the display's picture-in-picture option), follows the wake phrase settings, and posts a
 * notification when a reply of its chat engine is done and the "reply notification" setting is on.
 *
 * Wake-word listening itself (recognition results, personal wake loop) needs the speech service
 * and the floating chat window, which are not in the build yet: those pieces stay left out.
 */
class AIForegroundService : Service() {
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val wakePrefs: WakeWordPreferences by lazy { WakeWordPreferences(applicationContext) }
    private val displayPreferences by lazy { DisplayPreferencesManager.getInstance(applicationContext) }

    /** Chat engine of the service; the replies it finishes raise the reply notification. */
    val chatCore: ChatServiceCore by lazy { ChatServiceCore(applicationContext, serviceScope) }

    val externalHttpPreferences: ExternalHttpApiPreferences by lazy { ExternalHttpApiPreferences.getInstance(applicationContext) }
    @Volatile private var webChatHttpBridge: WebChatHttpBridge? = null

    @Volatile var currentWakePhrase: String = WakeWordPreferences.DEFAULT_WAKE_PHRASE
    @Volatile var wakePhraseRegexEnabled: Boolean = false

    private var collectorsStarted = false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(SERVICE_NOTIFICATION_ID, buildServiceNotification())
        if (!collectorsStarted) {
            collectorsStarted = true
            serviceScope.launch { monitorWakePhrase(this@AIForegroundService) }
            serviceScope.launch { monitorWakePhraseRegexEnabled(this@AIForegroundService) }
            serviceScope.launch { watchFinishedReplies() }
            serviceScope.launch {
                externalHttpPreferences.configFlow
                    .map { collectExternalHttpConfig(it.enabled, it.port) }
                    .distinctUntilChanged()
                    .collect { applyExternalHttpConfig(this@AIForegroundService, it) }
            }
        }
        serviceScope.launch { stopSelfIfIdle(false) }
        return START_STICKY
    }

    override fun onDestroy() {
        webChatHttpBridge?.shutdown()
        serviceScope.cancel()
        super.onDestroy()
    }

    /** Starts the external HTTP server (the web chat bridge on the service's chat engine), or moves it to the configured port. */
    fun startOrRefreshExternalHttpServer(config: ExternalHttpApiConfig) {
        val bridge = webChatHttpBridge ?: WebChatHttpBridge(applicationContext, chatCore).also { webChatHttpBridge = it }
        try {
            bridge.start(config.port, config.bearerToken)
        } catch (e: Exception) {
            AppLogger.e(TAG, "External HTTP server could not start on port ${config.port}", e)
        }
    }

    /** Stops the external HTTP server; [reason] (when given) is logged. */
    fun stopExternalHttpServer(port: Int, reason: String?) {
        if (webChatHttpBridge?.isRunning == true) AppLogger.d(TAG, "Stopping external HTTP server on port $port" + (reason?.let { ": $it" } ?: ""))
        webChatHttpBridge?.stop()
    }

    /** Stops the service when nothing needs it kept alive and no reply is streaming. */
    suspend fun stopSelfIfIdle(externalHttpStopped: Boolean) {
        val keepAlive = displayPreferences.preferencesFlow.first()[DisplayPreferencesManager.KEY_PIP_ENABLED] == true ||
            webChatHttpBridge?.isRunning == true
        val streaming = chatCore.activeStreamingChatIds.first().isNotEmpty()
        if (!keepAlive && !streaming) {
            AppLogger.d(TAG, "Nothing keeps the service alive (externalHttpStopped=$externalHttpStopped); stopping")
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
    }

    /** Posts a reply notification for each chat whose reply stream ends, when the setting is on. */
    private suspend fun watchFinishedReplies() {
        var streaming = emptySet<String>()
        chatCore.activeStreamingChatIds.collect { now ->
            val finished = streaming - now
            streaming = now
            for (chatId in finished) {
                if (!isReplyNotificationEnabled(displayPreferences)) continue
                val reply = ChatHistoryManager.getInstance(applicationContext).getChatHistory(chatId)
                    ?.messages?.lastOrNull { it.sender == "ai" }?.content ?: continue
                postReplyNotification(chatId, reply)
            }
        }
    }

    private fun postReplyNotification(chatId: String, reply: String) {
        val manager = getSystemService(NotificationManager::class.java)!!
        manager.createNotificationChannel(
            NotificationChannel(REPLY_CHANNEL_ID, getString(R.string.ai_reply_notification_channel), NotificationManager.IMPORTANCE_DEFAULT)
        )
        val notification = NotificationCompat.Builder(this, REPLY_CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(getString(R.string.ai_reply_notification_title))
            .setContentText(reply)
            .setStyle(NotificationCompat.BigTextStyle().bigText(reply))
            .setAutoCancel(true)
            .build()
        manager.notify(chatId.hashCode(), notification)
    }

    private fun buildServiceNotification(): android.app.Notification {
        val manager = getSystemService(NotificationManager::class.java)!!
        manager.createNotificationChannel(
            NotificationChannel(SERVICE_CHANNEL_ID, getString(R.string.ai_service_notification_channel), NotificationManager.IMPORTANCE_LOW)
        )
        return NotificationCompat.Builder(this, SERVICE_CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(getString(R.string.ai_service_notification_title))
            .setOngoing(true)
            .build()
    }

    companion object {
        private const val TAG = "AIForegroundService"
        const val SERVICE_NOTIFICATION_ID = 1001
        const val SERVICE_CHANNEL_ID = "ai_foreground_service"
        const val REPLY_CHANNEL_ID = "ai_reply"
        const val ACTION_REFRESH_KEEP_ALIVE = "com.ai.assistance.operit.action.REFRESH_KEEP_ALIVE"

        /** Starts the service, which then keeps running or stops as its settings say. */
        fun refreshBackgroundKeepAlive(context: Context) {
            val intent = Intent(context, AIForegroundService::class.java).setAction(ACTION_REFRESH_KEEP_ALIVE)
            ContextCompat.startForegroundService(context, intent)
        }
    }
}
