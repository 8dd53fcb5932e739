/*
 * Gathers the Android resource ids used by the resource-update screens and notifications into one
 * constant holder, with one nested class per resource kind: color, dimen, drawable, id, layout,
 * string and xml. Each field copies the matching R value under the name the calling code uses. For
 * colors, dimens, drawables, layouts, strings and xml, the R name carries a res_ prefix that the
 * field name drops; ids are taken from R.id without that prefix. Nothing is computed or held at
 * run time beyond these ints, so renaming or removing a resource breaks compilation here rather
 * than at each call site.
 */
package com.hihonor.dataupdate;

import com.hihonor.ouc.R;

/**
 * The resources of the resource-update screens and notifications, by the names the code uses.
 */
public final class ResUpdateResources {
    /**
     * The private constructor keeps the holder from being instantiated; every member is static and
     * is reached as, for example, ResUpdateResources.StringRes.button_download.
     */
    private ResUpdateResources() {
    }

    /** color resources */
    public static final class ColorRes {
        public static final int dialog_negative_text = R.color.res_dialog_negative_text;
        public static final int dialog_positive_text = R.color.res_dialog_positive_text;
        public static final int page_background = R.color.res_page_background;

        /**
         * Every nested holder repeats a private constructor so that none of them can be
         * instantiated either.
         */
        private ColorRes() {
        }
    }

    /** dimen resources */
    public static final class DimenRes {
        /**
         * These are dimension resource ids, not pixel values; a caller must convert them through
         * its Resources before using them as padding, text size or margin.
         */
        public static final int change_log_horizontal_padding = R.dimen.res_change_log_horizontal_padding;
        public static final int change_log_text_size = R.dimen.res_change_log_text_size;
        public static final int engineer_code_last_item_margin_bottom = R.dimen.res_engineer_code_last_item_margin_bottom;

        private DimenRes() {
        }
    }

    /** drawable resources */
    public static final class DrawableRes {
        /**
         * These are drawable ids only; ic_expand and ic_collapse are separate resources, so
         * showing one state or the other means setting the matching id on the view.
         */
        public static final int ic_collapse = R.drawable.res_ic_collapse;
        public static final int ic_expand = R.drawable.res_ic_expand;
        public static final int ic_settings = R.drawable.res_ic_settings;

        private DrawableRes() {
        }
    }

    /** id resources */
    public static final class IdRes {
        /**
         * The field name BLUR_PATTERN differs from the resource it points to,
         * R.id.blur_base_pattern; search usages by the field name, and the layout XML by the R
         * name.
         */
        public static final int BLUR_PATTERN = R.id.blur_base_pattern;
        public static final int action_button = R.id.action_button;
        public static final int bottom_bar = R.id.bottom_bar;
        public static final int empty_layout = R.id.empty_layout;
        public static final int engineer_code_container = R.id.engineer_code_container;
        public static final int engineer_code_description = R.id.engineer_code_description;
        public static final int engineer_code_list = R.id.engineer_code_list;
        public static final int engineer_code_title = R.id.engineer_code_title;
        public static final int item_change_log_text = R.id.item_change_log_text;
        public static final int item_expand_icon = R.id.item_expand_icon;
        public static final int item_expand_layout = R.id.item_expand_layout;
        public static final int item_progress_button = R.id.item_progress_button;
        public static final int item_size_text = R.id.item_size_text;
        public static final int item_title_text = R.id.item_title_text;
        public static final int item_uninstall_button = R.id.item_uninstall_button;
        /**
         * loading_layout, loading_progress and empty_layout are separate view ids; each must exist
         * in the layout where the caller looks it up, or findViewById returns null.
         */
        public static final int loading_layout = R.id.loading_layout;
        public static final int loading_progress = R.id.loading_progress;
        public static final int progress_text = R.id.progress_text;
        public static final int recycler_view = R.id.recycler_view;
        public static final int settings_fragment_container = R.id.settings_fragment_container;
        /**
         * toolbar maps to R.id.blur_toolbar, not R.id.toolbar, so a layout must declare the view
         * with the blur_toolbar id for lookups through this field to find it.
         */
        public static final int toolbar = R.id.blur_toolbar;

        private IdRes() {
        }
    }

    /** layout resources */
    public static final class LayoutRes {
        /**
         * These are layout ids for inflation; CARD_SWITCH_PREFERENCE is the one upper-case name in
         * this group and points to res_card_switch_preference.
         */
        public static final int CARD_SWITCH_PREFERENCE = R.layout.res_card_switch_preference;
        public static final int activity_engineer_code = R.layout.res_activity_engineer_code;
        public static final int activity_res_settings = R.layout.res_activity_res_settings;
        public static final int activity_resource_main = R.layout.res_activity_resource_main;
        public static final int dialog_progress = R.layout.res_dialog_progress;
        public static final int item_engineer_code = R.layout.res_item_engineer_code;
        public static final int item_resource = R.layout.res_item_resource;
        public static final int item_title = R.layout.res_item_title;

