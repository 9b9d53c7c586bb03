/*
 * Gson type token that keeps the List<ChatHistory> element type for parsing.
 */
package com.ai.assistance.operit.data.repository

import com.ai.assistance.operit.data.model.ChatHistory
import com.google.gson.reflect.TypeToken

class ParseLegacyOperitChatHistoriesType :
    TypeToken<List<ChatHistory>>()
