/*
 * Checks how ServiceHelper reads replies and that model items keep their fields through a Parcel.
 * The first test replaces the usual test server with a JDK HttpServer that answers each path with
 * a fixed body, sends five calls at once, and checks how placeholder results such as a quoted
 * empty array or an empty string arrive. The second builds each item from JSON, writes it to a
 * Parcel, reads it back through its CREATOR and compares the two as JSON.
 */
package com.talrafen.varasservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.talrafen.varasservice.Model.Events.EventCommonData;
import com.talrafen.varasservice.Model.Message;
import com.talrafen.varasservice.Model.News;
import com.talrafen.varasservice.Model.PackageData;
import com.talrafen.varasservice.Service.ServiceHelper;

import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.observers.TestObserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Rules the pages rest on: how replies are read, and the items the dialogs get in a Parcel. */
public class DataRulesTest extends AppTestBase {

    @Test
    public void placeholderResultsArriveAsNullAndRealOnesParse() throws Exception {
        // A server on the app's address that answers each call with a fixed reply.
        final Map<String, String> replies = new HashMap<>();
        // A text result beside an error code arrives as a null result, and the error is kept.
        replies.put("/getMessages", "{'error':'error_nodata','result':'NODATA'}");
        // The quoted '[]' is a string, not an array, and it arrives as a null result.
        replies.put("/getNews", "{'error':'0','result':'[]'}");
        // Empty strings arrive as null in both fields.
        replies.put("/getParentProfile", "{'error':'','result':''}");
        replies.put("/getAboutUs", "{'error':'0','result':{'title':'عنوان','phone':'021'}}");
        replies.put("/getPoints", "{'error':'0','result':[{'lat':35.7,'lng':51.4,'trip':7,'time':9,'speed':30}]}");
        // Stopping the test server frees the app's port so the fixed server can bind it next.
        server.stop();
        HttpServer fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 8585), 0);
        fixed.createContext("/", exchange -> {
            // Single quotes become double ones so the body is valid JSON, and only the five listed
            // paths have a body.
            byte[] body = replies.get(exchange.getRequestURI().getPath()).replace('\'', '"').getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The body's length is sent in advance, so the reply has a fixed length and ends when
            // the stream below is closed.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        fixed.start();
        // The finally block frees the port even when an assertion fails.
        try {
            TestObserver<ServiceHelper.GetMessagesResult> messages = new TestObserver<>();
            TestObserver<ServiceHelper.GetNewsResult> news = new TestObserver<>();
            TestObserver<ServiceHelper.ParentProfileResult> profile = new TestObserver<>();
            TestObserver<ServiceHelper.AboutUsResult> about = new TestObserver<>();
            TestObserver<ServiceHelper.PointResult> points = new TestObserver<>();
            ServiceHelper.getMessages(1, messages);
            ServiceHelper.getNews(news);
            ServiceHelper.getParentProfile(1, profile);
            ServiceHelper.getAboutUs(about);
            ServiceHelper.getPoints(1, -1, 11, 0, points);
            // These TestObservers are not CustomObservers, so allAnswered does not track them.
            // Each one is awaited on its own while waitUntil runs the main looper that delivers
            // the replies.
            for (final TestObserver<?> reply : Arrays.asList(messages, news, profile, about, points)) {
                waitUntil(() -> reply.isTerminated());
                reply.assertNoErrors();
            }
            assertEquals("error_nodata", messages.values().get(0).error);
            assertNull(messages.values().get(0).result);
            assertNull(news.values().get(0).result);
            assertNull(profile.values().get(0).error);
            assertNull(profile.values().get(0).result);
            assertEquals("عنوان", about.values().get(0).result.getTitle());
            assertEquals("021", about.values().get(0).result.getPhone());
            // One point is an array of one, not a value to read as text.
            assertEquals(1, points.values().get(0).result.length);
            assertEquals(7, points.values().get(0).result[0].trip);
        } finally {
            fixed.stop(0);
        }
    }

    @Test
    public void dialogAndNotificationItemsSurviveAParcel() {
        assertSurvivesParcel(Message.class, Message.CREATOR, "{'id':5,'title':'عنوان','message':'متن','time':1700000000}");
        assertSurvivesParcel(News.class, News.CREATOR, "{'id':6,'title':'خبر','detail':'شرح','time':1700000001}");
        assertSurvivesParcel(PackageData.class, PackageData.CREATOR,
                "{'packageId':2,'title':'بسته','detail':'شرح','price':1350000,'status':1}");
        // A notification's tap intent carries it to MainActivity.
        assertSurvivesParcel(EventCommonData.class, EventCommonData.CREATOR,
                "{'type':'start','tripid':'102','studentid':11,'message':'سرویس حرکت کرد'}");
    }

    private static <T extends Parcelable> void assertSurvivesParcel(Class<T> type, Parcelable.Creator<T> creator, String json) {
        Gson gson = new Gson();
        T item = gson.fromJson(json, type);
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Comparing the JSON of the original and of the copy checks every field Gson sees, so a
        // field written in one order and read back in another fails here.
        assertEquals(gson.toJson(item), gson.toJson(creator.createFromParcel(parcel)));
        parcel.recycle();
    }
}
