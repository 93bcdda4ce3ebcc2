/*
 * Keeps queued mails in one SQLite table and exposes query, insert, update and delete on it
 * through the ContentProvider interface. Only insert looks at the uri, appending the new row id to
 * it. Every other call ignores the uri and acts on the whole table, narrowed only by the given
 * selection. The helper is built in onCreate and opens the database file on first access.
 */
package cz.briretia.smsforwarder.provider2

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri

/**
 * The queue of mails to send (EmailsContract), kept in SQLite.
 */
class EmailsProvider : ContentProvider() {
    /**
     * Set in onCreate, which the system calls before any other provider method.
     */
    private lateinit var helper: SQLiteOpenHelper

    override fun onCreate(): Boolean {
        helper = object : SQLiteOpenHelper(context, "emails.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                // AUTOINCREMENT means an id handed out by insert is never reused, even after that
                // row is deleted.
                db.execSQL("CREATE TABLE $TABLE (${EmailsContract.Emails._ID} INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "${EmailsContract.Emails.COLUMN_DATE} INTEGER, ${EmailsContract.Emails.COLUMN_SUBJECT} TEXT, " +
                        "${EmailsContract.Emails.COLUMN_BODY} TEXT)")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
            helper.readableDatabase.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder)

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 when the row could not be inserted, and
     * that number is appended as it is.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri =
            ContentUris.withAppendedId(uri, helper.writableDatabase.insert(TABLE, null, values))

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
            helper.writableDatabase.update(TABLE, values, selection, selectionArgs)

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
            helper.writableDatabase.delete(TABLE, selection, selectionArgs)

    /**
     * No MIME type is reported for any uri.
     */
    override fun getType(uri: Uri): String? = null

    private companion object {
        const val TABLE = "emails"
    }
}
