/*
 * Serializable holder of a profile's status, name, phone, photo path and nickname.
 */
package app.profile;

import java.io.Serializable;

public class ProfileSummary implements Serializable {
    public static final long serialVersionUID = 1L;
    public int status;
    public String name;
    public String phone;
    public String photoPath;
    public String nickname;
}
