/*
 * Builds and lays out the command buttons shown in a remote's grid. Two methods supply fixed
 * default button sets, one using method-style command names and one using shell commands, each
 * placed by column and row. prepareButtonsForGridView turns any button list into a flat row-major
 * cell list padded with empty models, deriving landscape coordinates first when they are missing.
 * The terminal history methods keep each device's past commands as a string set in the terminal
 * history preference file and return them as buttons.
 */
package com.zendavik.linuxcontrolcenterbase.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.models.CommandButtonModel;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CommandButtonManager {

    /**
     * Output length is horizontal_elements times (highest row + 1), and each item sits at row *
     * horizontal_elements + column. In landscape, two portrait halves are placed side by side, so
     * the landscape width is expected to hold both halves.
     */
    public static ArrayList<CommandButtonModel> prepareButtonsForGridView(ArrayList<CommandButtonModel> items, int horizontal_elements, boolean isLandscape) {
        // Only the first item's posy2 is checked; -1 there marks landscape positions as not yet
        // derived, and then every item is recomputed. An empty list skips this block.
        if (isLandscape && items.size() > 0 && items.get(0).getPosy2() == -1) {
            int max = getLastYPositionByItems(items, false);
            // With max 5, separator is 3: rows 0–2 keep their row and shift right by half the
            // width, while rows 3–5 move up to rows 0–2 at the same column. For a width of 6,
            // portrait (2,0) becomes (5,0) and (1,4) becomes (1,1).
            int separator = (max / 2) + 1;
            // The passed items are changed in place, so a later call finds posy2 set and skips the
            // derivation.
            for (CommandButtonModel item : items) {
                if (item.getPosy() < separator) {
                    item.setPosy2(item.getPosy());
                    item.setPosx2(item.getPosx() + (horizontal_elements / 2));
                } else {
                    item.setPosy2(item.getPosy() - separator);
                    item.setPosx2(item.getPosx());
                }

            }
        }
        // Recomputed with isLandscape, so in landscape the grid height follows the derived rows
        // rather than the portrait ones.
        int max = getLastYPositionByItems(items, isLandscape);
        ArrayList<CommandButtonModel> data = new ArrayList<>();
        //Initialize array
        for (int index = 0; index < horizontal_elements * (max + 1); index++) {
            data.add(new CommandButtonModel());
        }
        //Add data
        for (CommandButtonModel item : items) {
            // Row-major index: row 2, column 1 in a grid of width 3 gives 7.
            int index = item.getPosY(isLandscape) * horizontal_elements + item.getPosX(isLandscape);
            // Items past the last cell are dropped instead of throwing, and a later item at the
            // same index replaces an earlier one.
            if (index < data.size())
                data.set(index, item);
        }
        return data;
    }

    /**
     * Returns 0 for an empty list or when no row is positive, so the grid always gets at least one
     * row.
     */
    private static int getLastYPositionByItems(ArrayList<CommandButtonModel> mItems, boolean isLandscape) {
        // Get max of all items
        int max = 0;
        for (CommandButtonModel item : mItems) {
            if (item.getPosY(isLandscape) > max) {
                max = item.getPosY(isLandscape);
            }
        }
        return max;
    }

    /**
     * Six rows of three buttons, each built as (column, row, base64 icon, base64 background or
     * null, command, description). Here the commands are dotted method-style names rather than
     * shell lines.
     */
    public static ArrayList<CommandButtonModel> getDefaultButtonsForKodiRemote(Context context) {
        ArrayList<CommandButtonModel> defaultButtonsModels = new ArrayList<>();
        int y = 0;
        // A bitmap filled with one color, encoded as base64. It is reused as the background of the
        // arrow and select buttons so they stand apart from the rest.
        String colorBackgroundNavigation = Utils.getBase64String(Utils.getBitmapByColor("#ab64c9"));
        Resources res = context.getResources();
        defaultButtonsModels.add(new CommandButtonModel(0, y, Utils.getBase64String(context, R.drawable.iconcollection_rotate_right), null, "System.Reboot", res.getString(R.string.desc_reboot_system)));
        defaultButtonsModels.add(new CommandButtonModel(1, y, Utils.getBase64String(context, R.drawable.iconcollection_briefcase), null, "System.Suspend", res.getString(R.string.desc_suspend_system)));
        defaultButtonsModels.add(new CommandButtonModel(2, y, Utils.getBase64String(context, R.drawable.iconcollection_power_off), null, "System.Shutdown", res.getString(R.string.desc_shutdown_system)));
        // y advances after each group of columns 0–2; the grid places buttons by these
        // coordinates, so a missed increment would stack two buttons in one cell and the later
        // would replace the earlier.
        y++;
        defaultButtonsModels.add(new CommandButtonModel(0, y, Utils.getBase64String(context, R.drawable.iconcollection_volume_off), null, "Application.SetMute", res.getString(R.string.desc_volumne_off)));
        defaultButtonsModels.add(new CommandButtonModel(1, y, Utils.getBase64String(context, R.drawable.iconcollection_chevron_up), colorBackgroundNavigation, "Input.Up", res.getString(R.string.desc_navigate_up)));
        defaultButtonsModels.add(new CommandButtonModel(2, y, Utils.getBase64String(context, R.drawable.iconcollection_home), null, "Input.Home", res.getString(R.string.desc_home)));
        y++;
        defaultButtonsModels.add(new CommandButtonModel(0, y, Utils.getBase64String(context, R.drawable.iconcollection_chevron_left), colorBackgroundNavigation, "Input.Left", res.getString(R.string.desc_navigate_left)));
        defaultButtonsModels.add(new CommandButtonModel(1, y, Utils.getBase64String(context, R.drawable.iconcollection_square), colorBackgroundNavigation, "Input.Select", res.getString(R.string.desc_enter)));
        defaultButtonsModels.add(new CommandButtonModel(2, y, Utils.getBase64String(context, R.drawable.iconcollection_chevron_right), colorBackgroundNavigation, "Input.Right", res.getString(R.string.desc_navigate_right)));
        y++;
        defaultButtonsModels.add(new CommandButtonModel(0, y, Utils.getBase64String(context, R.drawable.iconcollection_question), null, "Input.Info", res.getString(R.string.desc_info)));
        defaultButtonsModels.add(new CommandButtonModel(1, y, Utils.getBase64String(context, R.drawable.iconcollection_chevron_down), colorBackgroundNavigation, "Input.Down", res.getString(R.string.desc_navigate_down)));
        defaultButtonsModels.add(new CommandButtonModel(2, y, Utils.getBase64String(context, R.drawable.iconcollection_reply), null, "Input.Back", res.getString(R.string.desc_back)));
        y++;
        defaultButtonsModels.add(new CommandButtonModel(0, y, Utils.getBase64String(context, R.drawable.iconcollection_step_backward), null, "Player.GoTo.Previous", res.getString(R.string.desc_media_prev)));
        defaultButtonsModels.add(new CommandButtonModel(1, y, Utils.getBase64String(context, R.drawable.iconcollection_play), null, "Player.PlayPause", res.getString(R.string.desc_media_pause)));
        defaultButtonsModels.add(new CommandButtonModel(2, y, Utils.getBase64String(context, R.drawable.iconcollection_step_forward), null, "Player.GoTo.Next", res.getString(R.string.desc_media_next)));
        y++;
        defaultButtonsModels.add(new CommandButtonModel(0, y, Utils.getBase64String(context, R.drawable.iconcollection_backward), null, "Player.SetSpeed.Slow", res.getString(R.string.desc_media_slow)));
        defaultButtonsModels.add(new CommandButtonModel(1, y, Utils.getBase64String(context, R.drawable.iconcollection_stop), null, "Player.Stop", res.getString(R.string.desc_media_stop)));
        defaultButtonsModels.add(new CommandButtonModel(2, y, Utils.getBase64String(context, R.drawable.iconcollection_forward), null, "Player.SetSpeed.Slow.Fast", res.getString(R.string.desc_media_fast)));
        return defaultButtonsModels;
    }

    /**
     * Same layout scheme, but the commands are shell lines. There are seven rows; the last holds
     * only columns 0 and 2, so column 1 of that row becomes an empty cell in the grid.
     */
    public static ArrayList<CommandButtonModel> getDefaultButtonsForAdvancedRemote(Context mContext) {
        ArrayList<CommandButtonModel> defaultButtonsModels = new ArrayList<>();
        Resources res = mContext.getResources();
        int y = 0;
        String colorBackgroundNavigation = Utils.getBase64String(Utils.getBitmapByColor("#ab64c9"));
        // A red background used only on the power-off button.
        String colorBackgroundShutdown = Utils.getBase64String(Utils.getBitmapByColor("#e74c3c"));
        defaultButtonsModels.add(new CommandButtonModel(0, y, Utils.getBase64String(mContext, R.drawable.iconcollection_repeat), null, "sudo reboot", res.getString(R.string.desc_reboot_system)));
        defaultButtonsModels.add(new CommandButtonModel(1, y, Utils.getBase64String(mContext, R.drawable.iconcollection_bullhorn), null, "spd-say \"Hi\"", res.getString(R.string.desc_say_hi)));
        defaultButtonsModels.add(new CommandButtonModel(2, y, Utils.getBase64String(mContext, R.drawable.iconcollection_power_off), colorBackgroundShutdown, "sudo poweroff", res.getString(R.string.desc_shutdown_system)));
        y++;
        defaultButtonsModels.add(new CommandButtonModel(0, y, Utils.getBase64String(mContext, R.drawable.iconcollection_times), null, "xdotool key --clearmodifiers Escape", res.getString(R.string.desc_close)));
        defaultButtonsModels.add(new CommandButtonModel(1, y, Utils.getBase64String(mContext, R.drawable.iconcollection_chevron_up), colorBackgroundNavigation, "xdotool key --clearmodifiers Up", res.getString(R.string.desc_navigate_up)));
        defaultButtonsModels.add(new CommandButtonModel(2, y, Utils.getBase64String(mContext, R.drawable.iconcollection_reply), null, "xdotool key --clearmodifiers BackSpace", res.getString(R.string.desc_back)));
        y++;
        defaultButtonsModels.add(new CommandButtonModel(0, y, Utils.getBase64String(mContext, R.drawable.iconcollection_chevron_left), colorBackgroundNavigation, "xdotool key --clearmodifiers Left", res.getString(R.string.desc_navigate_left)));
        defaultButtonsModels.add(new CommandButtonModel(1, y, Utils.getBase64String(mContext, R.drawable.iconcollection_square_o), colorBackgroundNavigation, "xdotool key --clearmodifiers Return", res.getString(R.string.desc_enter)));
        defaultButtonsModels.add(new CommandButtonModel(2, y, Utils.getBase64String(mContext, R.drawable.iconcollection_chevron_right), colorBackgroundNavigation, "xdotool key --clearmodifiers Right", res.getString(R.string.desc_navigate_right)));
        y++;
        defaultButtonsModels.add(new CommandButtonModel(0, y, Utils.getBase64String(mContext, R.drawable.iconcollection_desktop), null, "import -window root screenURC.png", res.getString(R.string.desc_take_screenshot)));
        defaultButtonsModels.add(new CommandButtonModel(1, y, Utils.getBase64String(mContext, R.drawable.iconcollection_chevron_down), colorBackgroundNavigation, "xdotool key --clearmodifiers Down", res.getString(R.string.desc_navigate_down)));
        defaultButtonsModels.add(new CommandButtonModel(2, y, Utils.getBase64String(mContext, R.drawable.iconcollection_webcam), null, "uvccapture -d/dev/video0 -oscreenURC.jpg -m", res.getString(R.string.desc_take_webcame_photo)));
        y++;
        defaultButtonsModels.add(new CommandButtonModel(0, y, Utils.getBase64String(mContext, R.drawable.iconcollection_window_fullscreen), null, "xdotool key --clearmodifiers ALT+F10", res.getString(R.string.desc_fullscreen_window)));
        defaultButtonsModels.add(new CommandButtonModel(1, y, Utils.getBase64String(mContext, R.drawable.iconcollection_window_switch), null, "xdotool key --clearmodifiers keydown ALT sleep 0.05 key Tab sleep 0.05 keyup ALT", res.getString(R.string.desc_switch_window)));
        defaultButtonsModels.add(new CommandButtonModel(2, y, Utils.getBase64String(mContext, R.drawable.iconcollection_window_close), null, "xdotool key --clearmodifiers ALT+F4", res.getString(R.string.desc_close_window)));
        y++;
        defaultButtonsModels.add(new CommandButtonModel(0, y, Utils.getBase64String(mContext, R.drawable.pause), null, "xdotool key --clearmodifiers XF86AudioPause", res.getString(R.string.desc_media_pause)));
        defaultButtonsModels.add(new CommandButtonModel(1, y, Utils.getBase64String(mContext, R.drawable.play), null, "xdotool key --clearmodifiers XF86AudioPlay", res.getString(R.string.desc_media_play)));
        defaultButtonsModels.add(new CommandButtonModel(2, y, Utils.getBase64String(mContext, R.drawable.stop), null, "xdotool key --clearmodifiers XF86AudioStop", res.getString(R.string.desc_media_stop)));
        y++;
        defaultButtonsModels.add(new CommandButtonModel(0, y, Utils.getBase64String(mContext, R.drawable.prev), null, "xdotool key --clearmodifiers XF86AudioPrev", res.getString(R.string.desc_media_prev)));
        defaultButtonsModels.add(new CommandButtonModel(2, y, Utils.getBase64String(mContext, R.drawable.next), null, "xdotool key --clearmodifiers XF86AudioNext", res.getString(R.string.desc_media_next)));
        return defaultButtonsModels;
    }

    /**
     * Commands are stored per device under uniqueDeviceTag as a string set, so they hold no
     * duplicates and come back in no fixed order. Below Honeycomb string sets are not available
     * and the list stays empty. Each command becomes a model at (0,0) with no icon or background
     * and an empty description.
     */
    public static ArrayList<CommandButtonModel> getTerminalHistory(Context c, String uniqueDeviceTag) {
        ArrayList<CommandButtonModel> mHistory = new ArrayList<>();
        SharedPreferences mSharedPref = AppManager.getTerminalHistoryPreferences(c);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // An unknown tag yields the default empty set, and so an empty list.
            Set<String> terminalHistory = mSharedPref.getStringSet(uniqueDeviceTag, new HashSet<String>());
            for (String command : terminalHistory) {
                mHistory.add(new CommandButtonModel(0, 0, null, null, command, ""));
            }
        }
        return mHistory;
    }

    /**
     * Reads the device's set, adds the command and writes the whole set back; saving a command
     * that is already stored leaves the set unchanged. On SDKs below Honeycomb nothing is saved,
     * and apply writes asynchronously.
     */
    public static void saveCommandToTerminalHistory(Context c, String command, String uniqueDeviceTag) {
        SharedPreferences mSharedPref = AppManager.getTerminalHistoryPreferences(c);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Copy the set, the instance returned by SharedPreferences must not be modified
            Set<String> terminalHistory = new HashSet<>(mSharedPref.getStringSet(uniqueDeviceTag, new HashSet<String>()));
            terminalHistory.add(command);
            SharedPreferences.Editor editor = mSharedPref.edit();
            editor.putStringSet(uniqueDeviceTag, terminalHistory);
            editor.apply();
        }
    }
}
