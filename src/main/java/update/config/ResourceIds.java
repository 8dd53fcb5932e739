/*
 * Maps the nps-prefixed survey resources from R into nested holder classes grouped by resource
 * type, under the names the survey code uses. Every field is a static final copy of one R entry,
 * so the class holds no state. Changing a resource means changing only the right-hand side here.
 * Field names mix styles and do not always spell the resource name, so look up the target here
 * instead of guessing it from the field name.
 */
package update.config;

/**
 * The survey screens' resources under the names their code uses.
 */
public final class ResourceIds {
    private ResourceIds() {
    }

    public static final class AnimRes {
        public static final int shake = R.anim.nps_shake;
    }

    /**
     * A pair of counter colours, one normal and one for over the limit.
     */
    public static final class ColorRes {
        public static final int counter_normal = R.color.nps_counter_normal;
        public static final int counter_over_limit = R.color.nps_counter_over_limit;
    }

    /**
     * Star question spacing comes in two values, with and without a remark.
     */
    public static final class DimenIds {
        public static final int invite_desc_margin = R.dimen.nps_invite_desc_margin;
        public static final int star_bar_padding_top = R.dimen.nps_star_bar_padding_top;
        public static final int star_bottom_spacing = R.dimen.nps_star_bottom_spacing;
        public static final int star_bottom_spacing_with_remark = R.dimen.nps_star_bottom_spacing_with_remark;
    }

    /**
     * View ids. The NPS_ names point to the nps-prefixed ids of the privacy, web, loading and
     * error screens. Most lower-case names keep the spelling of their ids.
     */
    public static final class IdRes {
        public static final int BACK_BUTTON = R.id.nps_back_button;
        public static final int CUSTOM_CONTAINER = R.id.nps_custom_container;
        public static final int NPS_AGREE_BTN_ID = R.id.nps_agree;
        public static final int NPS_DISAGREE_BTN_ID = R.id.nps_disagree;
        public static final int NPS_ERROR_LAYOUT_ID = R.id.nps_error_layout;
        public static final int NPS_FAILURE_LAYOUT_ID = R.id.nps_failure_layout;
        public static final int NPS_KNOW_BTN_ID = R.id.nps_know;
        public static final int NPS_LOADING_LAYOUT_ID = R.id.nps_loading_layout;
        public static final int NPS_PRIVACY_CONTENT_ID = R.id.nps_privacy_content;
        public static final int NPS_PROGRESS_BAR_ID = R.id.nps_progress_bar;
        public static final int NPS_WEB_CONTAINER_ID = R.id.nps_web_container;
        public static final int NPS_WEB_VIEW_ID = R.id.nps_web_view;
        public static final int TITLE_TEXT = R.id.nps_title_text;
        /**
         * check_box and most fields below map to ids without the nps prefix.
         */
        public static final int check_box = R.id.check_box;
        public static final int counter_text = R.id.counter_text;
        public static final int feedback_container = R.id.feedback_container;
        public static final int feedback_edit = R.id.feedback_edit;
        public static final int first_option = R.id.first_option;
        public static final int head_view = R.id.head_view;
        public static final int invite_primary_button = R.id.invite_primary_button;
        public static final int invite_secondary_button = R.id.invite_secondary_button;
        public static final int invite_start_desc = R.id.invite_start_desc;
        /**
         * The field name differs from the id it holds, option_list_view.
         */
        public static final int optionListView = R.id.option_list_view;
        public static final int option_group = R.id.option_group;
        public static final int option_list = R.id.option_list;
        public static final int option_name = R.id.option_name;
        /**
         * A view id. StringIds has a field with the same name that holds a string id.
         */
        public static final int privacyText = R.id.privacy_text;
        public static final int radio_button = R.id.radio_button;
        public static final int rate_bar = R.id.rate_bar;
        public static final int second_option = R.id.second_option;
        public static final int star_bottom_container = R.id.star_bottom_container;
        public static final int star_container = R.id.star_container;
        public static final int star_remark = R.id.star_remark;
        public static final int title_text = R.id.title_text;
    }

    /**
     * Question layouts come in pairs, one standalone and one for use inside a group, such as
     * feedbackLayout and feedbackLayoutWithGroup.
     */
    public static final class LayoutRes {
        public static final int ACTION_BAR_LAYOUT = R.layout.nps_action_bar;
        public static final int activityNpsPrivacy = R.layout.activity_nps_privacy;
        public static final int activityNpsPrivacyWeb = R.layout.activity_nps_privacy_web;
        public static final int activity_survey_invite = R.layout.activity_survey_invite;
        public static final int choiceLayout = R.layout.nps_choice_question;
        public static final int choiceLayoutWithGroup = R.layout.nps_choice_question_group;
        public static final int feedbackLayout = R.layout.nps_feedback_question;
        public static final int feedbackLayoutWithGroup = R.layout.nps_feedback_question_group;
        public static final int matrix_question_item = R.layout.matrix_question_item;
        public static final int option_item = R.layout.option_item;
        public static final int single_choice_question = R.layout.single_choice_question;
        public static final int single_choice_question_group = R.layout.single_choice_question_group;
        public static final int star_question = R.layout.star_question;
        public static final int star_question_group = R.layout.star_question_group;
    }

    public static final class ResDrawable {
        public static final int NAV_ICON = R.drawable.nps_nav_icon;
        public static final int feedback_bg_active = R.drawable.nps_feedback_bg_active;
        public static final int feedback_bg_default = R.drawable.nps_feedback_bg_default;
        public static final int feedback_input_bg = R.drawable.nps_feedback_input_bg;
        public static final int feedback_input_bg_overflow = R.drawable.nps_feedback_input_bg_overflow;
        /**
         * Holds the same drawable as NAV_ICON, so changing that resource changes both.
         */
        public static final int homeAsUpIndicator = R.drawable.nps_nav_icon;
    }

    public static final class StringIds {
        public static final int boldFontFamily = R.string.nps_bold_font_family;
        public static final int cancelText = R.string.nps_cancel;
        public static final int confirmText = R.string.nps_confirm;
        public static final int counter_format = R.string.nps_counter_format;
        public static final int exitMessage = R.string.nps_exit_message;
        public static final int exit_survey_message = R.string.nps_exit_survey_message;
        public static final int exit_survey_negative = R.string.nps_exit_survey_negative;
        public static final int exit_survey_positive = R.string.nps_exit_survey_positive;
        public static final int invite_primary_text = R.string.nps_invite_primary_text;
        public static final int privacyText = R.string.nps_privacy_text;
        /**
         * A separate string from privacyText, under its own resource name.
         */
        public static final int privacyTextDr3 = R.string.nps_privacy_text_dr3;
        public static final int star_remark_format = R.string.nps_star_remark_format;
        public static final int submitConfirmText = R.string.nps_submit_confirm;
    }

    public static final class StyleRes {
        /**
         * The one style entry the survey code uses for bold text.
         */
        public static final int BOLD_TEXT_APPEARANCE = R.style.NpsBoldText;
    }
}
