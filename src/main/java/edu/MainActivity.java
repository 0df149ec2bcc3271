/*
 * Hosts the app's four-tab home screen. A bottom bar switches between an exam tab, a course tab,
 * an info tab and a profile tab; each tab is inflated into the shared container the first time it
 * is shown and afterwards only shown or hidden. The exam tab reads subjects and chapters from the
 * local SQLite database, rolls per-chapter answer counts up the chapter-code hierarchy, and feeds
 * them to a progress list and an arc view. A subject change, whether from the title popup or from
 * a result returned by the subject screen, goes through selectSubject, which rebuilds that data
 * through refreshData. refreshData depends on headerView, deleteButton and adapter, which exist
 * only once the exam tab has been built.
 */
package edu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import unnamed.AppUtils;
import unnamed.BaseListAdapter;
import unnamed.Category;
import unnamed.CategoryItem;
import unnamed.DbHelper;
import unnamed.HttpClient;
import unnamed.Info;
import unnamed.InfoCallback;
import unnamed.InfoItemClickListener;
import unnamed.ItemList;
import unnamed.ItemListAdapter;
import unnamed.PaperCallback;
import unnamed.PopupClickListener;
import unnamed.PopupDismissHandler;
import unnamed.ProgressListAdapter;
import unnamed.ProgressRankAdapter;
import unnamed.RecordOptionClickListener;
import unnamed.RecordPopupDismissListener;
import unnamed.StringListAdapter;
import unnamed.StringUtil;
import unnamed.Subject;
import unnamed.SubjectPickListener;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	public ViewGroup container;
	public TextView titleView;
	public ListView listView;
	public PopupWindow popup;
	public BaseListAdapter adapter;
	public LinearLayout headerView;
	public ImageButton deleteButton;

	public List<Subject> subjects = new ArrayList<>();
	public List<Category> chapters = new ArrayList<>();
	/**
	 * One entry per level-1 chapter, holding its position in chapters. refreshData(true) keeps the
	 * existing entries across a reload, while refreshData(false) rebuilds them.
	 */
	public ItemList<CategoryItem> selections = new ItemList<>();
	public List<Info> infos = new ArrayList<>();
	/**
	 * Id of the subject shown on the exam tab; selectSubject compares against it to skip a reload
	 * when the same subject is picked again.
	 */
	public int subjectId;
	/**
	 * Index of the visible tab, 0 to 3. It is saved under "t" so a recreated activity reopens the
	 * same tab.
	 */
	public int tab = 0;

	public View examView;
	public View courseView;
	public View infoView;
	public View profileView;

	/**
	 * Sums, over level-1 chapters only, of the answered count and of the chapter total. Each
	 * refreshData recomputes them, and they are shown as "count/total" and on the arc.
	 */
	public int correctCount = 0;
	public int totalCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.h);
		container = (ViewGroup) findViewById(R.id.a2);

		TextView courseTextView = (TextView) findViewById(R.id.cw);
		TextView infoTextView = (TextView) findViewById(R.id.di);
		findViewById(R.id.d3).setOnClickListener(this);
		courseTextView.setOnClickListener(this);
		infoTextView.setOnClickListener(this);
		findViewById(R.id.ei).setOnClickListener(this);

		// Bit 0 of the feature mask enables the course tab and bit 1 the info tab; a cleared bit
		// hides that tab's button, so the tab cannot be opened.
		int funcPerm = App.config.getFeatures();
		if (!AppUtils.isBitSet(funcPerm, 0)) {
			courseTextView.setVisibility(View.GONE);
		}
		if (!AppUtils.isBitSet(funcPerm, 1)) {
			infoTextView.setVisibility(View.GONE);
		}

		if (savedInstanceState != null) {
			tab = savedInstanceState.getInt("t");
		}
		// delay is true here so the exam data is not loaded twice: onResume follows onCreate and
		// calls refreshData(true) when the exam tab is current.
		showTab(tab, true);
	}

	@Override
	public void onDestroy() {
		// The popup is dismissed before the window goes away so it is not left attached to a
		// destroyed activity; the shared database helper is closed last.
		if (popup != null) {
			popup.dismiss();
		}
		super.onDestroy();
		DbHelper.getInstance().close();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("t", tab);
	}

	/**
	 * Builds the requested tab's view on first use only, then restyles all four tab buttons and
	 * leaves exactly one built view visible. With delay false, a newly built exam tab loads its
	 * data at once; with delay true that load is left to onResume.
	 */
	public final void showTab(int tab, boolean delay) {
		this.tab = tab;
		switch (tab) {
			case 0:
				if (examView == null) {
					LayoutInflater inflater = LayoutInflater.from(this);

					View view = inflater.inflate(R.layout.b0, container, false);
					listView = (ListView) view.findViewById(R.id.c1);
					deleteButton = (ImageButton) view.findViewById(R.id.al);
					deleteButton.setOnClickListener(this);

					titleView = (TextView) view.findViewById(R.id.cj);
					titleView.setOnClickListener(this);
					subjectId = App.config.getSubjectId();
					String subjectName = null;

					SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
					// Rows with l=0 are subjects and rows with l>0 are their chapters (see
					// refreshData); both are ordered by column o.
					Cursor cursor = db.rawQuery("select s,n,t from n where l=0 order by o asc", null);
					while (cursor.moveToNext()) {
						int id = cursor.getInt(0);
						String n = cursor.getString(1);
						int t = cursor.getInt(2);
						subjects.add(new Subject(id, n, t));

						if (subjectId == id) {
							subjectName = n;
						}
					}
					cursor.close();

					// check valid
					if (subjectName == null) {
						if (subjects.size() > 0) {
							Subject subject = subjects.get(0);
							subjectId = subject.id;
							subjectName = subject.name;

							App.config.setSubjectId(subject.id);
							AppUtils.saveSerial(subjectName);
						}
					}
					titleView.setText(subjectName);

					headerView = (LinearLayout) inflater.inflate(R.layout.a_, null);
					headerView.findViewById(R.id.cd).setOnClickListener(this);
					headerView.findViewById(R.id.ce).setOnClickListener(this);
					headerView.findViewById(R.id.cf).setOnClickListener(this);
					headerView.findViewById(R.id.cg).setOnClickListener(this);
					headerView.findViewById(R.id.b3).setOnClickListener(this);
					headerView.findViewById(R.id.b4).setOnClickListener(this);
					headerView.findViewById(R.id.b5).setOnClickListener(this);
					headerView.findViewById(R.id.b6).setOnClickListener(this);

					ArcView arcView = (ArcView) headerView.findViewById(R.id.b);
					arcView.highlight = true;
					arcView.invalidate();
					arcView.setOnClickListener(this);

					// The header holds the counters and the arc that refreshData fills in. It is
					// added before setAdapter, which older Android versions require for header
					// views.
					listView.addHeaderView(headerView);

					// The adapter shares the chapters and selections lists with this activity, so
					// refreshData only mutates those lists and then calls notifyDataSetChanged.
					ProgressListAdapter listAdapter = new ProgressListAdapter(listView, this, chapters, selections);
					adapter = listAdapter;
					listView.setAdapter(listAdapter);

					container.addView(view);

					examView = view;

					if (!delay) {
						refreshData(false);
					}
				}
				break;
			case 1:
				if (courseView == null) {
					LayoutInflater inflater = LayoutInflater.from(this);

					View view = inflater.inflate(R.layout.az, container, false);
					((TextView) view.findViewById(R.id.cj)).setText("课程");

					// The course tab has no data source: it always shows the empty tip and hides
					// its list.
					TextView tipView = (TextView) view.findViewById(R.id.dk);
					tipView.setVisibility(View.VISIBLE);
					tipView.setText("暂无课程");

					ListView listView = (ListView) view.findViewById(R.id.c0);
					listView.setVisibility(View.GONE);

					container.addView(view);

					courseView = view;
				}
				break;
			case 2:
				if (infoView == null) {
					LayoutInflater inflater = LayoutInflater.from(this);
					View view = inflater.inflate(R.layout.b1, container, false);
					((TextView) view.findViewById(R.id.cj)).setText("资讯");

					TextView tv = (TextView) view.findViewById(R.id.dk);
					tv.setText("暂无资讯");

					ListView listView = (ListView) view.findViewById(R.id.c0);
					ItemListAdapter adapter = new ItemListAdapter(this, infos);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new InfoItemClickListener(this, adapter));

					container.addView(view);

					// The info request is sent only once, when the tab is first built. It carries
					// the stored category, subject and user ids, and InfoCallback receives the
					// list, the tip view and the adapter to fill from the response.
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("c", App.config.getCategoryId());
					params.put("s", App.config.getSubjectId());
					params.put("u", App.config.getUserId());
					HttpClient.getInstance().request("a5531fbe06313d56", params, new InfoCallback(this,
						listView,
						tv,
						adapter));

					infoView = view;
				}
				break;
			case 3:
				if (profileView == null) {
					LayoutInflater inflater = LayoutInflater.from(this);

					View view = inflater.inflate(R.layout.b2, container, false);

					((TextView) view.findViewById(R.id.cj)).setText("我的");

					LinearLayout userInfoView = (LinearLayout) view.findViewById(R.id.bv);
					LinearLayout orderView = (LinearLayout) view.findViewById(R.id.bl);
					LinearLayout eduView = (LinearLayout) view.findViewById(R.id.bs);
					LinearLayout feedbackView = (LinearLayout) view.findViewById(R.id.bb);
					LinearLayout aboutView = (LinearLayout) view.findViewById(R.id.b7);
					userInfoView.setOnClickListener(this);
					orderView.setOnClickListener(this);
					eduView.setOnClickListener(this);
					feedbackView.setOnClickListener(this);
					aboutView.setOnClickListener(this);

					TextView nameView = (TextView) view.findViewById(R.id.ej);
					nameView.setText(AppUtils.getUserName());

					// The category row and its divider are shown only when AppUtils.isAppPackage
					// accepts this package name.
					if (AppUtils.isAppPackage(getPackageName())) {
						LinearLayout cateView = (LinearLayout) view.findViewById(R.id.b_);
						cateView.setVisibility(View.VISIBLE);

						View lineView = view.findViewById(R.id.eq);
						lineView.setVisibility(View.VISIBLE);

						cateView.setOnClickListener(this);
					}

					container.addView(view);

					profileView = view;
				}
				break;
		}

		// tab style
		for (int i = 0; i < 4; i++) {
			// Each index maps to a tab button id and a selected/unselected drawable pair. The
			// current tab gets color c and its selected icon; the others get color n.
			int id = 0;
			int drawable = 0;

			switch (i) {
				case 0:
					id = R.id.d3;
					drawable = i == this.tab ? R.drawable.an : R.drawable.aj;
					break;
				case 1:
					id = R.id.cw;
					drawable = i == this.tab ? R.drawable.aq : R.drawable.am;
					break;
				case 2:
					id = R.id.di;
					drawable = i == this.tab ? R.drawable.ao : R.drawable.ak;
					break;
				case 3:
					id = R.id.ei;
					drawable = i == this.tab ? R.drawable.ap : R.drawable.al;
					break;
			}

			TextView tabView = (TextView) findViewById(id);
			tabView.setTextColor(getResources().getColor(i == this.tab ? R.color.c
				: R.color.n));

			Drawable d = getResources().getDrawable(drawable);
			tabView.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
		}

		// Only views that have been built are toggled; a tab never opened has no view yet.
		if (examView != null) {
			examView.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
		}
		if (courseView != null) {
			courseView.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
		}
		if (infoView != null) {
			infoView.setVisibility(tab == 2 ? View.VISIBLE : View.GONE);
		}
		if (profileView != null) {
			profileView.setVisibility(tab == 3 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning from any screen reloads the exam statistics with force=true, which keeps the
		// existing selections if there are any.
		if (this.tab == 0) {
			refreshData(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 comes from the subject screen launched on the profile tab. On success the
		// profile name and serial text are refreshed from preferences (the serial defaults to
		// "-"). The exam tab then switches to the returned "rs" subject position without
		// persisting the choice again.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			if (profileView != null) {
				TextView nameView = (TextView) profileView.findViewById(R.id.ej);
				TextView snView = (TextView) profileView.findViewById(R.id.e9);
				nameView.setText(AppUtils.getUserName());
				snView.setText(AppUtils.getPrefs().getString("sn", "-"));
			}

			if (examView != null) {
				int subject = data.getIntExtra("rs", 0);
				selectSubject(subject, false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.d3:
				showTab(0, false);
				break;
			case R.id.di:
				showTab(2, false);
				break;
			case R.id.cw:
				showTab(1, false);
				break;
			case R.id.ei:
				showTab(3, false);
				break;
			case R.id.cf:
				// Submits a paper request for the stored paper type. PaperCallback receives this
				// activity twice, as context and as owner, along with the type.
				int paperType = App.config.getPaperType();
				HashMap<String, Object> paperParams = new HashMap<String, Object>();
				paperParams.put("u", App.config.getUserId());
				paperParams.put("p", paperType);
				HttpClient.getInstance().submit("70a17ffa722a3985", paperParams, new PaperCallback(this, this, paperType));
				break;
			case R.id.cg:
				StatActivity.start(this);
				break;
			case R.id.cj:
				// Opens the subject picker at the title: the title gets the a1 icon, the window is
				// dimmed to half alpha, and the list highlights the current subjectId. Picks and
				// dismissal go to the listener classes that receive this activity.
				Drawable d = getResources().getDrawable(R.drawable.a1);
				titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);

				View popupRoot = LayoutInflater.from(this).inflate(R.layout.av,
					null);
				// here use -2 for wrapping the content
				popup = new PopupWindow(popupRoot, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

				ListView listView = (ListView) popupRoot.findViewById(R.id.c0);
				listView.setOnItemClickListener(new SubjectPickListener(this));
				listView.setAdapter(new ProgressRankAdapter(this, subjects, subjectId));

				popupRoot.findViewById(R.id.er).setOnClickListener(new PopupClickListener(this));

				popup.setOnDismissListener(new PopupDismissHandler(this));
				// dim the background
				AppUtils.setWindowAlpha(this, 0.5f);
				StringUtil.setupPopup(popup);

				popup.setFocusable(true);
				popup.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);
				break;
			case R.id.al:
				// Opens a centred popup offering to delete correct, wrong or all answer records.
				// RecordOptionClickListener receives the clicked position, 0, 1 or 2 in that
				// order.
				View contentView = LayoutInflater.from(this).inflate(R.layout.as, null);

				TextView titleView = (TextView) contentView.findViewById(R.id.eb);
				View footView = contentView.findViewById(R.id.et);
				ListView listView2 = (ListView) contentView.findViewById(R.id.c0);

				titleView.setVisibility(View.VISIBLE);
				footView.setVisibility(View.VISIBLE);

				titleView.setText("删除答题记录");

				popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				popup.setOnDismissListener(new RecordPopupDismissListener(this));
				listView2.setOnItemClickListener(new RecordOptionClickListener(this));

				List<String> options = Arrays.asList("答对的", "答错的", "全部");
				listView2.setAdapter(new StringListAdapter(this, options, -1));

				AppUtils.showDimmedPopup(this, popup);

				popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER,
					0, 0);
				break;
			case R.id.cd:
				PaperListActivity.start(this, 0);
				break;
			case R.id.ce:
				PaperListActivity.start(this, 1);
				break;
			case R.id.b:
				// The arc opens chapter practice with the answered/total sums that the last
				// refreshData computed.
				ExamActivity.start(this, "章节练习", 0, -1, -3, correctCount, totalCount);
				break;
			case R.id.b3:
				WrongActivity.start(this);
				break;
			case R.id.b4:
				FavActivity.start(this);
				break;
			case R.id.b5:
				NoteActivity.start(this);
				break;
			case R.id.b6:
				MyPaperActivity.start(this);
				break;
			case R.id.b_:
				CategoryActivity.launch(this, 1);
				break;
			case R.id.bv:
				startActivity(new Intent(this, ProfileActivity.class));
				break;
			case R.id.bl:
				OrderActivity.start(this);
				break;
			case R.id.bs:
				// Started for result with request code 0 so onActivityResult can pick up the
				// chosen subject.
				Intent intent = new Intent(this, SubjectActivity.class);
				startActivityForResult(intent, 0);
				break;
			case R.id.bb:
				FeedbackActivity.start(this);
				break;
			case R.id.b7:
				AboutActivity.launch(this);
				break;
		}
	}

	/**
	 * position indexes subjects and is not a subject id. Nothing happens when the subject at that
	 * position is already current. Otherwise the title and subjectId change and the chapter data
	 * is rebuilt with fresh selections; write decides whether the choice is also stored in config
	 * and the serial.
	 */
	public final void selectSubject(int position, boolean write) {
		Subject subject = subjects.get(position);
		int id = subject.id;
		String s = subject.name;
		if (subjectId != id) {
			if (write) {
				App.config.setSubjectId(subject.id);
				AppUtils.saveSerial(s);
			}
			titleView.setText(s);
			subjectId = id;
			refreshData(false);
		}
	}

	/**
	 * Recomputes every exam-tab figure for subjectId from the database. force=false clears
	 * selections and recreates one entry per level-1 chapter. force=true keeps the current
	 * selections; if there are none, it acts like force=false so the list is never left without
	 * them.
	 */
	public final void refreshData(boolean force) {
		correctCount = 0;
		totalCount = 0;
		chapters.clear();
		ArrayList<CategoryItem> selectionsToUse = selections;
		if (!force) {
			selectionsToUse.clear();
		} else if (selectionsToUse.size() == 0) {
			force = false;
		}

		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();

		Category prev = null;
		// statistics
		StringBuilder sql = StringUtil.builder("select A,B,C,D from (select count(1) A from t where s=");
		sql.append(subjectId).append(" and rs>=0),(select count(1) B from t where s=").append(subjectId)
			.append(" and f=1),(select count(1) C from t where s=").append(subjectId).append(" and n is not null),(select count(1) D from ph where s=").append(subjectId).append(")");
		Cursor cursor = db.rawQuery(sql.toString(), null);
		if (cursor.moveToNext()) {
			int e = cursor.getInt(0);
			int f = cursor.getInt(1);
			int n = cursor.getInt(2);
			int ph = cursor.getInt(3);
			TextView t1 = (TextView) headerView.findViewById(R.id.a3);
			t1.setText(String.valueOf(e));
			TextView t2 = (TextView) headerView.findViewById(R.id.a4);
			t2.setText(String.valueOf(f));
			TextView t3 = (TextView) headerView.findViewById(R.id.a5);
			t3.setText(String.valueOf(n));
			TextView t4 = (TextView) headerView.findViewById(R.id.a6);
			t4.setText(String.valueOf(ph));
		}
		cursor.close();

		// answered questions per chapter code
		SparseIntArray data = new SparseIntArray();
		int rc = 0;
		// Counts questions with r+w above zero for each chapter code. Ascending order matters: a
		// code's own put runs before any longer descendant code adds to it, so the put never
		// overwrites rolled-up sums. rc totals all rows and shows the delete button only when
		// something has been answered.
		sql = StringUtil.builder("select e,count(1) from t where s=").append(subjectId).append(" and e>=1000000 and (r+w) > 0 group by e order by e ASC");
		cursor = db.rawQuery(sql.toString(), null);
		while (cursor.moveToNext()) {
			int i = cursor.getInt(0);
			int j = cursor.getInt(1);
			rc += j;
			data.put(i, j);
			addToBuckets(i, j, data);
		}
		cursor.close();

		deleteButton.setVisibility(rc > 0 ? View.VISIBLE : View.GONE);

		// chapters
		cursor = db.rawQuery("select e,l,t,n from n where l>0 and s=" + subjectId + " order by o asc", null);
		// Chapter rows come in display order; desktopIndex is each chapter's position in chapters.
		int desktopIndex = 0;
		while (cursor.moveToNext()) {
			int id = cursor.getInt(0);
			int l = cursor.getInt(1);
			int t = cursor.getInt(2);
			String n = cursor.getString(3);
			Category chapter = new Category();
			chapter.hasChildren = false;
			chapter.name = n;
			chapter.id = id;
			chapter.level = l;

			// answered count of this chapter, including its sub chapters
			int rt = data.get(id);
			chapter.count = rt;
			chapter.total = t;

			// Only level-1 chapters feed the sums, since their counts already include nested
			// chapters.
			if (l == 1) {
				correctCount += rt;
				totalCount += t;
			}

			chapters.add(chapter);

			// A chapter has children when the next row is deeper than it; the last chapter keeps
			// hasChildren false.
			if (prev != null) {
				prev.hasChildren = l > prev.level;
			}

			// Selections are added only while being rebuilt, each one pointing at a level-1
			// chapter's index in chapters.
			if (!force && l == 1) {
				selectionsToUse.add(new CategoryItem(false, desktopIndex));
			}

			desktopIndex++;
			prev = chapter;
		}
		cursor.close();

		if (headerView != null) {
			TextView tv = (TextView) headerView.findViewById(R.id.ec);
			ArcView arcView = (ArcView) headerView.findViewById(R.id.b);
			if (tv != null) {
				tv.setText(correctCount + "/" + totalCount);
			}
			arcView.setProgress(correctCount, totalCount);
		}

		adapter.notifyDataSetChanged();
	}

	// for statistics
	public static void addToBuckets(int code, int count, SparseIntArray N) {
		// Codes use two digits per level below a top-level multiple of 1000000, and count is added
		// to every ancestor found by truncating the code. For example, 1020304 with count 5 adds 5
		// to 1000000, 1020000 and 1020300. 1020300 adds to 1000000 and 1020000, 1020000 adds to
		// 1000000, and a top-level code adds nothing.
		if (code % 1000000 == 0) {

		} else if (code % 10000 == 0) {
			int m = 1000000 * (code / 1000000);

			int v1 = N.get(m) + count;
			N.put(m, v1);
		} else if (code % 100 == 0) {
			int m = 1000000 * (code / 1000000);
			int v2 = N.get(m) + count;
			N.put(m, v2);

			int t = 10000 * (code / 10000);
			int v3 = N.get(t) + count;
			N.put(t, v3);
		} else {
			int m = 1000000 * (code / 1000000);
			int v4 = N.get(m) + count;
			N.put(m, v4);
			int t2 = 10000 * (code / 10000);
			int v5 = N.get(t2) + count;
			N.put(t2, v5);
			int s = 100 * (code / 100);
			int v6 = N.get(s) + count;
			N.put(s, v6);
		}
	}

	/**
	 * Static forwarders to selectSubject and refreshData.
	 */
	public static void changeSubject(MainActivity activity, int position, boolean write) {
		activity.selectSubject(position, write);
	}

	public static void reloadData(MainActivity activity, boolean force) {
		activity.refreshData(force);
	}

	/**
	 * context must be an Activity, or the cast below throws. The no-animation flag together with
	 * overridePendingTransition(0, 0) switches screens without a transition.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intent);

		((Activity) context).overridePendingTransition(0, 0);
	}
}
