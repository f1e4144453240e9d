/*
 * Holds a match reply: an error code, a result, a track code and the matched users, each with an
 * image, a display name and two ids. MatchFriendActivity receives it as an EventBus event and
 * reads only the user list, which it uses for the grid, the batch invite and the success dialog
 * text.
 */
package ws.cysano.im.ui.match;

import java.util.List;

public class MatchFriendBean {

    public int ErrCode;
    public int Result;
    public long TrackCode;
    /**
     * May be null; the activity treats null and empty alike and shows no result.
     */
    public List<UserBean> User;

    public int getErrCode() {
        return ErrCode;
    }

    public void setErrCode(int ErrCode) {
        this.ErrCode = ErrCode;
    }

    public int getResult() {
        return Result;
    }

    public void setResult(int Result) {
        this.Result = Result;
    }

    public long getTrackCode() {
        return TrackCode;
    }

    public void setTrackCode(long TrackCode) {
        this.TrackCode = TrackCode;
    }

    public List<UserBean> getUser() {
        return User;
    }

    public void setUser(List<UserBean> User) {
        this.User = User;
    }

    /**
     * Add-all sends an invite using UserId and DingtoneId and joins the DisplayName values with
     * commas.
     */
    public static class UserBean {

        public long DingtoneId;
        public String Image;
        public String DisplayName;
        public long UserId;

        public long getDingtoneId() {
            return DingtoneId;
        }

        public void setDingtoneId(long DingtoneId) {
            this.DingtoneId = DingtoneId;
        }

        public String getImage() {
            return Image;
        }

        public void setImage(String Image) {
            this.Image = Image;
        }

        public String getDisplayName() {
            return DisplayName;
        }

        public void setDisplayName(String DisplayName) {
            this.DisplayName = DisplayName;
        }

        public long getUserId() {
            return UserId;
        }

        public void setUserId(long UserId) {
            this.UserId = UserId;
        }
    }
}
