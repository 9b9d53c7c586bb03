/*
 * Keeps model/API configurations in the "model_configs" store. Each config is JSON under
 * "config_<id>", and the ids form a JSON string list under "config_list". Reads decode leniently
 * and make up a config named "Default" for the default id when none is stored. Every setter goes
 * through update, which reads the config, applies a transform and calls save; save writes the
 * config and registers its id in one edit. Model parameters live as JSON inside customParameters
 * and are merged with StandardModelParameters definitions. Deleting a config also resets
 * FunctionalConfigManager mappings that pointed at it.
 */
package com.ai.assistance.operit.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.ai.assistance.operit.data.model.ApiKeyInfo
import com.ai.assistance.operit.data.model.ApiProviderType
import com.ai.assistance.operit.data.model.CustomParameterData
import com.ai.assistance.operit.data.model.FunctionType
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.model.ThinkingOption
import com.ai.assistance.operit.data.model.ModelParameter
import com.ai.assistance.operit.data.model.StandardModelParameters
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import java.util.UUID

private val Context.modelConfigDataStore: DataStore<Preferences> by preferencesDataStore(name = "model_configs")

/** Model/API configurations, each stored as JSON under "config_<id>", with the list of ids. */
class ModelConfigManager(context: Context) {
    // Kept so deleteConfig can build a FunctionalConfigManager on the same application context.
    val appContext: Context = context.applicationContext
    private val dataStore = appContext.modelConfigDataStore
    // encodeDefaults writes every field, so stored and exported configs carry values even where
    // they equal the defaults.
    val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    companion object {
        const val DEFAULT_CONFIG_ID = "default"
        val CONFIG_LIST_KEY = stringPreferencesKey("config_list")

        /**
         * For example, id "default" is stored under "config_default".
         */
        fun configKey(id: String) = stringPreferencesKey("config_$id")
    }

    /** Config ids; an empty store lists only the default config. */
    val configListFlow: Flow<List<String>> =
        ModelConfigManagerMappedFlow(dataStore.data, this).map { it.ifEmpty { listOf(DEFAULT_CONFIG_ID) } }

    // This flow always emits a config: a missing or undecodable entry becomes defaultConfig(id),
    // named after the id. getModelConfig returns null in that case unless the id is the default
    // one.
    fun getModelConfigFlow(id: String): Flow<ModelConfigData> =
        dataStore.data.map { p -> decode(p[configKey(id)]) ?: defaultConfig(id) }

    /** The stored config, or null when no config has that id. */
    suspend fun getModelConfig(id: String): ModelConfigData? {
        val p = dataStore.data.first()
        // Undecodable JSON counts as missing, so only the default id is made up here; any other
        // missing id gives null.
        return decode(p[configKey(id)]) ?: if (id == DEFAULT_CONFIG_ID) defaultConfig(id) else null
    }

    // Ids without a readable config are dropped, while the default is always included because it
    // is made up when absent.
    suspend fun getAllConfigs(): List<ModelConfigData> = configListFlow.first().mapNotNull { getModelConfig(it) }

    suspend fun createConfig(name: String): String {
        val id = UUID.randomUUID().toString()
        // save also appends the new id to the id list.
        save(ModelConfigData(id = id, name = name))
        return id
    }

    /**
     * The default config cannot be deleted. Functions mapped to the deleted config go back to the
     * default one; returns those functions.
     */
    suspend fun deleteConfig(id: String): List<FunctionType> {
        // This throws IllegalArgumentException before anything is written.
        require(id != DEFAULT_CONFIG_ID) { "The default model config cannot be deleted" }
        // The id leaves the list and its data is removed in the same transaction; an unknown id
        // leaves the list unchanged.
        dataStore.edit { p ->
            val ids = decodeIds(p[CONFIG_LIST_KEY])
            p[CONFIG_LIST_KEY] = encodeIds(ids - id)
            p.remove(configKey(id))
        }
        // This runs after the edit has committed, as a separate read and write in the other store.
        return FunctionalConfigManager(appContext).resetFunctionsUsingConfig(id)
    }

    /** The standard parameters (with the config's stored values) followed by its custom ones. */
    suspend fun loadModelParameters(id: String): List<ModelParameter<*>> {
        // A missing config or unreadable parameter JSON gives an empty list, so every standard
        // parameter keeps its definition.
        val stored = getModelConfig(id)?.let { decodeParameters(it.customParameters) }.orEmpty()
        val byId = stored.associateBy { it.id }
        // A standard definition is replaced by the stored entry with the same id when conversion
        // succeeds, and otherwise kept as is.
        val standard = StandardModelParameters.definitions.map { def ->
            byId[def.id]?.let { runCatching { it.toModelParameter() }.getOrNull() } ?: def
        }
        // Example: stored "temperature" and "my_param" give all standard definitions, with
        // "temperature" taken from storage, followed by "my_param".
        val standardIds = standard.map { it.id }.toSet()
        // Custom parameters keep their stored order, and entries whose conversion throws are
        // dropped.
        return standard + stored.filter { it.id !in standardIds }.mapNotNull { runCatching { it.toModelParameter() }.getOrNull() }
    }

