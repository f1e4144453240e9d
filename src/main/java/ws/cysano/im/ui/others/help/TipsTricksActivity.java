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
import app.core.base.logic.tree.item.TreeElement;
import app.core.base.logic.tree.item.TreeItemClickListener;
import app.util.StringUtil;
import app.core.base.util.ClickUtil;

import app.util.AppInstalledUtil;
import app.guide.ConsentText;
import app.treeview.adapter.TreeViewAdapter;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Help screen that shows the tips as a collapsible tree in one ListView. Which rows appear depends
 * on lock support, the registered phone number, unread messages and the user's active phone
 * numbers.
 */
public class TipsTricksActivity extends BaseActivity implements View.OnClickListener {

    public ListView tipsListView;
    /**
     * Each row gets the next value as its position, starting at 0. It is never reset, so
     * buildItems is meant to run once per instance. Here that happens only from onCreate.
     */
    public int nextItemPosition = 0;
    /**
     * Holds only the level-0 rows. Every one of them is also added to allItems.
     */
    public ArrayList<TreeElement> topLevelItems;
    /**
     * Holds every row in tree order: each header is followed directly by its own children, before
     * the next header at the same level.
     */
    public ArrayList<TreeElement> allItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_tips_tricks);

        // Must run before setupAdapter, which calls into tipsListView.
        bindViews();

        // Must run before setupAdapter, which hands both lists to the adapter.
        buildItems();

        setupAdapter();
    }

    /**
     * Builds both row lists for the adapter. Top-level rows use level 0 and -1 as the fourth
     * argument. A child uses the parent's level plus one and the parent's getDepth() as the fourth
     * argument. Rows that have a following child pass true as the fifth argument and 0 as the
     * last. Detail rows pass false and a per-row int code, which is 0 for some of them.
     */
    public final void buildItems() {
        topLevelItems = new ArrayList<TreeElement>();
        allItems = new ArrayList<TreeElement>();
        String disguiseTitle = getString(R.string.tips_tricks_disguise_cysano);
        TreeElement disguiseTitleItem = new TreeElement(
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
        // The disguise-mode row is added only when lock is not supported. It is a single row with
        // no child, flags false, false, true and code 4.
        if (!AppInstalledUtil.isLockSupported(this)) {
            String disguiseDetailTitle = getString(R.string.tips_tricks_disguise_mode);
            TreeElement disguiseDetailItem = new TreeElement(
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
        // Positions keep counting whether or not the disguise-mode row was added. In that case
        // every later position shifts by one.
        String hiddenLoginScreenTitle = getString(R.string.tips_tricks_hide_login_screen);
        TreeElement hiddenLoginScreenItem = new TreeElement(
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
        String hiddenLoginScreenText = getString(R.string.tips_tricks_hide_login_screen_detail);
        // Detail rows sit one level below their header, here level 2 under a level-1 title.
        TreeElement hiddenLoginScreenItem2 = new TreeElement(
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
        TreeElement setupCustomizedItem = new TreeElement(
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
        TreeElement setUpCustomizedItem2 = new TreeElement(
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
        TreeElement setupPersonalItem = new TreeElement(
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
        TreeElement setupPersonalItem2 = new TreeElement(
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
        TreeElement doNotDisturbItem = new TreeElement(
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
        TreeElement doNotDisturbItem2 = new TreeElement(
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
        TreeElement secondTopTitleItem = new TreeElement(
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
        TreeElement useStrongPwdItem = new TreeElement(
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
        String useStrongPwdText2 = getString(R.string.tips_tricks_use_strong_password_detail);
        TreeElement useStrongPwdItem2 = new TreeElement(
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
        TreeElement autoLockItem = new TreeElement(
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
        TreeElement autoLockItem2 = new TreeElement(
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
        TreeElement intrusionDetectionItem = new TreeElement(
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
        TreeElement intrusionDetectionItem2 = new TreeElement(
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
        TreeElement dotLockItem = new TreeElement(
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
        TreeElement dotLockItem2 = new TreeElement(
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
        TreeElement cysaNoVsItem = new TreeElement(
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
        // This detail text comes from ConsentText rather than from a string resource, and its code
        // is 0.
        String cysaNoVsText2 = ConsentText.cysanoVsNoCysanoDetail(this);
        TreeElement cysaNoVsItem2 = new TreeElement(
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
        String betterProtectText = getString(R.string.tips_tricks_better_protect_your_privacy);
        TreeElement betterProtectItem = new TreeElement(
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
        TreeElement stricksItem = new TreeElement(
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
        TreeElement stricksItem2 = new TreeElement(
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
        // The hide-number pair is shown only when the current user has a non-empty registered
        // phone number.
        if (!StringUtil.isEmpty(AccountManager.getInstance().getCurrentUser().registeredPhoneNumber)) {
            String hideNumberText = getString(R.string.tips_tricks_hide_register_phone_number);
            TreeElement hideNumberItem = new TreeElement(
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
            TreeElement hideNumberItem2 = new TreeElement(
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
        // With no unread messages, self-destruct appears as a header with a detail row using code
        // 15. With one or more, it appears as a single row with flags false, false, true and code
        // 14, the same shape as the disguise-mode row.
        int unreadMsgCount = AccountManager.getInstance().getUnreadMessages().size();
        if (unreadMsgCount < 1) {
            String selfDestructText = getString(R.string.tips_tricks_self_destruct_message);
            TreeElement selfDestructItem = new TreeElement(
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
            TreeElement selfDestructItem2 = new TreeElement(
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
            String selfDestructText = getString(R.string.tips_tricks_self_destruct_message);
            TreeElement selfDestructItem = new TreeElement(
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


        // Remote erase is always added, regardless of the unread count above.
        String destroyText = getString(R.string.tips_tricks_remote_erase_message);
        TreeElement destroyItem = new TreeElement(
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
        TreeElement destroyItem2 = new TreeElement(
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
        TreeElement deleteFriendItem = new TreeElement(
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
        TreeElement deleteFriendItem2 = new TreeElement(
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
        TreeElement useDecoyPasswordItem = new TreeElement(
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
        TreeElement useDecoyPasswordItem2 = new TreeElement(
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

        // From here on, sections are top-level headers with one detail row. Their details are at
        // level 1, not 2.
        String savePhotoVideoText = getString(R.string.issue_message_photo_video);
        TreeElement savePhotoVideoItem = new TreeElement(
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
        TreeElement savePhotoVideoItem2 = new TreeElement(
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
        TreeElement anotherDeviceItem = new TreeElement(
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
        // The restore text depends on whether SessionState is enabled. The row shape stays the
        // same either way.
        String anotherDeviceText2 = SessionState.isEnabled() ? getString(R.string.rewrite_Key_5064_feedback_help_restore) : getString(R.string.Key_5064_feedback_help_restore);
        TreeElement anotherDeviceItem2 = new TreeElement(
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
        TreeElement needNumItem = new TreeElement(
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
        // Another detail text built by ConsentText. Its code is 0.
        String needNumText2 = ConsentText.whyCysanoPhoneNumberDetail(this);

        TreeElement needNumItem2 = new TreeElement(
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
        // Active numbers are looked up by the current user id, converted to a String.
        String activeNumberAgent = String.valueOf(AccountManager.getInstance().getUserId());
        List<PhoneBean> phoneList = PhoneNumberTable.getActivePhoneList(activeNumberAgent);
        // When the list is null or empty, the block-call section is left out entirely.
        if (phoneList != null && phoneList.size() > 0) {
            // With exactly one active number the detail row uses code 17. With more than one it
            // uses code 18. Everything else about the two branches is identical.
            if (phoneList.size() == 1) {
                String blockCallText = getString(R.string.tips_tricks_block_unwanted_call);
                TreeElement blockCallItem = new TreeElement(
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
                TreeElement blockCallItem2 = new TreeElement(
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
                TreeElement blockCallItem = new TreeElement(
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
                TreeElement blockCallItem2 = new TreeElement(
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
        // The FAQ row is always added and always last. It is a top-level row with no child, with
        // flags false, false, true and code 19.
        String faqText = getString(R.string.tips_tricks_faq);
        TreeElement faqItem = new TreeElement(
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
     * Both lists must already be filled by buildItems.
     */
    public final void setupAdapter() {
        TreeViewAdapter adapter = new TreeViewAdapter(topLevelItems, allItems, this);
        // The click listener is built around the same adapter instance that the list shows.
        TreeItemClickListener onItemClickListener = new TreeItemClickListener(adapter);
        tipsListView.setAdapter(adapter);
        // The divider drawable is applied after the adapter is set.
        tipsListView.setDivider(getResources().getDrawable(R.drawable.more_line));
        tipsListView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Must run after setContentView, or the lookup finds no view.
     */
    public final void bindViews() {
        tipsListView = (ListView) findViewById(R.id.tips_tricks_listview);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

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
        // Only the feedback case uses this intent, and it replaces it with a new one before use.
        Intent intent = new Intent();
        switch (view.getId()) {
            // Back just closes the screen and returns no result.
            case R.id.back_button:
                finish();
                break;
            // Opens IssueTypeActivity with issue_only_get_issueId set to false.
            case R.id.btn_goon_feedback:
                intent = new Intent();
                intent.setClass(this, IssueTypeActivity.class);
                intent.putExtra("issue_only_get_issueId", false);
                // The result comes back under request code 101. View ids other than these two fall
                // through with no action.
                startActivityForResult(intent, 101);
                break;
        }
    }
}
