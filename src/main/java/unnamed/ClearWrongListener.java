package unnamed;

import android.view.View;

import edu.ExamActivity;

/**
 * The reset of the chapter's answer sheet: after the confirm dialog, the chapter's answers, their
 * counts and wrong-book state go back to unanswered, here and in the database, and practice starts
 * again at the first question.
 */
public class ClearWrongListener implements View.OnClickListener {
    public final ExamActivity activity;

    @Override
    public void onClick(final View view) {
        ConfirmDialog.create(this.activity, "确定要清除本章节的答题记录吗?", null, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                final ExamActivity activity = ClearWrongListener.this.activity;
                DbHelper.getInstance().getWritableDatabase().execSQL("update t set r=0,w=0,a=null,rs=-1 where " + AppUtils2.buildRangeQuery(activity.chapterId));
                for (final Question question : activity.questions) {
                    if (question != null) {
                        question.ua = null;
                        question.va = false;
                        question.rs = -1;
                    }
                }
                activity.popup.dismiss();
                activity.popup = null;
                activity.adapter.notifyDataSetChanged();
                activity.pager.setSelection(0);
            }
        }).show();
    }

    public ClearWrongListener(final ExamActivity activity) {
        this.activity = activity;
    }
}
