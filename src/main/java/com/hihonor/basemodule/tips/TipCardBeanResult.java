/*
 * Carries a filtered list of tip cards plus match and show-all flags between callers; it only
 * stores what the setters are given.
 */
package com.hihonor.basemodule.tips;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class TipCardBeanResult {
    private boolean isShowAll;

    /**
     * Returned as stored by getFilterList, so it is null until setFilterList is called.
     */
    private List<CardsRespBean.CardBean> mFilterList;

    private boolean mIsMatch;

    public List<CardsRespBean.CardBean> getFilterList() {
        return mFilterList;
    }

    public boolean isMatch() {
        return mIsMatch;
    }

    public boolean isShowAll() {
        return isShowAll;
    }

    public void setFilterList(List<CardsRespBean.CardBean> list) {
        mFilterList = list;
    }

    public void setIsMatch(boolean isMatch) {
        mIsMatch = isMatch;
    }

    public void setShowAll(boolean showAll) {
        isShowAll = showAll;
    }
}
