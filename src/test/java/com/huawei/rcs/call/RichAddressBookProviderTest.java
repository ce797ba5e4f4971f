/*
 * Robolectric tests of the eab content provider's calllog address. Every insert, query, update and
 * delete goes through the ContentResolver, the way other code would reach it, and numbers() reads
 * the results back. One test plants an older eab.db with a different eab_calllog table to check
 * the upgrade. Another checks that unknown addresses throw.
 */
package com.huawei.rcs.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.beltatra.ygoth.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class RichAddressBookProviderTest extends AppTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final Uri calllog = Uri.parse("content://com.huawei.rcs.eab/calllog");

    /**
     * calls_id is built from the number, so rows differ only by number and type.
     */
    private Uri insert(String number, String type) {
        ContentValues values = new ContentValues();
        values.put("contact_number", number);
        values.put("calls_id", "id-" + number);
        values.put("type", type);
        return resolver.insert(calllog, values);
    }

    /**
     * Joins each row's contact_number with spaces in cursor order and closes the cursor; an empty
     * result gives "".
     */
    private String numbers(Cursor cursor) {
        StringBuilder numbers = new StringBuilder();
        while (cursor.moveToNext()) {
            numbers.append(cursor.getString(cursor.getColumnIndexOrThrow("contact_number"))).append(' ');
        }
        cursor.close();
        return numbers.toString().trim();
    }

    @Test
    public void callLogIsInsertedQueriedUpdatedAndDeleted() {
        // Inserted first, so it gets row id 1 and its Uri is CONTENT_URI with 1 appended.
        Uri second = insert("5550200", "in");
        Uri first = insert("5550100", "out");
        insert("5550300", "in");

        assertEquals(ContentUris.withAppendedId(CallLogTable.CONTENT_URI, 1), second);
        // With no sort order given, the rows do not come back in insertion order: 5550100 was
        // inserted second but comes first.
        assertEquals("5550100 5550200 5550300", numbers(resolver.query(calllog, null, null, null, null)));
        assertEquals("5550300 5550200", numbers(resolver.query(calllog, null, "type = ?",
                new String[] {"in"}, "contact_number DESC")));
        // A row Uri limits the query to that one row.
        assertEquals("5550100", numbers(resolver.query(first, null, null, null, null)));

        ContentValues values = new ContentValues();
        values.put("type", "missed");
        // On a row Uri the selection is added to the id, so the second row, still "in", updates
        // and the first row, "out", does not.
        assertEquals(1, resolver.update(second, values, "type = ?", new String[] {"in"}));
        assertEquals(0, resolver.update(first, values, "type = ?", new String[] {"in"}));
        // By now only 5550300 is still "in", so the whole-table update changes 1 row.
        assertEquals(1, resolver.update(calllog, values, "type = ?", new String[] {"in"}));

        assertEquals(1, resolver.delete(first, null, null));
        // Both remaining rows are now "missed", so both are deleted.
        assertEquals(2, resolver.delete(calllog, "type = ?", new String[] {"missed"}));
        assertEquals("", numbers(resolver.query(calllog, null, null, null, null)));
    }

    @Test
    public void upgradeReplacesAnOldCallLogTable() {
        // eab.db is written before the provider opens it, so the provider finds version 10 with
        // the old two-column table.
        File path = RuntimeEnvironment.getApplication().getDatabasePath("eab.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE eab_calllog (_id integer primary key, number TEXT)");
        old.setVersion(10);
        old.close();

        // The insert can only succeed if the upgrade replaced the old table, because
        // contact_number and calls_id are not among that table's columns.
        insert("5550100", "out");

        assertEquals("5550100", numbers(resolver.query(calllog, null, null, null, null)));
    }

    @Test
    public void unknownAddressesAreRefused() {
        // contacts is not a known path under this authority.
        Uri unknown = Uri.parse("content://com.huawei.rcs.eab/contacts");
        try {
            resolver.query(unknown, null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("query unknown uri"));
        }
        try {
            resolver.delete(unknown, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("delete"));
        }
    }
}
