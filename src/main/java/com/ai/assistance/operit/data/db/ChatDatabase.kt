/*
 * Stores chats, their messages and each message's alternative variants in three SQLite tables, and
 * exposes them through three DAO classes that share one helper instance. Most DAO writes call
 * notifyChanged, which bumps the changes counter. The observe* flows map each counter value to a
 * fresh query, so collectors get the current list on start and again after each such write.
 * Messages and variants belong to a chat through chat_id. A variant points to its message by
 * chat_id plus message timestamp rather than by row id, so the (chat_id, timestamp) pair is how
 * message updates and variant links find a row.
 */
package com.ai.assistance.operit.data.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.ai.assistance.operit.data.model.ChatEntity
import com.ai.assistance.operit.data.model.MessageEntity
import com.ai.assistance.operit.data.model.MessageVariantEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

/**
 * The app's chat database (chats, messages, message variants) on plain SQLite. Every write bumps
 * [changes], so the observe* flows emit again.
 */
class ChatDatabase private constructor(context: Context) :
    SQLiteOpenHelper(context.applicationContext, DATABASE_NAME, null, VERSION) {

    /**
     * Change counter whose value means nothing beyond being different after each write. A
     * StateFlow emits only on a new value and conflates, so a burst of writes may reach a slow
     * collector as one emission. That is enough, since each emission re-runs the whole query.
     */
    val changes = MutableStateFlow(0L)

    /**
     * The DAOs hold this helper rather than a SQLiteDatabase, so each call fetches
     * readableDatabase or writableDatabase fresh, and all of them share the changes counter.
     */
    val chatDao = ChatDao(this)
    val messageDao = MessageDao(this)
    val chatContentDao = ChatContentDao(this)

    /**
     * Runs only when no database file exists, so it must create the full current schema, including
     * is_favorite; onUpgrade brings older files to the same shape.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE chats (id TEXT PRIMARY KEY NOT NULL, title TEXT NOT NULL, " +
                "created_at INTEGER NOT NULL, updated_at INTEGER NOT NULL, " +
                "input_tokens INTEGER NOT NULL DEFAULT 0, output_tokens INTEGER NOT NULL DEFAULT 0, " +
                "current_window_size INTEGER NOT NULL DEFAULT 0, group_name TEXT, " +
                "display_order INTEGER NOT NULL DEFAULT 0, workspace TEXT, parent_chat_id TEXT, " +
                "character_card_name TEXT, character_group_id TEXT, " +
                "locked INTEGER NOT NULL DEFAULT 0, pinned INTEGER NOT NULL DEFAULT 0)"
        )
        // Message rows are matched in practice by chat_id plus timestamp: content and favourite
        // updates and variant links use that pair, and id only breaks ties in ordering.
        db.execSQL(
            "CREATE TABLE messages (id INTEGER PRIMARY KEY AUTOINCREMENT, chat_id TEXT NOT NULL, " +
                "sender TEXT NOT NULL, content TEXT NOT NULL, timestamp INTEGER NOT NULL, " +
                "order_index INTEGER NOT NULL DEFAULT 0, role_name TEXT NOT NULL DEFAULT '', " +
                "provider TEXT NOT NULL DEFAULT '', model_name TEXT NOT NULL DEFAULT '', " +
                "selected_variant_index INTEGER NOT NULL DEFAULT 0, is_favorite INTEGER NOT NULL DEFAULT 0)"
        )
        // Serves the chat_id filter together with the timestamp ordering and ranges used by nearly
        // every message query below.
        db.execSQL("CREATE INDEX index_messages_chat_id_timestamp ON messages (chat_id, timestamp)")
        // No foreign key or index here. A variant belongs to the message of the same chat_id whose
        // timestamp equals message_timestamp, and variant_index tells the alternatives apart.
        db.execSQL(
            "CREATE TABLE message_variants (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "chat_id TEXT NOT NULL, message_timestamp INTEGER NOT NULL, " +
                "variant_index INTEGER NOT NULL, content TEXT NOT NULL)"
        )
    }

    /**
     * A version 1 file gets the is_favorite column with default 0, so existing messages read as
     * not favourite; files already at version 2 are left as they are.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 2) db.execSQL("ALTER TABLE messages ADD COLUMN is_favorite INTEGER NOT NULL DEFAULT 0")
    }

    /**
     * Called by the DAOs after writes; collectors of the observe* flows re-run their queries on
     * the new value.
     */
    internal fun notifyChanged() {
        changes.value = changes.value + 1
    }

    companion object {
        const val DATABASE_NAME = "app_database"
        private const val VERSION = 2

        /**
         * Volatile so the unlocked first read in getInstance sees an instance published by another
         * thread.
         */
        @Volatile private var instance: ChatDatabase? = null

        /**
         * Double-checked locking: the fast path skips the lock once an instance exists, and the
         * second check inside the lock stops two threads from each building a helper.
         */
        fun getInstance(context: Context): ChatDatabase =
            instance ?: synchronized(this) {
                instance ?: ChatDatabase(context).also { instance = it }
            }

        /** Closes the open database (before a backup restore replaces its file). */
        fun closeInstance() {
            // Clearing instance under the same lock means the next getInstance builds a new
            // helper, which opens whatever file is at DATABASE_NAME when first used.
            synchronized(this) {
                instance?.close()
                instance = null
            }
        }
    }
}

