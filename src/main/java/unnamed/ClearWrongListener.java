package unnamed;

import android.view.View;

import edu.ExamActivity;

/**
 * The reset of the chapter's answer sheet: the chapter's answers, their counts and wrong-book state
 * go back to unanswered, here and in the database, and practice starts again at the first question.
 */
public class ClearWrongListener implements View.OnClickListener {
    public final ExamActivity activity;

    @Override
    public void onClick(final View view) {
        DbHelper.getInstance().getWritableDatabase().execSQL("update t set r=0,w=0,a=null,rs=-1 where " + AppUtils.buildRangeQuery(this.activity.chapterId));
        for (final Question question : this.activity.questions) {
            if (question != null) {
                question.ua = null;
                question.va = false;
                question.rs = -1;
            }
        }
        this.activity.popup.dismiss();
        this.activity.popup = null;
        this.activity.adapter.notifyDataSetChanged();
        this.activity.pager.setSelection(0);
    }

    public ClearWrongListener(final ExamActivity activity) {
        this.activity = activity;
    }
}
