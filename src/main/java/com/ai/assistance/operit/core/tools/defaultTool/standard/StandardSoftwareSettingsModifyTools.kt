/*
 * Lets the AI read and change the app's own settings: model configs, the config each function type
 * uses, character cards, speech profiles and MCP servers. Each public method reads parameters
 * through param, works on a manager or preferences object and returns a ToolResult. Missing or
 * unknown inputs come back as failures with error text, except where a manager call itself throws.
 * Model-config writes go through applyApiFields, which saves only changed API fields. Flows are
 * read with first(), so each call sees one snapshot.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

import android.content.Context
import com.ai.assistance.operit.api.chat.llmprovider.ModelConfigConnectionTester
import com.ai.assistance.operit.core.tools.CharacterCardListResultData
import com.ai.assistance.operit.core.tools.CharacterCardResultData
import com.ai.assistance.operit.core.tools.CharacterCardResultItem
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.core.tools.StringResultData
import com.ai.assistance.operit.data.mcp.MCPLocalServer
import com.ai.assistance.operit.data.mcp.MCPRepository
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.FunctionType
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.model.ToolResult
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.data.preferences.FunctionalConfigManager
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import kotlinx.coroutines.flow.first
import com.ai.assistance.operit.api.speech.SpeechServiceFactory
import com.ai.assistance.operit.api.voice.VoiceServiceFactory
import com.ai.assistance.operit.core.tools.SpeechServicesConfigResultData
import com.ai.assistance.operit.core.tools.SpeechSttHttpConfigResultItem
import com.ai.assistance.operit.core.tools.SpeechTtsVitsPackageConfigResultItem
import com.ai.assistance.operit.data.preferences.SpeechServiceProfilesPreferences
import com.ai.assistance.operit.data.preferences.SpeechServicesPreferences
import org.json.JSONObject

/**
 * The AI's tools over the app's own settings: model configs (list, create, update, delete,
 * connection test), which config each function uses, character cards, and the speech services
 * (TTS / STT profiles, a TTS test). They write the same
 * stores the settings screens read.
 */
class StandardSoftwareSettingsModifyTools(context: Context) {
    /**
     * The fallback covers a Context whose applicationContext is null.
     */
    private val appContext = context.applicationContext ?: context
    /**
     * Both managers are built on first use, while the character card manager is fetched again
     * through getInstance on every access.
     */
    private val modelConfigManager by lazy { ModelConfigManager(appContext) }
    private val functionalConfigManager by lazy { FunctionalConfigManager(appContext) }
    private val characterCardManager get() = CharacterCardManager.getInstance(appContext)

    /**
     * Returns the value of the first parameter with this name, or null when none exists; an empty
     * value stays empty, not null.
     */
    private fun param(tool: AITool, name: String) = tool.parameters.find { it.name == name }?.value

    private fun ok(tool: AITool, text: String) = ToolResult(tool.name, true, StringResultData(text))

    /**
     * Failures carry empty result data and put their text in error.
     */
    private fun fail(tool: AITool, error: String) = ToolResult(tool.name, false, StringResultData(""), error = error)

    /**
     * The API key is never printed, only whether it is blank; a blank model or endpoint shows as
     * -.
     */
    private fun describe(config: ModelConfigData) =
        "${config.id}: ${config.name} (model: ${config.modelName.ifBlank { "-" }}, endpoint: ${config.apiEndpoint.ifBlank { "-" }}, " +
            "api key ${if (config.apiKey.isBlank()) "not set" else "set"})"

    /**
     * Returns null both when config_id is missing and when no config has that id; callers report
     * both cases the same way.
     */
    private suspend fun requireConfig(tool: AITool): ModelConfigData? =
        param(tool, "config_id")?.let { modelConfigManager.getModelConfig(it) }

    suspend fun listModelConfigs(tool: AITool): ToolResult =
        ok(tool, modelConfigManager.getAllConfigs().joinToString("\n") { describe(it) }.ifEmpty { "No model configs" })

