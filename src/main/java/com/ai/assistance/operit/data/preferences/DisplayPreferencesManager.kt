/*
 * Keeps display and chat settings in a DataStore file named display_preferences and exposes them
 * as flows that emit again after each committed edit. Every exposed flow is built on the single
 * preferencesFlow, either through helper flow classes or through inline map calls that read
 * missing booleans as false. Writes go through dataStore.edit, so each save is one transaction.
 * saveDisplaySettings batches many optional fields into one edit, while the smaller save methods
 * each write a single key. getInstance hands out one shared manager for the process.
 */
package com.ai.assistance.operit.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// Extension property to create DataStore instance
private val Context.displayPreferencesDataStore: DataStore<Preferences> by
        preferencesDataStore(name = "display_preferences")

/** How tool calls are shown collapsed in the chat. */
enum class ToolCollapseMode(val value: String) {
    // These value strings are what is stored under KEY_TOOL_COLLAPSE_MODE, so changing one would
    // make settings that are already saved read back as ALL.
    ALL("all"),
    READ_ONLY("read_only"),
    NONE("none");

    // fromValue matches on the value string, not on the enum name, so "none" gives NONE while
    // "NONE" falls back to ALL.
    companion object {
        /** Unknown or missing values read as ALL. */
        fun fromValue(value: String?): ToolCollapseMode = entries.firstOrNull { it.value == value } ?: ALL
    }
}

/** Display settings (badges, FPS, reply notification, virtual display, screenshots, timeouts). */
class DisplayPreferencesManager internal constructor(context: Context) {
    /**
     * Uses the application context so the long-lived singleton holds no Activity, and the
     * preferencesDataStore delegate yields one DataStore for this file name.
     */
    private val dataStore = context.applicationContext.displayPreferencesDataStore

    /**
     * Returns dataStore.data on every access; DataStore emits the current snapshot when collected
     * and a new one after each committed edit.
     */
    val preferencesFlow: Flow<Preferences> get() = dataStore.data

