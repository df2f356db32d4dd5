/*
 * Declares twelve int id constants for view tags and an accessibility action, grouped in a final
 * class with no other state. Callers refer to them by name; as compile-time constants their values
 * are inlined wherever they are used.
 */
package androidx.core;

public final class R$id {
   public static final int accessibility_action_clickable_span = 2131230725;
   public static final int tag_accessibility_actions = 2131231172;
   public static final int tag_accessibility_clickable_spans = 2131231173;
   public static final int tag_accessibility_heading = 2131231174;
   public static final int tag_accessibility_pane_title = 2131231175;
   public static final int tag_on_apply_window_listener = 2131231176;
   public static final int tag_screen_reader_focusable = 2131231179;
   public static final int tag_state_description = 2131231180;
   public static final int tag_transition_group = 2131231181;
   public static final int tag_unhandled_key_event_manager = 2131231182;
   public static final int tag_unhandled_key_listeners = 2131231183;
   public static final int tag_window_insets_animation_callback = 2131231184;
}
