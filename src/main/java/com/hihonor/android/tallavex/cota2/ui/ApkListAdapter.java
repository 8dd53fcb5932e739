package com.hihonor.android.tallavex.cota2.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.cota2.CotaUtils;
import com.hihonor.android.tallavex.cota2.bean.UICotaApkBean;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.util.ThemeColorUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.ouc.R;
import com.hihonor.uikit.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwrecyclerview.card.adapter.HnAbsCardAdapter;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView card adapter that shows the COTA app list and records the user's checkbox choices
 * on the beans themselves. setApkList copies beans into its own list; onBindViewHolder fills an
 * AppViewChildHolder per row, mirrors checkbox clicks into the bean and calls the
 * SaveLayoutListener. Rows with developer, contact, address or description text open a detail
 * dialog on click. cascadeCheck spreads one bean's checked state across its parent/child family
 * and refreshes the list on the main looper.
 */
public class ApkListAdapter extends HnAbsCardAdapter {
    /**
     * Any of the four detail fields equal to this text, ignoring case, is treated as absent.
     */
    private static final String notAvailableText = "N/A";

    private final LayoutInflater layoutInflater;

    /**
     * The adapter owns this list instance; getApkList hands out the same list, so callers read the
     * beans whose checked flags the rows update.
     */
    private List<UICotaApkBean> apkList = new ArrayList<>();

    /**
     * Bound to the main looper so list refreshes posted from cascadeCheck run on the UI thread
     * whatever thread calls it.
     */
    private Handler mainHandler;

    private int startPadding = 0;

    private float iconWidth = 0;

    private int dividerPadding;

    private SaveLayoutListener callback;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param listener 回调函数
     */
    public ApkListAdapter(Context context, SaveLayoutListener listener) {
        super();
        layoutInflater = LayoutInflater.from(context);
        mainHandler = new Handler(Looper.getMainLooper());
        // 框架资源中的边距
        startPadding = ThemeColorUtils.getPixelSize(context, 33620186);
        dividerPadding = ThemeColorUtils.getPixelSize(context, 33620168);
        // Icon width is added to the two framework paddings in getDividerPaddingStart.
        iconWidth = context.getResources().getDimension(R.dimen.cota_apk_icon_width);
        callback = listener;
    }

    // 级联checkbox选择
    private void cascadeCheck(UICotaApkBean apkInfo) {
        // A parent pushes its state to every bean whose parent id equals its app id. A child
        // pushes it to its parent and to all siblings, itself included. Example: unchecking child
        // C of parent P also unchecks P and P's other children.
        if (apkInfo.isParentApk()) {
            for (UICotaApkBean cotaApkBean : apkList) {
                // 有家庭成员
                if (TextUtils.equals(cotaApkBean.getParentId(), apkInfo.getAppId())) {
                    OucLog.info("COTA_OUC", "cascade check child check name =" + cotaApkBean.getPackageName());
                    cotaApkBean.setCheckBoxSelect(apkInfo.isCheckBoxSelect());
                }
            }
        } else {
            String parentId = apkInfo.getParentId();
            for (UICotaApkBean cotaApkBean : apkList) {
                // 有家长和家庭成员
                if (TextUtils.equals(cotaApkBean.getAppId(), parentId)
                    || TextUtils.equals(cotaApkBean.getParentId(), parentId)) {
                    OucLog.info("COTA_OUC",
                        "cascade check other check name =" + cotaApkBean.getPackageName());
                    cotaApkBean.setCheckBoxSelect(apkInfo.isCheckBoxSelect());
                }
            }
        }
        // The refresh is posted rather than called directly so it happens on the main thread after
        // the loop has updated every bean.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public List<UICotaApkBean> getApkList() {
        return apkList;
    }

    /**
     * Beans are copied into the adapter's own list, so later adds or removes on the caller's list
     * do not change the rows; the bean objects themselves are shared.
     */
    public void setApkList(List<UICotaApkBean> list) {
        apkList.clear();
        apkList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getDividerPaddingEnd(int groupPosition) {
        return -1;
    }

    @Override
    protected int getGroupId(int childPosition) {
        // Every row reports group 0, so the base card adapter treats the list as one group.
        return 0;
    }

    @Override
    public int getDividerPaddingStart(int groupPosition) {
        // Sum truncated to int, e.g. padding 16 + icon 40.5 + start 24 gives 80.
        return (int)(dividerPadding + iconWidth + startPadding);
    }

    @Override
    public int getItemCount() {
        return apkList == null ? 0 : apkList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {
        // Only rows created by onCreateViewHolder are bound here; any other holder goes straight
        // to the base class.
        if (vh instanceof AppViewChildHolder) {
            AppViewChildHolder h = (AppViewChildHolder)vh;
            final UICotaApkBean apkBean = apkList.get(position);
            h.nameView.setText(apkBean.getAppName());
            // App type 2 rows hide the size; the version line for them is set in bindVersionInfo.
            if (apkBean.getAppType() == 2) {
                h.sizeView.setVisibility(View.GONE);
            } else {
                h.sizeView.setVisibility(View.VISIBLE);
                h.sizeView.setText(CotaUtils.formatSize(apkBean.getSize()));
            }
            h.iconView.setImageIcon(apkBean.getIcon());
            AppViewChildHolder.bindVersionInfo(h, apkBean);

            h.checkBox.setVisibility(View.VISIBLE);
            // setChecked does not trigger the click listener set below, so restoring a recycled
            // row's state never re-runs the callback.
            h.checkBox.setChecked(apkBean.isCheckBoxSelect());
            // The box is hidden and disabled when the bean's select result is 1 or the COTA
            // download is not yet complete.
            if (apkBean.getSelectResult() == 1 || !CotaManager.isCotaDownloadComplete()) {
                h.checkBox.setEnabled(false);
                h.checkBox.setVisibility(View.INVISIBLE);
            } else {
                h.checkBox.setEnabled(true);
                h.checkBox.setVisibility(View.VISIBLE);
            }

            // A click has already toggled the box, so isChecked gives the new state; it is copied
            // to the bean and onSaveLayoutShow is called on every click.
            h.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v instanceof HwCheckBox) {
                        if (((HwCheckBox)v).isChecked()) {
                            apkBean.setCheckBoxSelect(true);
                        } else {
                            apkBean.setCheckBoxSelect(false);
                        }
                        callback.onSaveLayoutShow();
                        OucLog.info("COTA_OUC",
                            "apk checked  =" + apkBean.getPackageName() + " " + " bolean =" + apkBean
                                .isCheckBoxSelect());
                    }
                }
            });

