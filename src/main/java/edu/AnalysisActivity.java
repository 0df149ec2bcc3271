/*
 * Shows a read-only analysis of an exam paper, one question per page in a custom ViewPager, with
 * the correct answer, the user's answer, the explanation and the user's note. onCreate reads the
 * paper and the answer-record id from the intent and loads that record's answers, stored as JSON
 * in table ph. In wrong-only mode it prunes the paper. It then splits header rows (t == 0) from
 * real questions and merges favorite and note state from table t into each Question before handing
 * QuestionAdapter to the pager. onClick toggles the favorite, or opens one of three popups (answer
 * sheet, display settings, note editor) held in one shared field. QuestionAdapter draws each page
 * and recycles option rows by id.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnalysisNoteClickListener;
import unnamed.AnalysisPageChangeListener;
import unnamed.AnswerListType;
import unnamed.AnswerRecord;
import unnamed.AnswerState;
import unnamed.AppUtils;
import unnamed.CheckedColorListener;
import unnamed.ChoiceListType;
import unnamed.DbHelper;
import unnamed.DismissClickListener;
import unnamed.ExamOptionAdapter;
import unnamed.ExamPaper;
import unnamed.AnalysisFontSizeSlideListener;
import unnamed.GridItemClickListener;
import unnamed.JsonUtil;
import unnamed.MessageDialog;
import unnamed.AnalysisNoteCloseListener;
import unnamed.AnalysisPopupDismissListener;
import unnamed.Question;
import unnamed.ReportSpan;
import unnamed.StringUtil;

public class AnalysisActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Holds only the popup opened most recently. Each popup case in onClick overwrites it, and
     * onDestroy dismisses whichever one it refers to.
     */
    public PopupWindow popupWindow;
    public TextView answerSheetView;
    public ImageButton favoriteButton;
    public ViewPager viewPager;
    public MessageDialog loadingDialog;
    /**
     * Holds real questions only, never header rows. Its order matches the pager positions and the
     * answer-sheet grid.
     */
    public List<Question> questions = new ArrayList();
    /**
     * sectionTitles and sectionCounts run in parallel: count k is the number of questions under
     * title k. For example, the paper [H1, q, q, H2, q] gives titles [H1, H2] and counts [2, 1].
     */
    public List<String> sectionTitles = new ArrayList();
    public List<Integer> sectionCounts = new ArrayList();
    public QuestionAdapter adapter;
    
    /**
     * Saves the theme to settings and to the "thm" preference, then recolors the two fixed views
     * and every page the pager currently holds. Theme 0 picks colors a and m; any other value
     * picks b and black. Pages inflated later read the theme themselves in getView.
     */
    public static void applyTheme(final AnalysisActivity activity, final int theme) {
        App.settings.themeMode = theme;
        AppUtils.putIntPref("thm", theme);
        final int color = activity.getResources().getColor((theme == 0) ? R.color.a : R.color.b);
        activity.findViewById(R.id.b9).setBackgroundColor(color);
        activity.findViewById(R.id.et).setBackgroundColor(activity.getResources().getColor((theme == 0) ? R.color.m : android.R.color.black));
        for (int i = 0; i < activity.viewPager.views.size(); ++i) {
            final View page = activity.viewPager.views.get(i);
            page.setBackgroundColor(color);
            page.invalidate();
        }
    }
    
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.d);
        if (savedInstanceState != null) {
            // The restored list keeps the questions in their saved order. The grouping loop below
            // then skips adding them again, but still rebuilds the section lists from the paper
            // extra.
            this.questions = savedInstanceState.getParcelableArrayList("d");
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        }
        this.loadingDialog = MessageDialog.newInstance(this);
        ((TextView)this.findViewById(R.id.cv)).setVisibility(View.GONE);
        this.answerSheetView = (TextView)this.findViewById(R.id.ct);
        this.favoriteButton = (ImageButton)this.findViewById(R.id.ak);
        final ImageButton imageButton = (ImageButton)this.findViewById(R.id.am);
        this.favoriteButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        ((ImageButton)this.findViewById(R.id.ci)).setOnClickListener(this);
        this.answerSheetView.setOnClickListener(this);
        final int theme = App.settings.getThemeMode();
        this.findViewById(R.id.b9).setBackgroundColor(this.getResources().getColor((theme == 0) ? R.color.a : R.color.b));
        this.findViewById(R.id.et).setBackgroundColor(this.getResources().getColor((theme == 0) ? R.color.m : android.R.color.black));
        this.viewPager = (ViewPager)this.findViewById(R.id.eu);
        this.viewPager.setOnViewSwitchListener(new AnalysisPageChangeListener(this));
        this.adapter = new QuestionAdapter(this);
        final Intent intent = this.getIntent();
        // These keys match the extras written by start(): "f" is the wrong-only flag, "i" the
        // record id and "p" the starting page.
        final boolean wrong = intent.getBooleanExtra("f", false);
        final int recordId = intent.getIntExtra("i", 0);
        final int position = intent.getIntExtra("p", 0);
        // showTitle rebinds the ci button to back navigation, replacing the listener set on it
        // just above, so ci clicks never reach onClick.
        this.showTitle(wrong ? "错题解析" : "解析");
        final SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        final SparseArray<String> answers = new SparseArray<>();
        // Answers are loaded only for a positive record id. The resulting map goes from question
        // id (a) to the user's answer (c), which each question then takes as ua. In wrong mode
        // only records with b == 2 are kept.
        if (recordId > 0) {
            // The record's column m holds the answer list as JSON. Only the first row is read.
            final Cursor cursor = db.rawQuery("select m from ph where i=" + recordId, null);
            if (cursor.moveToNext()) {
                // Each record carries a question id (a), a state (b) and the answer text (c). The
                // same b == 2 test filters the answer sheet in onClick.
                final List<AnswerRecord> list = (List<AnswerRecord>)JsonUtil.fromJson(cursor.getString(0), new AnswerListType(this).type);
                for (AnswerRecord answerRecord : list) {
                    final boolean isWrongRecord = wrong && answerRecord != null && answerRecord.b == 2;
                    if (wrong && !isWrongRecord) {
                        continue;
                    }
                    answers.put(answerRecord.a, answerRecord.c);
                }
            }
            cursor.close();
        }
        final ExamPaper examPaper = intent.getParcelableExtra("o");
        if (wrong) {
            // The walk runs backwards so each removal leaves unvisited indices unchanged, and a
            // header sees its following item already pruned. Example: [H1, q1 wrong, H2, q2 right]
            // loses q2, then H2 (now last), keeps q1 and H1, giving [H1, q1].
            for (int i = examPaper.l.size() - 1; i >= 0; --i) {
                final Question question = examPaper.l.get(i);
                boolean remove = false;
                if (question.t != 0) {
                    // In wrong mode the map holds only the kept records, so a missing id drops the
                    // question.
                    if (answers.get(question.i) == null) {
                        remove = true;
                    }
                }
                else {
                    // a section header is dropped when no question of its section is left
                    final boolean nextIsHeader = i + 1 < examPaper.l.size() && examPaper.l.get(i + 1).t == 0;
                    final boolean isLast = i + 1 == examPaper.l.size();
                    if (nextIsHeader || isLast) {
                        remove = true;
                    }
                }
                if (remove) {
                    examPaper.l.remove(i);
                }
            }
        }
        // A header closes the previous section's count, except for the first header. Questions
        // before any header are therefore counted into the first section.
        int count = 0;
        for (final Question question : examPaper.l) {
            if (question.t == 0) {
                if (this.sectionTitles.size() > 0) {
                    this.sectionCounts.add(count);
                    count = 0;
                }
                this.sectionTitles.add(question.q);
            }
            else {
                // restored questions are already in the list
                if (savedInstanceState == null) {
                    this.questions.add(question);
                }
                ++count;
            }
        }
        // Closes the last section. When no item is left, counts become [0] while titles stay
        // empty.
        this.sectionCounts.add(count);
        // Builds a comma-separated id list for the IN clause. For example, ids 12, 15 and 20 give
        // "12,15,20".
        final StringBuilder sb = new StringBuilder();
        for (final Question question : this.questions) {
            if (sb.length() != 0) {
                sb.append(",");
            }
            sb.append(question.i);
        }
        // Column f is the favorite flag (1 means favorite) and n is the note, keyed by question id
        // i.
        final Cursor cursor = db.rawQuery(StringUtil.newBuilder("select i,f,n from t where i in (").append(sb.toString()).append(")").toString(), null);
        final SparseArray<AnswerState> states = new SparseArray<>();
        while (cursor.moveToNext()) {
            final int id = cursor.getInt(0);
            final int favorite = cursor.getInt(1);
            final String note = cursor.getString(2);
            // Rows that are neither favorites nor carry a note are skipped, so those questions
            // keep their current uf and un values.
            if (favorite != 1 && TextUtils.isEmpty(note)) {
                continue;
            }
            states.put(id, new AnswerState(favorite == 1, note));
        }
        cursor.close();
        for (final Question question : this.questions) {
            if (recordId > 0) {
                // With a record, ua is overwritten, and becomes null for questions that have no
                // stored answer. Without a record, ua keeps whatever the paper or the restored
                // list held.
                question.ua = answers.get(question.i);
            }
            final AnswerState answerState = states.get(question.i);
            if (answerState != null) {
                question.uf = answerState.favorite;
                question.un = answerState.note;
            }
        }
        // The adapter is attached only after every question carries its ua, uf and un. The pager
        // then opens at the requested position.
        this.viewPager.setAdapter(this.adapter, position);
    }
    
    public void onDestroy() {
        // Popups and the dialog are dismissed before super.onDestroy tears the activity down, so
        // none is left showing on a finished activity.
        MessageDialog.dismissIfNotNull(this.loadingDialog);
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }
        super.onDestroy();
    }
    
    /**
     * A record id of 0 or less skips loading answers.
     */
    public static void start(final Context context, final int recordId, final int position, final ExamPaper examPaper, final boolean wrongOnly) {
        // The paper travels as a Parcelable extra. In wrong-only mode onCreate prunes its question
        // list after it arrives, not here.
        final Intent intent = new Intent(context, AnalysisActivity.class);
        intent.putExtra("i", recordId);
        intent.putExtra("p", position);
        intent.putExtra("o", examPaper);
        intent.putExtra("f", wrongOnly);
        context.startActivity(intent);
    }
    
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The cast relies on questions being an ArrayList. The field starts as one, and
        // getParcelableArrayList returns one.
        bundle.putParcelableArrayList("d", (ArrayList)this.questions);
    }
    
    public void onClick(final View view) {
        // Ids handled: ak toggles the favorite, ct opens the answer sheet, am opens display
        // settings, and dm (a view on each page) opens the note editor.
        switch (view.getId()) {
            case R.id.ak: {
                final int currentItem = this.viewPager.getSelectedItemPosition();
                // An out-of-range selection, such as any position on an empty list, does nothing.
                if (currentItem >= this.questions.size()) {
                    break;
                }
                final Question question = this.questions.get(currentItem);
                // Flips the flag on the shared Question object, so the pager's data sees the
                // change. The new state is then written back to the database.
                final boolean uf = !question.uf;
                question.uf = uf;
                this.favoriteButton.setImageResource(uf ? R.drawable.a9 : R.drawable.a8);
                DbHelper.saveQuestionState(question);
                break;
            }
            case R.id.ct: {
                final Intent intent = this.getIntent();
                // The answer sheet reads the record again from the database rather than reusing
                // the map built in onCreate. With record id 0 no row matches and the grid gets no
                // states.
                final int recordId = intent.getIntExtra("i", 0);
                final boolean wrongOnly = intent.getBooleanExtra("f", false);
                final Cursor cursor = DbHelper.getInstance().getWritableDatabase().rawQuery("select ph.m from ph left join p on ph.p=p.i where ph.i=" + recordId, null);
                String answersJson = null;
                if (cursor.moveToNext()) {
                    answersJson = cursor.getString(0);
                }
                cursor.close();
                final SparseIntArray states = new SparseIntArray();
                if (!TextUtils.isEmpty(answersJson)) {
                    // Unlike onCreate, this keeps each question's state b, not the answer text,
                    // keyed by question id.
                    final List<AnswerRecord> list = (List<AnswerRecord>)JsonUtil.fromJson(answersJson, new ChoiceListType(this).type);
                    if (list != null) {
                        for (final AnswerRecord answerRecord : list) {
                            if (!wrongOnly || answerRecord.b == 2) {
                                states.put(answerRecord.a, answerRecord.b);
                            }
                        }
                    }
                }
                final View sheetView = LayoutInflater.from(this).inflate(R.layout.aq, null);
                // The true argument makes the full-screen popup focusable.
                this.popupWindow = new PopupWindow(sheetView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                sheetView.findViewById(R.id.q).setVisibility(View.GONE);
                sheetView.findViewById(R.id.aj).setOnClickListener(new DismissClickListener(this));
                final GridView gridView = (GridView)sheetView.findViewById(R.id.ah);
                // The grid gets the states together with the three parallel lists, so it can lay
                // out sections and mark each question. Item clicks are handled by
                // GridItemClickListener, which receives this activity.
                gridView.setAdapter(new ExamOptionAdapter(this, states, this.questions, this.sectionTitles, this.sectionCounts));
                gridView.setOnItemClickListener(new GridItemClickListener(this));
                StringUtil.setupPopup(this.popupWindow);
                this.popupWindow.setFocusable(true);
                final int[] location = new int[2];
                view.getLocationOnScreen(location);
                final Point point = new Point();
                this.getWindowManager().getDefaultDisplay().getSize(point);
                // The popup is sized from the clicked view's top down to the screen bottom, and
                // the negative y offset lifts it to that top edge. Example: on a 1920-pixel screen
                // with the view at y=200 and 100 pixels tall, the height is 1720 and the popup
                // starts at y=200.
                this.popupWindow.setHeight(point.y - location[1]);
                this.popupWindow.showAsDropDown(view, 0, -view.getHeight());
                break;
            }
            case R.id.am: {
                final View settingsView = LayoutInflater.from(this).inflate(R.layout.au, null);
                // Full width but only as tall as its content, unlike the two full-screen popups.
                this.popupWindow = new PopupWindow(settingsView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                this.popupWindow.setOnDismissListener(new AnalysisPopupDismissListener(this));
                settingsView.setBackgroundColor(AppUtils.getStatusColor(App.settings.getThemeMode()));
                settingsView.findViewById(R.id.b0).setVisibility(View.GONE);
                settingsView.findViewById(R.id.b1).setVisibility(View.GONE);
                final RadioGroup radioGroup = (RadioGroup)settingsView.findViewById(R.id.c7);
                // Preselects n for theme 0 and o otherwise. CheckedColorListener gets both the
                // activity and the popup's view.
                radioGroup.check((App.settings.getThemeMode() == 0) ? R.id.n : R.id.o);
                radioGroup.setOnCheckedChangeListener(new CheckedColorListener(this, settingsView));
                final RangeSliderView rangeSliderView = (RangeSliderView)settingsView.findViewById(R.id.c8);
                // The slider starts at the stored font-size index. Slides go to
                // AnalysisFontSizeSlideListener, which holds this activity.
                rangeSliderView.setInitialIndex(App.settings.getFontSizeIndex());
                rangeSliderView.setOnSlideListener(new AnalysisFontSizeSlideListener(this));
                StringUtil.setupPopup(this.popupWindow);
                this.popupWindow.setFocusable(true);
                final int[] location = new int[2];
                view.getLocationOnScreen(location);
                // The popup appears directly under the clicked view.
                this.popupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, location[1] + view.getHeight());
                break;
            }
            case R.id.dm: {
                // Edits the note of the pager's selected question, not necessarily the page whose
                // dm view was tapped.
                final int currentItem = this.viewPager.getSelectedItemPosition();
                if (currentItem >= this.questions.size()) {
                    break;
                }
                final Question question = this.questions.get(currentItem);
                final View noteView = LayoutInflater.from(this).inflate(R.layout.ar, null);
                final TextView textView = (TextView)noteView.findViewById(R.id.cj);
                final TextView saveView = (TextView)noteView.findViewById(R.id.ch);
                final EditText editText = (EditText)noteView.findViewById(R.id.ac);
                // A null note counts as empty. The title then reads "添加笔记" (add note) and the
                // field stays blank. Otherwise it reads "编辑笔记" (edit note) and the text is
                // prefilled with the cursor at its end.
                final String note = (question.un != null) ? question.un : "";
                if (TextUtils.isEmpty(note)) {
                    textView.setText("添加笔记");
                }
                else {
                    textView.setText("编辑笔记");
                    editText.setText(note);
                    editText.setSelection(note.length());
                }
                this.popupWindow = new PopupWindow(noteView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                // Both listeners share the EditText. The close listener also gets the note as it
                // was on opening and the save view; the save listener gets the Question whose note
                // it edits.
                noteView.findViewById(R.id.aj).setOnClickListener(new AnalysisNoteCloseListener(this, editText, note, saveView));
                saveView.setOnClickListener(new AnalysisNoteClickListener(this, editText, question));
                StringUtil.setupPopup(this.popupWindow);
                // Anchored to the content root at 0,0, so the full-screen editor covers the whole
                // activity.
                this.popupWindow.showAtLocation((View)this.findViewById(android.R.id.content), Gravity.TOP | Gravity.LEFT, 0, 0);
                this.popupWindow.update();
                ((InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(1000, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Backs the pager with the activity's questions list. An item's id is simply its position.
     */
    public class QuestionAdapter extends BaseAdapter
    {
        public Context context;
        
        public QuestionAdapter(final Context context) {
            this.context = context;
        }
        
        public int getCount() {
            return AnalysisActivity.this.questions.size();
        }
        
        public Object getItem(final int n) {
            return AnalysisActivity.this.questions.get(n);
        }
        
        public long getItemId(final int n) {
            return n;
        }
        
        /**
         * A page is inflated once and its views are cached in a ViewHolder tag. Font size is
         * applied only on inflation, so a recycled page keeps the size it was created with.
         */
        public View getView(int i, View page, final ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (page == null) {
                page = LayoutInflater.from(this.context).inflate(R.layout.ax, null);
                page.setBackgroundColor(this.context.getResources().getColor((App.settings.getThemeMode() == 0) ? R.color.a : R.color.b));
                viewHolder = new ViewHolder();
                viewHolder.root = (RelativeLayout)page.findViewById(R.id.bg);
                viewHolder.questionView = (TextView)page.findViewById(R.id.dc);
                viewHolder.sourceView = (TextView)page.findViewById(R.id.dy);
                viewHolder.optionsContainer = (LinearLayout)page.findViewById(R.id.bk);
                final LinearLayout bottomLayout = (LinearLayout)page.findViewById(R.id.bp);
                viewHolder.answerView = (TextView)page.findViewById(R.id.cn);
                viewHolder.analysisView = (TextView)page.findViewById(R.id.cm);
                viewHolder.reportView = (TextView)page.findViewById(R.id.dm);
                viewHolder.myAnswerView = (TextView)page.findViewById(R.id.dl);
                ExamActivity.setTextSizeRecursive(page, AppUtils.getFontSize(App.settings.getFontSizeIndex()));
                page.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder)page.getTag();
            }
            final Question question = AnalysisActivity.this.questions.get(i);
            // The header area is hidden when the question has no m text.
            viewHolder.root.setVisibility((TextUtils.isEmpty(question.m) ? View.GONE : View.VISIBLE));
            AppUtils.setRichText(viewHolder.questionView, question.m, null);
            AppUtils.setRichText(viewHolder.sourceView, question.q, null);
            final String ua = question.ua;
            // Types above 4 show only a reference answer, with no user answer and no report span.
            // Type 4 shows answer "A" as √ and anything else as ×.
            if (question.t > 4) {
                AppUtils.setRichText(viewHolder.answerView, question.a, "参考答案 ");
            }
            else {
                final StringBuilder sb = new StringBuilder();
                sb.append("正确答案 ");
                final int length = sb.length();
                String answerText;
                if (question.t == 4) {
                    answerText = (question.a.equals("A") ? "√" : "×");
                }
                else {
                    answerText = question.a;
                }
                sb.append(answerText);
                final int color = AnalysisActivity.this.getResources().getColor(R.color.l);
                final int color2 = AnalysisActivity.this.getResources().getColor(R.color.p);
                // Example: t=1, a="B", ua="C" builds "正确答案 B，您的答案 C  报错". With no answer the
                // middle part becomes "，您未作答".
                if (!TextUtils.isEmpty(ua)) {
                    sb.append("，您的答案 ");
                    int length2 = sb.length();
                    String userAnswerText;
                    if (question.t == 4) {
                        userAnswerText = (ua.equals("A") ? "√" : "×");
                    }
                    else {
                        userAnswerText = ua;
                    }
                    sb.append(userAnswerText);
                    if (ua.equals(question.a)) {
                        length2 = sb.length();
                    }
                }
                else {
                    sb.append("，您未作答");
                }
                sb.append("  ");
                final int reportStart = sb.length();
                sb.append("报错");
                final SpannableString text = new SpannableString(sb.toString());
                // Only the trailing "报错" text is clickable. Example: in "正确答案 A，您未作答  报错" the span
                // covers the last two characters.
                text.setSpan(new ReportSpan(viewHolder, question), reportStart, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // LinkMovementMethod routes touches on the text to its spans, which lets the
                // trailing span receive taps.
                viewHolder.answerView.setMovementMethod(LinkMovementMethod.getInstance());
                viewHolder.answerView.setText(text);
            }
            AppUtils.setRichText(viewHolder.analysisView, question.j, null);
            // Every page's dm view reports to the activity's onClick.
            viewHolder.reportView.setOnClickListener(AnalysisActivity.this);
            // The note view shows the user's note and is hidden when the note is empty.
            viewHolder.myAnswerView.setText(question.un);
            viewHolder.myAnswerView.setVisibility((TextUtils.isEmpty(question.un) ? View.GONE : View.VISIBLE));
            // Null options count as zero, so the loop is skipped and the cleanup below removes
            // every option row.
            final int size = (question.o != null) ? question.o.size() : 0;
            // option rows use ids 1000+i, their buttons 1100+i and their texts 1200+i
            for (i = 0; i < size; ++i) {
                final Context rowContext = this.context;
                // Rows are found again by id inside the container, which works only while no other
                // view in the page uses ids in these ranges.
                final int rowId = 1000 + i;
                // A recycled page reuses the row and only updates the button type and the option
                // text. Otherwise a new row is built with a button and a text view.
                final LinearLayout existingRow = (LinearLayout)viewHolder.optionsContainer.findViewById(rowId);
                OptionButton optionButton;
                if (existingRow != null) {
                    optionButton = (OptionButton)existingRow.findViewById(i + 1100);
                    final TextView textView = (TextView)existingRow.findViewById(i + 1200);
                    optionButton.setType(question.t);
                    AppUtils.setRichText(textView, question.o.get(i), null);
                }
                else {
                    // The settings padding is used on all four sides of the row and as the gap
                    // between button and text.
                    final int padding = App.settings.getPadding();
                    final LinearLayout view = new LinearLayout(rowContext);
                    view.setId(rowId);
                    view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    view.setPadding(padding, padding, padding, padding);
                    view.setGravity(Gravity.CENTER_VERTICAL);
                    optionButton = new OptionButton(rowContext);
                    optionButton.setId(i + 1100);
                    optionButton.setIndex(i);
                    optionButton.setType(question.t);
                    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, padding, 0);
                    optionButton.setLayoutParams(layoutParams);
                    view.addView(optionButton);
                    final TextView optionText = AppUtils.createTextView(rowContext, question.o.get(i));
                    optionText.setId(i + 1200);
                    optionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getFontSize(App.settings.getFontSizeIndex()));
                    view.addView(optionText);
                    viewHolder.optionsContainer.addView(view);
                }
                // Each button is reset first, so state from a recycled page never carries over.
                // Marking applies only to types 1 to 4 with an answer.
                optionButton.setNormal();
                if (question.a != null && (question.t >= 1 && question.t <= 4)) {
                    final String letter = String.valueOf((char)('A' + i));
                    // Letters are matched by contains, so multi-letter answers work. Example: t=2,
                    // a="AC", ua="A" marks A right, B normal and C half-right.
                    final boolean isAnswer = question.a.contains(letter);
                    final boolean isChosen = ua != null && ua.contains(letter);
                    if (!isChosen) {
                        if (!isAnswer) {
                            optionButton.setNormal();
                        }
                        else {
                            // A correct option the user did not choose shows as fully right for
                            // types 1 and 4, and as half-right for types 2 and 3.
                            if (question.t != 2 && question.t != 3) {
                                optionButton.setRight();
                            }
                            else {
                                optionButton.setHalfRight();
                            }
                        }
                    }
                    else if (!isAnswer) {
                        optionButton.setWrong();
                    }
                    else {
                        optionButton.setRight();
                    }
                }
                optionButton.requestLayout();
                optionButton.invalidate();
            }
            // After the loop i equals the option count. Rows from that id upward belong to a
            // recycled page that showed more options. Example: 5 rows before and 3 now removes
            // 1003 and 1004 and stops at 1005.
            LinearLayout staleRow;
            do {
                staleRow = (LinearLayout)viewHolder.optionsContainer.findViewById(1000 + i);
                if (staleRow == null) {
                    return page;
                }
                viewHolder.optionsContainer.removeView(staleRow);
            } while (++i != 0);
            return page;
        }
        
        /**
         * Caches a page's child views so a recycled page skips the findViewById lookups.
         */
        public class ViewHolder
        {
            public RelativeLayout root;
            public TextView questionView;
            public TextView sourceView;
            public LinearLayout optionsContainer;
            public TextView answerView;
            public TextView analysisView;
            public TextView reportView;
            public TextView myAnswerView;
        }
    }
}
