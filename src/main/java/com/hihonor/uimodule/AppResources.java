/*
 * Maps each resource the UI module's views use to a constant, with one nested holder class per
 * resource kind. Every field copies the matching R field, so code reads a resource as
 * AppResources.KindRes.name instead of through R, and pointing a role at another resource means
 * editing one line here. The holders have private constructors and only static fields. Resource
 * ids are generated by the build and can change between builds, so these values belong in lookups
 * at run time, not in saved state.
 */
package com.hihonor.uimodule;

/**
 * Names of the resources the UI module uses, kept apart from R so that the code names them by role.
 * Each constant is the id of the resource of the same role in the app's resources.
 */
public final class AppResources {
    /**
     * Private, so the class is used only through its nested holders.
     */
    private AppResources() {
    }

    /** Layout resources. */
    public static final class LayoutRes {
        /**
         * Each value is an id to pass to LayoutInflater.inflate or setContentView. The holder
         * itself is never created.
         */
        private LayoutRes() {
        }

        /**
         * E, G, M, N and O keep their short names and point at the change log detail and feature
         * items, the highlight item and card, and the carousel page. The other fields carry the
         * layout's own name.
         */
        public static final int E = R.layout.changelog_details_item;
        public static final int G = R.layout.changelog_feature_item;
        public static final int M = R.layout.highlight_item;
        public static final int N = R.layout.highlight_card_item;
        public static final int O = R.layout.carousel_page_item;
        public static final int carousel_indicator_view = R.layout.carousel_indicator_view;
        public static final int changelog_item = R.layout.changelog_item;
        public static final int feature_detail = R.layout.feature_detail;
        public static final int feature_page = R.layout.feature_page;
        public static final int general_display_view = R.layout.general_display_view;
        public static final int hn_progress_button = R.layout.hn_progress_button;
    }

    /** Id resources. */
    public static final class IdRes {
        /**
         * View ids for findViewById within the inflated layouts. An id finds a view only in a
         * hierarchy that contains it; otherwise the lookup returns null.
         */
        private IdRes() {
        }

        /**
         * The short names from B1 to N0, and c3, f3 and i3 further down, point at highlight and
         * change log views. The other fields repeat the id's own name, so a search for the id name
         * finds them.
         */
        public static final int B1 = R.id.highlight_card;
        public static final int C1 = R.id.highlight_image;
        public static final int D1 = R.id.highlight_subtitle;
        public static final int E1 = R.id.highlight_feature_container;
        public static final int F1 = R.id.highlight_title;
        public static final int H0 = R.id.changelog_item_title;
        public static final int L0 = R.id.changelog_image_layout;
        public static final int M0 = R.id.changelog_feature_container;
        public static final int N0 = R.id.changelog_feature_text;
        public static final int accessory_layout = R.id.accessory_layout;
        public static final int arrow_icon = R.id.arrow_icon;
        public static final int arrow_text = R.id.arrow_text;
        public static final int arrow_view = R.id.arrow_view;
        public static final int bottom_layout = R.id.bottom_layout;
        public static final int c3 = R.id.changelog_icon;
        public static final int card_view = R.id.card_view;
        public static final int carousel_page_indicator = R.id.carousel_page_indicator;
        public static final int carousel_view_pager = R.id.carousel_view_pager;
        public static final int changelog_content = R.id.changelog_content;
        public static final int changelog_layout = R.id.changelog_layout;
        public static final int changelog_title = R.id.changelog_title;
        public static final int click_layout = R.id.click_layout;
        public static final int column_layout = R.id.column_layout;
        public static final int column_status_text = R.id.column_status_text;
        public static final int content_layout = R.id.content_layout;
        public static final int cota_layout = R.id.cota_layout;
        public static final int cota_logo = R.id.cota_logo;
        public static final int cota_split_text = R.id.cota_split_text;
        public static final int custom_container = R.id.custom_container;
        public static final int divider = R.id.divider;
        public static final int f3 = R.id.changelog_spot;
        public static final int feature_label = R.id.feature_label;
        public static final int feature_layout = R.id.feature_layout;
        public static final int feature_title_tips = R.id.feature_title_tips;
        public static final int feature_update_introduce = R.id.feature_update_introduce;
        public static final int feature_update_introduce_content = R.id.feature_update_introduce_content;
        public static final int header_layout = R.id.header_layout;
        public static final int i3 = R.id.changelog_content_layout;
        public static final int magic_os_icon = R.id.magic_os_icon;
        public static final int new_version_icon = R.id.new_version_icon;
        public static final int new_version_layout = R.id.new_version_layout;
        public static final int new_version_title = R.id.new_version_title;
        public static final int progress_button = R.id.progress_button;
        public static final int progress_status_layout = R.id.progress_status_layout;
        public static final int progress_status_text = R.id.progress_status_text;
        public static final int search_layout = R.id.search_layout;
        public static final int search_text = R.id.search_text;
        public static final int size_text = R.id.size_text;
        public static final int status_layout = R.id.status_layout;
        public static final int status_text = R.id.status_text;
        public static final int turn_ball_stub = R.id.turn_ball_stub;
        public static final int turn_ball_view = R.id.turn_ball_view;
        public static final int versionCotaTitle = R.id.versionCotaTitle;
        public static final int versionHotaTitle = R.id.versionHotaTitle;
        public static final int versionLayout = R.id.versionLayout;
        public static final int versionTitle = R.id.versionTitle;
        public static final int version_layout = R.id.version_layout;
        public static final int version_name_text = R.id.version_name_text;
        public static final int version_split_text = R.id.version_split_text;
    }

