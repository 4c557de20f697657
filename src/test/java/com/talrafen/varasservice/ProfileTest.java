/*
 * Drives the driver and parent profile pages of MainActivity under Robolectric against the server
 * the tests run against. Each page test first sees a profile kept in the ActiveAndroid database
 * and then the server's reply replacing it; cacheProfile seeds that stored profile from JSON
 * before the page opens, so the two states can be told apart. The editor test types into the page
 * and applies, then answers two picture pickers through pick. It compares what the server wrote,
 * read back with serverParent, firstChild and serverImage, with what the navigation header shows.
 * The last test restarts the application to check that the stored profile survives a restart and
 * is replaced whole, children included.
 */
package com.talrafen.varasservice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talrafen.varasservice.Activities.MainActivity;
import com.talrafen.varasservice.Model.Child;
import com.talrafen.varasservice.Model.DriverProfile;
import com.talrafen.varasservice.Model.ParentProfile;
import com.talrafen.varasservice.Service.AutoSavingObservers.ParentProfileObserver;
import com.talrafen.varasservice.Service.ServiceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The driver's and the parent's profile pages and the profile editor. */
public class ProfileTest extends AppTestBase {
    /** A 3x2 PNG, a size none of the server's pictures has. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR4nGP4z8AAQQxwFgBB0gX7h/C5SAAAAABJRU5ErkJggg==");
    /**
     * Parent JSON in Gson's lenient form with child set to 1 and one student, childId 99. The
     * server's profile has two children, so after its reply the count, the list and the names all
     * differ from these.
     */
    private static final String OLD_PROFILE = "{name:'قدیمی',family:'نام',mobile:'09121234567',email:'',child:1,"
            + "students:[{childId:99,name:'کهنه',family:'نام',code:9,school:''}]}";

    /** Replaces the stored profile with one as an earlier run of the app left it. */
    private static void cacheProfile(String json) {
        // Deleting the first stored row before saving keeps a single parent profile for the pages
        // to read; the null check covers a database that holds none yet.
        ParentProfile old = ParentProfile.getFirst(ParentProfile.class);
        if (old != null)
            old.delete();
        // saveWithChilds stores the parsed students too, and these are what the restart test reads
        // back as the cached child.
        new Gson().fromJson(json, ParentProfile.class).saveWithChilds();
    }

    @Test
    public void driverPageShowsCachedDriverThenServers() throws Exception {
        // Student 11 is chosen up front so that the page can find the cached driver by that
        // StudentID before any reply is handled.
        loggedIn(1);
        prefs().setCurrentSatudent(11);
        DriverProfile cached = new Gson().fromJson("{name:'قدیمی',family:'راننده',mobile:'09129999999',car:'پیکان',"
                + "color:'آبی',plate_1:'34د567',plate_2:'77'}", DriverProfile.class);
        // The stored row is tied to student 11. The Select at the end checks that the reply
        // overwrote this row rather than adding a second one.
        cached.setStudentID(11);
        cached.save();
        final View page = openPage(openMain(), 2);
        assertEquals("قدیمی راننده", text(page, R.id.name));
        // The cached plate_1 '34د567' is shown in Persian digits reordered as 567, letter, 34, the
        // same layout the server's plate gets below.
        assertEquals("۵۶۷د۳۴", text(page, R.id.plate1));
        waitUntil(() -> text(page, R.id.name).equals("رضا محمدی"));
        assertEquals("۰۹۱۲۱۱۱۱۱۱۱", text(page, R.id.driver_number));
        assertEquals("پراید سفید", text(page, R.id.car_type));
        // The server's plate 12ب345 reads 345, letter, 12 on the plate.
        assertEquals("۳۴۵ب۱۲", text(page, R.id.plate1));
        assertEquals("۵۵", text(page, R.id.plate2));
        // Exactly one row for student 11, and it holds the server's first name, so the reply
        // replaced the cached driver instead of being saved beside it.
        List<DriverProfile> stored = new Select().from(DriverProfile.class).where("StudentID = ?", 11).execute();
        assertEquals(1, stored.size());
        assertEquals("رضا", stored.get(0).getName());
    }

