/*
 * Keeps the app's user preferences in the "user_preferences" DataStore: theme and appearance, chat
 * layout, chat input behaviour, language, legacy profiles and memory spaces. Each value is exposed
 * as a Flow built over dataStore.data, and changes are written through suspend edit calls. One
 * instance is created through getInstance, which also sets the top-level preferencesManager. The
 * global theme uses the keys in THEME_KEYS, and a character card keeps its own copy under a
 * per-card prefix; copyKey rebuilds each key with its original type for that copy. Profiles and
 * memory spaces are stored as one JSON string per item, plus a JSON list of their ids. The two
 * display switches are read from and written to DisplayPreferencesManager instead of this store.
 */
package com.ai.assistance.operit.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.ai.assistance.operit.data.model.MemorySpace
import com.ai.assistance.operit.data.model.PreferenceProfile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import java.util.UUID

/**
 * The delegate keeps a single DataStore per process for "user_preferences". Every code path must
 * reach this file through this property so that no second DataStore opens the same file.
 */
internal val Context.userPreferencesDataStore: DataStore<Preferences> by
        preferencesDataStore(name = "user_preferences")

/** The app-wide user preferences manager, set by the first [UserPreferencesManager.getInstance]. */
lateinit var preferencesManager: UserPreferencesManager
    /**
     * Only getInstance assigns this. Reading it before the first getInstance call throws
     * UninitializedPropertyAccessException.
     */
    private set

/** A theme read from the global keys ("global", "") or from a character card's prefixed keys. */
data class ThemePreferenceSnapshot(
    val source: String,
    val sourceId: String,
    val values: Map<String, Any>
)

/** Legacy profile data read before the one-time move to memory spaces. */
data class LegacyUserProfileSnapshot(
    val profiles: List<PreferenceProfile>,
    val activeProfileId: String,
    val hasLegacyCategoryLocks: Boolean
)

/**
 * Theme and appearance, chat layout, chat input/display behaviour, language and accessibility,
 * legacy profiles and memory spaces, on the "user_preferences" DataStore.
 */
class UserPreferencesManager(context: Context) {
    /**
     * The application context is kept because the single instance outlives any Activity that calls
     * getInstance.
     */
    private val appContext = context.applicationContext
    private val dataStore = appContext.userPreferencesDataStore
    /**
     * ignoreUnknownKeys lets stored profile and memory space JSON with extra fields still decode.
     * Because encodeDefaults is not set, fields holding their default values are left out when
     * writing.
     */
    private val json = Json { ignoreUnknownKeys = true }

