/*
 * Exercises the wrong-answer book, favourites, notes and statistics screens on the seed bank,
 * subject 1021, for a signed-in user. Tests write practice state first, through
 * DbHelper.saveAnswer or raw SQL on tables t, ph and th, then open a screen, read its adapters and
 * views, and check the intents it sends to ExamActivity. Preferences wst and wd carry the chosen
 * tab and delete rule between screens, and t.rs marks whether a question is still in the wrong
 * book.
 */
package edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppUtils;
import unnamed.Category;
import unnamed.DbHelper;
import unnamed.JsonUtil;
import unnamed.Question;
import unnamed.TestSupport;

/** Wrong-answer book, favourites, notes and statistics on the seed bank (subject 1021). */
@RunWith(RobolectricTestRunner.class)
public class WrongFavNoteStatTest {

    @Before
    public void setUp() {
        // Each test starts signed in with the seed bank present.
        TestSupport.signInWithBank();
        App.config.setSubjectId(1021);   // as the home screen does on its first start
    }

    // --- helpers: the state that practice leaves, written through the paths ExamActivity takes

    private static void answer(final int id, final boolean right) {
        // ua equals the correct answer a only when right is true, so saveAnswer records a right or
        // a wrong answer to question id.
        Question q = JsonUtil.fromJson("{\"i\":" + id + ",\"a\":\"A\",\"ua\":\"" + (right ? "A" : "B") + "\"}", Question.class);
        DbHelper.saveAnswer(q);
    }

    private static void sql(final String sql) {
        DbHelper.getInstance().getWritableDatabase().execSQL(sql);
    }

