/*
 * Holds the app's AI behaviour settings, limits, orderings and per provider-model usage in the
 * "api_settings" Preferences DataStore. Every read is a Flow derived from the store's data that
 * supplies a default when its key is absent. Every write is a suspend edit. List and map settings
 * are kept as JSON strings and decode to empty when missing or malformed. Per provider-model
 * counters, prices and billing modes use keys whose suffix is the URL-encoded provider-model id,
 * so any id becomes a legal key name. Instances come from getInstance, since the constructor is
 * internal.
 */
package com.ai.assistance.operit.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.ai.assistance.operit.data.model.BillingMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import java.net.URLDecoder
import java.net.URLEncoder

/** ApiPreferences' store, reached by its pieces as `context.dataStore`. */
internal val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "api_settings")

/**
 * AI behaviour switches and prompts, truncation and history limits, plugin / skill / tool-prompt
 * order and visibility, SAF bookmarks and per provider-model token counters and prices.
 */
class ApiPreferences internal constructor(context: Context) {
    // The application context, so the singleton does not keep an Activity alive.
    val context: Context = context.applicationContext
    // Obtained through the file's top-level delegate, so every instance reads and writes the same
    // store.
    val dataStore: DataStore<Preferences> = this.context.dataStore

    // Stored as one JSON array under SAF_BOOKMARKS_JSON. The uri is its identity: add and remove
    // match on it, not on name.
    @Serializable
    data class SafBookmark(val uri: String, val name: String)

