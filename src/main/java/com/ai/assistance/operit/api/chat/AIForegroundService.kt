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
import com.ai.assistance.operit.api.speech.PersonalWakeListener
import com.ai.assistance.operit.api.speech.SpeechPrerollStore
import com.ai.assistance.operit.api.speech.SpeechService
import com.ai.assistance.operit.api.speech.SpeechServiceFactory
import com.ai.assistance.operit.data.repository.WorkflowRepository
import com.ai.assistance.operit.services.FloatingChatService
import com.ai.assistance.operit.ui.floating.FloatingMode
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

/**
 * The background assistant service. It runs in the foreground while something needs the app kept
 * alive (the display's picture-in-picture option), follows the wake phrase settings, and posts a
 * notification when a reply of its chat engine is done and the "reply notification" setting is on.
 *
 * With "always listening" on it also listens for the wake phrase: through the speech service of
 * the selected STT profile (recognized text matched against the phrase or regex; speech-triggered
 * workflows run too) or, in personal-template mode, through [PersonalWakeListener]. A match opens
 * the fullscreen voice assistant of the floating window; listening resumes once it is closed.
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

    val workflowRepository: WorkflowRepository by lazy { WorkflowRepository(applicationContext) }
    @Volatile var wakeHandoffPending = false
    @Volatile var wakeStopInProgress = false
    @Volatile var pendingWakeTriggeredAtMs = 0L
    @Volatile var lastWakeTriggerAtMs = 0L
    @Volatile var lastSpeechWorkflowCheckAtMs = 0L
    @Volatile var wakeListeningMicActiveForRecordingDetection = false
    val wakeStateMutex = Mutex()
    private var wakeListeningJob: Job? = null
    private var wakeRefreshJob: Job? = null
    private var wakeResumeJob: Job? = null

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
                combine(wakePrefs.alwaysListeningEnabledFlow, wakePrefs.wakeRecognitionModeFlow, wakePrefs.personalWakeTemplatesFlow) { a, b, c -> Triple(a, b, c) }
                    .distinctUntilChanged().collect { refreshWakeListening() }
            }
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
            wakePrefs.alwaysListeningEnabledFlow.first() ||
            webChatHttpBridge?.isRunning == true
        val streaming = chatCore.activeStreamingChatIds.first().isNotEmpty()
        if (!keepAlive && !streaming) {
            AppLogger.d(TAG, "Nothing keeps the service alive (externalHttpStopped=$externalHttpStopped); stopping")
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
    }

    /** Re-applies the wake listening state (debounced, under [wakeStateMutex]). */
    private fun refreshWakeListening() {
        wakeRefreshJob?.cancel()
        wakeRefreshJob = serviceScope.launch { runWakeListeningLocked() }
    }

    /**
     * Starts or stops wake listening as the settings say: on while "always listening" is on and no
     * wake hand-off to the voice window is in progress. Callers hold [wakeStateMutex].
     */
    suspend fun applyWakeListeningStateLocked() {
        val wanted = wakePrefs.alwaysListeningEnabledFlow.first() && !wakeHandoffPending
        wakeListeningJob?.cancelAndJoin()
        wakeListeningJob = null
        runCatching { ensureWakeSpeechProvider().cancelRecognition() }
        if (!wanted) return
        wakeListeningJob = if (wakePrefs.wakeRecognitionModeFlow.first() == WakeWordPreferences.WakeRecognitionMode.PERSONAL_TEMPLATE) {
            val templates = wakePrefs.personalWakeTemplatesFlow.first().map { it.features.toFloatArray() }
            if (templates.isEmpty()) {
                AppLogger.w(TAG, "Personal wake mode without templates: not listening")
                return
            }
            val listener = PersonalWakeListener(applicationContext, templates, onWake = {
                lastWakeTriggerAtMs = System.currentTimeMillis()
                pendingWakeTriggeredAtMs = lastWakeTriggerAtMs
                wakeHandoffPending = true
                SpeechPrerollStore.setPendingWakePhrase(currentWakePhrase, wakePhraseRegexEnabled)
                triggerWakeLaunch()
                scheduleWakeResume()
            }, onMicActive = { wakeListeningMicActiveForRecordingDetection = it })
            serviceScope.launch { runPersonalWakeLoop(listener) }
        } else {
            serviceScope.launch {
                val speech = ensureWakeSpeechProvider()
                launch { collectWakeRecognition() }
                wakeListeningMicActiveForRecordingDetection = speech.startRecognition(Locale.getDefault().toLanguageTag(), continuousMode = true, partialResults = true)
            }
        }
    }

    /** The speech service wake listening hears through (that of the selected STT profile). */
    suspend fun ensureWakeSpeechProvider(): SpeechService = SpeechServiceFactory.getInstance(applicationContext)

    /**
     * Whether recognized [text] holds the wake [phrase]: as a regex (case-insensitive) when [regex],
     * else as words, ignoring case, spaces and punctuation.
     */
    fun matchWakePhrase(text: String, phrase: String, regex: Boolean): Boolean {
        if (phrase.isBlank()) return false
        if (regex) return runCatching { Regex(phrase, RegexOption.IGNORE_CASE).containsMatchIn(text) }.getOrDefault(false)
        fun norm(value: String) = value.lowercase().filter { it.isLetterOrDigit() }
        val wanted = norm(phrase)
        return wanted.isNotEmpty() && norm(text).contains(wanted)
    }

    /**
     * Opens the fullscreen voice assistant (in a new chat when "new chat on wake" is on) and stops
     * wake listening so the voice window has the microphone.
     */
    fun triggerWakeLaunch() {
        wakeStopInProgress = true
        // Launched beside the listening job, which it cancels (the match may come from inside it).
        serviceScope.launch {
            wakeListeningJob?.cancelAndJoin()
            runCatching { ensureWakeSpeechProvider().cancelRecognition() }
            wakeListeningMicActiveForRecordingDetection = false
            wakeStopInProgress = false
            if (wakePrefs.wakeCreateNewChatOnWakeEnabledFlow.first()) {
                // The new chat becomes the current one, which every chat engine follows.
                val group = wakePrefs.autoNewChatGroupFlow.first().ifBlank { WakeWordPreferences.DEFAULT_AUTO_NEW_CHAT_GROUP }
                ChatHistoryManager.getInstance(applicationContext).createNewChat(title = getString(R.string.new_chat), group = group)
            }
            withContext(Dispatchers.Main) {
                FloatingChatService.start(applicationContext, FloatingMode.FULLSCREEN, null, null, null)
            }
        }
    }

    /** Resumes wake listening once the voice window the wake opened is closed again. */
    fun scheduleWakeResume() {
        wakeResumeJob?.cancel()
        wakeResumeJob = serviceScope.launch {
            // The window may take a moment to come up; after that, wait for it to close.
            delay(WAKE_WINDOW_START_MS)
            while (FloatingChatService.getInstance() != null) delay(1000)
            wakeHandoffPending = false
            pendingWakeTriggeredAtMs = 0L
            SpeechPrerollStore.clearPendingWakePhrase()
            refreshWakeListening()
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
        private const val WAKE_WINDOW_START_MS = 3000L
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
