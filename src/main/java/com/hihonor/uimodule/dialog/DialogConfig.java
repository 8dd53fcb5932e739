package com.hihonor.uimodule.dialog;

import android.view.View;

/**
 * 弹框的配置文件，分为类型，标题，副标题，正按钮，负按钮，中间按钮
 *
 */
public class DialogConfig {
    /**
     * 对话框的类型
     */

    private int type = 0;

    /**
     * 对话框的正副标题
     */
    private String title = "";
    /**
     * Every text field defaults to an empty string rather than null, so getters return "" until
     * set; setters accept null and store it as given.
     */
    private String subtitle = "";

    private String negativeText = "";
    private String positiveText = "";
    private String neutralText = "";

    /**
     * Stays null until setContentView is called.
     */
    private View contentView;

    /**
     * 返回当前弹窗类型的值
     *
     * @return dialog type
     */
    public int getType() {
        return type;
    }

    /**
     * 获取副标题
     *
     * @return Subtittle
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * 获取正按钮的文字内容
     *
     * @return 正按钮的文字内容
     */
    public String getPositiveText() {
        return positiveText;
    }

    /**
     * 获取中间按钮的文字内容
     *
     * @return 中间按钮的文字内容
     */
    public String getNeutralText() {
        return neutralText;
    }

    /**
     * 获取负按钮的文字内容
     *
     * @return 负按钮的文字内容
     */
    public String getNegativeText() {
        return negativeText;
    }

    /**
     * 获取标题
     *
     * @return 标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 获取已创建的View并附加到对话窗口
     *
     * @return View contentView
     */
    public View getContentView() {
        return contentView;
    }

    /**
     * setType设置弹窗类型
     *
     * @param type 弹窗类型
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * 弹框副标题
     *
     * @param subtitle 弹框副标题
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * 正按钮的文字内容
     *
     * @param positiveText 正按钮的文字内容
     */
    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    /**
     * 中间按钮的文字内容
     *
     * @param neutralText 中间按钮的文字内容
     */
    public void setNeutralText(String neutralText) {
        this.neutralText = neutralText;
    }

    /**
     * 设置弹窗的取消标题
     *
     * @param negativeText 取消标题参数
     */
    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    /**
     * 设置弹窗的标题
     *
     * @param title 传入标题参数
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 设置要附加到对话框到View布局
     *
     * @param contentView 要附加到对话框到View布局
     */
    public void setContentView(View contentView) {
        this.contentView = contentView;
    }
}
