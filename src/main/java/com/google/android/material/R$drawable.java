/*
 * Holds the integer identifiers that the Android resource system assigns to drawable resources,
 * one public static final int per drawable name. Code passes a field such as
 * R$drawable.mtrl_ic_error to resource lookups instead of naming a file. The class has no behavior
 * and no mutable state: each field is a compile-time constant, and the private constructor means
 * no instance is ever created. At runtime the resource system maps each identifier to the drawable
 * that matches the current device configuration.
 */
package com.google.android.material;

/**
 * The fields are static final ints set from literals, so javac copies their values into every
 * class that reads them. A changed value here therefore only takes effect in callers that are
 * recompiled along with this class.
 */
public final class R$drawable {
  /**
   * Each value packs the package id into its top byte, the resource type id into the next byte and
   * the entry index into the low 16 bits. For example, 2131230727 is 0x7F080007, which gives
   * package 0x7F, type 0x08 and entry 7. Every field in this class shares the 0x7F08 prefix, so
   * all of them refer to entries of one type in one package.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;
  
  public static final int abc_action_bar_item_background_material = 2131230728;
  
  public static final int abc_btn_borderless_material = 2131230729;
  
  public static final int abc_btn_check_material = 2131230730;
  
  public static final int abc_btn_check_material_anim = 2131230731;
  
  /**
   * Digits at the end of a name are part of the name itself and have no arithmetic link to the
   * value. This field and the previous one are two separate drawables, at entries 0x0C and 0x0D.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230732;
  
  public static final int abc_btn_check_to_on_mtrl_015 = 2131230733;
  
  public static final int abc_btn_colored_material = 2131230734;
  
  public static final int abc_btn_default_mtrl_shape = 2131230735;
  
  public static final int abc_btn_radio_material = 2131230736;
  
  public static final int abc_btn_radio_material_anim = 2131230737;
  
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230738;
  
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230739;
  
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230740;
  
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230741;
  
  public static final int abc_cab_background_internal_bg = 2131230742;
  
  public static final int abc_cab_background_top_material = 2131230743;
  
  public static final int abc_cab_background_top_mtrl_alpha = 2131230744;
  
  public static final int abc_control_background_material = 2131230745;
  
  public static final int abc_dialog_material_background = 2131230746;
  
  public static final int abc_edit_text_material = 2131230747;
  
  public static final int abc_ic_ab_back_material = 2131230748;
  
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230749;
  
  public static final int abc_ic_clear_material = 2131230750;
  
  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230751;
  
  public static final int abc_ic_go_search_api_material = 2131230752;
  
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230753;
  
  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230754;
  
  public static final int abc_ic_menu_overflow_material = 2131230755;
  
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230756;
  
  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230757;
  
  public static final int abc_ic_menu_share_mtrl_alpha = 2131230758;
  
  public static final int abc_ic_search_api_material = 2131230759;
  
  public static final int abc_ic_voice_search_api_material = 2131230760;
  
  public static final int abc_item_background_holo_dark = 2131230761;
  
  public static final int abc_item_background_holo_light = 2131230762;
  
  public static final int abc_list_divider_material = 2131230763;
  
  public static final int abc_list_divider_mtrl_alpha = 2131230764;
  
  public static final int abc_list_focused_holo = 2131230765;
  
  public static final int abc_list_longpressed_holo = 2131230766;
  
  public static final int abc_list_pressed_holo_dark = 2131230767;
  
  public static final int abc_list_pressed_holo_light = 2131230768;
  
  public static final int abc_list_selector_background_transition_holo_dark = 2131230769;
  
  public static final int abc_list_selector_background_transition_holo_light = 2131230770;
  
  public static final int abc_list_selector_disabled_holo_dark = 2131230771;
  
  public static final int abc_list_selector_disabled_holo_light = 2131230772;
  
  public static final int abc_list_selector_holo_dark = 2131230773;
  
  public static final int abc_list_selector_holo_light = 2131230774;
  
  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230775;
  
  public static final int abc_popup_background_mtrl_mult = 2131230776;
  
  public static final int abc_ratingbar_indicator_material = 2131230777;
  
  public static final int abc_ratingbar_material = 2131230778;
  
  public static final int abc_ratingbar_small_material = 2131230779;
  
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230780;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230781;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230782;
  
  public static final int abc_scrubber_primary_mtrl_alpha = 2131230783;
  
  public static final int abc_scrubber_track_mtrl_alpha = 2131230784;
  
  public static final int abc_seekbar_thumb_material = 2131230785;
  
  public static final int abc_seekbar_tick_mark_material = 2131230786;
  
  public static final int abc_seekbar_track_material = 2131230787;
  
  public static final int abc_spinner_mtrl_am_alpha = 2131230788;
  
  public static final int abc_spinner_textfield_background_material = 2131230789;
  
  /**
   * Values rise with the alphabetical order of the names but are not consecutive. This one is
   * 2131230792, while the field before it is 2131230789. Code must never derive one identifier
   * from another by adding or subtracting, and must always read the field by name.
   */
  public static final int abc_switch_thumb_material = 2131230792;
  
  public static final int abc_switch_track_mtrl_alpha = 2131230793;
  
  public static final int abc_tab_indicator_material = 2131230794;
  
