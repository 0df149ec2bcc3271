/*
 * Shows a set of exam questions one per pager page, fetching their content from a server in blocks
 * of ten. For each block it reads question ids and local state from SQLite according to listType,
 * posts the ids to the server, merges the reply with that local state and stores it in the shared
 * questions array. QuestionAdapter renders a slot from that array and calls loadQuestions when the
 * slot is still null, so pages fill in as the user moves through them. Toolbar actions edit notes,
 * toggle marks, drop questions from the list, change settings, pause the timer and open an answer
 * sheet. The questions array, pay state and elapsed time survive recreation through the saved
 * instance state.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import unnamed.AnswerRecord;
import unnamed.ExamAnswerTextWatcher;
import unnamed.AppUtils;
import unnamed.Call;
import unnamed.Callback;
import unnamed.ClearWrongListener;
import unnamed.CloseListener;
import unnamed.ConfirmDialog;
import unnamed.DbHelper;
import unnamed.ExamModeListener;
import unnamed.ExamOptionAdapter;
import unnamed.ExamResponse;
import unnamed.FillSubmitListener;
import unnamed.ExamGridItemClickListener;
import unnamed.HttpClient;
import unnamed.JsonUtil;
import unnamed.MessageDialog;
import unnamed.ExamNoteSaveListener;
import unnamed.ExamNoteCloseListener;
import unnamed.OptionClickListener;
import unnamed.ExamPopupDismissListener;
import unnamed.Question;
import unnamed.RecordInfo;
import unnamed.ResumeClickListener;
import unnamed.SlideListener;
import unnamed.StringUtil;
import unnamed.SwitchCheckListener;
import unnamed.TimerResumeListener;
import unnamed.TypeToken;
import unnamed.ColorModeListener;

/**
 * Keeps the questions array as shared state: loadQuestions fills it, QuestionAdapter reads it and
 * the remove action shrinks it. questionCount is kept equal to what the adapter reports as its
 * count.
 */