/**
 * SQL NULL comes back as Kotlin null rather than an empty string; a column name missing from the
 * result throws IllegalArgumentException.
 */
private fun Cursor.str(name: String): String? = getColumnIndexOrThrow(name).let { if (isNull(it)) null else getString(it) }
private fun Cursor.long(name: String): Long = getLong(getColumnIndexOrThrow(name))
private fun Cursor.int(name: String): Int = getInt(getColumnIndexOrThrow(name))

/**
 * use closes the cursor even if row throws. count pre-sizes the list, and the loop starts before
 * the first row, so an empty result gives an empty list.
 */
private inline fun <T> Cursor.readAll(row: (Cursor) -> T): List<T> = use {
    val list = ArrayList<T>(count)
    while (moveToNext()) list.add(row(this))
    list
}

class ChatDao internal constructor(private val db: ChatDatabase) {

    /**
     * id is NOT NULL in the schema, so the !! holds for rows of this table; a NULL title becomes
     * empty, and the nullable columns stay null.
     */
    private fun toEntity(c: Cursor) = ChatEntity(
        id = c.str("id")!!,
        title = c.str("title").orEmpty(),
        createdAt = c.long("created_at"),
        updatedAt = c.long("updated_at"),
        inputTokens = c.int("input_tokens"),
        outputTokens = c.int("output_tokens"),
        currentWindowSize = c.int("current_window_size"),
        group = c.str("group_name"),
        displayOrder = c.long("display_order"),
        workspace = c.str("workspace"),
        parentChatId = c.str("parent_chat_id"),
        characterCardName = c.str("character_card_name"),
        characterGroupId = c.str("character_group_id"),
        locked = c.int("locked") != 0,
        pinned = c.int("pinned") != 0
    )

    /**
     * Pinned chats come first, then ascending display_order, then the most recently updated; for
     * example, two unpinned chats that both have order 0 are listed newest updated_at first.
     */
    fun getAllChats(): List<ChatEntity> =
        db.readableDatabase.rawQuery(
            "SELECT * FROM chats ORDER BY pinned DESC, display_order ASC, updated_at DESC", null
        ).readAll(::toEntity)

    /**
     * id is the primary key, so the list has at most one entry; an unknown id gives null.
     */
    fun getChatById(id: String): ChatEntity? =
        db.readableDatabase.rawQuery("SELECT * FROM chats WHERE id = ?", arrayOf(id)).readAll(::toEntity).firstOrNull()

    /**
     * Chats whose parent_chat_id is this id, oldest first.
     */
    fun getBranches(parentChatId: String): List<ChatEntity> =
        db.readableDatabase.rawQuery(
            "SELECT * FROM chats WHERE parent_chat_id = ? ORDER BY created_at ASC", arrayOf(parentChatId)
        ).readAll(::toEntity)

    /**
     * Emits the full list right away for the counter's current value, and again after every
     * notified change from any DAO, message writes included.
     */
    fun observeAllChats(): Flow<List<ChatEntity>> = db.changes.map { getAllChats() }

    /**
     * Like observeAllChats, it re-runs getBranches on every counter change.
     */
    fun observeBranches(parentChatId: String): Flow<List<ChatEntity>> = db.changes.map { getBranches(parentChatId) }

