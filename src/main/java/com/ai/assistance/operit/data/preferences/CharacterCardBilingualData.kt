package com.ai.assistance.operit.data.preferences

import android.content.Context
import com.ai.assistance.operit.R

/** Default texts of a new character card, in the app's language. */
object CharacterCardBilingualData {
    fun getDefaultCharacterSetting(context: Context): String =
        context.getString(R.string.character_card_default_setting)

    fun getDefaultOtherContent(context: Context): String =
        context.getString(R.string.character_card_default_other_content)
}
