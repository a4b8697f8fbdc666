/*
 * Gives each drawable resource name a fixed int id as a public static final field, so other code
 * can name a drawable instead of writing its number. The fields come in two kinds. Fields with an
 * initializer in their declaration are constant expressions, which Java inlines into every class
 * that reads them. Fields declared blank get their values only when the static block runs during
 * class initialization. Readers of the blank fields therefore see whatever the static block
 * assigns. Readers of the inline ones keep the number they were built against until they are
 * rebuilt.
 */
package app.resource.ids;

/**
 * Holds the {@code R.drawable} ids.
 */
public final class DrawableIds
{
    /**
     * Declared without a value, so this is not a constant expression: it cannot be a switch case
     * label or an annotation value, and each read goes through the field at run time. Its only
     * assignment is in the static block below. Java demands exactly one, so deleting or repeating
     * that assignment stops the class from compiling.
     */
    public static final int abc_ab_share_pack_mtrl_alpha;

    public static final int abc_btn_borderless_material;

    public static final int abc_btn_check_material;

    public static final int abc_btn_check_material_anim;

    public static final int abc_btn_colored_material;

    public static final int abc_btn_default_mtrl_shape;

    public static final int abc_btn_radio_material;

    public static final int abc_btn_radio_material_anim;

    public static final int abc_cab_background_internal_bg;

    public static final int abc_cab_background_top_material;

    public static final int abc_cab_background_top_mtrl_alpha;

    public static final int abc_dialog_material_background;

    public static final int abc_edit_text_material;

    public static final int abc_ic_commit_search_api_mtrl_alpha;

    public static final int abc_ic_menu_copy_mtrl_am_alpha;

    public static final int abc_ic_menu_cut_mtrl_alpha;

    public static final int abc_ic_menu_paste_mtrl_am_alpha;

    public static final int abc_ic_menu_selectall_mtrl_alpha;

    public static final int abc_ic_menu_share_mtrl_alpha;

    /**
     * Gets 2131165234 in the static block, which sits between the inline abc_list_divider_material
     * (2131165233) and abc_list_focused_holo (2131165235); the two kinds of field share one number
     * sequence.
     */
    public static final int abc_list_divider_mtrl_alpha;

    public static final int abc_menu_hardkey_panel_mtrl_mult;

    public static final int abc_popup_background_mtrl_mult;

    public static final int abc_ratingbar_indicator_material;

    public static final int abc_ratingbar_material;

    public static final int abc_ratingbar_small_material;

    public static final int abc_seekbar_thumb_material;

    public static final int abc_seekbar_tick_mark_material;

    public static final int abc_seekbar_track_material;

    public static final int abc_spinner_mtrl_am_alpha;

    public static final int abc_spinner_textfield_background_material;

    public static final int abc_switch_thumb_material;

    public static final int abc_switch_track_mtrl_alpha;

    public static final int abc_tab_indicator_material;

    public static final int abc_text_cursor_material;

    public static final int abc_text_select_handle_left_mtrl_dark;

    public static final int abc_text_select_handle_left_mtrl_light;

    public static final int abc_text_select_handle_middle_mtrl_dark;

    public static final int abc_text_select_handle_middle_mtrl_light;

    public static final int abc_text_select_handle_right_mtrl_dark;

    public static final int abc_text_select_handle_right_mtrl_light;

    public static final int abc_textfield_activated_mtrl_alpha;

    public static final int abc_textfield_default_mtrl_alpha;

    public static final int abc_textfield_search_activated_mtrl_alpha;

    public static final int abc_textfield_search_default_mtrl_alpha;

    public static final int abc_textfield_search_material;

    /**
     * Has an initializer, so it is a compile-time constant: a class that reads it holds 2131165599
     * itself, and editing this number leaves such a class unchanged until it is recompiled.
     */
    public static final int notification_action_background = 2131165599;

    /**
     * The notification group runs without gaps in declaration order, from 2131165599 for
     * notification_action_background to 2131165610 for notify_panel_notification_icon_bg.
     */
    public static final int notification_bg = 2131165600;

