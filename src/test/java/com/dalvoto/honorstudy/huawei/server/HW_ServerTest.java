/*
 * Feeds HW_Server a push message with three categories and checks what it stores through
 * PushContentProvider. The previously stored row is gone afterwards. The entries with category ids
 * 0 and 1 remain in message order, while the one with id 7 is left out. ECApplication's push list
 * ends at the same size of 2.
 */
package com.dalvoto.honorstudy.huawei.server;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.dalvoto.honorstudy.huawei.api.StringUtils;
import com.dalvoto.honorstudy.huawei.bean.Push_Data;
import com.dalvoto.honorstudy.huawei.contentObserverBase.PushContentProvider;
import com.dalvoto.honorstudy.huawei.ui.ECApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HW_ServerTest {

    @Test
    public void pushMessageReplacesTheStoredRowsWithTheKnownCategories() {
        // Registers the provider so both the seeded row and the service's writes go to the same
        // store.
        Robolectric.setupContentProvider(PushContentProvider.class, PushContentProvider.AUTHORITY);
        // A row with category 2 that the message does not mention; it must not survive.
        ContentValues old = new ContentValues();
        old.put("category_id", 2);
        old.put("category_name", "old");
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(PushContentProvider.URI_INSERT), old);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HW_Server.class);
        // The intent carries TAG 4 and a json body whose push array has three entries.
        intent.putExtra("TAG", 4);
        intent.putExtra("json", "{\"push\":[{\"category_id\":0,\"video_id\":11,\"bookshelf_id\":0,\"category_name\":\"home\"},"
                + "{\"category_id\":7,\"video_id\":12,\"bookshelf_id\":0,\"category_name\":\"other\"},"
                + "{\"category_id\":1,\"video_id\":0,\"bookshelf_id\":3,\"category_name\":\"book\"}]}");
        // onHandleIntent is called directly on the created service, so it finishes before the
        // reads below.
        Robolectric.buildService(HW_Server.class, intent).create().get().onHandleIntent(intent);

        List<Push_Data> rows = StringUtils.select_Push_Data(RuntimeEnvironment.getApplication());
        // Three entries in and two rows out: "home" (id 0) and "book" (id 1, bookshelf 3).
        // Category 7 and the old category 2 row are absent.
        assertEquals(2, rows.size());
        assertEquals("home", rows.get(0).getCategory_name());
        assertEquals(3, rows.get(1).getBookshelf_id());
        assertEquals(2, ECApplication.instance().getPushListSize());
    }
}
