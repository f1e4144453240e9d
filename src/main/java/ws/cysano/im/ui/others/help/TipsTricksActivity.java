/*
 * Builds and shows a help screen of tips as an expandable tree inside a ListView. onCreate runs
 * three steps in a fixed order: bindViews finds the list, buildItems fills topLevelItems and
 * allItems, and setupAdapter hands both lists to a TreeViewAdapter and sets an
 * ExpandableItemClickListener for item taps. Some entries depend on state read once during
 * buildItems: lock support, a registered phone number, the unread message count, the session flag
 * and the active phone list. onClick handles a back button and a feedback button, which starts
 * IssueTypeActivity for a result.
 */
package ws.cysano.im.ui.others.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import lib.app.core.db.PhoneNumberTable;
import app.core.session.SessionState;
import app.core.base.logic.AccountManager;
import app.treeview.tips.TreeItem;
import app.treeview.tips.ExpandableItemClickListener;
import app.util.StringUtil;
import app.core.base.util.ClickUtil;

import app.util.AppInstalledUtil;
import app.guide.ConsentText;
import app.treeview.adapter.TreeViewAdapter;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Also acts as View.OnClickListener; onClick switches on the clicked view's id and does nothing
 * for ids other than the two it lists.
 */
public class TipsTricksActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned by bindViews and null before that, so setupAdapter must run after bindViews.
     */
    public ListView tipsListView;
    /**
     * Running counter passed as each item's position argument and then incremented, so items get
     * 0, 1, 2 and so on in creation order. Only the field initializer sets it to 0; buildItems
     * never resets it.
     */
    public int nextItemPosition = 0;
    /**
     * Holds only the level-0 section headers, in display order. They are the same TreeItem objects
     * that also appear in allItems.
     */
    public ArrayList<TreeItem> topLevelItems;
    /**
     * Holds every item in depth-first order: each header is followed directly by its children, and
     * each level-1 header by its level-2 detail. The adapter receives this list together with
     * topLevelItems.
     */
    public ArrayList<TreeItem> allItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_tips_tricks);

        // Order matters: bindViews must assign tipsListView and buildItems must create both lists
        // before setupAdapter uses them. Swapping these calls would dereference a null list view
        // or pass null lists to the adapter.
        bindViews();

        buildItems();

        setupAdapter();
    }

    /**
     * Builds the tree by hand with one constructor call per entry. Each call passes the text, a
     * nesting level of 0, 1 or 2, the next position, the parent's getDepth() or -1 for a top-level
     * entry, three flags and a trailing int. Every entry that has children passes true as its
     * first flag and 0 as the trailing int. Detail leaves pass false as the first flag, and many
     * of them pass a nonzero trailing int.
     */
    public final void buildItems() {
        // New lists are created on each call, so a second call drops the earlier items, but
        // positions keep counting from wherever nextItemPosition stopped.
        topLevelItems = new ArrayList<TreeItem>();
        allItems = new ArrayList<TreeItem>();
        String disguiseTitle = getString(R.string.tips_tricks_disguise_cysano);
        // First section header, at level 0 with parent value -1, is added to both lists. Its
        // getDepth() is then passed as the parent value for every level-1 item in this section.
        TreeItem disguiseTitleItem = new TreeItem(
                disguiseTitle,
                0,
                nextItemPosition++,
                -1,
                true,
                false,
                false,
                0
        );
        topLevelItems.add(disguiseTitleItem);
        allItems.add(disguiseTitleItem);
        // The disguise-mode entry is added only when lock is not supported. It is a childless
        // level-1 item with the third flag true and trailing 4, the same shape as the
        // self-destruct entry used when there are unread messages. Example: when it is added it
        // takes position 1 and the hidden-login header takes 2. When it is skipped, the
        // hidden-login header takes 1 and every later position shifts down by one.
        if (!AppInstalledUtil.isLockSupported(this)) {
            String disguiseDetailTitle = getString(R.string.tips_tricks_disguise_mode);
            TreeItem disguiseDetailItem = new TreeItem(
                    disguiseDetailTitle,
                    1,
                    nextItemPosition++,
                    disguiseTitleItem.getDepth(),
                    false,
                    false,
                    true,
                    4
            );
            allItems.add(disguiseDetailItem);
        }
        // Each remaining subsection is a pair: a level-1 header whose parent value is the section
        // header's getDepth(), then a level-2 detail whose parent value is that header's
        // getDepth(). The header is added to allItems before its detail to keep the depth-first
        // order.
        String hiddenLoginScreenTitle = getString(R.string.tips_tricks_hide_login_screen);
        TreeItem hiddenLoginScreenItem = new TreeItem(
                hiddenLoginScreenTitle,
                1,
                nextItemPosition++,
                disguiseTitleItem.getDepth(),
                true,
                false,
                false,
                0
        );
        allItems.add(hiddenLoginScreenItem);
        // The level-2 details in this first section pass the trailing values 5, 6, 2 and 1 in
        // turn, so the trailing int does not follow position or order.
        String hiddenLoginScreenText = getString(R.string.tips_tricks_hide_login_screen_detail);
        TreeItem hiddenLoginScreenItem2 = new TreeItem(
                hiddenLoginScreenText,
                2,
                nextItemPosition++,
                hiddenLoginScreenItem.getDepth(),
                false,
                false,
                false,
                5
        );
        allItems.add(hiddenLoginScreenItem2);
        String setupCustomizedTitle = getString(R.string.tips_tricks_setup_customized_open_screen);
        TreeItem setupCustomizedItem = new TreeItem(
                setupCustomizedTitle,
                1,
                nextItemPosition++,
                disguiseTitleItem.getDepth(),
                true,
                false,
                false,
                0
        );
        allItems.add(setupCustomizedItem);
        String setUpCustomizedText = getString(R.string.tips_tricks_setup_customized_open_screen_detail);
        TreeItem setUpCustomizedItem2 = new TreeItem(
                setUpCustomizedText,
                2,
                nextItemPosition++,
                setupCustomizedItem.getDepth(),
                false,
                false,
                false,
                6
        );
        allItems.add(setUpCustomizedItem2);
        String setupPersonalTitle = getString(R.string.tips_tricks_setup_personalized_notification);
        TreeItem setupPersonalItem = new TreeItem(
                setupPersonalTitle,
                1,
                nextItemPosition++,
                disguiseTitleItem.getDepth(),
                true,
                false,
                false,
                0
        );
        allItems.add(setupPersonalItem);
        String setupPersonalText = getString(R.string.tips_tricks_setup_personalized_notification_detail);
        TreeItem setupPersonalItem2 = new TreeItem(
                setupPersonalText,
                2,
                nextItemPosition++,
                setupPersonalItem.getDepth(),
                false,
                false,
                false,
                2
        );
        allItems.add(setupPersonalItem2);
        String doNotDisturbText = getString(R.string.tips_tricks_do_not_disturb);
        TreeItem doNotDisturbItem = new TreeItem(
                doNotDisturbText,
                1,
                nextItemPosition++,
                disguiseTitleItem.getDepth(),
                true,
                false,
                false,
                0
        );
        allItems.add(doNotDisturbItem);
        String doNotDisturbText2 = getString(R.string.tips_tricks_do_not_disturb_details);
        TreeItem doNotDisturbItem2 = new TreeItem(
                doNotDisturbText2,
                2,
                nextItemPosition++,
                doNotDisturbItem.getDepth(),
                false,
                false,
                false,
                1
        );
        allItems.add(doNotDisturbItem2);
        //SecondTitle
        String secondTitle = getString(R.string.tips_tricks_make_it_more_secure);
        // The second section starts here. Its subsections pass secondTopTitleItem.getDepth() as
        // the parent value, so each child is tied to the header variable named in its call and not
        // to the preceding list entry.
        TreeItem secondTopTitleItem = new TreeItem(
                secondTitle,
                0,
                nextItemPosition++,
                -1,
                true,
                false,
                false,
                0
        );
        topLevelItems.add(secondTopTitleItem);
        allItems.add(secondTopTitleItem);
        String useStrongPwdText = getString(R.string.tips_tricks_use_strong_password);
        TreeItem useStrongPwdItem = new TreeItem(
                useStrongPwdText,
                1,
                nextItemPosition++,
                secondTopTitleItem.getDepth(),
                true,
                false,
                false,
                0
        );
        allItems.add(useStrongPwdItem);
        // The details in this section pass the trailing values 7, 8, 21 and 11, and the last
        // detail passes 0.
        String useStrongPwdText2 = getString(R.string.tips_tricks_use_strong_password_detail);
        TreeItem useStrongPwdItem2 = new TreeItem(
                useStrongPwdText2,
                2,
                nextItemPosition++,
                useStrongPwdItem.getDepth(),
                false,
                false,
                false,
                7
        );
        allItems.add(useStrongPwdItem2);
        String autoLockText = getString(R.string.tips_tricks_auto_lock_in_background);
        TreeItem autoLockItem = new TreeItem(
                autoLockText,
                1,
                nextItemPosition++,
                secondTopTitleItem.getDepth(),
                true,
                false,
                false,
                0
        );
        allItems.add(autoLockItem);
        String autoLockText2 = getString(R.string.tips_tricks_auto_lock_in_background_detail);
        TreeItem autoLockItem2 = new TreeItem(
                autoLockText2,
                2,
                nextItemPosition++,
                autoLockItem.getDepth(),
                false,
                false,
                false,
                8
        );
        allItems.add(autoLockItem2);
        String intrusionDetectionText = getString(R.string.tips_tricks_intrusion_detection);
        TreeItem intrusionDetectionItem = new TreeItem(
                intrusionDetectionText,
                1,
                nextItemPosition++,
                secondTopTitleItem.getDepth(),
                true,
                false,
                false,
                0
        );
        allItems.add(intrusionDetectionItem);
        String intrusionDetectionText2 = getString(R.string.tips_tricks_intrusion_detection_detail);
        TreeItem intrusionDetectionItem2 = new TreeItem(
                intrusionDetectionText2,
                2,
                nextItemPosition++,
                intrusionDetectionItem.getDepth(),
                false,
                false,
                false,
                21
        );
        allItems.add(intrusionDetectionItem2);
        String dotLockText = getString(R.string.tips_tricks_dot_lock_for_cysano_vault);
        TreeItem dotLockItem = new TreeItem(
                dotLockText,
                1,
                nextItemPosition++,
                secondTopTitleItem.getDepth(),
                true,
                false,
                false,
                0
        );
        allItems.add(dotLockItem);
        String dotLockText2 = getString(R.string.tips_tricks_dot_lock_for_cysano_vault_detail);
        TreeItem dotLockItem2 = new TreeItem(
                dotLockText2,
                2,
                nextItemPosition++,
                dotLockItem.getDepth(),
                false,
                false,
                false,
                11
        );
        allItems.add(dotLockItem2);
        //有我和没有我区别
        String cysaNoVsText = getString(R.string.tips_tricks_cysano_vs_no_cysano);
        // This is a level-1 header in the second section, with the same shape as the subsections
        // above it.
        TreeItem cysaNoVsItem = new TreeItem(
                cysaNoVsText,
                1,
                nextItemPosition++,
                secondTopTitleItem.getDepth(),
                true,
                false,
                false,
                0
        );
        allItems.add(cysaNoVsItem);
        // This detail text comes from ConsentText.appVsNoAppDetail, built from this context, not
        // from a string resource. Its trailing int is 0, unlike the other level-2 details in this
        // section.
        String cysaNoVsText2 = ConsentText.appVsNoAppDetail(this);
        TreeItem cysaNoVsItem2 = new TreeItem(
                cysaNoVsText2,
                2,
                nextItemPosition++,
                cysaNoVsItem.getDepth(),
                false,
                false,
                false,
                0
        );
        allItems.add(cysaNoVsItem2);
        // Third section header. The hide-online-status, hide-number, self-destruct, remote-erase,
        // delete-friend and decoy-password entries below all pass its getDepth() as their parent
        // value.
        String betterProtectText = getString(R.string.tips_tricks_better_protect_your_privacy);
        TreeItem betterProtectItem = new TreeItem(
                betterProtectText,
                0,
                nextItemPosition++,
                -1,
                true,
                false,
                false,
                0
        );
        topLevelItems.add(betterProtectItem);
        allItems.add(betterProtectItem);
        String stricksText = getString(R.string.tips_stricks_hide_online_status);
        TreeItem stricksItem = new TreeItem(
                stricksText,
                1,
                nextItemPosition++,
                betterProtectItem.getDepth(),
                true,
                false,
                false,
                0
        );
        allItems.add(stricksItem);
        String stricksText2 = getString(R.string.tips_tricks_hide_online_status_detail);
        TreeItem stricksItem2 = new TreeItem(
                stricksText2,
                2,
                nextItemPosition++,
                stricksItem.getDepth(),
                false,
                false,
                false,
                12
        );
        allItems.add(stricksItem2);
        // The hide-registered-number pair is added only when StringUtil.isEmpty reports the
        // current user's registeredPhoneNumber as non-empty. Otherwise both items are skipped and
        // they use no positions.
        if (!StringUtil.isEmpty(AccountManager.getInstance().getCurrentUser().registeredPhoneNumber)) {
            String hideNumberText = getString(R.string.tips_tricks_hide_register_phone_number);
            TreeItem hideNumberItem = new TreeItem(
                    hideNumberText,
                    1,
                    nextItemPosition++,
                    betterProtectItem.getDepth(),
                    true,
                    false,
                    false,
                    0
            );
            allItems.add(hideNumberItem);
            String hideNumberText2 = getString(R.string.tips_tricks_hide_register_phone_number_detail);
            TreeItem hideNumberItem2 = new TreeItem(
                    hideNumberText2,
                    2,
                    nextItemPosition++,
                    hideNumberItem.getDepth(),
                    false,
                    false,
                    false,
                    13
            );
            allItems.add(hideNumberItem2);
        }
        // Only the size of the unread list is used here; it decides which of two shapes the
        // self-destruct entry takes.
        int unreadMsgCount = AccountManager.getInstance().getUnreadMessages().size();
        // With zero unread messages the entry is a header with a detail child using trailing 15.
        // With one or more unread messages it becomes a single childless level-1 item with the
        // third flag true and trailing 14. Example: 0 unread uses two positions, while 3 unread
        // uses one.
        if (unreadMsgCount < 1) {
            String selfDestructText = getString(R.string.tips_tricks_self_destruct_message);
            TreeItem selfDestructItem = new TreeItem(
                    selfDestructText,
                    1,
                    nextItemPosition++,
                    betterProtectItem.getDepth(),
                    true,
                    false,
                    false,
                    0
            );
            allItems.add(selfDestructItem);
            String selfDestructText2 = getString(R.string.tips_tricks_self_destruct_message_detail);
            TreeItem selfDestructItem2 = new TreeItem(
                    selfDestructText2,
                    2,
                    nextItemPosition++,
                    selfDestructItem.getDepth(),
                    false,
                    false,
                    false,
                    15
            );
            allItems.add(selfDestructItem2);
        } else {
            // Same text as the zero-unread header, but with the first flag false and no child
            // added after it.
            String selfDestructText = getString(R.string.tips_tricks_self_destruct_message);
            TreeItem selfDestructItem = new TreeItem(
                    selfDestructText,
                    1,
                    nextItemPosition++,
                    betterProtectItem.getDepth(),
                    false,
                    false,
                    true,
                    14
            );
            allItems.add(selfDestructItem);
        }


        // The remote-erase pair is always added. Its detail passes trailing 15, the same value as
        // the zero-unread self-destruct detail.
        String destroyText = getString(R.string.tips_tricks_remote_erase_message);
        TreeItem destroyItem = new TreeItem(
                destroyText,
                1,
                nextItemPosition++,
                betterProtectItem.getDepth(),
                true,
                false,
                false,
                0
        );
        allItems.add(destroyItem);
        String destroyText2 = getString(R.string.tips_tricks_remote_erase_message_detail);
        TreeItem destroyItem2 = new TreeItem(
                destroyText2,
                2,
                nextItemPosition++,
                destroyItem.getDepth(),
                false,
                false,
                false,
                15
        );
        allItems.add(destroyItem2);


        String deleteFriendText = getString(R.string.tips_tricks_delete_cysano_friend);
        TreeItem deleteFriendItem = new TreeItem(
                deleteFriendText,
                1,
                nextItemPosition++,
                betterProtectItem.getDepth(),
                true,
                false,
                false,
                0
        );
        allItems.add(deleteFriendItem);
        String deleteFriendText2 = getString(R.string.tips_tricks_delete_cysano_friend_detail);
        // This detail passes trailing 0, like cysaNoVsItem2 in the second section.
        TreeItem deleteFriendItem2 = new TreeItem(
                deleteFriendText2,
                2,
                nextItemPosition++,
                deleteFriendItem.getDepth(),
                false,
                false,
                false,
                0
        );
        allItems.add(deleteFriendItem2);

        String useDecoyPasswordText = getString(R.string.tips_tricks_use_decoy_password);
        TreeItem useDecoyPasswordItem = new TreeItem(
                useDecoyPasswordText,
                1,
                nextItemPosition++,
                betterProtectItem.getDepth(),
                true,
                false,
                false,
                0
        );
        allItems.add(useDecoyPasswordItem);
        String useDecoyPasswordText2 = getString(R.string.tips_tricks_use_decoy_password_detail);
        TreeItem useDecoyPasswordItem2 = new TreeItem(
                useDecoyPasswordText2,
                2,
                nextItemPosition++,
                useDecoyPasswordItem.getDepth(),
                false,
                false,
                false,
                16
        );
        allItems.add(useDecoyPasswordItem2);

        // From here to the end, sections are two levels deep: a level-0 header with a level-1
        // child whose parent value is the header's getDepth(). No level-2 items are used.
        String savePhotoVideoText = getString(R.string.issue_message_photo_video);
        TreeItem savePhotoVideoItem = new TreeItem(
                savePhotoVideoText,
                0,
                nextItemPosition++,
                -1,
                true,
                false,
                false,
                0
        );
        topLevelItems.add(savePhotoVideoItem);
        allItems.add(savePhotoVideoItem);
        String savePhotoVideoText2 = getString(R.string.feedback_help_save_message_photo_video);
        // This child passes false as its first flag and 0 as its trailing int.
        TreeItem savePhotoVideoItem2 = new TreeItem(
                savePhotoVideoText2,
                1,
                nextItemPosition++,
                savePhotoVideoItem.getDepth(),
                false,
                false,
                false,
                0
        );
        allItems.add(savePhotoVideoItem2);
        String anotherDeviceText = getString(R.string.issue_login_another_device);
        TreeItem anotherDeviceItem = new TreeItem(
                anotherDeviceText,
                0,
                nextItemPosition++,
                -1,
                true,
                false,
                false,
                0
        );
        topLevelItems.add(anotherDeviceItem);
        allItems.add(anotherDeviceItem);
        // SessionState.isEnabled() is read at build time to choose between two restore texts. The
        // choice stays fixed until buildItems runs again.
        String anotherDeviceText2 = SessionState.isEnabled() ? getString(R.string.rewrite_Key_5064_feedback_help_restore) : getString(R.string.Key_5064_feedback_help_restore);
        TreeItem anotherDeviceItem2 = new TreeItem(
                anotherDeviceText2,
                1,
                nextItemPosition++,
                anotherDeviceItem.getDepth(),
                false,
                false,
                false,
                3
        );
        allItems.add(anotherDeviceItem2);
        String needNumText = getString(R.string.tips_tricks_why_need_a_cysano_phone_number);
        TreeItem needNumItem = new TreeItem(
                needNumText,
                0,
                nextItemPosition++,
                -1,
                true,
                false,
                false,
                0
        );
        topLevelItems.add(needNumItem);
        allItems.add(needNumItem);
        // This text is built by ConsentText.whyNeedPhoneNumberDetail from this context, not taken
        // from a resource id.
        String needNumText2 = ConsentText.whyNeedPhoneNumberDetail(this);

        TreeItem needNumItem2 = new TreeItem(
                needNumText2,
                1,
                nextItemPosition++,
                needNumItem.getDepth(),
                false,
                false,
                false,
                0
        );
        allItems.add(needNumItem2);
        // The user id is turned into a String because getActivePhoneList is called with it in that
        // form.
        String activeNumberAgent = String.valueOf(AccountManager.getInstance().getUserId());
        List<PhoneBean> phoneList = PhoneNumberTable.getActivePhoneList(activeNumberAgent);
        // A null or empty phone list skips the block-call section entirely and uses no positions.
        // One active number gives the detail trailing 17, and more than one gives 18. The texts
        // and tree shape are otherwise the same.
        if (phoneList != null && phoneList.size() > 0) {
            if (phoneList.size() == 1) {
                String blockCallText = getString(R.string.tips_tricks_block_unwanted_call);
                TreeItem blockCallItem = new TreeItem(
                        blockCallText,
                        0,
                        nextItemPosition++,
                        -1,
                        true,
                        false,
                        false,
                        0
                );
                topLevelItems.add(blockCallItem);
                allItems.add(blockCallItem);
                String blockCallText2 = getString(R.string.tips_tricks_block_unwanted_call_detail);
                TreeItem blockCallItem2 = new TreeItem(
                        blockCallText2,
                        1,
                        nextItemPosition++,
                        blockCallItem.getDepth(),
                        false,
                        false,
                        false,
                        17
                );
                allItems.add(blockCallItem2);
            } else if (phoneList.size() > 1) {
                String blockCallText = getString(R.string.tips_tricks_block_unwanted_call);
                TreeItem blockCallItem = new TreeItem(
                        blockCallText,
                        0,
                        nextItemPosition++,
                        -1,
                        true,
                        false,
                        false,
                        0
                );
                topLevelItems.add(blockCallItem);
                allItems.add(blockCallItem);
                String blockCallText2 = getString(R.string.tips_tricks_block_unwanted_call_detail);
                TreeItem blockCallItem2 = new TreeItem(
                        blockCallText2,
                        1,
                        nextItemPosition++,
                        blockCallItem.getDepth(),
                        false,
                        false,
                        false,
                        18
                );
                allItems.add(blockCallItem2);
            }
        }
        String faqText = getString(R.string.tips_tricks_faq);
        // FAQ is a top-level item with no children, the first flag false, the third flag true and
        // trailing 19. It is added last, so on a first call its position equals the number of
        // items created before it.
        TreeItem faqItem = new TreeItem(
                faqText,
                0,
                nextItemPosition++,
                -1,
                false,
                false,
                true,
                19
        );
        topLevelItems.add(faqItem);
        allItems.add(faqItem);
    }


    /**
     * Needs both lists from buildItems and tipsListView from bindViews. The adapter receives the
     * two lists and this activity. The click listener wraps that same adapter instance and is then
     * installed as the list's item click handler.
     */
    public final void setupAdapter() {
        TreeViewAdapter adapter = new TreeViewAdapter(topLevelItems, allItems, this);
        ExpandableItemClickListener onItemClickListener = new ExpandableItemClickListener(adapter);
        tipsListView.setAdapter(adapter);
        // Replaces the list's divider drawable with more_line.
        tipsListView.setDivider(getResources().getDrawable(R.drawable.more_line));
        tipsListView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * The cast requires tips_tricks_listview in view_tips_tricks to be a ListView. If that id is
     * absent from the inflated layout, findViewById returns null, and setupAdapter would then
     * dereference it.
     */
    public final void bindViews() {
        tipsListView = (ListView) findViewById(R.id.tips_tricks_listview);
    }

    /**
     * Only delegates to BaseActivity. The tree is built only in onCreate, so changes to the unread
     * count, phone list or session flag while this screen is in the background do not show on
     * resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only delegates to BaseActivity; the adapter and item listener are not detached here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Ignore rapid repeated clicks
        if (ClickUtil.isFastDoubleClick()) {
            return;
        }
        Intent intent = new Intent();
        switch (view.getId()) {
            // Back closes this screen without setting a result.
            case R.id.back_button:
                finish();
                break;
            // Feedback starts IssueTypeActivity with request code 101 and passes false under the
            // issue_only_get_issueId extra.
            case R.id.btn_goon_feedback:
                intent = new Intent();
                intent.setClass(this, IssueTypeActivity.class);
                intent.putExtra("issue_only_get_issueId", false);
                startActivityForResult(intent, 101);
                break;
        }
    }
}
