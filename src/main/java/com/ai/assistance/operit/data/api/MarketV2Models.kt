/*
 * Serializable data classes for the JSON that the market v2 backend sends and takes: entries with
 * their versions, assets, stats and reactions, comments, notifications, publisher listings, and
 * the bodies for publishing, new versions, edits, comments, reactions and sessions. Most response
 * classes give every field a default, so kotlinx.serialization fills a key the server leaves out
 * with an empty string, zero, false, null or an empty list. Request classes such as the
 * new-version, update and comment bodies leave some fields without defaults, so callers must
 * always supply them.
 */
package com.ai.assistance.operit.data.api

import kotlinx.serialization.Serializable

/** A market account (publisher, author or commenter) as the market v2 backend names it. */
@Serializable
data class MarketV2User(
    val id: String = "",
    val login: String = "",
    val avatarUrl: String? = null
)

/**
 * likes is nullable while downloads defaults to 0, so a missing likes count decodes as null and
 * stays distinct from zero likes.
 */
@Serializable
data class MarketV2EntryStats(
    val likes: Int? = null,
    val downloads: Int = 0
)

/** One reaction kind on an entry and how many gave it. */
@Serializable
data class MarketV2Reaction(
    val reaction: String = "",
    val content: String = "",
    val total: Int = 0
)

/**
 * The supported app version bounds are plain strings; when the server omits them they decode as
 * empty strings.
 */
@Serializable
data class MarketV2Version(
    val version: String = "",
    val changelog: String = "",
    val minSupportedAppVersion: String = "",
    val maxSupportedAppVersion: String = ""
)

/** Repository-published (skill / MCP) version data: product code and install config. */
@Serializable
data class MarketV2RepoVersion(
    val repositoryUrl: String = "",
    val productCode: String = "",
    val installConfig: String = ""
)

/** Downloadable artifact of a version (script / package). */
@Serializable
data class MarketV2Asset(
    val id: String = "",
    val name: String = "",
    val url: String = "",
    val size: Long = 0,
    val sha256: String = ""
)

/**
 * The full entry as the backend returns it. The nested publisher, author, repoVersion, asset and
 * stats objects are null when absent, and publisherId and authorId are separate string fields next
 * to them.
 */
@Serializable
data class MarketV2Entry(
    val id: String = "",
    val type: String = "",
    val title: String = "",
    val description: String = "",
    val detail: String = "",
    val category: String = "",
    val repositoryUrl: String = "",
    val status: String = "",
    val allowPublicUpdates: Boolean = false,
    val publisher: MarketV2User? = null,
    val author: MarketV2User? = null,
    val publisherId: String = "",
    val authorId: String = "",
    val latestVersion: String = "",
    val versions: List<MarketV2Version> = emptyList(),
    val repoVersion: MarketV2RepoVersion? = null,
    val asset: MarketV2Asset? = null,
    val stats: MarketV2EntryStats? = null,
    val reactions: List<MarketV2Reaction> = emptyList(),
    val updatedAt: String? = null,
    val publishedAt: String? = null,
    val createdAt: String? = null
)

/**
 * ok defaults to false, so a body without that key decodes as not ok and item as null.
 */
@Serializable
data class MarketV2EntryAssetResponse(
    val ok: Boolean = false,
    val item: MarketV2Asset? = null
)

/**
 * Both item and entry are declared, so the entry decodes whichever of the two keys the response
 * uses.
 */
@Serializable
data class MarketV2EntryResponse(
    val ok: Boolean = false,
    val item: MarketV2Entry? = null,
    val entry: MarketV2Entry? = null
)

@Serializable
data class MarketV2EntriesResponse(
    val ok: Boolean = false,
    val items: List<MarketV2Entry> = emptyList()
)

/**
 * read defaults to false, so a notification without that key counts as unread.
 */
@Serializable
data class MarketV2Notification(
    val id: String = "",
    val type: String = "",
    val entryId: String = "",
    val message: String = "",
    val read: Boolean = false,
    val createdAt: String? = null
)

