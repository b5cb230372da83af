/*
 * Keeps the state of one air-conditioner remote in static fields and turns each user action into
 * an infrared code. updateAllForRemote loads the defaults, rules and base code from an ACRemote,
 * and it has to run before the click and set methods, because they call equals on currentState
 * entries such as "power", "swing" and "directionState". Each action first updates currentState.
 * It then either sends a fixed key code from the remote's key map, or calls computeCustomCode,
 * which XORs the base code with per-setting codes chosen by a rule string. sendCode delivers the
 * hex code through IRManager, either as a JSON chat message over Wi-Fi or as a local infrared
 * burst.
 */
package co.ralderia.sensy;

import android.speech.tts.TextToSpeech;

import co.ralderia.sensy.api.data.ChatMessage;
import co.ralderia.sensy.data.ACDirection;
import co.ralderia.sensy.data.ACMode;
import co.ralderia.sensy.data.ACRemote;
import co.ralderia.sensy.data.ACSpeed;
import co.ralderia.sensy.data.ACSwing;
import co.ralderia.sensy.data.ProtocolInfo;
import co.ralderia.sensy.events.ACStateChangedEvent;
import co.ralderia.sensy.infrared.BurstSequence;
import co.ralderia.sensy.infrared.CustomCode;
import co.ralderia.sensy.infrared.IRManager;
import co.ralderia.sensy.infrared.RemoteManager;
import co.ralderia.sensy.infrared.jit.BitString;
import co.ralderia.sensy.infrared.wifi.TargetDeviceType;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;

public class ACRemoteManager {

    /**
     * Prepared program bytes for the remote's default protocol. updateAllForRemote sets them, and
     * sendCode fills them in if they are still null.
     */
    public static byte[] program;

    /**
     * Per-mode permissions, copied from the matching ACMode by setModeDependentVariables each time
     * the mode changes.
     */
    public static boolean tempAllowed;
    public static boolean speedAllowed;
    public static boolean swingAllowed;
    public static boolean directionAllowed;

    /**
     * Cycle orders for the click methods. allowedModes covers the whole remote, and the other
     * three lists are rebuilt for the current mode.
     */
    public static ArrayList<String> allowedModes = new ArrayList<>();
    public static ArrayList<String> allowedFanSpeeds = new ArrayList<>();
    public static ArrayList<String> allowedDirections = new ArrayList<>();
    public static ArrayList<String> allowedSwings = new ArrayList<>();

    /**
     * Inclusive temperature bounds for the current mode, checked by every temperature-changing
     * method.
     */
    public static int minTemp;
    public static int maxTemp;
    public static int defaultTemperature;

    public static String defaultSpeed;
    public static String defaultDirection;
    public static String defaultSwing;
    public static String defaultMode;

    /**
     * Used when the rule stored for a group is the empty string. The letters are joined by carets,
     * and computeXOR adds a term for each of b to e that it finds.
     */
    public static String defaultRule = "a^b^c^d^e^f";

    /**
     * Per-group XOR rules copied from the remote and mirrored into ruleMap under the keys "b" to
     * "f".
     */
    public static String bRule;
    public static String cRule;
    public static String dRule;
    public static String eRule;
    public static String fRule;

    /**
     * When a flag is set, that setting's key code is sent as stored instead of being XOR-composed
     * with the base code.
     */
    public static boolean isDirectionHardcoded;
    public static boolean isSpeedHardcoded;
    public static boolean isSwingHardcoded;
    public static boolean isPowerHardcoded;
    public static boolean isPowerOnDifferent;


    /**
     * When true, updateAllForRemote starts with directionState "off", which keeps the direction
     * term out of computed codes.
     */
    public static boolean globalSwingAllowed;

    /**
     * Hex code stored under the remote key "aBase". It is always the first term of every composed
     * code.
     */
    public static String baseCode;

    private static Logger LOGGER = new Logger(ACRemoteManager.class.getName());

    /**
     * Protocol override for the next local send. powerClicked sets it, and sendCode clears it
     * after building a code from it.
     */
    public static ProtocolInfo customProtocol = null;

    public static HashMap<String, String> ruleMap = new HashMap<>();

