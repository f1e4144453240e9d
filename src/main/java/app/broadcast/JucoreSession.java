/*
 * Bridges the IM core's session callbacks to the app. start() runs initSession, which stores a
 * MessageListener2 bound to this session in the static messageListener. It then registers the
 * call-message manager singleton with a new SessionCallback built on the stored context. The
 * listener reads the context and service callback back through the static getters, so the callback
 * set by setServiceCallback is the one handlers receive. parseMetaValue pulls a single string out
 * of a message's JSON meta.
 */
package app.broadcast;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.im.base.feature.chat.callback.ServiceCallbackListener;
import k.a.a.l.e.chatlistener.IncomingMessageListener;
import ws.cysano.im.JucoreAdp.CbImplement.SessionCallback;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.JucoreAdp.Types.DataStructs.IncomingMessage;
import ws.cysano.im.service.IJucoreServiceCallback;
import ws.cysano.im.ui.call.CallMsgManage;

public class JucoreSession implements ServiceCallbackListener {
    /**
     * Static, so every new JucoreSession resets it to null in its constructor, and the most recent
     * initSession call decides the listener for all instances.
     */
    public static IncomingMessageListener messageListener;
    public Context context;
    public CallMsgManage callMsgManage;
    public IJucoreServiceCallback serviceCallback;

    /**
     * Create JucoreSession
     * @param context Context
     */
    public JucoreSession(Context context) {
        this.context = context;
        messageListener = null;
    }

    public static Context getContext(JucoreSession jucoreSession) {
        return jucoreSession.context;
    }

    public static IJucoreServiceCallback getServiceCallback(JucoreSession jucoreSession) {
        return jucoreSession.serviceCallback;
    }

    public static String getRemedyType(IncomingMessage incomingMessage) {
        return parseMetaValue(incomingMessage);
    }

    // first entry of the "2" array in the message meta, or "" if it cannot be read
    public static String parseMetaValue(IncomingMessage msg) {
        try {
            DtMessage dtMessage = msg.msg;
            // Decodes the meta bytes with the platform default charset. Any failure is caught and
            // "" is returned, such as bad JSON, a missing "2" key, an empty array or a null field.
            // Example: meta {"2":["2_0"]} yields "2_0".
            String metaJson = new String(dtMessage.pUTF8_Meta);
            JSONObject json = new JSONObject(metaJson);
            return json.getJSONArray("2").getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void start() {
        initSession();
    }

    @Override
    public void setServiceCallback(IJucoreServiceCallback callback) {
        this.serviceCallback = callback;
    }

    public final void initSession() {
        // The listener keeps this session rather than copies of its fields, so a service callback
        // set after start() is still seen by it.
        messageListener = new MessageListener2(this);

        SessionCallback sessionCallback = new SessionCallback(context);
        callMsgManage = CallMsgManage.getInstance();
        sessionCallback.registerMange(callMsgManage);
    }

}
