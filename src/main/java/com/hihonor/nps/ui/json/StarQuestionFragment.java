/*
 * Shows a star-rating question whose answer is stored as a "selected/total" string in a StarAnswer
 * and mirrored onto the question's options. onPrepareInput makes sure an answer exists, defaulting
 * to "0/N" with N the option count. bindStarState then parses that answer to size and select the
 * StarRatingView, attaches it to starContainer and syncs the remark text. Star touches go through
 * starChangeListener: moving shows the remark of the touched option, and lifting writes the new
 * score, checks the matching option and notifies the listener when the score changed. The bottom
 * spacing of a grouped question depends on whether the remark line is showing.
 */
package com.hihonor.nps.ui.json;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.nps.bean.answer.Answer;
import com.hihonor.nps.bean.answer.StarAnswer;
import com.hihonor.nps.bean.response.Option;
import com.hihonor.nps.bean.response.QuestionInfo;
import com.hihonor.nps.ui.widget.StarRatingView;
import com.hihonor.nps.util.CollectionUtils;
import com.hihonor.nps.util.DimenUtils;
import com.hihonor.uikit.watch.hwtextview.widget.HwTextView;

import java.util.List;
import java.util.Locale;

import update.config.ResourceIds;

/**
 * 五星评分题
 *
 */
public class StarQuestionFragment extends NpsQuestionFragment {
    /**
     * Produces "selected/total", e.g. 3 of 5 stars gives "3/5"; bindStarState splits it on the
     * slash to restore the bar.
     */
    private static final String SCORE_FORMAT = "%d/%d";

    /**
     * question star UI
     */
    private LinearLayout starContainer;
    /**
     * star bar 评分 widget
     */
    private StarRatingView starBar;
    /**
     * star touch remark
     */
    private HwTextView remarkView;
    /**
     * 星星外层 bg
     */
    private LinearLayout bottomContainer;

    private StarRatingView.OnStarChangeListener starChangeListener = new StarRatingView.OnStarChangeListener() {
        @Override
        public void onStarTouchUp(int index) {
            // index is zero-based and -1 means no star, so starCount runs from 0 up to the bar's
            // star count.
            int starCount = index + 1;

            QuestionInfo detailInfo = questionInfo;
            if (detailInfo != null) {
                Answer rawAnswer = detailInfo.getAnswer();
                StarAnswer questionAnswer = rawAnswer instanceof StarAnswer ? (StarAnswer) rawAnswer : null;
                if (questionAnswer == null) {
                    questionAnswer = new StarAnswer();
                    questionAnswer.setQuestionId(questionInfo.getId());
                    questionInfo.setAnswer(questionAnswer);
                }

                List<Option> options = questionInfo.getOptions();

                // An empty answer is first set to "0/N", N being the option count, so the change
                // check below compares against a zero score.
                if (TextUtils.isEmpty(questionAnswer.getAnswer())) {
                    questionAnswer.setAnswer(String.format(Locale.getDefault(), SCORE_FORMAT, 0,
                            options != null ? options.size() : 0));
                }

                // 缓存原有答案
                String oldAnswer = questionAnswer.getAnswer();

                // 设置最新答案
                questionAnswer.setQuestionId(questionInfo.getId());
                // The total comes from the bar here, whereas the default above uses the option
                // count.
                questionAnswer.setAnswer(String.format(Locale.getDefault(), SCORE_FORMAT, starCount,
                        starBar.getStarCount()));

                // 是否选中
                questionInfo.setAnswered(index > -1 ? true : false);

                if (options != null) {
                    // 重置待选答案
                    for (Option option : options) {
                        option.setChecked(false);
                    }
                    // 修改已选答案
                    if (index > -1 && index < options.size()) {
                        Option option = options.get(index);
                        option.setChecked(true);
                    }
                }

                updateBottomMargin();

                if (listener != null) {
                    // Listeners hear nothing when the same star is lifted again, because the score
                    // string is unchanged.
                    if (!TextUtils.equals(questionAnswer.getAnswer(), oldAnswer)) {
                        listener.onDataChanged(questionInfo);
                        listener.onOptionSelected(questionInfo, index >= 0 && options != null ? options.get(index) : null);
                    }
                }
            }
        }

        @Override
        public void onStarTouchMove(int index) {
            List<Option> qOptions = questionInfo.getOptions();
            // A negative index clears the remark; otherwise the touched option's remark is
            // formatted into the label, which is hidden when empty.
            String remarkStr = index < 0 ? "" : qOptions.get(index).getRemark();
            remarkView.setVisibility(TextUtils.isEmpty(remarkStr) ? View.GONE : View.VISIBLE);
            if (TextUtils.isEmpty(remarkStr)) {
                remarkView.setText("");
            } else {
                remarkView.setText(getString(ResourceIds.StringIds.star_remark_format, remarkStr));
            }
            updateBottomMargin();
        }
    };