    /** Creates a config named "name"; "api_endpoint", "api_key" and "model_name" fill it in. */
    suspend fun createModelConfig(tool: AITool): ToolResult {
        val name = param(tool, "name")?.takeIf { it.isNotBlank() } ?: return fail(tool, "Parameter name is required")
        // The new id is used to fill in the API fields, and the config is read back afterwards so
        // the reply shows the saved values.
        val id = modelConfigManager.createConfig(name)
        applyApiFields(tool, id)
        return ok(tool, "Created model config " + describe(modelConfigManager.getModelConfig(id)!!))
    }

    /** Changes the given fields ("name", "api_endpoint", "api_key", "model_name") of a config. */
    suspend fun updateModelConfig(tool: AITool): ToolResult {
        val config = requireConfig(tool) ?: return fail(tool, "No model config ${param(tool, "config_id")}")
        // A blank name is ignored rather than written.
        param(tool, "name")?.takeIf { it.isNotBlank() }?.let { modelConfigManager.updateConfigBase(config.id, it) }
        applyApiFields(tool, config.id)
        return ok(tool, "Updated model config " + describe(modelConfigManager.getModelConfig(config.id)!!))
    }

    private suspend fun applyApiFields(tool: AITool, id: String) {
        val current = modelConfigManager.getModelConfig(id) ?: return
        // A given parameter wins even when blank, so an empty api_key clears the key; absent
        // parameters keep the stored values.
        val key = param(tool, "api_key") ?: current.apiKey
        val endpoint = param(tool, "api_endpoint") ?: current.apiEndpoint
        val model = param(tool, "model_name") ?: current.modelName
        // Writes only when one of the three values differs, so an update that only renames makes
        // no API write.
        if (key != current.apiKey || endpoint != current.apiEndpoint || model != current.modelName) {
            modelConfigManager.updateModelConfig(id, key, endpoint, model)
        }
    }

    /** Deletes a config (not the default one); functions that used it go back to the default. */
    suspend fun deleteModelConfig(tool: AITool): ToolResult {
        val config = requireConfig(tool) ?: return fail(tool, "No model config ${param(tool, "config_id")}")
        // The default config is refused here, before deleteConfig is called.
        if (config.id == ModelConfigManager.DEFAULT_CONFIG_ID) return fail(tool, "The default model config cannot be deleted")
        // Whatever deleteConfig returns is listed after a semicolon in the reply when not empty.
        val reset = modelConfigManager.deleteConfig(config.id)
        return ok(tool, "Deleted model config ${config.id}" + if (reset.isEmpty()) "" else "; reset: ${reset.joinToString()}")
    }

    /** Runs the settings screen's connection test on a config and reports each probe. */
    suspend fun testModelConfigConnection(tool: AITool): ToolResult {
        val config = requireConfig(tool) ?: return fail(tool, "No model config ${param(tool, "config_id")}")
        val report = ModelConfigConnectionTester.run(appContext, modelConfigManager, config)
        val text = report.items.joinToString("\n") { "${it.type}: ${it.outcome}" + (it.error?.let { e -> " ($e)" } ?: "") }
        // The test succeeds only when no probe outcome is named FAILED; the check compares by the
        // enum constant's name.
        return ToolResult(tool.name, report.items.none { it.outcome.name == "FAILED" }, StringResultData(text))
    }

    suspend fun listFunctionModelConfigs(tool: AITool): ToolResult {
        val mapping = functionalConfigManager.functionConfigMappingFlow.first()
        // Every FunctionType is listed in declaration order with the config id from the mapping
        // snapshot (printed as null when unmapped) and its model index.
        val lines = FunctionType.values().map { "${it.name}: ${mapping[it]} (model index ${functionalConfigManager.getModelIndexForFunction(it)})" }
        return ok(tool, lines.joinToString("\n"))
    }

    /**
     * Trims and ignores case, so spacing and letter case do not matter; no match gives null, which
     * callers report as an unknown function_type.
     */
    private fun functionType(tool: AITool): FunctionType? =
        param(tool, "function_type")?.let { name -> FunctionType.values().find { it.name.equals(name.trim(), ignoreCase = true) } }

