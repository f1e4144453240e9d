package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * A user's profile.
 */
public class UserProfileInfo {
	public long userID;
	public long publicUserId;
	public String fullName;
	public int enum_gender_type;
	public String birthday;
	public String phone;
	public String email;
	public String school;
	public String company;
	public String address_country;
	public String address_state;
	public String address_city;
	public String aboutme;
	public int profileVersionCode;
}
