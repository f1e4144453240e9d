/*
 * Builds lookup tables that pair integer codes with contact field texts, keyed by an integer
 * category. buildTypeLabels pairs category codes and phone type codes with fixed English names.
 * buildTipTexts pairs the type codes of each category with localized strings from the app
 * resources, and gives each table a tag holding its heading. The outer keys of buildTipTexts (0,
 * 1, 2, 3, 5) are the codes that the category table of buildTypeLabels gives to phonenumber,
 * email, im, address and event. Each call builds new maps, so every caller gets its own copy.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

import app.countrycode.BiMap;
import ws.cysano.sentry.R;

/**
 * 联系人类型联系方式映射
 */
public class ContactLabelMaps {

    /**
     * Returns two tables. Key 0 holds the category codes, from -1 for name to 6 for photo. Key 1
     * holds phone type codes. All texts here are fixed strings, not resources, so they stay the
     * same in every locale.
     */
    public static Map<Integer, BiMap> buildTypeLabels(Context context) {
        Map<Integer, BiMap> maps = new HashMap<Integer, BiMap>();
        Resources resource = context.getResources();

        BiMap map = new BiMap();
        map.add(-1, "name");
        map.add(0, "phonenumber");
        map.add(1, "email");
        map.add(2, "im");
        map.add(3, "address");
        map.add(4, "note");
        map.add(5, "event");
        map.add(6, "photo");
        maps.put(0, map);

        map = new BiMap();
        map.add(2, "mobile");
        map.add(1, "home");
        map.add(3, "work");
        map.add(4, "fax");
        map.add(6, "pager");
        map.add(5, "fax_home");
        map.add(7, "other");
        map.add(8, "iPhone");
        // The phone type codes here match the phone tips in buildTipTexts: 2 is mobile in both,
        // and 5 is the home fax in both.
        maps.put(1, map);
        return maps;
    }

    /**
     * 提示字汇总
     */
    public static Map<Integer, BiMap> buildTipTexts(Context context) {
        // Each inner map's tag is the section heading, and its entries are that section's type
        // choices. The categories name (-1), note (4) and photo (6) get no table, so a lookup for
        // them on the result returns null.
        Map<Integer, BiMap> maps = new HashMap<Integer, BiMap>();
        Resources resource = context.getResources();

        BiMap map = new BiMap();
        map.tag = resource.getString(R.string.add_contact_phone);
        map.add(2, resource.getString(R.string.number_tip_mobile));//移动电话
        map.add(1, resource.getString(R.string.number_tip_familyphone));//家庭号码
        map.add(3, resource.getString(R.string.number_tip_workphone));//工作电话
        map.add(4, resource.getString(R.string.number_tip_workfax));//公司传真
        map.add(5, resource.getString(R.string.number_tip_familyfax));//家庭传真
        map.add(9, resource.getString(R.string.number_tip_carphone));//车载电话
        map.add(19, resource.getString(R.string.number_tip_assistant));//助理电话
        map.add(8, resource.getString(R.string.number_tip_callback));//回拨电话
        map.add(10, resource.getString(R.string.number_tip_companymain));//公司总机
        map.add(6, resource.getString(R.string.number_tip_pager));//寻呼机
        map.add(14, resource.getString(R.string.number_tip_radio));//无线装置
        map.add(7, resource.getString(R.string.number_tip_otherphone));//其他电话
        maps.put(0, map);

        map = new BiMap();
        map.tag = resource.getString(R.string.add_contact_email);
        map.add(4, resource.getString(R.string.email_tip_email));
        map.add(1, resource.getString(R.string.email_tip_familyemail));//家庭邮箱
        map.add(2, resource.getString(R.string.email_tip_workemail));//工作邮箱
        map.add(0, resource.getString(R.string.email_tip_ordinaryemail));
        map.add(3, resource.getString(R.string.email_tip_otheremail));
        // The email table uses codes 0 to 4, a different numbering from the phone codes above.
        maps.put(1, map);

        map = new BiMap();
        map.tag = resource.getString(R.string.add_contact_address);
        map.add(1, resource.getString(R.string.address_tip_familyaddress));
        map.add(2, resource.getString(R.string.address_tip_workaddress));
        map.add(3, resource.getString(R.string.address_tip_otheraddress));
        maps.put(3, map);

        map = new BiMap();
        map.tag = resource.getString(R.string.add_contact_im);
        map.add(4, resource.getString(R.string.im_tip_qq));//QQ
        map.add(1, resource.getString(R.string.im_tip_msn));//MSN
        map.add(3, resource.getString(R.string.im_tip_skype));//skype
        map.add(5, resource.getString(R.string.im_tip_gtalk));//GTALK
        map.add(7, resource.getString(R.string.im_tip_jabber));//jabber
        map.add(0, resource.getString(R.string.im_tip_aim));//AIM
        map.add(8, resource.getString(R.string.im_tip_netmeeting));//netmeeting
        map.add(6, resource.getString(R.string.im_tip_icq));//icq
        map.add(2, resource.getString(R.string.im_tip_yahoo));//yahoo
        // The custom IM type uses code -1, below the other IM codes 0 to 8.
        map.add(-1, resource.getString(R.string.im_tip_custom));//自定义
        // The IM table is stored under 2, the im category, even though it is built after the
        // address table stored under 3.
        maps.put(2, map);

        map = new BiMap();
        map.tag = resource.getString(R.string.add_contact_day_add);
        map.add(3, resource.getString(R.string.event_tip_birthday));//生日
        map.add(1, resource.getString(R.string.event_tip_aniversary));//周年纪念日
        // The event table holds only two choices, under category 5.
        maps.put(5, map);
        return maps;
    }

    /** The label texts by kind, as buildTipTexts makes them. */
    public static Map<Integer, BiMap> getLabelMaps(Context context) {
        // Delegates to buildTipTexts, so each call reloads every string from resources and returns
        // fresh maps.
        return buildTipTexts(context);
    }
}
