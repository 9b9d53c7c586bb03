/*
 * Holds a character card listing as a serializable tool result and renders it as plain text.
 * toString writes a header, then one labeled block per card in list order, each closed by a "---"
 * line.
 */
package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable

/** 角色卡列表工具的结果数据类 */
@Serializable
data class CharacterCardListResultData(val totalCount: Int, val cards: List<CharacterCardInfo>) :
        ToolResultData() {

    @Serializable
    data class CharacterCardInfo(
            val id: String,
            val name: String,
            val description: String,
            val isDefault: Boolean,
            val createdAt: Long,
            val updatedAt: Long
    )

    override fun toString(): String {
        val builder = StringBuilder()

        /**
         * The header prints totalCount as supplied, so it can differ from cards.size.
         */
        builder.append("Character Cards ($totalCount total):").append('\n')

        if (cards.isEmpty()) {
            builder.append("No cards").append('\n')
        } else {
            cards.forEach { card ->
                val defaultMark = if (card.isDefault) " [Default]" else ""
                builder.append("ID: ${card.id}$defaultMark").append('\n')
                builder.append("Name: ${card.name}").append('\n')
                // Blank or whitespace-only descriptions are omitted rather than printed as an
                // empty label.
                if (card.description.isNotBlank()) {
                    builder.append("Description: ${card.description}").append('\n')
                }
                // Timestamps are printed as raw Long values without formatting.
                builder.append("Created: ${card.createdAt}").append('\n')
                builder.append("Updated: ${card.updatedAt}").append('\n')
                builder.append("---").append('\n')
            }
        }

        /**
         * trim drops the final newline after the last "---" or "No cards" line.
         */
        return builder.toString().trim()
    }
}
