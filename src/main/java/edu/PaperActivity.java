/*
 * Shows an exam paper one question per page in a custom pager and lets the user answer, flag and
 * annotate questions, then stores the answers as JSON in the local "ph" table. On a fresh start
 * onCreate loads answers from any earlier record and posts a request whose callback receives the
 * database and those answers. After a restart it restores everything from the Bundle instead. The
 * mode field drives how QuestionAdapter renders each page and is passed to the answer sheet.
 * elapsedTime carries the chronometer reading across pauses, popups and state saves, and the popup
 * field holds the one popup currently open.
 */
package edu;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import unnamed.AnswerListTypeToken;
import unnamed.AnswerRecord;
import unnamed.AnswerSheetAdapter;
import unnamed.AnswerTextWatcher;
import unnamed.AppUtils;
import unnamed.ConfirmDialog;
import unnamed.DbHelper;
import unnamed.ExamPaper;
import unnamed.FontSizeSlideListener;
import unnamed.HttpClient;
import unnamed.JsonCodec;
import unnamed.JsonIoException;
import unnamed.JsonUtil;
import unnamed.MessageDialog;
import unnamed.NoteEditClickListener;
import unnamed.PaperNoteCloseListener;
import unnamed.PaperOptionClickListener;
import unnamed.PaperLoadCallback;
import unnamed.PaperModeListener;
import unnamed.PaperToggleListener;
import unnamed.PaperPopupDismissListener;
import unnamed.Question;
import unnamed.StringUtil;
import unnamed.TimerClickListener;
import unnamed.TimerDismissListener;

