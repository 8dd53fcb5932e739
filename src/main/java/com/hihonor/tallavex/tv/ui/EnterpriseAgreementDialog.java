/*
 * An agreement dialog whose layout is inflated in the constructor, so callers can set the title,
 * the body text and the positive button's listener before showing it. onCreate only attaches the
 * prepared view. As a CloseDialogsDialog it also dismisses itself on a close_dialogs broadcast
 * while shown. The window type is set to a keyguard dialog before inflation.
 */
package com.hihonor.tallavex.tv.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.hihonor.ouc.R;
import com.hihonor.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.watch.hwbutton.widget.HwButton;
import com.hihonor.uikit.tv.hwscrollbarview.widget.HwScrollbarView;
import com.hihonor.uikit.watch.hwtextview.widget.HwTextView;

import java.util.Objects;

public class EnterpriseAgreementDialog extends CloseDialogsDialog {
    private HwTextView  titleText;

    private HwTextView  tipsText;

    private HwTextView  contentText;

    private HwButton positiveButton;

    private View contentView;

    public EnterpriseAgreementDialog(Context context) {
        super(context, R.style.message_dialog_style);
        Objects.requireNonNull(context);
        Window underWindow = getWindow();
        if (underWindow != null) {
            underWindow.setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        }
        // Inflated with no parent, so the root's layout params take effect only when onCreate
        // calls setContentView.
        contentView = LayoutInflater.from(context).inflate(R.layout.enterprise_agreement_television_dialog,null);
        bindViews();
    }

    private void showContentView() {
        setContentView(contentView);
    }

    private void bindViews() {
        // The title id comes from the androidx.loader R class, not from the app's own R.
        titleText = contentView.findViewById(androidx.loader.R.id.title);
        tipsText = contentView.findViewById(R.id.enterprise_agreement_tips);
        contentText = contentView.findViewById(R.id.content);
        HwScrollView scrollView = contentView.findViewById(R.id.scrollView);
        HwScrollbarView scrollbarView = contentView.findViewById(R.id.scrollbarView);
        positiveButton = contentView.findViewById(R.id.positive_button);
        // Links the custom scroll bar to the scroll view. Initial focus goes to the positive
        // button so the remote's OK key can press it.
        HwScrollbarHelper.bindScrollView(scrollView, scrollbarView);
        positiveButton.requestFocus();
    }

    public void setContentText(String text) {
        // This works before show, because the views were bound in the constructor.
        contentText.setText(text);
    }

    public void setPositiveClickListener(View.OnClickListener listener) {
        // A null listener leaves any earlier listener in place.
        if (listener == null) {
            return;
        }
        positiveButton.setOnClickListener(listener);
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaches the view that was inflated and filled in before show.
        showContentView();
    }
}
