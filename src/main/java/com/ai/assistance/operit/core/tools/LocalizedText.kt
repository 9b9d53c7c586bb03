package com.ai.assistance.operit.core.tools

import java.util.Locale
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.jsonPrimitive

/** Text with per-locale variants (keys like "en", "zh"); "default" holds the text without locale. */
data class LocalizedText(val values: Map<String, String>) {

    /** The variant for [locale]: exact tag, then language, then default, English, or any. */
    fun resolve(locale: Locale = Locale.getDefault()): String =
            values[locale.toLanguageTag()]
                    ?: values[locale.language]
                    ?: values[DEFAULT]
                    ?: values["en"]
                    ?: values.values.firstOrNull()
                    ?: ""

    override fun toString(): String = resolve()

    companion object {
        const val DEFAULT = "default"

        fun of(text: String): LocalizedText = LocalizedText(mapOf(DEFAULT to text))
    }
}

/** Reads a plain JSON string or an object of locale to text; writes a string when there is one variant. */
object LocalizedTextSerializer : KSerializer<LocalizedText> {
    private val delegate = JsonElement.serializer()

    override val descriptor: SerialDescriptor = delegate.descriptor

    override fun serialize(encoder: Encoder, value: LocalizedText) {
        val element: JsonElement =
                if (value.values.keys == setOf(LocalizedText.DEFAULT)) JsonPrimitive(value.values.getValue(LocalizedText.DEFAULT))
                else JsonObject(value.values.mapValues { JsonPrimitive(it.value) })
        (encoder as? JsonEncoder)?.encodeJsonElement(element) ?: encoder.encodeString(value.resolve())
    }

    override fun deserialize(decoder: Decoder): LocalizedText {
        val json = decoder as? JsonDecoder ?: return LocalizedText.of(decoder.decodeString())
        return when (val element = json.decodeJsonElement()) {
            is JsonObject -> LocalizedText(element.mapValues { it.value.jsonPrimitive.content })
            is JsonPrimitive -> LocalizedText.of(element.content)
            else -> LocalizedText.of(element.toString())
        }
    }
}