    @Test
    public void driverPageSaysWhenThereIsNoChildOrNoDriver() throws Exception {
        // A parent the server knows no children of: no student is ever chosen.
        loggedIn(9);
        final View page = openPage(openMain(), 2);
        waitUntil(() -> text(page, R.id.name).equals(text(R.string.no_student_chosen)));
        server.activatePackage(2, 1);
        loggedIn(2);
        prefs().setCurrentSatudent(21);
        // The child had a driver when the page was last shown; the server now has none.
        DriverProfile former = new Gson().fromJson("{name:'قدیمی',family:'راننده',mobile:'09129999999',car:'پیکان',"
                + "color:'آبی',plate_1:'34د567',plate_2:'77',image:'http://127.0.0.1:8585/images/driver.png'}", DriverProfile.class);
        former.setStudentID(21);
        // The former driver carries an image URL, so the default picture checked at the end shows
        // that the page drops the cached picture as well as the texts.
        former.save();
        final View driverless = openPage(openMain(), 2);
        assertEquals("قدیمی راننده", text(driverless, R.id.name));
        waitUntil(() -> text(driverless, R.id.name).equals(text(R.string.no_driver)));
        // Extra idle time after the no-driver text appears, so the check of the database below is
        // not racing the removal of the stored driver.
        idleFor(500);
        // The former driver's row for student 21 is gone once the server reports no driver.
        assertNull(DriverProfile.getFirst(21));
        // Joining both fields checks with one assertion that both are empty.
        assertEquals("", text(driverless, R.id.driver_number) + text(driverless, R.id.car_type));
        assertEquals(View.GONE, driverless.findViewById(R.id.plate_layout).getVisibility());
        ImageView picture = driverless.findViewById(R.id.driver_image);
        // Bitmap widths are compared because the shown drawable is a RoundedBitmapDrawable
        // wrapping its own bitmap and cannot be compared with the resource by identity.
        assertEquals(BitmapFactory.decodeResource(picture.getResources(), R.drawable.default_profile).getWidth(),
                ((RoundedBitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void parentPageShowsCachedProfileThenServers() throws Exception {
        loggedIn(1);
        MainActivity main = openMain();
        // Stored and shown with no reply handled in between.
        cacheProfile(OLD_PROFILE);
        // The first assertions run before any reply is handled, so they read OLD_PROFILE: one
        // child and no email.
        final View page = openPage(main, 3);
        final RecyclerView children = page.findViewById(R.id.child_list);
        assertEquals("قدیمی نام", text(page, R.id.parent_name));
        assertEquals("۰۹۱۲۱۲۳۴۵۶۷", text(page, R.id.parent_number));
        // OLD_PROFILE has no email, so the email row is GONE; the server's profile has one, and
        // the row becomes VISIBLE below.
        assertEquals(View.GONE, page.findViewById(R.id.email_Layout).getVisibility());
        // The count line is the child_number string, a space, then the count in Persian digits.
        assertEquals(text(R.string.child_number) + " ۱", text(page, R.id.parent_child_num));
        waitUntil(() -> text(page, R.id.parent_name).equals("علی رضایی"));
        assertEquals("۰۹۱۲۰۰۰۰۰۰۱", text(page, R.id.parent_number));
        assertEquals(View.VISIBLE, page.findViewById(R.id.email_Layout).getVisibility());
        assertEquals("ali.rezaei@example.com", text(page, R.id.parent_email));
        assertEquals(text(R.string.child_number) + " ۲", text(page, R.id.parent_child_num));
        assertEquals(2, children.getAdapter().getItemCount());
        // The adapter count can change before the RecyclerView lays out its rows, so the first
        // holder is awaited before its text is read.
        waitUntil(() -> children.findViewHolderForAdapterPosition(0) != null);
        // screenText puts each text of the row on its own line: name, family, code 1001 in Persian
        // digits, then the school label and school name.
        assertEquals("سارا\nرضایی\n۱۰۰۱\n" + text(R.string.school) + " دبستان دخترانه مهر\n",
                screenText(children.findViewHolderForAdapterPosition(0).itemView));
    }

    @Test
    public void editedProfileAndPicturesReachTheServerAndTheHeader() throws Exception {
        loggedIn(1);
        MainActivity main = openMain();
        // An old stored profile first, so the page's own reply is seen to arrive.
        cacheProfile(OLD_PROFILE);
        // Waiting for the server's first name and for the first child row means a late reply
        // cannot overwrite the edits made below.
        final View page = openPage(main, 4);
        final RecyclerView children = page.findViewById(R.id.child_list);
        waitUntil(() -> text(page, R.id.parent_name).equals("علی")
                && children.findViewHolderForAdapterPosition(0) != null);
        ((TextView) page.findViewById(R.id.parent_name)).setText("حسن");
        ((TextView) page.findViewById(R.id.parent_family)).setText("کریمی");
        ((TextView) page.findViewById(R.id.telegram_number)).setText("09120000009");
        ((TextView) children.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.child_name)).setText("سمیرا");
        // The toast confirms that the server took the edit; serverParent then reads back each
        // field, and firstChild reads the renamed child.
        page.findViewById(R.id.apply).performClick();
        waitUntil(() -> text(R.string.profile_update_done).equals(toast()));
        assertEquals("حسن", serverParent(1, "name"));
        assertEquals("کریمی", serverParent(1, "family"));
        assertEquals("09120000009", serverParent(1, "mobile"));
        assertEquals("سمیرا", firstChild().get("name").getAsString());
        // The header is the parent view of nav_recyclerView. Its parent_name joins name and family
        // with a space and must follow the edit.
        View header = (View) main.findViewById(R.id.nav_recyclerView).getParent();
        waitUntil(() -> text(header, R.id.parent_name).equals("حسن کریمی"));

        // The picture is written to the activity's cache directory so that the picker result can
        // point at it with a file URI.
        File picture = new File(main.getCacheDir(), "pick.png");
        Files.write(picture.toPath(), PNG);
        // Resetting the toasts makes the next wait see a new confirmation rather than the one left
        // by the edit.
        ShadowToast.reset();
        page.findViewById(R.id.parent_image).performClick();
        pick(main, picture);
        waitUntil(() -> text(R.string.profile_update_done).equals(toast()));
        // The upload is stored under images/ with the name in the parent's image field, and its
        // bytes must match PNG byte for byte.
        assertArrayEquals(PNG, serverImage(serverParent(1, "image")));
        final ImageView headerImage = header.findViewById(R.id.parent_image);
        // A width of 3 identifies the uploaded picture in the header, since no server picture has
        // that size.
        waitUntil(() -> headerImage.getDrawable() instanceof RoundedBitmapDrawable
                && ((RoundedBitmapDrawable) headerImage.getDrawable()).getBitmap().getWidth() == 3);

        ShadowToast.reset();
        // The list can be rebuilt after the parent's upload, so the first row's holder is fetched
        // again rather than reused.
        waitUntil(() -> children.findViewHolderForAdapterPosition(0) != null);
        children.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.child_image).performClick();
        pick(main, picture);
        waitUntil(() -> text(R.string.profile_update_done).equals(toast()));
        assertArrayEquals(PNG, serverImage(firstChild().get("image").getAsString()));

        // Applied again, and the page left before the reply is handled.
        synchronized (server) {
            // The click and the leave both run inside one block synchronized on server, and
            // allAnswered is awaited only after the lock is released, so the pending request must
            // still be answered with the page gone.
            page.findViewById(R.id.apply).performClick();
            leave(main);
        }
        waitUntil(this::allAnswered);
    }

    /** Answers the picker the app started with the picture. */
    private static void pick(MainActivity main, File picture) {
        // Takes the next activity started for a result, checks that it is an ACTION_GET_CONTENT
        // picker, and feeds back RESULT_OK with the file URI, as choosing that file would.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    private JsonObject firstChild() throws Exception {
        // storedParent gives the parent as the server stores it; its first child is the one edited
        // on the page.
        return storedParent(1).getAsJsonArray("children").get(0).getAsJsonObject();
    }

    private byte[] serverImage(String name) throws Exception {
        // Pictures are read from an images folder beside the server's data file, under the name
        // the server's image field gives.
        return Files.readAllBytes(new File(server.dataFile.getParentFile(), "images/" + name).toPath());
    }

    @Test
    public void storedProfileIsReplacedWholeAlsoAfterTheAppStartsAgain() throws Exception {
        // No page is opened: the profile is stored before the restart so that the restart can be
        // seen to keep it.
        cacheProfile(OLD_PROFILE);
        // The app starts again: its database is opened afresh on the same file.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("کهنه", ParentProfile.getFirst(ParentProfile.class).getStudents().get(0).getName());
        final boolean[] replied = {false};
        // super.onNext runs before the flag is set, so the wait ends only after the observer has
        // handled the reply that the counts below check.
        ServiceHelper.getParentProfile(1, new ParentProfileObserver(null) {
            @Override
            public void onNext(ServiceHelper.ParentProfileResult result) {
                super.onNext(result);
                replied[0] = true;
            }
        });
        waitUntil(() -> replied[0]);
        // One parent and two children in all: the old child 99 was removed, not kept beside the
        // server's two.
        assertEquals(1, new Select().from(ParentProfile.class).execute().size());
        assertEquals(2, new Select().from(Child.class).execute().size());
        // A second restart checks that the replacement reached the file, with both children in the
        // server's order.
        RuntimeEnvironment.getApplication().onCreate();
        ParentProfile stored = ParentProfile.getFirst(ParentProfile.class);
        assertEquals("علی", stored.getName());
        assertEquals(2, stored.getChild());
        assertEquals("سارا", stored.getStudents().get(0).getName());
        assertEquals("امید", stored.getStudents().get(1).getName());
    }
}