@Serializable
data class MarketV2NotificationsResponse(
    val items: List<MarketV2Notification> = emptyList()
)

/** A publisher's entry as listed on the manage and author pages; relation is "owner" or "contributor". */
@Serializable
data class MarketV2PublisherEntrySummary(
    val id: String = "",
    val type: String = "",
    val title: String = "",
    val status: String = "",
    val relation: String = "",
    val updatedAt: String? = null,
    val createdAt: String? = null
)

/**
 * The list defaults to empty, so a body without an entries key decodes as an empty list.
 */
@Serializable
data class MarketV2PublisherEntriesResponse(
    val entries: List<MarketV2PublisherEntrySummary> = emptyList()
)

/** A static publisher shard: several authors' entry lists, keyed by author id. */
@Serializable
data class MarketV2PublisherShardResponse(
    val authors: Map<String, MarketV2PublisherEntriesResponse> = emptyMap()
)

/**
 * Every field is nullable and defaults to null, so a patch can carry only the fields being
 * changed.
 */
@Serializable
data class MarketV2NewVersionEntryPatch(
    val title: String? = null,
    val description: String? = null,
    val detail: String? = null,
    val category: String? = null,
    val allowPublicUpdates: Boolean? = null
)

/** A new entry, or the version part of a new version. */
@Serializable
data class MarketV2PublishRequest(
    val type: String = "",
    val title: String = "",
    val description: String = "",
    val detail: String = "",
    val category: String = "",
    val allowPublicUpdates: Boolean = false,
    val version: MarketV2Version = MarketV2Version(),
    val repoVersion: MarketV2RepoVersion? = null,
    val asset: MarketV2Asset? = null
)

/**
 * entryPatch and version have no defaults and must always be given; repoVersion and asset are
 * optional.
 */
@Serializable
data class MarketV2NewVersionRequest(
    val entryPatch: MarketV2NewVersionEntryPatch,
    val version: MarketV2Version,
    val repoVersion: MarketV2RepoVersion? = null,
    val asset: MarketV2Asset? = null
)

/**
 * Like the entry response, the updated entry may arrive under item or under entry.
 */
@Serializable
data class MarketV2NewVersionResponse(
    val ok: Boolean = false,
    val item: MarketV2Entry? = null,
    val entry: MarketV2Entry? = null
)

/**
 * Every field is required, because an edit always sends the whole editable set. toPendingEntry
 * copies these five fields into an entry with status "pending"; the fields not covered keep the
 * entry defaults, for example type "" and no versions.
 */
@Serializable
data class MarketV2EntryUpdateRequest(
    val title: String,
    val description: String,
    val detail: String,
    val category: String,
    val allowPublicUpdates: Boolean
) {
    /** The entry as it will read once the server applies the edit (shown while it is reviewed). */
    fun toPendingEntry(entryId: String): MarketV2Entry = MarketV2Entry(
        id = entryId,
        title = title,
        description = description,
        detail = detail,
        category = category,
        allowPublicUpdates = allowPublicUpdates,
        status = "pending"
    )
}

/**
 * The published entry may arrive under item or under entry.
 */
@Serializable
data class MarketV2PublishResponse(
    val ok: Boolean = false,
    val item: MarketV2Entry? = null,
    val entry: MarketV2Entry? = null
)

@Serializable
data class MarketV2Comment(
    val id: String = "",
    val entryId: String = "",
    val body: String = "",
    val author: MarketV2User? = null,
    val createdAt: String? = null
)

@Serializable
data class MarketV2CommentsResponse(
    val items: List<MarketV2Comment> = emptyList()
)

@Serializable
data class MarketV2CommentRequest(val body: String)

@Serializable
data class MarketV2ReactionRequest(val reaction: String)

@Serializable
data class MarketV2SessionRequest(val githubToken: String)

/**
 * A missing token decodes as an empty string and a missing expiresAt as 0.
 */
@Serializable
data class MarketV2SessionResponse(val token: String = "", val expiresAt: Long = 0)
