/*
 * Shows one of two paper lists, chosen by the "t" extra that start puts in the intent. onCreate
 * derives paperId from that index and shows a loading dialog. It then posts the token, user
 * params, category id and paperId, leaving the reply to PaperListCallback, which receives this
 * activity. Clicks on the view with id x, or on payLayout, open PayActivity for the same paperId.
 * PaperAdapter renders a list of Paper objects as single title rows.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import java.util.HashMap;
import java.util.List;

import unnamed.MessageDialog;
import unnamed.Paper;
import unnamed.PaperListCallback;
import unnamed.HttpClient;
import unnamed.StringUtil;

public class PaperListActivity
    extends BaseActivity
    implements View.OnClickListener {

    /**
     * Indexed by the "t" extra, so only 0 and 1 are valid. Any other value fails at
     * titles[tabIndex] in onCreate.
     */
    public static final String[] titles = {"历年真题", "考前押题"};

    public static void start(Context c, int t) {
        Intent intent = new Intent(c, PaperListActivity.class);
        intent.putExtra("t", t);
        c.startActivity(intent);
    }

    public MessageDialog loadingDialog;
    public LinearLayout payLayout;
    public ListView list;
    public TextView emptyView;

    public int mode = 0;
    public int tabIndex;
    public int paperId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.t);

        this.tabIndex = this.getIntent().getIntExtra("t", 0);
        // Tab 0 uses the subject code directly. Otherwise the id combines subjectIndex and the
        // category id. For example, index 2 and category 5 give 2*10 + 5*1000 + 1 = 5021.
        if (this.tabIndex == 0) {
            this.paperId = App.instance.getSubjectCode();
        } else {
            int scaleId = App.instance.subjectIndex;
            int subjectId = App.instance.getCategoryId();
            this.paperId = scaleId * 10 + subjectId * 1000 + 1;
        }

        this.showTitle(titles[this.tabIndex]);

        this.loadingDialog = MessageDialog.newInstance(this);

        this.list = (ListView) this.findViewById(R.id.c0);
        // A 1-pixel divider in the R.color.m color separates the rows.
        this.list.setDivider(new ColorDrawable(this.getResources()
                .getColor(R.color.m)));
        this.list.setDividerHeight(1);
        this.emptyView = (TextView) this.findViewById(R.id.dk);

        // Shown before the request and left to the callback or onDestroy to dismiss.
        this.loadingDialog.show();

        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("at", App.instance.getAccessToken());
        StringUtil.addUserParams(App.instance, params, "u");
        params.put("c", App.instance.getCategoryId());
        params.put("p", this.paperId);

        HttpClient.instance().post("f5bf48aa40cad789", params,
                new PaperListCallback(this));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Both the view with id x and payLayout lead to payment for the same paperId computed in
        // onCreate.
        if (viewId == R.id.x || this.payLayout == v) {
            PayActivity.startPayActivity(this, this.paperId);
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses the loading dialog if the activity closes while the request is pending.
        MessageDialog.dismissIfNotNull(this.loadingDialog);
        super.onDestroy();
    }

    /**
     * Inner, non-static class, so rows inflate with the enclosing activity as context. Row views
     * are reused through a ViewHolder tag holding the title view.
     */
    public class PaperAdapter extends BaseAdapter {

        public class ViewHolder {

            public TextView titleView;
        }

        public List<Paper> papers;

        public PaperAdapter(List<Paper> list) {
            this.papers = list;
        }

        @Override
        public int getCount() {
            return papers.size();
        }

        @Override
        public Object getItem(int index) {
            return papers.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(PaperListActivity.this);
                view = inflater.inflate(R.layout.an, null, true);
                viewHolder.titleView = (TextView) view.findViewById(R.id.eb);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            Paper paper = papers.get(index);
            viewHolder.titleView.setText(paper.title);

            return view;
        }
    }

}