            // A row is clickable only if at least one detail field is non-empty and not "N/A",
            // which keeps the dialog from opening with no text.
            if ((!TextUtils.isEmpty(apkBean.getDeveloperName())
                && !apkBean.getDeveloperName().equalsIgnoreCase(notAvailableText))
                || (!TextUtils.isEmpty(apkBean.getContact())
                && !apkBean.getContact().equalsIgnoreCase(notAvailableText))
                || (!TextUtils.isEmpty(apkBean.getAddress())
                && !apkBean.getAddress().equalsIgnoreCase(notAvailableText))
                || (!TextUtils.isEmpty(apkBean.getDesc())
                && !apkBean.getDesc().equalsIgnoreCase(notAvailableText))) {
                vh.itemView.setClickable(true);
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Layout inflation uses the application context, while the dialog itself
                        // is built with the clicked view's context.
                        Context context = TallaVexApplication.getContext();
                        View view = LayoutInflater.from(context).inflate(R.layout.cota2_apklist_item_app_diglog, null);

                        HwImageView iconView = (HwImageView)view.findViewById(R.id.app_dialog_image);
                        iconView.setImageDrawable(apkBean.getIcon().loadDrawable(v.getContext()));

                        HwTextView titleView = (HwTextView)view.findViewById(R.id.app_dialog_title);
                        titleView.setText(apkBean.getAppName());
                        String address = apkBean.getAddress();
                        String contact = apkBean.getContact();
                        String developer = apkBean.getDeveloperName();
                        String description = apkBean.getDesc();

                        // Lines are added in order developer, contact, address, description; the
                        // first three end with a newline. Example: only developer and contact give
                        // "developer\ncontact\n" before trimming.
                        String content = "";
                        if (!TextUtils.isEmpty(developer) && !notAvailableText.equalsIgnoreCase(developer)) {
                            content += context.getString(R.string.Cota2_app_developer, developer) + "\n";
                        }
                        if (!TextUtils.isEmpty(contact) && !notAvailableText.equalsIgnoreCase(contact)) {
                            content += context.getString(R.string.Cota2_app_contact, contact) + "\n";
                        }
                        if (!TextUtils.isEmpty(address) && !notAvailableText.equalsIgnoreCase(address)) {
                            content += context.getString(R.string.Cota2_app_address, address) + "\n";
                        }
                        if (!TextUtils.isEmpty(description) && !notAvailableText.equalsIgnoreCase(description)) {
                            content += context.getString(R.string.Cota2_app_description, description);
                        }
                        // Drops the trailing newline left when description is absent; content is
                        // non-empty here because the row was only made clickable when some field
                        // qualified.
                        if (content.charAt(content.length() - 1) == '\n') {
                            content = content.substring(0, content.length() - 1);
                        }
                        HwTextView contentView = (HwTextView)view.findViewById(R.id.app_dialog_text);
                        contentView.setText(content);

                        contentView.setVerticalScrollBarEnabled(false);
                        contentView.setMovementMethod(new ScrollingMovementMethod());

                        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                        builder.setView(view);
                        // The positive button only dismisses the dialog.
                        builder.setPositiveButton(R.string.accessory_sure,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                        // For app type 2 the dialog is built but never shown.
                        if (apkBean.getAppType() != 2) {
                            builder.show();
                        }
                    }
                });
            } else {
                // A recycled holder may still carry a listener from an earlier row; turning clicks
                // off stops it from opening that row's dialog.
                vh.itemView.setClickable(false);
            }
        }
        // Base card adapter binding runs after the row content is set, for every holder type.
        super.onBindViewHolder(vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.cota2_apklist_item_app, parent, false);
        return new AppViewChildHolder(view);
    }

    /**
     * Static accessor exposing an adapter's SaveLayoutListener to other code in this package.
     */
    static SaveLayoutListener getCallback(ApkListAdapter instance) {
        return instance.callback;
    }

}