    /**
     * 根据当前答案绑定五星视图。
     */
    private void bindStarState(StarAnswer starAnswer, List<Option> qOptions) {
        // The bar is created even when the views are not ready, so the instance survives and is
        // reused on later calls.
        if (starBar == null) {
            starBar = new StarRatingView(getContext());
        }

        // 未准备好
        if (starContainer == null) {
            return;
        }

        // Precondition: the answer is non-null; onPrepareInput always sets a default before
        // calling here.
        String[] arrays = starAnswer.getAnswer().split("/");

        try {
            if (arrays.length > 1) {
                // For "3/5" this sets 5 stars with zero-based index 2 selected; "0/5" selects
                // index -1, meaning none. A malformed number is only logged and the bar keeps its
                // previous state.
                starBar.setStarCountAndSelect(Integer.parseInt(arrays[1]), Integer.parseInt(arrays[0]) - 1);
            }
        } catch (NumberFormatException e) {
            LogUtil.logError("NPS_OUC", e.getMessage());
        }

        starBar.setOnStarChangeLisener(starChangeListener);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int top = getContext().getResources().getDimensionPixelSize(ResourceIds.DimenIds.star_bar_padding_top);
        int leftPadding = DimenUtils.getDimenSize(getActivity(), 33620184);
        starBar.setPadding(leftPadding, top, leftPadding, 0);
        // 五星评分区域
        int starWidth = DimenUtils.getDimenSize(getActivity(), 33620312);
        int starHeight = DimenUtils.getDimenSize(getActivity(), 33620184);
        starBar.setStarDimensions(starWidth, starHeight);

        // The bar is added only to an empty container, and it is first removed from any old
        // parent, since Android does not allow a view to be added under a second parent.
        if (starContainer.getChildCount() == 0) {
            if (starBar.getParent() instanceof ViewGroup) {
                ((ViewGroup) starBar.getParent()).removeView(starBar);
            }
            starContainer.addView(starBar, layoutParams);
        }

        // touch remark 为null则未准备好
        if (remarkView == null) {
            return;
        }

        // 首次绘制时同步备注及 bottomContainer 的间距
        String remark = starBar.getCurrentSelect() < 0 ? "" : qOptions.get(starBar.getCurrentSelect()).getRemark();
        remarkView.setVisibility(TextUtils.isEmpty(remark) ? View.GONE : View.VISIBLE);
        if (TextUtils.isEmpty(remark)) {
            remarkView.setText("");
        } else {
            remarkView.setText(getString(ResourceIds.StringIds.star_remark_format, remark));
        }

        if (getGroupParent()!=null && bottomContainer!=null) {
            int tempDistance = getResources().
                    getDimensionPixelSize(remarkView.getVisibility() == View.VISIBLE
                            ? ResourceIds.DimenIds.star_bottom_spacing_with_remark
                            : ResourceIds.DimenIds.star_bottom_spacing);
            if (remarkView.getVisibility() == View.GONE) {
                tempDistance += 0;
            }
            // The margin is zero when the remark shows and star_bottom_spacing minus
            // star_bottom_spacing_with_remark when it is hidden, because the with-remark size is
            // subtracted either way.
            int bottomMargin = tempDistance
                    - getResources().getDimensionPixelSize(ResourceIds.DimenIds.star_bottom_spacing_with_remark);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomContainer.getLayoutParams();
            params.bottomMargin = bottomMargin;
            bottomContainer.setLayoutParams(params);
        }
    }

