/*
 * Opens CustomerServiceActivity with the server running and waits up to 2 s for the list to get
 * rows. The first row's holder is checked against item 0 of faq.list. Its title shows the
 * question, and its answer view starts GONE. Two clicks on the row then show the answer text and
 * hide it again.
 */
package cn.mivovia.elephantclip.ui.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.customer.list.CommonProblemAdapter;
import cn.mivovia.elephantclip.R;
import host.Phone;

/** Customer service: the FAQ list, whose answers open and close on a tap. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    @Test
    public void theFaqListShowsQuestionsAndATapOpensTheAnswer() {
        Phone.server();
        CustomerServiceActivity faq = Phone.start(CustomerServiceActivity.class, null);
        assertTrue(Phone.waitUntil(() -> faq.recyclerView.getChildCount() > 0, 2000));

        // findViewHolderForAdapterPosition gives null for a position that has no laid-out view.
        // The wait above makes sure at least one child exists before the cast.
        CommonProblemAdapter.ProblemViewHolder first =
                (CommonProblemAdapter.ProblemViewHolder) faq.recyclerView.findViewHolderForAdapterPosition(0);
        assertEquals(faq.list.get(0).problem, first.titleView.getText().toString());
        // A non-empty title matters because an empty question and an empty title would also pass
        // the equality check above.
        assertTrue(first.titleView.getText().length() > 0);
        // The rows between the questions are plain dividers.
        assertFalse(Phone.visibleTexts(faq).contains(faq.getString(R.string.load_end)));
        TextView answer = first.itemView.findViewById(R.id.answer_view);
        assertEquals(View.GONE, answer.getVisibility());
        first.itemView.performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals(faq.list.get(0).answer, answer.getText().toString());
        // The second click on the same row must close it again, so the row toggles rather than
        // only opening.
        first.itemView.performClick();
        assertEquals(View.GONE, answer.getVisibility());
    }
}
