/*
 * Shows frequently asked questions from two string-array resources, pairing each question with the
 * answer at the same index. setupList copies the pairs into FaqItem objects and hands them to
 * FaqAdapter, which binds each pair to a row through a FaqViewHolder kept as the row's tag. If the
 * arrays differ in length, no adapter is set and the list stays empty.
 */
package com.xiaomi.mitv.phone.remotecontroller.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class FAQActivity extends BaseActivity {

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        this.setTitle(R.string.faq);
        listView = (ListView) this.findViewById(R.id.faq_listview);
        setupList();
    }

    private void setupList() {
        String[] questions = this.getResources().getStringArray(R.array.question);
        String[] answers = this.getResources().getStringArray(R.array.answer);
        // Pairing goes by index, so with 10 questions and 9 answers no list is shown at all rather
        // than a partial one.
        if (questions.length == answers.length) {
            List<FaqItem> items = new ArrayList<FaqItem>();
            for (int i = 0; i < questions.length; ++i) {
                String question = questions[i];
                String answer = answers[i];
                FaqItem item = new FaqItem();
                item.question = question;
                item.answer = answer;
                items.add(item);
            }
            FaqAdapter adapter = new FaqAdapter(items);
            listView.setAdapter(adapter);
        }
    }

    private final class FaqItem {
        String question;
        String answer;
    }

    /**
     * Caches the row's two text views, looking each one up with findViewById only on first use.
     */
    private final class FaqViewHolder {
        View itemView;
        TextView questionView;
        TextView answerView;

        public FaqViewHolder(View itemView) {
            this.itemView = itemView;
        }

        private TextView getQuestionView() {
            if (null == questionView) {
                questionView = (TextView) itemView
                        .findViewById(R.id.listview_item_question_textview);
            }
            return questionView;
        }

        private TextView getAnswerView() {
            if (null == answerView) {
                answerView = (TextView) itemView.findViewById(R.id.listview_item_answer_textview);
            }
            return answerView;
        }
    }

    private final class FaqAdapter extends BaseAdapter {
        private List<FaqItem> items;

        public FaqAdapter(List<FaqItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; BaseAdapter declares no stable ids, so ListView does not
            // rely on this value.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView already carries its holder as its tag, set just after this
            // branch; a new row is inflated without a parent and gets a fresh holder.
            View view = convertView;
            FaqViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.listview_item_faq, null);
                holder = new FaqViewHolder(view);
            } else {
                holder = (FaqViewHolder) view.getTag();
            }
            view.setTag(holder);
            FaqItem item = (FaqItem) getItem(position);
            TextView questionView = holder.getQuestionView();
            questionView.setText(item.question);
            TextView answerView = holder.getAnswerView();
            answerView.setText(item.answer);
            return view;
        }
    }
}