    /**
     * The key strings are the stored identifiers, and each key's type must match the type written
     * with it, so renaming a string or changing a key's type leaves existing values unreadable
     * under the new key.
     */
    companion object {
        val KEY_SHOW_MODEL_PROVIDER = booleanPreferencesKey("show_model_provider")
        val KEY_SHOW_MODEL_NAME = booleanPreferencesKey("show_model_name")
        val KEY_SHOW_ROLE_NAME = booleanPreferencesKey("show_role_name")
        val KEY_SHOW_USER_NAME = booleanPreferencesKey("show_user_name")
        /**
         * Read by DisplayAvatarUriCollector for globalUserAvatarUri.
         */
        val KEY_GLOBAL_USER_AVATAR_URI = stringPreferencesKey("global_user_avatar_uri")
        /**
         * Read by DisplayUserNameCollector for globalUserName.
         */
        val KEY_GLOBAL_USER_NAME = stringPreferencesKey("global_user_name")
        val KEY_SHOW_FPS_COUNTER = booleanPreferencesKey("show_fps_counter")
        val KEY_ENABLE_REPLY_NOTIFICATION = booleanPreferencesKey("enable_reply_notification")
        val KEY_ENABLE_REPLY_NOTIFICATION_SOUND = booleanPreferencesKey("enable_reply_notification_sound")
        val KEY_ENABLE_REPLY_NOTIFICATION_VIBRATION = booleanPreferencesKey("enable_reply_notification_vibration")
        val KEY_ENABLE_EXPERIMENTAL_VIRTUAL_DISPLAY = booleanPreferencesKey("enable_experimental_virtual_display")
        val KEY_VIRTUAL_DISPLAY_BITRATE_KBPS = intPreferencesKey("virtual_display_bitrate_kbps")
        val KEY_HIDE_RUNTIME_TASK_VIEW = booleanPreferencesKey("hide_runtime_task_view")
        val KEY_SCREENSHOT_FORMAT = stringPreferencesKey("screenshot_format")
        val KEY_SCREENSHOT_QUALITY = intPreferencesKey("screenshot_quality")
        val KEY_SCREENSHOT_SCALE_PERCENT = intPreferencesKey("screenshot_scale_percent")
        val KEY_ENABLE_ENTER_TO_SEND = booleanPreferencesKey("enable_enter_to_send")
        val KEY_START_WITH_NEW_CHAT = booleanPreferencesKey("start_with_new_chat")
        val KEY_ENABLE_NAVIGATION_ANIMATION = booleanPreferencesKey("enable_navigation_animation")
        val KEY_TOOL_COLLAPSE_MODE = stringPreferencesKey("tool_collapse_mode")
        val KEY_TOOLPKG_HOOK_TIMEOUT_SECONDS = intPreferencesKey("toolpkg_hook_timeout_seconds")
        val KEY_VISIT_WEB_WAIT_SECONDS = intPreferencesKey("visit_web_wait_seconds")
        val KEY_SHOW_MODEL_INPUT_TOKENS = booleanPreferencesKey("show_model_input_tokens")
        val KEY_SHOW_MODEL_OUTPUT_TOKENS = booleanPreferencesKey("show_model_output_tokens")
        val KEY_SHOW_THINKING_PROCESS = booleanPreferencesKey("show_thinking_process")
        val KEY_SHOW_INPUT_PROCESSING_STATUS = booleanPreferencesKey("show_input_processing_status")
        val KEY_THINKING_GUIDANCE_ENABLED = booleanPreferencesKey("thinking_guidance_enabled")
        val KEY_THINKING_CHAIN_ENABLED = booleanPreferencesKey("thinking_chain_enabled")
        val KEY_PIP_ENABLED = booleanPreferencesKey("pip_enabled")
        val KEY_USE_GLASS_EFFECT = booleanPreferencesKey("use_glass_effect")
        val KEY_DISPLAY_ENABLED = booleanPreferencesKey("display_enabled")
        val KEY_SHOW_PROBLEM_TEXT_BOX = booleanPreferencesKey("show_problem_text_box")
        val KEY_SHOW_QUESTION_SOLUTION_CONTENT = booleanPreferencesKey("show_question_solution_content")
        val KEY_CAPTURE_DELAY_MS = intPreferencesKey("capture_delay_ms")
        val KEY_INPUT_PROCESSING_DELAY_MS = intPreferencesKey("input_processing_delay_ms")

        @Volatile private var instance: DisplayPreferencesManager? = null

        /**
         * The outer null check skips the lock once the instance exists, and the inner check inside
         * synchronized stops two threads that both saw null from creating two managers; any
         * context passed after the first call is ignored.
         */
        fun getInstance(context: Context): DisplayPreferencesManager =
            instance ?: synchronized(this) {
                instance ?: DisplayPreferencesManager(context).also { instance = it }
            }
    }

