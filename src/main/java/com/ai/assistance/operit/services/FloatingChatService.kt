package com.ai.assistance.operit.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.IBinder
import android.provider.Settings
import android.view.Gravity
import android.view.WindowManager
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.PromptFunctionType
import com.ai.assistance.operit.ui.floating.FloatContext
import com.ai.assistance.operit.ui.floating.FloatingMode
import com.ai.assistance.operit.ui.floating.FloatingModeContent
import com.ai.assistance.operit.util.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first

/**
 * Foreground service hosting the floating chat window (ball, window, fullscreen voice mode, screen
 * OCR) in an overlay. It holds the [FloatContext], the mode and the theme handed over by the chat
 * screen, and sends through the chat screen's chat engine while that one is alive (its own
 * otherwise, e.g. when the window outlives the screen).
 */
class FloatingChatService : Service(), LifecycleOwner, ViewModelStoreOwner, SavedStateRegistryOwner {
    private val lifecycleRegistry = LifecycleRegistry(this)
    private val savedStateController = SavedStateRegistryController.create(this)
    private val store = ViewModelStore()
    override val lifecycle: Lifecycle get() = lifecycleRegistry
    override val viewModelStore: ViewModelStore get() = store
    override val savedStateRegistry: SavedStateRegistry get() = savedStateController.savedStateRegistry

    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val ownCore by lazy { ChatServiceCore(applicationContext, serviceScope) }
    private var sharedCore: ChatServiceCore? = null
    private var messagesJob: Job? = null

    lateinit var floatContext: FloatContext
        private set
    var colorScheme by mutableStateOf<ColorScheme?>(null)
        private set
    var typography by mutableStateOf<Typography?>(null)
        private set

    private var windowManager: WindowManager? = null
    private var composeView: ComposeView? = null

    /** The chat engine in use: the shared one while its scope lives, else the service's own. */
    val chatCore: ChatServiceCore
        get() = sharedCore?.takeIf { it.coroutineScope.isActive } ?: ownCore

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        savedStateController.performRestore(null)
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
        floatContext = FloatContext(
            coroutineScope = serviceScope,
            onSendMessage = ::sendMessage,
            onClose = ::closeFloatingWindow,
            onModeChanged = { updateWindowLayout() }
        )
        instance = this
        pending?.let { (core, scheme, type) -> attach(core, scheme, type) }
        pending = null
        if (floatContext.chatCore == null) followCore()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(NOTIFICATION_ID, buildNotification())
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        val mode = intent?.getStringExtra(EXTRA_MODE)?.let { name -> FloatingMode.entries.firstOrNull { it.name == name } }
        if (mode != null) floatContext.onModeChange(mode)
        showWindow()
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        removeWindow()
        if (instance === this) instance = null
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        store.clear()
        serviceScope.cancel()
        super.onDestroy()
    }

    /** Takes the chat engine and theme of the screen that opened the window. */
    fun attach(core: ChatServiceCore?, colorScheme: ColorScheme?, typography: Typography?) {
        if (core != null) sharedCore = core
        if (colorScheme != null) this.colorScheme = colorScheme
        if (typography != null) this.typography = typography
        followCore()
    }

    /** Shows the messages of the engine in use in the floating window. */
    private fun followCore() {
        val core = chatCore
        floatContext.chatCore = core
        messagesJob?.cancel()
        messagesJob = serviceScope.launch { core.chatHistory.collect { floatContext.messages = it } }
    }

    /** Sends [text] to the current chat (a new one when there is none); while its reply runs, it waits for the reply's end. */
    fun sendMessage(text: String, type: PromptFunctionType) {
        if (text.isBlank()) return
        if (floatContext.chatCore !== chatCore) followCore()
        val core = chatCore
        AppLogger.d(TAG, "send from floating window ($type)")
        core.coroutineScope.launch {
            val chatId = core.currentChatId.value ?: core.createNewChat()
            while (core.messageProcessingDelegate.sendUserMessage(chatId, text) == null) {
                core.messageProcessingDelegate.activeStreamingChatIds.first { chatId !in it }
            }
        }
    }

    /** Closes the floating window and stops the service. */
    fun closeFloatingWindow() {
        removeWindow()
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    private fun showWindow() {
        if (composeView != null) return updateWindowLayout()
        if (!Settings.canDrawOverlays(this)) {
            AppLogger.w(TAG, "No overlay permission: the floating window is not shown")
            return
        }
        val manager = getSystemService(WindowManager::class.java) ?: return
        val view = ComposeView(this).apply {
            setViewTreeLifecycleOwner(this@FloatingChatService)
            setViewTreeViewModelStoreOwner(this@FloatingChatService)
            setViewTreeSavedStateRegistryOwner(this@FloatingChatService)
            setContent { FloatingModeContent(floatContext, colorScheme, typography) }
        }
        try {
            manager.addView(view, layoutParamsFor(floatContext.currentMode))
            windowManager = manager
            composeView = view
        } catch (e: Exception) {
            AppLogger.e(TAG, "Could not add the floating window", e)
        }
    }

    private fun updateWindowLayout() {
        val view = composeView ?: return
        try {
            windowManager?.updateViewLayout(view, layoutParamsFor(floatContext.currentMode))
        } catch (e: Exception) {
            AppLogger.e(TAG, "Could not update the floating window", e)
        }
    }

    private fun removeWindow() {
        val view = composeView ?: return
        composeView = null
        try {
            windowManager?.removeView(view)
        } catch (e: Exception) {
            AppLogger.e(TAG, "Could not remove the floating window", e)
        }
    }

    private fun buildNotification(): android.app.Notification {
        val manager = getSystemService(NotificationManager::class.java)!!
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.floating_service_channel), NotificationManager.IMPORTANCE_LOW)
        )
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(getString(R.string.floating_service_title))
            .setOngoing(true)
            .build()
    }

    companion object {
        private const val TAG = "FloatingChatService"
        const val EXTRA_MODE = "floating_mode"
        const val NOTIFICATION_ID = 1002
        const val CHANNEL_ID = "floating_chat_service"

        @Volatile private var instance: FloatingChatService? = null
        private var pending: Triple<ChatServiceCore?, ColorScheme?, Typography?>? = null

        /** The running service, or null when no floating window is open. */
        fun getInstance(): FloatingChatService? = instance

        /** Opens the floating window in [mode], sending through [chatCore] with the given theme. */
        fun start(
            context: Context,
            mode: FloatingMode,
            chatCore: ChatServiceCore?,
            colorScheme: ColorScheme?,
            typography: Typography?
        ) {
            val running = instance
            if (running != null) running.attach(chatCore, colorScheme, typography)
            else pending = Triple(chatCore, colorScheme, typography)
            val intent = Intent(context, FloatingChatService::class.java).putExtra(EXTRA_MODE, mode.name)
            ContextCompat.startForegroundService(context, intent)
        }

        /** Window size and focus of each mode: balls float small, the rest take input. */
        internal fun layoutParamsFor(mode: FloatingMode): WindowManager.LayoutParams {
            val small = mode == FloatingMode.BALL || mode == FloatingMode.VOICE_BALL || mode == FloatingMode.RESULT_DISPLAY
            val full = mode == FloatingMode.FULLSCREEN || mode == FloatingMode.SCREEN_OCR
            val size = if (full) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT
            var flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            if (small) flags = flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            return WindowManager.LayoutParams(
                size, size, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, flags, PixelFormat.TRANSLUCENT
            ).apply {
                gravity = if (full) Gravity.CENTER else Gravity.TOP or Gravity.END
                if (mode == FloatingMode.WINDOW) softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            }
        }
    }
}
