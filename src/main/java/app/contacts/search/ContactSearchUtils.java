/*
 * Static helpers for contact search: deriving A–Z index keys from sort keys, filtering contact
 * lists by a typed string, testing the install channel, starting a contact upload when one is due,
 * and building spannable labels with inline icons. getIndexKey feeds the letter bars and indexes
 * of the list adapters. When systemSortEnabled is set, it first reduces a value to its pinyin
 * initial through getPinyinInitial. Both filter methods apply the same ordered tests to each
 * contact (sort-key initials, then name and sort key, then phone numbers through containsKeyword)
 * and append matches to a list the caller supplies.
 */
package app.contacts.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.core.AppState;
import app.contact.data.Contact;
import app.contact.data.ContactDetails;
import app.contact.data.ContactList;
import app.contact.data.ContactPhone;
import app.contacts.handler.ContactUploadThread;
import app.util.DebugUtil;
import app.util.FileUtils;
import app.util.PinyinHelper;
import app.util.StringUtil;

public class ContactSearchUtils {
    /**
     * Set once at class load when the SDK level parses above 17; getIndexKey then routes values
     * through getPinyinInitial first.
     */
    public static boolean systemSortEnabled = false;

    static {
        if (Integer.parseInt(Build.VERSION.SDK) > 17) {
            systemSortEnabled = true;
        }
    }

    public static void startContactSync(Context context) {
        // An upload starts only when it is overdue and AppState holds at least one phone number;
        // each qualifying call starts a new thread.
        if (ContactUploadThread.isUploadOverdue(context)) {
            LinkedList<?> numbers = AppState.getInstance().getPhoneNumbers();
            int len = numbers == null ? 0 : numbers.size();

            if (len > 0) {
                ContactUploadThread uploadThread = new ContactUploadThread(context);
                uploadThread.start();
            }
        }
    }

    public static boolean isThirdPartyChannel(Context context) {
        String channel = FileUtils.getChannel(context);

        // True for any channel other than the two named, including a null channel, since the
        // literals are the receivers of equals.
        return !"GooglePlay".equals(channel) && !"sanxing".equals(channel);
    }

    public static boolean isThirdPartyBuild(Context context) {
        String channel = FileUtils.getChannel(context);
        // The same test as isThirdPartyChannel.
        return !"GooglePlay".equals(channel) && !"sanxing".equals(channel);
    }

    public static String getPinyinInitial(String value) {
        // Empty input maps to "#"; otherwise only the first character, upper-cased, is considered.
        if (StringUtil.isEmpty(value)) {
            return "#";
        }

        value = value.toUpperCase().substring(0, 1);

        // Latin capitals are their own initial
        if (!StringUtil.isEmpty(value)) {
            if (value.charAt(0) >= 65 && value.charAt(0) <= 90) {
                return value;
            }
        }

        // Non-Latin first characters go to PinyinHelper from API 14 and to DebugUtil below it;
        // either result is cut to one character, or becomes "#" when empty.
        if (Build.VERSION.SDK_INT >= 14) {
            value = PinyinHelper.getInitial(value);

            if (StringUtil.isEmpty(value)) {
                value = "#";
            } else {
                value = value.substring(0, 1);
            }
        } else {
            value = DebugUtil.getInitial(value);

            if (StringUtil.isEmpty(value)) {
                value = "#";
            } else {
                value = value.substring(0, 1);
            }
        }

        return value;
    }

    /**
     * Always returns "#" or one upper-case letter A–Z and never an empty string, which the
     * adapters' letter bars depend on.
     */
    public static String getIndexKey(String value) {
        if (systemSortEnabled) {
            value = getPinyinInitial(value);
        }

        String lowerKey = "#";

        if (value != null) {
            // Example: "zhang san" yields "Z" either way, through getPinyinInitial when the flag
            // is on, or by 'z' (122) minus 32 when it is off; with the flag off, "3abc" starts
            // with '3' (51) and stays "#".
            value = value.trim();

            if (!"".equals(value)) {
                int c = 0;
                c = value.charAt(0);

                // Letters give their upper-case form, anything else "#"
                if ((c >= 65 && c <= 90) || (c >= 97 && c <= 122)) {
                    if (c >= 97 && c <= 122) {
                        c -= 32;
                    }

                    lowerKey = "" + (char) c;
                }
            }
        }

        return lowerKey;
    }

