/*
 * Builds and sends a group-creation command for the signed-in account, and filters member items or
 * friends by a search keyword. All three name filters use one scheme. The name is uppercased and
 * split on single spaces, the first letter of each non-empty word forms an initials string, and
 * the words joined without spaces form another. The keyword is then tested as a substring in a
 * fixed order, and the first hit adds the item to the caller's list and stops, so one call adds an
 * item at most once. Lists are only appended to. filterContacts routes each item by its type to
 * addIfNameMatches or addIfContactMatches.
 */
package app.contact.search;

import java.util.ArrayList;
import java.util.Vector;

import app.core.AppState;
import app.core.FileLog;
import app.contact.data.Contact;
import app.crypto.AesRsaCrypto;
import app.profile.UserProfile;
import app.contacts.picker.MemberListAdapter;
import app.contacts.picker.MemberListAdapter.MemberItem;
import app.contacts.search.ContactSearchUtils;
import app.util.CompatStringUtil;
import app.util.DateTextUtil;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.JucoreAdp.Types.DataStructs.AddGroupCmd;
import ws.cysano.im.JucoreAdp.Types.DataStructs.GroupContact;
import ws.cysano.im.model.friends.Friend;

public class ContactSearch {

    /**
     * Sends an AddGroupCmd whose member list holds just the caller's own entry (name, public user
     * id and user id from the current account), together with the local public key from
     * AesRsaCrypto. The command is logged first and then passed to the Jucore client with a cookie
     * and tag from CmdCookieAndTag; the method returns nothing about the outcome.
     */
    public static void createGroup(String groupName) {
        Vector<GroupContact> groupContacts = new Vector<GroupContact>();
        UserProfile userProfile = AppState.getInstance().getAccount();
        GroupContact myGroupContact = new GroupContact();
        myGroupContact.displayName = userProfile.fullName;
        myGroupContact.publicUserId = userProfile.publicUserId;
        myGroupContact.userID = userProfile.userId;

        groupContacts.add(myGroupContact);
        AesRsaCrypto crypto = new AesRsaCrypto();
        String myPublicKey = crypto.getMyPublicKeyString();

        AddGroupCmd addGroupCmd = new AddGroupCmd();
        addGroupCmd.enum_group_type = 1;
        addGroupCmd.groupName = groupName;
        addGroupCmd.publicKey = myPublicKey;
        addGroupCmd.userToAdd = groupContacts;
        addGroupCmd.bAddtoFriendList = true;

		FileLog.log(
                "cmd.enum_group_type = " + addGroupCmd.enum_group_type
				+ ";;;cmd.groupName = " + addGroupCmd.groupName
						+ ";;;cmd.publicKey = " + addGroupCmd.publicKey
						+ ";;;cmd.bAddtoFriendList = " + addGroupCmd.bAddtoFriendList
						+ ";;;cmd.userToAdd size = " + addGroupCmd.userToAdd.size() +  ";;;", new Object[0]);
        Jucore.getInstance().getClientInstance().AddGroup(
				CmdCookieAndTag.getIncCmdCookie(),
                CmdCookieAndTag.getIncCmdTag(), addGroupCmd);
    }

