/*
 * Turns a chat reply's action into a device or app operation. executeAction switches on actionType
 * and reads actionId in a form set by each action: a channel or configuration number, a key name,
 * a language list, a URL or a type:id pair. It then calls RemoteManager, ACRemoteManager,
 * SdkLifecycleManager or Account. It returns an ActionStatus from channel switches, from the LCN
 * code send, or when a needed remote is missing, and null for the other actions. The two shorter
 * overloads build or pass on a ChatMessage and call the three-argument form without a
 * WifiRemoteHost. ClientUtils works the other way round: it packs an action into JSON and hands it
 * to the IR manager.
 */
package co.ralderia.sensy.api;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.speech.tts.TextToSpeech;
import android.text.format.Formatter;
import android.widget.Toast;

import co.ralderia.sensy.ACRemoteManager;
import co.ralderia.sensy.Account;
import co.ralderia.sensy.Backend;
import co.ralderia.sensy.Deeplink;
import co.ralderia.sensy.Logger;
import co.ralderia.sensy.SdkLifecycleManager;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.api.data.ActionStatus;
import co.ralderia.sensy.data.ChatAction;
import co.ralderia.sensy.data.ChatMessage;
import co.ralderia.sensy.data.DeepLink;
import co.ralderia.sensy.data.Episode;
import co.ralderia.sensy.data.Facet;
import co.ralderia.sensy.events.ACManufacturerChangedEvent;
import co.ralderia.sensy.infrared.RemoteManager;
import co.ralderia.sensy.infrared.wifi.WifiRemoteHost;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ActionsHelper {

    /**
     * Action type values matched against ChatMessage.actionType in executeAction; three of them
     * are public so callers outside this class can build matching messages.
     */
    public static final String ACTION_SWITCH_CHANNEL = "SWITCH_CHANNEL";
    public static final String ACTION_SWITCH_LCN = "SWITCH_LCN";
    private static final String ACTION_DISPLAY_EPG = "DISPLAY_EPG";
    private static final String ACTION_SET_TV = "SET_TV";

    private static final String ACTION_SET_OPERATOR = "SET_OPERATOR";

    private static final String ACTION_SET_OPERATOR_SUB_REMOTE = "SET_OPERATOR_SUB_REMOTE";
    private static final String ACTION_SEND_REMOTE_KEY = "SEND_REMOTE_KEY";
    private static final String ACTION_SEND_AC_CODE = "SEND_AC_CODE";
    private static final String ACTION_SET_AC_MODE = "SET_AC_MODE";
    private static final String ACTION_SET_AC_SPEED = "SET_AC_SPEED";
    private static final String ACTION_SET_AC_DIRECTION = "SET_AC_DIRECTION";
    private static final String ACTION_SET_TEMPERATURE = "SET_TEMPERATURE";
    private static final String ACTION_INCREASE_TEMPERATURE = "INCREASE_TEMPERATURE";
    private static final String ACTION_DECREASE_TEMPERATURE = "DECREASE_TEMPERATURE";
    private static final String ACTION_AC_CONFIG = "AC_CONFIG";
    private static final String ACTION_AC_SUBREMOTE_CONFIG = "AC_SUBREMOTE_CONFIG";
    private static final String ACTION_SET_LANGUAGES = "SET_LANGUAGES";
    private static final String ACTION_CHATBOT_HELP = "CHATBOT_HELP";
    private static final String ACTION_SYSTEM_INFO = "LOOKUP_SYSTEM_INFO";
    public static final String ACTION_SET_TV_SOURCE_INPUT = "SET_TV_SOURCE_INPUT";
    private static final String ACTION_LAUNCH_YOUTUBE_DEEPLINK = "LAUNCH_YOUTUBE_DEEPLINK";

    /**
     * Accepted actionId values for LOOKUP_SYSTEM_INFO; any other id matches no inner case and
     * shows nothing.
     */
    private static final String SYSTEM_INFO_IP = "Network:IP";
    private static final String SYSTEM_INFO_SSID = "Network:SSID";
    private static final String ACTION_VIEW_DETAIL = "VIEW_DETAIL";
    private static final String ACTION_VIEW_URL = "VIEW_URL";
    /**
     * Referrer tag passed with every channel switch and configuration change started from here.
     */
    private static final String REFERRER_CHAT = "chat";

    private static Logger LOGGER = new Logger(ActionsHelper.class.getName());


    /**
     * Copies the message, type, id and meta from the ChatAction; with no TTS and no host, switches
     * go through RemoteManager, and the returned status is dropped.
     */
    public static void executeAction(ChatAction action) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.response = action.message;
        chatMessage.actionType = action.actionType;
        chatMessage.actionId = action.actionId;
        chatMessage.actionMeta = action.actionMeta;
        executeAction(chatMessage, null, null);
    }

    public static void executeAction(ChatMessage chatMessage, TextToSpeech tts) {
        executeAction(chatMessage, tts, null);
    }

    /**
     * Numeric actions read actionId with Integer.parseInt or Integer.valueOf, so a null or
     * non-numeric id throws NumberFormatException instead of producing an error status.
     */
    public static ActionStatus executeAction(ChatMessage chatMessage, TextToSpeech tts, WifiRemoteHost host) {
        LOGGER.info("CAX Action - " + chatMessage.actionType);
        ActionStatus statusResponse = null;
        // Checked before the switch because switching on a null String throws
        // NullPointerException.
        if (chatMessage.actionType == null) {
            return ActionStatus.getErrorNoActionType();
        }
        switch (chatMessage.actionType) {
            case ACTION_DISPLAY_EPG:
                // The EPG is shown, and can be spoken through tts, independently of whether a
                // switch follows.
                if (chatMessage.hasEPG()) {
                    SdkLifecycleManager.get().displayEPG(chatMessage.actionMeta.epg, tts, chatMessage.response);
                }
                if (chatMessage.shouldSwitch()) {
                    // Prefers the channel's current episode; if the backend returns none, it falls
                    // back to switching by channel number.
                    Episode episode = Backend.getCurrentEpisode(Integer.valueOf(chatMessage.actionId));
                    if (episode != null) {
                        statusResponse = RemoteManager.switchToEpisode(episode, REFERRER_CHAT);
                    } else {
                        statusResponse = RemoteManager.switchToChannel(Integer.parseInt(chatMessage.actionId), REFERRER_CHAT);
                    }
                }

                break;
            case ACTION_SWITCH_CHANNEL:
                Episode episode = Backend.getCurrentEpisode(Integer.valueOf(chatMessage.actionId));
                if (episode != null) {
                    try {
                        // Collects at most two facets whose field is "h", e.g. facets h:A, g:X,
                        // h:B, h:C give hosts [A, B] and the text "Catch up with A and B on <show
                        // title>"; with no hosts nothing is spoken or shown.
                        List<Facet> facets = episode.show.facets;
                        ArrayList<String> hosts = new ArrayList<>();
                        String toastalert;
                        if (facets.size() > 0) {
                            for (Facet facet : facets) {
                                if (hosts.size() == 2) {
                                    break;
                                }
                                if (facet.field.equals("h")) {
                                    hosts.add(facet.title);
                                }

                            }
                        }

                        if (hosts.size() == 2) {
                            toastalert = String.format("Catch up with %s and %s on %s", hosts.get(0), hosts.get(1), episode.show.title);
                            if (tts != null) {
                                tts.speak(toastalert, TextToSpeech.QUEUE_ADD, null);
                            }
                            Toast.makeText(SensySDK.getCurrentActivity().getApplicationContext(), toastalert, Toast.LENGTH_LONG).show();
                        } else if (hosts.size() == 1) {
                            //only one host found
                            toastalert = String.format("Catch up with %s on %s", hosts.get(0), episode.show.title);
                            if (tts != null) {
                                tts.speak(toastalert, TextToSpeech.QUEUE_ADD, null);
                            }
                            Toast.makeText(SensySDK.getCurrentActivity().getApplicationContext(), toastalert, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // Any failure while building the announcement is only logged, so the
                        // switch below still runs.
                        LOGGER.error(e.getMessage());
                        e.printStackTrace();
                    }
                }

                if (episode != null) {
                    // With a WifiRemoteHost the switch goes through that host and statusResponse
                    // stays null; otherwise RemoteManager's status is returned.
                    if (host != null) {
                        host.switchToEpisode(episode, REFERRER_CHAT);
                    } else {
                        statusResponse = RemoteManager.switchToEpisode(episode, REFERRER_CHAT);
                    }
                } else {
                    statusResponse = RemoteManager.switchToChannel(Integer.parseInt(chatMessage.actionId), REFERRER_CHAT);
                }
                break;
            case ACTION_SWITCH_LCN:
                // The LCN id is passed as a string, without parsing.
                statusResponse = RemoteManager.sendChannelCode(chatMessage.actionId);
                break;
            case ACTION_SET_TV:
                // SET_TV passes the parsed id as the second argument, while SET_OPERATOR passes
                // the raw string as the first; both runnables only log on completion.
                RemoteManager.changeTVConfiguration(null, Integer.valueOf(chatMessage.actionId), null, REFERRER_CHAT, new Runnable() {
                    public void run() {
                        LOGGER.info("TV Set complete");
                    }
                });
                break;
            case ACTION_SET_OPERATOR:
                RemoteManager.changeTVConfiguration(chatMessage.actionId, null, null, REFERRER_CHAT, new Runnable() {
                    public void run() {
                        LOGGER.info("STB set complete");
                    }
                });
                break;
            case ACTION_SET_OPERATOR_SUB_REMOTE:
                RemoteManager.setSingleRemote(Integer.parseInt(chatMessage.actionId));
                LOGGER.info("Sub Remote Set");
                break;
            case ACTION_SEND_REMOTE_KEY:
                // The message decides the target: TV, STB or AC; if none of them is named, the key
                // goes to both the STB and the TV.
                if (chatMessage.isActionOnTV()) {
                    if (RemoteManager.getTvRemoteControl() != null) {
                        RemoteManager.getTvRemoteControl().sendKey(chatMessage.actionId);
                    } else {
                        statusResponse = ActionStatus.getErrorRemoteNotConfigured();
                        SensySDK.showMessage("TV Manufacturer is not set.");
                    }

                } else if (chatMessage.isActionOnSTB()) {
                    if (RemoteManager.getStbRemoteControl() != null) {
                        RemoteManager.getStbRemoteControl().sendKey(chatMessage.actionId);
                    } else {
                        statusResponse = ActionStatus.getErrorRemoteNotConfigured();
                        SensySDK.showMessage("STB Provider is not set.");
                    }

                } else if (chatMessage.isActionOnAC()) {
                    if (RemoteManager.getAcRemote() != null) {
                        ACRemoteManager.acKeyCommandSent(chatMessage.actionId);
                    } else {
                        statusResponse = ActionStatus.getErrorRemoteNotConfigured();
                        SensySDK.showMessage("AC Manufacturer is not set.");
                    }
                } else {
                    // In the fallback case each existing remote still gets the key; if either one
                    // is missing, the result is the not-configured error and a message names the
                    // missing remote.
                    if (RemoteManager.getStbRemoteControl() != null)
                        RemoteManager.getStbRemoteControl().sendKey(chatMessage.actionId);
                    else {
                        statusResponse = ActionStatus.getErrorRemoteNotConfigured();
                        SensySDK.showMessage("STB Provider is not set.");
                    }

                    if (RemoteManager.getTvRemoteControl() != null) {
                        RemoteManager.getTvRemoteControl().sendKey(chatMessage.actionId);
                    } else {
                        statusResponse = ActionStatus.getErrorRemoteNotConfigured();
                        SensySDK.showMessage("TV Remote is not set.");
                    }
                }
                break;
            case ACTION_SET_TEMPERATURE:

                // Each AC action checks getAcRemote first and, when it is absent, reports not
                // configured with a message instead of calling ACRemoteManager.
                if (RemoteManager.getAcRemote() != null) {
                    ACRemoteManager.setTemperature(Integer.parseInt(chatMessage.actionId), chatMessage, tts);
                } else {
                    statusResponse =ActionStatus.getErrorRemoteNotConfigured();
                    SensySDK.showMessage("AC Manufacturer is not set");                }
                break;
            case ACTION_INCREASE_TEMPERATURE:
                if (RemoteManager.getAcRemote() != null) {
                    ACRemoteManager.increaseTemperature();
                } else {
                    statusResponse =ActionStatus.getErrorRemoteNotConfigured();
                    SensySDK.showMessage("AC Manufacturer is not set");                }
                break;
            case ACTION_DECREASE_TEMPERATURE:
                if (RemoteManager.getAcRemote() != null) {
                    ACRemoteManager.decreaseTemperature();
                } else {
                    statusResponse =ActionStatus.getErrorRemoteNotConfigured();
                    SensySDK.showMessage("AC Manufacturer is not set");                }
                break;
            case ACTION_SET_AC_MODE:

                if (RemoteManager.getAcRemote() != null) {
                    ACRemoteManager.setMode(chatMessage.actionId);
                } else {
                    statusResponse =ActionStatus.getErrorRemoteNotConfigured();
                    SensySDK.showMessage("AC Manufacturer is not set");                }
                break;
            case ACTION_SET_AC_SPEED:
                if (RemoteManager.getAcRemote() != null) {
                    ACRemoteManager.setSpeed(chatMessage.actionId);
                } else {
                    statusResponse =ActionStatus.getErrorRemoteNotConfigured();
                    SensySDK.showMessage("AC Manufacturer is not set");                }
                break;
            case ACTION_SET_AC_DIRECTION:
                if (RemoteManager.getAcRemote() != null) {
                    ACRemoteManager.setDirection(chatMessage.actionId);
                } else {
                    statusResponse =ActionStatus.getErrorRemoteNotConfigured();
                    SensySDK.showMessage("AC Manufacturer is not set");                }
                break;
            case ACTION_AC_CONFIG:
                // AC_CONFIG passes the parsed id as the first argument and AC_SUBREMOTE_CONFIG
                // passes it as the second; both post ACManufacturerChangedEvent when their
                // completion runnable runs.
                RemoteManager.changeACConfiguration(Integer.parseInt(chatMessage.actionId), null, REFERRER_CHAT, new Runnable() {
                    public void run() {
                        LOGGER.info("AC Set complete");
                        SensySDK.getEventBus().post(new ACManufacturerChangedEvent());
                    }
                });
                break;
            case ACTION_AC_SUBREMOTE_CONFIG:
                RemoteManager.changeACConfiguration(null, Integer.parseInt(chatMessage.actionId), REFERRER_CHAT, new Runnable() {
                    public void run() {
                        LOGGER.info("AC Subremote Set complete");
                        SensySDK.getEventBus().post(new ACManufacturerChangedEvent());
                    }
                });

                break;
            case ACTION_SET_LANGUAGES:
                if (chatMessage.actionId != null) {
                    ArrayList<String> languages = new ArrayList<>();
                    // Empty entries are skipped, e.g. "en,,hi" gives [en, hi]; a null id leaves
                    // the favourite languages unchanged.
                    String[] strings = chatMessage.actionId.split(",");
                    for (String str : strings) {
                        if (str != null && !str.isEmpty()) {
                            languages.add(str);
                        }
                    }
                    Account.get().setFavoriteLanguages(languages);
                }
                break;
            case ACTION_SEND_AC_CODE:
                // Unlike the other AC actions, the code is sent without checking getAcRemote
                // first.
                ACRemoteManager.sendCode(chatMessage.actionId);
                break;
            case ACTION_CHATBOT_HELP:
                // The FAQ opens only when there is a current activity to show it on.
                if (SensySDK.getCurrentActivity() != null)
                    SdkLifecycleManager.get().showVoiceFAQ();
                break;
            case ACTION_SET_TV_SOURCE_INPUT:
                SdkLifecycleManager.get().setTvInputSource(chatMessage.actionId);
                break;
            case ACTION_LAUNCH_YOUTUBE_DEEPLINK:
                SdkLifecycleManager.get().showYoutubeUrl(chatMessage.actionId);
                break;
            case ACTION_SYSTEM_INFO:
                // Switching on actionId requires it to be non-null, or a NullPointerException is
                // thrown.
                switch (chatMessage.actionId) {
                    case SYSTEM_INFO_IP:
                        WifiManager wifii = (WifiManager) SensySDK.getCurrentActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifii.getConnectionInfo();
                        int ipAddress = wifiInfo.getIpAddress();
                        // getIpAddress packs the IPv4 address into an int, which formatIpAddress
                        // renders as dotted text for the toast.
                        String ip = Formatter.formatIpAddress(ipAddress);
                        Toast.makeText(SensySDK.getCurrentActivity().getApplicationContext(), ip, Toast.LENGTH_LONG).show();
                        break;
                    case SYSTEM_INFO_SSID:
                        WifiManager wifiManager = (WifiManager) SensySDK.getCurrentActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo info = wifiManager.getConnectionInfo();
                        String ssid = info.getSSID();
                        Toast.makeText(SensySDK.getCurrentActivity().getApplicationContext(), ssid, Toast.LENGTH_LONG).show();
                        break;
                }
                break;
            case ACTION_VIEW_URL:
                // actionId is a URL; it is parsed into a DeepLink and also passed unchanged to the
                // intent trigger.
                DeepLink deepLink = DeepLink.fromUrl(chatMessage.actionId);
                Deeplink.triggerDeeplinkIntent(SensySDK.getCurrentActivity(),
                        deepLink, "ActionsHelper", chatMessage.actionId, 0);
                break;
            case ACTION_VIEW_DETAIL:
                if (chatMessage.actionId != null) {
                    // The id is read as "type:id", e.g. "movie:42" gives type movie and id 42;
                    // further tokens are ignored, and an id with no colon throws
                    // NoSuchElementException on the second nextToken.
                    StringTokenizer tokenizer = new StringTokenizer(chatMessage.actionId, ":");
                    String type = tokenizer.nextToken();
                    String id = tokenizer.nextToken();
                    SdkLifecycleManager.get().showMediaDetail(type, id, chatMessage.actionMeta);
                }
            default:
                break;
        }
        return statusResponse;
    }

    /**
     * Helpers that send an action outward as JSON rather than running it here.
     */
    public static class ClientUtils {

        /**
         * Only the type and id are set on the outgoing message; the other fields stay at their
         * defaults.
         */
        public static void sendMessage(String actionType, String actionId) {
            co.ralderia.sensy.api.data.ChatMessage chatMessage = new co.ralderia.sensy.api.data.ChatMessage();
            chatMessage.actionType = actionType;
            chatMessage.actionId = actionId;

            // Converts the api.data message into the co.ralderia.sensy.data ChatMessage before
            // turning it into a string.
            ChatMessage chatResponse = new ChatMessage(chatMessage);
            // Gson skips null fields by default, so fields that are not set are left out of the
            // JSON handed to the IR manager.
            String json = new Gson().toJson(chatResponse);
            LOGGER.info("JSONIFIED DATA: " + json);
            SensySDK.getIrManager().handOffJSON(json);
        }
    }
}
