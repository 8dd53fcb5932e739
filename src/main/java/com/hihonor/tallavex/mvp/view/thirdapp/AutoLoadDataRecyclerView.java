/*
 * Shows the result of the third-party app check as a vertical grid inside a relative layout.
 * Construction reads one styled boolean that switches vertical scrolling on or off. It then
 * inflates the grid layout and binds an adapter over the app list from ThirdAppCheckedUtils. The
 * span count comes from the window's total column count, capped by the number of apps and never
 * below two. refresh either recomputes the span count for an existing binding or retries the
 * binding when the first attempt found no check result.
 */
package com.hihonor.tallavex.mvp.view.thirdapp;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.android.tallavex.util.thirdappcheck.adapter.AppListInfo;
import com.hihonor.android.tallavex.util.thirdappcheck.adapter.RecyclerViewGridAdapter;
import com.hihonor.android.tallavex.util.thirdappcheck.util.ThirdAppCheckedUtils;
import com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.hihonor.ouc.R;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;

import styles.StyleResources;

/**
 * AutoLoadDataRecyclerView
 */
public class AutoLoadDataRecyclerView extends RelativeLayout {
    /**
     * Total column counts below this use the small span cap; counts from this value up to one
     * below COLUMN_THRESHOLD_LARGE use the medium cap.
     */
    private static final int COLUMN_THRESHOLD_MEDIUM = 8;

    private static final int COLUMN_THRESHOLD_LARGE = 12;

    private static final int SPAN_COUNT_MINIMUM = 2;

    private static final int SPAN_COUNT_SMALL = 4;

    private static final int SPAN_COUNT_MEDIUM = 5;

    private static final int SPAN_COUNT_LARGE = 6;

    private HwRecyclerView recyclerView;

    private RecyclerViewGridAdapter adapter;

    /**
     * Number of apps at bind time; it caps the span count and refresh does not update it.
     */
    private int itemCount;

    /**
     * When false, the layout manager refuses vertical scrolling.
     */
    private boolean autoLoadEnabled = true;

    SlidingGridLayoutManager layoutManager;

    private Context context;

    /**
     * AutoLoadDataRecyclerView 构造函数
     *
     * @param context context
     */
    public AutoLoadDataRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * AutoLoadDataRecyclerView 构造函数
     *
     * @param context context
     * @param attrs 属性
     */
    public AutoLoadDataRecyclerView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * AutoLoadDataRecyclerView 构造函数
     *
     * @param context context
     * @param attrs 属性
     * @param defStyleAttr 默认
     */
    public AutoLoadDataRecyclerView(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                StyleResources.Styleable.AutoLoadDataRecyclerView);
        try {
            // Defaults to true when the attribute is absent, and the array is recycled in finally
            // even if reading fails.
            autoLoadEnabled = typedArray.getBoolean(1, true);
        } finally {
            typedArray.recycle();
        }

        // Stored before initView, because bindAdapter builds the adapter and layout manager from
        // this field.
        this.context = context;
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.vertical_recyclerview, this);

        recyclerView = findViewById(R.id.recycle_view);
        bindAdapter(ThirdAppCheckedUtils.getCheckResult());
    }

    /**
     * With no check result, adapter and layoutManager stay null, and that is what makes refresh
     * retry the binding later.
     */
    private void bindAdapter(AppListInfo appAdapter) {
        if (appAdapter == null) {
            OucLog.e("TallaVex", "appAdapter is null");
            return;
        }
        adapter = new RecyclerViewGridAdapter(context, appAdapter.getApps());
        itemCount = appAdapter.getApps().size();
        recyclerView.setAdapter(adapter);

        final int visibleColumnCount = getVisibleColumnCount();
        layoutManager = new SlidingGridLayoutManager(context, visibleColumnCount);
        layoutManager.setScrollable(autoLoadEnabled);

        layoutManager.setReverseLayout(false);
        layoutManager.setOrientation(HwRecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * 获取可用列数
     *
     * @return 可用列数
     */
    private int getVisibleColumnCount() {
        // The context must be an Activity, since its window attributes feed the column system; any
        // other context fails here with a ClassCastException.
        HwColumnSystem mHwColumnSystem = new HwColumnSystem(getContext(), -1);
        WindowManager.LayoutParams mLayoutParams = ((Activity) getContext()).getWindow().getAttributes();
        DisplayMetrics mDisplayMetrics = getContext().getResources().getDisplayMetrics();
        if (mLayoutParams != null && mDisplayMetrics != null) {
            mHwColumnSystem.updateConfigation(getContext(), mLayoutParams.width, mLayoutParams.height,
                    mDisplayMetrics.density);
        }

        int totalColumnCount = mHwColumnSystem.getTotalColumnCount();
        OucLog.i("TallaVex", "totalColumnCount = " + totalColumnCount);

        // 根据屏幕列数获取对应栅格数量
        int spanCount;
        // The span follows the number of apps but is never below SPAN_COUNT_MINIMUM. For example,
        // 3 apps on a 12-column screen gives min(3, 6) = 3 spans.
        if (totalColumnCount < COLUMN_THRESHOLD_MEDIUM) {
            spanCount = Math.min(itemCount, SPAN_COUNT_SMALL);
        } else if (totalColumnCount >= COLUMN_THRESHOLD_MEDIUM && totalColumnCount < COLUMN_THRESHOLD_LARGE) {
            spanCount = Math.min(itemCount, SPAN_COUNT_MEDIUM);
        } else {
            spanCount = Math.min(itemCount, SPAN_COUNT_LARGE);
        }
        // Example: an empty app list on a 4-column screen gives min(0, 4) = 0, which is raised to
        // 2; ten apps on a 10-column screen give min(10, 5) = 5.
        return Math.max(spanCount, SPAN_COUNT_MINIMUM);
    }

    /**
     * 刷新异常软件列表
     */
    public void refresh() {
        if (adapter != null && layoutManager != null) {
            // Only the span count is recomputed here, from the current window size; the adapter
            // keeps the list it was built with.
            layoutManager.setSpanCount(getVisibleColumnCount());
            recyclerView.invalidate();
        } else {
            bindAdapter(ThirdAppCheckedUtils.getCheckResult());
        }
    }
}
