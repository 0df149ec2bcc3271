/*
 * Lets the user report a problem with one question. start() opens the screen with a question id
 * and an optional address, and onCreate sets up a four-option radio group with the first option
 * preselected and focuses the text box. Tapping submit posts the report with user, subject,
 * channel, device text and the chosen type. The screen then closes right away without waiting for
 * the server reply, which is handled by CorrectionCallback.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import java.util.HashMap;

import unnamed.CorrectionCallback;
import unnamed.HttpClient;
import unnamed.StringUtil;

public class CorrectionActivity extends BaseActivity implements View.OnClickListener {
    public EditText inputEditText;
    public RadioGroup radioGroup;
    /**
     * Read from the "q" extra in onCreate; it is -1 when the extra is missing, and it is sent
     * as-is in the report.
     */
    public int questionId;

    /**
     * The id travels as extra "q" and the address as extra "a"; onClick reads "a" only at submit
     * time and leaves out the "ua" parameter when it is null or empty.
     */
    public static void start(Context context, int questionId, String url) {
        Intent intent = new Intent(context, CorrectionActivity.class);
        intent.putExtra("q", questionId);
        intent.putExtra("a", url);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ch:
                // Normalizes the text so that an empty report still sends an empty "m" value.
                String contentStr = StringUtil.getText(inputEditText);
                if (TextUtils.isEmpty(contentStr)) {
                    contentStr = "";
                }
                int checkedId = radioGroup.getCheckedRadioButtonId();
                View checkedRadioButton = radioGroup.findViewById(checkedId);
                // Converts the checked button into its child position in the group, so the type
                // depends on the button order in the layout.
                int typeIndex = radioGroup.indexOfChild(checkedRadioButton);
                int type;
                // Only positions 0 to 2 map to types 1 to 3; the fourth button, or any position
                // outside that range, gives type 0. Example: the second button has index 1 and
                // sends t=2.
                if (typeIndex >= 0 && typeIndex < 3) {
                    type = typeIndex + 1;
                } else {
                    type = 0;
                }
                int subjectId = App.settings.getSubjectId();
                String userAgent = FeedbackActivity.buildUserAgent(this);
                HashMap<String, Object> params = new HashMap<>();
                StringUtil.addUserParams(App.settings, params, "u");
                params.put("at", App.settings.getAccessToken());
                params.put("c", App.settings.getChannel());
                params.put("s", subjectId);
                params.put("q", questionId);
                params.put("m", contentStr);
                params.put("t", type);
                params.put("d", userAgent);
                String url = getIntent().getStringExtra("a");
                if (!TextUtils.isEmpty(url)) {
                    params.put("ua", url);
                }
                HttpClient.getInstance().post("6468eb94f7eb1ddf", params, new CorrectionCallback(this));
                // Closes the screen immediately; the request keeps running and its result goes to
                // the callback, which holds this activity.
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c);
        showTitle("试题报错");
        TextView submitView = (TextView) this.findViewById(R.id.ch);
        submitView.setText("提交");
        submitView.setOnClickListener(this);
        ((RadioButton) this.findViewById(R.id.k)).setChecked(true);
        questionId = getIntent().getIntExtra("q", -1);
        radioGroup = (RadioGroup) this.findViewById(R.id.c4);
        // Checked buttons draw white text and all others use the app colour; the empty state array
        // matches any state, so it must come last as the fallback.
        int[] colors = new int[]{Color.WHITE, this.getResources().getColor(R.color.e)};
        int[][] states = new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        RadioButton rb1 = (RadioButton) this.findViewById(R.id.k);
        RadioButton rb2 = (RadioButton) this.findViewById(R.id.l);
        RadioButton rb3 = (RadioButton) this.findViewById(R.id.m);
        RadioButton rb4 = (RadioButton) this.findViewById(R.id.n);
        rb1.setTextColor(colorStateList);
        rb2.setTextColor(colorStateList);
        rb3.setTextColor(colorStateList);
        rb4.setTextColor(colorStateList);
        inputEditText = (EditText) this.findViewById(R.id.ac);
        // Focus is taken here so the text box is ready for typing as soon as the screen opens.
        inputEditText.setFocusable(true);
        inputEditText.setFocusableInTouchMode(true);
        inputEditText.requestFocus();
        getWindow().setSoftInputMode(5);
    }
}