  public static final int abc_tab_indicator_mtrl_alpha = 2131230795;
  
  public static final int abc_text_cursor_material = 2131230796;
  
  public static final int abc_textfield_activated_mtrl_alpha = 2131230800;
  
  public static final int abc_textfield_default_mtrl_alpha = 2131230801;
  
  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230802;
  
  public static final int abc_textfield_search_default_mtrl_alpha = 2131230803;
  
  public static final int abc_textfield_search_material = 2131230804;
  
  public static final int abc_vector_test = 2131230805;
  
  public static final int avd_hide_password = 2131230806;
  
  public static final int avd_show_password = 2131230807;
  
  /**
   * There is another jump here, from 2131230807 to 2131230835. The low 16 bits are entry indexes
   * in the packaged table, not positions in this class, so the number of fields says nothing about
   * the largest value.
   */
  public static final int btn_checkbox_checked_mtrl = 2131230835;
  
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230836;
  
  public static final int btn_checkbox_unchecked_mtrl = 2131230837;
  
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230838;
  
  public static final int btn_radio_off_mtrl = 2131230839;
  
  public static final int btn_radio_off_to_on_mtrl_animation = 2131230840;
  
  public static final int btn_radio_on_mtrl = 2131230841;
  
  public static final int btn_radio_on_to_off_mtrl_animation = 2131230842;
  
  public static final int design_fab_background = 2131230851;
  
  public static final int design_ic_visibility = 2131230852;
  
  public static final int design_ic_visibility_off = 2131230853;
  
  public static final int design_password_eye = 2131230854;
  
  public static final int design_snackbar_background = 2131230855;
  
  public static final int ic_clock_black_24dp = 2131230856;
  
  public static final int ic_keyboard_black_24dp = 2131230857;
  
  public static final int ic_mtrl_checked_circle = 2131230860;
  
  public static final int ic_mtrl_chip_checked_black = 2131230861;
  
  public static final int ic_mtrl_chip_checked_circle = 2131230862;
  
  public static final int ic_mtrl_chip_close_circle = 2131230863;
  
  /**
   * These values are plain ints, so the compiler cannot stop one from reaching an API that expects
   * another resource type, such as a string or a layout. Such a mismatch only shows up at runtime,
   * when the lookup for that type rejects the identifier.
   */
  public static final int material_cursor_drawable = 2131230895;
  
  public static final int material_ic_calendar_black_24dp = 2131230896;
  
  public static final int material_ic_clear_black_24dp = 2131230897;
  
  public static final int material_ic_edit_black_24dp = 2131230898;
  
  public static final int material_ic_keyboard_arrow_left_black_24dp = 2131230899;
  
  public static final int material_ic_keyboard_arrow_next_black_24dp = 2131230900;
  
  public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131230901;
  
  public static final int material_ic_keyboard_arrow_right_black_24dp = 2131230902;
  
  public static final int material_ic_menu_arrow_down_black_24dp = 2131230903;
  
  public static final int material_ic_menu_arrow_up_black_24dp = 2131230904;
  
  public static final int mtrl_dialog_background = 2131230905;
  
  public static final int mtrl_dropdown_arrow = 2131230906;
  
  public static final int mtrl_ic_arrow_drop_down = 2131230907;
  
  public static final int mtrl_ic_arrow_drop_up = 2131230908;
  
  public static final int mtrl_ic_cancel = 2131230909;
  
  public static final int mtrl_ic_error = 2131230910;
  
  /**
   * Like every other field, this value only names an entry. Which file is loaded for it, and any
   * color or state handling, is decided by the packaged resources when the drawable is resolved,
   * not by anything in this class.
   */
  public static final int mtrl_navigation_bar_item_background = 2131230911;
  
  public static final int mtrl_popupmenu_background = 2131230912;
  
  public static final int mtrl_popupmenu_background_dark = 2131230913;
  
  public static final int mtrl_tabs_default_indicator = 2131230914;
  
  public static final int navigation_empty_icon = 2131230915;
  
  public static final int notification_action_background = 2131230916;
  
  public static final int notification_bg = 2131230917;
  
  public static final int notification_bg_low = 2131230918;
  
  public static final int notification_bg_low_normal = 2131230919;
  
  public static final int notification_bg_low_pressed = 2131230920;
  
  public static final int notification_bg_normal = 2131230921;
  
  public static final int notification_bg_normal_pressed = 2131230922;
  
  public static final int notification_icon_background = 2131230923;
  
  public static final int notification_template_icon_bg = 2131230924;
  
  public static final int notification_template_icon_low_bg = 2131230925;
  
  public static final int notification_tile_bg = 2131230926;
  
  public static final int notify_panel_notification_icon_bg = 2131230927;
  
  public static final int test_custom_background = 2131230959;
  
  public static final int tooltip_frame_dark = 2131230960;
  
  /**
   * This is the highest value in the class, 2131230961, which is 0x7F0800F1 and so entry 241 of
   * the drawable type. Names stay lowercase with underscores because each must be a valid Java
   * identifier that matches its resource name.
   */
  public static final int tooltip_frame_light = 2131230961;
  
  /**
   * The constructor is private and empty, so the class acts only as a namespace for constants and
   * nothing outside it can create an instance. No code within the class calls it either.
   */
  private R$drawable() {}
}