    companion object {
        val DISABLE_LATEX_DESCRIPTION = booleanPreferencesKey("disable_latex_description")
        val DISABLE_STREAM_OUTPUT = booleanPreferencesKey("disable_stream_output")
        val DISABLE_USER_PREFERENCE_DESCRIPTION = booleanPreferencesKey("disable_user_preference_description")
        val ENABLE_AI_PLANNING = booleanPreferencesKey("enable_ai_planning")
        val ENABLE_AUTO_READ = booleanPreferencesKey("enable_auto_read")
        val ENABLE_MEMORY_AUTO_UPDATE = booleanPreferencesKey("enable_memory_auto_update")
        val ENABLE_THINKING_GUIDANCE = booleanPreferencesKey("enable_thinking_guidance")
        val ENABLE_THINKING_MODE = booleanPreferencesKey("enable_thinking_mode")
        val ENABLE_TOOLS = booleanPreferencesKey("enable_tools")
        val KEEP_SCREEN_ON = booleanPreferencesKey("keep_screen_on")
        /**
         * Read as 2 when unset. saveThinkingQualityLevel clamps writes to 1..3.
         */
        val THINKING_QUALITY_LEVEL = intPreferencesKey("thinking_quality_level")
        val CUSTOM_HEADERS = stringPreferencesKey("custom_headers")
        val CUSTOM_SYSTEM_PROMPT_TEMPLATE = stringPreferencesKey("custom_system_prompt_template")
        /**
         * Holds all feature toggles as a single JSON object of name to Boolean. saveFeatureToggle
         * rewrites the whole object.
         */
        val FEATURE_TOGGLES_JSON = stringPreferencesKey("feature_toggles_json")

        /**
         * An Int key, so the largest storable size is 2147483647 bytes.
         */
        val MAX_FILE_SIZE_BYTES = intPreferencesKey("max_file_size_bytes")
        val PART_SIZE = intPreferencesKey("part_size")
        val MAX_TEXT_RESULT_LENGTH = intPreferencesKey("max_text_result_length")
        val MAX_IMAGE_HISTORY_USER_TURNS = intPreferencesKey("max_image_history_user_turns")
        val MAX_MEDIA_HISTORY_USER_TURNS = intPreferencesKey("max_media_history_user_turns")

        /**
         * These order keys hold JSON arrays of ids. toolPromptOrderFlow decodes its key to an
         * empty list when the JSON is missing or malformed.
         */
        val PLUGIN_ORDER_JSON = stringPreferencesKey("plugin_order_json")
        val SKILL_ORDER_JSON = stringPreferencesKey("skill_order_json")
        val TOOL_PROMPT_ORDER_JSON = stringPreferencesKey("tool_prompt_order_json")
        /**
         * A JSON object mapping a tool prompt to whether it is visible.
         */
        val TOOL_PROMPT_VISIBILITY_JSON = stringPreferencesKey("tool_prompt_visibility_json")
        val SAF_BOOKMARKS_JSON = stringPreferencesKey("saf_bookmarks_json")

        val USD_TO_CNY_EXCHANGE_RATE = floatPreferencesKey("usd_to_cny_exchange_rate")

        @Volatile private var instance: ApiPreferences? = null

        /**
         * Double-checked locking on the companion with a Volatile field, so concurrent first calls
         * share one instance.
         */
        fun getInstance(context: Context): ApiPreferences =
            instance ?: synchronized(this) {
                instance ?: ApiPreferences(context).also { instance = it }
            }

        /**
         * The built-in default key is kept encoded in the code; this build ships no decoder for it
         * (project rule), so the value is passed on as stored.
         */
        fun decodeApiKey(encoded: String): String = encoded

        /** A provider-model id made safe for a preference key name (and back). */
        fun encodeProviderModelForKey(providerModel: String): String =
            URLEncoder.encode(providerModel, "UTF-8")

        /**
         * URLDecoder throws on a malformed escape such as "%zz". The suffix is then returned
         * unchanged instead of failing.
         */
        fun decodeProviderModelFromKeySuffix(suffix: String): String =
            runCatching { URLDecoder.decode(suffix, "UTF-8") }.getOrDefault(suffix)

        /**
         * Example: "prov:model a" is encoded to "prov%3Amodel+a", giving the key
         * "token_input_prov%3Amodel+a". The other per-model keys differ only in their prefix.
         */
        fun getTokenInputKey(providerModel: String) =
            intPreferencesKey("token_input_${encodeProviderModelForKey(providerModel)}")

        fun getTokenOutputKey(providerModel: String) =
            intPreferencesKey("token_output_${encodeProviderModelForKey(providerModel)}")

        fun getTokenCachedInputKey(providerModel: String) =
            intPreferencesKey("token_cached_input_${encodeProviderModelForKey(providerModel)}")

        fun getRequestCountKey(providerModel: String) =
            intPreferencesKey("request_count_${encodeProviderModelForKey(providerModel)}")

        /**
         * Prices are stored as Float and widened to Double when read, so they keep only float
         * precision (0.1f reads back as about 0.10000000149).
         */
        fun getModelInputPriceKey(providerModel: String) =
            floatPreferencesKey("model_input_price_${encodeProviderModelForKey(providerModel)}")

        fun getModelOutputPriceKey(providerModel: String) =
            floatPreferencesKey("model_output_price_${encodeProviderModelForKey(providerModel)}")

        fun getModelCachedInputPriceKey(providerModel: String) =
            floatPreferencesKey("model_cached_input_price_${encodeProviderModelForKey(providerModel)}")

        fun getPricePerRequestKey(providerModel: String) =
            floatPreferencesKey("price_per_request_${encodeProviderModelForKey(providerModel)}")

        /**
         * Holds a BillingMode name. getBillingModeForProviderModel maps an unknown name back to
         * TOKEN.
         */
        fun getBillingModeKey(providerModel: String) =
            stringPreferencesKey("billing_mode_${encodeProviderModelForKey(providerModel)}")

        /** The built-in default API key (see [decodeApiKey]). */
        fun getDefaultApiKey(): String = DefaultApiKeyProvider()

        /** Reads one feature toggle ([key] is trimmed and lower-cased). */
        suspend fun isFeatureEnabled(context: Context, key: String, defaultValue: Boolean): Boolean =
            featureToggleFirstValue(context, normalizeToggleKey(key), defaultValue)

        /**
         * Normalises the key the same way isFeatureEnabled does, so " Foo " and "foo" reach the
         * same toggle.
         */
        suspend fun setFeatureEnabled(context: Context, key: String, enabled: Boolean) =
            setFeatureToggle(context, normalizeToggleKey(key), enabled)

        /**
         * Only the two companion helpers apply this. saveFeatureToggle and featureToggleFlow use
         * the key exactly as given.
         */
        private fun normalizeToggleKey(key: String) = key.trim().lowercase()
    }

