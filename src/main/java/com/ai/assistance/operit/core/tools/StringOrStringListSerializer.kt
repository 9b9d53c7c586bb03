/*
 * Lets a List<String> value accept either one JSON string or a string array, trimming entries and
 * dropping blank ones, and writes a one-item list back as a plain string.
 */
package com.ai.assistance.operit.core.tools

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonPrimitive

internal object StringOrStringListSerializer : KSerializer<List<String>> {
    private val delegateSerializer = ListSerializer(String.serializer())

    /**
     * Reuses the list descriptor, so format tooling sees a string list even when a single string
     * is written.
     */
    override val descriptor: SerialDescriptor = delegateSerializer.descriptor

    override fun deserialize(decoder: Decoder): List<String> {
        val jsonDecoder = decoder as? JsonDecoder
        // Formats other than JSON can only supply a string here, and a blank one yields an empty
        // list.
        if (jsonDecoder == null) {
            return listOf(decoder.decodeString().trim()).filter { item -> item.isNotBlank() }
        }

        // Array elements that are not primitives are skipped, e.g. [" a ", "", {}] decodes to
        // ["a"].
        return when (val e = jsonDecoder.decodeJsonElement()) {
            is JsonPrimitive -> listOf(e.content.trim()).filter { item -> item.isNotBlank() }
            is JsonArray ->
                e.mapNotNull { element ->
                        (element as? JsonPrimitive)?.content?.trim()?.takeIf { it.isNotBlank() }
                    }
            else -> throw IllegalArgumentException("Expected string or string array")
        }
    }

    override fun serialize(encoder: Encoder, value: List<String>) {
        val normalized = value.map { it.trim() }.filter { it.isNotBlank() }
        when (normalized.size) {
            0 -> encoder.encodeSerializableValue(delegateSerializer, emptyList())
            // One surviving entry is written unwrapped, e.g. [" x ", " "] encodes as "x", which
            // deserialize reads back as ["x"].
            1 -> encoder.encodeString(normalized.first())
            else -> encoder.encodeSerializableValue(delegateSerializer, normalized)
        }
    }
}
