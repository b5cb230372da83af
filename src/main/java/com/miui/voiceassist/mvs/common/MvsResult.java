/*
 * Describes how a handler answered a request: a RESULT_ code, text to show and to speak, a
 * microphone mode from the MIC_ constants and a list of MvsCard objects. It is built either
 * directly or from an MvsMsg whose body is the JSON that toJson writes, so the key names in toJson
 * and the MvsMsg constructor must match. Cards parsed from a message receive that message's extras
 * Bundle, and appendBundle later passes another Bundle to every card.
 */
package com.miui.voiceassist.mvs.common;

import android.os.Bundle;
import android.util.Log;

import com.miui.voiceassist.mvs.common.card.MvsCard;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MvsResult {
    public static final int RESULT_UNHANDLE = 0;
    public static final int RESULT_SUC = 1;
    public static final int RESULT_PARAM_CONFLICT = 2;
    public static final int RESULT_PARAM_INCOMPLETE = 3;
    public static final int RESULT_PARAM_INACCURATE = 4;
    public static final int RESULT_WAITING = 5;
    public static final int RESULT_FAILED_UNKOWN = 6;

    public static final int MIC_DEFAULT = 0;
    public static final int MIC_OPEN = 1;
    public static final int MIC_CLOSE = 2;

    private static final String TAG = "MvsResult";

    private final int resultCode;
    private final ArrayList<MvsCard> cards;
    private final String toDisplay;
    private final String toSpeak;
    private final MvsMsg mvsMsg;
    private int microphone = 0;

    public MvsResult(int resultCode, String toDisplay) {
        // Uses the display text as the spoken text too, and leaves the microphone at MIC_DEFAULT.
        this(resultCode, toDisplay, toDisplay);
    }

    public MvsResult(int resultCode, String toDisplay, String toSpeak) {
        this(resultCode, toDisplay, toSpeak, 0);
    }

    public MvsResult(int resultCode, String toDisplay, String toSpeak, int mic) {
        this.resultCode = resultCode;
        cards = new ArrayList<MvsCard>();
        this.toDisplay = toDisplay == null?"":toDisplay;
        this.toSpeak = toSpeak == null?"":toSpeak;
        mvsMsg = null;
        microphone = mic;
    }

    public MvsResult(MvsMsg msg) throws JSONException {
        // A body that is not valid JSON throws JSONException from here. A null msg gives
        // resultCode 0 (RESULT_UNHANDLE), no cards, null display and speak text, and microphone 0.
        // The other constructors instead store empty strings for null text.
        JSONObject jResult = msg == null?null:new JSONObject(msg.getMsg());
        cards =  new ArrayList<>();
        int resultCode = 0;
        String toDisplay = null;
        String toSpeak = null;
        mvsMsg = msg;

        if (jResult != null) {
            Bundle extra = msg.getExtra();

            resultCode = jResult.optInt("resultCode");

            // A missing or non-array "cards" value is treated as an empty array, so the loop adds
            // nothing.
            JSONArray jCards = jResult.optJSONArray("cards") == null ? new JSONArray() : jResult.optJSONArray("cards");
            Log.e(TAG,"MvsResult jCards.size = " + jCards.length());
            for (int i = 0; i < jCards.length(); i++) {

                JSONObject jCard = jCards.optJSONObject(i);
                cards.add(new MvsCard(jCard, extra));
            }

            toDisplay = jResult.optString("toDisplay");
            toSpeak = jResult.optString("toSpeak");
            // Absent keys fall back to 0 for resultCode and microphone and to empty strings for
            // the two texts.
            microphone = jResult.optInt("microphone", MIC_DEFAULT);
        }
        this.resultCode = resultCode;
        this.toDisplay = toDisplay;
        this.toSpeak = toSpeak;

    }

    public void addCard(MvsCard card) {
        if (card != null) {
            cards.add(card);
        }
    }

    public void appendBundle(Bundle vaGlobal) {
        for (MvsCard card:cards) {
            card.appendBundle(vaGlobal);
        }
    }

    public ArrayList<MvsCard> getCards() {
        return cards;
    }

    public int getMicrophone() {
        return microphone;
    }

    public int getResultCode() {
        return resultCode;
    }

    /**
     * Returns null for results built directly, since only the MvsMsg constructor keeps the
     * message.
     */
    public String getSourcePackage() {
        return mvsMsg == null?null:mvsMsg.getPkg();
    }

    public String getToDisplay() {
        return toDisplay;
    }

    public String getToSpeak() {
        return toSpeak;
    }

    public void setMicrophone(int microphone) {
        this.microphone = microphone;
    }

    public JSONObject toJson() {
        JSONObject jResult = new JSONObject();

        try {
            jResult.put("resultCode", resultCode);

            JSONArray jCards = new JSONArray();
            for (MvsCard card:cards) {
                jCards.put(card.toJson());
            }
            jResult.put("cards", jCards);

            jResult.put("toDisplay", toDisplay);
            jResult.put("toSpeak", toSpeak);
            jResult.put("microphone", microphone);
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
        return jResult;
    }
}