    suspend fun getFunctionModelConfig(tool: AITool): ToolResult {
        val type = functionType(tool) ?: return fail(tool, "Unknown function_type ${param(tool, "function_type")}")
        // A function can still point at a config id that no longer exists; that is reported, with
        // no fallback.
        val config = modelConfigManager.getModelConfig(functionalConfigManager.getConfigIdForFunction(type))
            ?: return fail(tool, "The config of ${type.name} no longer exists")
        return ok(tool, "${type.name} uses " + describe(config))
    }

    suspend fun setFunctionModelConfig(tool: AITool): ToolResult {
        val type = functionType(tool) ?: return fail(tool, "Unknown function_type ${param(tool, "function_type")}")
        val config = requireConfig(tool) ?: return fail(tool, "No model config ${param(tool, "config_id")}")
        // A missing or non-integer model_index becomes 0.
        val index = param(tool, "model_index")?.toIntOrNull() ?: 0
        functionalConfigManager.setConfigForFunction(type, config.id, index)
        return ok(tool, "${type.name} now uses ${config.id}")
    }

    suspend fun getCharacterCard(tool: AITool): ToolResult {
        val id = param(tool, "card_id")?.takeIf { it.isNotBlank() } ?: return fail(tool, "Parameter card_id is required")
        // Loads every card and searches for an exact id match.
        val card = characterCardManager.getAllCharacterCards().find { it.id == id } ?: return fail(tool, "No character card $id")
        // The active card id is returned with the card so the caller can tell whether this card is
        // in use.
        val active = characterCardManager.activeCharacterCardIdFlow.first()
        return ToolResult(tool.name, true, CharacterCardResultData(CharacterCardResultItem(card.id, card.name, card.description), active))
    }

    suspend fun listCharacterCards(tool: AITool): ToolResult {
        val infos = characterCardManager.getAllCharacterCards().map {
            CharacterCardListResultData.CharacterCardInfo(it.id, it.name, it.description, it.isDefault, it.createdAt, it.updatedAt)
        }
        return ToolResult(tool.name, true, CharacterCardListResultData(infos.size, infos))
    }

    // ---- speech services ----

    private fun jsonSettings(raw: String?): JSONObject = runCatching { JSONObject(raw ?: "{}") }.getOrDefault(JSONObject())

    private fun httpItem(settings: JSONObject, urlKey: String): SpeechSttHttpConfigResultItem {
        val key = settings.optString("apiKey")
        // Keys of 8 characters or fewer become all stars, so abc gives ***; longer keys keep 4
        // characters at each end, so abcdefghijkl gives abcd...ijkl. A blank key gives an empty
        // preview and false.
        val preview = if (key.length <= 8) "*".repeat(key.length) else key.take(4) + "..." + key.takeLast(4)
        // urlKey differs by service: TTS settings store urlTemplate, and STT settings store
        // endpointUrl.
        return SpeechSttHttpConfigResultItem(settings.optString(urlKey), key.isNotBlank(), preview, settings.optString("modelName"))
    }

    /** The active TTS and STT profiles with their service settings (API keys shown masked). */
    suspend fun getSpeechServicesConfig(tool: AITool): ToolResult {
        val profiles = SpeechServiceProfilesPreferences(appContext)
        val speech = SpeechServicesPreferences(appContext)
        val ttsId = profiles.currentTtsProfileIdFlow.first()
        // When the current id matches no profile, tts is null and its name and settings come back
        // empty.
        val tts = profiles.ttsProfilesFlow.first().firstOrNull { it.id == ttsId }
        val sttId = profiles.currentSttProfileIdFlow.first()
        val stt = profiles.sttProfilesFlow.first().firstOrNull { it.id == sttId }
        val ttsSettings = jsonSettings(tts?.settingsJson)
        // The VITS package settings come from SpeechServicesPreferences, not from the profile; the
        // speaker id is sent as text with an empty map.
        val vits = speech.vitsTtsPackageConfigFlow.first()
        return ToolResult(
            tool.name, true,
            SpeechServicesConfigResultData(
                ttsProfileId = ttsId, ttsProfileName = tts?.name.orEmpty(), ttsServiceType = VoiceServiceFactory.typeOf(tts).name,
                ttsHttp = httpItem(ttsSettings, "urlTemplate"), ttsVoiceId = ttsSettings.optString("voiceId"),
                ttsLocale = ttsSettings.optString("localeTag"),
                ttsPitch = speech.ttsPitchFlow.first(), ttsSpeechRate = speech.ttsSpeechRateFlow.first(),
                ttsVitsPackage = SpeechTtsVitsPackageConfigResultItem(vits.packageName, vits.speakerId.toString(), emptyMap()),
                sttProfileId = sttId, sttProfileName = stt?.name.orEmpty(),
                sttServiceType = SpeechServicesPreferences.parseSttServiceType(stt?.serviceType).name,
                sttHttp = httpItem(jsonSettings(stt?.settingsJson), "endpointUrl")
            )
        )
    }

