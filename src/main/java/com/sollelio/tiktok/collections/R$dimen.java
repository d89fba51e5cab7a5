/*
 * Supplies 11 named int constants, 2131165452 through 2131165462, one apart in declaration order;
 * each is a compile-time constant inlined into callers.
 */
package com.sollelio.tiktok.collections;

public final class R$dimen {
    /**
     * Values run consecutively, so mbridge_video_common_alertview_title_size, the tenth field
     * after this one, is 2131165452 + 10 = 2131165462.
     */
    public static final int mbridge_video_common_alertview_bg_padding = 2131165452;
    public static final int mbridge_video_common_alertview_button_height = 2131165453;
    public static final int mbridge_video_common_alertview_button_margintop = 2131165454;
    public static final int mbridge_video_common_alertview_button_radius = 2131165455;
    public static final int mbridge_video_common_alertview_button_textsize = 2131165456;
    public static final int mbridge_video_common_alertview_button_width = 2131165457;
    public static final int mbridge_video_common_alertview_content_margintop = 2131165458;
    public static final int mbridge_video_common_alertview_content_size = 2131165459;
    public static final int mbridge_video_common_alertview_contentview_maxwidth = 2131165460;
    public static final int mbridge_video_common_alertview_contentview_minwidth = 2131165461;
    public static final int mbridge_video_common_alertview_title_size = 2131165462;

    /**
     * Private constructor: the class is never instantiated, and only its static fields are read.
     */
    private R$dimen() {
    }
}
