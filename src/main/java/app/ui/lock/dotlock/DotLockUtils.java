/*
 * Holds the helpers for the dot lock: a random six-digit code, a bit-flag encoding of which
 * content kinds are locked, and a check that starts DrawDotLockActivity when a requested kind
 * needs it. checkDotLock reads the stored lock info through AccountApi, turns the stored flag text
 * back into a DotLockState with decodeFlags and tests it with isModeSet.
 */
package app.ui.lock.dotlock;

import android.app.Activity;
import android.content.Intent;

import java.security.SecureRandom;
import java.util.Random;

import app.core.AppState;
import app.telvivex.db.AccountApi;
import app.util.DateTextUtil;
import app.util.Logger;

import ws.cysano.im.ui.graphical_psw.DrawDotLockActivity;

public class DotLockUtils {
    //6 digits without repetition
    public static String generateRandomCode() {
        final StringBuilder code = new StringBuilder();
        final int NUM_OF_DIGITS = 6;
        int[] bank = new int[10];
        for (int i = 0; i < bank.length; i++) {
            bank[i] = i;
        }
        // SecureRandom picks each index; the swap below keeps the unused digits in bank[0..9-i],
        // so the draw range shrinks by one per round. Example: a first draw of 3 appends 3 and
        // swaps it into bank[9], leaving 0, 1, 2, 9, 4, 5, 6, 7, 8 for the next nextInt(9). A
        // leading 0 is possible.
        Random random = new SecureRandom();
        for (int i = 0; i < NUM_OF_DIGITS; i++) {
            int chosenNum = random.nextInt(10 - i);
            code.append(bank[chosenNum]);
            int temp = bank[chosenNum];
            //move the used digit behind the part still to choose from
            int lastDigitIndex = 9 - i;
            bank[chosenNum] = bank[lastDigitIndex];
            bank[lastDigitIndex] = temp;
        }
        return code.toString();
    }

    public static int encodeFlags(DotLockState lockSettings) {
        // Each flag sets one bit, 0x01 through 0x40; a null state encodes as 0. Example: photo and
        // doc set give 0x01 | 0x08 = 9.
        int flags = 0;
        if (lockSettings == null)
            return flags;
        if (lockSettings.photoFlag)
            flags |= 0x01;
        if (lockSettings.videoFlag)
            flags |= 0x02;
        if (lockSettings.notepadFlag)
            flags |= 0x04;
        if (lockSettings.docFlag)
            flags |= 0x08;
        if (lockSettings.passwordFlag)
            flags |= 0x10;
        if (lockSettings.recordingFlag)
            flags |= 0x20;
        if (lockSettings.applockFlag)
            flags |= 0x40;
        return flags;
    }

    /**
     * Reverses encodeFlags: every field is overwritten from its bit, bits above 0x40 are ignored,
     * and lockSettings must not be null. Example: 9 sets photoFlag and docFlag and clears the
     * other five.
     */
    public static void decodeFlags(int flags, DotLockState lockSettings) {
        lockSettings.photoFlag = (flags & 0x01) == 0x01;
        lockSettings.videoFlag = (flags & 0x02) == 0x02;
        lockSettings.notepadFlag = (flags & 0x04) == 0x04;
        lockSettings.docFlag = (flags & 0x08) == 0x08;
        lockSettings.passwordFlag = (flags & 0x10) == 0x10;
        lockSettings.recordingFlag = (flags & 0x20) == 0x20;
        lockSettings.applockFlag = (flags & 0x40) == 0x40;
    }

    /**
     * Mutable set of seven lock flags, filled by decodeFlags or by callers and turned into an int
     * by encodeFlags.
     */
    public static class DotLockState {
        public boolean photoFlag;
        public boolean videoFlag;
        public boolean notepadFlag;
        public boolean docFlag;
        public boolean passwordFlag;
        public boolean recordingFlag;
        public boolean applockFlag;

        public void clear() {
            photoFlag = false;
            videoFlag = false;
            notepadFlag = false;
            docFlag = false;
            passwordFlag = false;
            recordingFlag = false;
            applockFlag = false;
        }
    }

    /**
     * check if need to verify dotlock
     * @param activity context
     * @param requestCode  onActivityResult
     * @param lockKind   RESET_START_DOTLOCK 15,
                          RESET_MEMORY_POINT 16,
                          MODE_PHOTO 1,
                          MODE_VIDEO 2,
                          MODE_NOTE 4,
                          MODE_DOC 8,
                          MODE_RECORD 32,
                          MODE_APP 64
     */
    public static void checkDotLock(
            Activity activity,
            int requestCode,
            int lockKind
    ) {
        if (activity == null) {
            return ;
        }

        // The returned array is read at indexes 4 and 1; when index 4 is empty, nothing is started
        // for any lock kind.
        String[] info = AccountApi.getDotLockInfo(AppState.getInstance().getUserId(), activity);
        Logger.error("checkDotLock", "UserTableOperation.getDotLockInfo");
        if (DateTextUtil.isEmpty(info[4])) {
            return;
        }

        Logger.error(
                "checkDotLock",
                "info[4]" + (info[4] == null ? " null "  : info[4].length())
        );

        // Kind 15 starts the lock screen without reading the flags at all; other kinds need
        // nonempty text at index 1, read as a decimal flag value.
        if (lockKind == 15) {
            Intent intent = new Intent(activity, DrawDotLockActivity.class);
            activity.startActivityForResult(intent, requestCode);
        } else if (!DateTextUtil.isEmpty(info[1])) {
            int dotlockTypeValue;
            try {
                dotlockTypeValue = Integer.valueOf(info[1]);
            } catch (Throwable error) {
                // Unparsable text counts as 0, which clears every flag, so none of the kinds that
                // reach this point pass isModeSet below.
                dotlockTypeValue = 0;
                Logger.error("checkDotLock", "error dotlock parse");
            }

            DotLockUtils.DotLockState dotLockState = new DotLockUtils.DotLockState();
            decodeFlags(dotlockTypeValue, dotLockState);

            // Example: stored text 5 sets photo and notepad, so kind 4 starts DrawDotLockActivity
            // with requestCode while kind 2 returns without starting anything.
            if (isModeSet(dotLockState, lockKind)) {
                Intent intent = new Intent(activity, DrawDotLockActivity.class);
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * Apart from 15, each accepted kind equals the bit encodeFlags uses for its flag, 16 being
     * passwordFlag; 15 is true even with no flags, and a null state or any other kind gives false.
     */
    public static boolean isModeSet(
            DotLockState dotLockState,
            int lockKind
    ) {
        if (dotLockState == null) {
            return false;
        }

        switch (lockKind) {
            case 1:
                if (dotLockState.photoFlag) {
                    return true;
                }
                break;
            case 2:
                if (dotLockState.videoFlag) {
                    return true;
                }
                break;
            case 4:
                if (dotLockState.notepadFlag) {
                    return true;
                }
                break;
            case 8:
                if (dotLockState.docFlag) {
                    return true;
                }
                break;
            case 32:
                if (dotLockState.recordingFlag) {
                    return true;
                }
                break;
            case 64:
                if (dotLockState.applockFlag) {
                    return true;
                }
                break;
            case 15:
                return true;
            case 16:
                if (dotLockState.passwordFlag) {
                    return true;
                }
        }

        return false;
    }
}