    /**
     * With CONFLICT_REPLACE, any row with this id is removed and the new one inserted, so every
     * column is taken from the entity and null fields become NULL.
     */
    fun insertOrReplace(chat: ChatEntity) {
        val v = ContentValues().apply {
            put("id", chat.id); put("title", chat.title)
            put("created_at", chat.createdAt); put("updated_at", chat.updatedAt)
            put("input_tokens", chat.inputTokens); put("output_tokens", chat.outputTokens)
            put("current_window_size", chat.currentWindowSize); put("group_name", chat.group)
            put("display_order", chat.displayOrder); put("workspace", chat.workspace)
            put("parent_chat_id", chat.parentChatId); put("character_card_name", chat.characterCardName)
            put("character_group_id", chat.characterGroupId)
            put("locked", if (chat.locked) 1 else 0); put("pinned", if (chat.pinned) 1 else 0)
        }
        db.writableDatabase.insertWithOnConflict("chats", null, v, SQLiteDatabase.CONFLICT_REPLACE)
        // Notifies whatever row id the insert returned.
        db.notifyChanged()
    }

    /**
     * The keys in values must be column names of chats. Returns the number of rows changed, 0 for
     * an unknown id, and notifies only when that number is non-zero.
     */
    fun update(id: String, values: ContentValues): Int {
        val n = db.writableDatabase.update("chats", values, "id = ?", arrayOf(id))
        if (n > 0) db.notifyChanged()
        return n
    }

    /** Deletes the chat with its messages and variants unless it is locked. */
    fun deleteUnlocked(id: String): Boolean {
        // The chat row, its messages and its variants are deleted in one transaction, so all three
        // deletes are committed together or not at all.
        val w = db.writableDatabase
        w.beginTransaction()
        try {
            // The locked = 0 condition makes a locked chat match nothing: n stays 0, its messages
            // and variants are kept, and false is returned.
            val n = w.delete("chats", "id = ? AND locked = 0", arrayOf(id))
            if (n > 0) {
                w.delete("messages", "chat_id = ?", arrayOf(id))
                w.delete("message_variants", "chat_id = ?", arrayOf(id))
            }
            // Marking success before endTransaction in finally commits the deletes; an exception
            // skips this line, and endTransaction then rolls them back.
            w.setTransactionSuccessful()
            if (n > 0) db.notifyChanged()
            return n > 0
        } finally {
            w.endTransaction()
        }
    }

    /** Ids of unlocked chats bound to the card (null = chats bound to no card). */
    fun getUnlockedChatIdsByCharacterCard(name: String?): List<String> {
        // NULL needs its own query because character_card_name = NULL is never true in SQL.
        val c = if (name == null) {
            db.readableDatabase.rawQuery("SELECT id FROM chats WHERE character_card_name IS NULL AND locked = 0", null)
        } else {
            db.readableDatabase.rawQuery("SELECT id FROM chats WHERE character_card_name = ? AND locked = 0", arrayOf(name))
        }
        // Column 0 is id, the only selected column.
        return c.readAll { it.getString(0) }
    }

    /**
     * Shared by the binding methods: sets one text column on every row that matches where, and
     * notifies only if a row changed.
     */
    private fun updateWhere(column: String, value: String, where: String, args: Array<String>?): Int {
        val n = db.writableDatabase.update("chats", ContentValues().apply { put(column, value) }, where, args)
        if (n > 0) db.notifyChanged()
        return n
    }

    /**
     * Only chats with no card get this one; chats bound to another card keep theirs.
     */
    fun assignCharacterCardToUnbound(name: String): Int =
        updateWhere("character_card_name", name, "character_card_name IS NULL", null)

    /**
     * Moves every chat bound to source over to target; returns 0 when no chat was bound to source.
     */
    fun renameCharacterCardBinding(source: String, target: String): Int =
        updateWhere("character_card_name", target, "character_card_name = ?", arrayOf(source))

    /**
     * Same rules as the two card methods, applied to character_group_id.
     */
    fun assignCharacterGroupToUnbound(id: String): Int =
        updateWhere("character_group_id", id, "character_group_id IS NULL", null)

    fun renameCharacterGroupBinding(source: String, target: String): Int =
        updateWhere("character_group_id", target, "character_group_id = ?", arrayOf(source))
}

class MessageDao internal constructor(private val db: ChatDatabase) {

    /**
     * MAX over zero matching rows still returns one row holding NULL, which the isNull check turns
     * into null.
     */
    private fun maxTimestamp(sql: String, args: Array<String>): Long? =
        db.readableDatabase.rawQuery(sql, args).use { c ->
            if (c.moveToFirst() && !c.isNull(0)) c.getLong(0) else null
        }

