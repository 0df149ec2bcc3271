/*
 * Robolectric tests of MainActivity, the home screen. They check the subject title, the header
 * counters and the chapter tree with answered/total counts, switching subjects from the title
 * popup and from the profile tab, the big arc that starts whole-subject practice, deleting answer
 * records, and the news and course tabs. Answers are written straight through DbHelper.saveAnswer
 * and rows are changed with SQL; controller.pause().resume() then makes the same screen reload its
 * counts.
 */
package edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppUtils;
import unnamed.Category;
import unnamed.DbHelper;
import unnamed.JsonUtil;
import unnamed.Question;
import unnamed.TestSupport;

/** The home screen: chapters and counters, subjects, whole-subject practice, answer records, news. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Kept so a test can pause and resume the same screen after changing the database.
     */
    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void signIn() {
        TestSupport.signInWithBank();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void answer(int id, boolean right) {
        // Builds a question keyed A whose answer is A when right and B when wrong, and saves it as
        // an answer through DbHelper.
        DbHelper.saveAnswer(JsonUtil.fromJson("{\"i\":" + id + ",\"a\":\"A\",\"ua\":\"" + (right ? "A" : "B") + "\"}", Question.class));
    }

    @Test
    public void homeShowsTheSubjectCountersAndChapterTreeWithProgress() {
        assertEquals("建设工程监理基本理论和相关法规", main.titleView.getText().toString());
        // For a fresh sign-in, the four header counters a3 to a6 all start at 0.
        for (int id : new int[]{R.id.a3, R.id.a4, R.id.a5, R.id.a6}) {
            assertEquals("0", text(main.headerView, id));
        }
        // level-1 chapters only, until one is expanded
        assertEquals(2, main.adapter.getCount());
        Category first = (Category) main.adapter.getItem(0);
        assertEquals("第一章 建设工程监理概述", first.name);
        assertEquals("0/7", text(main.adapter.getView(0, null, main.listView), R.id.dv));
        assertEquals(View.GONE, main.deleteButton.getVisibility());

        // One right answer, one wrong answer and one row both marked and noted. After the resume,
        // a3, a4 and a5 each read 1, chapter 1 shows 2/7, the subject shows 2/13, and the delete
        // button appears.
        answer(10201, true);
        answer(10211, false);
        DbHelper.getInstance().getWritableDatabase().execSQL("update t set f=1,n='note' where i=10201");
        controller.pause().resume();
        assertEquals("1", text(main.headerView, R.id.a3));
        assertEquals("1", text(main.headerView, R.id.a4));
        assertEquals("1", text(main.headerView, R.id.a5));
        assertEquals("2/7", text(main.adapter.getView(0, null, main.listView), R.id.dv));
        assertEquals("2/13", text(main.headerView, R.id.ec));
        assertEquals(View.VISIBLE, main.deleteButton.getVisibility());

        // a chapter with sections opens on a tap; a section's sub-chapter counts roll up into it
        main.listView.performItemClick(null, 1, 0);
        // The tap expands chapter 1 into its sections, giving 6 rows; the first section, at item
        // 1, reads 2/5 because it counts the answers in its sub-chapters.
        assertEquals(6, main.adapter.getCount());
        assertEquals("第一节 建设工程监理的性质和作用", ((Category) main.adapter.getItem(1)).name);
        assertEquals("2/5", text(main.adapter.getView(1, null, main.listView), R.id.dv));
    }

    @Test
    public void switchSubjectFromTheTitlePopupAndFromTheProfileTab() {
        // Adds a second subject, id 1099, to table n so the title popup lists two subjects.
        DbHelper.getInstance().getWritableDatabase().execSQL("insert into n (s,e,l,n,t,o) values (1099,0,0,'第二科目',0,99)");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.titleView.performClick();
        assertNotNull(main.popup);
        ListView list = (ListView) main.popup.getContentView().findViewById(R.id.c0);
        assertEquals(2, list.getAdapter().getCount());
        // Picking row 1 closes the popup, retitles the screen and stores 1099 as the current
        // subject; the chapter list is then empty because 1099 has no chapters.
        list.performItemClick(null, 1, 1);
        assertNull(main.popup);
        assertEquals("第二科目", main.titleView.getText().toString());
        assertEquals(1099, App.config.getSubjectId());
        assertEquals(0, main.adapter.getCount());

        // The profile tab (ei), then its subject row (bs), opens SubjectActivity. Picking the
        // first subject finishes it with RESULT_OK and saves that subject's name under pref sn.
        main.findViewById(R.id.ei).performClick();
        main.findViewById(R.id.bs).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SubjectActivity subjects = Robolectric.buildActivity(SubjectActivity.class, intent).setup().get();
        ((ListView) subjects.findViewById(R.id.c0)).performItemClick(null, 0, 0);
        assertTrue(subjects.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(subjects).getResultCode());
        assertEquals("建设工程监理基本理论和相关法规", AppUtils.getPrefs().getString("sn", ""));
        // Handing the result back to MainActivity refreshes the profile's subject name, the title
        // and the two chapters.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(subjects).getResultIntent());
        assertEquals("建设工程监理基本理论和相关法规", text(main.profileView, R.id.e9));
        assertEquals("建设工程监理基本理论和相关法规", main.titleView.getText().toString());
        assertEquals(2, main.adapter.getCount());
    }

    @Test
    public void theBigArcPractisesTheWholeSubjectFromTheAnsweredCount() {
        answer(10201, true);
        answer(10202, false);
        controller.pause().resume();
        // The big arc in the header starts ExamActivity over the whole subject: f=-3, start s=2
        // from the two saved answers, total t=13.
        main.headerView.findViewById(R.id.b).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ExamActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(-3, intent.getIntExtra("f", 0));
        assertEquals(2, intent.getIntExtra("s", 0));
        assertEquals(13, intent.getIntExtra("t", 0));
    }

    @Test
    public void answerRecordsAreDeletedRightWrongOrAll() {
        answer(10201, true);
        answer(10202, false);
        answer(10203, false);
        answer(10205, true);
        controller.pause().resume();
        assertEquals("4/13", text(main.headerView, R.id.ec));
        assertEquals("2", text(main.headerView, R.id.a3));

        // Options 0, 1 and 2 of the delete popup in turn. Option 0 drops right answers, so 4
        // answered fall to 2 while the wrong count a3 stays 2, and 10201 is then answered right
        // again. Option 1 drops wrong answers, so 3 fall to 1 and a3 to 0. Option 2 drops the
        // rest, so 0/13 remains and the button is hidden.
        for (int option = 0; option < 3; option++) {
            main.deleteButton.performClick();
            ListView options = (ListView) main.popup.getContentView().findViewById(R.id.c0);
            assertEquals("删除答题记录", text(main.popup.getContentView(), R.id.eb));
            options.performItemClick(null, option, option);
            assertNull(main.popup);
            if (option == 0) {
                // the right answers are gone, the wrong ones stay in the book
                assertEquals("2/13", text(main.headerView, R.id.ec));
                assertEquals("2", text(main.headerView, R.id.a3));
                answer(10201, true);
                controller.pause().resume();
            } else if (option == 1) {
                assertEquals("1/13", text(main.headerView, R.id.ec));
                assertEquals("0", text(main.headerView, R.id.a3));
            }
        }
        assertEquals("0/13", text(main.headerView, R.id.ec));
        assertEquals(View.GONE, main.deleteButton.getVisibility());
    }

    @Test
    public void theNewsTabListsTheServersNewsAndOpensAnItem() {
        // The news tab (di) loads from the stub asynchronously; once rows are present the empty
        // notice dk is hidden, and the first row opens WwwActivity with the article address in u.
        main.findViewById(R.id.di).performClick();
        ListView list = (ListView) main.infoView.findViewById(R.id.c0);
        TestSupport.waitFor("the news", () -> list.getAdapter().getCount() > 0);
        assertEquals(View.GONE, main.infoView.findViewById(R.id.dk).getVisibility());
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WwwActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://news.studyhub.example/n/1.htm", intent.getStringExtra("u"));

        // The course tab (cw) shows the empty notice with its list hidden, and switching tabs
        // hides the news view.
        main.findViewById(R.id.cw).performClick();
        assertEquals("暂无课程", text(main.courseView, R.id.dk));
        assertEquals(View.GONE, main.courseView.findViewById(R.id.c0).getVisibility());
        assertEquals(View.GONE, main.infoView.getVisibility());
    }
}
