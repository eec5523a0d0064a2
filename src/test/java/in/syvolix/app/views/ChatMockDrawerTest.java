/*
 * Checks the classroom chat drawer against Firebase data written before it is built: a notice
 * without a user, a message from user 2, and user 2 marked present. The drawer is given a Host
 * that serves as both its context and its listener. Host sums the counts that the drawer reports.
 * settle runs queued main-looper work and lays the drawer out, so the RecyclerView's rows exist
 * whenever they are read.
 */
package in.syvolix.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import in.syvolix.app.R;
import in.syvolix.app.models.FireBaseJWT;
import in.syvolix.app.models.User;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The classroom chat shows the room's notices, others' messages and one's own apart, and sends what is typed. */
@RunWith(RobolectricTestRunner.class)
public class ChatMockDrawerTest {
    /**
     * Wraps the application context so the drawer can use the host both as a Context and as its
     * interaction listener; added sums every count passed to onChangeCount.
     */
    static class Host extends ContextWrapper implements ChatMockDrawer.ChatMockDrawerInteractionListener {
        int added;

        Host(Context base) {
            super(base);
        }

        public void onChangeCount(int number) { added += number; }
        public void hide() { }
        public void closer() { }
    }

    /**
     * A map with no user gives a room notice, shown in the declaration view, while one with a user
     * gives a member's message; created_at is fixed at 1000.
     */
    private static Map<String, Object> message(String text, User user) {
        Map<String, Object> map = new HashMap<>();
        map.put("text", text);
        map.put("created_at", 1000L);
        if (user != null) map.put("user", user);
        return map;
    }

    /**
     * Idling the main looper delivers queued database callbacks and adapter updates, and measuring
     * at 480 by 1600 lets the RecyclerView bind its rows.
     */
    private static void settle(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    @Test
    public void messagesShowByAuthorAndSendingAddsOne() {
        // The path "rooms/7" matches the room passed in the token below, so the drawer reads these
        // two messages.
        DatabaseReference messages = FirebaseDatabase.getInstance().getReference().child("rooms/7").child("messages");
        messages.push().setValue(message("Welcome to the class", null));
        messages.push().setValue(message("Hello all", new User(2, true, "Asha", null)));
        DatabaseReference presence = FirebaseDatabase.getInstance().getReference("presence/7");
        presence.child("2").setValue(true);
        FireBaseJWT jwt = new FireBaseJWT("token", "", "rooms/7", true, 5, "Ravi", null, false, 3, 1, "Mock", "cat", new Date());
        Host host = new Host(RuntimeEnvironment.getApplication());
        ChatMockDrawer drawer = new ChatMockDrawer(host, jwt, null, presence);
        settle(drawer);

        RecyclerView list = drawer.findViewById(R.id.messageRecyclerView);
        assertEquals("Welcome to the class", ((TextView) list.getChildAt(0).findViewById(R.id.declaration)).getText().toString());
        assertEquals("Asha", ((TextView) list.getChildAt(1).findViewById(R.id.messengerTextView)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.admin_status).getVisibility());
        // Exactly one child, "2", is under presence/7, so one member is counted online.
        assertEquals("1 Online", ((TextView) drawer.findViewById(R.id.online_count)).getText().toString());

        View send = drawer.findViewById(R.id.sendButton);
        // The send button stays disabled while the box is empty and becomes enabled once text is
        // typed.
        assertFalse(send.isEnabled());
        EditText box = drawer.findViewById(R.id.messageEditText);
        box.setText("Is Q3 option B?");
        assertTrue(send.isEnabled());
        send.performClick();
        settle(drawer);

        assertEquals(3, list.getAdapter().getItemCount());
        View mine = list.getLayoutManager().findViewByPosition(2);
        // The user's own message uses a row without a sender name view.
        assertEquals(null, mine.findViewById(R.id.messengerTextView));
        assertEquals("Is Q3 option B?", ((TextView) mine.findViewById(R.id.messageTextView)).getText().toString().trim());
        assertEquals("", box.getText().toString());
        // The counts reported to the host add up to 3, one for each message now listed.
        assertEquals(3, host.added);
    }
}