    /**
     * Changes the given settings of the active TTS profile ("tts_service_type" SIMPLE_TTS or
     * OPENAI_TTS, "tts_url", "tts_api_key", "tts_model", "tts_voice_id", "tts_locale", "tts_pitch",
     * "tts_speech_rate") and STT profile ("stt_service_type" SHERPA_NCNN, OPENAI_STT or
     * DEEPGRAM_STT, "stt_endpoint_url", "stt_api_key", "stt_model").
     */
    suspend fun setSpeechServicesConfig(tool: AITool): ToolResult {
        val profiles = SpeechServiceProfilesPreferences(appContext)
        val speech = SpeechServicesPreferences(appContext)
        val changed = mutableListOf<String>()
        // Types and numbers are all checked before any write, so an unknown type or a non-numeric
        // pitch or rate changes nothing.
        val ttsType = param(tool, "tts_service_type")?.trim()?.uppercase()
        if (ttsType != null && VoiceServiceFactory.VoiceServiceType.values().none { it.name == ttsType }) return fail(tool, "Unknown tts_service_type $ttsType")
        val sttType = param(tool, "stt_service_type")?.trim()?.uppercase()
        if (sttType != null && SpeechServiceFactory.SpeechServiceType.values().none { it.name == sttType }) return fail(tool, "Unknown stt_service_type $sttType")
        // A given pitch that does not parse returns from the whole method; an absent pitch stays
        // null.
        val pitch = param(tool, "tts_pitch")?.let { it.toFloatOrNull() ?: return fail(tool, "tts_pitch is not a number") }
        val rate = param(tool, "tts_speech_rate")?.let { it.toFloatOrNull() ?: return fail(tool, "tts_speech_rate is not a number") }

        // Maps each tool parameter to its key in the profile's settings JSON. Only given
        // parameters are kept, trimmed, so a blank one overwrites the stored value with empty.
        val ttsFields = mapOf("tts_url" to "urlTemplate", "tts_api_key" to "apiKey", "tts_model" to "modelName", "tts_voice_id" to "voiceId", "tts_locale" to "localeTag")
            .mapNotNull { (p, k) -> param(tool, p)?.let { k to it.trim() } }
        if (ttsType != null || ttsFields.isNotEmpty()) {
            val id = profiles.currentTtsProfileIdFlow.first()
            val tts = profiles.ttsProfilesFlow.first().firstOrNull { it.id == id } ?: return fail(tool, "No active TTS profile")
            // Keys that are not given keep their stored values because the existing JSON is edited
            // in place.
            val settings = jsonSettings(tts.settingsJson).apply { ttsFields.forEach { (k, v) -> put(k, v) } }
            profiles.updateTtsProfile(tts.copy(serviceType = ttsType ?: tts.serviceType, settingsJson = settings.toString()))
            // Runs only after the updated profile is saved.
            VoiceServiceFactory.resetInstance()
            changed += "TTS profile ${tts.name}"
        }
        // Pitch and rate live in SpeechServicesPreferences, not in the profile, and whichever is
        // absent is passed as null.
        if (pitch != null || rate != null) {
            speech.saveTtsSettings(pitch = pitch, speechRate = rate)
            changed += "TTS pitch/rate"
        }
        val sttFields = mapOf("stt_endpoint_url" to "endpointUrl", "stt_api_key" to "apiKey", "stt_model" to "modelName")
            .mapNotNull { (p, k) -> param(tool, p)?.let { k to it.trim() } }
        if (sttType != null || sttFields.isNotEmpty()) {
            val id = profiles.currentSttProfileIdFlow.first()
            // This lookup comes after any TTS changes have been saved, so a call touching both can
            // save TTS and still fail here.
            val stt = profiles.sttProfilesFlow.first().firstOrNull { it.id == id } ?: return fail(tool, "No active STT profile")
            val settings = jsonSettings(stt.settingsJson).apply { sttFields.forEach { (k, v) -> put(k, v) } }
            val type = sttType ?: stt.serviceType
            // The service-type preference is saved only when updateSttProfile returns true.
            if (profiles.updateSttProfile(stt.copy(serviceType = type, settingsJson = settings.toString()))) {
                speech.saveSttServiceType(SpeechServicesPreferences.parseSttServiceType(type))
            }
            SpeechServiceFactory.resetInstance()
            changed += "STT profile ${stt.name}"
        }
        // A call with no recognised speech parameter writes nothing and fails.
        if (changed.isEmpty()) return fail(tool, "No speech setting given")
        return ok(tool, "Updated: ${changed.joinToString()}")
    }

