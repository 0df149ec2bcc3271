package unnamed;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import edu.MainActivity;

import java.io.IOException;
import java.util.List;

/**
 * The news list from the server: its items fill the list; with none, or on a failure, the empty
 * text shows in place of the list.
 */
public class InfoCallback extends Callback {
    public final MainActivity activity;
    public final ListView listView;
    public final TextView emptyView;
    public final ItemListAdapter adapter;

    // the answer: r, m and the items l
    public static class Result extends BindResult {
        public List<Info> l;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        this.emptyView.setVisibility(View.VISIBLE);
        this.listView.setVisibility(View.GONE);
        AppUtils.showNetworkError(this.activity);
    }

    @Override
    public void onResponse(final String body) {
        final Result result = JsonUtil.fromJson(body, Result.class);
        this.activity.infos.clear();
        if (result != null && result.getResult() == 0 && result.l != null) {
            this.activity.infos.addAll(result.l);
        } else if (result != null) {
            AppUtils.showErrorToast(this.activity, result);
        }
        this.adapter.notifyDataSetChanged();
        final boolean empty = this.activity.infos.isEmpty();
        this.emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        this.listView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    public InfoCallback(final MainActivity activity, final ListView listView, final TextView emptyView, final ItemListAdapter adapter) {
        this.activity = activity;
        this.listView = listView;
        this.emptyView = emptyView;
        this.adapter = adapter;
    }
}