    /**
     * Recomputes the grouped question's bottom margin from the remark's current visibility, using
     * the same formula as bindStarState; it does nothing outside a group or before the views are
     * bound.
     */
    private void updateBottomMargin() {
        if (getGroupParent() != null && bottomContainer != null && remarkView!=null) {
            int tempDistance = getResources().
                    getDimensionPixelSize(remarkView.getVisibility() == View.VISIBLE
                            ? ResourceIds.DimenIds.star_bottom_spacing_with_remark
                            : ResourceIds.DimenIds.star_bottom_spacing);
            if (remarkView.getVisibility() == View.GONE) {
                tempDistance += 0;
            }
            int bottomMargin = tempDistance
                    - getResources().getDimensionPixelSize(ResourceIds.DimenIds.star_bottom_spacing_with_remark);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomContainer.getLayoutParams();
            params.bottomMargin = bottomMargin;
            bottomContainer.setLayoutParams(params);
        }
    }

    @Override
    public int getLayoutId() {
        return getGroupParent() != null ? ResourceIds.LayoutRes.star_question_group : ResourceIds.LayoutRes.star_question;
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);

        starContainer = rootView.findViewById(ResourceIds.IdRes.star_container);
        remarkView = rootView.findViewById(ResourceIds.IdRes.star_remark);
        bottomContainer = rootView.findViewById(ResourceIds.IdRes.star_bottom_container);
    }

    @Override
    public void refreshQuestion() {
        super.refreshQuestion();
    }

    @Override
    public void setupInput() {
        super.setupInput();
    }

    @Override
    public void onSkip() {
        super.onSkip();
        // 重置五星
        if (starBar != null) {
            // Clears the bar, then runs the touch-up path with -1 so options are unchecked and the
            // listener may hear the cleared score before the answer is dropped below.
            starBar.setStarCountAndSelect(starBar.getStarCount(), -1);
            starChangeListener.onStarTouchUp(-1);
        }

        // 恢复原始状态
        QuestionInfo detailInfo = questionInfo;
        if (detailInfo != null) {
            // This reset runs after the touch-up call, so the "0/N" answer it wrote is discarded
            // and the question ends with no answer.
            questionInfo.setAnswer(null);
            questionInfo.setAnswered(false);
            questionInfo.setOtherAnswer(true);
            if (!CollectionUtils.isListEmpty(questionInfo.getOptions())) {
                for (Option option : questionInfo.getOptions()) {
                    if (option.isChecked()) {
                        option.setChecked(false);
                    }
                }
            }
        }

        if (listener != null) {
            // 重置状态数据
            if (questionInfo != null) {
                listener.onDataChanged(questionInfo);
            }
        }
    }

    @Override
    void onTextInput(String text) {
        // Star questions have no text box, so typed input is only logged.
        LogUtil.logDebug("NPS_OUC", "onTextChanged");
    }

    @Override
    void onPrepareInput() {
        QuestionInfo detailInfo = questionInfo;
        if (detailInfo != null) {
            Answer rawAnswer = detailInfo.getAnswer();
            StarAnswer questionAnswer = rawAnswer instanceof StarAnswer ? (StarAnswer) rawAnswer : null;
            if (questionAnswer == null) {
                questionAnswer = new StarAnswer();
                questionAnswer.setQuestionId(questionInfo.getId());
                questionInfo.setAnswer(questionAnswer);
            }

            List<Option> options = questionInfo.getOptions();
            if (TextUtils.isEmpty(questionAnswer.getAnswer())) {
                questionAnswer.setAnswer(String.format(Locale.getDefault(), SCORE_FORMAT, 0,
                        options != null ? options.size() : 0));
            }

            // The bar is bound only when options exist, since remarks are looked up by selected
            // index in the option list.
            if (options != null && !options.isEmpty()) {
                bindStarState(questionAnswer, options);
            }
        }
    }
}