    /** String resources. */
    public static final class StringRes {
        /**
         * String ids to resolve with getString or getText when the text is shown, so the text
         * follows the current locale.
         */
        private StringRes() {
        }

        /**
         * Every R name here has a ui_ prefix that the field name drops. installFailText is the one
         * camel-case field, and CHANNEL_NAME is the one upper-case field.
         */
        public static final int CHANNEL_NAME = R.string.ui_channel_name;
        public static final int arrow_text_default = R.string.ui_arrow_text_default;
        public static final int arrow_text_new_version = R.string.ui_arrow_text_new_version;
        public static final int close = R.string.ui_close;
        public static final int download_failed_message = R.string.ui_download_failed_message;
        public static final int feature_label_format = R.string.ui_feature_label_format;
        public static final int installFailText = R.string.ui_install_fail_text;
        public static final int install_failed_message = R.string.ui_install_failed_message;
        public static final int progress_complete = R.string.ui_progress_complete;
        public static final int progress_downloading = R.string.ui_progress_downloading;
        public static final int progress_failed = R.string.ui_progress_failed;
        public static final int progress_installing = R.string.ui_progress_installing;
        public static final int progress_paused = R.string.ui_progress_paused;
        public static final int progress_retry = R.string.ui_progress_retry;
        public static final int progress_text = R.string.ui_progress_text;
        public static final int progress_waiting = R.string.ui_progress_waiting;
        public static final int status_default = R.string.ui_status_default;
        public static final int status_new_version = R.string.ui_status_new_version;
        public static final int title_tips = R.string.ui_title_tips;
        public static final int update_introduce = R.string.ui_update_introduce;
    }

    /** Dimen resources. */
    public static final class DimenRes {
        /**
         * Dimension ids, not sizes. getDimensionPixelSize or getDimension gives the value in
         * pixels for the current display density.
         */
        private DimenRes() {
        }

