/*
 * Holds string resource IDs as int constants.
 */
package net.melvovel.res;

/**
 * 字符串资源ID
 */
public final class StringIds {
    /**
     * Declared here without values, error_activity_net_text and error_activity_web404_text get
     * their values in the static block, so unlike the rest of this list they are not compile-time
     * constants.
     */
    public static final int abc_search_hint = 0x7f0e0012,
            app_name = 0x7f0e0024, search_menu_title = 0x7f0e00f7,
            noThirdApp = 0x7f0e00d3,
            status_bar_notification_info_overflow = 0x7f0e0109,
            error_activity_title = 0x7f0e0078,
            error_activity_net_text,
            error_activity_web404_text;

    /**
     * This second declaration holds further string resource IDs, each with a literal value, so all
     * of them are compile-time constants.
     */
    public static final int abc_action_bar_home_description = 0x7f0e0000,
            abc_action_bar_up_description = 0x7f0e0001, abc_action_menu_overflow_description = 0x7f0e0002,
            abc_action_mode_done = 0x7f0e0003, abc_activity_chooser_view_see_all = 0x7f0e0004,
            abc_activitychooserview_choose_application = 0x7f0e0005, abc_capital_off = 0x7f0e0006,
            abc_capital_on = 0x7f0e0007, abc_menu_alt_shortcut_label = 0x7f0e0008,
            abc_menu_ctrl_shortcut_label = 0x7f0e0009, abc_menu_delete_shortcut_label = 0x7f0e000a,
            abc_menu_enter_shortcut_label = 0x7f0e000b, abc_menu_function_shortcut_label = 0x7f0e000c,
            abc_menu_meta_shortcut_label = 0x7f0e000d, abc_menu_shift_shortcut_label = 0x7f0e000e,
            abc_menu_space_shortcut_label = 0x7f0e000f,
            abc_menu_sym_shortcut_label = 0x7f0e0010, abc_prepend_shortcut_label = 0x7f0e0011,
            abc_searchview_description_clear = 0x7f0e0013,
            abc_searchview_description_query = 0x7f0e0014,
            abc_searchview_description_search = 0x7f0e0015,
            abc_searchview_description_submit = 0x7f0e0016, abc_searchview_description_voice = 0x7f0e0017,
            abc_shareactionprovider_share_with = 0x7f0e0018,
            abc_shareactionprovider_share_with_application = 0x7f0e0019,
            abc_toolbar_collapse_description = 0x7f0e001a;

    static {
        // Assigning here means other classes read these fields at run time instead of inlining
        // their values.
        error_activity_net_text = 0x7f0e0077;
        error_activity_web404_text = 0x7f0e0079;
    }
}