    /**
     * String state keyed by "power", "temperature", "mode", "speed", "direction", "directionState"
     * and "swing". Temperatures are stored as decimal strings.
     */
    public static HashMap<String, String> currentState = new HashMap<>();

    /**
     * Nibble-to-character lookup used by bytesToHex.
     */
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();


    /*
     * Method to allow firing of events to be triggered by keypresses
     *
     */
    public static void acKeyCommandSent(String command) {
        // Nothing happens without a loaded remote, because powerClicked reads the remote's key
        // maps.
        if (RemoteManager.getAcRemote() == null) {
            return;
        }
        // Only "Power" is handled, and other commands are ignored. The event is posted after
        // powerClicked, so listeners see the new power state.
        switch (command) {
            case "Power":
                powerClicked();

                SensySDK.getEventBus().post(new ACStateChangedEvent());
                break;

        }
    }

    /**
     * Writes two uppercase hex digits per byte, high nibble first. For example, bytes {0x1F,
     * (byte)0xA0} become "1FA0".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF undoes sign extension, so a negative byte such as (byte)0xA0
            // indexes 10 and 0 instead of a negative position.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Picks the rule for the given group letter and sends the code that computeXOR builds from it.
     * ruleMap must hold an entry for the letter, or the equals call fails on null.
     */
    public static void computeCustomCode(String byte_) {
        String rule = defaultRule;
        if (!ruleMap.get(byte_).equals("")) {
            rule = ruleMap.get(byte_);
        }
        String code = computeXOR(rule);
        sendCode(code);
    }

    /**
     * Builds a list of bit sets: the base code first, then one code per rule letter whose
     * conditions hold. Mode uses key "b"+mode, temperature "c"+temperature, speed "dSpeed"+speed
     * and direction "eDirection"+direction. It XORs them all into a zero set and returns "0x" plus
     * hex. For example, rule "a^c" with temperature "24" gives base XOR keys["c24"]. The base code
     * is added whether or not "a" appears.
     */
    public static String computeXOR(String rule) {
        BitSet result;
        ArrayList<BitSet> terms;
        result = new BitString(baseCode, RemoteManager.getAcRemote().length).getBitset();
        // The caret is escaped because split takes a regex, and contains then matches whole
        // letters only.
        List<String> rules = Arrays.asList(rule.split("\\^"));
        terms = new ArrayList<>();
        terms.add(result);
        if (rules.contains("b")) {
            String prefix = "b";
            String b = prefix + currentState.get("mode");
            String bCode = RemoteManager.getAcRemote().keys.get(b);
            terms.add(new BitString(bCode,RemoteManager.getAcRemote().length).getBitset());
        }
        if (rules.contains("c") && tempAllowed) {
            String prefix = "c";
            String c = prefix + currentState.get("temperature");
            String cCode = RemoteManager.getAcRemote().keys.get(c);
            terms.add(new BitString(cCode,RemoteManager.getAcRemote().length).getBitset());
        }
        // Speed and direction terms are left out when those settings are sent as fixed keys
        // instead.
        if (rules.contains("d") && speedAllowed && isSpeedHardcoded == false) {
            String prefix = "dSpeed";
            String d = prefix + currentState.get("speed");
            String dCode = RemoteManager.getAcRemote().keys.get(d);
            terms.add(new BitString(dCode,RemoteManager.getAcRemote().length).getBitset());
        }
        // The direction term also needs directionState "on", so a disabled direction contributes
        // nothing.
        if (rules.contains("e") && directionAllowed && isDirectionHardcoded == false && currentState.get("directionState").equals("on")) {
            String prefix = "eDirection";
            String e = prefix + currentState.get("direction");
            String eCode = RemoteManager.getAcRemote().keys.get(e);
            terms.add(new BitString(eCode,RemoteManager.getAcRemote().length).getBitset());
        }
        // XOR is order-independent, so starting from an all-zero set of the remote's length gives
        // the same result for any order of terms.
        BitSet aXor = new BitString("0x0",RemoteManager.getAcRemote().length).getBitset();
        for (BitSet bitSet : terms) {
            aXor.xor(bitSet);
        }
        return "0x" + bytesToHex(new BitString(aXor,RemoteManager.getAcRemote().length).getBytes());
    }

