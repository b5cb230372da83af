/*
 * Event bundling an EPG, a TextToSpeech engine and a response string for an EPG show search.
 */
package co.ralderia.sensy.events;

import android.speech.tts.TextToSpeech;

import co.ralderia.sensy.api.data.EPG;

/**
 * Search for show over EPG
 */
public class SearchByEPGEvent {

    public EPG epg;
    public TextToSpeech tts;
    /**
     * Text handed over with the event alongside the speech engine.
     */
    public String response;

    public SearchByEPGEvent(EPG epg, TextToSpeech tts, String response) {
        this.epg = epg;
        this.tts = tts;
        this.response = response;
    }
}