    /**
     * Adds the item when the friend's name, its converted form, its initials
     * or its joined words contain the keyword.
     */
    public static boolean addIfNameMatches(ArrayList<MemberItem> itemList, MemberItem item, String keyword) {
        // The keyword must already be uppercase; filterContacts uppercases it before calling.
        // Matching runs on the name after CompatStringUtil.convertTextAlt, except the second test,
        // which uses the raw name in its own case.
        String nameStr = CompatStringUtil.convertTextAlt(item.friend.getName()).toUpperCase();

        // Splitting on one space leaves empty words where spaces repeat, hence the isEmpty check.
        // Example: a converted name "Ann  Lee" becomes "ANN  LEE", with words ANN, empty and LEE,
        // so shortName is "AL" and spliteContactName is "ANNLEE". The keyword "NL" misses the
        // initials and both spaced forms but matches "ANNLEE".
        String[] spliteString = nameStr.split(" ");
        String shortName = "";
        String spliteContactName = "";
        for (int i = 0; i < spliteString.length; i++) {
            if (!DateTextUtil.isEmpty(spliteString[i])) {
                shortName = shortName + spliteString[i].charAt(0);
                spliteContactName = spliteContactName + spliteString[i];
            }
        }
        if (shortName.contains(keyword)) {
            itemList.add(item);
            return true;
        }
        else if (item.friend.getName().contains(keyword)) {
            itemList.add(item);
            return true;
        } else if (nameStr.contains(keyword)) {
            itemList.add(item);
            return true;
        } else if (spliteContactName.contains(keyword)) {
            itemList.add(item);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Appends to memberList every item of srcList that matches keyword, and returns the two
     * counts. If any argument is null it returns null and adds nothing; null items and types other
     * than 1, 2 and 3 are skipped.
     */
    public static int[] filterContacts(ArrayList<MemberItem> memberList, String keyword, ArrayList<MemberItem> srcList) {
        if (srcList == null || keyword == null || memberList == null) {
            return null;
        }

        // matchCounts[0] counts matched friend items, matchCounts[1] matched contact items
        int[] matchCounts = {0, 0};

        // Uppercased once here so both helpers, which compare against uppercased names, receive an
        // uppercase keyword.
        keyword = keyword.toUpperCase();
        for (MemberListAdapter.MemberItem item : srcList) {
            if (item == null) {
                continue;
            }

            switch (item.type) {
                case 1:
                    if (ContactSearch.addIfNameMatches(memberList, item, keyword)) {
                        matchCounts[0]++;
                    }
                    break;
                case 2:
                    if (ContactSearch.addIfContactMatches(memberList, item, keyword)) {
                        ++matchCounts[1];
                    }
                    break;
                case 3:
                    // matched like a contact, but not counted
                    ContactSearch.addIfContactMatches(memberList, item, keyword);
                    break;
                default:
                    break;
            }
        }

        return matchCounts;
    }

    /**
     * Adds the item when the contact's sort key, display name, initials or
     * further contact data contain the keyword.
     */
    public static boolean addIfContactMatches(ArrayList<MemberItem> itemList, MemberItem item, String keyword) {
        Contact contact = item.contact;
        // Both sortKey and displayName are dereferenced, so item.contact, or either of these
        // fields, being null throws NullPointerException.
        String nameStr = contact.sortKey.toUpperCase();
        String[] spliteString = nameStr.split(" ");
        String shortName = "";
        String spliteContactName = "";
        for (int i = 0; i < spliteString.length; i++) {
            if (!DateTextUtil.isEmpty(spliteString[i])) {
                shortName = shortName + spliteString[i].charAt(0);
                spliteContactName = spliteContactName + spliteString[i];
            }
        }
        if (shortName.contains(keyword)) {
            itemList.add(item);
            return true;
        } else if (contact.displayName.toUpperCase().contains(keyword)) {
            itemList.add(item);
            return true;
        } else if (nameStr.contains(keyword)) {
            itemList.add(item);
            return true;
        } else if (spliteContactName.contains(keyword)) {
            itemList.add(item);
            return true;
        }
        else if (ContactSearchUtils.containsKeyword(contact, keyword)) {
            itemList.add(item);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the same matching as addIfNameMatches, but over plain Friend objects, and adds hits to
     * itemList without reporting a count. It does nothing when sourceList is null or
     * DateTextUtil.isEmpty rejects patner. Because patner is uppercased here, callers may pass any
     * case.
     */
    public static void filterFriends(ArrayList<Friend> itemList, ArrayList<Friend> sourceList, String patner) {
        if (sourceList == null || DateTextUtil.isEmpty(patner)) {
            return;
        }

        patner = patner.toUpperCase();
        for (Friend friend : sourceList) {
            String nameStr = CompatStringUtil.convertTextAlt(friend.getName()).toUpperCase();
            String[] spliteString = nameStr.split(" ");
            String shortName = "";
            String spliteContactName = "";
            for (int i = 0; i < spliteString.length; i++) {
                if (!DateTextUtil.isEmpty(spliteString[i])) {
                    shortName = shortName + spliteString[i].charAt(0);
                    spliteContactName = spliteContactName + spliteString[i];
                }
            }
            if (shortName.contains(patner)) {
                itemList.add(friend);
            }
            else if (friend.getName().contains(patner)) {
                itemList.add(friend);
            } else if (nameStr.contains(patner)) {
                itemList.add(friend);
            } else if (spliteContactName.contains(patner)) {
                itemList.add(friend);
            }
        }
    }
}