    companion object {
        val THEME_MODE = stringPreferencesKey("theme_mode")
        val USE_SYSTEM_THEME = booleanPreferencesKey("use_system_theme")
        val CUSTOM_PRIMARY_COLOR = intPreferencesKey("custom_primary_color")
        val CUSTOM_SECONDARY_COLOR = intPreferencesKey("custom_secondary_color")
        val USE_CUSTOM_COLORS = booleanPreferencesKey("use_custom_colors")
        val KEY_ON_COLOR_MODE = stringPreferencesKey("on_color_mode")
        val USE_BACKGROUND_IMAGE = booleanPreferencesKey("use_background_image")
        val BACKGROUND_IMAGE_URI = stringPreferencesKey("background_image_uri")
        val BACKGROUND_IMAGE_OPACITY = floatPreferencesKey("background_image_opacity")
        val BACKGROUND_MEDIA_TYPE = stringPreferencesKey("background_media_type")
        val VIDEO_BACKGROUND_MUTED = booleanPreferencesKey("video_background_muted")
        val VIDEO_BACKGROUND_LOOP = booleanPreferencesKey("video_background_loop")
        val USE_BACKGROUND_BLUR = booleanPreferencesKey("use_background_blur")
        val BACKGROUND_BLUR_RADIUS = floatPreferencesKey("background_blur_radius")
        val TOOLBAR_TRANSPARENT = booleanPreferencesKey("toolbar_transparent")
        val USE_CUSTOM_TOOLBAR_OPTION = booleanPreferencesKey("use_custom_toolbar_option")
        val USE_CUSTOM_STATUS_BAR_COLOR = booleanPreferencesKey("use_custom_status_bar_color")
        val CUSTOM_STATUS_BAR_COLOR = intPreferencesKey("custom_status_bar_color")
        val STATUS_BAR_TRANSPARENT = booleanPreferencesKey("status_bar_transparent")
        val STATUS_BAR_HIDDEN = booleanPreferencesKey("status_bar_hidden")
        val USE_CUSTOM_APP_BAR_COLOR = booleanPreferencesKey("use_custom_app_bar_color")
        val CUSTOM_APP_BAR_COLOR = intPreferencesKey("custom_app_bar_color")
        val APP_BAR_CONTENT_COLOR_MODE = stringPreferencesKey("app_bar_content_color_mode")
        val FORCE_APP_BAR_CONTENT_COLOR_ENABLED = booleanPreferencesKey("force_app_bar_content_color_enabled")
        val CHAT_HEADER_TRANSPARENT = booleanPreferencesKey("chat_header_transparent")
        val CHAT_HEADER_OVERLAY_MODE = booleanPreferencesKey("chat_header_overlay_mode")
        val CHAT_HEADER_HISTORY_ICON_COLOR = intPreferencesKey("chat_header_history_icon_color")
        val CHAT_HEADER_PIP_ICON_COLOR = intPreferencesKey("chat_header_pip_icon_color")
        val CHAT_INPUT_TRANSPARENT = booleanPreferencesKey("chat_input_transparent")
        val CHAT_STYLE = stringPreferencesKey("chat_style")
        val INPUT_STYLE = stringPreferencesKey("input_style")
        val BUBBLE_SHOW_AVATAR = booleanPreferencesKey("bubble_show_avatar")
        val FONT_TYPE = stringPreferencesKey("font_type")
        val SYSTEM_FONT_NAME = stringPreferencesKey("system_font_name")
        val CUSTOM_FONT_PATH = stringPreferencesKey("custom_font_path")
        val USE_CUSTOM_FONT = booleanPreferencesKey("use_custom_font")
        val FONT_SCALE = floatPreferencesKey("font_scale")
        val KEY_AVATAR_SHAPE = stringPreferencesKey("avatar_shape")
        val KEY_AVATAR_CORNER_RADIUS = floatPreferencesKey("avatar_corner_radius")
        val KEY_CUSTOM_USER_AVATAR_URI = stringPreferencesKey("custom_user_avatar_uri")
        val KEY_CUSTOM_AI_AVATAR_URI = stringPreferencesKey("custom_ai_avatar_uri")
        /**
         * Stored as one comma-separated string of Int values, for example "-1,255"; addRecentColor
         * maintains it.
         */
        val RECENT_COLORS = stringPreferencesKey("recent_colors")

        val CHAT_AREA_HORIZONTAL_PADDING = floatPreferencesKey("chat_area_horizontal_padding")
        val CHAT_SETTINGS_BUTTON_END_PADDING = floatPreferencesKey("chat_settings_button_end_padding")
        val AI_MARKDOWN_LETTER_SPACING = floatPreferencesKey("ai_markdown_letter_spacing")
        val AI_MARKDOWN_LINE_HEIGHT_MULTIPLIER = floatPreferencesKey("ai_markdown_line_height_multiplier")
        val AI_MARKDOWN_PARAGRAPH_SPACING = floatPreferencesKey("ai_markdown_paragraph_spacing")

        val CONVERT_LONG_PASTED_TEXT_TO_FILE = booleanPreferencesKey("convert_long_pasted_text_to_file")
        val LONG_PASTED_TEXT_FILE_THRESHOLD = intPreferencesKey("long_pasted_text_file_threshold")
        val KEY_CUSTOM_CHAT_TITLE = stringPreferencesKey("custom_chat_title")
        val KEY_SHOW_STATUS_TAGS = booleanPreferencesKey("show_status_tags")
        val KEY_SHOW_THINKING_PROCESS = booleanPreferencesKey("show_thinking_process")
        val KEY_SHOW_INPUT_PROCESSING_STATUS = booleanPreferencesKey("show_input_processing_status")

        val APP_LANGUAGE = stringPreferencesKey("app_language")
        val KEY_UI_ACCESSIBILITY_MODE = booleanPreferencesKey("ui_accessibility_mode")
        val KEY_BETA_PLAN_ENABLED = booleanPreferencesKey("beta_plan_enabled")
        val KEY_SOFTWARE_IDENTITY = stringPreferencesKey("software_identity")

        /**
         * The keys from here to AI_STYLE_LOCKED make up the legacy profile data that
         * migrateLegacyProfilesToMemorySpaces reads. Each profile's JSON lives under
         * "profile_<id>" and each space's JSON under "memory_space_<id>", not under a key declared
         * here.
         */
        val ACTIVE_PROFILE_ID = stringPreferencesKey("active_profile_id")
        val PROFILE_LIST = stringPreferencesKey("profile_list")
        val ACTIVE_MEMORY_SPACE_ID = stringPreferencesKey("active_memory_space_id")
        val MEMORY_SPACE_LIST = stringPreferencesKey("memory_space_list")
        /**
         * One lock flag per profile category. LockedSettingsFlow is read as a category-to-locked
         * map, and migration only needs to know whether any flag is true.
         */
        val BIRTH_DATE_LOCKED = booleanPreferencesKey("birth_date_locked")
        val GENDER_LOCKED = booleanPreferencesKey("gender_locked")
        val PERSONALITY_LOCKED = booleanPreferencesKey("personality_locked")
        val IDENTITY_LOCKED = booleanPreferencesKey("identity_locked")
        val OCCUPATION_LOCKED = booleanPreferencesKey("occupation_locked")
        val AI_STYLE_LOCKED = booleanPreferencesKey("ai_style_locked")

        /** Keys that make up a theme; a character card keeps its own copy under a prefix. */
        internal val THEME_KEYS: List<Preferences.Key<*>> = listOf(
            THEME_MODE, USE_SYSTEM_THEME, CUSTOM_PRIMARY_COLOR, CUSTOM_SECONDARY_COLOR,
            USE_CUSTOM_COLORS, KEY_ON_COLOR_MODE, USE_BACKGROUND_IMAGE, BACKGROUND_IMAGE_URI,
            BACKGROUND_IMAGE_OPACITY, BACKGROUND_MEDIA_TYPE, VIDEO_BACKGROUND_MUTED,
            VIDEO_BACKGROUND_LOOP, USE_BACKGROUND_BLUR, BACKGROUND_BLUR_RADIUS, TOOLBAR_TRANSPARENT,
            USE_CUSTOM_TOOLBAR_OPTION, USE_CUSTOM_STATUS_BAR_COLOR, CUSTOM_STATUS_BAR_COLOR,
            STATUS_BAR_TRANSPARENT, STATUS_BAR_HIDDEN, USE_CUSTOM_APP_BAR_COLOR, CUSTOM_APP_BAR_COLOR,
            APP_BAR_CONTENT_COLOR_MODE, FORCE_APP_BAR_CONTENT_COLOR_ENABLED, CHAT_HEADER_TRANSPARENT,
            CHAT_HEADER_OVERLAY_MODE, CHAT_HEADER_HISTORY_ICON_COLOR, CHAT_HEADER_PIP_ICON_COLOR,
            CHAT_INPUT_TRANSPARENT, CHAT_STYLE, INPUT_STYLE, BUBBLE_SHOW_AVATAR, FONT_TYPE,
            SYSTEM_FONT_NAME, CUSTOM_FONT_PATH, USE_CUSTOM_FONT, FONT_SCALE, KEY_AVATAR_SHAPE,
            KEY_AVATAR_CORNER_RADIUS, KEY_CUSTOM_USER_AVATAR_URI, KEY_CUSTOM_AI_AVATAR_URI
        )

        /**
         * For card "abc" this gives "character_card_theme_abc_", so that card's theme mode lives
         * under "character_card_theme_abc_theme_mode".
         */
        internal fun characterCardThemePrefix(cardId: String): String = "character_card_theme_${cardId}_"

        @Volatile private var instance: UserPreferencesManager? = null

        /**
         * Double-checked locking: the fast path returns an existing instance without locking, and
         * the second check inside synchronized stops two threads from both constructing one. Once
         * an instance exists, the context passed to later calls is ignored.
         */
        fun getInstance(context: Context): UserPreferencesManager =
            instance ?: synchronized(this) {
                instance ?: UserPreferencesManager(context).also {
                    instance = it
                    // The only place the top-level preferencesManager is set, so it always refers
                    // to the same object as instance.
                    preferencesManager = it
                }
            }
    }