    public static final int notification_bg_low = 2131165601;

    public static final int notification_bg_low_normal = 2131165602;

    public static final int notification_bg_low_pressed = 2131165603;

    public static final int notification_bg_normal = 2131165604;

    public static final int notification_bg_normal_pressed = 2131165605;

    public static final int notification_icon_background = 2131165606;

    public static final int notification_template_icon_bg = 2131165607;

    public static final int notification_template_icon_low_bg = 2131165608;

    public static final int notification_tile_bg = 2131165609;

    public static final int notify_panel_notification_icon_bg = 2131165610;

    /**
     * The tooltip pair takes 2131165636 and 2131165637, well above the notification group; numbers
     * between 2131165610 and 2131165636 are not used by any field here.
     */
    public static final int tooltip_frame_dark = 2131165636;

    public static final int tooltip_frame_light = 2131165637;

    /**
     * Declared after the notification and tooltip fields although its value 2131165192 is lower.
     * Declaration order says nothing about the numbers, and nothing keeps the class sorted by name
     * or by value.
     */
    public static final int abc_action_bar_item_background_material = 2131165192;

    /**
     * 2131165196 and 2131165197 here and 2131165202 to 2131165205 below skip 2131165198 to
     * 2131165201, which the static block gives to abc_btn_colored_material,
     * abc_btn_default_mtrl_shape and the two radio entries.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165196;

    public static final int abc_btn_check_to_on_mtrl_015 = 2131165197;

    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165202;

    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165203;

    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165204;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165205;

    public static final int abc_control_background_material = 2131165209;

    public static final int abc_ic_ab_back_material = 2131165212;

    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165213;

    public static final int abc_ic_clear_material = 2131165214;

    public static final int abc_ic_go_search_api_material = 2131165216;

    public static final int abc_ic_menu_overflow_material = 2131165219;

    public static final int abc_ic_search_api_material = 2131165223;

    public static final int abc_ic_star_black_16dp = 2131165224;

    public static final int abc_ic_star_black_36dp = 2131165225;

    public static final int abc_ic_star_black_48dp = 2131165226;

    public static final int abc_ic_star_half_black_16dp = 2131165227;

    public static final int abc_ic_star_half_black_36dp = 2131165228;

    public static final int abc_ic_star_half_black_48dp = 2131165229;

    public static final int abc_ic_voice_search_api_material = 2131165230;

    public static final int abc_item_background_holo_dark = 2131165231;

    public static final int abc_item_background_holo_light = 2131165232;

    public static final int abc_list_divider_material = 2131165233;

    public static final int abc_list_focused_holo = 2131165235;

    public static final int abc_list_longpressed_holo = 2131165236;

    public static final int abc_list_pressed_holo_dark = 2131165237;

    public static final int abc_list_pressed_holo_light = 2131165238;

    public static final int abc_list_selector_background_transition_holo_dark = 2131165239;

    public static final int abc_list_selector_background_transition_holo_light = 2131165240;

    public static final int abc_list_selector_disabled_holo_dark = 2131165241;

    public static final int abc_list_selector_disabled_holo_light = 2131165242;

    public static final int abc_list_selector_holo_dark = 2131165243;

    public static final int abc_list_selector_holo_light = 2131165244;

    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165250;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165251;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165252;

    public static final int abc_scrubber_primary_mtrl_alpha = 2131165253;

    public static final int abc_scrubber_track_mtrl_alpha = 2131165254;

    public static final int abc_tab_indicator_mtrl_alpha = 2131165263;

    /**
     * At 2131165276, the highest id of the abc_ names. It directly follows
     * abc_textfield_search_material (2131165275), which is assigned in the static block.
     */
    public static final int abc_vector_test = 2131165276;

    /**
     * The btn_ checkbox and radio group uses 2131165343 to 2131165350 consecutively, in the order
     * declared.
     */
    public static final int btn_checkbox_checked_mtrl = 2131165343;

    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165344;