    private static int count(final String sql) {
        // Returns the first column of the first row, so it also reads single values such as rs;
        // the query must return a row.
        Cursor c = DbHelper.getInstance().getWritableDatabase().rawQuery(sql, null);
        c.moveToNext();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    private static String text(final Activity a, final int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps list position p (header rows included) as a user would. */
    private static void tapRow(final ListView list, final int p) {
        ListAdapter adapter = list.getAdapter();
        // The position also serves as the row id passed to the click.
        list.performItemClick(adapter.getView(p, null, list), p, p);
    }

    private static void confirmLatestDialog() {
        // R.id.w is the confirm button of the app's dialogs.
        ShadowDialog.getLatestDialog().findViewById(R.id.w).performClick();
    }

    private static Intent started(final Activity a) {
        // Takes the next started intent off the queue; null when the screen started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertExam(final Intent i, final int id, final int level, final int listType, final int count) {
        // -9 as the default makes a missing extra fail the comparison.
        assertEquals(ExamActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(id, i.getIntExtra("i", -9));
        assertEquals(level, i.getIntExtra("l", -9));
        assertEquals(listType, i.getIntExtra("f", -9));
        assertEquals(count, i.getIntExtra("t", -9));
    }

    private static WrongActivity wrongOnTab(final int tab) {
        // The tab preference must be written before the screen is built, because the screen reads
        // it on creation.
        AppUtils.putIntPref("wst", tab);
        return Robolectric.buildActivity(WrongActivity.class).setup().get();
    }

    @Test
    public void wrongBookGroupsByChapterTypeDateAndPaper() {
        answer(10201, false);   // chapter 1010100, single choice
        answer(10204, false);   // chapter 1020000, multiple choice
        answer(10212, false);   // chapter 2000000, fill-in
        answer(10207, true);
        // Paper 601 with 6 answered and 4 right leaves 2 wrong on the paper tab.
        sql("insert into ph (s,p,c,a,r,d) values (1021,601,6,6,4,'2026-12-01 10:00:00')");

        WrongActivity w = wrongOnTab(0);
        // Three wrong answers; the right answer to 10207 is not counted.
        assertEquals("3", w.scoreView.getText().toString());
        assertEquals(2, w.adapter.getCount());           // the two chapters, collapsed
        w.scoreView.performClick();
        // Practising everything sends id 0, level -1, list type -1 and the 3 questions.
        assertExam(started(w), 0, -1, -1, 3);

        SegmentView segments = w.findViewById(R.id.c9);
        segments.getChildAt(1).performClick();           // by question type
        // Switching tabs stores the tab under wst.
        assertEquals(1, AppUtils.getIntPrefOr("wst", 0));
        assertEquals(3, w.adapter.getCount());
        assertEquals("多选题", ((Category) w.adapter.getItem(1)).name);
        w.adapter.getView(1, null, w.listView).findViewById(R.id.dv).performClick();
        assertExam(started(w), 2, 1, 1, 1);

        segments.getChildAt(2).performClick();           // by date: one day, three questions
        assertEquals(1, w.adapter.getCount());
        assertEquals("3", w.scoreView.getText().toString());
        w.scoreView.performClick();
        assertNull(started(w));
        // The date tab cannot be practised as a whole: a toast instead of a start.
        assertEquals("不支持此模式答题", ShadowToast.getTextOfLatestToast());

        segments.getChildAt(3).performClick();           // by paper: 6 answered, 4 right
        assertEquals("2", w.scoreView.getText().toString());
        tapRow(w.listView, 1);
        Intent paper = started(w);
        assertEquals(3, paper.getIntExtra("f", -9));
        assertEquals(2, paper.getIntExtra("t", -9));

        // the chosen segment is kept
        WrongActivity again = Robolectric.buildActivity(WrongActivity.class).setup().get();
        // The new screen opens on the paper tab saved under wst.
        assertEquals(3, again.adapter.examType);
        assertEquals("2", again.scoreView.getText().toString());
    }

    @Test
    public void wrongBookGroupsByChapterLevel() {
        answer(10201, false);   // 1010100: level 3 under 1010000 under 1000000
        answer(10211, false);   // 1010200
        answer(10212, false);   // 2000000

        WrongActivity w = wrongOnTab(0);
        assertEquals(2, w.adapter.getCount());
        Category first = (Category) w.adapter.getItem(0);
        assertEquals(1000000, first.id);
        assertEquals(2, first.count);                     // rolled up from both sections
        // List position 1 is adapter item 0 because the list has one header row.
        tapRow(w.listView, 1);                           // expands the first chapter
        assertNull(started(w));
        // Expanded rows are 1000000, 1010000, 1010100, 1010200, then 2000000, giving the levels
        // below.
        assertEquals(5, w.adapter.getCount());
        int[] levels = {1, 2, 3, 3, 1};
        for (int p = 0; p < levels.length; p++) {
            assertEquals(levels[p], ((Category) w.adapter.getItem(p)).level);
        }
        // Position 3 is adapter item 2, section 1010100, which has no children, so it starts
        // practice instead of expanding.
        tapRow(w.listView, 3);                           // a leaf: practise it
        assertExam(started(w), 1010100, 3, 0, 1);
        tapRow(w.listView, 1);                           // collapses again
        assertEquals(2, w.adapter.getCount());
    }

    @Test
    public void filterPopupKeepsDeleteRuleAndClearsEachTab() {
        answer(10201, false);
        answer(10212, false);
        sql("insert into ph (s,p,c,a,r,d) values (1021,601,6,6,4,'2026-12-01 10:00:00')");

        WrongActivity w = wrongOnTab(0);
        w.filterButton.performClick();
        ListView options = w.popupWindow.getContentView().findViewById(R.id.c0);
        assertEquals(6, options.getCount());              // keep, 1-4 in a row, delete all
        // Position 3 picks rule 3; the popup closes and the rule is saved in the profile and under
        // wd.
        tapRow(options, 3);
        assertNull(w.popupWindow);
        assertEquals(3, App.profile.getWrongDeleteMode());
        assertEquals(3, AppUtils.getIntPrefOr("wd", 0));

        w.filterButton.performClick();
        // The last option deletes everything: no row keeps rs at 0 or above.
        tapRow(w.popupWindow.getContentView().findViewById(R.id.c0), 5);
        assertEquals(0, count("select count(1) from t where rs>=0"));
        assertEquals("0", w.scoreView.getText().toString());
        assertEquals(View.VISIBLE, w.emptyView.getVisibility());

        SegmentView segments = w.findViewById(R.id.c9);
        segments.getChildAt(2).performClick();           // by date: the history of wrong answers
        assertEquals(1, w.adapter.getCount());
        w.filterButton.performClick();
        confirmLatestDialog();
        assertEquals(0, w.adapter.getCount());
        // On the date tab the confirmed delete clears the wrong entries in th.
        assertEquals(0, count("select count(1) from th where r=0"));

        segments.getChildAt(3).performClick();           // by paper
        assertEquals(1, w.adapter.getCount());
        w.filterButton.performClick();
        confirmLatestDialog();
        assertEquals(0, w.adapter.getCount());
    }

    @Test
    public void wrongQuestionLeavesTheBookAfterTheChosenRightAnswersInARow() {
        // Rule 2 removes a question after two right answers in a row.
        App.profile.wrongDeleteMode = 2;
        answer(10201, false);
        answer(10201, true);
        answer(10201, false);                            // a wrong answer starts the run again
        answer(10201, true);
        // Trace: a wrong answer restarts the run, the right after it makes rs 1.
        assertEquals(1, count("select rs from t where i=10201"));
        answer(10201, true);
        // The second right in a row meets the rule and rs becomes -2, out of the book.
        assertEquals(-2, count("select rs from t where i=10201"));

        App.profile.wrongDeleteMode = 0;                 // never
        answer(10202, false);
        for (int k = 0; k < 5; k++) {
            answer(10202, true);
        }
        // With rule 0 rs simply counts the rights and stays in the book.
        assertEquals(5, count("select rs from t where i=10202"));
    }

    @Test
    public void aQuestionThatARightAnswerTakesOutOfTheBookKeepsTheLaterPagesInPlace() {
        // Rule 1 removes a question on its first right answer.
        App.profile.wrongDeleteMode = 1;
        for (int id = 10201; id <= 10213; id++) {
            answer(id, false);
        }
        WrongActivity w = wrongOnTab(0);
        w.scoreView.performClick();
        ExamActivity exam = Robolectric.buildActivity(ExamActivity.class, started(w)).setup().get();
        TestSupport.waitFor("questions", () -> exam.questions[0] != null);
        exam.pager.getSelectedView().findViewById(1001).performClick();   // 10201's right answer, B
        // The question leaves the book as soon as it is answered.
        assertEquals(-2, count("select rs from t where i=10201"));
        exam.pager.setSelection(11);
        TestSupport.waitFor("the second page", () -> exam.questions[12] != null);
        // The open practice keeps 10201 at index 0, so indices 10 and 12 still hold 10211 and
        // 10213 and later pages are not shifted by one.
        assertEquals(10211, exam.questions[10].i);
        assertEquals(10213, exam.questions[12].i);
    }

    /** Opens the practice list in i, waits for its questions and removes the first one. */
    private static ActivityController<ExamActivity> removeFirst(final Intent i) {
        ActivityController<ExamActivity> exam = Robolectric.buildActivity(ExamActivity.class, i).setup();
        TestSupport.waitFor("questions", () -> exam.get().questions[0] != null);
        // R.id.al removes the shown question from the list being practised; two questions leave
        // one.
        exam.get().findViewById(R.id.al).performClick();
        assertEquals(1, exam.get().questionCount);
        return exam;
    }

    @Test
    public void removeButtonTakesQuestionsOutOfWrongFavAndNoteLists() {
        answer(10201, false);
        answer(10207, false);
        sql("update t set f=1 where i in (10201,10207)");
        sql("update t set n='x' where i in (10201,10207)");

        WrongActivity w = wrongOnTab(0);
        w.scoreView.performClick();
        // a rotation after the removal keeps the one question left
        assertEquals(1, removeFirst(started(w)).recreate().get().questionCount);
        // One question is left in the wrong book.
        assertEquals(1, count("select count(1) from t where rs>=0"));

        ActivityController<FavActivity> fav = Robolectric.buildActivity(FavActivity.class).setup();
        // R.id.dv on a favourites row starts practice of that group.
        fav.get().listView.getAdapter().getView(0, null, fav.get().listView).findViewById(R.id.dv).performClick();
        removeFirst(started(fav.get()));
        assertEquals(1, count("select count(1) from t where f=1"));
        // Resuming reloads the list, so the group's count drops to 1.
        fav.pause().resume();
        assertEquals(1, ((Category) fav.get().listView.getAdapter().getItem(0)).count);

        NoteActivity note = Robolectric.buildActivity(NoteActivity.class).setup().get();
        tapRow(note.noteList, 0);
        // Row 0 expands the chapter; row 2 is then section 1010100.
        tapRow(note.noteList, 2);                        // section 1010100
        removeFirst(started(note));
        assertEquals(1, count("select count(1) from t where n is not null"));
    }

    @Test
    public void afterARemovalEachFillInPageShowsAndTakesOnlyItsOwnAnswer() {
        answer(10209, false);
        answer(10210, false);
        answer(10211, false);
        WrongActivity w = wrongOnTab(0);
        w.scoreView.performClick();
        ExamActivity exam = Robolectric.buildActivity(ExamActivity.class, started(w)).setup().get();
        TestSupport.waitFor("questions", () -> exam.questions[0] != null);
        // Page 1 shows the second question; its fill-in answer is set to b.
        exam.pager.setSelection(1);
        ((EditText) exam.pager.getSelectedView().findViewById(R.id.aa)).setText("b");
        exam.pager.setSelection(0);
        exam.findViewById(R.id.al).performClick();
        // the page that showed the second question now shows the third
        EditText third = (EditText) exam.pager.views.get(1).findViewById(R.id.aa);
        assertEquals("", third.getText().toString());
        third.setText("c");
        // Each answer went to its own question: b to the one now first, c to the one now second.
        assertEquals("b", exam.questions[0].ua);
        assertEquals("c", exam.questions[1].ua);
    }

    @Test
    public void favouritesTreePractiseAndClear() {
        sql("update t set f=1 where i in (10201,10212,10213)");
        // Setting e to 0 leaves the question with no chapter.
        sql("update t set e=0 where i=10213");          // a question of no chapter

        ActivityController<FavActivity> c = Robolectric.buildActivity(FavActivity.class).setup();
        FavActivity fav = c.get();
        ListView list = fav.listView;
        // Three rows: the uncategorised group, then chapters 1 and 2.
        assertEquals(3, list.getAdapter().getCount());
        Category uncategorised = (Category) list.getAdapter().getItem(0);
        assertEquals("未分类", uncategorised.name);
        tapRow(list, 0);
        // Favourites practice uses list type -4; the uncategorised group sends id 0 at level 1.
        assertExam(started(fav), 0, 1, -4, 1);
        tapRow(list, 1);                                 // expands chapter 1
        tapRow(list, 3);                                 // section 1010100
        assertExam(started(fav), 1010100, 3, -4, 1);

        fav.clearButton.performClick();
        confirmLatestDialog();
        assertEquals(0, count("select count(1) from t where f=1"));
        assertEquals(View.VISIBLE, fav.emptyView.getVisibility());
        assertEquals("暂无收藏", fav.emptyView.getText().toString());
    }

    @Test
    public void notesTreePractiseAndClear() {
        sql("update t set n='n1' where i=10201");
        sql("update t set n='n2' where i=10209");       // chapter 1020000

        NoteActivity note = Robolectric.buildActivity(NoteActivity.class).setup().get();
        // Both notes fall under chapter 1000000, so there is one row showing 2.
        assertEquals(1, note.noteList.getAdapter().getCount());
        View row = note.noteList.getAdapter().getView(0, null, note.noteList);
        assertEquals("2", ((TextView) row.findViewById(R.id.dv)).getText().toString());
        row.findViewById(R.id.dv).performClick();
        // Notes practice uses list type -5.
        assertExam(started(note), 1000000, 1, -5, 2);

        note.deleteButton.performClick();
        confirmLatestDialog();
        assertEquals(0, count("select count(1) from t where n is not null"));
        assertEquals("暂无笔记", note.emptyView.getText().toString());
    }

    @Test
    public void statisticsShowAnswersAccuracyDaysAndClear() {
        answer(10201, true);
        answer(10202, true);
        answer(10203, true);
        answer(10204, false);

        StatActivity stat = Robolectric.buildActivity(StatActivity.class).setup().get();
        assertEquals("答题量: 4", text(stat, R.id.cd));
        // Three right of four gives 75%.
        assertEquals("正确率: 75%", text(stat, R.id.ce));
        assertEquals("答题量: 4", text(stat, R.id.ed));
        // All four answers fall on one day.
        assertEquals("本科目共练习了1天", text(stat, R.id.cc));
        assertEquals(1, stat.adapter.getCount());
        View day = stat.adapter.getView(0, null, null);
        assertEquals("正确率: 75%", ((TextView) day.findViewById(R.id.e5)).getText().toString());

        stat.clearView.performClick();
        confirmLatestDialog();
        assertEquals(0, stat.adapter.getCount());
        assertEquals("本科目共练习了0天", text(stat, R.id.cc));
        // With nothing left to clear, the clear button is hidden.
        assertEquals(View.INVISIBLE, stat.clearView.getVisibility());
    }
}