    /**
     * Every flow below shares this source, so any edit to the store can make each of them
     * re-evaluate.
     */
    private val data: Flow<Preferences> get() = dataStore.data

    // Theme and appearance
    val themeMode: Flow<String> = ThemeModeFlow(data)
    val useSystemTheme: Flow<Boolean> = UseSystemThemeFlow(data)
    val customPrimaryColor: Flow<Int?> = CustomPrimaryColorFlow(data)
    val customSecondaryColor: Flow<Int?> = CustomSecondaryColorFlow(data)
    val useCustomColors: Flow<Boolean> = UseCustomColorsFlow(data)
    val onColorMode: Flow<String> = OnColorModeFlow(data)
    val useBackgroundImage: Flow<Boolean> = UseBackgroundImageFlow(data)
    val backgroundImageUri: Flow<String?> = UserPreferencesManagerSpecialMap10(data)
    val backgroundImageOpacity: Flow<Float> = UserPreferencesManagerSpecialMap11(data)
    val backgroundMediaType: Flow<String> = UserPreferencesManagerSpecialMap12(data)
    val videoBackgroundMuted: Flow<Boolean> = UserPreferencesManagerSpecialMap13(data)
    val videoBackgroundLoop: Flow<Boolean> = VideoBackgroundLoopFlow(data)
    val useBackgroundBlur: Flow<Boolean> = UseBackgroundBlurFlow(data)
    val backgroundBlurRadius: Flow<Float> = BackgroundBlurRadiusFlow(data)
    val toolbarTransparent: Flow<Boolean> = ToolbarTransparentFlow(data)
    /**
     * Defaults to false while the key has never been written.
     */
    val useCustomToolbarOption: Flow<Boolean> = data.map { it[USE_CUSTOM_TOOLBAR_OPTION] ?: false }
    val useCustomStatusBarColor: Flow<Boolean> = UseCustomStatusBarColorFlow(data)
    val customStatusBarColor: Flow<Int?> = CustomStatusBarColorFlow(data)
    val statusBarTransparent: Flow<Boolean> = StatusBarTransparentFlow(data)
    val statusBarHidden: Flow<Boolean> = StatusBarHiddenFlow(data)
    val useCustomAppBarColor: Flow<Boolean> = UseCustomAppBarColorFlow(data)
    val customAppBarColor: Flow<Int?> = CustomAppBarColorFlow(data)
    val appBarContentColorMode: Flow<String> = AppBarContentColorModeFlow(data)
    val forceAppBarContentColorEnabled: Flow<Boolean> = ForceAppBarContentColorEnabledFlow(data)
    val chatHeaderTransparent: Flow<Boolean> = ChatHeaderTransparentFlow(data)
    val chatHeaderOverlayMode: Flow<Boolean> = ChatHeaderOverlayModeFlow(data)
    val chatHeaderHistoryIconColor: Flow<Int?> = ChatHeaderHistoryIconColorFlow(data)
    val chatHeaderPipIconColor: Flow<Int?> = ChatHeaderPipIconColorFlow(data)
    val chatInputTransparent: Flow<Boolean> = ChatInputTransparentFlow(data)
    val fontType: Flow<String> = FontTypeFlow(data)
    val systemFontName: Flow<String> = FontNameFlow(data)
    val customFontPath: Flow<String?> = CustomFontPathFlow(data)
    val useCustomFont: Flow<Boolean> = UseCustomFontFlow(data)
    val fontScale: Flow<Float> = FontScaleFlow(data)
    val avatarShape: Flow<String> = AvatarShapeFlow(data)
    val avatarCornerRadius: Flow<Float> = AvatarCornerRadiusFlow(data)
    val customUserAvatarUri: Flow<String?> = CustomUserAvatarUriFlow(data)
    val customAiAvatarUri: Flow<String?> = CustomAiAvatarUriFlow(data)
    val bubbleShowAvatar: Flow<Boolean> = BubbleShowAvatarFlow(data)
    val recentColorsFlow: Flow<List<Int>> = RecentColorsFlow(data)

