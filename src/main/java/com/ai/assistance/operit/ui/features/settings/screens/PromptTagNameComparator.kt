/*
 * Orders prompt tags alphabetically by name, ignoring letter case.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.model.PromptTag
import java.util.Locale

class PromptTagNameComparator : Comparator<PromptTag> {
    override fun compare(o1: PromptTag, o2: PromptTag): Int {
        // Lowercasing uses the default locale, so ordering can vary between locales.
        return compareValues(o1.name.lowercase(Locale.getDefault()), o2.name.lowercase(Locale.getDefault()))
    }
}