    // A getter, so each derived flow below reads dataStore.data directly.
    private val data: Flow<Preferences> get() = dataStore.data

    // AI behaviour switches and prompts
    val enableAiPlanningFlow: Flow<Boolean> = ApiPreferencesEnableAiPlanningFlow(data)
    val enableThinkingGuidanceFlow: Flow<Boolean> = ApiPreferencesEnableThinkingGuidanceFlow(data)
    val enableThinkingModeFlow: Flow<Boolean> = ApiPreferencesEnableThinkingModeFlow(data)
    val keepScreenOnFlow: Flow<Boolean> = ApiPreferencesKeepScreenOnFlow(data)
    val enableMemoryAutoUpdateFlow: Flow<Boolean> = ApiPreferencesSpecialInlinedMap5(data)
    val enableAutoReadFlow: Flow<Boolean> = ApiPreferencesSpecialInlinedMap6(data)
    // Tools are on until saved otherwise.
    val enableToolsFlow: Flow<Boolean> = data.map { it[ENABLE_TOOLS] ?: true }
    val disableStreamOutputFlow: Flow<Boolean> = DisableStreamOutputFlow(data)
    val disableUserPreferenceDescriptionFlow: Flow<Boolean> = DisableUserPreferenceDescriptionFlow(data)
    // Off until saved otherwise.
    val disableLatexDescriptionFlow: Flow<Boolean> = data.map { it[DISABLE_LATEX_DESCRIPTION] ?: false }
    // 2 is the middle of the 1..3 range that saving enforces.
    val thinkingQualityLevelFlow: Flow<Int> = data.map { it[THINKING_QUALITY_LEVEL] ?: 2 }
    val customSystemPromptTemplateFlow: Flow<String> = CustomSystemPromptTemplateFlow(data)
    val customHeadersFlow: Flow<String> = CustomHeadersFlow(data)
    val featureTogglesFlow: Flow<Map<String, Boolean>> = ApiPreferencesSpecialInlinedMap2(data, this)

    // Truncation and history limits
    val maxFileSizeBytesFlow: Flow<Int> = MaxFileSizeBytesFlow(data)
    val partSizeFlow: Flow<Int> = PartSizeFlow(data)
    val maxTextResultLengthFlow: Flow<Int> = MaxTextResultLengthFlow(data)
    val maxImageHistoryUserTurnsFlow: Flow<Int> = MaxImageHistoryUserTurnsFlow(data)
    val maxMediaHistoryUserTurnsFlow: Flow<Int> = ApiPreferencesMaxMediaHistoryUserTurnsFlow(data)

    // Order, visibility, bookmarks
    val pluginOrderFlow: Flow<List<String>> = PluginOrderMapFlow(data, this)
    val skillOrderFlow: Flow<List<String>> = SkillOrderMapFlow(data, this)
    // decodeList turns a missing or malformed value into an empty list.
    val toolPromptOrderFlow: Flow<List<String>> =
        data.map { p -> decodeList(p[TOOL_PROMPT_ORDER_JSON]) }
    val toolPromptVisibilityFlow: Flow<Map<String, Boolean>> =
        data.map { p ->
            runCatching {
                // A missing key decodes "{}" to an empty map. Malformed JSON also gives an empty
                // map, via getOrElse.
                Json.decodeFromString(MapSerializer(String.serializer(), Boolean.serializer()), p[TOOL_PROMPT_VISIBILITY_JSON] ?: "{}")
            }.getOrElse { emptyMap() }
        }
    val safBookmarksFlow: Flow<List<SafBookmark>> = SafBookmarksMapFlow(data, this)

    // Token counters
    val tokenUsageFlow: Flow<Map<String, Triple<Int, Int, Int>>> = ApiPreferencesTokenUsageFlow(data)

    /** A blank key names no toggle and always reads as [defaultValue]. */
    fun featureToggleFlow(key: String, defaultValue: Boolean): Flow<Boolean> =
        if (key.isBlank()) FeatureToggleDefaultFlow(featureTogglesFlow, defaultValue)
        else FeatureToggleValueFlow(featureTogglesFlow, key, defaultValue)

