/*
 * Shows one page fragment at a time in the subclass's container, keyed 0 to n-1 in the SparseArray
 * from createPageFragments. initData builds the pages and shows the one at currentPageIndex, which
 * is 0 unless a subclass sets it first. nextPage and previousPage move that index by one and hand
 * the two ends to onPageEnd and onPageCancel.
 */
package com.hihonor.nps.ui.json;

import android.util.SparseArray;

import com.hihonor.nps.ui.BaseActivity;

/**
 * A task of pageFragments shown one after another in one container: next and previous move between them,
 * going back from the first cancels the task and going on from the last ends it.
 */
public abstract class SerialTaskActivity extends BaseActivity {
    protected SparseArray<SerialPageFragment> pageFragments = new SparseArray<>();

    protected int currentPageIndex;

    public abstract SparseArray<SerialPageFragment> createPageFragments();

    public abstract int getContainerId();

    public abstract String getPageTag(int index);

    public abstract void onPageCancel();

    public abstract void onPageEnd();

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        pageFragments = createPageFragments();
        showPage(currentPageIndex);
    }

    @Override
    protected void initListener() {
    }

    public void nextPage() {
        // The pages are rebuilt before the end test, so the count is whatever createPageFragments
        // returns now; with keys 0, 1 and 2 and the index at 2, 3 >= 3 calls onPageEnd.
        pageFragments = createPageFragments();
        if (currentPageIndex + 1 >= pageFragments.size()) {
            onPageEnd();
        } else {
            showPage(currentPageIndex + 1);
        }
    }

    public void previousPage() {
        if (currentPageIndex <= 0) {
            onPageCancel();
        } else {
            showPage(currentPageIndex - 1);
        }
    }

    protected void removeFragment(SerialPageFragment fragment) {
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
    }

    private void showPage(int index) {
        // SparseArray.get looks up by key, not by position; a missing key leaves both the index
        // and the shown page unchanged.
        SerialPageFragment page = pageFragments.get(index);
        if (page == null) {
            return;
        }
        currentPageIndex = index;
        getSupportFragmentManager().beginTransaction()
                .replace(getContainerId(), page, getPageTag(index))
                .commitNowAllowingStateLoss();
    }
}
