/*
 * Gathers the byte and short codes of the Airkan protocol in one place, grouped by name prefix.
 * Operation codes come first, then sub-codes for keys, sensors, input kinds, IME, heart beat,
 * mouse, voice, errors, device info, requests, responses and notifications, then a few sizes and
 * counts. Values repeat across groups, such as 1 for keyDown, heartBeatRequest and mouseStart, so
 * a code only has meaning next to the operation or group it belongs to. Being static final
 * primitives, each is inlined into the code that reads it, so changing one needs that code
 * recompiled.
 */
package com.evlerio.airkan.common;

public final class ProtocolConstants {
    /**
     * Operation codes run 4 to 14 with no gaps, so a new operation needs a value outside that
     * range to stay distinct.
     */
    public static final byte opError = 4;
    public static final byte opSensor = 5;
    public static final byte opMouse = 6;
    public static final byte opKeyboard = 7;
    public static final byte opSkin = 8;
    public static final byte opParaSettings = 9;
    public static final byte opStart = 10;
    public static final byte opHeartBeat = 11;
    public static final byte opVoice = 12;
    public static final byte opDeviceMetaInfo = 13;
    public static final byte opDeviceInputAbility = 14;
    /**
     * Key actions use 0 to 4, starting at zero unlike most other groups.
     */
    public static final byte keyPress = 0;
    public static final byte keyDown = 1;
    public static final byte keyUp = 2;
    public static final byte keyMove = 3;
    public static final byte keyRepeat = 4;
    public static final byte sensorGravity = 1;
    public static final byte sensorRotate = 2;
    public static final byte sensorLight = 2;
    /**
     * Input kinds run 1 to 7, each distinct within this group.
     */
    public static final byte inputMouse = 1;
    public static final byte inputKeyboard = 2;
    public static final byte inputTouch = 3;
    public static final byte inputSensor = 4;
    public static final byte inputMediaKey = 5;
    public static final byte inputVoice = 6;
    public static final byte inputText = 7;
    public static final byte paraScreenResolution = 1;
    /**
     * IME codes skip 12 to 14 between stopIme and imeCommitText, then run 15 to 28 without gaps.
     */
    public static final byte startIme = 10;
    public static final byte stopIme = 11;
    public static final byte imeCommitText = 15;
    public static final byte imeDeleteText = 16;
    public static final byte imeSetComposing = 17;
    public static final byte imeFinishComposing = 18;
    public static final byte imeSendKey = 19;
    public static final byte imeSelection = 20;
    public static final byte imeCursorMove = 21;
    public static final byte imeAction = 22;
    public static final byte imeNumberKeyPressed = 23;
    public static final byte imeClear = 24;
    public static final byte imeSwitch = 25;
    public static final byte imeHide = 26;
    public static final byte imeShow = 27;
    public static final byte imeStatus = 28;
    public static final byte heartBeatRequest = 1;
    public static final byte heartBeatResponse = 2;
    public static final byte heartBeatTimeout = 3;
    /**
     * Mouse sub-codes run 1 to 12. The separate mouseLeftKey and mouseRightKey pair below reuses 0
     * and 1 as a group of its own.
     */
    public static final byte mouseStart = 1;
    public static final byte mouseStop = 2;
    public static final byte mouseKeyPress = 3;
    public static final byte mouseKeyDown = 4;
    public static final byte mouseKeyUp = 5;
    public static final byte mouseMoveDelta = 6;
    public static final byte mouseRequestStartDetectScreen = 7;
    public static final byte mouseStartDetectScreen = 8;
    public static final byte mouseStopDetectScreen = 9;
    public static final byte mouseViewDetectScreen = 10;
    public static final byte mouseMoveByInt = 11;
    public static final byte mouseViewPoint = 12;
    public static final byte mouseLeftKey = 0;
    public static final byte mouseRightKey = 1;
    public static final byte voiceStart = 1;
    public static final byte voiceStop = 2;
    /**
     * Error codes start at 1, so 0 never names an error here.
     */
    public static final byte errorVersion = 1;
    public static final byte errorTimeout = 2;
    public static final byte errorUnknown = 3;
    public static final byte deviceMetaRequest = 1;
    public static final byte deviceMetaResponse = 2;
    public static final byte inputRequest = 2;
    public static final byte inputAbilityMouseEvent = 0;
    public static final byte inputAbilityKeyEvent = 1;
    /**
     * Request codes run 1 to 9. responseOk and responseNoImplement below reuse 1 and 2 within
     * their own group.
     */
    public static final byte requestVersion = 1;
    public static final byte requestMetaInfo = 2;
    public static final byte requestAvailableApkInfo = 3;
    public static final byte requestLaunchApp = 4;
    public static final byte requestCanAppRunning = 5;
    public static final byte requestStartIconListener = 6;
    public static final byte requestStopIconListener = 7;
    public static final byte requestForceStop = 8;
    public static final byte requestClientClose = 9;
    public static final byte canvasDrawBufferResponse = 2;
    public static final byte responseOk = 1;
    public static final byte responseNoImplement = 2;
    /**
     * Notification codes run 1 to 11 without gaps.
     */
    public static final byte notifyApkIconUpdate = 1;
    public static final byte notifyApkInstalled = 2;
    public static final byte notifyApkUninstalled = 3;
    public static final byte notifyApkLaunched = 4;
    public static final byte notifyApkStopped = 5;
    public static final byte notifyApkCrashed = 6;
    public static final byte notifyKeyboardShown = 7;
    public static final byte notifyKeyboardDismissed = 8;
    public static final byte notifyFocusTextEmpty = 9;
    public static final byte notifySearchAction = 10;
    public static final byte notifyTextSelectionChanged = 11;
    public static final byte superDisplay = 4;
    public static final byte extendDisplay = 5;
    public static final short queuePriority1 = 3;
    public static final short queuePriority2 = 7;
    public static final short queuePriority3 = 7;
    public static final short queuePriority4 = 7;
    /**
     * Declared as short because 1500 exceeds the byte range, which ends at 127.
     */
    public static final short receiveBufferSize = 1500;
    public static final short packetQueueCount = 5;
    public static final byte mouseDown = 1;
    public static final byte mouseUp = 2;
    public static final byte mouseMove = 3;
    public static final byte mouseInfoType = 3;
    public static final byte backButton = 1;
    public static final byte homeButton = 2;
    public static final byte doubleDisplay = 3;

    /**
     * The class holds only static members, so an instance carries no state.
     */
    public ProtocolConstants() {
    }
}
