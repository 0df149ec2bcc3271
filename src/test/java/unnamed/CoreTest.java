package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import edu.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.HashMap;

/** The rules of the core classes that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void theServerSettingTakesEveryUrlWithItsPath() {
        final String old = System.getProperty("server");
        try {
            System.clearProperty("server");
            assertEquals("http://api.quizapp.example/2af72f100c356273", HttpClient.apiUrl("2af72f100c356273"));
            System.setProperty("server", "http://127.0.0.1:8080");
            assertEquals("http://127.0.0.1:8080/2af72f100c356273", HttpClient.apiUrl("2af72f100c356273"));
            assertEquals("http://127.0.0.1:8080/a/a/7.jpg?v=2", HttpClient.apiUrl("http://a.studyhub.example/a/a/7.jpg?v=2"));
            assertEquals("http://127.0.0.1:8080/ee337ff6e89cd6be", new HttpRequest.Builder()
                    .url("http://api.quizapp.example/ee337ff6e89cd6be").build().request.url().toString());
        } finally {
            if (old == null) {
                System.clearProperty("server");
            } else {
                System.setProperty("server", old);
            }
        }
    }

    @Test
    public void rightAnswersInARowTakeAQuestionOutOfTheWrongBook() {
        App.instance.setSubjectId(1);
        final SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        db.execSQL("insert into t (i,s,e,t) values (5,1,1010000,1)");
        db.execSQL("insert into t (i,s,e,t) values (6,1,1010000,1)");
        final Question question = JsonUtil.fromJson("{\"i\":5,\"t\":1,\"a\":\"B\"}", Question.class);
        final Question kept = JsonUtil.fromJson("{\"i\":6,\"t\":1,\"a\":\"B\"}", Question.class);

        App.profile.wrongDeleteMode = 0;
        for (String answer : new String[]{"A", "B", "B", "B"}) {
            answer(kept, answer);
        }
        assertEquals(3, rs(db, 6));

        App.profile.wrongDeleteMode = 2;
        answer(question, "A");
        assertEquals(0, rs(db, 5));
        answer(question, "B");
        assertEquals(1, rs(db, 5));
        answer(question, "A");
        assertEquals(0, rs(db, 5));
        answer(question, "B");
        answer(question, "B");
        assertEquals(-2, rs(db, 5));

        final Cursor cursor = db.rawQuery("select (select r||'/'||w from t where i=5),"
                + " (select count(1)||'/'||sum(r) from th where i=5 and s=1)", null);
        cursor.moveToFirst();
        assertEquals("3/2", cursor.getString(0));
        assertEquals("5/3", cursor.getString(1));
        cursor.close();
    }

    @Test
    public void anAnswerArrivesOnTheMainThread() {
        TestSupport.server();
        final String[] body = new String[1];
        final boolean[] onMain = new boolean[1];
        final HashMap<String, Object> params = new HashMap<>();
        params.put("c", App.instance.getChannel());
        params.put("p", App.instance.getPackageName());
        params.put("v", 232);
        params.put("x", AppUtils2.getColumnCount());
        HttpClient.getInstance().request("2af72f100c356273", params, new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                body[0] = "failed: " + e;
            }

            @Override
            public void onSuccess(final String s) {
                onMain[0] = Looper.myLooper() == Looper.getMainLooper();
                body[0] = s;
            }
        });
        TestSupport.waitFor("the config answer", () -> body[0] != null);
        assertTrue(onMain[0]);
        assertEquals(body[0], 0, JsonUtil.fromJson(body[0], BindResult.class).getResult());
    }

    private static void answer(final Question question, final String answer) {
        question.ua = answer;
        DbHelper.saveAnswer(question);
    }

    private static int rs(final SQLiteDatabase db, final int id) {
        final Cursor cursor = db.rawQuery("select rs from t where i=" + id, null);
        cursor.moveToFirst();
        final int rs = cursor.getInt(0);
        cursor.close();
        return rs;
    }
}