    public static final int btn_checkbox_unchecked_mtrl = 2131165345;

    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165346;

    public static final int btn_radio_off_mtrl = 2131165347;

    public static final int btn_radio_off_to_on_mtrl_animation = 2131165348;

    public static final int btn_radio_on_mtrl = 2131165349;

    public static final int btn_radio_on_to_off_mtrl_animation = 2131165350;

    /**
     * Runs once, when the class is initialized, for example on the first read of a blank field
     * such as abc_btn_check_material. Reading only inline constants does not initialize the class,
     * because those reads never reach it. Every blank final above must be assigned here exactly
     * once before the block ends.
     */
    static
    {
        // Interleaves with the inline fields: 2131165191 here, 2131165192 inline for
        // abc_action_bar_item_background_material, then 2131165193 to 2131165195 here again.
        abc_ab_share_pack_mtrl_alpha = 2131165191;
        abc_btn_borderless_material = 2131165193;
        abc_btn_check_material = 2131165194;
        abc_btn_check_material_anim = 2131165195;
        abc_btn_colored_material = 2131165198;
        abc_btn_default_mtrl_shape = 2131165199;
        abc_btn_radio_material = 2131165200;
        abc_btn_radio_material_anim = 2131165201;
        // 2131165206 to 2131165208 fill the gap between the inline abc_btn_switch_to_on_mtrl_00012
        // (2131165205) and abc_control_background_material (2131165209).
        abc_cab_background_internal_bg = 2131165206;
        abc_cab_background_top_material = 2131165207;
        abc_cab_background_top_mtrl_alpha = 2131165208;
        abc_dialog_material_background = 2131165210;
        abc_edit_text_material = 2131165211;
        abc_ic_commit_search_api_mtrl_alpha = 2131165215;
        abc_ic_menu_copy_mtrl_am_alpha = 2131165217;
        abc_ic_menu_cut_mtrl_alpha = 2131165218;
        abc_ic_menu_paste_mtrl_am_alpha = 2131165220;
        abc_ic_menu_selectall_mtrl_alpha = 2131165221;
        abc_ic_menu_share_mtrl_alpha = 2131165222;
        abc_list_divider_mtrl_alpha = 2131165234;
        abc_menu_hardkey_panel_mtrl_mult = 2131165245;
        abc_popup_background_mtrl_mult = 2131165246;
        abc_ratingbar_indicator_material = 2131165247;
        abc_ratingbar_material = 2131165248;
        abc_ratingbar_small_material = 2131165249;
        // 2131165255 to 2131165262 fall between the inline scrubber ids ending at 2131165254 and
        // abc_tab_indicator_mtrl_alpha at 2131165263.
        abc_seekbar_thumb_material = 2131165255;
        abc_seekbar_tick_mark_material = 2131165256;
        abc_seekbar_track_material = 2131165257;
        abc_spinner_mtrl_am_alpha = 2131165258;
        abc_spinner_textfield_background_material = 2131165259;
        abc_switch_thumb_material = 2131165260;
        abc_switch_track_mtrl_alpha = 2131165261;
        abc_tab_indicator_material = 2131165262;
        abc_text_cursor_material = 2131165264;
        abc_text_select_handle_left_mtrl_dark = 2131165265;
        abc_text_select_handle_left_mtrl_light = 2131165266;
        abc_text_select_handle_middle_mtrl_dark = 2131165267;
        abc_text_select_handle_middle_mtrl_light = 2131165268;
        abc_text_select_handle_right_mtrl_dark = 2131165269;
        abc_text_select_handle_right_mtrl_light = 2131165270;
        abc_textfield_activated_mtrl_alpha = 2131165271;
        abc_textfield_default_mtrl_alpha = 2131165272;
        abc_textfield_search_activated_mtrl_alpha = 2131165273;
        abc_textfield_search_default_mtrl_alpha = 2131165274;
        // Last assignment, at 2131165275. After this point every blank final in the class has its
        // single value.
        abc_textfield_search_material = 2131165275;
    }
}
