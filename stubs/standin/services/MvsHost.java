/* Stand-in for the system voice assistant's skill service (com.miui.voiceassist, MvsService), an outside host app
 * (plain): it asks the skill apps to register (their MvsClientReceiver), keeps the client each app registers, hands
 * it what the assistant understood of a phrase (a speech result, what 5), answers the app's reply and keeps the results
 * the app sends later (what 6). It hears and understands nothing itself. */
package standin.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.miui.voiceassist.mvs.client.MvsClientManager;
import com.miui.voiceassist.mvs.common.IMvsTransition;
import com.miui.voiceassist.mvs.common.MvsMsg;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class MvsHost extends IMvsTransition.Stub {
    public static final String PACKAGE = "com.miui.voiceassist";
    public static final ComponentName SERVICE = new ComponentName(PACKAGE, "com.miui.voiceassist.mvs.server.MvsService");
    /** The registered clients by package. */
    private final Map<String, IMvsTransition> clients = new ConcurrentHashMap<>();
    /** The results the apps sent later (what 6), as JSON. */
    public final List<String> results = new CopyOnWriteArrayList<>();
    private int messages;

    @Override
    public MvsMsg transition(IMvsTransition client, MvsMsg msg) {
        switch (msg.getWhat()) {
            case 1: // register
                clients.put(msg.getPkg(), client);
                return new MvsMsg(2, 1, PACKAGE, msg.getMsgToken(), null, null);
            case 3: // unregister
                clients.remove(msg.getPkg());
                return new MvsMsg(4, 1, PACKAGE, msg.getMsgToken(), null, null);
            case 6: // a result the app sends later, to a query it answered with a wait
                results.add(msg.getMsg());
                return null;
            default: // the app's requests (what 12) are not acted on here
                return null;
        }
    }

    /** The broadcast the assistant sends as it starts: the skill apps register with the given token. */
    public void askToRegister(Context context, String token) {
        context.sendBroadcast(new Intent(MvsClientManager.ACTION_REGISTER_MVS)
                .putExtra(MvsClientManager.EXTRA_REGISTER_TOKEN, token));
    }

    public boolean isRegistered(String pkg) {
        return clients.containsKey(pkg);
    }

    /**
     * Hands the app's client what the assistant understood of a phrase (its domain, the intention and the response
     * of the understanding, as JSON); answers the app's reply (what 6, the result as JSON), or null.
     */
    public MvsMsg understood(String pkg, String query, String domain, JSONObject intention, JSONObject response)
            throws JSONException, RemoteException {
        JSONObject result = new JSONObject();
        for (String key : new String[] {"answerText", "content", "requestId", "sessionId", "action", "answer", "toSpeak",
                "toDisplay", "directive"}) {
            result.put(key, "");
        }
        result.put("query", query).put("domain", domain).put("intention", intention.toString())
                .put("response", response.toString()).put("openMic", false).put("unknownDomainAction", 0);
        return clients.get(pkg).transition(this, new MvsMsg(5, 1, PACKAGE, "msg-" + (++messages), result.toString(), null));
    }

    /** Asks the app's client for its context (what 9), as the assistant does before it understands a phrase. */
    public MvsMsg context(String pkg) throws RemoteException {
        return clients.get(pkg).transition(this, new MvsMsg(9, 1, PACKAGE, "msg-" + (++messages), null, null));
    }

    /** The user taps the item of the given click id on a card the app answered with (what 16); answers the app's reply, or null. */
    public MvsMsg clicked(String pkg, String clickId) throws JSONException, RemoteException {
        return clients.get(pkg).transition(this, new MvsMsg(16, 1, PACKAGE, "msg-" + (++messages),
                new JSONObject().put("clickId", clickId).toString(), null));
    }
}
