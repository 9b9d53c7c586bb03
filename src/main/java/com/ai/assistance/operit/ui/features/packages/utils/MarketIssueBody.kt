package com.ai.assistance.operit.ui.features.packages.utils

/**
 * The body of a market issue (skill or MCP plugin): a description, then one `**Name:** value` line
 * per field (repository, endpoint, version, ...). [build] writes it and [field] / [description]
 * read it back, so what is published parses the same way.
 */
internal object MarketIssueBody {
    private val fieldLine = Regex("""^\s*\*\*([^*]+?):?\*\*:?\s*(.*)$""")
    private val url = Regex("""https?://\S+""")

    fun build(description: String, fields: Map<String, String>): String = buildString {
        append(description.trim())
        fields.filterValues { it.isNotBlank() }.forEach { (name, value) -> append("\n\n**").append(name).append(":** ").append(value.trim()) }
    }

    /** The value of `**[name]:**` (any case), else null. */
    fun field(body: String?, name: String): String? = body.orEmpty().lines().firstNotNullOfOrNull { line ->
        fieldLine.find(line)?.takeIf { it.groupValues[1].trim().equals(name, ignoreCase = true) }?.groupValues?.get(2)?.trim()
    }?.ifBlank { null }

    /** The text outside the field lines. */
    fun description(body: String?): String =
        body.orEmpty().lines().filterNot { fieldLine.matches(it) }.joinToString("\n").trim()

    /** The repository field, else the first link in the body. */
    fun repositoryUrl(body: String?): String =
        (field(body, "Repository") ?: url.find(body.orEmpty())?.value).orEmpty().trimEnd('/', ')', '.')

    /** The account a repository address belongs to: the path segment before the repository name. */
    fun repositoryOwner(repositoryUrl: String): String =
        repositoryUrl.substringAfter("://", "").split('/').drop(1).filter { it.isNotBlank() }.let { it.getOrNull(it.size - 2) }.orEmpty()
}
