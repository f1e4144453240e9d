/*
 * Reads and sets three preset-group flags kept as bits of the integer setting "PresetGroupSet":
 * bit value 1 for preset one, 2 for preset two and 4 for preset three. Setting a flag ORs its bit
 * into the stored value, so earlier flags are kept; nothing here clears a bit.
 */
package app.group.callbacks;

import android.content.Context;

import app.telvivex.db.SettingPrefs;

/**
 * Static helper for preset group flags.
 */
public class PresetGroupHelper {

    // Each preset group is stored as one bit of the "PresetGroupSet" value.
    public static PresetGroupFlags getPresetGroupFlags(Context context) {
        PresetGroupFlags flags = new PresetGroupFlags();
        // A null context yields all three flags false.
        if (context == null) {
            return flags;
        }
        int set = SettingPrefs.getInt2("PresetGroupSet", context);
        // For example, a stored value of 5 gives presetOne and presetThree true and presetTwo
        // false.
        flags.presetOne = (set & 1) == 1;
        flags.presetTwo = (set & 2) == 2;
        flags.presetThree = (set & 4) == 4;
        return flags;
    }

    public static void setPresetGroup(Context context, int index) {
        if (context == null) {
            return;
        }
        // Indexes other than 1 to 3 leave the setting untouched.
        switch (index) {
            case 1: {
                int set = SettingPrefs.getInt2("PresetGroupSet", context);
                SettingPrefs.putInt2("PresetGroupSet", set | 1, context);
                break;
            }
            case 2: {
                int set = SettingPrefs.getInt2("PresetGroupSet", context);
                SettingPrefs.putInt2("PresetGroupSet", set | 2, context);
                break;
            }
            case 3: {
                int set = SettingPrefs.getInt2("PresetGroupSet", context);
                SettingPrefs.putInt2("PresetGroupSet", set | 4, context);
                break;
            }
        }
    }

    public static class PresetGroupFlags {
        public boolean presetOne;
        public boolean presetTwo;
        public boolean presetThree;
    }
}