    /**
     * Each of these flows is created once, at construction, and takes preferencesFlow as its
     * upstream; DisplayAvatarUriFlow and DisplayUserNameFlow collect that upstream anew for each
     * collector rather than sharing one subscription.
     */
    val enableExperimentalVirtualDisplay: Flow<Boolean> = DisplayPreferencesSpecialMap11(preferencesFlow)
    val hideRuntimeTaskView: Flow<Boolean> = DisplayPreferencesSpecialMap12(preferencesFlow)
    val virtualDisplayBitrateKbps: Flow<Int> = VirtualDisplayBitrateKbpsFlow(preferencesFlow)
    val enableReplyNotification: Flow<Boolean> = EnableReplyNotificationFlow(preferencesFlow)
    val enableReplyNotificationSound: Flow<Boolean> = ReplyNotificationSoundFlow(preferencesFlow)
    val enableReplyNotificationVibration: Flow<Boolean> = ReplyNotificationVibrationFlow(preferencesFlow)
    val enableEnterToSend: Flow<Boolean> = EnterToSendFlow(preferencesFlow)
    val startWithNewChat: Flow<Boolean> = StartWithNewChatFlow(preferencesFlow)
    val enableNavigationAnimation: Flow<Boolean> = NavigationAnimationFlow(preferencesFlow)
    val toolCollapseMode: Flow<ToolCollapseMode> = ToolCollapseModeFlow(preferencesFlow)
    val toolpkgHookTimeoutSeconds: Flow<Int> = ToolpkgHookTimeoutSecondsFlow(preferencesFlow)
    val visitWebWaitSeconds: Flow<Int> = VisitWebWaitSecondsFlow(preferencesFlow)
    /**
     * Emits null while no avatar URI is stored; no default URI is substituted.
     */
    val globalUserAvatarUri: Flow<String?> = DisplayAvatarUriFlow(preferencesFlow)
    val globalUserName: Flow<String?> = DisplayUserNameFlow(preferencesFlow)
    /**
     * A missing key reads as false, so on a fresh store these four flows emit false until true is
     * saved.
     */
    val showModelName: Flow<Boolean> = preferencesFlow.map { it[KEY_SHOW_MODEL_NAME] ?: false }
    val showRoleName: Flow<Boolean> = preferencesFlow.map { it[KEY_SHOW_ROLE_NAME] ?: false }
    val showUserName: Flow<Boolean> = preferencesFlow.map { it[KEY_SHOW_USER_NAME] ?: false }
    val showFpsCounter: Flow<Boolean> = preferencesFlow.map { it[KEY_SHOW_FPS_COUNTER] ?: false }

    /** Writes only the settings given (null = unchanged). */
    suspend fun saveDisplaySettings(
        showModelProvider: Boolean? = null,
        showModelName: Boolean? = null,
        showRoleName: Boolean? = null,
        showUserName: Boolean? = null,
        globalUserAvatarUri: String? = null,
        globalUserName: String? = null,
        showFpsCounter: Boolean? = null,
        enableReplyNotification: Boolean? = null,
        enableExperimentalVirtualDisplay: Boolean? = null,
        screenshotFormat: String? = null,
        screenshotQuality: Int? = null,
        screenshotScalePercent: Int? = null,
        virtualDisplayBitrateKbps: Int? = null,
        showModelInputTokens: Boolean? = null,
        showModelOutputTokens: Boolean? = null,
        showThinkingProcess: Boolean? = null,
        showInputProcessingStatus: Boolean? = null,
        ThinkingGuidanceEnabled: Boolean? = null,
        ThinkingChainEnabled: Boolean? = null,
        PiPEnabled: Boolean? = null,
        useGlassEffect: Boolean? = null,
        displayEnabled: Boolean? = null,
        userName: String? = null,
        imageFormat: String? = null,
        exportFormat: String? = null,
        scalePercent: Int? = null,
        captureDelayMs: Int? = null,
        inputProcessingDelayMs: Int? = null,
        showProblemTextBox: Boolean? = null,
        showQuestionSolutionContent: Boolean? = null
    ) {
        // userName, imageFormat / exportFormat and scalePercent are other names of
        // globalUserName, screenshotFormat and screenshotScalePercent.
        dataStore.edit { preferences ->
            saveDisplaySettingsEdit(
                preferences, showModelProvider, showModelName, showRoleName, showUserName,
                globalUserAvatarUri, globalUserName ?: userName, showFpsCounter, enableReplyNotification,
                enableExperimentalVirtualDisplay, screenshotFormat ?: imageFormat ?: exportFormat, screenshotQuality,
                screenshotScalePercent ?: scalePercent, virtualDisplayBitrateKbps
            )
            // Precedence for the aliased call above is set by the elvis chains: with
            // screenshotFormat null, imageFormat "png" and exportFormat "jpg", "png" is written,
            // and globalUserName wins over userName when both are given. The remaining booleans
            // are written from a key/value list so that a null value skips its key. Everything in
            // this block runs in one edit, so collectors see all of these changes together, and if
            // the block throws nothing is written.
            listOf(
                KEY_SHOW_MODEL_INPUT_TOKENS to showModelInputTokens, KEY_SHOW_MODEL_OUTPUT_TOKENS to showModelOutputTokens,
                KEY_SHOW_THINKING_PROCESS to showThinkingProcess, KEY_SHOW_INPUT_PROCESSING_STATUS to showInputProcessingStatus,
                KEY_THINKING_GUIDANCE_ENABLED to ThinkingGuidanceEnabled, KEY_THINKING_CHAIN_ENABLED to ThinkingChainEnabled,
                KEY_PIP_ENABLED to PiPEnabled, KEY_USE_GLASS_EFFECT to useGlassEffect, KEY_DISPLAY_ENABLED to displayEnabled,
                KEY_SHOW_PROBLEM_TEXT_BOX to showProblemTextBox, KEY_SHOW_QUESTION_SOLUTION_CONTENT to showQuestionSolutionContent
            ).forEach { (key, value) -> value?.let { preferences[key] = it } }
            // The two delays are written outside the list because it holds only Boolean keys;
            // values are stored as given, with no range check.
            captureDelayMs?.let { preferences[KEY_CAPTURE_DELAY_MS] = it }
            inputProcessingDelayMs?.let { preferences[KEY_INPUT_PROCESSING_DELAY_MS] = it }
        }
    }

