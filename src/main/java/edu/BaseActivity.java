/*
 * Base class for the app's activities. Each instance adds itself to ActivityStack.activities in
 * onCreate and removes itself in onDestroy, so subclasses must call both super methods to keep
 * that list accurate. On API 21 and later it makes the status bar transparent, with content drawn
 * behind it and dark status icons. showTitle sets the title view and wires the back button.
 */
package edu;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import unnamed.ActivityStack;

/**
 * 基类Activity
 */
public class BaseActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 将Activity添加到容器中
        ActivityStack.activities.add(this);

        // 更改状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
     			getWindow().setStatusBarColor(Color.TRANSPARENT);
     			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
     			// SYSTEM_UI_FLAG_LIGHT_STATUS_BAR takes effect only from API 23, so on 21 and 22
     			// only the transparent, full-screen layout applies.
     			getWindow().getDecorView().setSystemUiVisibility(
     					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
     					|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
     		}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 从容器中取出Activity
        ActivityStack.activities.remove(this);
    }

    /**
     * Does nothing when the layout has no ci view. A call replaces any click listener set on ci
     * earlier.
     */
    public void bindBackButton() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.ci);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // 按下后退键
                    onBackPressed();
                }
            });
        }
    }

    /**
     * 显示标题，设置后退按钮。
     * 
     * @param text 标题文字
     */
    public void showTitle(String text) {
        // The null check lets layouts without a cj view still bind the back button.
        TextView textView = (TextView) findViewById(R.id.cj);

        if (textView != null)
            textView.setText(text);
        bindBackButton();
    }

}
