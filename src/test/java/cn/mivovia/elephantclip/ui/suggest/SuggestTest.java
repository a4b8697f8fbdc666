/*
 * Drives the feedback screen against the stub server, which lists the feedback it has received. A
 * valid text is sent trimmed and closes the screen. Blank, too short and too long texts each give
 * a toast and are not sent, which the test checks by comparing the server's count before and
 * after.
 */
package cn.mivovia.elephantclip.ui.suggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.toast.ToastView;
import cn.mivovia.elephantclip.R;
import host.Phone;
import stubserver.StubServer;

/** Feedback: a suggestion reaches the server and closes the screen; texts the code refuses are not sent. */
@RunWith(RobolectricTestRunner.class)
public class SuggestTest {

    private final StubServer server = Phone.server();

    private static String toast() {
        return ToastView.getInstance().messageView.getText().toString();
    }

    @Test
    public void aSuggestionIsSentAndTheScreenCloses() {
        SuggestActivity suggest = Phone.start(SuggestActivity.class, null);
        // nanoTime makes the text unique, so the check finds this run's suggestion rather than an
        // earlier one.
        String text = "Please add a dark theme " + System.nanoTime();
        // The surrounding spaces test that the sent text is trimmed.
        suggest.editText.setText("  " + text + "  ");
        suggest.submit.performClick();
        assertTrue(Phone.waitUntil(suggest::isFinishing, 5000));

        assertEquals(suggest.getString(R.string.submit_success), toast());
        List<String> received = server.feedbackReceived();
        // Each stored entry has a prefix before ": ", so only the end of the newest entry is
        // compared.
        assertTrue(received.toString(), received.get(received.size() - 1).endsWith(": " + text));
    }

    @Test
    public void emptyShortAndLongTextsAreRefusedWithoutSending() {
        SuggestActivity suggest = Phone.start(SuggestActivity.class, null);
        int before = server.feedbackReceived().size();
        // MAX_SUGGESTION_NUM + 1 is one character over the limit. "too short" has nine characters
        // and is refused with the same message as blank text.
        String[] texts = {"   ", "too short", "x".repeat(SuggestActivity.MAX_SUGGESTION_NUM + 1)};
        int[] messages = {R.string.content_not_null, R.string.content_not_null, R.string.suggest_length_not_right};
        for (int i = 0; i < texts.length; i++) {
            suggest.editText.setText(texts[i]);
            suggest.submit.performClick();
            assertEquals(suggest.getString(messages[i]), toast());
        }
        // A short pause lets any request that was sent reach the server before the count is
        // compared.
        Phone.waitUntil(() -> false, 300);
        assertFalse(suggest.isFinishing());
        assertEquals(before, server.feedbackReceived().size());
    }
}