    /**
     * Each single-key saver commits its own edit, so calling several in a row produces a separate
     * preferencesFlow emission for each one.
     */
    suspend fun saveReplyNotificationSound(enabled: Boolean) {
        dataStore.edit { it[KEY_ENABLE_REPLY_NOTIFICATION_SOUND] = enabled }
    }

    suspend fun saveReplyNotificationVibration(enabled: Boolean) {
        dataStore.edit { it[KEY_ENABLE_REPLY_NOTIFICATION_VIBRATION] = enabled }
    }

    suspend fun saveEnableEnterToSend(enabled: Boolean) {
        dataStore.edit { it[KEY_ENABLE_ENTER_TO_SEND] = enabled }
    }

    suspend fun saveStartWithNewChat(enabled: Boolean) {
        dataStore.edit { it[KEY_START_WITH_NEW_CHAT] = enabled }
    }

    suspend fun saveEnableNavigationAnimation(enabled: Boolean) {
        dataStore.edit { it[KEY_ENABLE_NAVIGATION_ANIMATION] = enabled }
    }

    /**
     * Stores mode.value, the same string that ToolCollapseMode.fromValue compares against when the
     * setting is read back.
     */
    suspend fun saveToolCollapseMode(mode: ToolCollapseMode) {
        dataStore.edit { it[KEY_TOOL_COLLAPSE_MODE] = mode.value }
    }

    /**
     * The seconds value is stored exactly as passed, zero or negative included.
     */
    suspend fun saveToolpkgHookTimeoutSeconds(seconds: Int) {
        dataStore.edit { it[KEY_TOOLPKG_HOOK_TIMEOUT_SECONDS] = seconds }
    }

    suspend fun saveVisitWebWaitSeconds(seconds: Int) {
        dataStore.edit { it[KEY_VISIT_WEB_WAIT_SECONDS] = seconds }
    }

    suspend fun saveHideRuntimeTaskView(hide: Boolean) {
        dataStore.edit { it[KEY_HIDE_RUNTIME_TASK_VIEW] = hide }
    }

    /**
     * The clearing itself is done by resetDisplaySettingsEdit; running it inside edit makes the
     * reset one transaction.
     */
    suspend fun resetDisplaySettings() {
        dataStore.edit { resetDisplaySettingsEdit(it) }
    }
}
