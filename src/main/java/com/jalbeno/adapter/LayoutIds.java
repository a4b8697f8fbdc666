/*
 * Holds layout resource IDs as int constants.
 */
package com.jalbeno.adapter;

/**
 * 布局资源ID
 */
public final class LayoutIds {
  public static final int notification_template_icon_group = 0x7f0b009c
          , notification_template_part_chronometer = 0x7f0b009d
          , notification_action = 0x7f0b0099
          , notification_template_custom_big = 0x7f0b009b
          , notification_action_tombstone = 0x7f0b009a
          , notification_template_part_time = 0x7f0b009e
          , custom_dialog = 0x7f0b0037;
  /**
   * Because it is assigned in the static block, this is not a compile-time constant, so it is not
   * inlined into other classes and cannot be used as a switch case label.
   */
  public static final int bvp_layout;

  static {
    bvp_layout = 0x7f0b0036;
  }
}
