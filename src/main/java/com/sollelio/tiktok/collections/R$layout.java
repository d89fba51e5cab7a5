/*
 * Supplies 31 named int constants, consecutive from 2131558525 to 2131558555 in declaration order.
 * The class holds no logic and cannot be instantiated from outside.
 */
package com.sollelio.tiktok.collections;

/**
 * The values are compile-time constants inlined into reading classes at compile time, so edits
 * here need those classes rebuilt.
 */
public final class R$layout {
    /**
     * The name mbridge_bt_container is shared with a field in R$id, where it is 2131362294; here
     * it is 2131558525, the first value of this run.
     */
    public static final int mbridge_bt_container = 2131558525;
    public static final int mbridge_cm_alertview = 2131558526;
    public static final int mbridge_cm_feedbackview = 2131558527;
    public static final int mbridge_more_offer_activity = 2131558528;
    public static final int mbridge_nativex_fullbasescreen = 2131558529;
    public static final int mbridge_nativex_fullscreen_top = 2131558530;
    public static final int mbridge_nativex_mbmediaview = 2131558531;
    public static final int mbridge_nativex_playerview = 2131558532;
    public static final int mbridge_playercommon_player_view = 2131558533;
    public static final int mbridge_reward_activity_video_templete = 2131558534;
    public static final int mbridge_reward_activity_video_templete_transparent = 2131558535;
    public static final int mbridge_reward_clickable_cta = 2131558536;
    /**
     * Landscape and portrait variants sit in adjacent pairs. For example, end_card_layout is
     * 2131558537 and 2131558538, and same_choice_one_layout is 2131558554 and 2131558555 at the
     * end.
     */
    public static final int mbridge_reward_end_card_layout_landscape = 2131558537;
    public static final int mbridge_reward_end_card_layout_portrait = 2131558538;
    public static final int mbridge_reward_end_card_more_offer_item = 2131558539;
    public static final int mbridge_reward_endcard_h5 = 2131558540;
    public static final int mbridge_reward_endcard_native_half_landscape = 2131558541;
    public static final int mbridge_reward_endcard_native_half_portrait = 2131558542;
    public static final int mbridge_reward_endcard_native_hor = 2131558543;
    public static final int mbridge_reward_endcard_native_land = 2131558544;
    public static final int mbridge_reward_endcard_vast = 2131558545;
    /**
     * The layer_floor group has four fields. Their 302 and 802 suffixes are part of the names
     * only; the values are 2131558547 and 2131558548, not derived from those suffixes.
     */
    public static final int mbridge_reward_layer_floor = 2131558546;
    public static final int mbridge_reward_layer_floor_302 = 2131558547;
    public static final int mbridge_reward_layer_floor_802 = 2131558548;
    public static final int mbridge_reward_layer_floor_bottom = 2131558549;
    public static final int mbridge_reward_more_offer_view = 2131558550;
    public static final int mbridge_reward_videoend_cover = 2131558551;
    public static final int mbridge_reward_videoview_item = 2131558552;
    public static final int mbridge_reward_view_tag_item = 2131558553;
    public static final int mbridge_same_choice_one_layout_landscape = 2131558554;
    public static final int mbridge_same_choice_one_layout_portrait = 2131558555;

    private R$layout() {
    }
}