    // Reads the current map once, then writes it back with [key] added or replaced. Other toggles
    // are kept. The key is stored as given, without trimming or lower-casing.
    suspend fun saveFeatureToggle(key: String, enabled: Boolean) {
        val current = featureTogglesFlow.first()
        dataStore.edit {
            it[FEATURE_TOGGLES_JSON] = Json.encodeToString(
                MapSerializer(String.serializer(), Boolean.serializer()),
                current + (key to enabled)
            )
        }
    }

    suspend fun saveEnableAiPlanning(isEnabled: Boolean) {
        dataStore.edit { it[ENABLE_AI_PLANNING] = isEnabled }
    }

    suspend fun saveThinkingQualityLevel(level: Int) {
        // Out-of-range values are clamped, not rejected. For example, 0 is stored as 1 and 5 as 3.
        dataStore.edit { it[THINKING_QUALITY_LEVEL] = level.coerceIn(1, 3) }
    }

    suspend fun saveEnableThinkingGuidance(isEnabled: Boolean) {
        dataStore.edit { it[ENABLE_THINKING_GUIDANCE] = isEnabled }
    }

    suspend fun saveEnableThinkingMode(isEnabled: Boolean) {
        dataStore.edit(SaveEnableThinkingMode(isEnabled))
    }

    suspend fun saveKeepScreenOn(isEnabled: Boolean) {
        dataStore.edit(SaveKeepScreenOn(isEnabled))
    }

    suspend fun saveEnableMemoryAutoUpdate(isEnabled: Boolean) {
        dataStore.edit(SaveEnableMemoryAutoUpdate(isEnabled))
    }

    suspend fun saveEnableAutoRead(isEnabled: Boolean) {
        dataStore.edit(SaveEnableAutoRead(isEnabled))
    }

    suspend fun saveEnableTools(isEnabled: Boolean) {
        dataStore.edit(SaveEnableTools(isEnabled))
    }

    suspend fun saveDisableStreamOutput(isDisabled: Boolean) {
        dataStore.edit(SaveDisableStreamOutput(isDisabled))
    }

    suspend fun saveDisableUserPreferenceDescription(isDisabled: Boolean) {
        dataStore.edit(SaveDisableUserPreferenceDescription(isDisabled))
    }

    suspend fun saveDisableLatexDescription(isDisabled: Boolean) {
        dataStore.edit { saveDisableLatexDescription(it, isDisabled) }
    }

    suspend fun saveCustomSystemPromptTemplate(template: String) {
        dataStore.edit(SaveCustomSystemPromptTemplate(template))
    }

    suspend fun resetCustomSystemPromptTemplate() {
        dataStore.edit { it.resetCustomSystemPromptTemplate() }
    }

    suspend fun saveCustomHeaders(headersJson: String) {
        dataStore.edit { saveCustomHeaders(it, headersJson) }
    }

    // Suspends until the store has emitted its first value, then returns that header string.
    suspend fun getCustomHeaders(): String = customHeadersFlow.first()

    // Truncation and history limits
    suspend fun saveMaxFileSizeBytes(size: Int) {
        // Stored as given, without the clamping that the thinking level gets. The same holds for
        // part size and text result length below.
        dataStore.edit { it[MAX_FILE_SIZE_BYTES] = size }
    }

    suspend fun saveMaxImageHistoryUserTurns(turns: Int) {
        dataStore.edit(SaveMaxImageHistoryUserTurns(turns))
    }

    suspend fun savePartSize(size: Int) {
        dataStore.edit { it[PART_SIZE] = size }
    }

    suspend fun saveMaxTextResultLength(length: Int) {
        dataStore.edit { it[MAX_TEXT_RESULT_LENGTH] = length }
    }

    suspend fun saveMaxMediaHistoryUserTurns(turns: Int) {
        dataStore.edit(SaveMaxMediaHistoryUserTurns(turns))
    }

    /** Restores the truncation and history defaults (the edit block takes the preferences). */
    suspend fun resetTruncationSettings() {
        dataStore.edit { resetTruncationSettings(it) }
    }

    suspend fun resetHistoryRetentionSettings() {
        dataStore.edit { it.resetHistoryRetentionSettings() }
    }