public class PaperActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bundle key for the pager position; onCreate reads it into savedPosition before initViews
     * hands that position to the pager.
     */
    private static final String PAGE_INDEX = "s";

    /**
     * Intent extra read in onCreate and written by launch; getIntExtra yields 0 when it is absent.
     */
    public static final String EXTRA_PAPER_ID = "pid";
    /**
     * A value of 0 or less makes onCreate look for an existing "ph" row with z=-1 for this paper
     * before loading answers.
     */
    public static final String EXTRA_RECORD_ID = "hid";

    //views
    public MessageDialog loadingDialog;
    public TextView titleView;
    public ImageButton markButton;
    public QuestionAdapter adapter;
    public ViewPager pager;
    public Chronometer timer;

    //data
    /**
     * 本页面的考试模式<p>
     * 浏览模式、练习模式、考试模式
     */
    public int mode, paperId, recordId;
    /**
     * Page the pager opens on; set only from the Bundle, otherwise 0.
     */
    public int savedPosition = 0;
    public String title;
    /**
     * Each onClick branch and showQuestionGrid replaces this with the popup they open. onResume
     * restarts the timer only while it is null, and onDestroy dismisses whatever it still holds.
     */
    public PopupWindow popup;
    /**
     * getCount reports zero pages while this is null, and the click, grid and exit paths check it
     * before touching paper.l.
     */
    public ExamPaper paper;
    /**
     * Milliseconds shown by the chronometer, captured on pause, on a timer click and in
     * saveRecord. The timer is rebased as elapsedRealtime minus this value: after 90000 ms the
     * base becomes now minus 90000, so the display carries on from 01:30.
     */
    public long elapsedTime;

    /**
     * Supplies one page per entry of paper.l. Recycled pages keep their ViewHolder in the view tag
     * so the option rows can be reused.
     */
    public class QuestionAdapter extends BaseAdapter {
        public Context context;

        public QuestionAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return (paper == null) ? 0 : paper.l.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end give null, which getView treats as a page with nothing to
            // bind.
            if ((paper.l != null) && (position < paper.l.size())) {
                return paper.l.get(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            final ViewHolder holder;

            // Theme colour and font size are applied only when a page is first inflated; a
            // recycled page keeps the values it was created with.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.ay, null);

                Resources res = context.getResources();
                // Theme 0 uses colour a and any other theme uses colour b, the same choice
                // applyTheme makes.
                view.setBackgroundColor(res.getColor(App.instance.getThemeMode() == 0 ? R.color.a : R.color.b));

                holder.container = (RelativeLayout) view.findViewById(R.id.bg);
                holder.titleText = (TextView) view.findViewById(R.id.dc);
                holder.bodyText = (TextView) view.findViewById(R.id.dy);
                holder.optionsLayout = (LinearLayout) view.findViewById(R.id.bk);
                holder.answerLayout = (LinearLayout) view.findViewById(R.id.bp);
                holder.inputBox = (EditText) view.findViewById(R.id.aa);
                holder.actionButton = (Button) view.findViewById(R.id.c);
                holder.answerText = (TextView) view.findViewById(R.id.cn);
                holder.explainText = (TextView) view.findViewById(R.id.cm);
                holder.noteButton = (TextView) view.findViewById(R.id.dm);
                holder.noteText = (TextView) view.findViewById(R.id.dl);

                int content_size = AppUtils.getFontSize(App.instance.getFontSizeLevel());
                // Applies the current font level to every text view in the freshly inflated page
                // at once.
                ExamActivity.setTextSizeRecursive(view, content_size);

                // The holder is stored on the view so the else branch can get it back from
                // convertView.
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            Question question = (Question) getItem(position);
            if (question == null) {
                //nothing
            } else if (question.t == 0) {
                // Type-0 entries get no header, options or answer area. Their body is q in bold, a
                // blank line, then a, and finally a centred icon.
                holder.container.setVisibility(View.GONE);
                holder.optionsLayout.setVisibility(View.GONE);
                holder.answerLayout.setVisibility(View.GONE);

                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(question.q).append("\n\n").append(question.a);
                StyleSpan head = new StyleSpan(Typeface.BOLD);
                // The bold span covers exactly q's characters, so a and the icon line stay in
                // normal weight.
                builder.setSpan(head, 0, question.q.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                //在末尾居中放一个图标
                builder.append("\n\n\n\n");
                // Marks where the placeholder "i" starts; the ImageSpan below replaces that one
                // character with the icon.
                int start = builder.length();
                builder.append("i");

                Drawable icon = getResources().getDrawable(R.drawable.ar);
                DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                // Centres the icon across the screen width and then shifts it 40 px left. With a
                // width of 1080 and an icon of 120 the result is (1080-120)/2-40 = 440, so the
                // bounds run from 440 to 560.
                int left = (metrics.widthPixels - icon.getIntrinsicWidth()) / 2 - 40;
                icon.setBounds(left, 0, icon.getIntrinsicWidth() + left, icon.getIntrinsicHeight());
                ImageSpan span = new ImageSpan(icon);
                builder.setSpan(span, start, start + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.bodyText.setText(builder);
            } else {
                // The header container appears only when m has text.
                holder.container.setVisibility(TextUtils.isEmpty(question.m) ?
                        View.GONE : View.VISIBLE);
                AppUtils.setRichText(holder.titleText, question.m, null);

                holder.optionsLayout.setVisibility(View.VISIBLE);
                AppUtils.setRichText(holder.bodyText, question.q, null);

                // Mode 0 always hides the answer area. Mode 1 shows it once ua has text, but a
                // multiple question also needs va; the correct answer is filled in only when va is
                // set. Every other mode shows the area with the answer filled in.
                switch (mode) {
                    case 0:
                        //考试模式，不显示解析
                        holder.answerLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        //练习模式下，如果没有做答，不显示解析
                        if (TextUtils.isEmpty(question.ua) ||
                                (question.isMultiple() && !question.va)) {
                            holder.answerLayout.setVisibility(View.GONE);
                        } else {
                            holder.answerLayout.setVisibility(View.VISIBLE);
                            if (question.va) {
                                holder.showAnswer(question);
                            }
                        }
                        break;
                    default:
                        holder.answerLayout.setVisibility(View.VISIBLE);
                        holder.showAnswer(question);
                        break;
                }

                //非考试模式下，显示解析和笔记
                if (mode != 0) {
                    // The explanation and note are bound only outside mode 0, where the answer
                    // area that holds them can be visible.
                    AppUtils.setRichText(holder.explainText, question.j, null);

                    // The note button routes to the activity's R.id.dm case. That case edits the
                    // question at the pager's selected position, not this position.
                    holder.noteButton.setOnClickListener(PaperActivity.this);
                    holder.noteText.setText(question.un);
                    holder.noteText.setVisibility(TextUtils.isEmpty(question.un) ?
                            View.GONE : View.VISIBLE);
                }

                int count = 0;
                if (question.o != null) {
                    count = question.o.size();
                }

                // Hidden on every bind, so a recycled page never shows a button left over from
                // another question.
                holder.actionButton.setVisibility(View.GONE);
                // Types above 4 use the input box. Setting count to 0 means the option loop adds
                // nothing, and the trailing loop removes every option row left from an earlier
                // binding.
                if (question.t > 4) {//主观题，用输入框作答
                    holder.inputBox.setVisibility(View.VISIBLE);
                    // The box may have shown another question, so its watcher goes. This
                    // question's watcher then sees the text set, and shows the action button.
                    holder.inputBox.removeTextChangedListener(holder.answerWatcher);
                    holder.answerWatcher = new AnswerTextWatcher(holder, question);
                    holder.inputBox.addTextChangedListener(holder.answerWatcher);
                    // Set after the new watcher is attached so the watcher reacts to this
                    // question's stored ua.
                    holder.inputBox.setText(question.ua);
                    count = 0;
                } else {
                    holder.inputBox.setVisibility(View.GONE);
                }

                int index;
                // Option rows are found by fixed ids: the row is index+1000, its OptionButton
                // index+1100 and its text index+1200. A recycled page reuses its rows and only
                // rebinds type and text.
                for (index = 0; index < count; index++) {
                    LinearLayout optionLayout =
                            (LinearLayout) holder.optionsLayout.findViewById(index + 1000);
                    OptionButton check = null;
                    TextView text;
                    if (optionLayout != null) {
                        check = (OptionButton) optionLayout.findViewById(index + 1100);
                        text = (TextView) optionLayout.findViewById(index + 1200);
                        check.setType(question.t);
                        AppUtils.setRichText(text, question.o.get(index), null);
                    } else {
                        // Built only when the recycled page had fewer rows than this question has
                        // options.
                        int padding = App.instance.getPadding();
                        optionLayout = new LinearLayout(context);
                        optionLayout.setId(index + 1000);
                        optionLayout.setLayoutParams(
                                new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                ));
                        optionLayout.setPadding(padding, padding, padding, padding);
                        optionLayout.setGravity(Gravity.CENTER_VERTICAL);

                        check = new OptionButton(context);
                        check.setId(index + 1100);
                        check.setIndex(index);
                        check.setType(question.t);
                        LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        checkParams.setMargins(0, 0, padding, 0);
                        check.setLayoutParams(checkParams);
                        optionLayout.addView(check);

                        text = AppUtils.createTextView(context, question.o.get(index));
                        text.setId(index + 1200);
                        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getFontSize(App.instance.getFontSizeLevel()));
                        optionLayout.addView(text);

                        holder.optionsLayout.addView(optionLayout);
                    }

                    // Reset first, because a reused row may still show the right, wrong or
                    // selected state of another question.
                    check.setNormal();

                    switch (mode) {
                        case 0:
                            //考试模式，只显示选中的选项，不显示答案
                            if (question.ua != null) {
                                if (question.t >= 1 &&
                                        question.t <= 4) {
                                    // Index 0 gives "A" and 2 gives "C". The contains test matches
                                    // answers written as joined letters, so "AC" marks both A and
                                    // C.
                                    String label = String.valueOf((char) ('A' + index));
                                    if (question.ua.contains(label)) {
                                        check.setSelected();
                                    }
                                }
                            }
                            break;
                        case 1:
                            //练习模式，判过对错的题目显示对错
                            if (question.a != null) {
                                if (question.t >= 1 &&
                                        question.t <= 4) {
                                    String label = String.valueOf((char) ('A' + index));

                                    boolean right = question.a.contains(label);

                                    String ua = question.ua;

                                    boolean checked = (ua != null && ua.contains(label));

                                    // Once va is set, a checked right option shows right and a
                                    // checked wrong option shows wrong. An unchecked right option
                                    // shows half-right for types 2 and 3 and right otherwise, and
                                    // an unchecked wrong option stays normal. Example with a="AC",
                                    // ua="A", t=2: A is right, C is half-right and B is normal.
                                    if (question.va) {
                                        // 已判对错的题
                                        if (checked) {
                                            if (!right) {
                                                check.setWrong();
                                            } else {
                                                check.setRight();
                                            }
                                        } else {
                                            if (!right) {
                                                check.setNormal();
                                            } else {
                                                if ((question.t == 2) ||
                                                        (question.t == 3)) {
                                                    check.setHalfRight();
                                                } else {
                                                    check.setRight();
                                                }
                                            }
                                        }
                                    } else {
                                        // 未判对错时只显示选中
                                        if (checked) {
                                            check.setSelected();
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            //浏览模式，显示答案，不显示选的选项
                            if (question.a != null) {
                                if (question.t >= 1 &&
                                        question.t <= 4) {
                                    String label = String.valueOf((char) ('A' + index));
                                    if (question.a.contains(label)) {
                                        check.setRight();
                                    }
                                }
                            }
                            break;
                    }

                    check.requestLayout();
                    check.invalidate();

                    // Rows accept taps only in modes 0 and 1. Other modes clear the listener so a
                    // recycled row cannot keep one from an earlier bind.
                    if (mode != 0 && mode != 1) {
                        optionLayout.setOnClickListener(null);
                    } else {
                        optionLayout.setOnClickListener(new PaperOptionClickListener(holder, index, question));
                    }
                }

                // Here index equals count, and rows with ids from count+1000 upward are removed
                // until an id is missing. If a page had 5 options and now binds 4, row 1004 is
                // removed and the loop stops at 1005.
                while (true) {
                    LinearLayout layout =
                            (LinearLayout) holder.optionsLayout.findViewById(index + 1000);
                    if (layout != null) {
                        holder.optionsLayout.removeView(layout);
                    } else {
                        break;
                    }
                    index++;
                }
            }

            return view;
        }

        /**
         * Caches the page's views. answerWatcher is kept so the next bind can detach it from the
         * input box before attaching a new one.
         */
        public class ViewHolder {
            public RelativeLayout container;
            public TextView titleText;
            public TextView bodyText;
            public LinearLayout optionsLayout;

            public LinearLayout answerLayout;
            public EditText inputBox;
            public Button actionButton;
            public TextView answerText;
            public TextView explainText;
            public TextView noteButton;
            public TextView noteText;
            public AnswerTextWatcher answerWatcher;

            /**
             * Types above 4 show a as rich text with a prefix. Other types build one line: the
             * correct answer, then the user's answer if any, then a tappable "报错". Type 4 renders
             * "A" as √ and anything else as ×. Example: t=1, a="B", ua="C" gives "正确答案 B，您的答案 C
             * 报错".
             */
            public final void showAnswer(final Question question) {
                String userAnswer = question.ua;

                if (question.t > 4) {
                    AppUtils.setRichText(this.answerText, question.a, "参考答案 ");
                } else {
                    StringBuilder builder = StringUtil.newBuilder("正确答案 ");
                    builder.append(question.t == 4 ?
                            (question.a.equals("A") ? "√" : "×") :
                            question.a);
                    if (!TextUtils.isEmpty(userAnswer)) {
                        builder.append("，您的答案 ");
                        if (question.t == 4) {
                            builder.append(userAnswer.equals("A") ? "√" : "×");
                        } else {
                            builder.append(userAnswer);
                        }
                    }

                    builder.append("  ");

                    // Start of the tappable part; the span runs from here to the end of the text.
                    int len = builder.length();
                    builder.append("报错");

                    ClickableSpan report = new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Only the text size is set to 12sp. Since super is not called,
                            // ClickableSpan's default link colour and underline are not applied.
                            ds.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                                    getResources().getDisplayMetrics()));
                        }

                        @Override
                        public void onClick(View widget) {
                            // Opens the correction screen with the question's i and the current
                            // ua.
                            CorrectionActivity.start(PaperActivity.this, question.i, question.ua);
                        }
                    };

                    SpannableString spannable = new SpannableString(builder.toString());
                    spannable.setSpan(report, len, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Without LinkMovementMethod the TextView would not pass taps on to the
                    // ClickableSpan.
                    answerText.setMovementMethod(LinkMovementMethod.getInstance());
                    answerText.setText(spannable);
                }
            }
        }
    }

    /**
     * Stores the theme in App and in the "thm" preference, then recolours the two fixed
     * containers. It also recolours every page view the pager holds, since those only get their
     * colour at inflation. The colour choice matches initViews and getView.
     */
    public static void applyTheme(PaperActivity activity, int newTheme) {
        App.instance.themeMode = newTheme;
        AppUtils.putIntPref("thm", newTheme);

        int res = activity.getResources().getColor(newTheme == 0 ? R.color.a : R.color.b);

        activity.findViewById(R.id.b9).setBackgroundColor(res);
        activity.findViewById(R.id.et).
                setBackgroundColor(activity.getResources().getColor(
                        newTheme == 0 ? R.color.m : android.R.color.black));

        for (int i = 0, len = activity.pager.views.size(); i < len; i++) {
            View item = activity.pager.views.get(i);
            item.setBackgroundColor(res);
            item.invalidate();
        }
    }

    /**
     * Must run after setContentView and before the timer is used. onCreate calls it in both
     * branches before touching the timer. The pager opens at savedPosition here, so that field
     * must already be set.
     */
    public final void initViews() {
        loadingDialog = MessageDialog.newInstance(this);
        ((ImageButton) findViewById(R.id.ci)).setOnClickListener(this);

        int theme = App.instance.getThemeMode();
        int res = getResources().getColor(theme == 0 ? R.color.a : R.color.b);
        findViewById(R.id.b9).setBackgroundColor(res);
        findViewById(R.id.et).
                setBackgroundColor(getResources().getColor(
                        theme == 0 ? R.color.m : android.R.color.black));

        timer = (Chronometer) findViewById(R.id.cv);
        markButton = (ImageButton) findViewById(R.id.ak);
        titleView = (TextView) findViewById(R.id.ct);

        pager = (ViewPager) findViewById(R.id.eu);
        // Runs whenever the pager shows a page. Answerable questions show the flag button with
        // their flag state and a two-line title; type-0 pages and positions past the list get no
        // flag button and an empty title.
        pager.setOnViewSwitchListener(new ViewPager.OnViewSwitchListener() {
            @Override
            public void onViewSwitch(View view, int position) {
                boolean flag = false;

                if ((paper == null) || (adapter == null)) {
                    titleView.setText(null);
                }

                int len = paper.l.size();

                if (position < len) {
                    Question question = paper.l.get(position);
                    if (question.t != 0) {
                        markButton.setVisibility(View.VISIBLE);
                        // Drawable a9 marks a flagged question (uf true) and a8 an unflagged one;
                        // the R.id.ak click uses the same pair.
                        markButton.setImageResource(
                                question.uf ? R.drawable.a9 : R.drawable.a8);
                        // Title built from the question's qi and the paper's qc.
                        AppUtils.setTwoLineText(titleView, question.qi, paper.qc);
                        flag = true;
                    } else {
                        markButton.setVisibility(View.GONE);
                    }
                }

                if (!flag) {
                    titleView.setText(null);
                }
            }
        });

        adapter = new QuestionAdapter(this);
        pager.setAdapter(adapter, savedPosition);
        pager.setOnViewEndListener(new ViewPager.OnViewEndListener() {
        });

        timer.setOnClickListener(this);
        titleView.setOnClickListener(this);
        markButton.setOnClickListener(this);
        ((ImageButton) findViewById(R.id.am)).setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.d);

        Intent intent = getIntent();

        paperId = intent.getIntExtra(EXTRA_PAPER_ID, 0);
        recordId = intent.getIntExtra(EXTRA_RECORD_ID, 0);

        // The mode comes from the "pm" preference, 0 when unset, not from the intent.
        mode = AppUtils.getIntPrefOr("pm", 0);

        //记住当前页
        if (savedInstanceState != null) {
            savedPosition = savedInstanceState.getInt(PAGE_INDEX);
        }

        if (savedInstanceState != null) {//自动恢复

            // Restored values replace the record id read from the intent.
            recordId = savedInstanceState.getInt("h");
            title = savedInstanceState.getString("t");
            paper = savedInstanceState.getParcelable("p");
            elapsedTime = savedInstanceState.getLong("et");

            // initViews creates the timer, so the rebase that follows can use the restored elapsed
            // time.
            initViews();

            //恢复计时
            timer.setBase(SystemClock.elapsedRealtime() - elapsedTime);
        } else {
            initViews();

            SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
            Cursor cursor;
            // Without a record id, the first "ph" row for this paper with z=-1 is reused.
            // saveRecord writes -1 into z when it saves without scoring.
            if (recordId <= 0) {
                cursor = db.rawQuery(
                        StringUtil.newBuilder("select i from ph where z=-1 and p=").
                                append(paperId).toString(), null);
                if (cursor.moveToNext()) {
                    recordId = cursor.getInt(0);
                }
                cursor.close();
            }

            // Maps each stored record's a to its c. The map is handed to the load callback
            // together with the open database.
            final SparseArray<String> historyAnswers = new SparseArray<>();

            // Column m holds the JSON list that saveRecord writes; a null parse result leaves the
            // map empty.
            if (recordId > 0) {
                cursor = db.rawQuery(
                        StringUtil.newBuilder("select m from ph where i=").append(recordId).toString(), null);
                if (cursor.moveToNext()) {
                    List<AnswerRecord> list = (List<AnswerRecord>) JsonUtil.fromJson(
                            cursor.getString(0), new AnswerListTypeToken(this).type);
                    if (list != null) {
                        for (AnswerRecord record : list) {
                            historyAnswers.put(record.a, record.c);
                        }
                    }
                }
                cursor.close();
            }

            // Only the first matching row is read (note the break). When t is 0 the request's "d"
            // is the app level. Otherwise it is courseId*1000 + level*10 + 1: course 3 and level 2
            // give 3021. With no row, d stays 0 and title stays null.
            cursor = db.rawQuery(
                    StringUtil.newBuilder("select n,t from p where i=").append(paperId).toString(), null);
            int t = 0;
            while (cursor.moveToNext()) {
                title = cursor.getString(0);
                int b = cursor.getInt(1);
                if (b == 0) {
                    t = App.instance.getLevel();
                } else {
                    t = App.instance.getCourseId() * 1000 + App.instance.level * 10 + 1;
                }

                break;
            }
            cursor.close();

            // The dialog shows before the request is posted; onDestroy dismisses it if it is still
            // up.
            loadingDialog.show();

            HashMap<String, Object> param = new HashMap<>();
            param.put("at", App.instance.getAccessToken());
            StringUtil.putUser(App.instance, param, "u");
            param.put("c", App.instance.getCourseId());
            param.put("p", paperId);
            // Request parameters: access token, user fields added by StringUtil.putUser under "u",
            // course, paper id and the d value worked out above.
            param.put("d", t);

            //请求试卷题目
            HttpClient.getInstance().post("49bf7bee2f81cd90", param, new PaperLoadCallback(PaperActivity.this, db, historyAnswers));
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Each popup-opening branch stores its popup in the
        // popup field, replacing any previous one.
        switch (v.getId()) {
            // Settings popup for mode, theme and font size, each wired to its own listener.
            case R.id.am:
                LayoutInflater inflater = LayoutInflater.from(this);

                View content = inflater.inflate(R.layout.au, null);

                popup = new PopupWindow(content,
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        true);
                popup.setOnDismissListener(new PaperPopupDismissListener(this));

                Resources res = getResources();
                int color = res.getColor(App.instance.getThemeMode() == 0 ?
                        R.color.m : R.color.b);
                content.setBackgroundColor(AppUtils.getStatusColor(App.instance.getThemeMode()));

                FrameLayout frame = (FrameLayout) content.findViewById(R.id.b0);
                frame.setVisibility(View.GONE);

                //获得mode
                RadioGroup s_mode = (RadioGroup) content.findViewById(R.id.c6);
                // Mode 1 checks button l, mode 2 checks m, and any other value checks k.
                int mode_id = R.id.k;
                if (mode == 1) {
                    mode_id = R.id.l;
                } else if (mode == 2) {
                    mode_id = R.id.m;
                }

                s_mode.check(mode_id);
                s_mode.setOnCheckedChangeListener(
                        new PaperModeListener(this));

                //获得主题
                RadioGroup s_theme = (RadioGroup) content.findViewById(R.id.c7);
                s_theme.check(App.instance.getThemeMode() == 0 ? R.id.n : R.id.o);
                PaperToggleListener themeListener = new PaperToggleListener(this, content);
                s_theme.setOnCheckedChangeListener(themeListener);

                //获取字号
                RangeSliderView seekBar = (RangeSliderView) content.findViewById(R.id.c8);
                seekBar.setInitialIndex(App.instance.getFontSizeLevel());
                seekBar.setOnSlideListener(new FontSizeSlideListener(this));

                StringUtil.preparePopup(popup);
                popup.setFocusable(true);

                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int height = v.getHeight();
                // Anchored just below the clicked view: y is the view's top on screen plus its
                // height.
                popup.showAtLocation(v, Gravity.TOP | Gravity.LEFT,
                        0, location[1] + height);
                break;
            // Toggles the flag on the selected question, swaps the icon and saves the question at
            // once.
            case R.id.ak://标记当前题目
                if ((paper == null) || (paper.l == null)) {
                    break;
                }

                int selected = pager.getSelectedItemPosition();
                if (selected < paper.l.size()) {
                    Question question = paper.l.get(selected);

                    question.uf = !question.uf;

                    markButton.setImageResource(
                            question.uf ? R.drawable.a9 : R.drawable.a8);
                    DbHelper.saveQuestion(question);
                }
                break;
            case R.id.ci://返回

                onBackPressed();
                break;
            case R.id.ct://点击了标题，显示题号

                showQuestionGrid();
                break;
            // Pauses the timer and records the elapsed time. While this popup is stored in the
            // popup field, onResume will not restart the timer.
            case R.id.cv:
                //计时器点击，暂停计时
                timer.stop();
                //时间暂停,并记录当前已计时间
                elapsedTime = SystemClock.elapsedRealtime() - timer.getBase();
                final LayoutInflater time_inflater = LayoutInflater.from(this);

                View time_content = time_inflater.inflate(R.layout.at, null);

                popup = new PopupWindow(time_content,
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        true);
                popup.setOnDismissListener(new TimerDismissListener(PaperActivity.this));
                time_content.setOnClickListener(new TimerClickListener(PaperActivity.this));

                // Dims the window to half opacity behind the pause popup.
                AppUtils.setWindowAlpha(PaperActivity.this, 0.5f);

                StringUtil.preparePopup(popup);
                popup.setFocusable(true);
                popup.showAtLocation(v, Gravity.START | Gravity.CENTER_VERTICAL,
                        0, 0);
                break;
            // Full-screen note editor for the selected question, titled "添加笔记" for a new note or
            // "编辑笔记" with the text prefilled.
            case R.id.dm:
                if ((paper == null) || (paper.l == null)) {
                    break;
                }

                int position = pager.getSelectedItemPosition();
                if (position >= paper.l.size()) {
                    break;
                }

                final Question question = paper.l.get(position);

                if (question == null) {
                    return;
                }

                View view = LayoutInflater.from(this).inflate(R.layout.ar, null);
                TextView title = (TextView) view.findViewById(R.id.cj);
                TextView edit = (TextView) view.findViewById(R.id.ch);
                final EditText editText = (EditText) view.findViewById(R.id.ac);

                // A null note becomes "", which the title choice and the close listener then
                // compare against.
                final String note = question.un == null ? "" : question.un;
                if (TextUtils.isEmpty(note)) {
                    title.setText("添加笔记");
                } else {
                    title.setText("编辑笔记");
                    editText.setText(note);
                    // Puts the cursor after the existing note text.
                    editText.setSelection(note.length());
                }

                popup = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT, true);

                View close = view.findViewById(R.id.aj);
                close.setOnClickListener(new PaperNoteCloseListener(this, editText, note, edit));

                edit.setOnClickListener(new NoteEditClickListener(this, editText, question));

                StringUtil.preparePopup(popup);
                popup.showAtLocation(
                        (View) findViewById(android.R.id.content), Gravity.TOP | Gravity.LEFT, 0, 0);
                popup.update();

                InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggles the soft keyboard after the popup is on screen.
                manager.toggleSoftInput(1000, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
        }
    }

    @Override
    public void onDestroy() {
        timer.stop();
        MessageDialog.dismissIfNotNull(loadingDialog);
        if (popup != null) {
            popup.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Full-screen answer sheet built from paper.l and the current mode. Tapping a cell jumps to
     * that question and closes the sheet; the submit button goes through confirmExit with
     * isBackPressed false.
     */
    public final void showQuestionGrid() {
        LayoutInflater inflater = LayoutInflater.from(this);

        View content = inflater.inflate(R.layout.aq, null);

        popup = new PopupWindow(content,
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                true);

        TextView textView = (TextView) content.findViewById(R.id.cc);
        textView.setText(title);
        textView.setVisibility(View.VISIBLE);

        View close = content.findViewById(R.id.aj);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                popup = null;
            }
        });

        View submit = content.findViewById(R.id.q);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit(PaperActivity.this, false);
            }
        });

        GridView grid = (GridView) content.findViewById(R.id.ah);
        final AnswerSheetAdapter gridAdapter = new AnswerSheetAdapter(this, paper.l, mode);
        grid.setAdapter(gridAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When items is null nothing is selected, but the sheet still closes.
                List items = gridAdapter.items;
                AnswerSheetAdapter.OptionItem item =
                        (AnswerSheetAdapter.OptionItem) (items == null ? null : items.get(position));
                if (item != null) {
                    int selected = item.index;
                    // The pager moves only when the chosen question is not already shown.
                    if (selected != pager.getSelectedItemPosition()) {
                        pager.setSelection(selected);
                    }
                }

                popup.dismiss();
                popup = null;
            }
        });

        StringUtil.preparePopup(popup);
        popup.setFocusable(true);

        popup.showAtLocation(
                (View) findViewById(android.R.id.content), Gravity.TOP | Gravity.LEFT, 0, 0);
    }

    public static void confirmExit(final PaperActivity activity, final boolean isBackPressed) {
        // Forwards to the instance method, so callers holding only the activity share the same
        // exit path.
        activity.checkBeforeExit(isBackPressed);
    }

    /**
     * With no paper, the screen just finishes. If no answerable question has a ua, it closes
     * without storing anything. If there is no record yet and some questions are unanswered, the
     * user confirms first; otherwise the record is saved straight away. isBackPressed is passed on
     * as saveRecord's force flag.
     */
    public final void checkBeforeExit(final boolean isBackPressed) {
        if ((paper == null) || (paper.l == null)) {
            finish();
            return;
        }

        boolean undone = false;
        boolean nonEmpty = false;
        for (int i = 0, count = paper.l.size(); i < count; i++) {
            Question question = paper.l.get(i);
            if (question.t != 0) {
                if (TextUtils.isEmpty(question.ua)) {
                    undone = true;
                } else {
                    nonEmpty = true;
                }
            }
        }

        if (!nonEmpty) {
            if (popup != null) {
                popup.dismiss();
                popup = null;
            }

            finish();
        } else {
            // Example: 10 questions, 3 answered, no record, back pressed leads to the exit prompt,
            // and confirming calls saveRecord(true).
            boolean unsaved = (recordId == 0 && undone);

            if (unsaved) {
                ConfirmDialog.create(this,
                        isBackPressed ? "确定要退出练习? 退出后未完成的练习会保存在我的试卷中" :
                                "您还有题目未做完，确定交卷吗?", null, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        submit(PaperActivity.this, isBackPressed);
                    }
                }).show();
            } else {
                saveRecord(isBackPressed);
            }
        }
    }

    public static void submit(PaperActivity act, boolean back) {
        // Passes back straight through as force, so a back-press exit stores answers without
        // scoring.
        act.saveRecord(back);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; it follows the same checks as submitting, with force set.
        checkBeforeExit(true);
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
        // The timer stays stopped while a popup is open. An elapsedTime of 0 leaves the
        // chronometer's current base as it is.
        if (popup == null) {
            if (elapsedTime != 0) {
                timer.setBase(SystemClock.elapsedRealtime() - elapsedTime);
            }

            timer.start();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("t", title);

        outState.putInt("h", recordId);

        outState.putParcelable("p", paper);

        outState.putLong("et", elapsedTime);

        if (pager != null) {
            int index = pager.getSelectedItemPosition();
            // A negative position is not stored, so a restore falls back to getInt's default of 0.
            if (index >= 0) {
                outState.putInt(PAGE_INDEX, index);
            }
        }
    }

    /**
     * 本方法结束试卷，生成考试记录，跳转到成绩单。
     *
     * @param force true表示保存未完成的练习，不判分也不跳转成绩单
     */
    public final void saveRecord(boolean force) {
        if ((paper == null) || (paper.l == null)) {
            AppUtils.showToast(this, "无法提交空试卷");
            return;
        }

        // Measured from the chronometer base, so the stored time matches what the timer shows.
        elapsedTime = SystemClock.elapsedRealtime() - timer.getBase();

        List<AnswerRecord> userAnswers = new ArrayList<>();

        //统计做对的题数和总分
        int right = 0;
        // With force the score stays -1, because scoring is skipped. That -1 written to z is what
        // onCreate searches for when it resumes an unfinished record.
        float score = force ? -1 : 0;
        List<Question> questions = paper.l;
        int qc = paper.qc;
        // Only questions whose ua has text are recorded. The state is 0 when forced, 1 when ua
        // equals a exactly, and 2 otherwise. Example: three answered, two of them right with s of
        // 2 and 3, gives right=2 and score=5.
        for (int index = 0; index < questions.size(); index++) {
            Question question = questions.get(index);
            if (!TextUtils.isEmpty(question.ua)) {
                int state = 0;
                if (!force) {
                    if (question.ua.equals(question.a)) {
                        right++;
                        score += question.s;
                        state = 1;
                    } else {
                        state = 2;
                    }
                }
                userAnswers.add(new AnswerRecord(question.i, state, question.ua));
            }
        }

        String m = "";
        // With no answers m stays an empty string instead of an empty JSON list.
        if (userAnswers.size() > 0) {
            //将作答记录序列化为JSON
            JsonCodec codec = JsonUtil.codec;
            // The runtime class, ArrayList, is passed as the type to serialise.
            Class<?> listType = userAnswers.getClass();
            StringWriter writer = new StringWriter();
            try {
                codec.toJson(userAnswers, listType, codec.newJsonWriter(writer));
            } catch (IOException e) {
                // The checked IOException is rethrown unchecked.
                throw new JsonIoException(e);
            }
            m = writer.toString();
        }
        Date now = new Date();
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
        // The millisecond count is stored as an int; the cast keeps it exact up to
        // Integer.MAX_VALUE ms, about 24.8 days.
        int time = (int) elapsedTime;

        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();
        // An existing row gets the answer columns and time updated. Columns s, p and c are written
        // only when the row is first inserted.
        if (recordId > 0) {
            values.put("a", userAnswers.size());
            values.put("r", right);
            values.put("z", score);
            values.put("m", m);
            values.put("d", date);
            values.put("e", time);
            db.update("ph", values, "i=" + recordId, null);
        } else {
            values.put("s", App.instance.getSubjectId());
            values.put("p", paperId);
            values.put("c", qc);
            values.put("a", userAnswers.size());
            values.put("r", right);
            values.put("z", score);
            values.put("m", m);
            values.put("d", date);
            values.put("e", time);
            db.insert("ph", null, values);

            // LAST_INSERT_ROWID on the same connection gives the new row's id. It is kept in
            // recordId, so the report opens this row.
            Cursor cursor = db.rawQuery("select LAST_INSERT_ROWID() ", null);
            cursor.moveToFirst();
            recordId = cursor.getInt(0);
            cursor.close();
        }

        if (popup != null) {
            popup.dismiss();
            popup = null;
        }

        // Only a scored submission opens the report; both paths close the screen.
        if (!force) {
            ReportActivity.launchReport(this, recordId);
        }

        finish();
    }

    /**
     * Starts this screen for a paper. A recordId of 0 lets onCreate find an unfinished record on
     * its own.
     */
    public static void launch(Context context, int paperId, int recordId) {
        Intent intent = new Intent(context, PaperActivity.class);
        intent.putExtra(PaperActivity.EXTRA_PAPER_ID, paperId);
        intent.putExtra(PaperActivity.EXTRA_RECORD_ID, recordId);
        context.startActivity(intent);
    }
}
