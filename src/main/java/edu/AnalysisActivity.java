package edu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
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

/**
 * Shows the analysis of every question in an exam paper. The paper's flat list is split into
 * section titles, question counts per section and the questions themselves.
 */
public class AnalysisActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Each popup opened from onClick replaces this reference, and onDestroy dismisses whichever
     * one is held.
     */
    public PopupWindow popupWindow;
    public TextView answerSheetView;
    public ImageButton favoriteButton;
    public ViewPager viewPager;
    public MessageDialog loadingDialog;
    public List<Question> questions = new ArrayList();
    public List<String> sectionTitles = new ArrayList();
    public List<Integer> sectionCounts = new ArrayList();
    public QuestionAdapter adapter;
    
    /**
     * Saves the theme under "thm" and recolors the views this activity owns. Theme 0 selects one
     * color pair and any other value selects the second. Every page the pager has already created
     * is repainted, so no page keeps the old background.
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
    
    /**
     * Intent extras: "f" limits the view to wrongly answered questions, "i" is the answer record
     * id in table ph, "p" is the page to open first and "o" is the exam paper.
     */
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.d);
        if (savedInstanceState != null) {
            this.questions = savedInstanceState.getParcelableArrayList("d");
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        }
        this.loadingDialog = MessageDialog.newInstance((Context)this);
        ((TextView)this.findViewById(R.id.cv)).setVisibility(8);
        this.answerSheetView = (TextView)this.findViewById(R.id.ct);
        this.favoriteButton = (ImageButton)this.findViewById(R.id.ak);
        final ImageButton imageButton = (ImageButton)this.findViewById(R.id.am);
        this.favoriteButton.setOnClickListener((View.OnClickListener)this);
        imageButton.setOnClickListener((View.OnClickListener)this);
        ((ImageButton)this.findViewById(R.id.ci)).setOnClickListener((View.OnClickListener)this);
        this.answerSheetView.setOnClickListener((View.OnClickListener)this);
        final int theme = App.settings.getThemeMode();
        this.findViewById(R.id.b9).setBackgroundColor(this.getResources().getColor((theme == 0) ? R.color.a : R.color.b));
        this.findViewById(R.id.et).setBackgroundColor(this.getResources().getColor((theme == 0) ? R.color.m : android.R.color.black));
        this.viewPager = (ViewPager)this.findViewById(R.id.eu);
        this.viewPager.setOnViewSwitchListener(new AnalysisPageChangeListener(this));
        this.adapter = new QuestionAdapter((Context)this);
        final Intent intent = this.getIntent();
        final boolean wrong = intent.getBooleanExtra("f", false);
        final int intExtra = intent.getIntExtra("i", 0);
        final int position = intent.getIntExtra("p", 0);
        this.showTitle(wrong ? "错题解析" : "解析");
        final SQLiteDatabase writableDatabase = DbHelper.getInstance().getWritableDatabase();
        final SparseArray sparseArray = new SparseArray();
        // Answers are loaded only for a positive record id. The resulting map goes from question
        // id (a) to the user's answer (c), which each question then takes as ua. In wrong mode
        // only records with b == 2 are kept.
        if (intExtra > 0) {
            final Cursor rawQuery = writableDatabase.rawQuery("select m from ph where i=" + intExtra, (String[])null);
            if (rawQuery.moveToNext()) {
                final List<AnswerRecord> list = (List<AnswerRecord>)JsonUtil.fromJson(rawQuery.getString(0), new AnswerListType(this).type);
                for (AnswerRecord answerRecord : list) {
                    final boolean isWrongRecord = wrong && answerRecord != null && answerRecord.b == 2;
                    if (wrong && !isWrongRecord) {
                        continue;
                    }
                    sparseArray.put(answerRecord.a, (Object)answerRecord.c);
                }
            }
            rawQuery.close();
        }
        final ExamPaper examPaper = (ExamPaper)intent.getParcelableExtra("o");
        // Walks backwards so removing an entry never shifts an index that is still to be visited.
        // Because later entries are already filtered, a header (t == 0) is dropped when it is
        // followed by another header or ends the list. Example: [H1, q1, H2, q2] with only q1
        // wrong: q2 goes at i=3, then H2 is last and goes at i=2.
        if (wrong) {
            for (int i = examPaper.l.size() - 1; i >= 0; --i) {
                final Question question = examPaper.l.get(i);
                boolean remove = false;
                if (question.t != 0) {
                    if ((String)sparseArray.get(question.i) == null) {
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
        // Each header starts a new section, and a count is pushed only once a title already
        // exists. Example: [H1, q, q, H2, q] gives titles [H1, H2] and counts [2, 1]. Questions
        // placed before the first header are added to the first section's count. With no headers,
        // the titles stay empty and the counts hold one entry for all questions.
        int count;
        final int initialCount = count = 0;
        for (final Question question : examPaper.l) {
            if (question.t == 0) {
                if (this.sectionTitles.size() > 0) {
                    this.sectionCounts.add(count);
                    count = initialCount;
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
        this.sectionCounts.add(count);
        // Builds the comma-separated id list used in the IN clause below.
        final StringBuilder sb = new StringBuilder();
        for (final Question question : this.questions) {
            if (sb.length() != 0) {
                sb.append(",");
            }
            sb.append(question.i);
        }
        final Cursor cursor = writableDatabase.rawQuery(StringUtil.newBuilder("select i,f,n from t where i in (").append(sb.toString()).append(")").toString(), (String[])null);
        final SparseArray states = new SparseArray();
        // Only rows marked favorite or holding a non-empty note are kept. Questions without such a
        // row keep the uf and un values they already have.
        while (cursor.moveToNext()) {
            final int id = cursor.getInt(0);
            final int favorite = cursor.getInt(1);
            final String note = cursor.getString(2);
            if (favorite != 1 && TextUtils.isEmpty((CharSequence)note)) {
                continue;
            }
            states.put(id, (Object)new AnswerState(favorite == 1, note));
        }
        cursor.close();
        for (final Question question : this.questions) {
            if (intExtra > 0) {
                question.ua = (String)sparseArray.get(question.i);
            }
            final AnswerState answerState = (AnswerState)states.get(question.i);
            if (answerState != null) {
                question.uf = answerState.favorite;
                question.un = answerState.note;
            }
        }
        // Set only after the questions are filled in, so the first page already has data when it
        // opens at "p".
        this.viewPager.setAdapter(this.adapter, position);
    }
    
    /**
     * Dialog and popup are dismissed before super, so neither stays shown once this activity is
     * gone.
     */
    public void onDestroy() {
        MessageDialog.dismissIfNotNull(this.loadingDialog);
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }
        super.onDestroy();
    }
    
    /**
     * n is the answer record id (0 or less skips loading answers), n2 is the first page and b
     * turns on wrong-only mode.
     */
    public static void start(final Context context, final int n, final int n2, final ExamPaper examPaper, final boolean b) {
        final Intent intent = new Intent(context, AnalysisActivity.class);
        intent.putExtra("i", n);
        intent.putExtra("p", n2);
        intent.putExtra("o", examPaper);
        intent.putExtra("f", b);
        context.startActivity(intent);
    }
    
    /**
     * The list saved under "d" is the one onCreate reads back.
     */
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putParcelableArrayList("d", (ArrayList)this.questions);
    }
    
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.ak: {
                // The position can lie past the list, so out-of-range pages are ignored.
                final int currentItem = this.viewPager.getSelectedItemPosition();
                if (currentItem >= this.questions.size()) {
                    break;
                }
                final Question question = this.questions.get(currentItem);
                // Flips the favorite flag, updates the icon to match, and writes the new state to
                // the database.
                final boolean uf = !question.uf;
                question.uf = uf;
                this.favoriteButton.setImageResource(uf ? R.drawable.a9 : R.drawable.a8);
                DbHelper.saveQuestionState(question);
                break;
            }
            // The answer sheet re-reads the stored answers instead of reusing onCreate's map. This
            // map holds the answer state b for each question id, and in wrong mode only b == 2 is
            // kept.
            case R.id.ct: {
                final AnalysisActivity analysisActivity = this;
                final Intent intent = analysisActivity.getIntent();
                final int intExtra = intent.getIntExtra("i", 0);
                final boolean booleanExtra = intent.getBooleanExtra("f", false);
                final Cursor rawQuery = DbHelper.getInstance().getWritableDatabase().rawQuery("select ph.m from ph left join p on ph.p=p.i where ph.i=" + intExtra, (String[])null);
                String string = null;
                if (rawQuery.moveToNext()) {
                    string = rawQuery.getString(0);
                }
                rawQuery.close();
                final SparseIntArray sparseIntArray = new SparseIntArray();
                // A missing or empty record leaves the map empty, so the sheet shows no answer
                // states.
                if (!TextUtils.isEmpty((CharSequence)string)) {
                    final List<AnswerRecord> list = (List<AnswerRecord>)JsonUtil.fromJson(string, new ChoiceListType(analysisActivity).type);
                    if (list != null) {
                        for (final AnswerRecord answerRecord : list) {
                            if (!booleanExtra || answerRecord.b == 2) {
                                sparseIntArray.put(answerRecord.a, answerRecord.b);
                            }
                        }
                    }
                }
                final View inflate = LayoutInflater.from((Context)analysisActivity).inflate(R.layout.aq, (ViewGroup)null);
                // -1, -1 make the popup full width and height. The true argument makes it
                // focusable.
                analysisActivity.popupWindow = new PopupWindow(inflate, -1, -1, true);
                inflate.findViewById(R.id.q).setVisibility(8);
                inflate.findViewById(R.id.aj).setOnClickListener((View.OnClickListener)new DismissClickListener(analysisActivity));
                final GridView gridView = (GridView)inflate.findViewById(R.id.ah);
                gridView.setAdapter(new ExamOptionAdapter((Context)analysisActivity, sparseIntArray, analysisActivity.questions, analysisActivity.sectionTitles, analysisActivity.sectionCounts));
                gridView.setOnItemClickListener(new GridItemClickListener(analysisActivity));
                StringUtil.setupPopup(analysisActivity.popupWindow);
                analysisActivity.popupWindow.setFocusable(true);
                final int[] location = new int[2];
                view.getLocationOnScreen(location);
                final Point point = new Point();
                analysisActivity.getWindowManager().getDefaultDisplay().getSize(point);
                // The height runs from the top of the clicked view to the bottom of the screen.
                // The negative y offset then places the popup's top over the view itself.
                analysisActivity.popupWindow.setHeight(point.y - location[1]);
                analysisActivity.popupWindow.showAsDropDown(view, 0, -view.getHeight());
                break;
            }
            case R.id.am: {
                final AnalysisActivity analysisActivity = this;
                final View inflate = LayoutInflater.from((Context)analysisActivity).inflate(R.layout.au, (ViewGroup)null);
                // Full width and wrap_content height.
                analysisActivity.popupWindow = new PopupWindow(inflate, -1, -2, true);
                analysisActivity.popupWindow.setOnDismissListener((PopupWindow.OnDismissListener)new AnalysisPopupDismissListener(analysisActivity));
                inflate.setBackgroundColor(AppUtils.getStatusColor(App.settings.getThemeMode()));
                ((FrameLayout)inflate.findViewById(R.id.b0)).setVisibility(8);
                ((LinearLayout)inflate.findViewById(R.id.b1)).setVisibility(8);
                final RadioGroup radioGroup = (RadioGroup)inflate.findViewById(R.id.c7);
                radioGroup.check((App.settings.getThemeMode() == 0) ? R.id.n : R.id.o);
                radioGroup.setOnCheckedChangeListener((RadioGroup.OnCheckedChangeListener)new CheckedColorListener(analysisActivity, inflate));
                final RangeSliderView rangeSliderView = (RangeSliderView)inflate.findViewById(R.id.c8);
                rangeSliderView.setInitialIndex(App.settings.getFontSizeIndex());
                rangeSliderView.setOnSlideListener(new AnalysisFontSizeSlideListener(analysisActivity));
                StringUtil.setupPopup(analysisActivity.popupWindow);
                analysisActivity.popupWindow.setFocusable(true);
                final int[] location = new int[2];
                view.getLocationOnScreen(location);
                // Gravity 51 is top|left. The popup appears directly under the clicked view.
                analysisActivity.popupWindow.showAtLocation(view, 51, 0, location[1] + view.getHeight());
                break;
            }
            // This id belongs to the per-page view whose click listener is this activity, set in
            // getView. It opens the note editor for the current question.
            case R.id.dm: {
                final int currentItem = this.viewPager.getSelectedItemPosition();
                if (currentItem >= this.questions.size()) {
                    break;
                }
                final Question question = this.questions.get(currentItem);
                final AnalysisActivity analysisActivity = this;
                final View noteView = LayoutInflater.from((Context)analysisActivity).inflate(R.layout.ar, (ViewGroup)null);
                final TextView textView = (TextView)noteView.findViewById(R.id.cj);
                final TextView saveView = (TextView)noteView.findViewById(R.id.ch);
                final EditText editText = (EditText)noteView.findViewById(R.id.ac);
                final String un = question.un;
                final String s = (un != null) ? un : "";
                // With no note the title says "add note". An existing note is loaded with the
                // cursor placed at its end.
                if (TextUtils.isEmpty((CharSequence)s)) {
                    textView.setText((CharSequence)"添加笔记");
                }
                else {
                    textView.setText((CharSequence)"编辑笔记");
                    editText.setText((CharSequence)s);
                    editText.setSelection(s.length());
                }
                analysisActivity.popupWindow = new PopupWindow(noteView, -1, -1, true);
                noteView.findViewById(R.id.aj).setOnClickListener((View.OnClickListener)new AnalysisNoteCloseListener(analysisActivity, editText, s, saveView));
                saveView.setOnClickListener((View.OnClickListener)new AnalysisNoteClickListener(analysisActivity, editText, question));
                StringUtil.setupPopup(analysisActivity.popupWindow);
                analysisActivity.popupWindow.showAtLocation((View)analysisActivity.findViewById(android.R.id.content), 51, 0, 0);
                analysisActivity.popupWindow.update();
                ((InputMethodManager)analysisActivity.getSystemService("input_method")).toggleSoftInput(1000, 2);
                break;
            }
            default: {
                break;
            }
        }
    }
    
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
         * Reuses recycled pages through a ViewHolder. Theme color and font size are applied only
         * when a page is inflated, so recycled pages keep the values they were created with.
         */
        public View getView(int i, View inflate, final ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (inflate == null) {
                inflate = LayoutInflater.from(this.context).inflate(R.layout.ax, (ViewGroup)null);
                inflate.setBackgroundColor(this.context.getResources().getColor((App.settings.getThemeMode() == 0) ? R.color.a : R.color.b));
                viewHolder = new ViewHolder();
                viewHolder.root = (RelativeLayout)inflate.findViewById(R.id.bg);
                viewHolder.questionView = (TextView)inflate.findViewById(R.id.dc);
                viewHolder.sourceView = (TextView)inflate.findViewById(R.id.dy);
                viewHolder.optionsContainer = (LinearLayout)inflate.findViewById(R.id.bk);
                final LinearLayout bottomLayout = (LinearLayout)inflate.findViewById(R.id.bp);
                viewHolder.answerView = (TextView)inflate.findViewById(R.id.cn);
                viewHolder.analysisView = (TextView)inflate.findViewById(R.id.cm);
                viewHolder.reportView = (TextView)inflate.findViewById(R.id.dm);
                viewHolder.myAnswerView = (TextView)inflate.findViewById(R.id.dl);
                ExamActivity.setTextSizeRecursive(inflate, AppUtils.getFontSize(App.settings.getFontSizeIndex()));
                inflate.setTag((Object)viewHolder);
            }
            else {
                viewHolder = (ViewHolder)inflate.getTag();
            }
            final Question question = AnalysisActivity.this.questions.get(i);
            // The root block is hidden when the question has no m text.
            viewHolder.root.setVisibility((TextUtils.isEmpty((CharSequence)question.m) ? 8 : 0));
            AppUtils.setRichText(viewHolder.questionView, question.m, (String)null);
            AppUtils.setRichText(viewHolder.sourceView, question.q, (String)null);
            final String ua = question.ua;
            // Types above 4 show a reference answer with no marking. Type 4 is true/false, where
            // "A" shows as √ and anything else as ×.
            if (question.t > 4) {
                AppUtils.setRichText(viewHolder.answerView, question.a, "参考答案 ");
            }
            else {
                final StringBuilder sb = new StringBuilder();
                sb.append("正确答案 ");
                final int length = sb.length();
                String s;
                if (question.t == 4) {
                    s = (question.a.equals("A") ? "√" : "×");
                }
                else {
                    s = question.a;
                }
                sb.append(s);
                final int color = AnalysisActivity.this.getResources().getColor(R.color.l);
                final int color2 = AnalysisActivity.this.getResources().getColor(R.color.p);
                if (!TextUtils.isEmpty((CharSequence)ua)) {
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
                final int length3 = sb.length();
                sb.append("报错");
                final SpannableString text = new SpannableString((CharSequence)sb.toString());
                // Only the trailing "报错" text is clickable. Example: in "正确答案 A，您未作答  报错" the span
                // covers the last two characters. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
                text.setSpan((Object)new ReportSpan(viewHolder, question), length3, sb.length(), 33);
                // Without LinkMovementMethod, taps never reach the clickable span.
                viewHolder.answerView.setMovementMethod(LinkMovementMethod.getInstance());
                viewHolder.answerView.setText((CharSequence)text);
            }
            AppUtils.setRichText(viewHolder.analysisView, question.j, (String)null);
            // Clicks go to the activity's onClick under this view's id, which opens the note
            // editor.
            viewHolder.reportView.setOnClickListener((View.OnClickListener)AnalysisActivity.this);
            viewHolder.myAnswerView.setText((CharSequence)question.un);
            viewHolder.myAnswerView.setVisibility((TextUtils.isEmpty((CharSequence)question.un) ? 8 : 0));
            // The position parameter i is reused below as the option counter. The question was
            // already read before that.
            List<String> o;
            int size;
            if ((o = question.o) != null) {
                size = o.size();
            }
            else {
                size = 0;
            }
            // option rows use ids 1000+i, their buttons 1100+i and their texts 1200+i
            for (i = 0; i < size; ++i) {
                final Context rowContext = this.context;
                final LinearLayout linearLayout = viewHolder.optionsContainer;
                // 0x3E8 is 1000. Rows are found again by id inside the container, which works only
                // while no other view in the page uses ids in these ranges.
                final int rowId = 0x3E8 + i;
                final LinearLayout existingRow = (LinearLayout)linearLayout.findViewById(rowId);
                OptionButton optionButton;
                if (existingRow != null) {
                    optionButton = (OptionButton)existingRow.findViewById(i + 1100);
                    final TextView textView = (TextView)existingRow.findViewById(i + 1200);
                    optionButton.setType(question.t);
                    AppUtils.setRichText(textView, question.o.get(i), (String)null);
                }
                else {
                    final int padding = App.settings.getPadding();
                    final LinearLayout view = new LinearLayout(rowContext);
                    view.setId(rowId);
                    view.setLayoutParams((ViewGroup.LayoutParams)new LinearLayout.LayoutParams(-1, -2));
                    view.setPadding(padding, padding, padding, padding);
                    view.setGravity(16);
                    optionButton = new OptionButton(rowContext);
                    optionButton.setId(i + 1100);
                    optionButton.setIndex(i);
                    optionButton.setType(question.t);
                    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                    layoutParams.setMargins(0, 0, padding, 0);
                    optionButton.setLayoutParams((ViewGroup.LayoutParams)layoutParams);
                    view.addView((View)optionButton);
                    final TextView optionText = AppUtils.createTextView(rowContext, question.o.get(i));
                    optionText.setId(i + 1200);
                    optionText.setTextSize(2, (float)AppUtils.getFontSize(App.settings.getFontSizeIndex()));
                    view.addView((View)optionText);
                    viewHolder.optionsContainer.addView((View)view);
                }
                // Reset first, so a recycled button does not keep the mark from the page it showed
                // before.
                optionButton.setNormal();
                // Marking applies only to types 1 to 4. Option i has letter 'A' + i, so i = 2 is
                // "C". Matching uses contains, so an answer like "AC" marks both options. A
                // correct option the user did not choose is shown fully right for types 1 and 4
                // and half right for types 2 and 3.
                if (question.a != null && (question.t >= 1 && question.t <= 4)) {
                    final String string = String.valueOf((char)(65 + i));
                    final boolean isAnswer = question.a.contains((CharSequence)string);
                    final boolean isChosen = ua != null && ua.contains((CharSequence)string);
                    if (!isChosen) {
                        if (!isAnswer) {
                            optionButton.setNormal();
                        }
                        else {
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
            // After the loop, i equals the option count. Rows left from a page with more options
            // are removed until the first missing id, and that return is the only exit. Example: a
            // page that had 5 options now showing 4 removes row 1004, finds no 1005 and returns.
            LinearLayout staleRow;
            do {
                staleRow = (LinearLayout)viewHolder.optionsContainer.findViewById(0x3E8 + i);
                if (staleRow == null) {
                    return inflate;
                }
                viewHolder.optionsContainer.removeView((View)staleRow);
            } while (++i != 0);
            return inflate;
        }
        
        /**
         * Holds the views looked up once when a page is inflated.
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