    // Chat layout and AI markdown spacing
    val chatAreaHorizontalPadding: Flow<Float> = ChatAreaHorizontalPaddingFlow(data)
    val chatSettingsButtonEndPadding: Flow<Float> = ChatSettingsButtonEndPaddingFlow(data)
    val aiMarkdownLetterSpacing: Flow<Float> = aiMarkdownLetterSpacingFlow(data)
    val aiMarkdownParagraphSpacing: Flow<Float> = ParagraphSpacingFlow(data)
    /**
     * Defaults to 1.0f, meaning no change to the line height, while unset.
     */
    val aiMarkdownLineHeightMultiplier: Flow<Float> =
        data.map { it[AI_MARKDOWN_LINE_HEIGHT_MULTIPLIER] ?: 1.0f }

    // Chat input and display behaviour
    val chatStyle: Flow<String> = ChatStyleFlow(data)
    val inputStyle: Flow<String> = InputStyleFlow(data)
    val convertLongPastedTextToFile: Flow<Boolean> = ConvertLongPasteFlow(data)
    val longPastedTextFileThreshold: Flow<Int> = PastedTextThresholdFlow(data)
    val customChatTitle: Flow<String?> = CustomChatTitleFlow(data)
    val showStatusTags: Flow<Boolean> = ShowStatusTagsFlow(data)
    // The display screen stores these two switches in the display preferences.
    val showThinkingProcess: Flow<Boolean> = ShowThinkingProcessFlow(DisplayPreferencesManager.getInstance(appContext).preferencesFlow)
    val showInputProcessingStatus: Flow<Boolean> = ShowInputProcessingStatusFlow(DisplayPreferencesManager.getInstance(appContext).preferencesFlow)

    // Language, accessibility, identity
    val appLanguage: Flow<String> = appLanguageFlow(data)
    val uiAccessibilityMode: Flow<Boolean> = UiAccessibilityModeFlow(data)
    val betaPlanEnabled: Flow<Boolean> = BetaPlanEnabledFlow(data)
    val softwareIdentity: Flow<String> = SoftwareIdentityFlow(data)

    // Profiles and memory spaces
    val activeProfileIdFlow: Flow<String> = ActiveProfileIdFlow(data)
    /**
     * Kept private and handed out only through getProfileListFlow.
     */
    private val profileList: Flow<List<String>> = ProfileListFlow(data)
    val activeMemorySpaceIdFlow: Flow<String> = ActiveMemorySpaceIdFlow(data)
    val memorySpaceListFlow: Flow<List<String>> = MemorySpaceListFlow(data)
    val categoryLockStatusFlow: Flow<Map<String, Boolean>> = LockedSettingsFlow(data)

    /** Reads the theme keys stored under [prefix] ("" = global theme) into a name → value map. */
    fun readThemePreferenceValues(preferences: Preferences, prefix: String): Map<String, Any> {
        val values = LinkedHashMap<String, Any>()
        for (key in THEME_KEYS) {
            // Matching is by name only, through a linear scan of every stored entry for each theme
            // key; cost grows with the number of keys times the number of stored entries.
            val stored = preferences.asMap().entries.firstOrNull { it.key.name == prefix + key.name }
            if (stored != null) values[key.name] = stored.value
        }
        return values
    }

