package com.ai.assistance.operit.ui.features.settings.components

/** State of the chat history card's last export, import or delete. */
enum class ChatHistoryOperation { IDLE, EXPORTING, EXPORTED, IMPORTING, IMPORTED, DELETING, DELETED, FAILED }

/** State of the character card backup card's last export or import. */
enum class CharacterCardOperation { IDLE, EXPORTING, EXPORTED, IMPORTING, IMPORTED, FAILED }

/** State of the last memory export or import. */
enum class MemoryOperation { IDLE, EXPORTING, EXPORTED, IMPORTING, IMPORTED, FAILED }

/** State of the model config backup card's last export or import. */
enum class ModelConfigOperation { IDLE, EXPORTING, EXPORTED, IMPORTING, IMPORTED, FAILED }
