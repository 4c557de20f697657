/*
 * Checks that the about page first shows the about row cached in the local database and then the
 * server's copy, keeping one stored row, and that tapping the phone opens the dialer with the
 * number shown at that moment.
 */
package com.talrafen.varasservice;

import android.content.Intent;
import android.view.View;

import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.talrafen.varasservice.Activities.MainActivity;
import com.talrafen.varasservice.Model.AboutInfo;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The about page. */
public class AboutTest extends AppTestBase {

    @Test
    public void aboutShowsCacheThenServerAndThePhoneShownDials() throws Exception {
        // Gson reads the single-quoted keys and values leniently, and saving this row gives the
        // page something to show before any reply.
        new Gson().fromJson("{title:'درباره قدیمی',detail:'متن قدیمی',phone:'02111111111',web:'old.example.com',"
                + "email:'old@example.com'}", AboutInfo.class).save();
        loggedIn(1);
        MainActivity main = openMain();
        final View page = openPage(main, 10);
        assertEquals("درباره قدیمی", text(page, R.id.title));
        // The phone is shown in Persian digits, while the dial intent below keeps the Latin
        // digits.
        assertEquals("۰۲۱۱۱۱۱۱۱۱۱", text(page, R.id.phone));
        page.findViewById(R.id.phone).performClick();
        assertEquals("tel:02111111111", nextStarted(main).getDataString());
        // The title changing shows that the server's reply has been handled.
        waitUntil(() -> text(page, R.id.title).equals("سرویس مدرسه"));
        assertEquals("۰۲۱۰۰۰۰۰۰۰۰", text(page, R.id.phone));
        assertEquals("www.example.com", text(page, R.id.web_link));
        assertEquals("info@example.com", text(page, R.id.email));
        assertTrue(text(page, R.id.detail).startsWith("این برنامه به والدین کمک می‌کند"));
        List<AboutInfo> stored = new Select().from(AboutInfo.class).execute();
        // There is one row, not two, so the reply replaced the cached row instead of being added
        // beside it.
        assertEquals(1, stored.size());
        assertEquals("سرویس مدرسه", stored.get(0).getTitle());
        page.findViewById(R.id.phone).performClick();
        Intent dial = nextStarted(main);
        // ACTION_DIAL only fills in the dialer and places no call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02100000000", dial.getDataString());
    }
}