    // Order and visibility
    suspend fun savePluginOrder(order: List<String>) {
        dataStore.edit(SavePluginOrder(order))
    }

    // SAF bookmarks (sorted by name, one per uri)
    suspend fun addSafBookmark(uri: String, name: String) {
        // Drops any bookmark with the same uri first, so re-adding a uri replaces its name instead
        // of duplicating it. The list is then sorted with SafBookmarkNameComparator.
        val current = safBookmarksFlow.first().filter { it.uri != uri }
        saveSafBookmarks((current + SafBookmark(uri, name)).sortedWith(SafBookmarkNameComparator()))
    }

    suspend fun removeSafBookmark(uri: String) {
        // Removing an unknown uri rewrites the same list unchanged.
        saveSafBookmarks(safBookmarksFlow.first().filter { it.uri != uri })
    }

    private suspend fun saveSafBookmarks(bookmarks: List<SafBookmark>) {
        dataStore.edit {
            // The whole list is serialised again on every change.
            it[SAF_BOOKMARKS_JSON] = Json.encodeToString(ListSerializer(SafBookmark.serializer()), bookmarks)
        }
    }

    // Per provider-model token counters and prices
    suspend fun updateTokensForProviderModel(providerModel: String, input: Int, output: Int, cachedInput: Int = 0) {
        // All counter updates happen in one edit, so they are committed together. A missing
        // counter starts at 0; for example, stored input 100 plus input 40 gives 140.
        dataStore.edit { p ->
            p[getTokenInputKey(providerModel)] = (p[getTokenInputKey(providerModel)] ?: 0) + input
            p[getTokenOutputKey(providerModel)] = (p[getTokenOutputKey(providerModel)] ?: 0) + output
            p[getTokenCachedInputKey(providerModel)] = (p[getTokenCachedInputKey(providerModel)] ?: 0) + cachedInput
            // The request counter moves in the same transaction as the token counts.
            incrementRequestCountForProviderModel(p, providerModel)
        }
    }

    // Reads 0 for a provider-model that has never been counted.
    fun getRequestCountForProviderModel(providerModel: String): Flow<Int> =
        data.map { it[getRequestCountKey(providerModel)] ?: 0 }

    suspend fun resetProviderModelTokenCounts(providerModel: String) {
        dataStore.edit { resetProviderModelTokenCounts(it, providerModel) }
    }

    suspend fun resetProviderModelRequestCount(providerModel: String) {
        dataStore.edit { resetProviderModelRequestCount(it, providerModel) }
    }

    suspend fun resetAllProviderModelTokenCounts() {
        dataStore.edit { resetAllProviderModelTokenCounts(it) }
    }

    // The triple is ordered input, output, cached input, and each missing price reads as 0.0.
    fun getModelPricesFlow(providerModel: String): Flow<Triple<Double, Double, Double>> =
        data.map { p ->
            Triple(
                (p[getModelInputPriceKey(providerModel)] ?: 0f).toDouble(),
                (p[getModelOutputPriceKey(providerModel)] ?: 0f).toDouble(),
                (p[getModelCachedInputPriceKey(providerModel)] ?: 0f).toDouble()
            )
        }

    // A missing or unrecognised stored name gives TOKEN.
    fun getBillingModeForProviderModel(providerModel: String): Flow<BillingMode> =
        data.map { p ->
            p[getBillingModeKey(providerModel)]?.let { name -> BillingMode.entries.firstOrNull { it.name == name } }
                ?: BillingMode.TOKEN
        }

    // 0.0 until a per-request price has been saved.
    fun getPricePerRequestForProviderModel(providerModel: String): Flow<Double> =
        data.map { (it[getPricePerRequestKey(providerModel)] ?: 0f).toDouble() }

    /** Drops the counters and prices once they have moved to the token statistics database. */
    suspend fun clearMigratedTokenStatsData() {
        dataStore.edit { it.clearMigratedTokenStatsData() }
    }

    // A null value is treated as "[]". Malformed JSON also yields an empty list instead of
    // throwing.
    private fun decodeList(json: String?): List<String> =
        runCatching { Json.decodeFromString(ListSerializer(String.serializer()), json ?: "[]") }
            .getOrElse { emptyList() }
}
