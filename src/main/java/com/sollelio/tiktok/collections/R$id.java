/*
 * Supplies 127 named int constants, consecutive from 2131362287 to 2131362413 in declaration
 * order, with no methods besides a private constructor. The values form one unbroken run, so a
 * field's value equals the first value plus its zero-based position. Several names match fields in
 * other classes of this package, such as mbridge_bt_container in R$layout, yet hold different
 * values, so the class qualifier decides which number a caller gets.
 */
package com.sollelio.tiktok.collections;

/**
 * All fields are compile-time constants, and javac inlines their literals into readers. A changed
 * value therefore reaches another class only after that class is recompiled.
 */
public final class R$id {
    /**
     * The run starts at 2131362287. The final field, mbridge_windwv_content_rl, sits 126
     * declarations later at 2131362287 + 126 = 2131362413.
     */
    public static final int mbridge_bottom_finger_bg = 2131362287;
    public static final int mbridge_bottom_icon_iv = 2131362288;
    public static final int mbridge_bottom_item_rl = 2131362289;
    public static final int mbridge_bottom_iv = 2131362290;
    public static final int mbridge_bottom_play_bg = 2131362291;
    public static final int mbridge_bottom_ration = 2131362292;
    public static final int mbridge_bottom_title_tv = 2131362293;
    /**
     * Here mbridge_bt_container is 2131362294, while the same name in R$layout is 2131558525.
     * Mixing the two up passes a number from the other class's range.
     */
    public static final int mbridge_bt_container = 2131362294;
    public static final int mbridge_bt_container_root = 2131362295;
    public static final int mbridge_center_view = 2131362296;
    public static final int mbridge_choice_frl = 2131362297;
    public static final int mbridge_choice_one_countdown_tv = 2131362298;
    public static final int mbridge_cloud_view = 2131362299;
    public static final int mbridge_cta_layout = 2131362300;
    public static final int mbridge_ec_layout_center = 2131362301;
    public static final int mbridge_ec_layout_top = 2131362302;
    /**
     * The mbridge_full_ fields form one block of 13 values, 2131362303 to 2131362315.
     */
    public static final int mbridge_full_animation_content = 2131362303;
    public static final int mbridge_full_animation_player = 2131362304;
    public static final int mbridge_full_iv_close = 2131362305;
    public static final int mbridge_full_pb_loading = 2131362306;
    public static final int mbridge_full_player_parent = 2131362307;
    public static final int mbridge_full_rl_close = 2131362308;
    public static final int mbridge_full_rl_playcontainer = 2131362309;
    public static final int mbridge_full_tv_display_content = 2131362310;
    public static final int mbridge_full_tv_display_description = 2131362311;
    public static final int mbridge_full_tv_display_icon = 2131362312;
    public static final int mbridge_full_tv_display_title = 2131362313;
    public static final int mbridge_full_tv_feeds_star = 2131362314;
    public static final int mbridge_full_tv_install = 2131362315;
    /**
     * The mbridge_iv_ fields run from mbridge_iv_adbanner at 2131362316 through mbridge_iv_vastok
     * at 2131362331, sixteen values in all.
     */
    public static final int mbridge_iv_adbanner = 2131362316;
    public static final int mbridge_iv_adbanner_bg = 2131362317;
    public static final int mbridge_iv_appicon = 2131362318;
    public static final int mbridge_iv_close = 2131362319;
    public static final int mbridge_iv_flag = 2131362320;
    public static final int mbridge_iv_icon = 2131362321;
    public static final int mbridge_iv_iconbg = 2131362322;
    public static final int mbridge_iv_link = 2131362323;
    public static final int mbridge_iv_logo = 2131362324;
    public static final int mbridge_iv_pause = 2131362325;
    public static final int mbridge_iv_play = 2131362326;
    public static final int mbridge_iv_playend_pic = 2131362327;
    public static final int mbridge_iv_sound = 2131362328;
    public static final int mbridge_iv_sound_animation = 2131362329;
    public static final int mbridge_iv_vastclose = 2131362330;
    public static final int mbridge_iv_vastok = 2131362331;
    /**
     * mbridge_layout_bottomLayout has a capital L inside the name. Java identifiers are
     * case-sensitive, so callers must match it exactly.
     */
    public static final int mbridge_layout_bottomLayout = 2131362332;
    public static final int mbridge_ll_loading = 2131362333;
    public static final int mbridge_ll_playerview_container = 2131362334;
    public static final int mbridge_more_offer_fl = 2131362335;
    public static final int mbridge_more_offer_ll_item = 2131362336;
    public static final int mbridge_my_big_img = 2131362337;
    /**
     * The mbridge_native_ fields, ec_controller through rl_root, occupy 2131362338 to 2131362342.
     * The nativex_webview entries follow at 2131362343 and 2131362344.
     */
    public static final int mbridge_native_ec_controller = 2131362338;
    public static final int mbridge_native_ec_layout = 2131362339;
    public static final int mbridge_native_endcard_feed_btn = 2131362340;
    public static final int mbridge_native_pb = 2131362341;
    public static final int mbridge_native_rl_root = 2131362342;
    public static final int mbridge_nativex_webview_layout = 2131362343;
    public static final int mbridge_nativex_webview_layout_webview = 2131362344;
    /**
     * The three playercommon fields, 2131362345 to 2131362347, share a stem with
     * mbridge_playercommon_player_view in R$layout but share no value with it.
     */
    public static final int mbridge_playercommon_ll_loading = 2131362345;
    public static final int mbridge_playercommon_ll_sur_container = 2131362346;
    public static final int mbridge_playercommon_rl_root = 2131362347;
    public static final int mbridge_progress = 2131362348;
    /**
     * The mbridge_reward_ fields here span 2131362349 to 2131362361, thirteen values.
     */
    public static final int mbridge_reward_choice_one_like_iv = 2131362349;
    public static final int mbridge_reward_click_tv = 2131362350;
    public static final int mbridge_reward_desc_tv = 2131362351;
    public static final int mbridge_reward_end_card_item_iv = 2131362352;
    public static final int mbridge_reward_end_card_item_title_tv = 2131362353;
    public static final int mbridge_reward_end_card_like_tv = 2131362354;
    public static final int mbridge_reward_end_card_list_rlv = 2131362355;
    public static final int mbridge_reward_end_card_more_offer_rl = 2131362356;
    public static final int mbridge_reward_end_card_offer_title_rl = 2131362357;
    public static final int mbridge_reward_icon_riv = 2131362358;
    public static final int mbridge_reward_logo_iv = 2131362359;
    public static final int mbridge_reward_stars_mllv = 2131362360;
    public static final int mbridge_reward_title_tv = 2131362361;
    public static final int mbridge_rl_content = 2131362362;
    public static final int mbridge_rl_mediaview_root = 2131362363;
    public static final int mbridge_rl_playing_close = 2131362364;
    public static final int mbridge_sound_switch = 2131362365;
    public static final int mbridge_sv_starlevel = 2131362366;
    public static final int mbridge_tag_icon = 2131362367;
    public static final int mbridge_tag_title = 2131362368;
    public static final int mbridge_temp_container = 2131362369;
    public static final int mbridge_textureview = 2131362370;
    public static final int mbridge_title_layout = 2131362371;
    /**
     * Each top_ entry has a bottom_ counterpart with the same suffix: finger_bg, icon_iv, item_rl,
     * iv, play_bg, ration and title_tv. Top_control has no such counterpart. Each top value is its
     * bottom value plus 86; for example, bottom_finger_bg at 2131362287 pairs with top_finger_bg
     * at 2131362373.
     */
    public static final int mbridge_top_control = 2131362372;
    public static final int mbridge_top_finger_bg = 2131362373;
    public static final int mbridge_top_icon_iv = 2131362374;
    public static final int mbridge_top_item_rl = 2131362375;
    public static final int mbridge_top_iv = 2131362376;
    public static final int mbridge_top_play_bg = 2131362377;
    public static final int mbridge_top_ration = 2131362378;
    public static final int mbridge_top_title_tv = 2131362379;
    /**
     * The mbridge_tv_ fields run from 2131362380 to 2131362390, eleven values.
     */
    public static final int mbridge_tv_appdesc = 2131362380;
    public static final int mbridge_tv_apptitle = 2131362381;
    public static final int mbridge_tv_count = 2131362382;
    public static final int mbridge_tv_cta = 2131362383;
    public static final int mbridge_tv_desc = 2131362384;
    public static final int mbridge_tv_install = 2131362385;
    public static final int mbridge_tv_number = 2131362386;
    public static final int mbridge_tv_number_layout = 2131362387;
    public static final int mbridge_tv_title = 2131362388;
    public static final int mbridge_tv_vasttag = 2131362389;
    public static final int mbridge_tv_vasttitle = 2131362390;
    /**
     * The mbridge_vec_ fields, 2131362391 to 2131362395, come just before mbridge_vfpv at
     * 2131362396.
     */
    public static final int mbridge_vec_btn = 2131362391;
    public static final int mbridge_vec_iv_close = 2131362392;
    public static final int mbridge_vec_iv_icon = 2131362393;
    public static final int mbridge_vec_tv_desc = 2131362394;
    public static final int mbridge_vec_tv_title = 2131362395;
    public static final int mbridge_vfpv = 2131362396;
    public static final int mbridge_vfpv_fl = 2131362397;
    /**
     * The six video_common_alertview ids, 2131362398 to 2131362403, share their stem with the
     * R$dimen and R$color constants of the same prefix. Each class numbers them in its own range.
     */
    public static final int mbridge_video_common_alertview_cancel_button = 2131362398;
    public static final int mbridge_video_common_alertview_confirm_button = 2131362399;
    public static final int mbridge_video_common_alertview_contentview = 2131362400;
    public static final int mbridge_video_common_alertview_contentview_scrollview = 2131362401;
    public static final int mbridge_video_common_alertview_line = 2131362402;
    public static final int mbridge_video_common_alertview_titleview = 2131362403;
    public static final int mbridge_video_progress_bar = 2131362404;
    public static final int mbridge_video_templete_container = 2131362405;
    public static final int mbridge_video_templete_progressbar = 2131362406;
    public static final int mbridge_video_templete_videoview = 2131362407;
    public static final int mbridge_video_templete_webview_parent = 2131362408;
    public static final int mbridge_videoview_bg = 2131362409;
    public static final int mbridge_view_cover = 2131362410;
    public static final int mbridge_viewgroup_ctaroot = 2131362411;
    /**
     * The windwv close and content_rl entries end the run at 2131362412 and 2131362413.
     */
    public static final int mbridge_windwv_close = 2131362412;
    public static final int mbridge_windwv_content_rl = 2131362413;

    /**
     * Private constructor: the class is only read through its static fields.
     */
    private R$id() {
    }
}
