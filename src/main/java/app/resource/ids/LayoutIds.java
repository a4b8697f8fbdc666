/*
 * Gives each layout resource name a fixed int id as a public static final field, in the same two
 * forms as the other id tables. Fields with an initializer are constants inlined into the classes
 * that read them. Blank fields get their values in the static block, when this class is
 * initialized.
 */
package app.resource.ids;

/**
 * Holds the {@code R.layout} ids.
 */
public final class LayoutIds
{
    /**
     * Blank final, so every read goes through the field and cannot be used as a switch case label.
     * It must get exactly one assignment in the static block below.
     */
    public static final int abc_action_bar_title_item;

    public static final int abc_action_menu_item_layout;

    public static final int abc_action_menu_layout;

    public static final int abc_action_mode_close_item_material;

    public static final int abc_activity_chooser_view;

    public static final int abc_activity_chooser_view_list_item;

    public static final int abc_cascading_menu_item_layout;

    public static final int abc_dialog_title_material;

    public static final int abc_expanded_menu_layout;

    public static final int abc_list_menu_item_checkbox;

    public static final int abc_list_menu_item_icon;

    public static final int abc_list_menu_item_layout;

    public static final int abc_list_menu_item_radio;

    public static final int abc_popup_menu_header_item_layout;

    public static final int abc_popup_menu_item_layout;

    public static final int abc_screen_simple;

    public static final int abc_screen_simple_overlay_action_mode;

    public static final int abc_screen_toolbar;

    public static final int abc_search_dropdown_item_icons_2line;

    public static final int abc_search_view;

    public static final int abc_tooltip;

    public static final int support_simple_spinner_dropdown_item;

    /**
     * Constant expression, so readers hold 2131427329 directly. It fills the gap between
     * abc_action_bar_title_item (2131427328) and abc_action_menu_item_layout (2131427330), which
     * are assigned in the static block.
     */
    public static final int abc_action_bar_up_container = 2131427329;

    public static final int abc_action_mode_bar = 2131427332;

    public static final int abc_alert_dialog_button_bar_material = 2131427336;

    public static final int abc_alert_dialog_material = 2131427337;

    public static final int abc_alert_dialog_title_material = 2131427338;

    public static final int abc_screen_content_include = 2131427348;

    public static final int abc_select_dialog_material = 2131427354;

    /**
     * Stands apart at 2131427383, between the abc_ ids that end near 2131427355 and the
     * notification group at 2131427481 to 2131427486.
     */
    public static final int custom_dialog = 2131427383;

    public static final int notification_action = 2131427481;

    public static final int notification_action_tombstone = 2131427482;

    public static final int notification_template_custom_big = 2131427483;

    public static final int notification_template_icon_group = 2131427484;

    public static final int notification_template_part_chronometer = 2131427485;

    public static final int notification_template_part_time = 2131427486;

    public static final int select_dialog_item_material = 2131427493;

    public static final int select_dialog_multichoice_material = 2131427494;

    public static final int select_dialog_singlechoice_material = 2131427495;

    /**
     * Runs once on class initialization and assigns every blank field above. Removing a line
     * leaves a blank final unassigned, which does not compile.
     */
    static 
    {
        abc_action_bar_title_item = 2131427328;
        abc_action_menu_item_layout = 2131427330;
        abc_action_menu_layout = 2131427331;
        abc_action_mode_close_item_material = 2131427333;
        abc_activity_chooser_view = 2131427334;
        abc_activity_chooser_view_list_item = 2131427335;
        abc_cascading_menu_item_layout = 2131427339;
        abc_dialog_title_material = 2131427340;
        abc_expanded_menu_layout = 2131427341;
        abc_list_menu_item_checkbox = 2131427342;
        abc_list_menu_item_icon = 2131427343;
        abc_list_menu_item_layout = 2131427344;
        abc_list_menu_item_radio = 2131427345;
        abc_popup_menu_header_item_layout = 2131427346;
        abc_popup_menu_item_layout = 2131427347;
        abc_screen_simple = 2131427349;
        abc_screen_simple_overlay_action_mode = 2131427350;
        abc_screen_toolbar = 2131427351;
        abc_search_dropdown_item_icons_2line = 2131427352;
        abc_search_view = 2131427353;
        abc_tooltip = 2131427355;
        // Gets 2131427496, one above the inline select_dialog_singlechoice_material (2131427495),
        // so this blank field and the inline select_dialog_ fields form one consecutive run.
        support_simple_spinner_dropdown_item = 2131427496;
    }
}