    /**
     * Tries a step of 3, then 2, then 1, taking the largest step that stays at or above minTemp.
     * With 18 and minTemp 16, 15 is too low, so 16 is used. At 16 with minTemp 16 every candidate
     * is too low and nothing changes.
     */
    public static void decreaseTemperature() {
        LOGGER.info("Decreasing Temperature");
        if (tempAllowed) {
            Integer currentTemp = Integer.parseInt(currentState.get("temperature"));
            Integer newTemp = currentTemp - 3;
            if (newTemp < minTemp) {
                newTemp = currentTemp - 2;
            }
            if (newTemp < minTemp) {
                newTemp = currentTemp - 1;
            }
            if (newTemp >= minTemp) {
                // The preferred temperature saved here is reused by powerClicked and
                // updateAllForRemote.
                Account.get().setPreferredTemperature(newTemp);
                currentState.put("temperature", newTemp.toString());
                SensySDK.getEventBus().post(new ACStateChangedEvent());
                computeCustomCode("c");
            }
        }
    }

    /**
     * Advances to the next allowed direction, wrapping around. With [Up, Middle, Down] and Down
     * current, (2+1)%3 gives Up. A value not in the list has index -1, so the first entry is
     * chosen. An empty list makes the modulo throw ArithmeticException.
     */
    public static void directionClicked() {
        LOGGER.info("Direction Clicked");
        if(currentState.get("directionState").equals("on")){
            Integer index = allowedDirections.indexOf(currentState.get("direction"));
            String newDirection = allowedDirections.get((index + 1) % allowedDirections.size());
            currentState.put("direction", newDirection);
            if (isDirectionHardcoded) {
                String prefix = "eDirection";
                String e = prefix + currentState.get("direction");
                if (RemoteManager.getAcRemote().keys.containsKey(e)) {
                    sendCode(RemoteManager.getAcRemote().keys.get(e));
                }
            } else {
                computeCustomCode("e");
            }
        }
    }

    /**
     * Temperature is left as it is. Only swing, speed and direction are switched off.
     */
    public static void disableAll(){
        disableSwing();
        disableSpeed();
        disableDirection();
    }

    public static void disableDirection() {
        // With directionState "off", computeXOR skips the direction term, and directionClicked and
        // setDirection do nothing.
        currentState.put("directionState","off");
    }

    public static void disableSpeed() {
        currentState.put("speed","Off");
    }

    public static void disableSwing() {
        currentState.put("swing","Off");
    }

    public static void enableAll(){
        enableTemperature();
        enableSwing();
        enableSpeed();
        enableDirection();
    }

    public static void enableDirection() {
        // Enabling always resets the direction to the remote's default, dropping the previous
        // choice.
        currentState.put("directionState","on");
        currentState.put("direction", defaultDirection);
    }

    public static void enableSpeed() {
        currentState.put("speed", defaultSpeed);
    }

    public static void enableSwing() {
        currentState.put("swing", defaultSwing);
    }

    /**
     * An existing temperature is kept. The default is filled in only when none is stored.
     */
    public static void enableTemperature() {
        String temp = currentState.get("temperature");
        if (temp == null) {
            temp = Integer.toString(defaultTemperature);
            currentState.put("temperature", temp);
        }
    }

    /**
     * Mirrors decreaseTemperature with steps of 3, 2, then 1 toward maxTemp. With 28 and maxTemp
     * 30, 31 is too high, so 30 is used.
     */
    public static void increaseTemperature() {
        LOGGER.info("Increasing Temperature");
        if (tempAllowed) {
            Integer currentTemp = Integer.parseInt(currentState.get("temperature"));
            Integer newTemp = currentTemp + 3;
            if (newTemp > maxTemp) {
                newTemp = currentTemp + 2;
            }
            if (newTemp > maxTemp) {
                newTemp = currentTemp + 1;
            }
            if (newTemp <= maxTemp) {
                Account.get().setPreferredTemperature(newTemp);
                currentState.put("temperature", newTemp.toString());
                SensySDK.getEventBus().post(new ACStateChangedEvent());
                computeCustomCode("c");
            }
        }
    }

