/*
 * Content provider over a single SQLite table of call-log rows (contact number, calls id, type) in
 * eab.db. A UriMatcher maps calllog to the whole table and calllog/<id> to one row. query, update
 * and delete narrow by that id, and insert ignores it. Changes notify the request URI, while
 * insert notifies a row URI built from CallLogTable. applyBatch wraps every operation in one
 * transaction. The authority can be swapped at runtime, which also rebuilds the base URI and
 * matcher.
 */
package com.huawei.rcs.call;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class RichAddressBookProvider extends ContentProvider
{
    /**
     * Match code 1 means the whole table; CALL_LOG + 1 (2) means one row addressed by its numeric
     * id.
     */
    private static final int CALL_LOG = 1;
    private static final String DB_NAME = "eab.db";
    private static final String TABLE_NAME_CALLLOG = "eab_calllog";

    /**
     * Mutable through setAuthority; baseUri and uriMatcher are derived from it and must stay in
     * step.
     */
    private static String authority = "com.huawei.rcs.eab";
    private static Uri baseUri = Uri.parse("content://" + authority);

    private DatabaseHelper dbHelper;
    private static UriMatcher uriMatcher;

    static
    {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "calllog", CALL_LOG);
        uriMatcher.addURI(authority, "calllog/#", CALL_LOG + 1);
    }

    protected static Uri getBaseUri()
    {
        return baseUri;
    }

    public static void setAuthority(String auth)
    {
        authority = auth;
        baseUri = Uri.parse("content://" + authority);

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "calllog", CALL_LOG);
        uriMatcher.addURI(authority, "calllog/#", CALL_LOG + 1);
    }
    /**
     * delete item from db by uri
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        int match = uriMatcher.match(uri);

        switch (match)
        {
            case CALL_LOG:
            {
                count = db.delete(TABLE_NAME_CALLLOG, selection, selectionArgs);
                break;
            }
            case CALL_LOG + 1:
            {
                // Path segment 1 is the id: calllog/7 with selection "type=1" gives "_id = 7 AND
                // (type=1)". The parentheses stop an OR in the selection from escaping the id
                // filter.
                String where = "_id" + " = " + uri.getPathSegments().get(1)
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                count = db.delete(TABLE_NAME_CALLLOG, where, selectionArgs);
                break;
            }
            default: throw new IllegalArgumentException("delete unsupportted uri : " + uri);
        }

        // Observers of the request URI are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    /**
     * provider init, called when first access provider
     */
    @Override
    public boolean onCreate()
    {
        // Only constructs the helper; the database file is opened or created on the first
        // getWritableDatabase call.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    /*
     * get data type according to uri
     */
    @Override
    public String getType(Uri uri)
    {
        String itemType;
        // Returns a directory MIME type for the table URI and an item type for an id URI; anything
        // else throws.
        switch (uriMatcher.match(uri))
        {
            case CALL_LOG: {
                itemType = "vnd.android.cursor.dir/com.huawei.rcs.calllog";
                break;
            }
            case CALL_LOG + 1: {
                itemType = "vnd.android.cursor.item/com.huawei.rcs.calllog";
                break;
            }
            default:throw new IllegalArgumentException("getType unsupported uri :  " + uri);
        }

        return itemType;
    }

    /**
     * update db item by current uri
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int update = 0;
        int match = uriMatcher.match(uri);

        switch (match)
        {
            case CALL_LOG: {
                update = db.update(TABLE_NAME_CALLLOG, values, selection, selectionArgs);
                break;
            }
            case CALL_LOG + 1: {
                // Same id-plus-selection clause as in delete.
                String where = "_id" + " = " + uri.getPathSegments().get(1)
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')': "");
                update = db.update(TABLE_NAME_CALLLOG, values, where, selectionArgs);
                break;
            }

            default:throw new IllegalArgumentException("update unsupported uri :  " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);

        return update;
    }

    /**
     * get file descriptor by mode
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        try
        {
            return openFileHelper(uri, mode);
        }
        catch (FileNotFoundException e)
        {
            LogApi.e("RichAddressBookProvider","openFile file not found exception");
            // The original exception is logged and replaced by a new one without its message.
            throw new FileNotFoundException();
        }
    }

    /**
     * insert values to database by uri
     */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        long rowId = -1;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int match = uriMatcher.match(uri);

        // Both match codes insert into the same table; the id in an item URI is ignored, and the
        // new row id picks the result URI.
        if (CALL_LOG == match || (CALL_LOG + 1) == match)
        {
            rowId = db.insert(TABLE_NAME_CALLLOG, null, values);
            if (rowId > 0)
            {
                // The result URI is built on CallLogTable.CONTENT_URI, not on the request URI, and
                // that is the URI notified.
                Uri successUri = ContentUris.withAppendedId(CallLogTable.CONTENT_URI,
                        rowId);
                getContext().getContentResolver().notifyChange(successUri, null);
                return successUri;
            }
        }

        // Reached for an unmatched URI or when insert returns -1, so failures surface as
        // SQLException instead of a null URI.
        throw new SQLException("insert uri : " + uri);
    }
    
    /**
     * complete sql in one transaction
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException
    {
        // The helper hands back the same database object, so the insert, update and delete calls
        // made by super.applyBatch join this transaction. If any of them throws,
        // setTransactionSuccessful is skipped and endTransaction rolls everything back.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try
        {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * query database items by uri
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder)
    {
        Cursor result = null;
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        final int matchNum = uriMatcher.match(uri);
        String rawSortOrder = sortOrder;

        switch (matchNum)
        {
            case CALL_LOG: {
                sqlBuilder.setTables(TABLE_NAME_CALLLOG);
                // With no sort order given, rows come back ordered by contact_number.
                if (TextUtils.isEmpty(sortOrder))
                    rawSortOrder = "contact_number";

                break;
            }
            case CALL_LOG + 1: {
                sqlBuilder.setTables(TABLE_NAME_CALLLOG);
                String id = uri.getPathSegments().get(1);
                // The id clause is appended by the builder and ANDed with the caller's selection
                // when the query is built.
                sqlBuilder.appendWhere("_id" + " = " + id);
                if (TextUtils.isEmpty(sortOrder))
                    rawSortOrder = "contact_number";

                break;
            }
            default: throw new IllegalArgumentException("query unknown uri :  " + uri);
        }

        result = sqlBuilder.query(dbHelper.getWritableDatabase(), projection, selection,
                selectionArgs, null, null, rawSortOrder);

        // Ties the cursor to the request URI, so a notifyChange on that URI from the write methods
        // tells observers to re-query.
        if (null != result)
            result.setNotificationUri(getContext().getContentResolver(), uri);

        return result;
    }

    /**
     * database control methods
     */
    private static final class DatabaseHelper extends SQLiteOpenHelper
    {
        /**
         * Opening a database stored with any other version number calls onUpgrade, which rebuilds
         * the table.
         */
        private static final int DATABASE_VERSION = 11;

        public DatabaseHelper(Context context)
        {
            super(context, DB_NAME, null, DATABASE_VERSION);
        }

        @Override
        public final void onCreate(SQLiteDatabase db)
        {
            createTable(db);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            Cursor cursor = null;

            try
            {
                final String sql = "SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name";
                cursor = db.rawQuery(sql, null);

                while (cursor.moveToNext())
                {
                    String name = cursor.getString(0);

                    if (name.startsWith(TABLE_NAME_CALLLOG))
                    {
                        final String sqlDrop = "DROP TABLE " + name;
                        db.execSQL(sqlDrop);
                    }
                }
            }
            catch (Exception e)
            {
                LogApi.e("RichAddressBookProvider","onUpgrade exception : " + e.getMessage());
            }
            finally
            {
                if (null != cursor)
                    cursor.close();
            }

            createTable(db);
        }

        private static void createTable(SQLiteDatabase db)
        {
            // _id autoincrements, so ids of deleted rows are not reused. The other three columns
            // are free text.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_CALLLOG + " ("
                    + BaseColumns._ID + " integer primary key autoincrement, " +
                    "contact_number" + " TEXT, " +
                    "calls_id" + " TEXT, " +
                    "type" + " TEXT)");
        }
    }
}
