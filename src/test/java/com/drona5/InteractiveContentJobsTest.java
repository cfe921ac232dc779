/*
 * Robolectric tests of the quiz, survey, form and slide deck items on Ian's Safety feed, served by
 * the stub backend. safetyFeed signs in and opens the feed through FeedJobsTest. tapRow opens an
 * item's detail screen by content id, and answer takes a two-question quiz or survey from Start to
 * the confirmed Submit. tap and find walk the view tree depth first to reach options by their
 * text. What was sent is read back through ContentDetailJobsTest.awaitReport, and what was kept is
 * read through DbManager. The offline test switches the network off and on through the
 * ConnectivityManager shadow.
 */
package com.drona5;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.DialogThemeActivity;
import com.cysaro.dronalite.activities.FormBuilderPagesActivity;
import com.cysaro.dronalite.activities.CMSDetailAudioActivity;
import com.cysaro.dronalite.activities.QuizPagesActivity;
import com.cysaro.dronalite.activities.SlideDeckPagesActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import java.util.function.Predicate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.db.DbManager;
import app.widgets.MessageDialog;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quiz, survey, form and slide deck: each opened from its feed row, started from its detail screen, answered or paged, and what it reports sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class InteractiveContentJobsTest {
    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    /** Taps the option (radio button or check box) that shows the text, wherever it is in the view tree. */
    private static void tap(View view, String option) {
        // The match is an exact text comparison on radio buttons and check boxes only, and the
        // first match in tree order wins.
        View found = find(view, v -> v instanceof CompoundButton && option.equals(((CompoundButton) v).getText().toString()));
        if (found == null) {
            // The message lists every text in the tree, so a failed lookup shows what options were
            // actually there.
            throw new AssertionError("no option " + option + " in " + AppDriver.texts(view));
        }
        found.performClick();
    }

    /** The first view of the tree, in order, that matches. */
    private static View find(View view, Predicate<View> match) {
        // Each view is tested before its children, so a group that matches is returned before
        // anything inside it.
        if (match.test(view)) {
            return view;
        }
        // The loop condition checks for a ViewGroup on each pass, so a plain view runs no
        // iterations. Children are searched in index order, each one fully before the next.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        // Null means no view in this subtree matched. tap turns that into an AssertionError, while
        // the other callers cast or dereference the result directly.
        return null;
    }

    /** Ian, a field user, signed in on the Safety feed. */
    private static AppDriver safetyFeed() throws Exception {
        return FeedJobsTest.openCategory("ian@example.com", "ian-pass1", "Safety");
    }

    /** From the detail screen of the item: Start, then the pages' answers, next to the last page, Submit and Yes. */
    private static void answer(AppDriver app, Activity detail, String... options) {
        // The detail must show its question count before Start is clicked. Everything below
        // assumes two pages, as the checks for "Question 1/2" and "Question 2/2" show.
        app.waitFor(() -> ContentDetailJobsTest.text(detail, R.id.category_info).equals("2 Questions"));
        detail.findViewById(R.id.startSurveySection).performClick();
        Activity quiz = app.waitFor(() -> app.current() instanceof QuizPagesActivity);
        assertEquals("Question 1/2", ContentDetailJobsTest.text(quiz, R.id.categoryname));
        View pager = quiz.findViewById(R.id.quizViewPager);
        // The whole pager tree is searched, so an option on the second page can be tapped while
        // the first page is shown, as long as the pager has that page attached.
        for (String option : options) {
            tap(pager, option);
        }
        quiz.findViewById(R.id.btnNext).performClick();
        app.waitFor(() -> ContentDetailJobsTest.text(quiz, R.id.categoryname).equals("Question 2/2"));
        // On the last page the Next button reads Submit, so the next click submits rather than
        // turning the page.
        assertEquals("Submit", ContentDetailJobsTest.text(quiz, R.id.btnNext));
        quiz.findViewById(R.id.btnNext).performClick();
        ((MessageDialog) ShadowDialog.getLatestDialog()).getPrimaryButton().performClick();
        // The result is shown as a DialogThemeActivity over the quiz, which is finishing by then.
        app.waitFor(() -> app.current() instanceof DialogThemeActivity);
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void quizSendsTheOptionsChosenShowsTheServersResultUsesAnAttemptAndReviews() throws Exception {
        AppDriver app = safetyFeed();
        Activity detail = FeedJobsTest.tapRow(app, "3108");
        // The remaining attempts are read first; submitting the quiz below uses one of them.
        app.waitFor(() -> ContentDetailJobsTest.text(detail, R.id.attempt_no).equals("3 attempts remaining"));
        answer(app, detail, "April", "The colour");
        // describe includes the text of the result screen, where the server's score appears.
        assertTrue(app.describe(), app.describe().contains("You scored 1 of 2."));
        // The answers go in question order, whatever order the shuffled pages showed them in.
        JsonObject watched = ContentDetailJobsTest.awaitReport(app, "quizWatched", "3108");
        // With the quotes stripped, each entry gives the question type and the chosen option
        // numbers. Here "April" and "The colour" are each option 2 of their question.
        assertEquals("[{qtype:MCQ,o:[2]},{qtype:MCQ,o:[2]}]", watched.get("options_selected").toString().replace("\"", ""));
        // The attempt is also counted in the local database under the item's id, and not only
        // reported to the server.
        assertEquals(2, DbManager.getInstance().getAttemptCount("3108"));
        // A practice quiz's result offers the answers: the review shows each page's choice, then Close ends it.
        app.current().findViewById(R.id.noSection).performClick();
        // The review runs in the same activity class as the quiz, so it is told apart by its
        // show_ans extra being true.
        Activity review = app.waitFor(() -> app.current() instanceof QuizPagesActivity && app.current().getIntent().getBooleanExtra("show_ans", false));
        View pages = review.findViewById(R.id.quizViewPager);
        // In the review, the option chosen earlier is shown checked.
        assertTrue(((CompoundButton) find(pages, v -> v instanceof CompoundButton && ((CompoundButton) v).getText().toString().equals("April"))).isChecked());
        review.findViewById(R.id.btnNext).performClick();
        // After paging to the last page, the button turns to Close, and the next click ends the
        // review.
        app.waitFor(() -> ContentDetailJobsTest.text(review, R.id.btnNext).equals("Close"));
        review.findViewById(R.id.btnNext).performClick();
        assertTrue(review.isFinishing());
    }

    @Test
    public void surveyWithAnUnansweredQuestionIsSentAsItIsAndCompletes() throws Exception {
        AppDriver app = safetyFeed();
        // Only "Busy" is tapped, so the second question, a multiple-response one, is sent with an
        // empty option list.
        answer(app, FeedJobsTest.tapRow(app, "3109"), "Busy");
        assertTrue(app.describe(), app.describe().contains("Survey completed."));
        JsonObject watched = ContentDetailJobsTest.awaitReport(app, "surveyWatched", "3109");
        assertEquals("[{qtype:MCQ,o:[2]},{qtype:MRQ,o:[]}]", watched.get("options_selected").toString().replace("\"", ""));
    }

    @Test
    public void formRefusesAnEmptyRequiredFieldThenSendsItsAnswersAndShowsTheThankYou() throws Exception {
        AppDriver app = safetyFeed();
        Activity detail = FeedJobsTest.tapRow(app, "3110");
        app.waitFor(() -> ContentDetailJobsTest.text(detail, R.id.category_info).equals("2 Questions"));
        detail.findViewById(R.id.startSurveySection).performClick();
        Activity form = app.waitFor(() -> app.current() instanceof FormBuilderPagesActivity);
        View list = form.findViewById(R.id.listView);
        // The form's list fills in after the activity opens, so the test waits until its first
        // question's text is shown.
        app.waitFor(() -> AppDriver.texts(list).contains("Store name"));
        // Only the radio question is answered and the text box is left empty, which is what makes
        // the first Submit get refused.
        tap(list, "This week");
        form.findViewById(R.id.btnSubmit).performClick();
        Activity refused = app.waitFor(() -> app.current() instanceof DialogThemeActivity);
        assertTrue(app.describe(), app.describe().contains("All fields are mandatory."));
        // The refusal dialog is finished by hand, and showTop brings the form back in front before
        // it is filled in.
        refused.finish();
        app.showTop();
        ((EditText) find(list, v -> v instanceof EditText && v.getId() == View.NO_ID)).setText("North Street");
        form.findViewById(R.id.btnSubmit).performClick();
        ((MessageDialog) ShadowDialog.getLatestDialog()).getPrimaryButton().performClick();
        // A second DialogThemeActivity is awaited, not the refusal that was already shown.
        app.waitFor(() -> app.current() instanceof DialogThemeActivity && app.current() != refused);
        assertTrue(app.describe(), app.describe().contains("The warehouse has your request."));
        assertTrue(form.isFinishing());
        JsonObject sent = ContentDetailJobsTest.awaitReport(app, "formSubmit", "3110");
        // Each control is sent with its type, question text and cid, plus a value for a text box
        // or selectedOption for a radio.
        assertEquals("[{formbuilder_response:[{control_type:textbox,question:Store name,cid:1,value:North Street},"
                        + "{control_type:radio,question:Urgency,cid:2,selectedOption:[This week]}]}]",
                sent.get("form_response_bunch").toString().replace("\"", ""));
    }

    @Test
    public void slideDeckWithAnUpNextItemOffersToStartItOnExit() throws Exception {
        AppDriver app = safetyFeed();
        Activity detail = FeedJobsTest.tapRow(app, "3111");
        // The up-next title appearing shows that the detail screen has loaded the item that
        // follows.
        app.waitFor(() -> ContentDetailJobsTest.text(detail, R.id.txtYouMightLikeTitle).equals("Site safety rules"));
        detail.findViewById(R.id.startSurveySection).performClick();
        Activity deck = app.waitFor(() -> app.current() instanceof SlideDeckPagesActivity);
        // The button already reads Finish on the first page, so one click ends the deck.
        assertEquals("Finish", ContentDetailJobsTest.text(deck, R.id.btnNext));
        deck.findViewById(R.id.btnNext).performClick();
        MessageDialog exit = (MessageDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(exit.getWindow().getDecorView()), AppDriver.texts(exit.getWindow().getDecorView()).contains("Do you want to start the next content?"));
        assertEquals("Start", exit.getPrimaryButton().getText().toString());
        assertEquals("Exit", exit.getSecondaryButton().getText().toString());
        // Start finishes the deck and opens the next item's detail, which is an audio screen
        // different from the deck's own detail screen.
        exit.getPrimaryButton().performClick();
        assertTrue(deck.isFinishing());
        Activity next = app.waitFor(() -> app.current() instanceof CMSDetailAudioActivity && app.current() != detail);
        app.waitFor(() -> ContentDetailJobsTest.text(next, R.id.title).equals("Site safety rules"));
        // Waiting for the report checks that the deck's view was still reported even though the
        // next item was started.
        ContentDetailJobsTest.awaitReport(app, "presentationWatched", "3111");
    }

    @Test
    public void slideDeckSavedThenClosedKeepsItsSaveWhenAnotherItemIsDeleted() throws Exception {
        AppDriver app = safetyFeed();
        Activity detail = FeedJobsTest.tapRow(app, "3111");
        app.waitFor(() -> ContentDetailJobsTest.text(detail, R.id.txtYouMightLikeTitle).equals("Site safety rules"));
        detail.findViewById(R.id.startSurveySection).performClick();
        Activity deck = app.waitFor(() -> app.current() instanceof SlideDeckPagesActivity);
        // Saving puts a row for 3111 in saveToDownloads, keyed by _cid, which the checks here look
        // up.
        deck.findViewById(R.id.inside_downloadSection).performClick();
        assertTrue(DbManager.getInstance().recordExists("3111", "saveToDownloads", "_cid"));
        deck.findViewById(R.id.btnNext).performClick();
        ((MessageDialog) ShadowDialog.getLatestDialog()).getSecondaryButton().performClick();
        assertTrue(deck.isFinishing());
        app.showTop();
        // The test goes back from the detail screen, and showTop then brings the feed in front to
        // receive the broadcast.
        detail.onBackPressed();
        Activity feed = app.showTop();

        // What another saved item's delete dialog sends when it closes
        Utils.sendLocalBroadcast("action_delete_content", feed, null);
        app.settle(500);
        assertTrue(DbManager.getInstance().recordExists("3111", "saveToDownloads", "_cid"));
    }

    @Test
    public void formSubmittedOfflineIsQueuedAndSentWhenTheDetailScreenOpensAgain() throws Exception {
        AppDriver app = safetyFeed();
        Activity detail = FeedJobsTest.tapRow(app, "3110");
        app.waitFor(() -> ContentDetailJobsTest.text(detail, R.id.category_info).equals("2 Questions"));
        detail.findViewById(R.id.startSurveySection).performClick();
        Activity form = app.waitFor(() -> app.current() instanceof FormBuilderPagesActivity);
        View list = form.findViewById(R.id.listView);
        app.waitFor(() -> AppDriver.texts(list).contains("Store name"));
        ((EditText) find(list, v -> v instanceof EditText && v.getId() == View.NO_ID)).setText("North Street");
        ConnectivityManager network = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network infos are kept so they can be put back after the offline submit.
        NetworkInfo online = network.getActiveNetworkInfo();
        NetworkInfo wifi = network.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // With no active network, the app treats the device as offline.
        shadowOf(network).setActiveNetworkInfo(null);
        form.findViewById(R.id.btnSubmit).performClick();
        ((MessageDialog) ShadowDialog.getLatestDialog()).getPrimaryButton().performClick();
        app.waitFor(() -> app.current() instanceof DialogThemeActivity);
        assertTrue(app.describe(), app.describe().contains("Your answers will be submitted the next time you are online."));
        assertTrue(form.isFinishing());
        // One pending submission is stored under the item's id and the endpoint, and no formSubmit
        // report has reached the server.
        assertEquals(1, DbManager.getInstance().getPendingSubmissions("3110", "ContentAccessed.aspx").size());
        assertTrue(BackendServer.reports("formSubmit").isEmpty());

        shadowOf(network).setActiveNetworkInfo(online);
        // Both the active network and the Wi-Fi entry are restored, so the app sees the device
        // online again.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // This closes the dialog that said the answers would be sent later.
        app.current().finish();
        app.showTop();
        detail.onBackPressed();
        app.showTop();
        // Opening the detail again finds the pending row and asks whether to send it.
        FeedJobsTest.tapRow(app, "3110");
        MessageDialog resend = (MessageDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(resend.getWindow().getDecorView()), AppDriver.texts(resend.getWindow().getDecorView()).contains("You have 1 pending submissions."));
        resend.getPrimaryButton().performClick();
        JsonObject sent = ContentDetailJobsTest.awaitReport(app, "formSubmit", "3110");
        assertTrue(sent.toString(), sent.toString().contains("North Street"));
        // The pending row is removed only after the send, so the test waits for that instead of
        // checking at once.
        app.waitFor(() -> DbManager.getInstance().getPendingSubmissions("3110", "ContentAccessed.aspx").isEmpty());
    }
}