public class ExamActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Page size for loading. A position maps to a page by integer division, so position 37 belongs
     * to page 3, which covers slots 30 to 39.
     */
    private static final int QUESTION_LIMIT = 10;

    public MessageDialog loadingDialog;
    public TextView progressText;
    public ImageButton markButton;
    public Chronometer timer;
    public ViewPager pager;

    /**
     * Has questionCount slots. A null slot is a question not fetched yet, and bindView treats it
     * as the signal to call loadQuestions.
     */
    public Question[] questions;
    public String title;
    public int chapterId;
    /**
     * Index into AppUtils.SCALES. A value of -1 gives a scale of -1 without indexing the array.
     */
    public int groupType;
    /**
     * Chooses which rows loadQuestions reads and whether removal writes to the database. The
     * branches here handle the values -5 to 3.
     */
    public int listType;
    public int questionCount;
    /**
     * Starting position, taken from saved state when there is one and otherwise from the intent.
     * It is reset to 0 when it falls outside 0 to questionCount-1.
     */
    public int lastPosition;

    // 解锁答案：payStatus为1时显示答案解析，否则点击跳转到解锁页面
    public int payStatus = 0;
    /**
     * Text shown in each page's analysis area while payStatus is not 1. Both values are replaced
     * on every successful server reply.
     */
    public String payMessage = "";
    public QuestionAdapter adapter;
    /**
     * The most recently opened popup. onResume restarts the timer only while this is null, and
     * onDestroy dismisses it.
     */
    public PopupWindow popup;
    // 计时
    public long elapsedTime;

    /**
     * Stores the mode in App.settings and in the "thm" preference, then recolors the two fixed
     * panels and every page view the pager holds. Mode 0 uses R.color.a and R.color.m; any other
     * value uses R.color.b and black.
     */
    public static void applyTheme(ExamActivity context, int mode) {
        App.settings.themeMode = mode;
        AppUtils.putIntPref("thm", mode);

        int color = context.getResources().getColor(mode == 0 ? R.color.a : R.color.b);
        context.findViewById(R.id.b9).setBackgroundColor(color);
        int colorExamPanel = context.getResources().getColor(mode == 0 ? R.color.m : android.R.color.black);
        context.findViewById(R.id.et).setBackgroundColor(colorExamPanel);

        // Pages the pager has already built are recolored here, so they match without waiting for
        // a rebind. invalidate makes each one redraw.
        for (int i = 0; i < context.pager.views.size(); ++i) {
            View current = context.pager.views.get(i);
            current.setBackgroundColor(color);
            current.invalidate();
        }
    }

    /**
     * Loads the ten-question page containing position in two steps. A local query supplies the
     * ids, mark flags and stored records; a server post then returns the question bodies, which
     * are merged and written into questions. convertView is null on the first load from onCreate,
     * and that load then attaches the adapter. It is non-null when bindView found an empty slot,
     * and that load rebinds the view in place.
     */
    public final void loadQuestions(final int position, final View convertView) {
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();

        // Example: position 47 gives page 4, whose rows start at 40 before the offset adjustment
        // below.
        int currentPage = position / QUESTION_LIMIT;
        // Width of the chapter range used by the default branch. A scale of 1 matches only e equal
        // to chapterId; larger values match a block of that many e values.
        int scale = groupType == -1 ? -1 : AppUtils.SCALES[groupType];
        String where;
        Cursor cursor = null;
        int arraySize = QUESTION_LIMIT;
        int sessionId = App.settings.getSessionId();
        // A question can leave this list's rows while it stays on screen (a right answer takes it
        // out of the wrong book, or its mark or note is removed), so each such question before
        // this page moves the page's rows up by one.
        int offset = currentPage * QUESTION_LIMIT;
        // Only fetched slots can be checked. A null slot before this page is counted as still in
        // the list.
        for (int k = 0; k < currentPage * QUESTION_LIMIT; k++) {
            Question q = questions[k];
            // The three tests are rs of -2 for list types -1 to 1, uf false for -4, and an empty
            // un for -5. These are the same conditions the remove action writes for those lists.
            if (q != null && ((listType >= -1 && listType <= 1 && q.rs == -2) || (listType == -4 && !q.uf) || (listType == -5 && TextUtils.isEmpty(q.un)))) {
                --offset;
            }
        }

        // Lists -3, -2 and 2 page from the plain page start rather than offset. initViews shows no
        // remove button for these lists.
        if (listType == -3) {
            where = "s=" + sessionId;
            where += " limit " + currentPage * QUESTION_LIMIT + "," + QUESTION_LIMIT;
            // Every branch selects five columns in the same order (id, f, n, a, rs). The read loop
            // below fetches them by index.
            cursor = db.rawQuery("select i,f,n,a,rs from t where " + where, null);
        } else if (listType == -1) {
            where = "rs>=0 and s=" + sessionId;
            where += " limit " + offset + "," + QUESTION_LIMIT;
            cursor = db.rawQuery("select i,f,n,a,rs from t where " + where, null);
        } else if (listType == 1) {
            where = "rs>=0 and t=" + chapterId + " and s=" + sessionId;
            where += " limit " + offset + "," + QUESTION_LIMIT;
            cursor = db.rawQuery("select i,f,n,a,rs from t where " + where, null);
        } else if (listType == 2) {
            where = "th.s=" + sessionId + " and th.r=0";
            where += " and date(th.d)='" + WrongActivity.formatDate(chapterId) + "'";
            where += " group by t.i";
            where += " limit " + currentPage * QUESTION_LIMIT + "," + QUESTION_LIMIT;
            cursor = db.rawQuery("select th.i,t.f,t.n,th.a,t.rs from th left join t on th.i=t.i where " + where, null);
        } else if (listType == 3) {
            // Reads the m column of ph row chapterId, which is parsed below as a JSON list of
            // AnswerRecord.
            cursor = db.rawQuery("select m from ph where i=" + chapterId, null);
            if (cursor.moveToNext()) {
                String s = cursor.getString(0);
                List<AnswerRecord> records = (List<AnswerRecord>) JsonUtil.fromJsonType(s, new TypeToken<List<AnswerRecord>>() {
                }.type);

                // arraySize starts at 1 and grows by one for each kept record. For example, three
                // records with b of 2 give a bookmarks array of 4.
                arraySize = 1;

                // Without records the record's cursor is kept: it has no more rows, so the loop
                // below reads none.
                if (records != null) {
                    cursor.close();
                    StringBuilder builder = new StringBuilder();

                    // Only records whose b is 2 are kept. Their a values are joined with commas
                    // into the id list for the in clause.
                    for (AnswerRecord record : records) {
                        if (record.b == 2) {
                            if (builder.length() != 0) {
                                builder.append(",");
                            }
                            builder.append(record.a);
                            ++arraySize;
                        }
                    }

                    // All kept ids are fetched in one query with no limit, so list 3 loads in a
                    // single request. This is why onResponse writes list 3 from slot 0.
                    cursor = db.rawQuery("select i,f,n,a,rs from t where i in (" + builder.toString() + ")", null);
                }
            }
        } else {
            // Lists 0, -2, -4 and -5 share the session filter and chapter range built here, then
            // each adds its own condition.
            StringBuilder builder = new StringBuilder();

            builder.append("s=");
            builder.append(sessionId);

            if (scale == 1) {
                builder.append(" and e=");
                builder.append(chapterId);
            } else {
                // Rounds chapterId down to a multiple of scale. With scale 10 and chapterId 23,
                // start is 20 and the filter is e>=20 and e<30.
                int start = chapterId - chapterId % scale;
                builder.append(" and e>=");
                builder.append(start);
                builder.append(" and e<");
                builder.append(start + scale);
            }

            if (listType == 0) {
                builder.append(" and rs>=0");
                where = builder.toString();
                where += " limit " + offset + "," + QUESTION_LIMIT;
                cursor = db.rawQuery("select i,f,n,a,rs from t where " + where, null);
            } else if (listType == -2) {
                where = builder.toString();
                where += " limit " + currentPage * QUESTION_LIMIT + "," + QUESTION_LIMIT;
                // List -2 adds no rs condition, so it also returns rows that lists 0, -4 and -5
                // would exclude.
                cursor = db.rawQuery("select i,f,n,a,rs from t where " + where, null);
            } else if (listType == -4) {
                builder.append(" and f=1");
                where = builder.toString();
                where += " limit " + offset + "," + QUESTION_LIMIT;
                cursor = db.rawQuery("select i,f,n,a,rs from t where " + where, null);
            } else if (listType == -5) {
                builder.append(" and n is not null");
                where = builder.toString();
                where += " limit " + offset + "," + QUESTION_LIMIT;
                cursor = db.rawQuery("select i,f,n,a,rs from t where " + where, null);
            }
        }

        // index counts the rows read and doubles as the slot in bookmarks. onResponse pairs
        // bookmarks with the returned questions in the same order.
        int index = 0;
        boolean[] bookmarks = new boolean[arraySize];
        // Keyed by question id. It holds local state only for rows that have a note, a stored
        // answer or rs of -2.
        SparseArray<RecordInfo> records = new SparseArray<>();
        StringBuilder builder = new StringBuilder();

        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            int mark = cursor.getInt(1);
            String note = cursor.getString(2);
            String userAnswer = null;

            // Only list -2 carries the stored answer in column 3 into the view. Every other list
            // starts its questions with no user answer.
            if (listType == -2) {
                userAnswer = cursor.getString(3);
            }

            int status = cursor.getInt(4);

            if (builder.length() != 0) {
                builder.append(",");
            }

            builder.append(id);
            bookmarks[index] = mark != 0;
            ++index;

            // A row with nothing to restore is skipped. records.get then returns null for it in
            // onResponse, and the server's copy is used unchanged.
            if (TextUtils.isEmpty(note) && TextUtils.isEmpty(userAnswer) && status != -2) {
                continue;
            }

            records.put(id, new RecordInfo(userAnswer, note, status));
        }

        cursor.close();

        // With no rows for this page there is nothing to fetch. A toast reports that the section
        // is finished, and no request is sent and no adapter is attached.
        if (index == 0) {
            AppUtils.showToast(this, "您已练习完本节所有试题，请到我的错题中进行巩固练习");
            return;
        }

        final String queryString = builder.toString();

        // Both callbacks dismiss this dialog.
        loadingDialog.show();

        // q carries the comma-separated id list for this page. The remaining entries come from
        // App.settings and StringUtil.putUser.
        HashMap<String, Object> params = new HashMap<>();

        params.put("at", App.settings.getAccessToken());
        StringUtil.putUser(App.settings, params, "u");
        params.put("c", App.settings.getUserId());
        params.put("p", App.settings.getPackageId());
        params.put("q", queryString);

        HttpClient.getInstance().post("0a5e51dff933c243", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                loadingDialog.dismissSafely();
                AppUtils.showNetworkError(ExamActivity.this);
            }

            @Override
            public void onResponse(String response) {
                loadingDialog.dismiss();

                // Recomputed from the captured position, so it equals currentPage in the outer
                // method.
                int page = position / QUESTION_LIMIT;
                ExamResponse examResponse = JsonUtil.fromJson(response, ExamResponse.class);

                // A failed parse, a missing list or an empty list all go to the error branch
                // below.
                if (examResponse != null && examResponse.l != null && examResponse.l.size() != 0) {
                    payStatus = examResponse.r;
                    payMessage = examResponse.m;

                    // Writes the page back to the slots it was requested for. For example,
                    // position 23 is page 2 and fills questions[20] to questions[29]. List 3
                    // fetched every record, so it fills from slot 0.
                    int pos = listType == 3 ? 0 : page * QUESTION_LIMIT;
                    int j = 0;

                    for (Question question : examResponse.l) {
                        // Pairs the j-th returned question with the j-th local row. This relies on
                        // the reply keeping the order of the ids sent in q.
                        question.uf = bookmarks[j++];
                        RecordInfo record = records.get(question.i);

                        // Local state overrides the server's values for ua, un and rs. va is set
                        // whenever a stored answer string is present, so list -2 answers come back
                        // as done.
                        if (record != null) {
                            String userAnswer = question.ua = record.userAnswer;
                            question.un = record.note;
                            question.rs = record.status;
                            question.va = !TextUtils.isEmpty(userAnswer);
                        }

                        // A type 4 question with no options gets two placeholders. bindView then
                        // draws two option rows, lettered A and B, and showAnswerInfo shows A as a
                        // tick.
                        if (question.t == 4 && question.o.size() == 0) {
                            question.o.add("0对");
                            question.o.add("0错");
                        }

                        questions[pos++] = question;
                    }

                    // A non-null convertView means bindView reached an empty slot for this page.
                    // Once the page is filled, that same view is rebound in place, unless the
                    // server left its slot empty.
                    if (convertView != null && questions[position] != null) {
                        adapter.bindView(position, convertView);
                    }
                } else {
                    if (examResponse != null) {
                        int code = examResponse.r;

                        // A negative code shows a confirm dialog with the server's message. Code
                        // -9 passes a null left button and logs out on confirm; any other negative
                        // code opens the pay page for the current package.
                        if (code < 0) {
                            String leftButton = "";

                            if (code == -9) {
                                leftButton = null;
                            }

                            ConfirmDialog.createWithButtons(ExamActivity.this, examResponse.m, null, leftButton, "", new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    if (code == -9) {
                                        // logout
                                        AppUtils.logout(ExamActivity.this);
                                    } else {
                                        // open purchase page
                                        int id = App.settings.getPackageId();
                                        PayActivity.startPayActivity(ExamActivity.this, id);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                }
                            }).show();
                        } else {
                            // Reached when the code is zero or positive but the list is empty.
                            AppUtils.showToast(ExamActivity.this, "未知错误");
                        }
                    } else {
                        AppUtils.showToast(ExamActivity.this, "未知错误");
                    }
                }

                // The first load attaches the adapter at position even when the reply failed.
                // Loads started by bindView skip this step, so the pager is not reset under the
                // user.
                if (convertView == null) {
                    pager.setAdapter(adapter, position);
                }
            }
        });
    }

    /**
     * Finds the toolbar views, wires their clicks to onClick, colors the two panels for the
     * current color mode and creates the adapter. It does not attach the adapter; onCreate or the
     * first loadQuestions reply does that.
     */
    public final void initViews() {
        loadingDialog = MessageDialog.newInstance(this);

        TextView titleText = (TextView) findViewById(R.id.cj);
        timer = (Chronometer) findViewById(R.id.cv);
        progressText = (TextView) findViewById(R.id.ct);
        markButton = (ImageButton) findViewById(R.id.ak);
        ImageButton moreButton = (ImageButton) findViewById(R.id.am);

        timer.setOnClickListener(this);
        markButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        ((ImageButton) findViewById(R.id.ci)).setOnClickListener(this);
        progressText.setOnClickListener(this);

        // The remove button is shown for every list except -2, -3 and 2. Its handler still decides
        // from listType whether to write anything to the database.
        if (listType != -2 && listType != -3 && listType != 2) {
            ImageButton resetButton = (ImageButton) findViewById(R.id.al);
            resetButton.setVisibility(View.VISIBLE);
            resetButton.setOnClickListener(this);
        }

        titleText.setText(title);
        int mode = App.settings.getColorMode();
        int color = getResources().getColor(mode == 0 ? R.color.a : R.color.b);
        findViewById(R.id.b9).setBackgroundColor(color);
        int colorExamPanel = getResources().getColor(mode == 0 ? R.color.m : android.R.color.black);
        findViewById(R.id.et).setBackgroundColor(colorExamPanel);

        pager = (ViewPager) findViewById(R.id.eu);
        // On each page switch the progress text shows position+1 of questionCount. The mark icon
        // follows uf of that slot, and an empty slot shows the unmarked icon.
        pager.setOnViewSwitchListener(new ViewPager.OnViewSwitchListener() {
            @Override
            public void onViewSwitch(View view, int position) {
                AppUtils.setTwoLineText(progressText, position + 1, questionCount);
                Question question = questions[position];
                boolean marked = question != null && question.uf;
                markButton.setImageResource(marked ? R.drawable.a9 : R.drawable.a8);
            }
        });
        adapter = new QuestionAdapter(this);
    }

    /**
     * One handler serves the toolbar buttons and also the note and analysis views inside each
     * page, which bindView wires to this activity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dm: {  // note
                // Uses the pager's selected position, so the note always belongs to the visible
                // question. An unloaded slot opens nothing.
                int position = pager.getSelectedItemPosition();

                if (position >= questions.length) {
                    return;
                }

                Question question = questions[position];

                if (question == null) {
                    return;
                }

                View popupView = LayoutInflater.from(this).inflate(R.layout.ar, null);
                TextView title = (TextView) popupView.findViewById(R.id.cj);
                TextView save = (TextView) popupView.findViewById(R.id.ch);
                EditText note = (EditText) popupView.findViewById(R.id.ac);
                String note_ = question.un != null ? question.un : "";

                if (TextUtils.isEmpty(note_)) {
                    title.setText("添加笔记");
                } else {
                    title.setText("编辑笔记");
                    note.setText(note_);
                    note.setSelection(note_.length());
                }

                // A full-screen focusable popup. The save listener gets the question itself, while
                // the close listener gets the original text and the save view.
                popup = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
                popupView.findViewById(R.id.aj).setOnClickListener(new ExamNoteCloseListener(this, note, note_, save));
                save.setOnClickListener(new ExamNoteSaveListener(this, note, question));
                StringUtil.setupPopup(popup);

                View view_ = findViewById(android.R.id.content);
                popup.showAtLocation(view_, Gravity.LEFT | Gravity.TOP, 0, 0);
                popup.update();
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggles the soft keyboard as the note popup opens.
                manager.toggleSoftInput(1000, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            }
            case R.id.ak: {  // mark/bookmark
                // Flips uf on the visible question, sets the icon to match and writes the change
                // through DbHelper.saveMark. A position past questionCount or an unloaded slot is
                // ignored.
                int position = pager.getSelectedItemPosition();

                if (position >= questionCount) {
                    return;
                }

                Question question = questions[position];

                if (question == null) {
                    return;
                }

                question.uf = !question.uf;
                markButton.setImageResource(question.uf ? R.drawable.a9 : R.drawable.a8);
                DbHelper.saveMark(question);
                break;
            }
            case R.id.al: {  // remove from list
                // Drops the visible question from questions and, for some lists, from the list's
                // rows in the database. Every later question moves down one slot.
                int position = pager.getSelectedItemPosition();

                if (position >= questionCount) {
                    return;
                }

                if (questions[position] == null) {
                    return;
                }

                int id = questions[position].i;
                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();

                // Only listTypes -1, 0, 1, -4 and -5 write the removal to the database. Other lists
                // drop the question from this screen only.
                if (listType == -1 || listType == 0 || listType == 1) {
                    db.execSQL("update t set rs=-2 where i=" + id);
                } else if (listType == -4) {
                    db.execSQL("update t set f=0 where i=" + id);
                } else if (listType == -5) {
                    db.execSQL("update t set n=null where i=" + id);
                }

                // Copies every slot except position into an array one shorter, and null slots keep
                // their order among the rest. For example, removing position 2 of 5 puts old slots
                // 0, 1, 3 and 4 at 0 to 3.
                int newLength = questions.length - 1;
                Question[] temp = new Question[newLength];
                int k = 0;

                for (int i = 0; i < questions.length; ++i) {
                    if (i == position) {
                        continue;
                    }

                    temp[k++] = questions[i];
                }

                questions = temp;
                --questionCount;

                if (questionCount == 0) {  // 当前无题可做，直接返回
                    finish();
                } else {
                    if (position == questionCount) {  // 当前为最后一页，重新计算当前页码，显示上一题
                        pager.setSelection(--position);
                    }

                    // Shows the new position and count. notifyDataSetChanged then rebinds the
                    // pages from the shifted array.
                    progressText.setText((position + 1) + "/" + questionCount);
                    adapter.notifyDataSetChanged();
                }

                break;
            }
            case R.id.am: {  // more/settings
                // Builds the settings popup from App.settings: an auto-next switch, an exam mode
                // group, a color mode group and a font size slider, each with its own listener.
                // ExamPopupDismissListener runs when the popup closes.
                View popupView = LayoutInflater.from(this).inflate(R.layout.au, null);
                popup = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                popup.setOnDismissListener(new ExamPopupDismissListener(this));
                popupView.setBackgroundColor(AppUtils.getStatusColor(App.settings.getColorMode()));
                Switch switchView = (Switch) popupView.findViewById(R.id.cb);
                switchView.setChecked(App.settings.getAutoNext() == 1);
                switchView.setOnCheckedChangeListener(new SwitchCheckListener(this));
                RadioButton radioButton = (RadioButton) popupView.findViewById(R.id.k);
                radioButton.setVisibility(View.GONE);
                RadioGroup group = (RadioGroup) popupView.findViewById(R.id.c6);

                // A value of -2 is replaced by the stored "em" preference, or by 0 when there is
                // none, before use. bindView applies the same step.
                if (App.settings.examMode == -2) {
                    App.settings.examMode = AppUtils.getIntPrefOr("em", 0);
                }

                group.check(App.settings.examMode == 0 ? R.id.l : R.id.m);
                group.setOnCheckedChangeListener(new ExamModeListener(this));

                RadioGroup group2 = (RadioGroup) popupView.findViewById(R.id.c7);
                group2.check(App.settings.getColorMode() == 0 ? R.id.n : R.id.o);
                group2.setOnCheckedChangeListener(new ColorModeListener(this, popupView));

                RangeSliderView slideView = (RangeSliderView) popupView.findViewById(R.id.c8);
                slideView.setInitialIndex(App.settings.getFontSizeLevel());
                slideView.setOnSlideListener(new SlideListener(this));

                StringUtil.setupPopup(popup);
                popup.setFocusable(true);

                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int y = view.getHeight();

                // Places the popup just below the clicked button; its screen top plus its height
                // gives the y coordinate.
                popup.showAtLocation(view, Gravity.LEFT | Gravity.TOP, 0, location[1] + y);
                break;
            }
            case R.id.cm: {  // pay/buy
                // Opens the pay page only while payStatus is not 1. The analysis view in each page
                // is wired to this case.
                if (payStatus != 1) {
                    int id = App.settings.getPackageId();
                    PayActivity.startPayActivity(this, id);
                }

                break;
            }
            case R.id.ci: {  // close/back
                finish();
                break;
            }
            case R.id.cv: {  // timer/chronometer
                // Freezes the timer and saves the elapsed time before the pause popup opens. While
                // popup is set, onResume does not restart the timer; the dismiss and click
                // listeners handle resuming.
                timer.stop();
                elapsedTime = SystemClock.elapsedRealtime() - timer.getBase();

                View popupView = LayoutInflater.from(this).inflate(R.layout.at, null);
                popup = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                popup.setOnDismissListener(new TimerResumeListener(this));
                popupView.setOnClickListener(new ResumeClickListener(this));

                // Dims the activity window to half alpha behind the pause popup.
                AppUtils.setWindowAlpha(this, 0.5f);
                StringUtil.setupPopup(popup);
                popup.setFocusable(true);
                popup.showAtLocation(view, Gravity.START | Gravity.CENTER_VERTICAL, 0, 0);
                break;
            }
            case R.id.ct: {  // answer sheet
                // Builds one status per entry, 0, 1 or 2, for ExamOptionAdapter to render in the
                // grid. List -2 reads rs from the database for the chapter range; every other list
                // compares ua with a in memory.
                ArrayList<Integer> list = new ArrayList<>();

                if (listType == -2) {
                    SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                    Cursor cursor = db.rawQuery("select rs from t where " + AppUtils.buildRangeQuery(chapterId), null);

                    while (cursor.moveToNext()) {
                        int status = cursor.getInt(0);
                        int type;

                        // rs of -1 maps to 0; rs of 0 and -3 map to 2; -2 and every other value
                        // map to 1.
                        switch (status) {
                            case -1:
                                type = 0;
                                break;
                            case -2:
                                type = 1;
                                break;
                            case 0:
                                type = 2;
                                break;
                            case -3:
                                type = 2;
                                break;
                            default:
                                type = 1;
                                break;
                        }

                        list.add(type);
                    }

                    cursor.close();
                } else {
                    // An unloaded slot or an unanswered question gives 0, an exact string match
                    // gives 1 and anything else gives 2. With a of "AC", an answer of "AC" gives 1
                    // and "A" gives 2.
                    for (Question question : questions) {
                        int type = 0;

                        if (question != null && question.ua != null) {
                            type = question.ua.equals(question.a) ? 1 : 2;
                        }

                        list.add(type);
                    }
                }

                View popupView = LayoutInflater.from(this).inflate(R.layout.aq, null);

                popup = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
                popupView.findViewById(R.id.q).setVisibility(View.GONE);
                popupView.findViewById(R.id.aj).setOnClickListener(new CloseListener(this));
                // Only list -2 shows the clear button in the sheet, and it is wired to
                // ClearWrongListener.
                if (listType == -2) {
                    ImageButton resetButton = (ImageButton) popupView.findViewById(R.id.al);
                    resetButton.setVisibility(View.VISIBLE);
                    resetButton.setOnClickListener(new ClearWrongListener(this));
                }

                GridView gridView = (GridView) popupView.findViewById(R.id.ah);
                gridView.setAdapter(new ExamOptionAdapter(this, list, title));
                gridView.setOnItemClickListener(new ExamGridItemClickListener(this));
                StringUtil.setupPopup(popup);
                popup.setFocusable(true);

                // The height is the screen height minus the button's top, and the negative y
                // offset lifts the popup over the button, so it fills from the button down.
                // Example: a 1920 pixel screen with the button at 100 gives a height of 1820.
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                Point point = new Point();
                getWindowManager().getDefaultDisplay().getSize(point);
                int height = point.y - location[1];
                popup.setHeight(height);
                popup.showAsDropDown(view, 0, -view.getHeight());
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the timer and closes the loading dialog and any open popup before the window goes
        // away.
        timer.stop();
        MessageDialog.dismissIfNotNull(loadingDialog);

        if (popup != null) {
            popup.dismiss();
        }

        super.onDestroy();
    }

    /**
     * Writes the launch arguments under the extras that onCreate reads: n title, i chapter id, l
     * group type, f list type, s position, t count. A count of zero starts nothing.
     */
    public static void start(Context context, String title, int id, int type, int listType, int position, int questionCount) {
        if (questionCount == 0) {
            return;
        }

        Intent intent = new Intent(context, ExamActivity.class);

        intent.putExtra("n", title);
        intent.putExtra("i", id);
        intent.putExtra("l", type);
        intent.putExtra("f", listType);
        intent.putExtra("s", position);
        intent.putExtra("t", questionCount);
        context.startActivity(intent);
    }

    /**
     * Sets every TextView under v to textSize sp, going down through nested groups; Buttons and
     * EditTexts count as TextViews. A v that is not a ViewGroup is left unchanged, even if it is
     * itself a TextView.
     */
    public static void setTextSizeRecursive(View v, int textSize) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;

            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);

                if (child instanceof TextView) {
                    ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                }

                if (child instanceof ViewGroup) {
                    setTextSizeRecursive(child, textSize);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.d);

        Intent intent = getIntent();
        title = intent.getStringExtra("n");
        chapterId = intent.getIntExtra("i", 0);
        groupType = intent.getIntExtra("l", 0);
        listType = intent.getIntExtra("f", 0);
        questionCount = intent.getIntExtra("t", 0);
        // A saved position takes priority over the one in the launch intent.
        lastPosition = savedInstanceState == null ? intent.getIntExtra("s", 0) : savedInstanceState.getInt("s");

        if (lastPosition < 0 || lastPosition >= questionCount) {
            lastPosition = 0;
        }

        if (savedInstanceState != null) {
            payStatus = savedInstanceState.getInt("ps");
            payMessage = savedInstanceState.getString("pm");
            elapsedTime = savedInstanceState.getLong("et");
            Parcelable[] array = savedInstanceState.getParcelableArray("d");
            // Arrays.copyOf with Question[].class builds a Question[] from the Parcelable[] the
            // bundle returns, where a plain cast of that array could fail.
            questions = Arrays.copyOf(array, array.length, Question[].class);
            // removed questions left the saved array, so its length is the count
            questionCount = questions.length;
            initViews();
            pager.setAdapter(adapter, lastPosition);
            // Rebases the timer so it resumes from the saved elapsed time; onResume starts it.
            timer.setBase(SystemClock.elapsedRealtime() - elapsedTime);
        } else {
            initViews();
            questions = new Question[questionCount];
            loadQuestions(lastPosition, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        timer.stop();
        elapsedTime = SystemClock.elapsedRealtime() - timer.getBase();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts the timer only when no popup was opened. The base is moved back by elapsedTime,
        // so 65000 ms elapsed shows as 01:05. With elapsedTime 0 the chronometer keeps its own
        // base.
        if (popup == null) {
            if (elapsedTime != 0) {
                timer.setBase(SystemClock.elapsedRealtime() - elapsedTime);
            }

            timer.start();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("ps", payStatus);
        bundle.putString("pm", payMessage);
        bundle.putParcelableArray("d", questions);
        timer.stop();
        elapsedTime = SystemClock.elapsedRealtime() - timer.getBase();
        bundle.putLong("et", elapsedTime);

        if (pager != null) {
            int pos = pager.getSelectedItemPosition();

            if (pos >= 0) {
                lastPosition = pos;
                bundle.putInt("s", pos);
            }
        }
    }

    /**
     * Pager adapter with one view per position up to questionCount, each filled by bindView from
     * the matching slot of questions.
     */
    public class QuestionAdapter extends BaseAdapter {

        public Context context;

        public QuestionAdapter(Context context) {
            this.context = context;
        }

        /**
         * Builds or reuses a page view and fills it from questions[position]. For an empty slot it
         * leaves the view as it is and passes it to loadQuestions, which calls bindView again once
         * the page arrives. Option rows use ids 1000+k, their buttons 1100+k and their texts
         * 1200+k; rows are reused across binds and trimmed when a question has fewer options.
         */
        public View bindView(int position, View convertView) {
            ViewHolder viewHolder = null;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ay, null);
                convertView.setBackgroundColor(context.getResources().getColor(App.settings.getColorMode() == 0 ? R.color.a : R.color.b));
                viewHolder = new ViewHolder();
                viewHolder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.bg);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.dc);
                viewHolder.contentView = (TextView) convertView.findViewById(R.id.dy);
                viewHolder.optionsLayout = (LinearLayout) convertView.findViewById(R.id.bk);
                viewHolder.answerLayout = (LinearLayout) convertView.findViewById(R.id.bp);
                viewHolder.answerEdit = (EditText) convertView.findViewById(R.id.aa);
                viewHolder.submitButton = (Button) convertView.findViewById(R.id.c);
                viewHolder.answerInfo = (TextView) convertView.findViewById(R.id.cn);
                viewHolder.reportView = (TextView) convertView.findViewById(R.id.cm);
                viewHolder.noteButton = (TextView) convertView.findViewById(R.id.dm);
                viewHolder.noteText = (TextView) convertView.findViewById(R.id.dl);

                // Runs only when the view is inflated, so a reused view keeps the size it was
                // built with. Option texts created later set their own size.
                setTextSizeRecursive(convertView, AppUtils.getFontSize(App.settings.getFontSizeLevel()));

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Question question = questions[position];
            boolean needLoad = true; // 是否需要加载更多数据
            boolean showSubmit = false; // 是否显示提交按钮

            if (question != null) {
                // 不需要加载更多数据
                needLoad = false;

                // These bases must match the 1000 and 1100 ids that showAnswer looks up.
                int layoutId = 1000;
                int textViewId = 1200;
                int buttonId = 1100;
                int optionSize = 0; // 选项总数

                if (App.settings.examMode == -2) {
                    App.settings.examMode = AppUtils.getIntPrefOr("em", 0);
                }

                int mode = App.settings.examMode;

                viewHolder.titleLayout.setVisibility(TextUtils.isEmpty(question.m) ? View.GONE : View.VISIBLE);
                AppUtils.setRichText(viewHolder.titleView, question.m, null);
                AppUtils.setRichText(viewHolder.contentView, question.q, null);

                if (question.rs == -2) {
                    // For rs of -2 the correct answer is copied into ua, so later comparisons see
                    // an answer equal to a.
                    question.ua = question.a;
                }

                // Mode 0 shows the answer panel only once there is an answer, and for questions
                // where isMultiple() is true only after va is set. Any other mode always shows the
                // panel with its answer text.
                if (mode == 0) {
                    if (TextUtils.isEmpty(question.ua) || (question.isMultiple() && !question.va)) {
                        viewHolder.answerLayout.setVisibility(View.GONE); // 答案
                    } else {
                        viewHolder.answerLayout.setVisibility(View.VISIBLE); // 答案

                        if (question.va) {  // 已做题
                            viewHolder.showAnswerInfo(question);
                        }
                    }
                } else {
                    viewHolder.answerLayout.setVisibility(View.VISIBLE); // 答案
                    viewHolder.showAnswerInfo(question);
                }

                viewHolder.reportView.setOnClickListener(ExamActivity.this);

                // The analysis text j is shown only when payStatus is 1. Otherwise the area shows
                // payMessage, and a click on it reaches the pay case in onClick.
                if (payStatus == 1) {
                    AppUtils.setRichText(viewHolder.reportView, question.j, null);
                } else {
                    viewHolder.reportView.setText(payMessage);
                    viewHolder.reportView.setTextColor(getResources().getColor(R.color.j));
                }

                viewHolder.noteButton.setOnClickListener(ExamActivity.this);
                viewHolder.noteText.setText(question.un);
                viewHolder.noteText.setVisibility(TextUtils.isEmpty(question.un) ? View.GONE : View.VISIBLE);
                optionSize = question.o != null ? question.o.size() : 0;

                // Types above 4 use the text box instead of option rows. optionSize is forced to
                // 0, so the trim loop below removes any rows a previous question left.
                if (question.t > 4) { // 填空题、简答题
                    // the box may have shown another question: its watcher and text go first
                    viewHolder.answerEdit.removeTextChangedListener(viewHolder.answerWatcher);
                    if (!TextUtils.isEmpty(question.ua)) {
                        viewHolder.answerEdit.setText(question.ua);
                    } else {
                        viewHolder.answerEdit.setText("");
                    }

                    optionSize = 0;
                    viewHolder.answerEdit.setVisibility(View.VISIBLE);

                    // Only an unanswered question in mode 0 can be edited. The new watcher is
                    // attached after setText, so filling in the stored text does not trigger it.
                    if (mode == 0 && !question.va) {
                        showSubmit = true;
                        viewHolder.answerWatcher = new ExamAnswerTextWatcher(viewHolder, question);
                        viewHolder.answerEdit.addTextChangedListener(viewHolder.answerWatcher);
                        viewHolder.answerEdit.setEnabled(true);
                    } else {
                        viewHolder.answerEdit.setEnabled(false);
                    }
                } else {
                    viewHolder.answerEdit.setVisibility(View.GONE);

                    // For choice questions where isMultiple() is true, mode 0 shows the submit
                    // button once at least one option is chosen and until va is set.
                    if (mode == 0 && question.isMultiple() && !question.va) {
                        showSubmit = !TextUtils.isEmpty(question.ua);
                    }
                }

                viewHolder.submitButton.setVisibility(showSubmit ? View.VISIBLE : View.GONE);
                viewHolder.submitButton.setOnClickListener(new FillSubmitListener(viewHolder, question));

                // 选项布局
                int k = 0;

                // Reuses the row for option k from an earlier bind, changing only its type and
                // text. Otherwise it builds a row of an OptionButton and a TextView with the id
                // scheme and appends it.
                for (; k < optionSize; ++k) {
                    LinearLayout optionLayout = (LinearLayout) viewHolder.optionsLayout.findViewById(layoutId + k);
                    OptionButton optionButton;

                    if (optionLayout != null) {
                        optionButton = (OptionButton) optionLayout.findViewById(buttonId + k);
                        TextView optionText2 = (TextView) optionLayout.findViewById(textViewId + k);
                        optionButton.setType(question.t);
                        AppUtils.setRichText(optionText2, question.o.get(k), null);
                    } else {
                        int padding = App.settings.getPaddingPx();

                        optionLayout = new LinearLayout(context);
                        optionLayout.setId(layoutId + k);
                        optionLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        optionLayout.setPadding(padding, padding, padding, padding);
                        optionLayout.setGravity(Gravity.CENTER_VERTICAL);
                        optionButton = new OptionButton(context);
                        optionButton.setId(buttonId + k);
                        optionButton.setIndex(k);
                        optionButton.setType(question.t);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, padding, 0);
                        optionButton.setLayoutParams(params);

                        optionLayout.addView(optionButton);

                        TextView optionText = AppUtils.createTextView(context, question.o.get(k));
                        optionText.setId(textViewId + k);
                        optionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getFontSize(App.settings.getFontSizeLevel()));
                        optionLayout.addView(optionText);
                        viewHolder.optionsLayout.addView(optionLayout);
                    }

                    // Each button is reset first, so the state shown for the previous question
                    // does not carry over.
                    optionButton.setNormal();
                    String answer = question.a;

                    // 只对选择题进行处理
                    if (mode == 0) {
                        // Option k stands for the letter 'A'+k, and counts as chosen or correct
                        // when that letter appears in ua or a. With a "AC" and an answered ua
                        // "AB", A shows right and B wrong; C shows half right for types 2 and 3
                        // and right for others.
                        if (answer != null && question.t >= 1 && question.t <= 4) {
                            char c = (char) ('A' + k);
                            String option = String.valueOf(c);
                            boolean curRight = question.a.contains(option);
                            boolean curAnswer = question.ua != null && question.ua.contains(option);

                            if (!question.va) {  // 未做此题
                                if (curAnswer) {
                                    optionButton.setSelected();
                                }
                            } else {  // 已做此题
                                if (curAnswer) {
                                    if (!curRight) {
                                        optionButton.setWrong();
                                    } else {
                                        optionButton.setRight();
                                    }
                                } else {
                                    if (curRight) {
                                        if (question.t == 2 || question.t == 3) {
                                            optionButton.setHalfRight();
                                        } else {
                                            optionButton.setRight();
                                        }
                                    } else {
                                        optionButton.setNormal();
                                    }
                                }
                            }
                        }
                    } else {
                        // In any other mode the correct letters are marked at once, whatever ua
                        // holds.
                        if (answer != null && question.t >= 1 && question.t <= 4) {
                            char c = (char) ('A' + k);
                            String option = String.valueOf(c);
                            boolean curRight = question.a.contains(option);

                            if (curRight) {
                                optionButton.setRight();
                            }
                        }
                    }

                    optionButton.requestLayout();
                    optionButton.invalidate();
                    // Option clicks work only in mode 0; in other modes the listener is cleared.
                    optionLayout.setOnClickListener(mode == 0 ? new OptionClickListener(viewHolder, question, k) : null);
                }

                // Removes rows with ids from 1000+optionSize upward until the first missing id.
                // For example, 5 old rows and 3 new options remove rows 1003 and 1004.
                while (true) {
                    LinearLayout tempLayout2 = (LinearLayout) viewHolder.optionsLayout.findViewById(layoutId + k);

                    if (tempLayout2 != null) {
                        viewHolder.optionsLayout.removeView(tempLayout2);
                        ++k;
                    } else {
                        break;
                    }
                }
            }

            // 加载更多数据
            if (needLoad) {
                // Each bind of an empty slot starts its own request. Until the reply comes, the
                // view shows whatever it already held.
                loadQuestions(position, convertView);
            }

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return questions[position];
        }

        @Override
        public int getCount() {
            // Follows questionCount, which the remove action lowers together with the array
            // length.
            return questionCount;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return bindView(position, convertView);
        }

        // 对于选择题，user answer代表当前的选择，answer代表正确选项（或参考答案）
        // 对于填空、简答，user answer代表手写答案或者是看答案，answer代表参考答案
        public class ViewHolder {

            public RelativeLayout titleLayout;
            public TextView titleView;
            public TextView contentView;
            public LinearLayout optionsLayout;
            public LinearLayout answerLayout;
            public EditText answerEdit;
            public Button submitButton;
            public TextView answerInfo;
            public TextView reportView;
            public TextView noteButton;
            public TextView noteText;
            public ExamAnswerTextWatcher answerWatcher;

            // 显示答案或者把选项变绿
            public void showAnswer(Question question) {
                if (question == null) {
                    return;
                }

                String userAnswer = question.ua;

                if (userAnswer == null) {
                    AppUtils.showToast(null, "请作答后再点我");
                    return;
                }

                // Needs an exact string match, so for multiple answers the letters must be in the
                // same order as in a.
                boolean isRight = userAnswer.equals(question.a);

                switch (question.t) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:

                        for (int k = 0; k < question.o.size(); ++k) {
                            char c = (char) ('A' + k);
                            String c_ = String.valueOf(c);
                            OptionButton optionButton = (OptionButton) optionsLayout.findViewById(1100 + k);
                            LinearLayout optionLayout = (LinearLayout) optionsLayout.findViewById(1000 + k);

                            if (optionLayout != null) {
                                // The options stop taking clicks once the answer is shown.
                                optionLayout.setClickable(false);
                            }

                            boolean curRight = question.a.contains(c_);
                            boolean curAnswer = userAnswer.contains(c_);

                            if (curAnswer) {
                                if (!curRight) {
                                    optionButton.setWrong();
                                } else {
                                    optionButton.setRight();
                                }
                            } else {
                                if (curRight) {
                                    if (question.t == 2 || question.t == 3) {
                                        optionButton.setHalfRight();
                                    } else {
                                        optionButton.setRight();
                                    }
                                } else {
                                    optionButton.setNormal();
                                }
                            }

                            optionButton.requestLayout();
                            optionButton.invalidate();
                        }

                        break;
                    case 5:
                    case 6:
                        // For types 5 and 6 the text box shows ua, which for these types holds the
                        // typed answer.
                        answerEdit.setText(userAnswer);
                        break;
                    default:
                        break;
                }

                showAnswerInfo(question);
                question.va = true; // 标记为已做
                // Saved after va is set, so the stored question already counts as answered.
                DbHelper.saveAnswer(question); // 存入数据库

                // 判题成功
                if (App.settings.getAutoNext() == 1 && isRight) {
                    pager.showNext();
                }

                answerLayout.setVisibility(View.VISIBLE); // 答案
            }

            /**
             * Fills answerInfo. Types above 4 show the reference answer. Other types show the
             * correct letters, the user's letters unless rs is -2, and a report link that opens
             * CorrectionActivity for this question. Type 4 shows A as a tick and any other letter
             * as a cross.
             */
            public final void showAnswerInfo(final Question question) {
                String userAnswer = question.ua;

                if (question.t > 4) {  // 填空、简答
                    AppUtils.setRichText(answerInfo, question.a, "参考答案 ");
                } else {
                    StringBuilder builder = StringUtil.builder("正确答案 ");

                    builder.append(question.t == 4 ? (question.a.equals("A") ? "√" : "×") : question.a);

                    if (!TextUtils.isEmpty(userAnswer) && question.rs != -2) {
                        builder.append("，您的答案 ");
                        builder.append(question.t == 4 ? (userAnswer.equals("A") ? "√" : "×") : userAnswer);
                    }

                    builder.append("  ");
                    // flag marks where the link text begins, so the span covers only the report
                    // word. Example: "正确答案 B  " has length 8, so the span runs from 8 to 10.
                    int flag = builder.length();
                    builder.append("报错");

                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Only the text size is set, to 12sp. The base updateDrawState is not
                            // called, so it applies no link color or underline.
                            ds.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
                        }

                        @Override
                        public void onClick(View widget) {
                            CorrectionActivity.start(ExamActivity.this, question.i, question.ua);
                        }
                    };

                    SpannableString spanString = new SpannableString(builder.toString());
                    spanString.setSpan(clickableSpan, flag, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // LinkMovementMethod passes touches on the span to its onClick.
                    answerInfo.setMovementMethod(LinkMovementMethod.getInstance());
                    answerInfo.setText(spanString);
                }
            }
        }
    }
}
