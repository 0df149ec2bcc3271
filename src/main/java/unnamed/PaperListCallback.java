package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.beikaobaodian.jianli_8.R;

import edu.App;
import edu.PaperActivity;
import edu.PaperListActivity;

import java.io.IOException;
import java.util.List;

/**
 * Receives the papers of a paper group (key "f5bf48aa40cad789") and shows them. A tapped paper is
 * kept in table p (id, title, kind = the tab, subject) and opened. While the group is not paid,
 * the buy bar is shown and leads to the purchase screen.
 */
public class PaperListCallback extends ResponseCallback implements AdapterView.OnItemClickListener {
    public final PaperListActivity activity;

    @Override
    public void onFailure(final Call call, final IOException ex) {
        this.activity.loadingDialog.dismissSafely();
        AppUtils.showNetworkError(this.activity);
    }

    @Override
    public void onResponse(final String s) {
        this.activity.loadingDialog.dismiss();
        final PaperList result = JsonUtil.fromJson(s, PaperList.class);
        if (result == null || result.getResult() != 0) {
            AppUtils.showToast(this.activity, result != null ? result.getMessage() : "未知错误");
            return;
        }
        if (result.l == null || result.l.isEmpty()) {
            this.activity.emptyView.setVisibility(View.VISIBLE);
            this.activity.emptyView.setText("暂无试卷");
        } else {
            this.activity.list.setAdapter(this.activity.new PaperAdapter(result.l));
            this.activity.list.setOnItemClickListener(this);
        }
        if (!result.paid) {
            this.activity.payLayout = (LinearLayout)this.activity.findViewById(R.id.bq);
            this.activity.payLayout.setVisibility(View.VISIBLE);
            this.activity.payLayout.setOnClickListener(this.activity);
            this.activity.findViewById(R.id.x).setOnClickListener(this.activity);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final Paper paper = (Paper)parent.getItemAtPosition(position);
        DbHelper.getInstance().getWritableDatabase().execSQL("insert or replace into p (i,n,t,s) values (?,?,?,?)",
                new Object[]{paper.id, paper.title, this.activity.tabIndex, App.instance.getSubjectId()});
        PaperActivity.launch(this.activity, paper.id, 0);
    }

    public PaperListCallback(final PaperListActivity activity) {
        this.activity = activity;
    }

    /**
     * The answer: the papers (l) and whether the user has paid for the group.
     */
    public static class PaperList extends BindResult {
        public List<Paper> l;
        public boolean paid;
    }
}
