/*
 * Models request parameters in two forms: the typed ModelParameter<T> used in code and the
 * all-text CustomParameterData stored as JSON. toCustomParameterData turns every value into a
 * string and the enums into their names. toModelParameter parses those strings back according to
 * valueType, falling back where text does not parse. StandardModelParameters supplies the built-in
 * definitions.
 */
package com.ai.assistance.operit.data.model

import kotlinx.serialization.Serializable

/** Kind of value a model parameter holds; OBJECT values are JSON text. */
enum class ParameterValueType { INT, FLOAT, STRING, BOOLEAN, OBJECT }

/** Tab a standard parameter is shown under. */
enum class ParameterCategory { GENERATION, CREATIVITY, REPETITION, OTHER }

/**
 * One request parameter of a model config, sent to the API under [apiName] while [isEnabled].
 * Standard parameters come from [StandardModelParameters]; custom ones from the user.
 */
data class ModelParameter<T>(
    val id: String,
    val name: String,
    val apiName: String,
    val description: String = "",
    val defaultValue: T,
    val currentValue: T,
    val isEnabled: Boolean = false,
    val valueType: ParameterValueType,
    val minValue: T? = null,
    val maxValue: T? = null,
    val category: ParameterCategory = ParameterCategory.OTHER,
    val isCustom: Boolean = false
) {
    /**
     * Values are written with toString, so a Float 1.0f becomes "1.0" and reads back as 1.0f
     * through the FLOAT branch of toModelParameter.
     */
    fun toCustomParameterData(): CustomParameterData = CustomParameterData(
        id = id, name = name, apiName = apiName, description = description,
        defaultValue = defaultValue.toString(), currentValue = currentValue.toString(),
        isEnabled = isEnabled, valueType = valueType.name, minValue = minValue?.toString(),
        maxValue = maxValue?.toString(), category = category.name, isCustom = isCustom
    )
}

/** Stored form of a parameter (values as text), kept as a JSON list in ModelConfigData.customParameters. */
@Serializable
data class CustomParameterData(
    val id: String,
    val name: String,
    val apiName: String,
    val description: String = "",
    val defaultValue: String,
    val currentValue: String,
    val isEnabled: Boolean = false,
    val valueType: String = ParameterValueType.STRING.name,
    val minValue: String? = null,
    val maxValue: String? = null,
    val category: String = ParameterCategory.OTHER.name,
    val isCustom: Boolean = true
) {
    /** Parses the text values by [valueType]; a value that does not parse falls back to the default. */
    fun toModelParameter(): ModelParameter<*> {
        // An unknown type name such as "DOUBLE" falls back to STRING instead of throwing, so the
        // values are then kept as raw text.
        val type = runCatching { ParameterValueType.valueOf(valueType) }.getOrDefault(ParameterValueType.STRING)
        // An unknown category name falls back to OTHER in the same way.
        val cat = runCatching { ParameterCategory.valueOf(category) }.getOrDefault(ParameterCategory.OTHER)
        // A local helper applies one parser to all four values. Only the default is required: a
        // default that fails to parse throws IllegalStateException through error. A bad current
        // value takes the default, and a bad min or max becomes null.
        fun <T : Any> make(parse: (String) -> T?): ModelParameter<T> {
            val default = parse(defaultValue) ?: error("Invalid default value for $apiName: $defaultValue")
            // For INT, a current value "abc" with default "4096" yields currentValue 4096.
            return ModelParameter(id, name, apiName, description, default, parse(currentValue) ?: default,
                isEnabled, type, minValue?.let(parse), maxValue?.let(parse), cat, isCustom)
        }
        // The when covers every ParameterValueType, so adding an entry stops this compiling until
        // it gets a branch.
        return when (type) {
            // Trimming lets " 42 " parse as 42, while "4.5" gives null for an Int.
            ParameterValueType.INT -> make { it.trim().toIntOrNull() }
            ParameterValueType.FLOAT -> make { it.trim().toFloatOrNull() }
            // Lowercasing lets "TRUE" parse, but the strict parse returns null for "yes" or "1".
            ParameterValueType.BOOLEAN -> make { it.trim().lowercase().toBooleanStrictOrNull() }
            // Text is taken untouched, so this parser never fails and the default can never throw
            // for STRING or OBJECT.
            ParameterValueType.STRING, ParameterValueType.OBJECT -> make { it }
        }
    }
}

/** The parameters every config offers (off until the user enables them). */
object StandardModelParameters {
    /**
     * Each entry starts disabled, with current equal to default. The literal decides T, so 4096
     * makes an Int parameter and 1.0f a Float one.
     */
    val definitions: List<ModelParameter<*>> = listOf(
        ModelParameter("max_tokens", "Max tokens", "max_tokens", "Longest reply in tokens", 4096, 4096,
            valueType = ParameterValueType.INT, minValue = 1, maxValue = 1_000_000, category = ParameterCategory.GENERATION),
        ModelParameter("temperature", "Temperature", "temperature", "Randomness of the reply", 1.0f, 1.0f,
            valueType = ParameterValueType.FLOAT, minValue = 0f, maxValue = 2f, category = ParameterCategory.CREATIVITY),
        ModelParameter("top_p", "Top-p", "top_p", "Nucleus sampling mass", 1.0f, 1.0f,
            valueType = ParameterValueType.FLOAT, minValue = 0f, maxValue = 1f, category = ParameterCategory.CREATIVITY),
        ModelParameter("top_k", "Top-k", "top_k", "Sample only from the k likeliest tokens", 0, 0,
            valueType = ParameterValueType.INT, minValue = 0, maxValue = 1000, category = ParameterCategory.CREATIVITY),
        ModelParameter("presence_penalty", "Presence penalty", "presence_penalty", "Penalty for tokens already present", 0f, 0f,
            valueType = ParameterValueType.FLOAT, minValue = -2f, maxValue = 2f, category = ParameterCategory.REPETITION),
        ModelParameter("frequency_penalty", "Frequency penalty", "frequency_penalty", "Penalty by token frequency", 0f, 0f,
            valueType = ParameterValueType.FLOAT, minValue = -2f, maxValue = 2f, category = ParameterCategory.REPETITION),
        ModelParameter("repetition_penalty", "Repetition penalty", "repetition_penalty", "Multiplicative repetition penalty", 1.0f, 1.0f,
            valueType = ParameterValueType.FLOAT, minValue = 0f, maxValue = 2f, category = ParameterCategory.REPETITION)
    )
}
