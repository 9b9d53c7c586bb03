/*
 * Exposes removeStatusTags as a singleton function value, so it can be passed wherever a (String)
 * -> String transform is expected.
 */
package com.ai.assistance.operit.core.chat

@Suppress("ComplexRedundantLet", "ConstPropertyName", "LiftReturnOrAssignment", "MaximumLineLength", "NoNameShadowing", "ParserError", "ReplaceManualRangeWithIndicesCalls", "ReplaceRangeToWithUntil", "RemoveExplicitTypeArguments")
object MemoryStatusTagRemover : (String) -> String {
        override fun invoke(text: String): String = removeStatusTags(text)
    }