    /** The global theme, or a character card's own theme when [cardId] is given. */
    fun observeThemePreferenceSnapshot(cardId: String? = null): Flow<ThemePreferenceSnapshot> =
        if (cardId.isNullOrBlank()) {
            // A null, empty or blank card id (such as "  ") selects the global theme, with source
            // "global", sourceId "" and no prefix.
            ObserveThemePreferenceSnapshotMapFlow(data, "global", "", this, "")
        } else {
            // Uses the card's prefix, so only that card's stored copy is read, with no fallback to
            // global values.
            ObserveThemePreferenceSnapshotMapFlow(data, "character_card", cardId, this, characterCardThemePrefix(cardId))
        }

    /**
     * Every argument is optional. Null means leave the stored value alone, so this method can set
     * keys but never remove them.
     */
    suspend fun saveThemeSettings(
        themeMode: String? = null,
        useSystemTheme: Boolean? = null,
        primaryColor: Int? = null,
        secondaryColor: Int? = null,
        useCustomColors: Boolean? = null,
        onColorMode: String? = null,
        useBackgroundImage: Boolean? = null,
        backgroundImageUri: String? = null,
        backgroundImageOpacity: Float? = null,
        backgroundMediaType: String? = null,
        videoBackgroundMuted: Boolean? = null,
        videoBackgroundLoop: Boolean? = null,
        useBackgroundBlur: Boolean? = null,
        backgroundBlurRadius: Float? = null,
        toolbarTransparent: Boolean? = null,
        useCustomToolbarOption: Boolean? = null,
        useCustomStatusBarColor: Boolean? = null,
        customStatusBarColor: Int? = null,
        statusBarTransparent: Boolean? = null,
        statusBarHidden: Boolean? = null,
        useCustomAppBarColor: Boolean? = null,
        customAppBarColor: Int? = null,
        appBarContentColorMode: String? = null,
        forceAppBarContentColor: Boolean? = null,
        chatHeaderTransparent: Boolean? = null,
        chatHeaderOverlayMode: Boolean? = null,
        chatHeaderHistoryIconColor: Int? = null,
        chatHeaderPipIconColor: Int? = null,
        chatInputTransparent: Boolean? = null,
        chatStyle: String? = null,
        inputStyle: String? = null,
        bubbleShowAvatar: Boolean? = null,
        fontType: String? = null,
        systemFontName: String? = null,
        customFontPath: String? = null,
        useCustomFont: Boolean? = null,
        fontScale: Float? = null,
        avatarShape: String? = null,
        avatarCornerRadius: Float? = null,
        customUserAvatarUri: String? = null,
        customAiAvatarUri: String? = null
    ) {
        // All given values are written in a single edit, so collectors never see a half-applied
        // theme.
        dataStore.edit { p ->
            themeMode?.let { p[THEME_MODE] = it }
            useSystemTheme?.let { p[USE_SYSTEM_THEME] = it }
            primaryColor?.let { p[CUSTOM_PRIMARY_COLOR] = it }
            secondaryColor?.let { p[CUSTOM_SECONDARY_COLOR] = it }
            useCustomColors?.let { p[USE_CUSTOM_COLORS] = it }
            onColorMode?.let { p[KEY_ON_COLOR_MODE] = it }
            useBackgroundImage?.let { p[USE_BACKGROUND_IMAGE] = it }
            backgroundImageUri?.let { p[BACKGROUND_IMAGE_URI] = it }
            backgroundImageOpacity?.let { p[BACKGROUND_IMAGE_OPACITY] = it }
            backgroundMediaType?.let { p[BACKGROUND_MEDIA_TYPE] = it }
            videoBackgroundMuted?.let { p[VIDEO_BACKGROUND_MUTED] = it }
            videoBackgroundLoop?.let { p[VIDEO_BACKGROUND_LOOP] = it }
            useBackgroundBlur?.let { p[USE_BACKGROUND_BLUR] = it }
            backgroundBlurRadius?.let { p[BACKGROUND_BLUR_RADIUS] = it }
            toolbarTransparent?.let { p[TOOLBAR_TRANSPARENT] = it }
            useCustomToolbarOption?.let { p[USE_CUSTOM_TOOLBAR_OPTION] = it }
            useCustomStatusBarColor?.let { p[USE_CUSTOM_STATUS_BAR_COLOR] = it }
            customStatusBarColor?.let { p[CUSTOM_STATUS_BAR_COLOR] = it }
            statusBarTransparent?.let { p[STATUS_BAR_TRANSPARENT] = it }
            statusBarHidden?.let { p[STATUS_BAR_HIDDEN] = it }
            useCustomAppBarColor?.let { p[USE_CUSTOM_APP_BAR_COLOR] = it }
            customAppBarColor?.let { p[CUSTOM_APP_BAR_COLOR] = it }
            appBarContentColorMode?.let { p[APP_BAR_CONTENT_COLOR_MODE] = it }
            forceAppBarContentColor?.let { p[FORCE_APP_BAR_CONTENT_COLOR_ENABLED] = it }
            chatHeaderTransparent?.let { p[CHAT_HEADER_TRANSPARENT] = it }
            chatHeaderOverlayMode?.let { p[CHAT_HEADER_OVERLAY_MODE] = it }
            chatHeaderHistoryIconColor?.let { p[CHAT_HEADER_HISTORY_ICON_COLOR] = it }
            chatHeaderPipIconColor?.let { p[CHAT_HEADER_PIP_ICON_COLOR] = it }
            chatInputTransparent?.let { p[CHAT_INPUT_TRANSPARENT] = it }
            chatStyle?.let { p[CHAT_STYLE] = it }
            inputStyle?.let { p[INPUT_STYLE] = it }
            bubbleShowAvatar?.let { p[BUBBLE_SHOW_AVATAR] = it }
            fontType?.let { p[FONT_TYPE] = it }
            systemFontName?.let { p[SYSTEM_FONT_NAME] = it }
            customFontPath?.let { p[CUSTOM_FONT_PATH] = it }
            useCustomFont?.let { p[USE_CUSTOM_FONT] = it }
            fontScale?.let { p[FONT_SCALE] = it }
            avatarShape?.let { p[KEY_AVATAR_SHAPE] = it }
            avatarCornerRadius?.let { p[KEY_AVATAR_CORNER_RADIUS] = it }
            customUserAvatarUri?.let { p[KEY_CUSTOM_USER_AVATAR_URI] = it }
            customAiAvatarUri?.let { p[KEY_CUSTOM_AI_AVATAR_URI] = it }
        }
    }