    /**
     * Cycles modes the same way directionClicked cycles directions. updateAllForMode runs before
     * the code is computed, so the new mode's permissions and default settings go into the code.
     * No state event is posted here.
     */
    public static void modeClicked() {
        String newMode;
        Integer index = allowedModes.indexOf(currentState.get("mode"));
        newMode = allowedModes.get((index + 1) % allowedModes.size());
        currentState.put("mode", newMode);
        updateAllForMode();
        computeCustomCode("b");
    }

    /**
     * Toggles currentState "power" between "on" and "off" and sends the matching frame.
     */
    public static void powerClicked() {
        LOGGER.info("Power Clicked");

        // The Power key's own protocol is chosen first. A Power On protocol may replace it below.
        if (RemoteManager.getAcRemote().keyProtocols.containsKey("Power")) {
            customProtocol = RemoteManager.getAcRemote().keyProtocols.get("Power");
        }
        else {
            customProtocol = null;
        }

        if (currentState.get("power").equals("off")) {
            String actionId;
            currentState.put("power", "on");

            // The separate Power On key is used only when the remote flags it and the key exists.
            if (isPowerOnDifferent && RemoteManager.getAcRemote().keys.containsKey("Power On")) {

                if (RemoteManager.getAcRemote().keyProtocols.containsKey("Power On")) {
                    customProtocol = RemoteManager.getAcRemote().keyProtocols.get("Power On");
                }
                else {
                    customProtocol = null;
                }

                sendCode(RemoteManager.getAcRemote().keys.get("Power On"));

            }

            else {

                // Power On is just like setting the temperature

                if (isPowerHardcoded) {
                    sendCode(RemoteManager.getAcRemote().keys.get("Power"));
                } else {
                    // Composes the power-on frame from the defaults rather than from currentState.
                    // It XORs the base, the default mode, a temperature, and speed and direction
                    // terms when those settings are allowed and not fixed keys.
                    BitSet result;
                    // Set the mode
                    result = new BitString(baseCode, RemoteManager.getAcRemote().length).getBitset();
                    String prefix = "b";
                    String b = prefix + defaultMode;
                    String bCode = RemoteManager.getAcRemote().keys.get(b);
                    BitSet b_r = new BitString(bCode, RemoteManager.getAcRemote().length).getBitset();
                    // Set the default temperature
                    prefix = "c";
                    String c = prefix + defaultTemperature;
                    String cCode = RemoteManager.getAcRemote().keys.get(c);
                    // Check if we have a user temperature that differs
                    if (Account.get().getPreferredTemperature() != null) {
                        Integer userTemp = Account.get().getPreferredTemperature();
                        c = prefix + Integer.toString(userTemp);
                        if (RemoteManager.getAcRemote().keys.get(c) != null) {
                            cCode = RemoteManager.getAcRemote().keys.get(c);
                        }
                    }
                    BitSet c_r = new BitString(cCode, RemoteManager.getAcRemote().length).getBitset();
                    // Set the speed if it is allowed and is not hardcoded
                    String dCode = "";
                    if (speedAllowed && !isSpeedHardcoded) {
                        prefix = "dSpeed";
                        String d = prefix + defaultSpeed;
                        dCode = RemoteManager.getAcRemote().keys.get(d);
                    }
                    // Set the direction if it is allowed and not hardcoded
                    String eCode = "";
                    if (directionAllowed && !isDirectionHardcoded) {
                        prefix = "eDirection";
                        String e = prefix + defaultDirection;
                        eCode = RemoteManager.getAcRemote().keys.get(e);
                    }
                    // Compute the xor
                    result.xor(b_r);
                    result.xor(c_r);
                    if (!dCode.equals("")) {
                        result.xor(new BitString(dCode,RemoteManager.getAcRemote().length).getBitset());
                    }
                    if (!eCode.equals("")) {
                        result.xor(new BitString(eCode,RemoteManager.getAcRemote().length).getBitset());
                    }
                    // Once the result is calculated send it
                    actionId = "0x" + bytesToHex(new BitString(result, RemoteManager.getAcRemote().length).getBytes());
                    sendCode(actionId);
                }
            }
        } else {
            // Just send the power off key
            currentState.put("power", "off");
            // Power off always sends the plain Power key, with no composition.
            sendCode(RemoteManager.getAcRemote().keys.get("Power"));
        }
    }