    /** Speaks "text" (a short test sentence by default) with the active TTS profile's service. */
    suspend fun testTtsPlayback(tool: AITool): ToolResult {
        // Blank or missing text falls back to the built-in sentence.
        val text = param(tool, "text")?.takeIf { it.isNotBlank() } ?: "This is a speech playback test."
        return try {
            val voice = VoiceServiceFactory.getInstance(appContext)
            if (!voice.initialize()) return fail(tool, "The TTS service failed to start")
            val speech = SpeechServicesPreferences(appContext)
            // The stored speech rate and pitch are used, and false from speak becomes a failure.
            if (!voice.speak(text, true, speech.ttsSpeechRateFlow.first(), speech.ttsPitchFlow.first())) return fail(tool, "The TTS service did not speak")
            ok(tool, "Playing: $text")
        } catch (e: Exception) {
            // Any exception from getting, starting or using the service becomes a failure with its
            // message.
            fail(tool, "TTS playback failed: ${e.message}")
        }
    }

    /**
     * Restarts the MCP servers: each enabled server is connected again and its tools registered
     * anew with the tool handler; the log of each server's start is returned.
     */
    suspend fun restartMcpWithLogs(tool: AITool): ToolResult {
        val repository = MCPRepository.getInstance(appContext)
        val localServer = MCPLocalServer.getInstance(appContext)
        // Installed status is synced before the enabled servers are read.
        repository.syncInstalledStatus()
        // Sorting the ids gives the log a stable order.
        val ids = localServer.mcpConfig.value.mcpServers.keys.filter { localServer.isServerEnabled(it) }.sorted()
        if (ids.isEmpty()) return ok(tool, "No MCP server is enabled")
        val handler = AIToolHandler.getInstance(appContext)
        // runCatching per server keeps one failure from stopping the rest; on success the line
        // lists the tool names registerTools returned.
        val logs = ids.map { id ->
            runCatching { repository.registerTools(id, handler) }.fold(
                { names -> "$id: started, ${names.size} tools: ${names.joinToString()}" },
                { e -> "$id: failed to start: ${e.message ?: e.javaClass.simpleName}" }
            )
        }
        // Failed lines are counted by their text; the call succeeds only when none failed, and 1
        // failure of 3 gives the error "1 of 3 MCP servers failed to start".
        val failed = logs.count { it.contains(": failed to start") }
        return ToolResult(tool.name, failed == 0, StringResultData(logs.joinToString("\n")),
            error = if (failed == 0) null else "$failed of ${ids.size} MCP servers failed to start")
    }
}