    /** Stores the whole parameter list; custom parameters are on while any parameter is enabled. */
    suspend fun updateParameters(id: String, parameters: List<ModelParameter<*>>) = update(id) { config ->
        config.copy(
            customParameters = json.encodeToString(
                ListSerializer(CustomParameterData.serializer()), parameters.map { it.toCustomParameterData() }
            ),
            enableCustomParameters = parameters.any { it.isEnabled }
        )
    }

    // Sets one parameter back to its default value and disables it, then saves the whole list, so
    // enableCustomParameters is recalculated. An unknown parameterId saves the list unchanged, and
    // standard definitions become stored entries after this call.
    suspend fun resetParameterToDefault(configId: String, parameterId: String) {
        val parameters = loadModelParameters(configId).map { p ->
            if (p.id == parameterId) p.toCustomParameterData().let { it.copy(currentValue = it.defaultValue, isEnabled = false) }.toModelParameter() else p
        }
        updateParameters(configId, parameters)
    }

    // Malformed JSON is treated as no parameters at all, and is not reported.
    private fun decodeParameters(raw: String): List<CustomParameterData> =
        runCatching { json.decodeFromString(ListSerializer(CustomParameterData.serializer()), raw) }.getOrDefault(emptyList())

    // This and the setters below go through update, which throws IllegalStateException when a
    // non-default config is missing.
    suspend fun updateConfigBase(id: String, name: String) = update(id, UpdateConfigBaseTransform(name))

    suspend fun updateModelConfig(id: String, apiKey: String, apiEndpoint: String, modelName: String) =
        update(id, UpdateModelConfigKeysTransform(apiKey, apiEndpoint, modelName))

    suspend fun updateModelConfig(
        id: String, apiKey: String, apiEndpoint: String, modelName: String, apiProviderType: ApiProviderType
    ) = update(id, UpdateModelConfigProviderTransform(apiKey, apiEndpoint, modelName, apiProviderType))

    suspend fun updateModelConfig(
        id: String, apiKey: String, apiEndpoint: String, modelName: String, apiProviderType: ApiProviderType,
        mnnForwardType: Int, mnnThreadCount: Int
    ) = update(id, UpdateModelConfigMnnTransform(apiKey, apiEndpoint, modelName, apiProviderType, mnnForwardType, mnnThreadCount))

    /** MNN configs never use tool calls; strict tool calls need tool calls on. */
    suspend fun updateApiSettingsFull(
        id: String, apiKey: String, apiEndpoint: String, modelName: String, apiProviderType: ApiProviderType,
        mnnForwardType: Int, mnnThreadCount: Int, llamaThreadCount: Int, llamaContextSize: Int,
        enableDirectImageProcessing: Boolean, enableDirectAudioProcessing: Boolean,
        enableDirectVideoProcessing: Boolean, enableGoogleSearch: Boolean,
        enableToolCall: Boolean, strictToolCall: Boolean
    ) = update(
        id,
        UpdateApiSettingsFullTransform(
            apiProviderType, enableToolCall, strictToolCall, apiKey, apiEndpoint, modelName, mnnForwardType,
            mnnThreadCount, llamaThreadCount, llamaContextSize, enableDirectImageProcessing,
            enableDirectAudioProcessing, enableDirectVideoProcessing, enableGoogleSearch
        )
    )

    suspend fun updateApiKeyPoolSettings(id: String, useMultipleApiKeys: Boolean, apiKeyPool: List<ApiKeyInfo>) =
        update(id, UpdateApiKeyPoolSettingsTransform(useMultipleApiKeys, apiKeyPool))

    /** 0 means no limit. */
    suspend fun updateRequestQueueSettings(id: String, requestLimitPerMinute: Int, maxConcurrentRequests: Int) = update(id) {
        // Negative values are clamped, for example -5 becomes 0, which means no limit.
        it.copy(requestLimitPerMinute = requestLimitPerMinute.coerceAtLeast(0), maxConcurrentRequests = maxConcurrentRequests.coerceAtLeast(0))
    }

    suspend fun updateConfigKeyIndex(id: String, keyIndex: Int) = update(id, UpdateConfigKeyIndexTransform(keyIndex))

    suspend fun updateContextSettings(id: String, contextLength: Float, maxContextLength: Float, enableMaxContextMode: Boolean) =
        update(id, UpdateContextSettingsTransform(contextLength, maxContextLength, enableMaxContextMode))

    // The raw string is stored as given; loadModelParameters later decodes it leniently.
    suspend fun updateCustomParameters(id: String, parametersJson: String) =
        update(id, UpdateCustomParametersTransform(parametersJson))

