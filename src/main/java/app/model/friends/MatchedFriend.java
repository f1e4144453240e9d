package app.model.friends;

import app.group.session.UserProfile;

/**
 * A contact of the phone found as a user on the server, kept in the matchedfriend table; its
 * fields are the record MatchedFriendDao stores (count the contact id, timestamp the found user
 * id, endTime the public user id, text the phone, name the email, url the contact's name, level
 * the account).
 */
public class MatchedFriend extends UserProfile {
}
