/*
 * Supplies 16 named int constants, consecutive from 2131886315 to 2131886330, with no behavior.
 */
package com.sollelio.tiktok.collections;

public final class R$string {
    /**
     * Each field is a compile-time constant inlined into callers. The feedback group takes
     * 2131886315 to 2131886322, and the mbridge_reward_ group follows from 2131886323.
     */
    public static final int mbridge_cm_feedback_btn_text = 2131886315;
    public static final int mbridge_cm_feedback_dialog_close_close = 2131886316;
    public static final int mbridge_cm_feedback_dialog_close_submit = 2131886317;
    public static final int mbridge_cm_feedback_dialog_content_balck_screen = 2131886318;
    public static final int mbridge_cm_feedback_dialog_content_cnr = 2131886319;
    public static final int mbridge_cm_feedback_dialog_content_other = 2131886320;
    public static final int mbridge_cm_feedback_dialog_content_stuck = 2131886321;
    public static final int mbridge_cm_feedback_dialog_title = 2131886322;
    public static final int mbridge_reward_appdesc = 2131886323;
    public static final int mbridge_reward_apptitle = 2131886324;
    public static final int mbridge_reward_clickable_cta_btntext = 2131886325;
    public static final int mbridge_reward_endcard_ad = 2131886326;
    public static final int mbridge_reward_endcard_vast_notice = 2131886327;
    public static final int mbridge_reward_install = 2131886328;
    /**
     * The reward_time_complete and reward_time_left entries are adjacent, at 2131886329 and
     * 2131886330, the last of the run.
     */
    public static final int mbridge_reward_video_view_reward_time_complete = 2131886329;
    public static final int mbridge_reward_video_view_reward_time_left = 2131886330;

    /**
     * Private constructor: the fields are read statically.
     */
    private R$string() {
    }
}