    suspend fun updateDirectImageProcessing(id: String, enabled: Boolean) = update(id, UpdateDirectImageProcessingTransform(enabled))

    suspend fun updateDirectAudioProcessing(id: String, enabled: Boolean) = update(id, UpdateDirectAudioProcessingTransform(enabled))

    suspend fun updateDirectVideoProcessing(id: String, enabled: Boolean) = update(id, UpdateDirectVideoProcessingTransform(enabled))

    suspend fun updateGoogleSearch(id: String, enabled: Boolean) = update(id, UpdateGoogleSearchTransform(enabled))

    // A null summaryCustomRules keeps the rules already stored, while the other summary fields are
    // always overwritten.
    suspend fun updateSummarySettings(
        id: String,
        enableSummary: Boolean,
        summaryTokenThreshold: Float,
        enableSummaryByMessageCount: Boolean,
        summaryMessageCountThreshold: Int,
        summaryCustomRules: String? = null
    ) = update(id) { config ->
        config.copy(
            enableSummary = enableSummary,
            summaryTokenThreshold = summaryTokenThreshold,
            enableSummaryByMessageCount = enableSummaryByMessageCount,
            summaryMessageCountThreshold = summaryMessageCountThreshold,
            summaryCustomRules = summaryCustomRules ?: config.summaryCustomRules
        )
    }

    /** Saves the thinking options in their order, the request path and the chosen option. */
    suspend fun updateThinkingOptions(id: String, parameterPath: String, options: List<ThinkingOption>, selectedOptionId: String) =
        update(id) { config ->
            config.copy(
                thinkingParameterPath = parameterPath.trim(),
                thinkingOptions = options,
                thinkingOptionId = selectedOptionId.takeIf { key -> options.any { it.key == key } }.orEmpty()
            )
        }

    /** All configs as one JSON array. */
    suspend fun exportAllConfigs(): String =
        json.encodeToString(ListSerializer(ModelConfigData.serializer()), getAllConfigs())

    /**
     * Imports a JSON array of configs: new ids are added, known ids replaced, entries without an
     * id or name skipped. Returns (imported, updated, skipped).
     */
    suspend fun importConfigs(content: String): Triple<Int, Int, Int> {
        // Malformed content throws here, before any config is saved.
        val configs = json.decodeFromString(ListSerializer(ModelConfigData.serializer()), content)
        var imported = 0
        var updated = 0
        var skipped = 0
        // The known ids are read once, so a new id repeated in the import counts as imported each
        // time, with the later entry overwriting the earlier one. For example, known {default, a}
        // and an import of [a, b, b, blank id] give (2, 1, 1).
        val known = configListFlow.first().toSet()
        for (config in configs) {
            when {
                // Blank entries are checked first, so they are skipped even when their id is
                // known.
                config.id.isBlank() || config.name.isBlank() -> skipped++
                config.id in known -> { save(config); updated++ }
                else -> { save(config); imported++ }
            }
        }
        return Triple(imported, updated, skipped)
    }

    // Reading and saving are two separate store operations; for the default id, a made-up config
    // is saved on its first update.
    private suspend fun update(id: String, transform: (ModelConfigData) -> ModelConfigData): ModelConfigData {
        val updated = transform(getModelConfig(id) ?: error("Model config does not exist: $id"))
        save(updated)
        return updated
    }

    private suspend fun save(config: ModelConfigData) {
        dataStore.edit { p ->
            p[configKey(config.id)] = json.encodeToString(ModelConfigData.serializer(), config)
            // An empty list starts from the default id, so saving "x" into an empty store lists
            // ["default", "x"].
            val ids = decodeIds(p[CONFIG_LIST_KEY]).ifEmpty { listOf(DEFAULT_CONFIG_ID) }
            // The list is written only when it changes, or to persist the implicit ["default"]
            // when saving the default config into an empty list.
            if (config.id !in ids) p[CONFIG_LIST_KEY] = encodeIds(ids + config.id)
            else if (p[CONFIG_LIST_KEY] == null) p[CONFIG_LIST_KEY] = encodeIds(ids)
        }
    }

    private fun defaultConfig(id: String) = ModelConfigData(id = id, name = if (id == DEFAULT_CONFIG_ID) "Default" else id)

    // Both null and undecodable JSON yield null, which callers turn into a default or a miss.
    private fun decode(raw: String?): ModelConfigData? =
        raw?.let { runCatching { json.decodeFromString(ModelConfigData.serializer(), it) }.getOrNull() }

    // A missing or malformed id list reads as empty.
    private fun decodeIds(raw: String?): List<String> =
        raw?.let { runCatching { json.decodeFromString(ListSerializer(String.serializer()), it) }.getOrNull() } ?: emptyList()

    private fun encodeIds(ids: List<String>): String = json.encodeToString(ListSerializer(String.serializer()), ids)
}
