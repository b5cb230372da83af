/*
 * Test screen that lists saved infrared code sets and then works as a TV remote for the one
 * picked. onCreate reads a JSON string from shared preferences and adds one button per saved set
 * to topGroup. It also wires each key button to a listener that reads that key's array from codes
 * and passes it to sendIrCodes. Picking a set stores its frequency and codes in package fields
 * shared with the listeners, then swaps topGroup for rcGroup. sendIrCodes turns the array into
 * ints and hands them, with frequency, to the app's IR controller.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVRCTestActivity extends Activity {
    /**
     * Holds the clear button and one entry per saved set; visible until a set is chosen.
     */
    ViewGroup topGroup;
    /**
     * Remote key panel, invisible until an entry click shows it.
     */
    View rcGroup;
    /**
     * Frequency of the chosen set, passed with every send; 0 until a set is chosen.
     */
    int frequency;
    /**
     * Maps key names to int arrays for the chosen set; null until an entry is clicked, and the key
     * handlers expect it to be set.
     */
    JSONObject codes;

    /**
     * Runs the same steps as onCreate after setContentView: it resets panel visibility, rebuilds
     * the entry buttons and rewires every key. It needs the content view set first, or the lookups
     * return null.
     */
    private void initViews() {
        topGroup = (ViewGroup) findViewById(R.id.top_group);
        rcGroup = findViewById(R.id.rc_group);
        topGroup.setVisibility(View.VISIBLE);
        rcGroup.setVisibility(View.INVISIBLE);
        // The whole store is one JSON string under the key "code".
        SharedPreferences sp = getApplicationContext().getSharedPreferences("codes", MODE_PRIVATE);
        String savedCodes = sp.getString("code", null);
        Button clear = new Button(this);
        clear.setText("清除全部");
        clear.setOnClickListener(ClearSavedCodesClickListener.create(sp));
        topGroup.addView(clear);
        // clearSavedCodes writes an empty string, so a missing key and a cleared store both skip
        // parsing and show only the clear button.
        if (savedCodes != null && (!savedCodes.equals(""))) {
            try {
                JSONObject saved = new JSONObject(savedCodes);
                // Expects {"root":[{"name":..,"id":..,"frequency":..,"codes":{key:[ints]}}]}; a
                // missing "root" throws and no entries are added.
                JSONArray sets = saved.getJSONArray("root");
                // The try wraps the whole loop, so a malformed entry ends the loop there while the
                // entries already added stay on screen.
                for (int i = 0; i < sets.length(); i++) {
                    Log.e("TVRCTestActivity", "i : " + i);
                    JSONObject jo = sets.getJSONObject(i);
                    String name = "";
                    // isNull is true for both an absent key and JSON null; either case leaves name
                    // empty, so id 5 with no name is labelled " id:5".
                    if (!jo.isNull("name")) {
                        name = jo.getString("name");
                    }
                    int id = jo.getInt("id");
                    int groupFrequency = jo.getInt("frequency");
                    JSONObject groupCodes = jo.getJSONObject("codes");
                    Button entry = new Button(this);
                    entry.setText(name + " id:" + id);
                    // Each entry captures its own frequency and codes object; the activity fields
                    // change only when the entry is clicked.
                    entry.setOnClickListener(RcGroupClickListener.create(this, groupFrequency, groupCodes));
                    topGroup.addView(entry);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Key listeners read codes at click time, so they are wired once here, whichever set is
        // chosen later.
        findViewById(R.id.vol_up).setOnClickListener(VolUpClickListener.create(this));
        findViewById(R.id.vol_down).setOnClickListener(VolDownClickListener.create(this));
        findViewById(R.id.ch_up).setOnClickListener(ChUpClickListener.create(this));
        findViewById(R.id.ch_down).setOnClickListener(ChDownClickListener.create(this));
        findViewById(R.id.b0).setOnClickListener(Digit0ClickListener.create(this));
        findViewById(R.id.b1).setOnClickListener(Digit1ClickListener.create(this));
        findViewById(R.id.b2).setOnClickListener(Digit2ClickListener.create(this));
        findViewById(R.id.b3).setOnClickListener(Digit3ClickListener.create(this));
        findViewById(R.id.b4).setOnClickListener(Digit4ClickListener.create(this));
        findViewById(R.id.b5).setOnClickListener(Digit5ClickListener.create(this));
        findViewById(R.id.b6).setOnClickListener(Digit6ClickListener.create(this));
        findViewById(R.id.b7).setOnClickListener(Digit7ClickListener.create(this));
        findViewById(R.id.b8).setOnClickListener(Digit8ClickListener.create(this));
        findViewById(R.id.b9).setOnClickListener(Digit9ClickListener.create(this));
        findViewById(R.id.tv_av).setOnClickListener(TvAvClickListener.create(this));
        findViewById(R.id.mute).setOnClickListener(MuteClickListener.create(this));
        findViewById(R.id.power).setOnClickListener(PowerClickListener.create(this));
        findViewById(R.id.menu).setOnClickListener(MenuClickListener.create(this));
        findViewById(R.id.back).setOnClickListener(BackClickListener.create(this));
        findViewById(co.ralderia.sensy.R.id.up).setOnClickListener(UpClickListener.create(this));
        findViewById(R.id.down).setOnClickListener(DownClickListener.create(this));
        findViewById(co.ralderia.sensy.R.id.left).setOnClickListener(LeftClickListener.create(this));
        findViewById(co.ralderia.sensy.R.id.right).setOnClickListener(RightClickListener.create(this));
        findViewById(R.id.ok).setOnClickListener(OkClickListener.create(this));
    }

    /**
     * Performs the same field writes and panel swap as RcGroupClickListener.onClick, setting
     * frequency and codes before rcGroup becomes visible.
     */
    private void showRemoteGroup(int frequency, JSONObject codes) {
        this.frequency = frequency;
        this.codes = codes;
        rcGroup.setVisibility(View.VISIBLE);
        topGroup.setVisibility(View.INVISIBLE);
    }

    /**
     * Copies one key's JSON array into an int array and sends it with the current frequency; every
     * send method and key listener ends here.
     */
    final void sendIrCodes(JSONArray codes) {
        // A null array is logged and nothing is sent.
        if (codes == null) {
            Log.e("", "json array is null");
            return;
        }
        // Has one slot per JSON element; an element getInt can't read keeps its slot at 0 while
        // the rest are still copied, so [100, "x", 300] sends {100, 0, 300}.
        int[] arr = new int[codes.length()];
        for (int i = 0; i < arr.length; i++) {
            try {
                arr[i] = codes.getInt(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Uses the frequency field rather than a value tied to the array, so frequency and codes
        // must come from the same entry click.
        AppConfig.getIrController().sendIrCode(frequency, arr, true);
    }

    /**
     * Sends the "ok" array. Like every send method here, a missing key throws JSONException, which
     * is printed, and nothing is sent; codes must be non-null.
     */
    void sendOk() {
        try {
            sendIrCodes(codes.getJSONArray("ok"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so a holder of only the SharedPreferences can clear the store. It blanks the "code"
     * string instead of removing it, and onCreate's empty-string check treats that as nothing
     * saved; entry buttons already shown are left alone.
     */
    static void clearSavedCodes(SharedPreferences sp) {
        Log.e("DDDDDDDDDDDDDDDDDDd", "clear on click");
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("code", "");
        // apply writes in the background and returns at once.
        editor.apply();
    }

    /**
     * Sends the "right" array, following the same pattern as sendOk.
     */
    private void sendRight() {
        try {
            sendIrCodes(codes.getJSONArray("right"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the "left" array with the current frequency.
     */
    private void sendLeft() {
        try {
            sendIrCodes(codes.getJSONArray("left"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the "down" array with the current frequency.
     */
    private void sendDown() {
        try {
            sendIrCodes(codes.getJSONArray("down"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the "up" array with the current frequency.
     */
    private void sendUp() {
        try {
            sendIrCodes(codes.getJSONArray("up"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the "back" array with the current frequency.
     */
    private void sendBack() {
        try {
            sendIrCodes(codes.getJSONArray("back"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the "menu" array with the current frequency.
     */
    private void sendMenu() {
        try {
            sendIrCodes(codes.getJSONArray("menu"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the "power" array with the current frequency.
     */
    void sendPower() {
        try {
            sendIrCodes(codes.getJSONArray("power"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void sendMute() {
        try {
            sendIrCodes(codes.getJSONArray("mute"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The TV/AV key is stored under "tv_av".
     */
    void sendTvAv() {
        try {
            sendIrCodes(codes.getJSONArray("tv_av"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Digit keys use the digit itself as the key name, "0" through "9".
     */
    void send9() {
        try {
            sendIrCodes(codes.getJSONArray("9"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void send8() {
        try {
            sendIrCodes(codes.getJSONArray("8"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void send7() {
        try {
            sendIrCodes(codes.getJSONArray("7"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void send6() {
        try {
            sendIrCodes(codes.getJSONArray("6"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void send5() {
        try {
            sendIrCodes(codes.getJSONArray("5"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void send4() {
        try {
            sendIrCodes(codes.getJSONArray("4"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    void send3() {
        try {
            sendIrCodes(codes.getJSONArray("3"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void send2() {
        try {
            sendIrCodes(codes.getJSONArray("2"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void send1() {
        try {
            sendIrCodes(codes.getJSONArray("1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void send0() {
        try {
            sendIrCodes(codes.getJSONArray("0"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Channel and volume keys use symbol suffixes as names: "ch-", "ch+", "vol-" and "vol+".
     */
    void sendChDown() {
        try {
            sendIrCodes(codes.getJSONArray("ch-"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void sendChUp() {
        try {
            sendIrCodes(codes.getJSONArray("ch+"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void sendVolDown() {
        try {
            sendIrCodes(codes.getJSONArray("vol-"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    void sendVolUp() {
        try {
            sendIrCodes(codes.getJSONArray("vol+"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the layout, builds the set list and wires the key buttons. The layout must contain
     * top_group, rc_group and every key id looked up here, or setOnClickListener on a null view
     * throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_tv_rc);
        topGroup = (ViewGroup) findViewById(R.id.top_group);
        rcGroup = findViewById(R.id.rc_group);
        // Starts on the set list; rcGroup stays hidden until an entry is clicked.
        topGroup.setVisibility(View.VISIBLE);
        rcGroup.setVisibility(View.INVISIBLE);
        // The same SharedPreferences instance is handed to the clear button's listener below.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("codes", MODE_PRIVATE);
        String savedCodes = sp.getString("code", null);
        Button clear = new Button(this);
        clear.setText("清除全部");
        clear.setOnClickListener(ClearSavedCodesClickListener.create(sp));
        // The clear button is added before the entries, so it comes first among the added
        // children.
        topGroup.addView(clear);
        if (savedCodes != null && (!savedCodes.equals(""))) {
            try {
                // A JSONException from parsing is printed, leaving the clear button plus any
                // entries added before the failure.
                JSONObject saved = new JSONObject(savedCodes);
                JSONArray sets = saved.getJSONArray("root");
                for (int i = 0; i < sets.length(); i++) {
                    Log.e("TVRCTestActivity", "i : " + i);
                    JSONObject jo = sets.getJSONObject(i);
                    String name = "";
                    if (!jo.isNull("name")) {
                        name = jo.getString("name");
                    }
                    int id = jo.getInt("id");
                    int groupFrequency = jo.getInt("frequency");
                    JSONObject groupCodes = jo.getJSONObject("codes");
                    Button entry = new Button(this);
                    entry.setText(name + " id:" + id);
                    // Clicking this entry hands its set to the activity through
                    // RcGroupClickListener, which also swaps the panels.
                    entry.setOnClickListener(RcGroupClickListener.create(this, groupFrequency, groupCodes));
                    topGroup.addView(entry);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Each listener holds the activity and reads the current codes on click.
        findViewById(R.id.vol_up).setOnClickListener(VolUpClickListener.create(this));
        findViewById(R.id.vol_down).setOnClickListener(VolDownClickListener.create(this));
        findViewById(R.id.ch_up).setOnClickListener(ChUpClickListener.create(this));
        findViewById(R.id.ch_down).setOnClickListener(ChDownClickListener.create(this));
        findViewById(R.id.b0).setOnClickListener(Digit0ClickListener.create(this));
        findViewById(R.id.b1).setOnClickListener(Digit1ClickListener.create(this));
        findViewById(R.id.b2).setOnClickListener(Digit2ClickListener.create(this));
        findViewById(R.id.b3).setOnClickListener(Digit3ClickListener.create(this));
        findViewById(R.id.b4).setOnClickListener(Digit4ClickListener.create(this));
        findViewById(R.id.b5).setOnClickListener(Digit5ClickListener.create(this));
        findViewById(R.id.b6).setOnClickListener(Digit6ClickListener.create(this));
        findViewById(R.id.b7).setOnClickListener(Digit7ClickListener.create(this));
        findViewById(R.id.b8).setOnClickListener(Digit8ClickListener.create(this));
        findViewById(R.id.b9).setOnClickListener(Digit9ClickListener.create(this));
        findViewById(R.id.tv_av).setOnClickListener(TvAvClickListener.create(this));
        findViewById(R.id.mute).setOnClickListener(MuteClickListener.create(this));
        findViewById(R.id.power).setOnClickListener(PowerClickListener.create(this));
        findViewById(R.id.menu).setOnClickListener(MenuClickListener.create(this));
        findViewById(R.id.back).setOnClickListener(BackClickListener.create(this));
        // These three ids come from co.ralderia.sensy.R. findViewById matches by integer id, so the
        // layout's views must carry these same values.
        findViewById(co.ralderia.sensy.R.id.up).setOnClickListener(UpClickListener.create(this));
        findViewById(R.id.down).setOnClickListener(DownClickListener.create(this));
        findViewById(co.ralderia.sensy.R.id.left).setOnClickListener(LeftClickListener.create(this));
        findViewById(co.ralderia.sensy.R.id.right).setOnClickListener(RightClickListener.create(this));
        findViewById(R.id.ok).setOnClickListener(OkClickListener.create(this));
    }
}
