/*
 * Orders message variants by ascending variantIndex.
 */
package com.ai.assistance.operit.data.repository

import com.ai.assistance.operit.data.model.MessageVariantEntity

class VariantIndexComparator : Comparator<MessageVariantEntity> {
    /**
     * Indexes 2 and 0 give a positive result, so they sort as 0, 2.
     */
    override fun compare(
        first: MessageVariantEntity,
        second: MessageVariantEntity
    ): Int = compareValues(first.variantIndex, second.variantIndex)
}
