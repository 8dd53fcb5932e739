/*
 * Shows a matrix question as a RecyclerView of sub-questions through a MatrixAdapter. Each pick in
 * the adapter calls selectAnswer, which records the picked option on that sub-question. The matrix
 * counts as answered only once every sub-question is answered; the listener then gets
 * onDataChanged and, if an option was found, onOptionSelected.
 */
package com.hihonor.nps.ui.json;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.hihonor.nps.adapter.MatrixAdapter;
import com.hihonor.nps.bean.answer.Answer;
import com.hihonor.nps.bean.answer.SingleAnswer;
import com.hihonor.nps.bean.response.MatrixQuestionInfo;
import com.hihonor.nps.bean.response.Option;
import com.hihonor.nps.bean.response.QuestionInfo;
import com.hihonor.nps.ui.widget.HonorHwRecycleView;

import java.util.ArrayList;
import java.util.Iterator;

import update.config.R;

public class NpsMatrixFragment extends NpsQuestionFragment {
    protected HonorHwRecycleView recyclerView = null;
    private MatrixAdapter adapter = null;
    /**
     * Never filled here, so onPrepareInput always stores an empty list as the matrix's linked
     * questions.
     */
    private ArrayList<String> linkedIds = new ArrayList();

    /**
     * 记录子题选中的选项；所有子题都作答后矩阵题才算已作答，再回调选项选择
     */
    private void selectAnswer(QuestionInfo question) {
        if (question != null) {
            Option option = null;
            Answer answer = question.getAnswer();
            SingleAnswer sa;
            // A missing answer, or one of another type, is replaced by a new SingleAnswer tied to
            // this sub-question.
            if (answer instanceof SingleAnswer) {
                sa = (SingleAnswer)answer;
            } else {
                sa = new SingleAnswer();
                sa.setQuestionId(question.getId());
                question.setAnswer(sa);
            }

            Iterator<Option> optionIterator = question.getOptions().iterator();

            while(optionIterator.hasNext()) {
                Option item = optionIterator.next();
                // The first checked option wins. If none is checked, the answered flag and the
                // stored answer text are left unchanged.
                if (item.isChecked()) {
                    sa.setAnswer(item.getName());
                    // An option with an empty name leaves the sub-question unanswered.
                    question.setAnswered(!TextUtils.isEmpty(sa.getAnswer()));
                    option = item;
                    break;
                }
            }

            if (this.listener != null) {
                boolean valid = true;
                // If the question is not a MatrixQuestionInfo, valid stays true and the question
                // is marked answered.
                if (this.questionInfo instanceof MatrixQuestionInfo) {
                    Iterator<QuestionInfo> questionIterator = ((MatrixQuestionInfo)this.questionInfo).getQuestionInfoList().iterator();
                    while(questionIterator.hasNext()) {
                        QuestionInfo item = questionIterator.next();
                        if (!item.isAnswered()) {
                            valid = false;
                            break;
                        }
                    }
                }

                // Example: three rows with two answered gives false; after the third pick it
                // becomes true.
                this.questionInfo.setAnswered(valid);
                this.listener.onDataChanged(this.questionInfo);
                // onOptionSelected carries the matrix question with the option just picked, not
                // the sub-question.
                if (option != null) {
                    this.listener.onOptionSelected(this.questionInfo, option);
                }
            }

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_nps_matrix;
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        this.recyclerView = (HonorHwRecycleView)view.findViewById(R.id.matrix_recycler_view);
    }

    @Override
    public void setupInput() {
        super.setupInput();
    }

    @Override
    public void onSkip() {
        super.onSkip();
    }

    /**
     * 显示矩阵标题，首次时创建子题列表的适配器
     */
    @Override
    void onPrepareInput() {
        if (this.titleView != null && this.questionInfo != null) {
            // The title shows the matrix text from getMatrix, not the question text.
            this.titleView.setText(this.questionInfo.getMatrix());
        }

        // The adapter is built once and reused on later calls; setupInput passes its size limit
        // through maxLength.
        if (this.adapter == null && this.questionInfo != null && this.questionInfo instanceof MatrixQuestionInfo) {
            this.adapter = new MatrixAdapter(this.getContext(), ((MatrixQuestionInfo)this.questionInfo).getQuestionInfoList(), this.maxLength);
            NpsMatrixFragment fragment = this;
            this.adapter.setListener((question) -> {
                fragment.selectAnswer(question);
            });
            this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
            this.recyclerView.setAdapter(this.adapter);
        }

        if (this.questionInfo instanceof MatrixQuestionInfo) {
            ((MatrixQuestionInfo)this.questionInfo).setmLinkedQuestion(this.linkedIds);
        }

    }

    @Override
    void onTextInput(String text) {
    }
}