        /**
         * The short-named fields cover the change log image and item margins, the carousel text
         * sizes, and the highlight margin and height. Every R name carries the ui_ prefix.
         */
        public static final int E1 = R.dimen.ui_changelog_image_margin_start;
        public static final int G1 = R.dimen.ui_carousel_subtitle_size;
        public static final int I1 = R.dimen.ui_highlight_margin_small;
        public static final int M1 = R.dimen.ui_changelog_item_margin_top;
        public static final int P1 = R.dimen.ui_carousel_title_size;
        public static final int X1 = R.dimen.ui_changelog_text_line_spacing;
        public static final int arrow_text_padding_start = R.dimen.ui_arrow_text_padding_start;
        public static final int c2 = R.dimen.ui_changelog_image_margin_bottom;
        public static final int carousel_page_padding = R.dimen.ui_carousel_page_padding;
        public static final int changeLogChildMarginTop = R.dimen.ui_changeLogChildMarginTop;
        public static final int changeViewMaxHeight = R.dimen.ui_changeViewMaxHeight;
        public static final int changelog_line_spacing = R.dimen.ui_changelog_line_spacing;
        public static final int e2 = R.dimen.ui_changelog_between_margin;
        public static final int h2 = R.dimen.ui_changelog_second_image_margin_bottom;
        public static final int n2 = R.dimen.ui_changelog_second_image_margin_top;
        public static final int searchExpandTopMargin = R.dimen.ui_searchExpandTopMargin;
        public static final int u1 = R.dimen.ui_changelog_image_margin_top;
        public static final int version_max_width_margin = R.dimen.ui_version_max_width_margin;
        public static final int y1 = R.dimen.ui_highlight_feature_height;
    }

    /** Drawable resources. */
    public static final class DrawableRes {
        /**
         * Drawable ids to load with getDrawable or setImageResource. Every R name carries the ui_
         * prefix that the field names drop.
         */
        private DrawableRes() {
        }

        public static final int base_value = R.drawable.ui_base_value;
        public static final int cota_logo_background = R.drawable.ui_cota_logo_background;
        public static final int fj = R.drawable.ui_image_placeholder;
        public static final int ic_back = R.drawable.ui_ic_back;
        public static final int ri = R.drawable.ui_carousel_blank;
    }

    /** Color resources. */
    public static final class ColorRes {
        /**
         * A color id. Context.getColor resolves it against the current theme, so look the color up
         * again after a configuration change rather than keeping the int from before.
         */
        private ColorRes() {
        }

        public static final int appbar_background = R.color.ui_appbar_background;
    }

    /** Styleable resources. */
    public static final class StyleableRes {
        /**
         * Attribute tables for custom views, to pass to obtainStyledAttributes when a view reads
         * its XML attributes.
         */
        private StyleableRes() {
        }

        /**
         * Each int[] is the attribute set a view passes to obtainStyledAttributes, and each
         * Name_attribute int is an index into the TypedArray that call returns, as in
         * getDimension(ArcRelativeLayout_cornerRadius, 0f). An index is valid only with its own
         * array. The field is the same array object R holds, not a copy, so its items are only
         * read.
         */
        public static final int[] ArcRelativeLayout = R.styleable.ArcRelativeLayout;
        public static final int ArcRelativeLayout_cornerRadius = R.styleable.ArcRelativeLayout_cornerRadius;
        public static final int[] CarouselIndicatorView = R.styleable.CarouselIndicatorView;
        public static final int CarouselIndicatorView_indicatorMargin = R.styleable.CarouselIndicatorView_indicatorMargin;
        public static final int CarouselIndicatorView_indicatorVisible = R.styleable.CarouselIndicatorView_indicatorVisible;
        public static final int CarouselIndicatorView_padding = R.styleable.CarouselIndicatorView_padding;
        public static final int CarouselIndicatorView_showIndicator = R.styleable.CarouselIndicatorView_showIndicator;
        public static final int[] GeneralDisplayView = R.styleable.GeneralDisplayView;
        public static final int GeneralDisplayView_is_new_page = R.styleable.GeneralDisplayView_is_new_page;
    }

    /** Animator resources. */
    public static final class AnimatorIds {
        /**
         * Animator ids for AnimatorInflater.loadAnimator. Each load returns a new animator, so one
         * id can drive several views at once.
         */
        private AnimatorIds() {
        }

        public static final int fadeIn = R.animator.ui_fade_in;
        public static final int fadeOut = R.animator.ui_fade_out;
    }

    /** Interpolator resources. */
    public static final class InterpolatorIds {
        /**
         * Interpolator id for AnimationUtils.loadInterpolator, to set on an animator such as one
         * loaded from AnimatorIds.
         */
        private InterpolatorIds() {
        }

        public static final int tertiary = R.interpolator.ui_tertiary;
    }
}
