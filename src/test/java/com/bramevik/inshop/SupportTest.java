/*
 * Drives the support screens against the stub server. The category list opens questions whose
 * answers toggle, and guests get a login dialog before ticket rows. A new ticket checks its fields
 * before sending, and a ticket view sends replies and reports a result. Robolectric records
 * started intents without opening them, so each test opens the captured intent itself.
 * receiveResult hands a child's result back to the parent.
 */
package com.bramevik.inshop;

import static com.bramevik.inshop.ProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.ui.activity.ActivityNewTicket;
import com.bramevik.inshop.ui.activity.ActivityQuestionCategories;
import com.bramevik.inshop.ui.activity.ActivityQuestions;
import com.bramevik.inshop.ui.activity.ActivityViewTicket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import api.ApiClient;
import dialog.ForceLoginDialog;
import dialog.ServiceDialog;
import listener.TicketCallback;

/** Questions, new tickets and ticket replies at the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    @Rule
    public final AppRun.ServerRule server = new AppRun.ServerRule();

    /**
     * Runs create, start, resume and visible through setup, then calls AppRun.settle before
     * handing the activity back.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppRun.settle();
        return activity;
    }

    /** Taps row position of the activity's list (laid out first). */
    private static void tapRow(Activity activity, int position) throws Exception {
        // Idling 100 ms of main-looper time lets the list lay out; before layout
        // findViewHolderForAdapterPosition returns null and the click would throw a
        // NullPointerException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = activity.findViewById(R.id.rvList);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppRun.settle();
        // A second idle after the click lets posted work run before the caller reads the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void categoriesOpenQuestionsWhoseAnswersExpand() throws Exception {
        ActivityQuestionCategories categories = open(ActivityQuestionCategories.class, null);
        // Each category row gives a title and a chevron, so the texts alternate title, ›.
        assertEquals(List.of("Orders", "›", "Payments", "›", "Other questions", "›", "My tickets", "›"), AppRun.visibleTexts(categories.findViewById(R.id.rvList)));
        tapRow(categories, 0);
        ShadowActivity.IntentForResult started = shadowOf(categories).getNextStartedActivityForResult();
        assertEquals(ActivityQuestions.class.getName(), started.intent.getComponent().getClassName());
        // The questions screen is started for a result, and the test pins request code 105.
        assertEquals(105, started.requestCode);

        // The recorded intent is opened by hand, so the questions screen gets the category extras
        // that row 0 put in it.
        ActivityQuestions questions = open(ActivityQuestions.class, started.intent);
        View list = questions.findViewById(R.id.rvList);
        assertEquals(List.of("When does my order start?", "+", "Can I cancel an order?", "+", "Other questions", "›"), AppRun.visibleTexts(list));
        tapRow(questions, 0);
        // Row 0 expanded: its sign turns from + into a minus (U+2212), and the answer follows as
        // the third visible text.
        assertEquals(List.of("When does my order start?", "\u2212", "Most orders start within the service's average time."),
                AppRun.visibleTexts(list).subList(0, 3));
        // A second tap on the same row collapses it: the sign goes back to + and the answer leaves
        // the list.
        tapRow(questions, 0);
        assertEquals("+", AppRun.visibleTexts(list).get(1));
        assertFalse(AppRun.visibleTexts(list).contains("Most orders start within the service's average time."));
    }

    @Test
    public void othersAsksLoginThenOpensNewTicketThatSends() throws Exception {
        ActivityQuestionCategories categories = open(ActivityQuestionCategories.class, null);
        // Row 2 is Other questions; for a guest nothing starts and a ForceLoginDialog shows
        // instead.
        tapRow(categories, 2);
        assertNull(shadowOf(categories).getNextStartedActivity());
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof ForceLoginDialog && login.isShowing());
        // Once the dialog has logged in and closed, the same tap goes through to
        // ActivityNewTicket.
        LoginTest.logIn(login, "09120000000", "1234");
        assertFalse(login.isShowing());

        tapRow(categories, 2);
        ShadowActivity.IntentForResult started = shadowOf(categories).getNextStartedActivityForResult();
        assertEquals(ActivityNewTicket.class.getName(), started.intent.getComponent().getClassName());
        ActivityNewTicket ticket = open(ActivityNewTicket.class, started.intent);
        View send = ticket.findViewById(R.id.btnSend).findViewById(R.id.llRoot);
        send.performClick();
        // With an empty title the send is refused and the title layout gets an animation; a
        // non-null getAnimation is how the test sees the refusal.
        assertNotNull(ticket.findViewById(R.id.layoutTitle).getAnimation());
        ((EditText) ticket.findViewById(R.id.etTitle)).setText("Late order");
        send.performClick();
        // Title filled but message empty: now the message layout is the one animated.
        assertNotNull(ticket.findViewById(R.id.layoutMessage).getAnimation());
        AppRun.settle();
        // The latest dialog is still the login one, so neither refused tap produced a result
        // dialog.
        assertSame(login, ShadowDialog.getLatestDialog());  // nothing sent

        ((EditText) ticket.findViewById(R.id.etMessage)).setText("Order 12 has not started.");
        send.performClick();
        AppRun.settle();
        Dialog sent = ShadowDialog.getLatestDialog();
        // The third tap sends, and the result dialog's text must be the app's sent-message string.
        assertEquals(ticket.getString(R.string.contact_us_message_sended), text(sent, R.id.txtMessageText));
        sent.findViewById(R.id.btnMessagePositive).performClick();
        // Confirming that dialog finishes the ticket screen with RESULT_OK.
        assertTrue(ticket.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ticket).getResultCode());
        // Feeding that OK result to the category screen makes it finish too.
        shadowOf(categories).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(categories.isFinishing());
    }

    /**
     * Builds the intent ActivityViewTicket reads; the id comes from the callback as a string and
     * is parsed to an int extra, so a null or non-numeric id throws NumberFormatException.
     */
    private static Intent ticketIntent(String id, int status) {
        return new Intent(RuntimeEnvironment.getApplication(), ActivityViewTicket.class).putExtra("id", Integer.parseInt(id))
                .putExtra("title", "Late order").putExtra("message", "Where is my order?").putExtra("status", status);
    }

    @Test
    public void viewTicketRepliesAndReportsIt() throws Exception {
        AppRun.logIn("09120000000", "1234");
        // A one-element array lets the anonymous callback pass the id out, since captured locals
        // must be effectively final.
        String[] id = new String[1];
        // The ticket is made straight through ApiClient. If onSuccess never runs, id[0] stays null
        // and ticketIntent throws.
        ApiClient.getInstance().sendTicket(Robolectric.buildActivity(Activity.class).get(), new TicketCallback() {
            public void onSuccess(String ticketId) {
                id[0] = ticketId;
            }

            public void onFailure() {
            }

            public void onError(String error) {
            }
        }, "Late order", "", "Where is my order?", 0);
        AppRun.settle();

        ActivityViewTicket view = open(ActivityViewTicket.class, ticketIntent(id[0], 1));
        View list = view.findViewById(R.id.rvList);
        assertEquals("Where is my order?", AppRun.visibleTexts(list).get(0));
        EditText reply = view.findViewById(R.id.etMessage);
        View send = view.findViewById(R.id.btnSend).findViewById(R.id.llRoot);
        // A reply of only spaces counts as empty: the field is animated and nothing is sent.
        reply.setText("  ");
        send.performClick();
        assertNotNull(reply.getAnimation());
        reply.setText("It is order 12.");
        send.performClick();
        AppRun.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(view.getString(R.string.contact_us_message_sended), text(ShadowDialog.getLatestDialog(), R.id.txtMessageText));
        // The sent reply comes first, then the today label, then the original message, so the
        // thread runs newest first.
        assertEquals(List.of("It is order 12.", view.getString(R.string.today), "Where is my order?"), AppRun.visibleTexts(list).subList(0, 3));
        // A successful send clears the input.
        assertEquals("", reply.getText().toString());
        view.onBackPressed();
        // Leaving after a reply returns RESULT_OK, which a caller can use to reload.
        assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());

        ActivityViewTicket closed = open(ActivityViewTicket.class, ticketIntent(id[0], 3));
        // With status 3 the reply row is gone. The reply still leads the list, so it came back
        // from the server.
        assertEquals(View.GONE, closed.findViewById(R.id.llReplay).getVisibility());
        assertEquals("It is order 12.", AppRun.visibleTexts(closed.findViewById(R.id.rvList)).get(0));  // stored by the server
        closed.onBackPressed();
        // No reply was sent on this screen, so back gives RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
    }

    @Test
    public void myTicketsAsksLoginThenOpensTicketAndReloadsAfterReply() throws Exception {
        ActivityQuestionCategories categories = open(ActivityQuestionCategories.class, null);
        // Row 3 is My tickets; after the login it finds no tickets and shows a toast saying so.
        tapRow(categories, 3);
        LoginTest.logIn(ShadowDialog.getLatestDialog(), "09120000000", "1234");
        assertEquals(categories.getString(R.string.no_tickets), ShadowToast.getTextOfLatestToast());
        // A ticket is made through its own screen with no intent, so the next tap has one to list.
        ActivityNewTicket ticket = open(ActivityNewTicket.class, null);
        ((EditText) ticket.findViewById(R.id.etTitle)).setText("Late order");
        ((EditText) ticket.findViewById(R.id.etMessage)).setText("Where is my order?");
        ticket.findViewById(R.id.btnSend).findViewById(R.id.llRoot).performClick();
        AppRun.settle();

        tapRow(categories, 3);
        // The tickets now show in a ServiceDialog, whose recyclerView field the test reads
        // directly.
        RecyclerView list = ((ServiceDialog) ShadowDialog.getLatestDialog()).recyclerView;
        List<String> shown = List.of("Late order", "Open", "Where is my order?");
        assertEquals(shown, AppRun.visibleTexts(list));
        // The adapter is kept so the reload can later be shown to put in a new one.
        RecyclerView.Adapter adapter = list.getAdapter();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(categories).getNextStartedActivityForResult();
        // Opening a ticket starts ActivityViewTicket for a result with request code 106 and the
        // extras ticketIntent builds, plus isGuest false.
        assertEquals(106, started.requestCode);
        Intent expected = ticketIntent(String.valueOf(started.intent.getIntExtra("id", 0)), 1).putExtra("isGuest", false);
        assertEquals(expected.getComponent(), started.intent.getComponent());
        // Extras are compared through Bundle.toString, since Bundle has no value-based equals.
        assertEquals(expected.getExtras().toString(), started.intent.getExtras().toString());
        ActivityViewTicket view = open(ActivityViewTicket.class, started.intent);
        assertEquals("Where is my order?", AppRun.visibleTexts(view.findViewById(R.id.rvList)).get(0));  // the ticket's own thread

        // An OK result from the ticket screen makes the dialog load again: a new adapter holding
        // the same rows.
        shadowOf(categories).receiveResult(started.intent, Activity.RESULT_OK, null);
        AppRun.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotSame(adapter, list.getAdapter());
        assertEquals(shown, AppRun.visibleTexts(list));
    }
}
