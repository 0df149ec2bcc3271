/*
 * Shows the report for one stored practice record, whose id arrives in the "hid" extra that
 * launchReport sets. onCreate reads that record's row from table ph, fills in the score, the date
 * and a summary line of totals and elapsed time, and parses the stored answer JSON into mySheet,
 * keyed by each record's a field. It then posts a request for the record's paper and passes
 * mySheet to ReportCallback. The buttons open the analysis screen or mistake practice for
 * recordId, and the delete button removes the row after confirmation and closes the screen.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import java.util.HashMap;
import java.util.List;

import unnamed.AnswerRecord;
import unnamed.ConfirmDialog;
import unnamed.DbHelper;
import unnamed.ExamPaper;
import unnamed.HttpClient;
import unnamed.JsonUtil;
import unnamed.ListTypeHolder;
import unnamed.MessageDialog;
import unnamed.ReportCallback;
import unnamed.StringUtil;

/**
 * 试卷统计
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener {
    public MessageDialog loadingDialog;
    public TextView scoreView; // 分数
    /**
     * Taken from "hid" with a default of 0, and used for the query, the delete and both follow-up
     * screens.
     */
    public int recordId;
    public ExamPaper paper;
    public Button analysisButton;
    public Button mistakesButton;
    /**
     * Answered minus right, computed in onCreate and passed to mistake practice; it stays 0 when
     * no row is found.
     */
    public int wrongCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.o);
        showTitle("试卷报告");
        loadingDialog = MessageDialog.newInstance(this);

        TextView timeView = (TextView) findViewById(R.id.e_);
        TextView countView = (TextView) findViewById(R.id.eg);
        scoreView = (TextView) findViewById(R.id.e5);
        analysisButton = (Button) findViewById(R.id.p);
        mistakesButton = (Button) findViewById(R.id.y);

        analysisButton.setOnClickListener(this);
        mistakesButton.setOnClickListener(this);
        ((ImageButton) findViewById(R.id.al)).setOnClickListener(this);

        int alpha = 0xa0000000;
        int color = getResources().getColor(R.color.c);
        // Keeps the RGB of the color and forces alpha to 0xa0: 0xFF3366CC becomes 0xA03366CC.
        // Adding works because the low 24 bits of alpha are zero.
        int bgColor = alpha + (color&0x00FFFFFF);
        ((FrameLayout)findViewById(R.id.b0)).setBackgroundColor(bgColor);

        Intent intent = getIntent();
        recordId = intent.getIntExtra("hid", 0);
        int paperId;
        // Stays empty when the row is missing, the JSON is empty or parsing returns null, and is
        // still passed to the callback.
        SparseArray<AnswerRecord> mySheet = new SparseArray<AnswerRecord>();
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        // Columns are read by index in this order: answer JSON, score, local date as
        // year-month-day hour:minute, paper id, elapsed ms, answered, right and total count.
        Cursor cursor = db.rawQuery(StringUtil.newBuilder("select m,z,strftime('%Y-%m-%d %H:%M',d,'localtime'),p,e,a,r,c from ph where ph.i=").append(recordId).toString(), null);
        // Only the first matching row is used.
        if (cursor.moveToNext()) {
            String answersJson = cursor.getString(0);
            float score = cursor.getFloat(1);
            String date = cursor.getString(2);
            paperId = cursor.getInt(3);
            int elapsedTime = cursor.getInt(4);
            int answered = cursor.getInt(5);
            int right = cursor.getInt(6);
            int count = cursor.getInt(7); // all count
            if(!TextUtils.isEmpty(answersJson)) {
                List<AnswerRecord> list = (List<AnswerRecord>) JsonUtil.fromJson(answersJson, new ListTypeHolder(this).type);
                if(list!=null) {
                    // A later record with the same a replaces an earlier one.
                    for (AnswerRecord record : list) mySheet.put(record.a, record);
                }
            }
            // 去掉小数末尾多余的0
            String scoreText = String.valueOf(score);
            // Trimming runs only when there is a decimal point, so zeros in the integer part are
            // never stripped.
            if(scoreText.indexOf(".")>0) {
                // The reluctant match anchored at the end removes the trailing zeros: "100.0"
                // becomes "100." and then "100", while "85.5" stays unchanged.
                scoreText = scoreText.replaceAll("0+?$", "");
                scoreText = scoreText.replaceAll("[.]$", "");
            }

            scoreView.setText(scoreText);
            timeView.setText(date);

            /* 计算用时 */
            int secs = elapsedTime/1000;
            // The % 60 keeps minutes below an hour, since whole hours are shown separately.
            int mins = secs/60%60;
            int hours = secs/3600;
            StringBuilder sb = new StringBuilder();
            if(hours>0) sb.append(hours).append("小时");
            if(mins>0) sb.append(mins).append("分");
            if(secs%60>0) sb.append(secs%60).append("秒");

            TextView scoreDetail = (TextView) findViewById(R.id.d1);

            wrongCount = answered-right;
            // eg. 共100题, 答对60题, 答错40题, 未答0题, 用时2分
            StringBuilder textBuilder = new StringBuilder("共").append(count)
                    .append("题, 答对").append(right)
                    .append("题, 答错").append(wrongCount)
                    .append("题, 未答").append(count-answered)
                    .append("题");
            // Leaves out the time part when every unit was zero, so the line never ends in an
            // empty ", 用时".
            if (!TextUtils.isEmpty(sb)) {
                textBuilder.append(", 用时").append(sb);
            }
            scoreDetail.setText(textBuilder.toString());

        } else {
            // Without a row the views keep their layout text, and the request is still sent with
            // paper 0 and an empty sheet.
            paperId = 0;
        }
        // Closed whether or not a row was found.
        cursor.close();

        loadingDialog.show();
        HashMap<String, Object> request = new HashMap<String, Object>();
        request.put("at", App.instance.getAccessToken());
        StringUtil.putUserId(App.instance, request, "u");
        request.put("c", App.instance.getChannel());
        request.put("p", paperId);
        request.put("d", 0);
        HttpClient.getInstance().post("49bf7bee2f81cd90", request, new ReportCallback(this, mySheet));
    }

    /**
     *  显示试卷统计
     * @param context 上下文
     * @param recordId ID
     */
    public static void launchReport(Context context, int recordId) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("hid", recordId);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.p:
                // Passes the paper field as it stands when the button is clicked.
                AnalysisActivity.start(this, recordId, -1, paper, true);
                break;
            case R.id.y:
                ExamActivity.start(this,"错题练习",recordId,-1,3,0,wrongCount);
                break;
            case R.id.al: {
                // The row is deleted only in onConfirm; cancelling leaves everything unchanged.
                ConfirmDialog.create(this, "确定要删除本次练习记录吗?", null, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                        StringBuilder sb = StringUtil.newBuilder("delete from ph where i=");
                        sb.append(recordId);
                        db.execSQL(sb.toString());
                        // The record behind this report no longer exists, so the screen closes.
                        finish();
                    }
                    @Override
                    public void onCancel() {
                    }
                }).show();
                break;
            }
        }
    }

    @Override public void onDestroy() {
        // Dismissing here closes a dialog still open from the onCreate request when the activity
        // is destroyed.
        MessageDialog.dismissIfNotNull(loadingDialog);
        super.onDestroy();
    }
}