    /** Puts [color] first in the recent colours list (comma list, at most 10, no repeats). */
    suspend fun addRecentColor(color: Int) {
        dataStore.edit {
            // A missing key gives an empty list, and entries that do not parse as Int are dropped:
            // "5, x,7" becomes [5, 7].
            val current = it[RECENT_COLORS]?.split(",")?.mapNotNull { s -> s.trim().toIntOrNull() } ?: emptyList()
            // The new colour goes first and any earlier copy of it is removed. For example,
            // current [1, 2, 3] with colour 2 gives [2, 1, 3]. The list is cut to 10 entries.
            val updated = (listOf(color) + current.filter { c -> c != color }).take(10)
            it[RECENT_COLORS] = updated.joinToString(",")
        }
    }

    /** Copies the current global theme into the card's own prefixed theme keys. */
    suspend fun saveCurrentThemeToCharacterCard(cardId: String) {
        // All reads and writes below happen in one edit, so the card's copy matches a single
        // global state.
        val prefix = characterCardThemePrefix(cardId)
        dataStore.edit { p ->
            val snapshot = p.asMap()
            for (key in THEME_KEYS) {
                // The cast holds because copyKey returns a key of the same type as the source key,
                // so the value type matches.
                @Suppress("UNCHECKED_CAST")
                val target = copyKey(key, prefix) as Preferences.Key<Any>
                val value = snapshot[key]
                // Theme keys with no global value are removed from the card, so the card's copy
                // mirrors the global theme exactly rather than keeping older values.
                if (value != null) p[target] = value else p.remove(target)
            }
        }
    }

    /** Stores (or, with null, clears) the card's own AI avatar. */
    suspend fun saveAiAvatarForCharacterCard(cardId: String, avatarUri: String?) {
        // Uses the same name scheme as the theme copy, so a later saveCurrentThemeToCharacterCard
        // replaces or removes this avatar too.
        val key = stringPreferencesKey(characterCardThemePrefix(cardId) + KEY_CUSTOM_AI_AVATAR_URI.name)
        dataStore.edit { if (avatarUri != null) it[key] = avatarUri else it.remove(key) }
    }

    /** The card's own AI avatar, else the global one; a blank id reads the global one. */
    fun getAiAvatarForCharacterCardFlow(cardId: String): Flow<String?> =
        data.map { p ->
            val own = if (cardId.isBlank()) null
            else p[stringPreferencesKey(characterCardThemePrefix(cardId) + KEY_CUSTOM_AI_AVATAR_URI.name)]
            // When the card has no avatar of its own, the global custom AI avatar is used; the
            // result is null only when neither is set.
            own ?: p[KEY_CUSTOM_AI_AVATAR_URI]
        }

