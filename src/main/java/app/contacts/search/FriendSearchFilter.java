/*
 * Filters a mixed list of tagged friends and contacts by a typed string and appends matches to a
 * list the caller supplies. Items of kind 1 carry a Friend and match on sort-key initials,
 * nickname, sort key or reserve name. Items of kind 6 carry a Contact and match on initials,
 * display name, sort key or phone number. Items of other kinds are never added. A null sort key is
 * tolerated and only skips the initials test.
 */
package app.contacts.search;

import android.os.Build;

import java.util.Iterator;
import java.util.List;

import app.contact.data.Contact;
import app.contact.data.ContactPhone;
import app.group.session.TaggedValue;
import app.util.StringUtil;

import ws.cysano.im.model.friends.Friend;

/**
 * Filter out contacts via searching keyword.
 *
 */
public class FriendSearchFilter {
    public static boolean systemSortEnabled = false;

    static {
        // Set once at class load when the SDK level parses above 17.
        if (Integer.parseInt(Build.VERSION.SDK) > 17) {
            systemSortEnabled = true;
        }
    }

    /**
     * Each item is added at most once, by the first test that passes. An empty filter is contained
     * in any string, so every kind 1 and kind 6 item matches.
     */
    public static void filterFriends(List<TaggedValue> result, String filterString, List<TaggedValue> contactList) {
        if ((contactList == null) || (filterString == null)) {
            return;
        }
        String upperFilter = filterString.toUpperCase();
        Iterator<TaggedValue> iter = contactList.iterator();

        while (iter.hasNext()) {
            TaggedValue taggedValue = iter.next();
            String sortKey = null;
            String[] arr = null;
            // Reset for each item, so initials from one entry never carry into the next.
            String firstLetters = "";
            String allSortKey = "";

            // friend
            if (taggedValue.kind == 1) {
                // Friend rows are never matched by phone number; nickName must not be null.
                Friend value = (Friend) taggedValue.payload;

                sortKey = value.sortKey;

                // Example: "li ming" gives initials "LM" and joined key "LIMING", so "lm" matches
                // on the initials.
                if (sortKey != null) {
                    String str = value.sortKey.toUpperCase();
                    arr = str.split(" ");

                    for (int i = 0; i < arr.length; i++) {
                        if (!StringUtil.isEmpty(arr[i])) {
                            firstLetters += arr[i].charAt(0);
                            allSortKey += arr[i];
                        }
                    }

                }

                // Filter by initials
                if (sortKey != null && firstLetters.contains(upperFilter)) {
                    result.add(taggedValue);
                    // Filter by name
                } else if (value.nickName.contains(filterString)
                        || (value.sortKey != null && value.sortKey.contains(upperFilter))
                        || allSortKey.contains(upperFilter)
                        || (!StringUtil.isEmpty(value.reserveName) && value.reserveName.contains(filterString))) {
                    result.add(taggedValue);
                }

            // contact
            } else if (taggedValue.kind == 6) {
                // displayName and numbers must not be null for contact rows.
                Contact contact = (Contact) taggedValue.payload;

                sortKey = contact.sortKey;

                if (sortKey != null) {
                    String str = contact.sortKey.toUpperCase();
                    String[] arr1 = str.split(" ");

                    for (int i = 0; i < arr1.length; i++) {
                        if (!StringUtil.isEmpty(arr1[i])) {
                            firstLetters += arr1[i].charAt(0);
                            allSortKey += arr1[i];
                        }
                    }
                }

                // Filter by initials
                if (sortKey != null && firstLetters.contains(upperFilter)) {
                    result.add(taggedValue);
                    // Filter by name
                } else if (contact.displayName.contains(filterString)
                        || (contact.sortKey != null && contact.sortKey.contains(upperFilter))
                        || allSortKey.contains(upperFilter)) {
                    result.add(taggedValue);
                    // Filter by phone number
                } else if (containsKeyword(contact, filterString)) {
                    result.add(taggedValue);
                }
            }
        }
    }

    public static boolean containsKeyword(Contact contact, String keyword) {
        boolean result = false;

        // Returns true at the first number that contains keyword as a plain substring; an empty
        // list gives false.
        for (ContactPhone numbers : contact.numbers) {
            if (numbers.number.contains(keyword)) {
                result = true;
                break;
            }
        }

        return result;
    }
}
