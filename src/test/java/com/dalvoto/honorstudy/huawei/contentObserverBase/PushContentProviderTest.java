/*
 * Registers PushContentProvider under its authority and runs one row through insert, selective
 * query and delete by way of the application's ContentResolver. It also checks that a path the
 * provider does not register yields a null cursor.
 */
package com.dalvoto.honorstudy.huawei.contentObserverBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushContentProviderTest {

    @Test
    public void insertQueryDeleteOnTheAppDatabase() {
        // Without this registration the resolver has no provider to route the authority's URIs to.
        Robolectric.setupContentProvider(PushContentProvider.class, PushContentProvider.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues row = new ContentValues();
        row.put("category_id", 1);
        row.put("video_id", 7);
        row.put("bookshelf_id", 3);
        row.put("category_name", "book");
        resolver.insert(Uri.parse(PushContentProvider.URI_INSERT), row);

        // The selection argument "1" picks the row inserted with category_id 1.
        Cursor c = resolver.query(Uri.parse(PushContentProvider.URI_QUERY), null, "category_id=?", new String[] {"1"}, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(3, c.getInt(c.getColumnIndex("bookshelf_id")));
        c.close();

        // delete returns the number of rows removed: exactly the single row with bookshelf_id 3.
        assertEquals(1, resolver.delete(Uri.parse(PushContentProvider.URI_DELETE), "bookshelf_id=?", new String[] {"3"}));
        // A query with no selection confirms the table is now empty.
        c = resolver.query(Uri.parse(PushContentProvider.URI_QUERY), null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
        // Only the registered paths are served.
        assertNull(resolver.query(Uri.parse("content://" + PushContentProvider.AUTHORITY + "/other"), null, null, null, null));
    }
}
