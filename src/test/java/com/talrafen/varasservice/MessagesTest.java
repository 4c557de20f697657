/*
 * Robolectric tests of the send-message page (pager index 5), the messages page (6) and the news
 * page (7) for parent 1. They check the send page's validation and what the test server stores for
 * the parent afterwards, read with storedParent. They also check the full-text dialog, found by
 * its fragment tag, deletion by long press and confirmation, and the pages' failures once the
 * server is stopped. Two private helpers wait for a list row to be laid out and for the dialog
 * fragment's view to exist, since both appear only after asynchronous work.
 */
package com.talrafen.varasservice;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talrafen.varasservice.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Sending a message, the messages page and the news page. */
public class MessagesTest extends AppTestBase {

    /** The row's view once the list has laid it out. */
    private static View row(final RecyclerView list, final int position) throws Exception {
        // findViewHolderForAdapterPosition is null until the list has laid that row out.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The view of the full-text dialog a tapped row opened. */
    private static View shownDialog(final MainActivity main) throws Exception {
        // Both the fragment and its view must exist, as the fragment is added before its view is
        // created; messages and news share this tag.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("Message Fragment") != null
                && main.getSupportFragmentManager().findFragmentByTag("Message Fragment").getView() != null);
        return main.getSupportFragmentManager().findFragmentByTag("Message Fragment").getView();
    }

    @Test
    public void messageGoesToTheChosenReceiver() throws Exception {
        loggedIn(1);
        View page = openPage(openMain(), 5);
        TextView title = page.findViewById(R.id.title);
        final TextView message = page.findViewById(R.id.mesage);
        page.findViewById(R.id.send_button).performClick();
        // With both fields empty, each gets the empty-field error and the send button stays
        // visible.
        assertEquals(text(R.string.empty_field), String.valueOf(title.getError()));
        assertEquals(text(R.string.empty_field), String.valueOf(message.getError()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.send_button).getVisibility());
        int[] receivers = {R.id.send_center, R.id.send_driver, R.id.send_school};
        for (int i = 0; i < receivers.length; i++) {
            page.findViewById(receivers[i]).performClick();
            title.setText("عنوان " + i);
            message.setText("متن " + i);
            page.findViewById(R.id.send_button).performClick();
            // The message field is cleared once a send has succeeded, which is what each round
            // waits for.
            waitUntil(() -> message.getText().length() == 0);
            assertEquals(text(R.string.message_sent), toast());
        }
        JsonArray sent = storedParent(1).getAsJsonArray("sent");
        assertEquals(3, sent.size());
        // Receiver codes stored for center, driver and school, in tap order; school is stored as
        // 3, not 2.
        int[] expected = {0, 1, 3};
        for (int i = 0; i < expected.length; i++) {
            JsonObject stored = sent.get(i).getAsJsonObject();
            assertEquals(expected[i], stored.get("receiver").getAsInt());
            assertEquals("عنوان " + i, stored.get("title").getAsString());
            assertEquals("متن " + i, stored.get("message").getAsString());
        }
    }

    /** Pressed, held and released, as a person deletes a message. */
    private static void longPress(View row) throws Exception {
        // Down and up share the same down time, as one gesture.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Idling past the long-press timeout, plus 200 ms, lets the view's long-press fire before
        // the finger lifts.
        idleFor(ViewConfiguration.getLongPressTimeout() + 200);
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        // After the up is handled, no click may follow the long press, which the check for no
        // dialog confirms.
        idleFor(200);
    }

    @Test
    public void messageOpensInFullAndLongPressDeletesIt() throws Exception {
        loggedIn(1);
        MainActivity main = openMain();
        final View page = openPage(main, 6);
        final RecyclerView list = page.findViewById(R.id.message_recyclerView);
        // The seed holds two messages for parent 1.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        View newest = row(list, 0);
        assertEquals("تغییر ساعت سرویس", text(newest, R.id.title));
        // A row shows the message on one line; the full dialog allows up to 10.
        assertEquals(1, ((TextView) newest.findViewById(R.id.mesage)).getMaxLines());
        newest.performClick();
        View full = shownDialog(main);
        assertEquals("از شنبه آینده سرویس صبح ده دقیقه زودتر حرکت می‌کند.", text(full, R.id.mesage));
        assertEquals(10, ((TextView) full.findViewById(R.id.mesage)).getMaxLines());
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Message Fragment")).dismiss();

        // Only the delete question shows.
        longPress(newest);
        // The long press opened only the delete question, not the full-text dialog.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("Message Fragment"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(text(R.string.message_deleted), toast());
        assertEquals("خوش آمدید", text(row(list, 0), R.id.title));
        JsonArray left = storedParent(1).getAsJsonArray("messages");
        assertEquals(1, left.size());
        // The message left on the server has id 1, the older one.
        assertEquals(1, left.get(0).getAsJsonObject().get("id").getAsLong());

        // The last one deleted, the page says there is none.
        longPress(row(list, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polling also waits for allAnswered, so no request is still open when the empty state is
        // checked.
        waitUntil(() -> list.getAdapter().getItemCount() == 0 && allAnswered());
        assertEquals(View.VISIBLE, page.findViewById(R.id.status).getVisibility());
        assertEquals(text(R.string.no_message), text(page, R.id.status));
    }

    @Test
    public void newsOpensInFull() throws Exception {
        loggedIn(1);
        MainActivity main = openMain();
        final RecyclerView list = openPage(main, 7).findViewById(R.id.message_recyclerView);
        // The seed holds three news items, and the newest comes first: the oldest is at position
        // 2.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        View newest = row(list, 0);
        assertEquals("امکان جدید", text(newest, R.id.title));
        assertEquals("آغاز سال تحصیلی", text(row(list, 2), R.id.title));
        newest.performClick();
        View full = shownDialog(main);
        assertEquals("امکان جدید", text(full, R.id.title));
        assertEquals("اکنون می‌توانید مسیر سفر را برای دیگران بفرستید.", text(full, R.id.mesage));
        assertEquals(10, ((TextView) full.findViewById(R.id.mesage)).getMaxLines());
    }

    /**
     * A refused connection reaches the page's error path and a message, not a crash; also when the
     * user has left the pages before the failures are handled.
     */
    @Test
    public void newsAndMessagesWithTheServerDownSaySo() throws Exception {
        loggedIn(1);
        MainActivity main = openMain();
        // The server stops after the main screen opened, so only the page loads that follow are
        // refused.
        server.stop();
        final View page = openPage(main, 7);
        waitUntil(() -> text(R.string.unknown_error).equals(toast()));
        // After the failure, the page's status reads no_content.
        assertEquals(text(R.string.no_content), text(page, R.id.status));
        assertFalse(main.isFinishing());
        // Switching to messages and back starts new requests, and leaving the activity before they
        // fail checks that late failure handling does not crash.
        clickRow(main, 6);
        clickRow(main, 7);
        leave(main);
        waitUntil(this::allAnswered);
    }
}
