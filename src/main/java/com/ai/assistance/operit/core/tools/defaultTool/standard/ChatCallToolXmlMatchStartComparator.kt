/*
 * Orders ChatCallToolXmlMatch values by ascending start, so sorting places matches that begin
 * earlier before later ones.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

class ChatCallToolXmlMatchStartComparator :
    Comparator<StandardChatManagerTool.ChatCallToolXmlMatch> {
    override fun compare(
        a: StandardChatManagerTool.ChatCallToolXmlMatch,
        b: StandardChatManagerTool.ChatCallToolXmlMatch
    ): Int {
        return compareValues(a.start, b.start)
    }
}