    /**
     * Rebuilds a theme key under the prefix with its original value type. The string, int and
     * float keys are listed by name, and every other theme key is a boolean, which the else branch
     * covers. This `when` matches by key name, since Preferences keys compare by name.
     */
    private fun copyKey(key: Preferences.Key<*>, prefix: String): Preferences.Key<*> {
        val name = prefix + key.name
        return when (key) {
            THEME_MODE, KEY_ON_COLOR_MODE, BACKGROUND_IMAGE_URI, BACKGROUND_MEDIA_TYPE,
            APP_BAR_CONTENT_COLOR_MODE, CHAT_STYLE, INPUT_STYLE, FONT_TYPE, SYSTEM_FONT_NAME,
            CUSTOM_FONT_PATH, KEY_AVATAR_SHAPE, KEY_CUSTOM_USER_AVATAR_URI, KEY_CUSTOM_AI_AVATAR_URI ->
                stringPreferencesKey(name)
            CUSTOM_PRIMARY_COLOR, CUSTOM_SECONDARY_COLOR, CUSTOM_STATUS_BAR_COLOR, CUSTOM_APP_BAR_COLOR,
            CHAT_HEADER_HISTORY_ICON_COLOR, CHAT_HEADER_PIP_ICON_COLOR -> intPreferencesKey(name)
            BACKGROUND_IMAGE_OPACITY, BACKGROUND_BLUR_RADIUS, FONT_SCALE, KEY_AVATAR_CORNER_RADIUS ->
                floatPreferencesKey(name)
            else -> booleanPreferencesKey(name)
        }
    }

    // Chat layout
    suspend fun saveChatAreaHorizontalPadding(padding: Float) {
        dataStore.edit(saveChatAreaHorizontalPaddingEdit(padding))
    }

    suspend fun saveChatSettingsButtonEndPadding(padding: Float) {
        dataStore.edit(saveChatSettingsButtonEndPaddingEdit(padding))
    }

    suspend fun saveAiMarkdownLetterSpacing(value: Float) {
        dataStore.edit(SaveAiMarkdownLetterSpacingAction(value))
    }

    suspend fun saveAiMarkdownLineHeightMultiplier(value: Float) {
        dataStore.edit(SaveAiMarkdownLineHeightMultiplierAction(value))
    }

    suspend fun saveAiMarkdownParagraphSpacing(value: Float) {
        dataStore.edit(SaveAiMarkdownParagraphSpacingAction(value))
    }

    suspend fun resetLayoutSettings() {
        dataStore.edit(ResetLayoutSettingsAction)
    }

    // Chat input and display
    suspend fun saveConvertLongPastedTextToFile(enabled: Boolean) {
        dataStore.edit(saveConvertLongPastedTextToFileEdit(enabled))
    }

    suspend fun saveLongPastedTextFileThreshold(threshold: Int) {
        dataStore.edit(saveLongPastedTextFileThresholdEdit(threshold))
    }

    suspend fun saveCustomChatTitle(title: String?) {
        // A null, empty or blank title removes the key, so a title of only spaces is stored as no
        // title.
        dataStore.edit { if (title.isNullOrBlank()) it.remove(KEY_CUSTOM_CHAT_TITLE) else it[KEY_CUSTOM_CHAT_TITLE] = title }
    }

    suspend fun saveShowStatusTags(show: Boolean) {
        // Written to this store, unlike the two switches below.
        dataStore.edit { it[KEY_SHOW_STATUS_TAGS] = show }
    }

    suspend fun saveShowThinkingProcess(show: Boolean) {
        // Written to the display preferences, which is also where showThinkingProcess reads from.
        DisplayPreferencesManager.getInstance(appContext).saveDisplaySettings(showThinkingProcess = show)
    }

    suspend fun saveShowInputProcessingStatus(show: Boolean) {
        DisplayPreferencesManager.getInstance(appContext).saveDisplaySettings(showInputProcessingStatus = show)
    }

    // Language, accessibility, identity
    suspend fun saveAppLanguage(languageCode: String) {
        dataStore.edit(SaveAppLanguageAction(languageCode))
    }

    /** Blocking read for startup code that must pick the locale before the first frame. */
    fun getCurrentLanguage(): String =
        kotlinx.coroutines.runBlocking { UserPreferencesManagerSpecialMap1(data).first() }

    /** One read of the accessibility mode, for code outside composition. */
    suspend fun isAccessibilityModeEnabled(): Boolean = AccessibilityModeFlow(data).first()

    suspend fun saveUiAccessibilityMode(enabled: Boolean) {
        dataStore.edit(saveUiAccessibilityModeEdit(enabled))
    }

    suspend fun saveBetaPlanEnabled(enabled: Boolean) {
        dataStore.edit(saveBetaPlanEnabledEdit(enabled))
    }

    suspend fun saveSoftwareIdentity(identity: String) {
        dataStore.edit(saveSoftwareIdentityEdit(identity))
    }

    // Legacy profiles
    fun createDefaultProfile(id: String): PreferenceProfile =
        PreferenceProfile(id = id, name = if (id == "default") "Default" else id)

    /**
     * Returns the same flow object on every call.
     */
    fun getProfileListFlow(): Flow<List<String>> = profileList

    /**
     * The profile id comes from the argument first, then from the stored active id, then falls
     * back to "default".
     */
    fun getUserPreferencesFlow(profileId: String? = null): Flow<PreferenceProfile> =
        data.map { p ->
            val id = profileId ?: p[ACTIVE_PROFILE_ID] ?: "default"
            // For id "work" this reads "profile_work". A missing or undecodable JSON string gives
            // a fresh default profile, which is not written back to the store.
            p[stringPreferencesKey("profile_$id")]
                ?.let { runCatching { json.decodeFromString(PreferenceProfile.serializer(), it) }.getOrNull() }
                ?: createDefaultProfile(id)
        }

