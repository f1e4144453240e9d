/*
 * Builds the lookup tables used to label contact fields. buildLabelTypes returns a map from
 * section key to a BiMap that pairs Android ContactsContract type or protocol constants with label
 * strings. Each BiMap's tag holds the localized section heading. Phone, email and address use
 * fixed English words, while IM protocols and events use localized resource strings. A new map is
 * built on each call, so labels follow the current locale.
 */
package app.backup.info;

import android.content.Context;
import android.content.res.Resources;
import android.provider.ContactsContract.CommonDataKinds;

import java.util.HashMap;
import java.util.Map;

import app.countrycode.BiMap;

import ws.cysano.sentry.R;

public class ContactLabels {
    // keys: 0 phone, 1 email, 3 address, 2 im, 5 event
    public static Map<Integer, BiMap> buildLabelTypes(Context context) {
        Map<Integer, BiMap> rs = new HashMap<>();

        Resources r = context.getResources();
        BiMap type;

        type = new BiMap();
        type.tag = r.getString(R.string.add_contact_phone);
        // Several phone types, such as car, assistant, callback and radio, share the label
        // "other"; company main shares "work".
        type.add(CommonDataKinds.Phone.TYPE_MOBILE, "mobile");
        type.add(CommonDataKinds.Phone.TYPE_HOME, "home");
        type.add(CommonDataKinds.Phone.TYPE_WORK, "work");
        type.add(CommonDataKinds.Phone.TYPE_FAX_WORK, "work fax");
        type.add(CommonDataKinds.Phone.TYPE_FAX_HOME, "home fax");
        type.add(CommonDataKinds.Phone.TYPE_CAR, "other");
        type.add(CommonDataKinds.Phone.TYPE_ASSISTANT, "other");
        type.add(CommonDataKinds.Phone.TYPE_CALLBACK, "other");
        type.add(CommonDataKinds.Phone.TYPE_COMPANY_MAIN, "work");
        type.add(CommonDataKinds.Phone.TYPE_PAGER, "pager");
        type.add(CommonDataKinds.Phone.TYPE_RADIO, "other");
        type.add(CommonDataKinds.Phone.TYPE_OTHER, "other");
        type.add(CommonDataKinds.Phone.TYPE_CALLBACK, "other");
        rs.put(0, type);

        type = new BiMap();
        type.tag = r.getString(R.string.add_contact_email);
        // Email mobile is labelled "other" and the custom type "home".
        type.add(CommonDataKinds.Email.TYPE_MOBILE, "other");
        type.add(CommonDataKinds.Email.TYPE_HOME, "home");
        type.add(CommonDataKinds.Email.TYPE_WORK, "work");
        type.add(CommonDataKinds.Email.TYPE_CUSTOM, "home");
        type.add(CommonDataKinds.Email.TYPE_OTHER, "other");
        rs.put(1, type);

        type = new BiMap();
        type.tag = r.getString(R.string.add_contact_address);
        type.add(CommonDataKinds.StructuredPostal.TYPE_HOME, "home");
        type.add(CommonDataKinds.StructuredPostal.TYPE_WORK, "work");
        type.add(CommonDataKinds.StructuredPostal.TYPE_OTHER, "other");
        rs.put(3, type);

        type = new BiMap();
        // IM entries are keyed by protocol constants rather than type constants, so look-ups in
        // this table need the protocol value.
        type.tag = r.getString(R.string.add_contact_im);
        type.add(CommonDataKinds.Im.PROTOCOL_QQ, r.getString(R.string.im_tip_qq));
        type.add(CommonDataKinds.Im.PROTOCOL_MSN, r.getString(R.string.im_tip_msn));
        type.add(CommonDataKinds.Im.PROTOCOL_SKYPE, r.getString(R.string.im_tip_skype));
        type.add(CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK, r.getString(R.string.im_tip_gtalk));
        type.add(CommonDataKinds.Im.PROTOCOL_JABBER, r.getString(R.string.im_tip_jabber));
        type.add(CommonDataKinds.Im.PROTOCOL_AIM, r.getString(R.string.im_tip_aim));
        type.add(CommonDataKinds.Im.PROTOCOL_NETMEETING, r.getString(R.string.im_tip_netmeeting));
        type.add(CommonDataKinds.Im.PROTOCOL_ICQ, r.getString(R.string.im_tip_icq));
        type.add(CommonDataKinds.Im.PROTOCOL_YAHOO, r.getString(R.string.im_tip_yahoo));
        type.add(CommonDataKinds.Im.PROTOCOL_CUSTOM, r.getString(R.string.im_tip_custom));
        rs.put(2, type);

        type = new BiMap();
        // Only birthday and anniversary are paired here, both with localized labels, and the
        // section is stored under key 5.
        type.tag = r.getString(R.string.add_contact_day_add);
        type.add(CommonDataKinds.Event.TYPE_BIRTHDAY, r.getString(R.string.event_tip_birthday));
        type.add(CommonDataKinds.Event.TYPE_ANNIVERSARY, r.getString(R.string.event_tip_aniversary));
        rs.put(5, type);

        return rs;
    }
}