    /**
     * Sends an action id as a hex string such as "0x1FA0", either over Wi-Fi or as a local
     * infrared burst.
     */
    public static void sendCode(String actionId) {
        IRManager irManager = IRManager.getInstance();
        // The Wi-Fi path is used only when Wi-Fi is usable and this is not the TV platform. The id
        // is wrapped in a "SEND_AC_CODE" chat message and serialized with Gson. customProtocol is
        // not cleared on this path.
        if(irManager.isWifiUsable() && !SensySDK.isTVPlatform){
            ChatMessage chatMessageOutgoing = new ChatMessage();
            chatMessageOutgoing.actionType = "SEND_AC_CODE";
            chatMessageOutgoing.actionId = actionId;
            co.ralderia.sensy.data.ChatMessage cM = new co.ralderia.sensy.data.ChatMessage(chatMessageOutgoing);
            String json = new Gson().toJson(cM);
            LOGGER.info("JSONIFIED DATA: " + json);
            irManager.handOffJSON(json);
        } else {
            LOGGER.info("Sending " + actionId);
            // On the local path a null id is logged and nothing is sent.
            if (actionId != null) {
                BurstSequence seq = new BurstSequence();
                CustomCode customCode;
                if (customProtocol != null) {
                    try {
                        // The bit length comes from the hex digits. "0x1FA0" has 4 digits, giving
                        // 16 bits, while the default path uses the remote's length. customProtocol
                        // is cleared so it applies to this one send.
                        customCode = new CustomCode(customProtocol.id, CustomCode.prepareProgram(customProtocol.program), actionId, actionId.replace("0x", "").length() * 4);
                        customProtocol = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the code cannot be built, nothing is sent and customProtocol stays
                        // set.
                        return;
                    }
                } else {
                    if (program == null && RemoteManager.getAcRemote() != null) {
                        program = CustomCode.prepareProgram(RemoteManager.getAcRemote().protocolInfo.program);
                    }
                    try {
                        customCode = new CustomCode(RemoteManager.getAcRemote().protocolInfo.id, program, actionId, RemoteManager.getAcRemote().length);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                seq.add(customCode);
                // The send is enclosed by startTransaction and finishTransaction.
                irManager.startTransaction(TargetDeviceType.UNKNOWN.getValue());
                irManager.send(customCode.getFrequency(), seq, true, 300);
                irManager.finishTransaction();
            }
        }
    }

    /**
     * Ignored unless directionState is "on" and the direction is in the current mode's list. The
     * event is posted before the code is sent.
     */
    public static void setDirection(String direction) {
        LOGGER.info("Setting Custom Direction");
        if (currentState.get("directionState").equals("on")) {
            if (allowedDirections.indexOf(direction) != -1) {
                currentState.put("direction", direction);
                SensySDK.getEventBus().post(new ACStateChangedEvent());
                if (isDirectionHardcoded) {
                    String prefix = "eDirection";
                    String e = prefix + currentState.get("direction");
                    if (RemoteManager.getAcRemote().keys.containsKey(e)) {
                        sendCode(RemoteManager.getAcRemote().keys.get(e));
                    }
                } else {
                    computeCustomCode("e");
                }
            }
        }
    }

    /**
     * Unknown modes are ignored. For a valid mode, the mode-dependent state is refreshed before
     * the "b" code is sent.
     */
    public static void setMode(String mode) {
        LOGGER.info("Setting Custom Mode");
        if (allowedModes.indexOf(mode) != -1) {
            currentState.put("mode", mode);
            updateAllForMode();
            SensySDK.getEventBus().post(new ACStateChangedEvent());
            computeCustomCode("b");
        }
    }

    /**
     * Copies limits and lists from the first ACMode whose name equals the current mode. If none
     * matches, every field keeps its previous value.
     */
    public static void setModeDependentVariables() {
        for (ACMode m : RemoteManager.getAcRemote().modes) {
            if (m.mode.equals(currentState.get("mode"))) {
                minTemp = m.minTemp;
                maxTemp = m.maxTemp;
                tempAllowed = m.tempAllowed;
                directionAllowed = m.directionAllowed;
                swingAllowed = m.swingAllowed;
                speedAllowed = m.speedAllowed;
                allowedSwings.clear();
                for (ACSwing swing: m.swings) {
                    allowedSwings.add(swing.title);
                }
                allowedFanSpeeds.clear();
                for (ACSpeed speed: m.speeds) {
                    allowedFanSpeeds.add(speed.title);
                }
                allowedDirections.clear();
                for (ACDirection direction: m.directions) {
                    allowedDirections.add(direction.title);
                }
                break;
            }
        }
    }

    /**
     * Accepts only speeds in the current mode's list. A fixed-key remote sends "dSpeed"+speed only
     * when that key exists, and otherwise the "d" rule is used.
     */
    public static void setSpeed(String speed) {
        LOGGER.info("Setting custom speed");
        if (allowedFanSpeeds.indexOf(speed) != -1) {
            currentState.put("speed", speed);
            SensySDK.getEventBus().post(new ACStateChangedEvent());
            if (isSpeedHardcoded) {
                String prefix = "dSpeed";
                String d = prefix + currentState.get("speed");
                if (RemoteManager.getAcRemote().keys.containsKey(d)) {
                    sendCode(RemoteManager.getAcRemote().keys.get(d));
                }
            } else {
                computeCustomCode("d");
            }
        }
    }

    /**
     * Applies degrees only within the inclusive range. It then shows the chat response as a toast
     * and speaks it when tts is not null. Out-of-range values get an apology instead. When
     * tempAllowed is false, nothing happens at all.
     */
    public static void setTemperature(Integer degrees, final co.ralderia.sensy.data.ChatMessage chatMessage, final TextToSpeech tts) {
        LOGGER.info("Setting Custom Temperature");
        if (tempAllowed) {
            if (degrees >= minTemp && degrees <= maxTemp) {
                Account.get().setPreferredTemperature(degrees);
                currentState.put("temperature", degrees.toString());
                SensySDK.getEventBus().post(new ACStateChangedEvent());
                computeCustomCode("c");
                SdkLifecycleManager.get().showToast(chatMessage.response);
                if(tts != null) {
                    tts.speak(chatMessage.response, TextToSpeech.QUEUE_ADD, null);
                }
            } else {
                if(tts != null){
                    tts.speak("Sorry, try a different temperature", TextToSpeech.QUEUE_ADD, null);
                }
                SdkLifecycleManager.get().showToast("Sorry, try a different temperature");
            }
        }
    }

    /**
     * Cycles speeds like modeClicked does, but it neither checks speedAllowed nor posts an event.
     */
    public static void speedClicked() {
        LOGGER.info("Speed Clicked");
        Integer index = allowedFanSpeeds.indexOf(currentState.get("speed"));
        String newSpeed = allowedFanSpeeds.get((index + 1) % allowedFanSpeeds.size());
        currentState.put("speed", newSpeed);
        if (isSpeedHardcoded) {
            String prefix = "dSpeed";
            String d = prefix + currentState.get("speed");
            if (RemoteManager.getAcRemote().keys.containsKey(d)) {
                sendCode(RemoteManager.getAcRemote().keys.get(d));
            }
        } else {
            computeCustomCode("d");
        }
    }

    /**
     * Toggles only between "Swinging" and "Fixed". Any other value, such as "Off" from
     * disableSwing, changes nothing and sends nothing. Going to Fixed resends the direction code,
     * and going to Swinging sends "fSwinging" or the "f" rule.
     */
    public static void swingClicked() {
        LOGGER.info("Swing Clicked");
        if (currentState.get("swing").equals("Swinging")) {
            currentState.put("swing", "Fixed");
            if (isDirectionHardcoded) {
                String prefix = "eDirection";
                String e = prefix + currentState.get("direction");
                if (RemoteManager.getAcRemote().keys.containsKey(e)) {
                    sendCode(RemoteManager.getAcRemote().keys.get(e));
                }
            } else {
                computeCustomCode("e");
            }
        } else if (currentState.get("swing").equals("Fixed")) {
            currentState.put("swing", "Swinging");
            if (isSwingHardcoded) {
                if (RemoteManager.getAcRemote().keys.containsKey("fSwinging")) {
                    sendCode(RemoteManager.getAcRemote().keys.get("fSwinging"));
                }
            } else {
                computeCustomCode("f");
            }
        }
    }

    /**
     * A one-degree step with no tempAllowed check and no posted event. tempUpClicked follows the
     * same pattern toward maxTemp.
     */
    public static void tempDownClicked() {
        LOGGER.info("Temp Down Clicked");
        Integer newTemp;
        Integer currentTemp = Integer.parseInt(currentState.get("temperature"));
        newTemp = currentTemp - 1;
        if (newTemp >= minTemp) {
            Account.get().setPreferredTemperature(newTemp);
            currentState.put("temperature", newTemp.toString());
            computeCustomCode("c");
        }
    }

    public static void tempUpClicked() {
        LOGGER.info("Temp Up Clicked");
        Integer newTemp;
        Integer currentTemp = Integer.parseInt(currentState.get("temperature"));
        newTemp = currentTemp + 1;
        if (newTemp <= maxTemp) {
            Account.get().setPreferredTemperature(newTemp);
            currentState.put("temperature", newTemp.toString());
            computeCustomCode("c");
        }
    }

    /**
     * setModeDependentVariables has to run first, because every branch below reads the flags it
     * sets.
     */
    public static void updateAllForMode() {
        setModeDependentVariables();
        if (tempAllowed) {
            enableTemperature();
        }
        // Swing is read before enableSwing or disableSwing overwrites it, so the direction
        // decision follows the previous swing value.
        if(!currentState.get("swing").equals("Swinging") && directionAllowed){
            enableDirection();
        }
        else{
            disableDirection();
        }
        if (swingAllowed) {
            enableSwing();
        }
        else {
            disableSwing();
        }
        if (speedAllowed) {
            enableSpeed();
        }
        else {
            disableSpeed();
        }
    }

    /**
     * A null remote leaves every field unchanged. The remote's default speed, direction and swing
     * must not be null.
     */
    public static void updateAllForRemote(ACRemote acRemote) {
        if (acRemote != null) {
            program = CustomCode.prepareProgram(acRemote.protocolInfo.program);
            allowedModes.clear();

            globalSwingAllowed = acRemote.globalSwingAllowed;

            defaultTemperature = acRemote.defaultTemperature;
            defaultSpeed = acRemote.defaultSpeed.title;
            defaultDirection = acRemote.defaultDirection.title;
            defaultSwing = acRemote.defaultSwing.title;

            isDirectionHardcoded = acRemote.isDirectionHardcoded;
            isSpeedHardcoded = acRemote.isSpeedHardcoded;
            isSwingHardcoded = acRemote.isSwingHardcoded;
            isPowerHardcoded = acRemote.isPowerHardcoded;
            isPowerOnDifferent = acRemote.isPowerOnDifferent;

            // The last mode flagged isDefault wins. If no mode is flagged, defaultMode keeps its
            // previous value.
            for (ACMode m : acRemote.modes) {
                allowedModes.add(m.mode);
                if (m.isDefault) {
                    defaultMode = m.mode;
                }
            }

            currentState.put("power", "off");

            currentState.put("temperature", Integer.toString(defaultTemperature));
            if (Account.get().getPreferredTemperature() != null) {
                Integer userTemp = Account.get().getPreferredTemperature();
                // The preferred temperature replaces the default only when a matching "c" key
                // exists.
                if (RemoteManager.getAcRemote().keys.get("c" + Integer.toString(userTemp)) != null) {
                    currentState.put("temperature", Integer.toString(userTemp));
                }
            }

            currentState.put("mode", defaultMode);

            currentState.put("speed",defaultSpeed);

            currentState.put("direction", defaultDirection);

            // Direction starts off whenever global swing is allowed.
            currentState.put("directionState", globalSwingAllowed ? "off" : "on");

            currentState.put("swing", defaultSwing);

            bRule = acRemote.bRule;
            cRule = acRemote.cRule;
            dRule = acRemote.dRule;
            eRule = acRemote.eRule;
            fRule = acRemote.fRule;

            ruleMap.put("b", bRule);
            ruleMap.put("c", cRule);
            ruleMap.put("d", dRule);
            ruleMap.put("e", eRule);
            ruleMap.put("f", fRule);

            baseCode = acRemote.keys.get("aBase");

            // Called last, because it matches against the mode just stored in currentState.
            setModeDependentVariables();
        }
    }
}
