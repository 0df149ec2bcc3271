package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import edu.App;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The one local database. c: config (i key, d value; "tv" = bank version); n: catalogue (s subject,
 * e chapter code, l level, n name, t question count, o order); t: questions of the bank with the
 * user's state (f favourite, n note, a last answer, r/w right/wrong counts, rs wrong-book state:
 * -1 never answered, -2 answered right or removed, >=0 in the wrong book with that many right
 * answers in a row); th: answer history; ph: paper attempts; p: papers.
 */
public class DbHelper extends SQLiteOpenHelper {
    public static DbHelper helper;
    public final App app;

    public DbHelper(final App app) {
        super(app, "q.db", null, 1);
        this.app = app;
    }

    /** The helper of the running application. */
    public static synchronized DbHelper getInstance() {
        if (helper == null || helper.app != App.instance) {
            helper = new DbHelper(App.instance);
        }
        return helper;
    }

    public static DbHelper instance() {
        return getInstance();
    }

    public static DbHelper statsInstance() {
        return getInstance();
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("create table c (i text primary key, d text)");
        db.execSQL("create table n (s integer, e integer, l integer, n text, t integer, o integer)");
        db.execSQL("create table t (i integer primary key, s integer, e integer default 0, t integer, f integer default 0, n text, a text, r integer default 0, w integer default 0, rs integer default -1)");
        db.execSQL("create table th (i integer, s integer, r integer, a text, d text)");
        db.execSQL("create table ph (i integer primary key autoincrement, s integer, p integer, c integer, a integer, r integer, z real, m text, d text, e integer)");
        db.execSQL("create table p (i integer primary key, n text, t integer, s integer)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    /** A question of a paper that is not in the bank gets its row (chapter 0) before its state is stored. */
    public static SQLiteDatabase openRow(final Question question) {
        final SQLiteDatabase db = getInstance().getWritableDatabase();
        db.execSQL("insert or ignore into t (i,s,t) values (?,?,?)", new Object[]{question.i, App.instance.getSubjectId(), question.t});
        return db;
    }

    public static void saveMark(final Question question) {
        openRow(question).execSQL("update t set f=? where i=?", new Object[]{question.uf ? 1 : 0, question.i});
    }

    public static void saveQuestion(final Question question) {
        saveMark(question);
    }

    public static void saveQuestionState(final Question question) {
        saveMark(question);
    }

    public static void saveNote(final Question question, final String text) {
        question.un = TextUtils.isEmpty(text) ? null : text;
        openRow(question).execSQL("update t set n=? where i=?", new Object[]{question.un, question.i});
    }

    /**
     * Stores a judged answer: the last answer, the right/wrong count, one history row, and the
     * wrong-book state. A wrong answer puts the question in the wrong book with no right answers
     * in a row; a right one counts up, and takes it out once App.getWrongDeleteMode() right answers
     * in a row are reached (0 = never).
     */
    public static void saveAnswer(final Question question) {
        final SQLiteDatabase db = openRow(question);
        final boolean right = question.ua.equals(question.a);
        int rs = -1;
        final Cursor cursor = db.rawQuery("select rs from t where i=?", new String[]{String.valueOf(question.i)});
        if (cursor.moveToFirst()) {
            rs = cursor.getInt(0);
        }
        cursor.close();
        if (!right) {
            rs = 0;
        } else if (rs >= 0) {
            rs++;
            final int mode = App.profile.getWrongDeleteMode();
            if (mode > 0 && rs >= mode) {
                rs = -2;
            }
        } else {
            rs = -2;
        }
        question.rs = rs;
        db.execSQL(right ? "update t set a=?,r=r+1,rs=? where i=?" : "update t set a=?,w=w+1,rs=? where i=?",
                new Object[]{question.ua, rs, question.i});
        db.execSQL("insert into th (i,s,r,a,d) values (?,?,?,?,?)", new Object[]{question.i, App.instance.getSubjectId(),
                right ? 1 : 0, question.ua, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())});
    }

    /** Deletes the answer history of the subject: all of it for -1, else the rows with that result. */
    public static void deleteHistory(final int result) {
        final SQLiteDatabase db = getInstance().getWritableDatabase();
        if (result < 0) {
            db.execSQL("delete from th where s=?", new Object[]{App.instance.getSubjectId()});
        } else {
            db.execSQL("delete from th where s=? and r=?", new Object[]{App.instance.getSubjectId(), result});
        }
    }

    public static void clearWrongHistory(final int result) {
        deleteHistory(result);
    }

    /** Deletes the subject's paper attempts that have wrong answers. */
    public static void clearPaperWrongs() {
        getInstance().getWritableDatabase().execSQL("delete from ph where s=? and a>r", new Object[]{App.instance.getSubjectId()});
    }
}