    /**
     * Each contact is added at most once, by the first test that passes; sortKey and displayName
     * must not be null. An empty filter is contained in every string, so all contacts match.
     */
    public static void filterContactList(List<ContactDetails> visibleContacts, String filterString, List<ContactDetails> contactList) {
        if ((contactList == null) || (filterString == null)) {
            return;
        }
        String upperFilter = filterString.toUpperCase();

        for (ContactDetails contact : contactList) {
            String str = contact.sortKey.toUpperCase();
            String[] arr = str.split(" ");

            // Example: sortKey "zhang san" gives tokens ZHANG and SAN, initials "ZS" and joined
            // key "ZHANGSAN", so "zs" matches on the initials and "gsa" on the joined key.
            String firstLetters = "";
            String allSortKey = "";

            for (int i = 0; i < arr.length; i++) {
                // Empty tokens from repeated spaces are skipped, so they add no initial.
                if (!StringUtil.isEmpty(arr[i])) {
                    firstLetters += arr[i].charAt(0);
                    allSortKey += arr[i];
                }
            }

            // Filter by initials
            if (firstLetters.contains(upperFilter)) {
                visibleContacts.add(contact);
                // Filter by name
            } else if (contact.displayName.contains(filterString) ||
                    contact.sortKey.contains(upperFilter) || allSortKey.contains(upperFilter)) {
                visibleContacts.add(contact);
                // Filter by phone number
            } else if (containsKeyword(contact, filterString)) {
                visibleContacts.add(contact);
            }
        }
    }

    /**
     * Applies the same ordered matching as filterContactList to the Contact rows of a ContactList.
     */
    public static void filterContacts(List<Contact> result, String filterString, ContactList contactList) {
        if ((contactList == null) || (filterString == null)) {
            return;
        }
        String upperFilter = filterString.toUpperCase();
        Iterator<Contact> iter = contactList.iterator();

        while (iter.hasNext()) {
            Contact contact = iter.next();
            String str = contact.sortKey.toUpperCase();
            String[] arr = str.split(" ");

            String firstLetters = "";
            String allSortKey = "";

            for (int i = 0; i < arr.length; i++) {
                if (!StringUtil.isEmpty(arr[i])) {
                    firstLetters += arr[i].charAt(0);
                    allSortKey += arr[i];
                }
            }

            // Filter by initials
            if (firstLetters.contains(upperFilter)) {
                result.add(contact);
                // Filter by name
            } else if (contact.displayName.contains(filterString)
                    || contact.sortKey.contains(upperFilter) || allSortKey.contains(upperFilter)) {
                result.add(contact);
                // Filter by phone number
            } else if (containsKeyword(contact, filterString)) {
                result.add(contact);
            }
        }
    }

    public static boolean containsKeyword(Contact contact, String keyword) {
        boolean result = false;

        // A plain substring test on each raw number that stops at the first hit; an empty number
        // list gives false. Example: "12" matches "0123".
        for (ContactPhone numbers : contact.numbers) {
            if (numbers.number.contains(keyword)) {
                result = true;
                break;
            }
        }

        return result;
    }

    public static SpannableString buildImageSpan(String label, int resId, Context context, TextView tv) {
        // Only labels starting with "%s" get an icon, drawn over those two characters and sized to
        // the TextView's line height; any other label, or a null context, yields null.
        if (!StringUtil.isEmpty(label) && context != null && label.startsWith("%s")) {
            SpannableString spannableString = new SpannableString(label);
            //add icon
            try {
                Drawable drawable = context.getResources().getDrawable(resId);
                int lineHeight = tv.getLineHeight();
                drawable.setBounds(0, 0, lineHeight, lineHeight);
                ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                spannableString.setSpan(imageSpan, 0, "%s".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
            }
            // Any failure while loading or sizing the drawable leaves the label as plain text.
            return spannableString;
        }
        return null;
    }

    public static SpannableString buildClickableImageSpan(String label, int iconResId, int alterIconResId, ClickableSpan clickableSpan, Context context, TextView tv) {
        // The label must also contain "***": the first icon covers "%s" and a second, clickable
        // icon covers the first "***". Example: "%s tap *** to add" puts the second span on
        // characters 7 to 10.
        if (!StringUtil.isEmpty(label) && context != null && label.startsWith("%s") && label.contains("***")) {
            SpannableString spannableString = new SpannableString(label);
            //add icon
            try {
                Drawable drawable = context.getResources().getDrawable(iconResId);
                int lineHeight = tv.getLineHeight();
                drawable.setBounds(0, 0, lineHeight, lineHeight);
                ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                spannableString.setSpan(imageSpan, 0, "%s".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
            }

            // Replace the "***" marker with the second icon
            ImageSpan imageSpan;
            int start = 0;
            int localLen = "***".length();
            int end = start;
            start = label.indexOf("***", start);
            end = start + localLen;
            // Only the first "***" is replaced; the label was already checked to contain it, so
            // start is always found.
            if (start != -1 && end != -1) {
                try {
                    // This icon keeps the resource's own size instead of the line height used for
                    // the first icon.
                    imageSpan = new ImageSpan(context, alterIconResId, ImageSpan.ALIGN_BASELINE);
                    spannableString.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The click span shares the icon's range, so a tap on the icon reaches
                    // clickableSpan.
                    if (clickableSpan != null) {
                        spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } catch (Exception e) {
                }
            }

            return spannableString;
        }
        return null;
    }
}
