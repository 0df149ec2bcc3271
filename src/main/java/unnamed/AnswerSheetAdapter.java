/*
 * Builds the answer sheet grid for the paper screen over the shared question list. The constructor
 * records the positions of questions whose t is not 0, so a grid position maps through items to an
 * index in questions. getView reads the question's current ua and va on every draw and restyles a
 * recycled OptionButton. Because state is read rather than copied, calling notifyDataSetChanged
 * after an answer refreshes the marks.
 */
package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beikaobaodian.jianli_8.R;

import java.util.ArrayList;
import java.util.List;

import edu.OptionButton;
import edu.PaperActivity;

/**
 * The answer sheet of a paper: one numbered cell per question (section pages are left out),
 * each knowing its page in the pager. Exam mode marks the answered cells, practice mode the
 * judged ones right or wrong, browse mode none.
 */
public class AnswerSheetAdapter extends BaseAdapter {
    public final PaperActivity activity;
    public final List<Question> questions;
    public final int mode;
    public final List<OptionItem> items;

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(final int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.a4, null);
        }
        final OptionButton button = (OptionButton)convertView.findViewById(R.id.u);
        // Type, index and normal style are reset on every call, because convertView may still
        // carry another cell's state.
        button.setType(-1);
        // Gets the position among items, not the index in questions: with a section page at
        // questions[0], the question at questions[1] gets position 0.
        button.setIndex(position);
        final Question question = this.questions.get(this.items.get(position).index);
        button.setNormal();
        if (!TextUtils.isEmpty(question.ua)) {
            // In practice mode, a question that is answered but not yet judged (va false) shows
            // only as selected. A judged one compares ua with a. Any mode other than 0 or 1 leaves
            // answered cells normal.
            if (this.mode == 0 || (this.mode == 1 && !question.va)) {
                button.setSelected();
            } else if (this.mode == 1) {
                if (question.ua.equals(question.a)) {
                    button.setRight();
                } else {
                    button.setWrong();
                }
            }
        }
        button.requestLayout();
        button.invalidate();
        return convertView;
    }

    public AnswerSheetAdapter(final PaperActivity activity, final List<Question> questions, final int mode) {
        this.activity = activity;
        this.questions = questions;
        this.mode = mode;
        this.items = new ArrayList<OptionItem>();
        for (int i = 0; i < questions.size(); i++) {
            // A t of 0 marks a section page. For example, types [0,1,1,0,2] give items for indexes
            // 1, 2 and 4.
            if (questions.get(i).t != 0) {
                this.items.add(new OptionItem(i));
            }
        }
    }

    public static class OptionItem {
        /**
         * Index into questions, which is also the pager page of the cell.
         */
        public final int index;

        public OptionItem(final int index) {
            this.index = index;
        }
    }
}
