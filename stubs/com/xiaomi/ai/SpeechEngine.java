/* Stand-in for the outside speech SDK's engine (com.xiaomi.ai.SpeechEngine): no served package, and recognition and
 * understanding are cloud services. Called members only. The microphone is a queue of phrases (say(..)); recognition
 * hands the phrase on as the query; understanding parses it with the lexicon stubs/data/services/nlu.tsv (device
 * kind, action, AC mode, temperature "26度", channel "5频道"/"换到X台") and picks the devices of the app's context
 * ("mi_remote": all_devices) whose name or kind the phrase names; in India (the recognition language
 * xx-IN) the answer is the guide's chat command of the phrase (the lexicon's "command" lines, a number from the
 * phrase); speech output is kept in spoken. */
package com.xiaomi.ai;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeechEngine {
    public static String lexiconFile = "stubs/data/services/nlu.tsv";
    private static final Queue<String> microphone = new ArrayDeque<>();
    public static final List<String> spoken = new ArrayList<>();

    private AsrListener asrListener;
    private NlpListener nlpListener;
    private TtsListener ttsListener;
    private ParamBuilder listening;

    /** What the user says next into the microphone. */
    public static synchronized void say(String phrase) {
        microphone.add(phrase);
    }

    public static SpeechEngine createEngine(Context context, int type, String appId, String appKey) {
        return new SpeechEngine();
    }

    public void setEnv(int env, String appId, String appKey) {
    }

    public void setUserAgent(String userAgent) {
    }

    public void setAsrLisnter(AsrListener listener) {
        asrListener = listener;
    }

    public void setNlpListener(NlpListener listener) {
        nlpListener = listener;
    }

    public void setTtsListener(TtsListener listener) {
        ttsListener = listener;
    }

    public void speak(TtsRequest request) {
        spoken.add(request.getTextToSpeak());
        if (ttsListener != null) {
            ttsListener.onPlayStart();
            ttsListener.onPlayFinish();
        }
    }

    /** Starts a session; a phrase already said is recognised at once, else at endSpeech. */
    public void startIntegrally(ParamBuilder params) {
        listening = params;
        String phrase;
        synchronized (SpeechEngine.class) {
            phrase = microphone.poll();
        }
        if (phrase != null) {
            recognise(phrase);
        }
    }

    /** Ends the recording; with nothing said, recognition fails. */
    public void endSpeech() {
        if (listening == null) {
            return;
        }
        String phrase;
        synchronized (SpeechEngine.class) {
            phrase = microphone.poll();
        }
        if (phrase != null) {
            recognise(phrase);
        } else {
            ParamBuilder params = listening;
            listening = null;
            if (params.asr && asrListener != null) {
                asrListener.onError(new SpeechError(1, 2, "no speech"));
            }
        }
    }

    private void recognise(String phrase) {
        ParamBuilder params = listening;
        listening = null;
        SpeechResult asr = new SpeechResult();
        asr.query = phrase;
        asr.response = "{\"query\":" + JSONObject.quote(phrase) + "}";
        if (params.asr && asrListener != null) {
            asrListener.onResults(asr);
        }
        if (params.nlp && nlpListener != null) {
            SpeechResult nlp = new SpeechResult();
            nlp.query = phrase;
            try {
                JSONObject answer = params.asrRequest != null && params.asrRequest.lang.endsWith("-IN")
                        ? command(phrase) : new JSONObject().put("intention", understand(phrase, params.nlpRequest));
                nlp.answer = answer.toString();
                nlp.response = nlp.answer;
                nlpListener.onResult(nlp);
            } catch (Exception e) {
                nlpListener.onError(new SpeechError(2, 1, String.valueOf(e)));
            }
        }
    }

    /**
     * The answer in India (the guide's assistant): the phrase as text and, as content, the guide's chat
     * command of the lexicon's longest "command" word in it (action type, and its id, or else the phrase's number).
     */
    static JSONObject command(String phrase) throws Exception {
        JSONObject content = new JSONObject().put("response", phrase);
        String word = "";
        Matcher number = Pattern.compile("\\d+").matcher(phrase);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(lexiconFile), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.split("\t");
                if (f[0].equals("command") && f.length > 2 && phrase.toLowerCase().contains(f[1]) && f[1].length() > word.length()) {
                    word = f[1];
                    content.put("action_type", f[2]).put("action_id", f.length > 3 ? f[3] : number.find(0) ? number.group() : null);
                }
            }
        }
        return new JSONObject().put("text", phrase).put("content", content);
    }

    static JSONObject understand(String phrase, NlpRequest request) throws Exception {
        JSONObject intention = new JSONObject();
        String entityWord = null;
        String actionWord = null;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(lexiconFile), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.split("\t");
                if (line.startsWith("#") || f.length < 3 || !phrase.contains(f[1])) {
                    continue;
                }
                if (f[0].equals("entity") && entityWord == null) {
                    entityWord = f[1];
                    intention.put("entity", f[2]);
                } else if (f[0].equals("action") && (actionWord == null || f[1].length() > actionWord.length())) {
                    actionWord = f[1];
                    intention.put("action", f[2]);
                } else if (f[0].equals("mode")) {
                    intention.put("mode", f[2]);
                }
            }
        }
        Matcher m = Pattern.compile("(\\d+)度").matcher(phrase);
        if (m.find()) {
            intention.put("temperature", m.group(1));
            if (actionWord == null) {
                intention.put("action", "set");
            }
        } else if (intention.has("mode") && actionWord == null) {
            intention.put("action", "set");
        }
        Matcher num = Pattern.compile("(\\d+)频道").matcher(phrase);
        Matcher name = Pattern.compile("换到(.+?)台?$").matcher(phrase);
        if (num.find() || name.find()) {
            intention.put("domain", "tvChannelControl");
            intention.put("entity", "stb");
            intention.put("action", "play");
            if (num.find(0)) {
                intention.put("channel_num", Integer.parseInt(num.group(1)));
            } else {
                intention.put("standard_channel", name.group(1));
            }
            return intention;
        }
        if (!intention.has("entity") || !intention.has("action")) {
            return intention;
        }
        intention.put("domain", "remoteControl");
        String context = request != null ? request.contexts.get("mi_remote") : null;
        if (context != null) {
            JSONArray devices = new JSONObject(context).optJSONArray("all_devices");
            List<String> byName = new ArrayList<>();
            List<String> byKind = new ArrayList<>();
            for (int i = 0; devices != null && i < devices.length(); i++) {
                JSONObject d = devices.getJSONObject(i);
                String devName = d.optString("name");
                if (!devName.isEmpty() && phrase.contains(devName)) {
                    byName.add(d.optString("id"));
                } else if (d.optString("type").contains(entityWord)) {
                    byKind.add(d.optString("id"));
                }
            }
            List<String> ids = byName.isEmpty() ? byKind : byName;
            if (!ids.isEmpty()) {
                intention.put("device_list", String.join(",", ids));
            }
        }
        return intention;
    }

    public static class ParamBuilder {
        boolean asr;
        boolean nlp;
        AsrRequest asrRequest;
        NlpRequest nlpRequest;

        public ParamBuilder needAsr() {
            asr = true;
            return this;
        }

        public ParamBuilder needNlp() {
            nlp = true;
            return this;
        }

        public ParamBuilder setAsrRequest(AsrRequest request) {
            asrRequest = request;
            return this;
        }

        public ParamBuilder setNlpRequest(NlpRequest request) {
            nlpRequest = request;
            return this;
        }
    }

    /** The stage of a request that an error comes from. */
    public enum ProcessStage {
        STAGE_TTS
    }
}
