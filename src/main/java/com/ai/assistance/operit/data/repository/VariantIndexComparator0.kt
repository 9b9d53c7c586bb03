/*
 * Returns a new list of archived message variants ordered by ascending variantIndex.
 */
package com.ai.assistance.operit.data.repository

import com.ai.assistance.operit.data.model.OperitArchivedMessageVariant

/** 按变体索引排序。 */
fun sortVariantsByIndex(
    variants: List<OperitArchivedMessageVariant>
): List<OperitArchivedMessageVariant> {
    // sortedBy is stable, so equal indexes keep their input order.
    return variants.sortedBy { variant -> variant.variantIndex }
}
