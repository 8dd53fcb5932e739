/*
 * Shows change-log feature modules in a RecyclerView card list, one row per module. Each row has
 * an optional module title, an optional image decoded from a base64 string and a vertical stack of
 * feature entries. onBindViewHolder rebuilds that stack from scratch on every bind: it clears the
 * container and inflates one entry per non-null feature. For each entry it decides whether the
 * bullet spot, inline image and margins show, and strips bullet markers from the text. The module
 * list is copied once in the constructor, so later changes to the caller's list are not seen.
 */
package com.hihonor.uimodule.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.basemodule.changelog.ChangeLogDataBean;
import com.hihonor.basemodule.changelog.Feature;
import com.hihonor.basemodule.changelog.FeatureModule;
import com.hihonor.basemodule.utils.VersionPatterns;
import com.hihonor.uikit.hwrecyclerview.card.adapter.HnAbsCardAdapter;
import com.hihonor.uikit.tv.hwimageview.widget.HwImageView;
import com.hihonor.uikit.watch.hwtextview.widget.HwTextView;
import com.hihonor.uimodule.AppResources;
import com.hihonor.uimodule.utils.UiAdaptUtils;

import java.util.ArrayList;
import java.util.List;

public class ChangeLogDetailsAdapter extends HnAbsCardAdapter {
    private final Context context;

    /**
     * Own copy of the caller's list, filled once by the constructor; nothing else adds to it or
     * removes from it.
     */
    private final List<FeatureModule> features = new ArrayList<>();

    /**
     * Read only for its show-end-point flag.
     */
    private final ChangeLogDataBean changeLogBean;

    public ChangeLogDetailsAdapter(Activity context, List<FeatureModule> features,
                                   ChangeLogDataBean changeLogBean) {
        this.changeLogBean = changeLogBean;
        this.context = context;
        this.features.addAll(features);
    }

    /**
     * A module counts as having an image when its img value is non-empty; the images themselves
     * are drawn from getImgRes, which this check does not read.
     */
    private static boolean hasImage(FeatureModule m) {
        return !TextUtils.isEmpty(m.getImg());
    }

    @Override
    protected int getGroupId(int position) {
        return 0;
    }

