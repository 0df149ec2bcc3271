/*
 * Fills the report screen once the paper arrives. The user's answers, held in mySheet by question
 * id, are copied onto the paper's questions; the paper is then kept on ReportActivity, and
 * ExamOptionAdapter builds the grid from it together with mySheet.
 */
package unnamed;

import android.util.SparseArray;
import android.widget.GridView;

import com.beikaobaodian.jianli_8.R;

import edu.ReportActivity;

import java.io.IOException;

/**
 * Receives the questions of the reported paper (key "49bf7bee2f81cd90"), gives them the user's
 * answers of the attempt, keeps the paper for the analysis and fills the answer grid.
 */
public class ReportCallback extends ResponseCallback {
    public final ReportActivity activity;
    public final SparseArray<AnswerRecord> mySheet;

    @Override
    public void onFailure(final Call call, final IOException ex) {
        this.activity.loadingDialog.dismissSafely();
        AppUtils.showNetworkError(this.activity);
    }

    @Override
    public void onResponse(final String s) {
        this.activity.loadingDialog.dismiss();
        final ExamPaper paper = JsonUtil.fromJson(s, ExamPaper.class);
        // A paper with result 0 but a null question list l is rejected too, because the loop below
        // iterates l.
        if (paper == null || paper.getResult() != 0 || paper.l == null) {
            // A null paper has no message of its own, so a fixed text is shown instead.
            AppUtils.showToast(this.activity, paper != null ? paper.getMessage() : "未知错误");
            return;
        }
        for (final Question question : paper.l) {
            // SparseArray.get gives null for an id absent from mySheet; that question keeps its ua
            // as it came.
            final AnswerRecord record = this.mySheet.get(question.i);
            if (record != null) {
                question.ua = record.c;
            }
        }
        // The activity keeps this same paper object, with ua already filled in.
        this.activity.paper = paper;
        ((GridView)this.activity.findViewById(R.id.ah)).setAdapter(new ExamOptionAdapter(this.activity, paper, this.mySheet));
    }

    public ReportCallback(final ReportActivity activity, final SparseArray<AnswerRecord> mySheet) {
        this.activity = activity;
        this.mySheet = mySheet;
    }
}