    suspend fun updateProfile(profile: PreferenceProfile) {
        // The profile JSON and the id list are updated in one edit.
        dataStore.edit { p ->
            p[stringPreferencesKey("profile_${profile.id}")] =
                json.encodeToString(PreferenceProfile.serializer(), profile)
            // An id already in the list keeps its position; a new id is added at the end. A list
            // that fails to decode counts as empty, so it is then rewritten with only this id.
            val ids = decodeIds(p[PROFILE_LIST])
            if (profile.id !in ids) p[PROFILE_LIST] = encodeIds(ids + profile.id)
        }
    }

    suspend fun setActiveProfile(profileId: String) {
        dataStore.edit { it.setActiveProfile2(profileId) }
    }

    suspend fun setCategoryLocked(category: String, locked: Boolean) {
        dataStore.edit { it.setCategoryLocked2(category, locked) }
    }

    // Memory spaces
    fun getMemorySpaceFlow(id: String): Flow<MemorySpace> =
        data.map { p ->
            p[stringPreferencesKey("memory_space_$id")]
                ?.let { runCatching { json.decodeFromString(MemorySpace.serializer(), it) }.getOrNull() }
                ?: MemorySpace(id = id, name = if (id == "default") "Default" else id)
        }

    suspend fun updateMemorySpace(space: MemorySpace) {
        dataStore.edit { p ->
            p[stringPreferencesKey("memory_space_${space.id}")] = json.encodeToString(MemorySpace.serializer(), space)
            val ids = decodeIds(p[MEMORY_SPACE_LIST])
            if (space.id !in ids) p[MEMORY_SPACE_LIST] = encodeIds(ids + space.id)
        }
    }

    /** Creates a space with a fresh id and returns the id. */
    suspend fun createMemorySpace(name: String): String {
        // A random UUID, so the new id never equals "default" or, in practice, any existing id.
        val id = UUID.randomUUID().toString()
        updateMemorySpace(MemorySpace(id = id, name = name))
        return id
    }

    /** Deletes a space; the "default" space cannot be deleted, and the active one falls back to it. */
    suspend fun deleteMemorySpace(id: String) {
        // Throws IllegalArgumentException before anything is written.
        require(id != "default") { "The default memory space cannot be deleted" }
        dataStore.edit { p ->
            p.remove(stringPreferencesKey("memory_space_$id"))
            // Always rewrites the list. If no list was stored yet, this writes "[]", which is
            // enough to stop migrateLegacyProfilesToMemorySpaces from ever running.
            p[MEMORY_SPACE_LIST] = encodeIds(decodeIds(p[MEMORY_SPACE_LIST]) - id)
            // The active space is moved to "default" only when it was the space being deleted.
            if (p[ACTIVE_MEMORY_SPACE_ID] == id) p[ACTIVE_MEMORY_SPACE_ID] = "default"
        }
    }

    suspend fun setActiveMemorySpace(id: String) {
        // The id is not checked against the stored list; for an unknown id, getMemorySpaceFlow
        // returns a fallback space with that id.
        dataStore.edit { it[ACTIVE_MEMORY_SPACE_ID] = id }
    }

    /**
     * One-time move of legacy profiles into memory spaces; runs only while no memory space list
     * is stored. Returns true when it migrated.
     */
    suspend fun migrateLegacyProfilesToMemorySpaces(): Boolean {
        // Takes one snapshot of the stored preferences for the guard and for the active profile
        // id.
        val p = data.first()
        // The stored memory space list marks migration as done, even when it is "[]".
        if (p[MEMORY_SPACE_LIST] != null) return false
        val ids = ProfileListFlow(data).first()
        // Each profile is read through getUserPreferencesFlow, so an unreadable profile is
        // migrated as a default profile with its id.
        val profiles = ids.map { id -> getUserPreferencesFlow(id).first() }
        // True when at least one category lock flag is set.
        val hasLocks = LockedSettingsFlow(data).first().values.any { it }
        // The active profile falls back to "default" when none was stored.
        val snapshot = LegacyUserProfileSnapshot(profiles, p[ACTIVE_PROFILE_ID] ?: "default", hasLocks)
        dataStore.edit(MigrateLegacyProfilesToMemorySpacesAction(snapshot, this))
        return true
    }

    /**
     * A null or malformed value gives an empty list instead of an error.
     */
    private fun decodeIds(raw: String?): List<String> =
        raw?.let { runCatching { json.decodeFromString(ListSerializer(String.serializer()), it) }.getOrNull() }
            ?: emptyList()

    /**
     * Encodes ids as a JSON array, for example ["default","abc"], which decodeIds reads back.
     */
    private fun encodeIds(ids: List<String>): String =
        json.encodeToString(ListSerializer(String.serializer()), ids)
}
