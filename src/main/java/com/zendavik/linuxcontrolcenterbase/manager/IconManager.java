/*
 * A static list of drawable resource ids to choose shortcut and regulator icons from: 52
 * icon-collection entries followed by five media drawables, 57 in all.
 */
package com.zendavik.linuxcontrolcenterbase.manager;

import com.zendavik.linuxcontrolcenterbase.R;

/**
 * The bundled icons offered for shortcuts and regulators: the icon collection and the media
 * icons the default shortcuts use.
 */
public class IconManager {

    /**
     * Builds a new array on each call, so one caller may change its array without affecting
     * another. The ids come from the generated R class, so their values can differ between builds;
     * an icon's position in the array is fixed by the order written here, and inserting an entry
     * shifts every later position.
     */
    public static int[] getIconResourceIds() {
        // The collection fills positions 0 to 51 and the media drawables sit after it, at
        // positions 52 to 56.
        return new int[]{
                R.drawable.iconcollection_0, R.drawable.iconcollection_1, R.drawable.iconcollection_2,
                R.drawable.iconcollection_3, R.drawable.iconcollection_4, R.drawable.iconcollection_5,
                R.drawable.iconcollection_6, R.drawable.iconcollection_7, R.drawable.iconcollection_8,
                R.drawable.iconcollection_9, R.drawable.iconcollection_backward, R.drawable.iconcollection_briefcase,
                R.drawable.iconcollection_bullhorn, R.drawable.iconcollection_chevron_down, R.drawable.iconcollection_chevron_left,
                R.drawable.iconcollection_chevron_right, R.drawable.iconcollection_chevron_up, R.drawable.iconcollection_desktop,
                R.drawable.iconcollection_flask, R.drawable.iconcollection_forward, R.drawable.iconcollection_home,
                R.drawable.iconcollection_minus_circle, R.drawable.iconcollection_picture_o, R.drawable.iconcollection_play,
                R.drawable.iconcollection_plus_circle, R.drawable.iconcollection_power_off, R.drawable.iconcollection_question,
                R.drawable.iconcollection_repeat, R.drawable.iconcollection_reply, R.drawable.iconcollection_rotate_right,
                R.drawable.iconcollection_search_minus, R.drawable.iconcollection_search_plus, R.drawable.iconcollection_square,
                R.drawable.iconcollection_square_o, R.drawable.iconcollection_square_o_blue, R.drawable.iconcollection_square_o_green,
                R.drawable.iconcollection_square_o_mint_green, R.drawable.iconcollection_square_o_orange, R.drawable.iconcollection_square_o_red,
                R.drawable.iconcollection_square_o_white, R.drawable.iconcollection_step_backward, R.drawable.iconcollection_step_forward,
                R.drawable.iconcollection_stop, R.drawable.iconcollection_times, R.drawable.iconcollection_times_circle_o,
                R.drawable.iconcollection_volume_down, R.drawable.iconcollection_volume_off, R.drawable.iconcollection_volume_up,
                R.drawable.iconcollection_webcam, R.drawable.iconcollection_window_close, R.drawable.iconcollection_window_fullscreen,
                R.drawable.iconcollection_window_switch,
                R.drawable.play, R.drawable.pause, R.drawable.stop, R.drawable.prev, R.drawable.next
        };
    }
}
