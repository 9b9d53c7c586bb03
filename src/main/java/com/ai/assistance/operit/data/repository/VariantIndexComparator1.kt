/*
 * Same ascending variantIndex sort as the public version, but private to this file.
 */
package com.ai.assistance.operit.data.repository

import com.ai.assistance.operit.data.model.OperitArchivedMessageVariant

/** 按变体索引排序。 */
private fun sortOtherVariantsByIndex(
    variants: List<OperitArchivedMessageVariant>
): List<OperitArchivedMessageVariant> {
    // The sort is stable, so equal indexes keep their input order.
    return variants.sortedBy { variant -> variant.variantIndex }
}