    @Override
    public boolean isCardEffectEnable() {
        return false;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated against the RecyclerView so the layout params resolve, but not attached;
        // RecyclerView attaches it itself.
        View view = LayoutInflater.from(context).inflate(AppResources.LayoutRes.E, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return features.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // onCreateViewHolder always returns this ViewHolder type; any other holder skips straight
        // to the base class bind.
        if (viewHolder instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) viewHolder;
            // Header modules hide their title and set the container's top margin to 0; other
            // modules make the title visible again, which matters when a holder is recycled from a
            // header row.
            if ("header".equals(features.get(i).getFeatureModuleType())) {
                holder.titleView.setVisibility(View.GONE);
                UiAdaptUtils.setMarginsTopOnly(holder.featureContainer, 0);
            } else {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(features.get(i).getModule());
            }

            // 标题和标题之前的图片间距
            FeatureModule featureModule = features.get(i);
            String icon = featureModule.getImgRes();
            String mimeType = featureModule.getType();
            // The module image shows only when imgRes is non-empty and is decoded with the
            // module's type string as its MIME type; otherwise the whole image layout is hidden,
            // so a recycled holder loses any earlier image.
            if (!TextUtils.isEmpty(icon)) {
                holder.imageLayout.setVisibility(View.VISIBLE);
                // 标题上方间距
                UiAdaptUtils.setTopMargin(holder.imageLayout, context.getResources().getDimensionPixelSize(AppResources.DimenRes.u1));
                // 标题下方间距
                UiAdaptUtils.setBottomMargin(holder.imageLayout, context.getResources().getDimensionPixelSize(AppResources.DimenRes.c2));
                UiAdaptUtils.setImageBase64(holder.iconView, icon, mimeType);
            } else {
                holder.imageLayout.setVisibility(View.GONE);
            }

            List<Feature> featureList = features.get(i).getFeatureList();
            // Emptied on each bind because a recycled holder would otherwise keep another module's
            // entries and add these after them.
            holder.featureContainer.removeAllViews();
            // 特性之间的间距
            int betweenMargin = context.getResources().getDimensionPixelSize(AppResources.DimenRes.e2);
            for (int index = 0; index < featureList.size(); index++) {
                Feature featureItem = featureList.get(index);
                if (featureItem != null) {
                    // 为每个特性创建一个条目视图
                    View item = LayoutInflater.from(context).inflate(AppResources.LayoutRes.G, null);
                    // The first entry gets no top padding and each later one gets the
                    // between-feature spacing, so three entries get 0, m and m, and the spacing
                    // sits only between entries.
                    item.setPadding(item.getPaddingLeft(), index == 0 ? 0 : betweenMargin,
                            item.getPaddingRight(), item.getPaddingBottom());

                    HwImageView spotView = item.findViewById(AppResources.IdRes.f3);
                    // The spot is hidden only for entries of an end module when the change-log
                    // bean says not to show the end point; every other entry shows it.
                    if ("end".equals(features.get(i).getFeatureModuleType()) && !changeLogBean.isShowEndPoint()) {
                        spotView.setVisibility(View.GONE);
                    } else {
                        spotView.setVisibility(View.VISIBLE);
                    }
                    HwTextView textView = item.findViewById(AppResources.IdRes.N0);
                    HwImageView iconViewTwo = item.findViewById(AppResources.IdRes.c3);
                    //  根据内容不同可以是textView或者隐藏Imageview
                    ConstraintLayout imageLayoutTwo = item.findViewById(AppResources.IdRes.L0);
                    String iconTwo = featureItem.getImgRes();
                    String mimeTypeTwo = featureItem.getType();
                    if (!TextUtils.isEmpty(iconTwo)) {
                        imageLayoutTwo.setVisibility(View.VISIBLE);


                        // The aspect ratio and start margin apply when any module in the whole
                        // list has a non-empty img, not just this one, and anyMatch rescans the
                        // full list for every entry that has an image.
                        if (features.stream().anyMatch(ChangeLogDetailsAdapter::hasImage)) {
                            ConstraintSet set = new ConstraintSet();
                            // 复制之前的约束
                            set.clone(imageLayoutTwo);
                            // 设置宽高比，294dp:170dp
                            set.setDimensionRatio(AppResources.IdRes.B1, "H,294:170");
                            // 应用新约束
                            set.applyTo(imageLayoutTwo);

                            UiAdaptUtils.setMarginStart(imageLayoutTwo, context.getResources().getDimensionPixelSize(AppResources.DimenRes.E1));
                        }

                        // 标题上方间距
                        UiAdaptUtils.setTopMargin(imageLayoutTwo, context.getResources().getDimensionPixelSize(AppResources.DimenRes.n2));
                        // 标题下方间距,如果是最后一个特性，不设置
                        if (index != featureList.size() - 1) {
                            UiAdaptUtils.setBottomMargin(imageLayoutTwo, context.getResources().getDimensionPixelSize(AppResources.DimenRes.h2));
                        }
                        // 设置图片资源
                        UiAdaptUtils.setImageBase64(iconViewTwo, iconTwo, mimeTypeTwo);
                    } else {
                        imageLayoutTwo.setVisibility(View.GONE);
                    }

                    // 显示文本内容
                    UiAdaptUtils.setTextViewAutoLink(textView, context);
                    UiAdaptUtils.setTextViewLineSpacing(textView, context, AppResources.DimenRes.X1);
                    // Every match of the bullet pattern in the content is replaced with nothing
                    // before the text is set; the content must not be null, since the matcher
                    // throws on null input.
                    textView.setText(VersionPatterns.BULLET_PATTERN.matcher(featureItem.getContent()).replaceAll(""));

                    // 将每个条目添加到容器中
                    holder.featureContainer.addView(item);
                }
            }
            // The first row gets no top padding and each later row gets this dimension truncated
            // to an int, so 12.75 px becomes 12.
            int topMargin = (int) context.getResources().getDimension(AppResources.DimenRes.M1);
            holder.contentLayout.setPadding(0, i == 0 ? 0 : topMargin, 0, 0);
        }
        // The base card adapter's bind runs for every holder, after this row's own binding.
        super.onBindViewHolder(viewHolder, i);
    }

    /**
     * Looks up the row's views once, when the holder is created; iconView and imageLayout use the
     * same ids as the inline image views inside each feature entry layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public HwTextView titleView;

        public ConstraintLayout imageLayout;

        public HwImageView iconView;
        public LinearLayout contentLayout;
        public LinearLayout featureContainer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(AppResources.IdRes.H0);
            featureContainer = itemView.findViewById(AppResources.IdRes.M0);

            contentLayout = itemView.findViewById(AppResources.IdRes.i3);
            iconView = itemView.findViewById(AppResources.IdRes.c3);
            imageLayout = itemView.findViewById(AppResources.IdRes.L0);
        }
    }
}
