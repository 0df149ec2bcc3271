/*
 * Robolectric tests of papers: PaperListActivity, PaperActivity in exam and practice modes,
 * leaving and resuming an attempt, submitting and scoring into table ph, ReportActivity with its
 * analysis, practice and delete actions, MyPaperActivity, and the paid smart paper. Paper 601 from
 * the stub is the fixture. It has 9 pages, with section headers at 0, 4 and 7 and 6 questions
 * between them, so page positions and question numbers differ. Helpers tap an option by view id
 * 1000+index, read an OptionButton state at 1100+index, confirm dialogs with button w and run SQL
 * on the local database.
 */
package edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.Call;
import unnamed.Callback;
import unnamed.DbHelper;
import unnamed.HttpClient;
import unnamed.Question;
import unnamed.TestSupport;

/** Papers: paper lists, taking a paper, leaving it, submitting, the report, my papers, the smart paper. */
@RunWith(RobolectricTestRunner.class)
public class PaperTest {

    @Before
    public void signIn() {
        // Every test starts signed in with the bank, so the stub's subject and paper 601 are
        // available.
        TestSupport.signInWithBank();
    }

    static Intent started(Activity from, Class<?> screen) {
        // Takes the next queued intent, checks that it targets the given screen, and returns it
        // for more checks or for building that screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Past paper 601: sections at pages 0, 4, 7; 10201 B, 10202 A, 10213 B (1 point each), 10203 ABC, 10204 ABC (2), 10208 B (1). */
    static PaperActivity open(int paperId, int recordId) {
        // pid selects the paper and hid an existing attempt, 0 for a new one; the helper waits
        // until the paper has loaded asynchronously.
        Intent intent = new Intent().putExtra("pid", paperId).putExtra("hid", recordId);
        PaperActivity paper = Robolectric.buildActivity(PaperActivity.class, intent).setup().get();
        TestSupport.waitFor("the paper", () -> paper.paper != null);
        return paper;
    }

    static View tap(PaperActivity paper, int page, int option) {
        paper.pager.setSelection(page);
        View view = paper.pager.getSelectedView();
        view.findViewById(1000 + option).performClick();
        return view;
    }

    static void confirm() {
        // Presses the confirming button w in the newest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.w).performClick();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Cursor row(String sql) {
        // Moves to the first row and fails with the SQL as message when the query finds nothing.
        Cursor cursor = DbHelper.getInstance().getWritableDatabase().rawQuery(sql, null);
        assertTrue(sql, cursor.moveToFirst());
        return cursor;
    }

    static int state(View page, int option) {
        return ((OptionButton) page.findViewById(1100 + option)).state;
    }

    @Test
    public void paperListOpensAPaperAndTheBuyBarTheGoods() {
        // Extra t=0 lists the past papers; the stub has one, and the buy bar's x button opens
        // PayActivity with the list's paperId as goods id i.
        PaperListActivity list = Robolectric.buildActivity(PaperListActivity.class, new Intent().putExtra("t", 0)).setup().get();
        TestSupport.waitFor("the papers", () -> list.list.getAdapter() != null);
        assertEquals(1, list.list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.payLayout.getVisibility());
        list.findViewById(R.id.x).performClick();
        assertEquals(list.paperId, started(list, PayActivity.class).getIntExtra("i", 0));

        // Opening the paper starts PaperActivity with pid 601 and stores the paper locally in
        // table p with its name and t=0.
        list.list.performItemClick(null, 0, 0);
        assertEquals(601, started(list, PaperActivity.class).getIntExtra("pid", 0));
        Cursor cursor = row("select n,t from p where i=601");
        assertEquals("2023年监理工程师《基本理论和相关法规》真题（节选）", cursor.getString(0));
        assertEquals(0, cursor.getInt(1));
    }

    @Test
    public void takeAPaperInEachModeWithMarkNoteTimerAndAnswerSheet() {
        PaperActivity paper = open(601, 0);
        // Exam mode at the start: the mark button is hidden, and a tap only selects, so the answer
        // area bp stays hidden.
        assertEquals(9, paper.adapter.getCount());
        assertEquals(View.GONE, paper.markButton.getVisibility());
        // exam mode: taps only select, multiple choice keeps its letters in order
        View page = tap(paper, 1, 0);
        assertEquals("A", paper.paper.l.get(1).ua);
        assertEquals(OptionButton.SELECTED, state(page, 0));
        assertEquals(View.GONE, page.findViewById(R.id.bp).getVisibility());
        // Tapping C and then A on page 5 stores AC in letter order, and va is still false because
        // nothing has been judged.
        tap(paper, 5, 2);
        tap(paper, 5, 0);
        assertEquals("AC", paper.paper.l.get(5).ua);
        assertFalse(paper.paper.l.get(5).va);

        // the settings popup: practice mode, night and day again, a bigger font
        paper.findViewById(R.id.am).performClick();
        // Settings: radio l switches to practice mode (mode 1), o and n set the theme to 1 and
        // back to 0, and the slider's listener at 4 sets font level 4.
        View settings = paper.popup.getContentView();
        ((RadioGroup) settings.findViewById(R.id.c6)).check(R.id.l);
        assertEquals(1, paper.mode);
        ((RadioGroup) settings.findViewById(R.id.c7)).check(R.id.o);
        assertEquals(1, App.instance.getThemeMode());
        ((RadioGroup) settings.findViewById(R.id.c7)).check(R.id.n);
        assertEquals(0, App.instance.getThemeMode());
        ((RangeSliderView) settings.findViewById(R.id.c8)).listener.onSlide(4);
        assertEquals(4, App.instance.getFontSizeLevel());
        paper.popup.dismiss();
        assertNull(paper.popup);

        // practice mode: a single choice is judged at once, a multiple choice through the action button
        page = tap(paper, 2, 1);
        // In practice mode, B on page 2 (10202, key A) is judged at once: va is set, B shows wrong
        // and A right.
        assertTrue(paper.paper.l.get(2).va);
        assertEquals(OptionButton.WRONG, state(page, 1));
        assertEquals(OptionButton.RIGHT, state(page, 0));
        assertTrue(text(page, R.id.cn).startsWith("正确答案 A，您的答案 B"));
        // On page 6 (10204, key ABC), tapping B shows the action button c; pressing it judges the
        // answer, hides c and shows A as half right.
        page = tap(paper, 6, 1);
        View action = page.findViewById(R.id.c);
        assertEquals(View.VISIBLE, action.getVisibility());
        action.performClick();
        assertTrue(paper.paper.l.get(6).va);
        assertEquals(View.GONE, action.getVisibility());
        assertEquals(OptionButton.HALF_RIGHT, state(page, 0));

        // mark and note the question shown
        paper.markButton.performClick();
        // Marking and the note act on the shown question, 10204; f and n are written to table t,
        // and the note appears in dl.
        assertEquals(1, row("select f from t where i=10204").getInt(0));
        page.findViewById(R.id.dm).performClick();
        ((EditText) paper.popup.getContentView().findViewById(R.id.ac)).setText("看教材第二章");
        paper.popup.getContentView().findViewById(R.id.ch).performClick();
        assertNull(paper.popup);
        assertEquals("看教材第二章", row("select n from t where i=10204").getString(0));
        assertEquals("看教材第二章", text(page, R.id.dl));

        // pause and resume the timer
        paper.timer.performClick();
        // The timer's pause popup closes when its content is tapped.
        paper.popup.getContentView().performClick();
        assertNull(paper.popup);

        // the answer sheet jumps to a question
        paper.titleView.performClick();
        // The title opens the answer sheet with 6 cells, one per question. Cell 5 is the last
        // question, on page 8, because the section pages have no cells.
        GridView grid = (GridView) paper.popup.getContentView().findViewById(R.id.ah);
        assertEquals(6, grid.getAdapter().getCount());
        grid.performItemClick(null, 5, 5);
        assertEquals(8, paper.pager.getSelectedItemPosition());
        assertNull(paper.popup);

        // a rotation keeps the time taken
        ActivityController<PaperActivity> turned = Robolectric.buildActivity(PaperActivity.class, new Intent().putExtra("pid", 601)).setup();
        // A second screen for the paper, with no hid, is idled for 2 minutes and then recreated;
        // its chronometer base must survive, so at least 120000 ms read as elapsed.
        TestSupport.waitFor("the paper", () -> turned.get().paper != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(SystemClock.elapsedRealtime() - turned.recreate().get().timer.getBase() >= 120000);
    }

    @Test
    public void leaveAPaperHalfDoneAndContinueItFromMyPapers() {
        PaperActivity paper = open(601, 0);
        // Answers page 1 with B, then leaves through ci and confirms. The attempt is saved in ph
        // with z -1 and a=1 answered.
        tap(paper, 1, 1);
        paper.findViewById(R.id.ci).performClick();
        confirm();
        assertTrue(paper.isFinishing());
        Cursor cursor = row("select i,z,a,c from ph");
        int recordId = cursor.getInt(0);
        assertEquals(-1f, cursor.getFloat(1), 0f);
        assertEquals(1, cursor.getInt(2));

        MyPaperActivity mine = Robolectric.buildActivity(MyPaperActivity.class).setup().get();
        // My papers lists it as 6 questions with 1 answered and not finished. Opening it passes
        // the record id as hid, and the reloaded paper brings back B in its selected state.
        assertEquals("共6题，已答1题，未做完", text(mine.listView.getAdapter().getView(0, null, mine.listView), R.id.dv));
        mine.listView.performItemClick(null, 0, 0);
        Intent intent = started(mine, PaperActivity.class);
        assertEquals(recordId, intent.getIntExtra("hid", 0));
        PaperActivity again = Robolectric.buildActivity(PaperActivity.class, intent).setup().get();
        TestSupport.waitFor("the paper", () -> again.paper != null);
        assertEquals("B", again.paper.l.get(1).ua);
        again.pager.setSelection(1);
        assertEquals(OptionButton.SELECTED, state(again.pager.getSelectedView(), 1));
    }

    @Test
    public void submitStoresTheResultAndOpensTheReportWithTheAnswerGrid() {
        PaperActivity paper = open(601, 0);
        // Answers 10201 B (right, 1), 10202 B (wrong), 10203 ABC (right, 2) and 10208 B (right,
        // 1), leaving 10213 and 10204 blank: score 4 with 3 right, 1 wrong and 2 unanswered.
        tap(paper, 1, 1);
        tap(paper, 2, 1);
        tap(paper, 5, 0);
        tap(paper, 5, 1);
        tap(paper, 5, 2);
        tap(paper, 8, 1);
        paper.titleView.performClick();
        // The sheet's q button plus the confirm dialog submit; ReportActivity receives the new
        // record's id as hid.
        paper.popup.getContentView().findViewById(R.id.q).performClick();
        confirm();
        Intent intent = started(paper, ReportActivity.class);
        Cursor cursor = row("select i,z,r,a,c from ph");
        assertEquals(cursor.getInt(0), intent.getIntExtra("hid", 0));
        assertEquals(4f, cursor.getFloat(1), 0f);
        assertEquals(3, cursor.getInt(2));

        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        TestSupport.waitFor("the paper", () -> report.paper != null);
        assertEquals("4", text(report.getWindow().getDecorView(), R.id.e5));
        assertTrue(text(report.getWindow().getDecorView(), R.id.d1).startsWith("共6题, 答对3题, 答错1题, 未答2题"));
        GridView grid = (GridView) report.findViewById(R.id.ah);
        assertEquals(6, grid.getAdapter().getCount());
        // Grid item 1, question 10202, holds 2 for its wrong answer.
        assertEquals(2, grid.getAdapter().getItem(1));
    }

    @Test
    public void scoringAddsThePointsOfTheRightAnswersAndStoresEachState() {
        PaperActivity paper = open(601, 0);
        // Answers are set directly and saved without the UI. 10201 B is right (1) and 10203 ABC is
        // right (2); CBA is not ABC, so 10204 is wrong, and 10208 A is wrong. That gives z=3, r=2,
        // a=4 of c=6. m lists each answered question in page order with its id (a), 1 or 2 for
        // right or wrong (b) and the answer (c).
        paper.paper.l.get(1).ua = "B";
        paper.paper.l.get(5).ua = "ABC";
        paper.paper.l.get(6).ua = "CBA";
        paper.paper.l.get(8).ua = "A";
        paper.saveRecord(false);
        Cursor cursor = row("select z,r,a,c,m from ph");
        assertEquals(3f, cursor.getFloat(0), 0f);
        assertEquals(2, cursor.getInt(1));
        assertEquals(4, cursor.getInt(2));
        assertEquals(6, cursor.getInt(3));
        assertEquals("[{\"a\":10201,\"b\":1,\"c\":\"B\"},{\"a\":10203,\"b\":1,\"c\":\"ABC\"},"
                + "{\"a\":10204,\"b\":2,\"c\":\"CBA\"},{\"a\":10208,\"b\":2,\"c\":\"A\"}]", cursor.getString(4));
    }

    /** A submitted attempt of paper 601 with 10201 right and 10202, 10213 wrong; returns its report. */
    static ReportActivity report() {
        // 10201 B is right, while 10202 B and 10213 A are wrong; saving with false starts
        // ReportActivity for the new record.
        PaperActivity paper = open(601, 0);
        paper.paper.l.get(1).ua = "B";
        paper.paper.l.get(2).ua = "B";
        paper.paper.l.get(3).ua = "A";
        paper.saveRecord(false);
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, started(paper, ReportActivity.class)).setup().get();
        TestSupport.waitFor("the paper", () -> report.paper != null);
        return report;
    }

    @Test
    public void fromTheReportTheWrongAnswerAnalysisTheirPracticeAndDelete() {
        ReportActivity report = report();
        // Button p opens AnalysisActivity with f=true, limited to the 2 wrong questions; that
        // count is kept after recreation.
        report.findViewById(R.id.p).performClick();
        Intent intent = started(report, AnalysisActivity.class);
        assertTrue(intent.getBooleanExtra("f", false));
        AnalysisActivity analysis = Robolectric.buildActivity(AnalysisActivity.class, intent).setup().get();
        assertEquals(2, analysis.questions.size());
        assertEquals(2, Robolectric.buildActivity(AnalysisActivity.class, intent).setup().recreate().get().questions.size());
        View page = analysis.viewPager.getSelectedView();
        // The first page is 10202, key A and answer B. The favourite button sets f in t, and a
        // saved note writes n.
        assertTrue(text(page, R.id.cn).startsWith("正确答案 A，您的答案 B"));
        analysis.favoriteButton.performClick();
        assertEquals(1, row("select f from t where i=10202").getInt(0));
        page.findViewById(R.id.dm).performClick();
        ((EditText) analysis.popupWindow.getContentView().findViewById(R.id.ac)).setText("易错");
        analysis.popupWindow.getContentView().findViewById(R.id.ch).performClick();
        assertEquals("易错", row("select n from t where i=10202").getString(0));
        // The analysis answer sheet jumps to item 1 and closes its popup; in settings, radio o
        // switches to theme 1.
        analysis.answerSheetView.performClick();
        ((GridView) analysis.popupWindow.getContentView().findViewById(R.id.ah)).performItemClick(null, 1, 1);
        assertEquals(1, analysis.viewPager.getSelectedItemPosition());
        assertNull(analysis.popupWindow);
        analysis.findViewById(R.id.am).performClick();
        ((RadioGroup) analysis.popupWindow.getContentView().findViewById(R.id.c7)).check(R.id.o);
        assertEquals(1, App.instance.getThemeMode());

        // Button y practises the wrong questions in ExamActivity, with f=3, the record id as i and
        // t=2 questions.
        report.findViewById(R.id.y).performClick();
        intent = started(report, ExamActivity.class);
        assertEquals(3, intent.getIntExtra("f", 0));
        assertEquals(report.recordId, intent.getIntExtra("i", 0));
        assertEquals(2, intent.getIntExtra("t", 0));

        // al plus confirm deletes the attempt and finishes the report, leaving ph empty.
        report.findViewById(R.id.al).performClick();
        confirm();
        assertTrue(report.isFinishing());
        assertEquals(0, DbHelper.getInstance().getWritableDatabase().rawQuery("select i from ph", null).getCount());
    }

    @Test
    public void myPapersListsTheAttemptsOpensAReportAndDeletesAll() {
        // Two attempts of paper 601 inserted directly: one finished with z=3 and one unfinished
        // with z=-1. The finished one appears at list row 1.
        ContentValues values = new ContentValues();
        values.put("s", App.instance.getSubjectId());
        values.put("p", 601);
        values.put("c", 6);
        values.put("a", 3);
        values.put("r", 2);
        values.put("z", 3);
        values.put("d", "2026-12-01 10:00:00");
        long finished = DbHelper.getInstance().getWritableDatabase().insert("ph", null, values);
        values.put("z", -1);
        values.put("d", "2026-12-02 10:00:00");
        DbHelper.getInstance().getWritableDatabase().insert("ph", null, values);

        MyPaperActivity mine = Robolectric.buildActivity(MyPaperActivity.class).setup().get();
        assertEquals(2, mine.listView.getAdapter().getCount());
        // The finished row's summary works from c=6, r=2 and a=3: 2 right, a-r=1 wrong and c-a=3
        // unanswered.
        assertEquals("共6题, 答对2题, 答错1题, 未答3题", text(mine.listView.getAdapter().getView(1, null, mine.listView), R.id.dv));
        mine.listView.performItemClick(null, 1, 1);
        assertEquals(finished, started(mine, ReportActivity.class).getIntExtra("hid", 0));

        // Delete-all with confirm shows the empty notice, hides the list and makes the delete
        // button invisible.
        mine.deleteButton.performClick();
        confirm();
        assertEquals("暂无试卷练习记录", mine.emptyView.getText().toString());
        assertEquals(View.GONE, mine.listView.getVisibility());
        assertEquals(View.INVISIBLE, mine.deleteButton.getVisibility());
    }

    @Test
    public void theSmartPaperIsBoughtThenPractisesTwentyPickedQuestions() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Header button cf checks whether the smart paper has been bought; before any purchase it
        // starts PayActivity with the paper type as goods id i.
        main.headerView.findViewById(R.id.cf).performClick();
        TestSupport.waitFor("the answer", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(App.config.getPaperType(), started(main, PayActivity.class).getIntExtra("i", 0));

        // the test buys it: an order for the goods, marked paid
        HashMap<String, Object> params = new HashMap<>();
        // Places an order with the stub for this user, goods and t=4, waits for any response, and
        // then marks the stub's last order as paid.
        params.put("u", App.instance.getUserId());
        params.put("p", App.config.getPaperType());
        params.put("t", 4);
        boolean[] done = new boolean[1];
        HttpClient.getInstance().post("70a17ffa722a3985", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(String body) {
                done[0] = true;
            }
        });
        TestSupport.waitFor("the order", () -> done[0]);
        TestSupport.server().markOrderPaid(TestSupport.server().lastOrderId());

        // Now the tap opens PaperGActivity; its j button starts ExamActivity with t=13.
        main.headerView.findViewById(R.id.cf).performClick();
        TestSupport.waitFor("the answer", () -> shadowOf(main).peekNextStartedActivity() != null);
        PaperGActivity smart = Robolectric.buildActivity(PaperGActivity.class, started(main, PaperGActivity.class)).setup().get();
        smart.findViewById(R.id.j).performClick();
        Intent intent = started(smart, ExamActivity.class);
        assertEquals(13, intent.getIntExtra("t", 0));
        ExamActivity exam = Robolectric.buildActivity(ExamActivity.class, intent).setup().get();
        // Waiting for slot 12 means all 13 questions have loaded.
        TestSupport.waitFor("the questions", () -> exam.questions[12] != null);
        assertEquals(13, exam.adapter.getCount());
        // the picked set is no attempt of the subject: My papers does not list it
        assertEquals(0, DbHelper.getInstance().getWritableDatabase().rawQuery("select i from ph where s is not null", null).getCount());
    }
}
