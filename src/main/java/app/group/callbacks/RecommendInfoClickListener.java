/*
 * Handles the buttons of GroupRecommendInfoActivity for the recommendation held in its recommend
 * field. Back just leaves the screen. Ignore sets the status to ignored, sends it to the owner
 * through sendMemberStatus and removes the stored request. Accept checks whether a key string
 * exists for the recommended friend: with none, it saves the request as agreed and sends that
 * status to the owner; otherwise it sends an accept command through CmdMessageHandler. Every
 * handled button ends by leaving the screen.
 */
package app.group.callbacks;

import android.view.View;

import app.crypto.AesRsaCrypto;
import app.group.CmdMessageHandler;
import app.group.GroupManager;
import app.group.GroupRequestInfo;
import app.telvivex.db.FriendRelationDao;
import app.util.StringUtil;

import ws.cysano.im.ui.group.GroupRecommendInfoActivity;
import ws.cysano.sentry.R;

/**
 * Click listener for recommend info buttons.
 */
public class RecommendInfoClickListener implements View.OnClickListener {
    public final GroupRecommendInfoActivity activity;

    public RecommendInfoClickListener(GroupRecommendInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_recommend_back_button: {
                this.activity.onBackPressed();
                break;
            }
            case R.id.group_recommend_neglect_btn: {
                this.activity.recommend.status = GroupRequestInfo.STATUS_IGNORED;
                GroupManager.sendMemberStatus(this.activity.recommend.ownerId, this.activity.recommend);
                FriendRelationDao.removeRequest(this.activity.recommend.circleId, this.activity.recommend.friendId, this.activity);
                this.activity.onBackPressed();
                break;
            }
            case R.id.group_recommend_ok_btn: {
                AesRsaCrypto crypto = new AesRsaCrypto();
                String key = crypto.getFriendKeyString(this.activity.recommend.friendId);
                // An empty or missing friend key takes the local path, where the request is saved
                // rather than removed as it is on ignore.
                if (StringUtil.isEmpty(key)) {
                    this.activity.recommend.status = GroupRequestInfo.STATUS_AGREED;
                    FriendRelationDao.saveRequest(this.activity.recommend, this.activity);
                    GroupManager.sendMemberStatus(this.activity.recommend.ownerId, this.activity.recommend);
                } else {
                    CmdMessageHandler.sendAcceptCommand(this.activity.recommend.circleId, this.activity.recommend.friendId, this.activity);
                }
                this.activity.onBackPressed();
                break;
            }
        }
    }
}
