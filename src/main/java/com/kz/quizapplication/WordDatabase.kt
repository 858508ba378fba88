/*
 * Wraps the bundled SQLite quiz data. On first construction it copies the words.db asset into the
 * app's database path, and after that every query goes to the noun table through the helper's
 * writable database. MainActivity uses it to count rows, read one word with its picture and credit
 * columns, read bare words for wrong choices, and store or clear each word's counter and
 * answerCounter.
 */
package com.kz.quizapplication

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class WordDatabase(private val context: Context) : SQLiteOpenHelper(context, "words_local", null, 1) {

    /**
     * Runs before any query opens the helper, so SQLiteOpenHelper finds the copied asset at
     * version 1; an existing file is never replaced.
     */
    init {
        val dbFile = context.getDatabasePath("words_local")
        if (!dbFile.exists()) {
            // 一度データベースをオブジェクトで開くことでデータベースファイルを作成(assetにファイルコピー時の下準備)
            try {
                context.openOrCreateDatabase("words_local", Context.MODE_PRIVATE, null)
                        .close()
                // The asset's bytes overwrite the empty file that was just created.
                copyDbFromAsset(dbFile)
            } catch (e: IOException) {
                // Any IOException while opening or copying becomes an unchecked RuntimeException,
                // so construction fails.
                throw RuntimeException("Error open db")
            }

        }
    }

    override fun onCreate(db: SQLiteDatabase?) {
        super.onOpen(db)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        TODO("not implemented")
    }

    private fun copyDbFromAsset(dbFile: File) {
        val inputStream = context.assets.open("words.db")
        val outputStream = FileOutputStream(dbFile)
        inputStream.copyTo(outputStream)
        outputStream.close()
        outputStream.flush()
        inputStream.close()
    }

    fun rowCount(): Long {
        // queryNumEntries counts every row of noun; MainActivity turns this count into the ids 0
        // until the count.
        return DatabaseUtils.queryNumEntries(this.writableDatabase, "noun")
    }

    /**
     * Reads the first row with the given id. MainActivity reads the map by these keys and casts
     * counter and answerCounter to Int.
     */
    fun selectWordStringAndPic(id: Int): Map<String, Any> {
        val db = this.writableDatabase
        val query = ("select * from noun where id = $id")
        val cursor = db.rawQuery(query, null)
        cursor.moveToFirst()
        val word = cursor.getString(cursor.getColumnIndex("word"))
        val picId = cursor.getString(cursor.getColumnIndex("pictureId"))
        val count = cursor.getInt(cursor.getColumnIndex("counter"))
        val answerCount = cursor.getInt(cursor.getColumnIndex("answerCounter"))
        val title = cursor.getString(cursor.getColumnIndex("title"))
        val author = cursor.getString(cursor.getColumnIndex("author"))
        val authorUrl = cursor.getString(cursor.getColumnIndex("authorUrl"))
        val originalUrl = cursor.getString(cursor.getColumnIndex("originalUrl"))

        val result = mapOf("word" to word,"picId" to picId, "counter" to count, "answerCounter" to answerCount,
                "title" to title, "author" to author, "authorUrl" to authorUrl, "originalUrl" to originalUrl)
        cursor.close()
        return result
    }

    /**
     * Does the same lookup as selectWordStringAndPic but returns only the word, which is used for
     * the wrong choices.
     */
    fun selectWordString(id: Int): String {
        val db = this.writableDatabase
        val query = ("select * from noun where id = $id")
        val cursor = db.rawQuery(query, null)
        cursor.moveToFirst()
        val word = cursor.getString(cursor.getColumnIndex("word"))
        cursor.close()
        return word
    }

    /**
     * Overwrites both counters for the row with this id; callers pass the new totals, not
     * increments.
     */
    fun addScore(id: Int, counter: Int, answerCounter: Int) {
        val contentValues = ContentValues()
        contentValues.put("counter", counter)
        contentValues.put("answerCounter", answerCounter)
        val db = writableDatabase
        db.update("noun", contentValues, "id = $id", null)
        contentValues.clear()
    }

    fun resetScore() {
        val contentValues = ContentValues()
        contentValues.put("counter", 0)
        contentValues.put("answerCounter", 0)
        val db = writableDatabase
        // A null where clause matches every row, so every word goes back to counter 0 and
        // answerCounter 0.
        db.update("noun", contentValues, null, null)
        contentValues.clear()
    }
}