    /**
     * Summary messages are the rows whose sender is 'summary'.
     */
    fun getLatestSummaryTimestamp(chatId: String): Long? =
        maxTimestamp("SELECT MAX(timestamp) FROM messages WHERE chat_id = ? AND sender = 'summary'", arrayOf(chatId))

    /**
     * Strictly earlier than timestamp: with summaries at 100 and 200, a bound of 200 gives 100.
     */
    fun getLatestSummaryTimestampBefore(chatId: String, timestamp: Long): Long? =
        maxTimestamp(
            "SELECT MAX(timestamp) FROM messages WHERE chat_id = ? AND sender = 'summary' AND timestamp < ?",
            arrayOf(chatId, timestamp.toString())
        )

    /**
     * Inclusive bound: with summaries at 100 and 200, a bound of 200 gives 200, and a bound of 50
     * gives null.
     */
    fun getLatestSummaryTimestampUpTo(chatId: String, timestamp: Long): Long? =
        maxTimestamp(
            "SELECT MAX(timestamp) FROM messages WHERE chat_id = ? AND sender = 'summary' AND timestamp <= ?",
            arrayOf(chatId, timestamp.toString())
        )

    /** [escapedQuery] has `\`, `%` and `_` escaped with a backslash. */
    fun searchChatIdsByContent(escapedQuery: String): List<String> =
        db.readableDatabase.rawQuery(
            "SELECT DISTINCT chat_id FROM messages WHERE content LIKE '%' || ? || '%' ESCAPE '\\'",
            arrayOf(escapedQuery)
        ).readAll { it.getString(0) }

    /**
     * Leaves id to AUTOINCREMENT and returns the new row id, or -1 when the insert fails; notifies
     * in both cases.
     */
    fun insert(message: MessageEntity): Long {
        val v = ContentValues().apply {
            put("chat_id", message.chatId); put("sender", message.sender); put("content", message.content)
            put("timestamp", message.timestamp); put("order_index", message.orderIndex)
            put("role_name", message.roleName); put("provider", message.provider)
            put("model_name", message.modelName); put("selected_variant_index", message.selectedVariantIndex)
            put("is_favorite", if (message.isFavorite) 1 else 0)
        }
        val id = db.writableDatabase.insert("messages", null, v)
        db.notifyChanged()
        return id
    }

    /** Replaces the content of the message with this timestamp; false when there is none. */
    fun updateContent(chatId: String, timestamp: Long, content: String): Boolean {
        // Matches chat_id and timestamp, so every message of the chat with that exact timestamp
        // gets the new content; returns true when at least one row was changed.
        val n = db.writableDatabase.update(
            "messages", ContentValues().apply { put("content", content) },
            "chat_id = ? AND timestamp = ?", arrayOf(chatId, timestamp.toString())
        )
        if (n > 0) db.notifyChanged()
        return n > 0
    }

    /** Marks the message with this timestamp as a favourite or not. */
    fun updateFavorite(chatId: String, timestamp: Long, isFavorite: Boolean) {
        // Uses the same chat_id and timestamp match as updateContent; when no row matches, nothing
        // changes and no notification is sent.
        val n = db.writableDatabase.update(
            "messages", ContentValues().apply { put("is_favorite", if (isFavorite) 1 else 0) },
            "chat_id = ? AND timestamp = ?", arrayOf(chatId, timestamp.toString())
        )
        if (n > 0) db.notifyChanged()
    }

    /**
     * Returns only the count of deleted messages. The chat's variants are deleted too, and
     * observers are notified even when nothing was deleted.
     */
    fun deleteMessagesForChat(chatId: String): Int {
        val n = db.writableDatabase.delete("messages", "chat_id = ?", arrayOf(chatId))
        db.writableDatabase.delete("message_variants", "chat_id = ?", arrayOf(chatId))
        db.notifyChanged()
        return n
    }

    /**
     * Does not call notifyChanged, so observers re-query only at the next write that does. Returns
     * the row id, or -1 on failure.
     */
    fun insertVariant(variant: MessageVariantEntity): Long {
        val v = ContentValues().apply {
            put("chat_id", variant.chatId); put("message_timestamp", variant.messageTimestamp)
            put("variant_index", variant.variantIndex); put("content", variant.content)
        }
        return db.writableDatabase.insert("message_variants", null, v)
    }

