/*
 * Robolectric tests of ExamActivity practice, opened from the home screen's chapter list. They
 * answer single-choice, multiple-choice, true/false, fill-in and Q&A questions and check both the
 * option buttons' states and the stored row in table t. They also cover marks and notes, the
 * settings popup, swipes, the timer, the answer sheet and its reset, a question the server no
 * longer has, and error reports. The helpers find a question's page by its id, read an option's
 * state by view id, and dump a t row as one a|r|w|rs|f|n string, so a single equality checks the
 * answer, the flags, the mark and the note.
 */
package edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppUtils;
import unnamed.DbHelper;
import unnamed.TestSupport;

/** Practice: answering each question type, marks, notes, settings, timer, answer sheet, error reports. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {
    /**
     * Built fresh in signIn; openChapter taps its first chapter row to start practice.
     */
    MainActivity main;

    @Before
    public void signIn() {
        TestSupport.signInWithBank();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Chapter 1 (7 questions: single, multiple, true/false, Q&A, fill-in), opened from its row's arc. */
    ExamActivity openChapter() {
        // Taps the arc (view a) in the first chapter row, which starts ExamActivity for chapter 1;
        // the queued intent is then built into a live activity.
        main.adapter.getView(0, null, main.listView).findViewById(R.id.a).performClick();
        return open(shadowOf(main).getNextStartedActivity());
    }

    static ExamActivity open(Intent intent) {
        ExamActivity exam = Robolectric.buildActivity(ExamActivity.class, intent).setup().get();
        // Questions arrive asynchronously, so this waits until the pager has an adapter and the
        // first question object exists.
        TestSupport.waitFor("the questions", () -> exam.pager.getAdapter() != null && exam.questions[0] != null);
        return exam;
    }

    /** Shows the question with this id and gives its page. */
    static ExamActivity.QuestionAdapter.ViewHolder page(ExamActivity exam, int id) {
        // Walks the loaded questions for the id, skipping slots that are still null, selects that
        // page and returns the ViewHolder from the selected view's tag; an id that is not loaded
        // fails the test.
        for (int p = 0; p < exam.questions.length; p++) {
            if (exam.questions[p] != null && exam.questions[p].i == id) {
                exam.pager.setSelection(p);
                return (ExamActivity.QuestionAdapter.ViewHolder) exam.pager.getSelectedView().getTag();
            }
        }
        throw new AssertionError("no question " + id);
    }

    static int state(ExamActivity.QuestionAdapter.ViewHolder page, int k) {
        // The OptionButton for option k has view id 1100+k, while the tests tap the view with id
        // 1000+k.
        return ((OptionButton) page.optionsLayout.findViewById(1100 + k)).state;
    }

    static String row(int id) {
        // Reads columns a, r, w, rs, f and n of one question; a null text column joins as the word
        // null, so an untouched row reads null|0|0|-1|0|null.
        Cursor c = DbHelper.getInstance().getWritableDatabase().rawQuery("select a,r,w,rs,f,n from t where i=" + id, null);
        c.moveToFirst();
        String row = c.getString(0) + "|" + c.getInt(1) + "|" + c.getInt(2) + "|" + c.getInt(3) + "|" + c.getInt(4) + "|" + c.getString(5);
        c.close();
        return row;
    }

    @Test
    public void chapterPracticeJudgesEachQuestionTypeAndStoresTheAnswers() {
        ExamActivity exam = openChapter();

        // single choice, right: B is green, the answer line and the explanation show
        ExamActivity.QuestionAdapter.ViewHolder page = page(exam, 10201);
        // 1001 is option B; a right single choice stores B with r=1, w=0 and rs=-2.
        page.optionsLayout.findViewById(1001).performClick();
        assertEquals(OptionButton.RIGHT, state(page, 1));
        assertEquals(View.VISIBLE, page.answerLayout.getVisibility());
        assertTrue(page.answerInfo.getText().toString().startsWith("正确答案 B"));
        assertEquals("B|1|0|-2|0|null", row(10201));

        // single choice, wrong: the choice is red, the key green
        page = page(exam, 10202);
        // Answering B on 10202 is wrong: the row gets w=1 and rs=0, and the key A (option 0) turns
        // green.
        page.optionsLayout.findViewById(1001).performClick();
        assertEquals(OptionButton.WRONG, state(page, 1));
        assertEquals(OptionButton.RIGHT, state(page, 0));
        assertTrue(page.answerInfo.getText().toString().startsWith("正确答案 A，您的答案 B"));
        assertEquals("B|0|1|0|0|null", row(10202));

        // multiple choice: letters toggle in key order, submit judges the whole answer
        page = page(exam, 10203);
        // Taps C, A, D, D. The second tap on D deselects it, so the answer is AC in letter order
        // even though C came first, and nothing is judged until submit.
        page.optionsLayout.findViewById(1002).performClick();
        assertEquals(View.VISIBLE, page.submitButton.getVisibility());
        page.optionsLayout.findViewById(1000).performClick();
        page.optionsLayout.findViewById(1003).performClick();
        page.optionsLayout.findViewById(1003).performClick();
        assertEquals(View.GONE, page.answerLayout.getVisibility());
        page.submitButton.performClick();
        // Submit judges AC as a whole, so it is stored as wrong even though option C shows as
        // right.
        assertEquals(OptionButton.HALF_RIGHT, state(page, 1));
        assertEquals(OptionButton.RIGHT, state(page, 2));
        assertEquals("AC|0|1|0|0|null", row(10203));

        // true/false without options gets √/×, A is right
        page = page(exam, 10207);
        // This true/false question has no options in its data, so the page draws √ and × as
        // options A and B; tapping 1000 answers A.
        page.optionsLayout.findViewById(1000).performClick();
        assertTrue(page.answerInfo.getText().toString().startsWith("正确答案 √"));
        assertEquals("A|1|0|-2|0|null", row(10207));

        // fill-in: the typed text against the whole key; an empty box asks for an answer first
        page = page(exam, 10211);
        // An empty box only raises the answer-first toast; a typed answer is judged against the
        // whole key, and the box is then disabled.
        page.submitButton.performClick();
        assertEquals("请作答后再点我", ShadowToast.getTextOfLatestToast());
        page.answerEdit.setText("科学");
        page.submitButton.performClick();
        assertFalse(page.answerEdit.isEnabled());
        assertEquals("参考答案 科学", page.answerInfo.getText().toString());
        assertEquals("科学|0|1|0|0|null", row(10211));

        // Q&A: stored as written
        page = page(exam, 10209);
        // A Q&A answer is stored exactly as written and counted wrong (w=1).
        page.answerEdit.setText("法律地位");
        page.submitButton.performClick();
        assertEquals("法律地位|0|1|0|0|null", row(10209));

        // the home screen follows: 6 of 7 answered, 4 wrong
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A rebuilt home screen rereads the counts: 6 of 7 answered (10201, 10202, 10203, 10207,
        // 10211, 10209) and 4 wrong (10202, 10203, 10211, 10209).
        assertEquals("6/7", ((TextView) main.adapter.getView(0, null, main.listView).findViewById(R.id.dv)).getText().toString());
        assertEquals("4", ((TextView) main.headerView.findViewById(R.id.a3)).getText().toString());

        // practising the chapter again resumes at the answered count with the stored answers shown
        main.adapter.getView(0, null, main.listView).findViewById(R.id.a).performClick();
        // Reopening the chapter passes the answered count 6 as start extra s, and the stored
        // answers are drawn again, so 10202 still shows B as wrong.
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(6, again.getIntExtra("s", 0));
        exam = open(again);
        page = page(exam, 10202);
        assertEquals(OptionButton.WRONG, state(page, 1));
    }

    @Test
    public void markAndNotesAreStoredAndAChangedNoteAsksBeforeClosing() {
        ExamActivity exam = openChapter();
        ExamActivity.QuestionAdapter.ViewHolder page = page(exam, 10202);
        // The mark button toggles f on the shown question; with no answer the row keeps rs -1 and
        // only f changes.
        exam.markButton.performClick();
        assertEquals("null|0|0|-1|1|null", row(10202));
        exam.markButton.performClick();
        assertEquals("null|0|0|-1|0|null", row(10202));

        // With no note the popup is titled Add note; saving with ch stores the text in n, sets
        // exam.popup to null, shows the note on the page and sends it to the stub server, which
        // the test waits for.
        page.noteButton.performClick();
        assertEquals("添加笔记", ((TextView) exam.popup.getContentView().findViewById(R.id.cj)).getText().toString());
        ((EditText) exam.popup.getContentView().findViewById(R.id.ac)).setText("直线制只有一个上级");
        exam.popup.getContentView().findViewById(R.id.ch).performClick();
        assertNull(exam.popup);
        assertEquals("null|0|0|-1|0|直线制只有一个上级", row(10202));
        assertEquals(View.VISIBLE, page.noteText.getVisibility());
        TestSupport.waitFor("the note on the server", () -> TestSupport.server().notes.containsValue("直线制只有一个上级"));

        // closing with a changed note asks; "no" closes and keeps the stored note
        page.noteButton.performClick();
        // Reopened with a note, the popup is titled Edit note. Closing with aj after a change asks
        // whether to save, and r answers no, so the popup closes and n keeps the first note.
        assertEquals("编辑笔记", ((TextView) exam.popup.getContentView().findViewById(R.id.cj)).getText().toString());
        ((EditText) exam.popup.getContentView().findViewById(R.id.ac)).setText("改过");
        exam.popup.getContentView().findViewById(R.id.aj).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("笔记已修改，是否保存?", ((TextView) ask.findViewById(R.id.ea)).getText().toString());
        ask.findViewById(R.id.r).performClick();
        assertNull(exam.popup);
        assertEquals("null|0|0|-1|0|直线制只有一个上级", row(10202));
    }

    @Test
    public void settingsActAtOnceAndTimerSheetAndLockedExplanationWork() {
        ExamActivity exam = openChapter();
        // a swipe to the left turns to the next question, and the progress follows
        exam.pager.setSelection(2);
        // A swipe from near the right edge to a third of the width (DOWN, a short MOVE, a long
        // MOVE, UP) turns page 2 into page 3. The progress counts from 1, so it reads 4 over 7.
        int width = exam.pager.getWidth();
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, width - 10}, {MotionEvent.ACTION_MOVE, width - 60},
                {MotionEvent.ACTION_MOVE, width / 3}, {MotionEvent.ACTION_UP, width / 3}}) {
            exam.pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], move[1], 100, 0));
        }
        assertEquals(3, exam.pager.getSelectedItemPosition());
        assertEquals("4\n7", exam.progressText.getText().toString());
        ExamActivity.QuestionAdapter.ViewHolder page = page(exam, 10201);

        // the settings popup: recite mode shows the key, night theme, font size, auto-next
        exam.findViewById(R.id.am).performClick();
        // Radio m in group c6 turns on recite mode (pref em=1), which shows the answer without an
        // attempt; radio l turns it off and hides the answer again.
        View settings = exam.popup.getContentView();
        ((RadioGroup) settings.findViewById(R.id.c6)).check(R.id.m);
        assertEquals(1, AppUtils.getIntPrefOr("em", 0));
        assertEquals(View.VISIBLE, page.answerLayout.getVisibility());
        ((RadioGroup) settings.findViewById(R.id.c6)).check(R.id.l);
        assertEquals(View.GONE, page.answerLayout.getVisibility());
        ((RadioGroup) settings.findViewById(R.id.c7)).check(R.id.o);
        // Radio o sets the night theme (thm=1). The page background becomes colour b, and the
        // ratio (background luminance + 0.05) / (text luminance + 0.05) must be at least 4.5.
        assertEquals(1, AppUtils.getIntPrefOr("thm", 0));
        int night = exam.getResources().getColor(R.color.b);
        assertEquals(night, ((ColorDrawable) exam.pager.getSelectedView().getBackground()).getColor());
        double text = Color.luminance(page.contentView.getCurrentTextColor()), back = Color.luminance(night);
        assertTrue((back + 0.05) / (text + 0.05) >= 4.5);
        // A touch at step 5 of the slider stores fs=5, which the test expects to give a 24sp
        // content size, converted to pixels with scaledDensity.
        RangeSliderView slider = (RangeSliderView) settings.findViewById(R.id.c8);
        slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, slider.stepX(5), 1, 0));
        assertEquals(5, AppUtils.getIntPrefOr("fs", 0));
        assertEquals(24f * exam.getResources().getDisplayMetrics().scaledDensity, page.contentView.getTextSize(), 0.1);
        ((Switch) settings.findViewById(R.id.cb)).setChecked(true);
        // Switch cb turns on auto-next (an=1); once the popup is closed, a right answer moves the
        // pager on by exactly one page.
        assertEquals(1, AppUtils.getIntPrefOr("an", 0));
        exam.popup.dismiss();
        assertNull(exam.popup);
        // auto-next: a right answer turns the page
        int at = exam.pager.getSelectedItemPosition();
        page.optionsLayout.findViewById(1001).performClick();
        assertEquals(at + 1, exam.pager.getSelectedItemPosition());

        // the timer pauses behind a popup and goes on when it is tapped
        exam.timer.performClick();
        // Tapping the timer pauses it behind a popup that dims the window to 0.5; tapping the
        // popup content closes it and restores alpha 1.
        assertEquals(0.5f, exam.getWindow().getAttributes().alpha, 0);
        exam.popup.getContentView().performClick();
        assertNull(exam.popup);
        assertEquals(1f, exam.getWindow().getAttributes().alpha, 0);

        // the answer sheet jumps to a question
        exam.progressText.performClick();
        // The progress text opens the answer sheet with one cell per question, 7 here; tapping
        // cell 3 selects page 3 and closes the sheet.
        GridView grid = (GridView) exam.popup.getContentView().findViewById(R.id.ah);
        assertEquals(7, grid.getAdapter().getCount());
        grid.performItemClick(null, 3, 3);
        assertEquals(3, exam.pager.getSelectedItemPosition());
        assertNull(exam.popup);

        // ...and in chapter practice its reset clears the chapter's answers
        exam.progressText.performClick();
        // In chapter practice the sheet's al button clears the chapter's answers, returns to page
        // 0 and puts 10201 back to the untouched row.
        exam.popup.getContentView().findViewById(R.id.al).performClick();
        assertNull(exam.popup);
        assertEquals(0, exam.pager.getSelectedItemPosition());
        assertEquals("null|0|0|-1|0|null", row(10201));

        // the explanation is locked until bought: tapping it opens the purchase screen
        page = page(exam, 10202);
        // Without a purchase the explanation area shows a buy prompt instead of the explanation,
        // and tapping it starts PayActivity.
        assertEquals("购买后可查看答案解析，点此购买", page.reportView.getText().toString());
        page.reportView.performClick();
        assertEquals(PayActivity.class.getName(), shadowOf(exam).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aQuestionThatTheServerNoLongerHasLeavesAnEmptyPageAfterOneRequest() {
        // Takes 10211 out of the stub so its page cannot load; finally puts it back so later tests
        // still find it.
        JsonObject gone = TestSupport.server().questions.remove(10211);
        try {
            ExamActivity exam = openChapter();
            // Selecting the first slot that is still null makes the screen request that question.
            // After the loading dialog closes, the slot is still null and the page stays empty.
            exam.pager.setSelection(Arrays.asList(exam.questions).indexOf(null));
            TestSupport.waitFor("the one request", () -> !exam.loadingDialog.isShowing());
            assertTrue(Arrays.asList(exam.questions).contains(null));
        } finally {
            TestSupport.server().questions.put(10211, gone);
        }
    }

    @Test
    public void anErrorReportReachesTheServerAndTheScreenCloses() {
        ExamActivity exam = openChapter();
        ExamActivity.QuestionAdapter.ViewHolder page = page(exam, 10202);
        // A wrong answer, D, gives the answer line a clickable span; clicking it starts the error
        // report with the question id in extra q.
        page.optionsLayout.findViewById(1003).performClick();
        Spanned line = (Spanned) page.answerInfo.getText();
        line.getSpans(0, line.length(), ClickableSpan.class)[0].onClick(page.answerInfo);
        Intent intent = shadowOf(exam).getNextStartedActivity();
        assertEquals(10202, intent.getIntExtra("q", 0));

        // Two reports are sent, one with text and one with an empty message. Each submit finishes
        // the screen; the success toast is awaited and then reset, so the second wait cannot pass
        // on the first toast.
        int before = TestSupport.server().reports.size();
        for (String text : new String[]{"选项重复", ""}) {
            CorrectionActivity report = Robolectric.buildActivity(CorrectionActivity.class, intent).setup().get();
            ((RadioGroup) report.findViewById(R.id.c4)).check(R.id.m);
            ((EditText) report.findViewById(R.id.ac)).setText(text);
            report.findViewById(R.id.ch).performClick();
            assertTrue(report.isFinishing());
            TestSupport.waitFor("the report", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }
        assertEquals(before + 2, TestSupport.server().reports.size());
        // The first report carries the answer D and t=3 with radio m checked; the second keeps m
        // as an empty string.
        assertEquals("D", TestSupport.server().reports.get(before).get("ua").getAsString());
        assertEquals(3, TestSupport.server().reports.get(before).get("t").getAsInt());
        assertEquals("", TestSupport.server().reports.get(before + 1).get("m").getAsString());
    }
}
