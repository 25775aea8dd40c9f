package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rule the course jobs rest on: a stable user id per HwID, and a free claim that buys only a free course, for that user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FreeCourseClaimTest {

    private static final String API = "http://api.example:9080/rongyao/rest";
    private final OkHttpClient client = new OkHttpClient();

    @Before
    public void startServer() {
        StubServer.start();
        StubServer.reset();
    }

    @Test
    public void loginIsStableAndOnlyTheFreeCourseIsClaimed() throws IOException {
        long a = login("hw-a");
        long b = login("hw-b");
        assertEquals(a, login("hw-a"));
        assertNotEquals(0, a);
        assertNotEquals(a, b);

        assertEquals(200, post("/book/freeCource", "orderId", order(a, 1)).code()); // book 1 costs "0.00"
        assertEquals(204, post("/book/freeCource", "orderId", order(a, 2)).code()); // book 2 is paid

        assertEquals("[1,0,0]", statuses(a));
        assertEquals("[0,0,0]", statuses(b));
        assertEquals("hw-a", StubServer.requests("/login").get(0).param("huaweiId"));
    }

    private long login(String huaweiId) throws IOException {
        return JsonParser.parseString(post("/login", "huaweiId", huaweiId).body().string()).getAsJsonObject().get("userId").getAsLong();
    }

    private String order(long userId, long bookId) throws IOException {
        Request request = new Request.Builder().url(API + "/book/buycource").addHeader("Content Type", "application/x-www-form-urlencoded")
                .post(new FormEncodingBuilder().add("userId", "" + userId).add("bookId", "" + bookId).add("studyPre", "study").build()).build();
        return JsonParser.parseString(client.newCall(request).execute().body().string()).getAsJsonObject().get("orderId").getAsString();
    }

    private Response post(String path, String key, String value) throws IOException {
        return client.newCall(new Request.Builder().url(API + path).addHeader("Content Type", "application/x-www-form-urlencoded")
                .post(new FormEncodingBuilder().add(key, value).build()).build()).execute();
    }

    private String statuses(long userId) throws IOException {
        String body = client.newCall(new Request.Builder().url(API + "/resource/book?userId=" + userId).build()).execute().body().string();
        StringBuilder s = new StringBuilder();
        for (JsonElement book : JsonParser.parseString(body).getAsJsonArray()) {
            s.append(s.length() == 0 ? "[" : ",").append(book.getAsJsonObject().get("status").getAsInt());
        }
        return s.append("]").toString();
    }
}
