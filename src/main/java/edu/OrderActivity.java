/*
 * Lists the user's purchase orders fetched from the server. onCreate wires the views and a refresh
 * button, then calls loadOrders, which shows a loading dialog and posts the access token and user
 * id. On a zero result the callback replaces the orders list and tells OrderAdapter, which holds
 * that same list, to redraw. On every outcome it dismisses the dialog and calls updateEmptyView,
 * which switches between the list and the empty text. OrderAdapter turns each Order into a row of
 * title, trade number, dates, price and a colored status.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AppUtils;
import unnamed.Call;
import unnamed.Callback;
import unnamed.HttpClient;
import unnamed.JsonUtil;
import unnamed.MessageDialog;
import unnamed.Order;
import unnamed.OrderListResponse;
import unnamed.StringUtil;

public class OrderActivity
    extends BaseActivity
    implements View.OnClickListener {

    /**
     * Depends only on the current size of orders. It is called after each request finishes, so a
     * failed first load shows the empty text.
     */
    public static void updateEmptyView(OrderActivity activity) {
        if (activity.orders.size() == 0) {
            activity.emptyView.setVisibility(View.VISIBLE);
            activity.emptyView.setText("暂无订单");
            activity.orderList.setVisibility(View.GONE);
        } else {
            activity.emptyView.setVisibility(View.GONE);
            activity.orderList.setVisibility(View.VISIBLE);
        }
    }

    public static void start(Context c) {
        c.startActivity(new Intent(c, OrderActivity.class));
    }

    public ListView orderList;
    public TextView emptyView;
    public MessageDialog loadingDialog;

    /**
     * The same list object is passed to OrderAdapter, so loadOrders must change it in place
     * (clear, addAll) rather than assign a new list.
     */
    public List<Order> orders = new ArrayList<Order>();
    public OrderAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t);

        this.showTitle("我的订单");
        TextView refreshButton = (TextView) this.findViewById(R.id.ch);
        refreshButton.setText("刷新");
        refreshButton.setOnClickListener(this);

        this.orderList = (ListView) this.findViewById(R.id.c0);
        this.emptyView = (TextView) this.findViewById(R.id.dk);
        this.loadingDialog = MessageDialog.newInstance(this);
        this.adapter = new OrderAdapter(this, orders);
        orderList.setCacheColorHint(0);
        orderList.setAdapter(adapter);

        this.loadOrders();
    }

    /**
     * Refresh clicks call this again. Each call shows the dialog and sends a new request.
     */
    public final void loadOrders() {
        this.loadingDialog.show();

        HashMap<String, Object> userParams = new HashMap<String, Object>();
        userParams.put("at", App.instance.getAccessToken());
        userParams.put("u", App.instance.getUserId());

        HttpClient.instance().post("58a29f48262845e6", userParams, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the previous orders are kept, and the empty view reflects
                // whatever is still in the list.
                OrderActivity.this.loadingDialog.dismissSafely();
                AppUtils.showNetworkError(OrderActivity.this);
                OrderActivity.updateEmptyView(OrderActivity.this);
            }

            @Override
            public void onSuccess(String result) {
                OrderActivity.this.loadingDialog.dismissSafely();

                OrderListResponse response = JsonUtil.fromJson(result, OrderListResponse.class);
                // A null parse result or a non-zero result code goes to the error toast and leaves
                // the old list untouched.
                if (response != null && response.getResult() == 0) {
                    orders.clear();
                    orders.addAll(response.list);

                    // Needed because the adapter reads orders directly. Without it the ListView
                    // would keep drawing stale rows.
                    adapter.notifyDataSetChanged();
                } else {
                    AppUtils.showErrorToast(OrderActivity.this, response);
                }

                OrderActivity.updateEmptyView(OrderActivity.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.ch) {
            this.loadOrders();
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses the loading dialog before the activity goes away, in case a request is still
        // pending.
        MessageDialog.dismissIfNotNull(this.loadingDialog);
        super.onDestroy();
    }

    /**
     * Reads a list it does not own. The item id is simply the row position.
     */
    public class OrderAdapter extends BaseAdapter {

        public class ViewHolder {

            public TextView titleView;
            public TextView tradeNoView;
            public TextView dateView;
            public TextView validView;
            public TextView priceView;
            public TextView statusView;
        }

        public Context context;
        public List<Order> orders;

        public OrderAdapter(Context c, List<Order> list) {
            context = c;
            orders = list;
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int index) {
            return orders.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row inflates the layout once and caches its six text views in a ViewHolder
            // tag. Recycled rows reuse that tag and skip the lookups.
            if (view == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.ah, null, true);

                viewHolder.titleView = (TextView)view.findViewById(R.id.dh);
                viewHolder.tradeNoView = (TextView)view.findViewById(R.id.eh);
                viewHolder.dateView = (TextView)view.findViewById(R.id.dq);
                viewHolder.validView = (TextView)view.findViewById(R.id.d4);
                viewHolder.priceView = (TextView)view.findViewById(R.id.ds);
                viewHolder.statusView = (TextView)view.findViewById(R.id.e8);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)view.getTag();
            }

            Order order = orders.get(index);

            viewHolder.titleView.setText(order.title);
            viewHolder.tradeNoView.setText(StringUtil.builder("交易单号: ")
                .append(order.tradeNo).toString());

            viewHolder.dateView.setText(StringUtil.builder("购买日期: ")
                .append(order.buyDate).toString());

            viewHolder.validView.setText(StringUtil.builder("有效期至: ")
                .append(order.validUntil)
                .append(" (")
                .append(order.days)
                .append("天)").toString());

            // Prices arrive in cents and are divided by 100 as BigDecimal, which is exact for any
            // whole number. For example, 1990 gives "19.9" and 2000 gives "20".
            BigDecimal price = BigDecimal.valueOf(order.priceCents);
            price = price.divide(new BigDecimal(100));

            viewHolder.priceView.setText("付款金额: ￥" + price.toString());

            // Statuses 0 to 3 each set a label and a color. Any other value sets neither.
            switch (order.status) {
                case 0: {
                    viewHolder.statusView.setText("未付款");
                    viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.p));
                    break;
                }
                case 1: {
                    viewHolder.statusView.setText("服务中");
                    viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.l));
                    break;
                }
                case 2: {
                    viewHolder.statusView.setText("已过期");
                    viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.n));
                    break;
                }
                case 3: {
                    viewHolder.statusView.setText("已退款");
                    viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.o));
                    break;
                }
            }

            return view;
        }
    }
}