    /**
     * No ORDER BY, so row order is not defined. Variants of all the chat's messages come back
     * together; message_timestamp and variant_index tell them apart.
     */
    fun getVariantsForChat(chatId: String): List<MessageVariantEntity> =
        db.readableDatabase.rawQuery(
            "SELECT * FROM message_variants WHERE chat_id = ?", arrayOf(chatId)
        ).readAll { c ->
            MessageVariantEntity(
                id = c.long("id"), chatId = c.str("chat_id")!!, messageTimestamp = c.long("message_timestamp"),
                variantIndex = c.int("variant_index"), content = c.str("content").orEmpty()
            )
        }
}

class ChatContentDao internal constructor(private val db: ChatDatabase) {

    /**
     * Empty strings stand in for NULL text columns; chat_id is NOT NULL in the schema.
     */
    private fun toEntity(c: Cursor) = MessageEntity(
        id = c.long("id"),
        chatId = c.str("chat_id")!!,
        sender = c.str("sender").orEmpty(),
        content = c.str("content").orEmpty(),
        timestamp = c.long("timestamp"),
        orderIndex = c.int("order_index"),
        roleName = c.str("role_name").orEmpty(),
        provider = c.str("provider").orEmpty(),
        modelName = c.str("model_name").orEmpty(),
        selectedVariantIndex = c.int("selected_variant_index"),
        isFavorite = c.int("is_favorite") != 0
    )

    /**
     * Null columns selects every column. limit is passed as SQL LIMIT text, either "n" or
     * "offset,n".
     */
    private fun query(where: String, args: Array<String>, order: String, limit: String? = null): List<MessageEntity> =
        db.readableDatabase.query("messages", null, where, args, null, null, order, limit).readAll(::toEntity)

    /**
     * id breaks ties between messages with the same timestamp, so pages over equal timestamps keep
     * a fixed order.
     */
    private val asc = "timestamp ASC, id ASC"
    private val desc = "timestamp DESC, id DESC"

    fun getMessagesForChat(chatId: String) = query("chat_id = ?", arrayOf(chatId), asc)

    /**
     * The oldest limit messages, oldest first.
     */
    fun getMessagesForChatAsc(chatId: String, limit: Int) = query("chat_id = ?", arrayOf(chatId), asc, "$limit")

    /**
     * The newest limit messages, newest first.
     */
    fun getMessagesForChatDesc(chatId: String, limit: Int) = query("chat_id = ?", arrayOf(chatId), desc, "$limit")

    /**
     * SQLite reads "offset,limit" as skip offset rows, then take limit rows; offset 20 with limit
     * 10 gives the 21st to 30th oldest messages.
     */
    fun getMessagesForChatAscRange(chatId: String, offset: Int, limit: Int) =
        query("chat_id = ?", arrayOf(chatId), asc, "$offset,$limit")

    /**
     * The same window, counted from the newest message.
     */
    fun getMessagesForChatDescRange(chatId: String, offset: Int, limit: Int) =
        query("chat_id = ?", arrayOf(chatId), desc, "$offset,$limit")

    /**
     * For paging backwards: the limit newest messages strictly older than the given timestamp,
     * newest first.
     */
    fun getMessagesForChatBeforeTimestampExclusiveDesc(chatId: String, beforeTimestampExclusive: Long, limit: Int) =
        query("chat_id = ? AND timestamp < ?", arrayOf(chatId, beforeTimestampExclusive.toString()), desc, "$limit")

    /** Messages from the summary (included) on, before / up to the given bounds; null bounds are open. */
    fun getMessagesForChatInRangeAsc(
        chatId: String,
        summaryTimestamp: Long?,
        beforeTimestampExclusive: Long?,
        upToTimestampInclusive: Long?
    ): List<MessageEntity> {
        // Each non-null bound adds one clause and one argument in the same order, which keeps the
        // ? placeholders and args aligned. For example, summary 100 and before 300 give chat_id =
        // ? AND timestamp >= ? AND timestamp < ? with args [id, 100, 300].
        val where = StringBuilder("chat_id = ?")
        val args = mutableListOf(chatId)
        summaryTimestamp?.let { where.append(" AND timestamp >= ?"); args.add(it.toString()) }
        beforeTimestampExclusive?.let { where.append(" AND timestamp < ?"); args.add(it.toString()) }
        upToTimestampInclusive?.let { where.append(" AND timestamp <= ?"); args.add(it.toString()) }
        return query(where.toString(), args.toTypedArray(), asc)
    }
}