        private LayoutRes() {
        }
    }

    /** string resources */
    public static final class StringRes {
        /**
         * String ids mix upper-case constants with camel-case and snake-case names, but each still
         * maps one-to-one onto a res_-prefixed R.string entry, so the naming style carries no
         * meaning in code.
         */
        public static final int AUTO_DOWNLOAD_SWITCH_TITLE = R.string.res_auto_download_switch_title;
        public static final int CLOSE_AUTO_DOWNLOAD_CANCEL = R.string.res_close_auto_download_cancel;
        public static final int CLOSE_AUTO_DOWNLOAD_CONFIRM = R.string.res_close_auto_download_confirm;
        public static final int CLOSE_AUTO_DOWNLOAD_MESSAGE = R.string.res_close_auto_download_message;
        public static final int CLOSE_AUTO_DOWNLOAD_TITLE = R.string.res_close_auto_download_title;
        public static final int RES_AUTO_DETAIL_TITLE = R.string.res_auto_detail_title;
        public static final int button_download = R.string.res_button_download;
        public static final int button_installing = R.string.res_button_installing;
        public static final int button_pending = R.string.res_button_pending;
        public static final int button_redownload = R.string.res_button_redownload;
        public static final int button_waiting = R.string.res_button_waiting;
        public static final int cancelActionText = R.string.res_cancel_action_text;
        public static final int cancel_all = R.string.res_cancel_all;
        public static final int cancel_update = R.string.res_cancel_update;
        public static final int cancel_update_message = R.string.res_cancel_update_message;
        public static final int cancellableProgressNameTitle = R.string.res_cancellable_progress_name_title;
        public static final int cancellableProgressTitle = R.string.res_cancellable_progress_title;
        public static final int continueActionText = R.string.res_continue_action_text;
        public static final int continue_update = R.string.res_continue_update;
        public static final int dataNetworkTitle = R.string.res_data_network_title;
        public static final int defaultExecuteName = R.string.res_default_execute_name;
        public static final int defaultProgressTitle = R.string.res_default_progress_title;
        public static final int default_model_name = R.string.res_default_model_name;
        public static final int dialog_cancel = R.string.res_dialog_cancel;
        public static final int dialog_confirm_uninstall = R.string.res_dialog_confirm_uninstall;
        public static final int downloadFailText = R.string.res_download_fail_text;
        public static final int downloadRemindText = R.string.res_download_remind_text;
        public static final int infoActionText = R.string.res_info_action_text;
        public static final int installSuccessText = R.string.res_install_success_text;
        public static final int install_dialog_cancel = R.string.res_install_dialog_cancel;
        public static final int install_dialog_confirm = R.string.res_install_dialog_confirm;
        public static final int install_dialog_message = R.string.res_install_dialog_message;
        public static final int installing_cannot_cancel = R.string.res_installing_cannot_cancel;
        public static final int noNetworkTitle = R.string.res_no_network_title;
        public static final int no_change_log = R.string.res_no_change_log;
        public static final int no_pending_update = R.string.res_no_pending_update;
        public static final int pausedTitle = R.string.res_paused_title;
        public static final int progressNameTitle = R.string.res_progress_name_title;
        public static final int progressTitle = R.string.res_progress_title;
        public static final int progress_cancelling = R.string.res_progress_cancelling;
        public static final int progress_loading = R.string.res_progress_loading;
        public static final int setNetworkActionText = R.string.res_set_network_action_text;
        public static final int settings_description = R.string.res_settings_description;
        public static final int settings_title = R.string.res_settings_title;
        public static final int spaceActionText = R.string.res_space_action_text;
        public static final int spaceNotEnoughText = R.string.res_space_not_enough_text;
        public static final int substName = R.string.res_subst_name;
        public static final int title_installed = R.string.res_title_installed;
        public static final int title_updatable = R.string.res_title_updatable;
        public static final int uninstall_confirm_default = R.string.res_uninstall_confirm_default;
        public static final int uninstall_confirm_not_updating = R.string.res_uninstall_confirm_not_updating;
        public static final int uninstall_confirm_updating = R.string.res_uninstall_confirm_updating;
        public static final int uninstall_success_toast = R.string.res_uninstall_success_toast;
        public static final int updateActionText = R.string.res_update_action_text;
        public static final int update_all_listed_size = R.string.res_update_all_listed_size;
        public static final int update_all_size = R.string.res_update_all_size;

        private StringRes() {
        }
    }

    /** xml resources */
    public static final class XmlRes {
        /**
         * This R.xml id is an int handle like every field here; the XML it names is read only when
         * a caller passes the id to a resource-loading API.
         */
        public static final int PREFERENCES = R.xml.res_preferences;

        private XmlRes() {
        }
    }
}
