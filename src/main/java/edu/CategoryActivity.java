/*
 * Lists the question-bank categories fetched from the server and reacts to taps according to the
 * "t" extra. Mode 0 selects a category, mode 1 switches to another one, and mode 2 opens a
 * category's page in an external viewer. onCreate shows a loading dialog and sends a request with
 * the user id, and CategoryLoadCallback receives this activity. Taps arrive through onItemClick;
 * in modes 0 and 1 they save the category locally and send it to the server.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import com.beikaobaodian.jianli_8.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AppUtils;
import unnamed.Call;
import unnamed.Callback;
import unnamed.Category;
import unnamed.CategoryClickListener;
import unnamed.CategoryItem;
import unnamed.CategoryLoadCallback;
import unnamed.HttpClient;
import unnamed.ItemList;
import unnamed.MessageDialog;

/**
 * 题库列表
 */
public class CategoryActivity extends BaseActivity implements CategoryClickListener {

    public List<Category> categories = new ArrayList<Category>();
    public ItemList<CategoryItem> categoryItems = new ItemList<CategoryItem>();
    public MessageDialog loadingDialog;
    public ListView listView;
    /**
     * 0 selects a category, 1 switches category and 2 opens a category's page. The value comes
     * from extra "t".
     */
    public int mode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b);

        Intent intent = getIntent();
        mode = intent.getIntExtra("t", 0);
        String title = "";
        // Any mode other than 0 or 1 gets the "其他APP" title.
        title = mode == 0 ? "选择题库" : (mode == 1 ? "切换题库" : "其他APP");
        showTitle(title);

        this.listView = (ListView) findViewById(R.id.c0);

        loadingDialog = MessageDialog.newInstance(this);
        // Shown before the request. submitCategory's success handler and onDestroy both dismiss
        // it.
        loadingDialog.show();

        HashMap<String, Object> _reqData = new HashMap<String, Object>();
        _reqData.put("u", App.settings.getUserId());
        // The request and submitCategory use the same endpoint key. Submit adds the category id
        // under "c".
        HttpClient.getInstance().request("c4ef352f74e502ef", _reqData,
                new CategoryLoadCallback(this));
    }

    public static void launch(Context context, int mode) {
        Intent intent = new Intent(context, CategoryActivity.class);
        intent.putExtra("t", mode);
        context.startActivity(intent);
    }

    /**
     * Opens in mode 0 and adds the version under extra "tv".
     */
    public static void launchWithVersion(Context context, int version) {
        Intent intent = new Intent(context, CategoryActivity.class);
        intent.putExtra("t", 0);
        intent.putExtra("tv", version);
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        MessageDialog.dismissIfNotNull(loadingDialog);
        super.onDestroy();
    }

    @Override
    public void onItemClick(Category category, int position) {

        final int categoryId = category.b;
        final int version = category.e;
        // Categories whose c is 0 or less ignore taps. Modes 0 and 1 both save the id first; mode
        // 0 prompts before submitting, mode 1 submits before prompting.
        if (category.c > 0) {
            if (mode == 0) {
                App.settings.setCategoryId(categoryId);
                AppUtils.checkAndPrompt(CategoryActivity.this, version);
                submitCategory(categoryId);
            } else if (mode == 1) {
                App.settings.setCategoryId(categoryId);
                submitCategory(categoryId);
                AppUtils.checkAndPrompt(CategoryActivity.this, version);
            } else if (mode == 2) {
                shareCategory(CategoryActivity.this, category);
            }
        }
    }

    public final void submitCategory(int cid) {
        HashMap<String, Object> _reqData = new HashMap<String, Object>();
        _reqData.put("u", App.settings.getUserId());
        _reqData.put("c", cid);

        // A successful submit dismisses the loading dialog. A failure tells the user.
        HttpClient.getInstance().submit("c4ef352f74e502ef", _reqData, new Callback() {

            @Override
            public void onSuccess(String responseBody) {
                // Only success dismisses the dialog. A failure shows the network error and leaves
                // the dialog as it is.
                loadingDialog.dismissSafely();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                AppUtils.showNetworkError(CategoryActivity.this);
            }
        });
    }

    public static void shareCategory(Context context, Category category) {
        // The page address is built from the category id b.
        String url = "http://questionbank.example/share/" + category.b + ".htm";
        Intent shareIntent = new Intent();
        shareIntent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse(url);
        shareIntent.setData(uri);
        // startActivity throws ActivityNotFoundException when no installed app handles ACTION_VIEW
        // for this address.
        context.startActivity(shareIntent);
    }
}
