package standin.peel;

import android.content.ComponentName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.peel.service.IPeelAppService;

/**
 * Stand-in for the bound service of the other remote app (package tv.peel.app), which PeelManager binds with
 * the action "tv.peel.service.IPeelAppService". The real app sets remotes up on its own screens; this one keeps
 * a small device list of its own in one room, to which add() puts more. It answers d() with its version
 * (name-buildnumber) and e() with its rooms and their devices, the JSON list that PeelManager mirrors.
 */
public final class PeelAppService extends IPeelAppService.Stub {
    public static final String ACTION = "tv.peel.service.IPeelAppService";
    public static final ComponentName SERVICE = new ComponentName("tv.peel.app", "tv.peel.service.PeelAppService");
    private final JSONArray devices = new JSONArray();

    public PeelAppService() {
        add("Samsung", 1, 1201);
        add("Roku", 2, 5033);
    }

    /** Sets up one more remote: its brand, device type and code set. */
    public synchronized void add(String brand, int type, int codeSetId) {
        try {
            devices.put(new JSONObject().put("id", "peel-" + (devices.length() + 1)).put("brand", brand)
                    .put("type", type).put("codesetid", codeSetId));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String d() {
        return "10.2.0-1706010000";
    }

    @Override
    public synchronized String e() {
        try {
            JSONObject room = new JSONObject().put("id", "room-1").put("name", "My Room").put("roomintid", 1)
                    .put("countrycode", "US").put("devices", devices);
            return new JSONArray().put(room).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
