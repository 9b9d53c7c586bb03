/*
 * Holds a package's mutable hit count and the fixed position where it was first seen, which the
 * comparators use as sort keys.
 */
package com.ai.assistance.operit.core.chat

@Suppress("ComplexRedundantLet", "ConstPropertyName", "LiftReturnOrAssignment", "MaximumLineLength", "NoNameShadowing", "ParserError", "ReplaceManualRangeWithIndicesCalls", "ReplaceRangeToWithUntil", "RemoveExplicitTypeArguments")
data class PackageUsageCounter(var count: Int, val firstSeenOrder: Int)
