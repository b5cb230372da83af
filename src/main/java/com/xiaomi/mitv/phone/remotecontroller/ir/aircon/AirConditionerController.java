/*
 * Keeps one air conditioner's settings in an AcState object and turns each button action into an
 * infrared timing frame. Each action changes one setting (power, mode, wind mode, fan speed or
 * temperature) and points the matching current pattern at one of the fixed pulse arrays. It then
 * calls buildFrame, which joins the header, the five setting patterns, the footer and the end gap
 * into a new int array. The controller methods wrap that array in a CompressedIntCode and an IrKey
 * that carries the 38000 carrier value, while AcState offers the same actions returning the raw
 * array. Every frame carries the whole current state, not just the setting that changed.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.aircon;

import android.util.Log;

import com.xiaomi.mitv.phone.remotecontroller.ir.code.CompressedIntCode;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;

public class AirConditionerController {
    private static final String TAG = AirConditionerController.class.getSimpleName();

    /**
     * The one shared state for all controller methods, so each frame reflects every earlier press
     * and not only the current one.
     */
    private AcState state = new AcState();


    // ==================== 核心功能 ====================
    private IrKey togglePower() {
        // The flag is flipped first and currentPower is set before buildFrame, because buildFrame
        // reads only the current pattern fields and never the boolean.
        state.power = !state.power;
        if (state.power) {
            state.currentPower = state.powerOnPattern;
        } else {
            state.currentPower = state.powerOffPattern;
        }

        int[] pattern = state.buildFrame();
        CompressedIntCode code = new CompressedIntCode(pattern);
        // Every action ends this way: the full frame is built from the whole state, wrapped in a
        // CompressedIntCode and paired with the carrier value that AcState holds.
        return new IrKey(100, code, state.carrierFrequency);
    }

    private IrKey toggleMode() {
        // Cycles through 0 to 4 and wraps, so from Heat (4) the next press gives (4 + 1) % 5 = 0,
        // which is Auto; the switch below must list the modes in this same order.
        state.modeIndex = (state.modeIndex + 1) % 5;
        switch (state.modeIndex) {
            case 0 -> state.currentMode = state.autoMode;
            case 1 -> state.currentMode = state.coolMode;
            case 2 -> state.currentMode = state.dryMode;
            case 3 -> state.currentMode = state.airMode;
            case 4 -> state.currentMode = state.heatMode;
        }
        Log.d(TAG, "curMode: " + state.modeIndex);

        int[] pattern = state.buildFrame();
        CompressedIntCode code = new CompressedIntCode(pattern);
        return new IrKey(100, code, state.carrierFrequency);
    }

    private IrKey toggleWindMode() {
        // windModeIndex starts at 1 (Auto), so the first press gives (1 + 1) % 2 = 0, which is
        // Manual.
        state.windModeIndex = (state.windModeIndex + 1) % 2;
        switch (state.windModeIndex) {
            case 0 -> state.currentWindMode = state.windModeManualPattern;
            case 1 -> state.currentWindMode = state.windModeAutoPattern;
        }
        Log.d(TAG, "curWindMode: " + state.windModeIndex);

        int[] pattern = state.buildFrame();
        CompressedIntCode code = new CompressedIntCode(pattern);
        return new IrKey(100, code, state.carrierFrequency);
    }

    private IrKey cycleWindSpeed() {
        // The order is Auto, High, Mid, Low; from Low (3) the next press wraps to (3 + 1) % 4 = 0,
        // which is Auto.
        state.speedIndex = (state.speedIndex + 1) % 4;
        switch (state.speedIndex) {
            case 0 -> state.currentSpeed = state.speedAutoPattern;
            case 1 -> state.currentSpeed = state.speedHighPattern;
            case 2 -> state.currentSpeed = state.speedMidPattern;
            case 3 -> state.currentSpeed = state.speedLowPattern;
        }
        Log.d(TAG, "curWindSpeed: " + state.speedIndex);

        int[] pattern = state.buildFrame();
        CompressedIntCode code = new CompressedIntCode(pattern);
        return new IrKey(100, code, state.carrierFrequency);
    }

    private IrKey increaseTemp() {
        // Clamped at 30. At 30 the value stays put, but a frame is still built and returned with
        // the same temperature.
        if (state.temperature < 30) {
            state.temperature++;
        }
        // Must run before buildFrame, or the frame would carry the previous temperature's pattern.
        state.updateTempPattern();
        int[] pattern = state.buildFrame();
        CompressedIntCode code = new CompressedIntCode(pattern);
        return new IrKey(100, code, state.carrierFrequency);
    }

    private IrKey decreaseTemp() {
        // Clamped at 16, mirroring the upper limit in increaseTemp.
        if (state.temperature > 16) {
            state.temperature--;
        }
        state.updateTempPattern();
        int[] pattern = state.buildFrame();
        CompressedIntCode code = new CompressedIntCode(pattern);
        return new IrKey(100, code, state.carrierFrequency);
    }

    private String getModeName() {
        // The labels follow the index order used in toggleMode. The default branch is reached only
        // if modeIndex holds a value outside 0 to 4.
        return switch (state.modeIndex) {
            case 0 -> "Auto";
            case 1 -> "Cool";
            case 2 -> "Dry";
            case 3 -> "Air";
            case 4 -> "Heat";
            default -> "";
        };
    }

    private String getWindModeName() {
        // 0 is Manual and 1 is Auto, the same mapping toggleWindMode uses to pick the pattern.
        return switch (state.windModeIndex) {
            case 0 -> "Manual";
            case 1 -> "Auto";
            default -> "";
        };
    }

    private String getSpeedName() {
        // The labels match the pattern order in cycleWindSpeed.
        return switch (state.speedIndex) {
            case 0 -> "Auto";
            case 1 -> "High";
            case 2 -> "Mid";
            case 3 -> "Low";
            default -> "";
        };
    }

    private String getTempText() {
        return "temp: " + state.temperature;
    }

    // ==================== 状态类 ====================

    public final class AcState {
        // 基础红外条码参数
        public final int carrierFrequency = 38000;
        /**
         * The first two values of every frame, copied before any setting pattern.
         */
        private final int[] header = {9000, 4500};
        /**
         * 47 fixed values appended after the temperature section and identical in every frame.
         */
        private final int[] footer = {550, 550, 550, 550, 550, 550, 550, 550, 550, 550,
                550, 550, 550, 550, 550, 550, 550, 550, 550, 550,
                550, 550, 550, 550, 550, 550, 550, 550, 550, 550,
                550, 550, 550, 1660, 550, 550, 550, 1660, 550, 550,
                550, 550, 550, 1660, 550, 550, 550};
        /**
         * A single value that is always the last entry of the frame.
         */
        private final int[] endGap = {100000};

        // 模式配置
        final int[] autoMode = {550, 550, 550, 550, 550, 550};
        /**
         * Every mode pattern has 6 entries, so the frame length does not depend on the chosen
         * mode.
         */
        final int[] coolMode = {550, 1660, 550, 550, 550, 550};
        final int[] dryMode = {550, 550, 550, 1660, 550, 550};
        final int[] airMode = {550, 1660, 550, 1660, 550, 550};
        final int[] heatMode = {550, 550, 550, 550, 550, 1660};

        // 电源状态
        final int[] powerOnPattern = {550, 1660};
        /**
         * Both power patterns have 2 entries, so toggling power keeps the frame length unchanged.
         */
        final int[] powerOffPattern = {550, 550};

        // 风速模式
        final int[] speedAutoPattern = {550, 550, 550, 550};
        /**
         * Every speed pattern, like each wind mode pattern, has 4 entries.
         */
        final int[] speedHighPattern = {550, 1660, 550, 1660};
        final int[] speedMidPattern = {550, 550, 550, 1660};
        final int[] speedLowPattern = {550, 1660, 550, 550};

        // 风模式
        final int[] windModeManualPattern = {550, 550, 550, 550};
        final int[] windModeAutoPattern = {550, 1660, 550, 550};

        // 温度编码模式
        private final int[][] tempCodePatterns = {
                {550, 550, 550, 550, 550, 550, 550, 550}, // 16℃
                {550, 1660, 550, 550, 550, 550, 550, 550}, // 17℃
                {550, 550, 550, 1660, 550, 550, 550, 550}, // 18℃
                {550, 1660, 550, 1660, 550, 550, 550, 550}, // 19℃
                {550, 550, 550, 550, 550, 1660, 550, 550}, // 20℃
                {550, 1660, 550, 550, 550, 1660, 550, 550}, // 21℃
                {550, 550, 550, 1660, 550, 1660, 550, 550}, // 22℃
                {550, 1660, 550, 1660, 550, 1660, 550, 550}, // 23℃
                {550, 550, 550, 550, 550, 550, 550, 1660}, // 24℃
                {550, 1660, 550, 550, 550, 550, 550, 1660}, // 25℃
                {550, 550, 550, 1660, 550, 550, 550, 1660}, // 26℃
                {550, 1660, 550, 1660, 550, 550, 550, 1660}, // 27℃
                {550, 550, 550, 550, 550, 1660, 550, 1660}, // 28℃
                {550, 1660, 550, 550, 550, 1660, 550, 1660}, // 29℃
                {550, 550, 550, 1660, 550, 1660, 550, 1660}  // 30℃
        };

        // 状态变量
        int modeIndex = 0;
        /**
         * The current fields point at the constant arrays above rather than holding copies;
         * buildFrame copies them out, so no returned frame can change those arrays.
         */
        int[] currentMode = autoMode;

        boolean power = true;
        int[] currentPower = powerOnPattern;

        int speedIndex = 0;
        int[] currentSpeed = speedAutoPattern;

        /**
         * Starts at 1 while the other indices start at 0, so the default fan mode is Auto.
         */
        int windModeIndex = 1;
        int[] currentWindMode = windModeAutoPattern;

        int temperature = 26;
        /**
         * Index 10 is 26 - 16. It must agree with temperature, or frames would carry a different
         * temperature than the stored value until the next temperature change.
         */
        private int[] currentTempPattern = tempCodePatterns[10]; // 26℃默认

        /**
         * Restores the same values as the field initializers above, so the two places must be
         * changed together.
         */
        private void reset() {
            modeIndex = 0;
            currentMode = autoMode;
            power = true;
            currentPower = powerOnPattern;
            speedIndex = 0;
            currentSpeed = speedAutoPattern;
            windModeIndex = 1;
            currentWindMode = windModeAutoPattern;
            temperature = 26;
            currentTempPattern = tempCodePatterns[10];
        }

        /**
         * These AcState versions perform the same state changes as the controller methods but
         * return the bare frame array instead of an IrKey.
         */
        private int[] togglePower() {
            power = !power;
            if (power) {
                currentPower = powerOnPattern;
            } else {
                currentPower = powerOffPattern;
            }
            return buildFrame();
        }

        private int[] toggleMode() {
            modeIndex = (modeIndex + 1) % 5;
            switch (modeIndex) {
                case 0 -> currentMode = autoMode;
                case 1 -> currentMode = coolMode;
                case 2 -> currentMode = dryMode;
                case 3 -> currentMode = airMode;
                case 4 -> currentMode = heatMode;
            }
            Log.d(TAG, "curMode: " + modeIndex);
            return buildFrame();
        }

        private int[] toggleWindMode() {
            windModeIndex = (windModeIndex + 1) % 2;
            switch (windModeIndex) {
                case 0 -> currentWindMode = windModeManualPattern;
                case 1 -> currentWindMode = windModeAutoPattern;
            }
            Log.d(TAG, "curWindMode: " + windModeIndex);
            return buildFrame();
        }

        private int[] cycleWindSpeed() {
            speedIndex = (speedIndex + 1) % 4;
            switch (speedIndex) {
                case 0 -> currentSpeed = speedAutoPattern;
                case 1 -> currentSpeed = speedHighPattern;
                case 2 -> currentSpeed = speedMidPattern;
                case 3 -> currentSpeed = speedLowPattern;
            }
            Log.d(TAG, "curWindSpeed: " + speedIndex);
            return buildFrame();
        }

        /**
         * Same 16 to 30 clamping as the controller's temperature methods, followed by the pattern
         * refresh.
         */
        private int[] increaseTemp() {
            if (temperature < 30) {
                temperature++;
            }
            updateTempPattern();
            return buildFrame();
        }

        private int[] decreaseTemp() {
            if (temperature > 16) {
                temperature--;
            }
            updateTempPattern();
            return buildFrame();
        }

        private String getModeName() {
            return switch (modeIndex) {
                case 0 -> "Auto";
                case 1 -> "Cool";
                case 2 -> "Dry";
                case 3 -> "Air";
                case 4 -> "Heat";
                default -> "";
            };
        }

        private String getWindModeName() {
            return switch (windModeIndex) {
                case 0 -> "Manual";
                case 1 -> "Auto";
                default -> "";
            };
        }

        private String getSpeedName() {
            return switch (speedIndex) {
                case 0 -> "Auto";
                case 1 -> "High";
                case 2 -> "Mid";
                case 3 -> "Low";
                default -> "";
            };
        }

        /**
         * The temperature is shown as a plain number with no unit.
         */
        private String getTempText() {
            return "temp: " + temperature;
        }

        // 构建完整的红外帧
        final int[] buildFrame() {
            // Returns null instead of throwing if any section is missing. Every field here is set
            // to a non-null array in the shown code.
            if (header == null || currentMode == null || currentPower == null || currentSpeed == null ||
                    currentWindMode == null || currentTempPattern == null || footer == null ||
                    endGap == null) {
                return null;
            }

            // With the shown arrays the size is always 2 + 6 + 2 + 4 + 4 + 8 + 47 + 1 = 74,
            // whatever settings are active.
            int[] fullFrame = new int[header.length + currentMode.length +
                    currentPower.length + currentSpeed.length +
                    currentWindMode.length + currentTempPattern.length + footer.length + endGap.length];

            // pos is the write offset and moves forward by each section's length. The order of the
            // copies sets the order of sections in the emitted pulse sequence, so reordering them
            // changes the signal.
            int pos = 0;
            System.arraycopy(header, 0, fullFrame, pos, header.length);
            pos += header.length;

            System.arraycopy(currentMode, 0, fullFrame, pos, currentMode.length);
            pos += currentMode.length;

            System.arraycopy(currentPower, 0, fullFrame, pos, currentPower.length);
            pos += currentPower.length;

            System.arraycopy(currentSpeed, 0, fullFrame, pos, currentSpeed.length);
            pos += currentSpeed.length;

            System.arraycopy(currentWindMode, 0, fullFrame, pos, currentWindMode.length);
            pos += currentWindMode.length;

            System.arraycopy(currentTempPattern, 0, fullFrame, pos, currentTempPattern.length);
            pos += currentTempPattern.length;

            System.arraycopy(footer, 0, fullFrame, pos, footer.length);
            pos += footer.length;

            // pos is not advanced after the end gap because nothing follows it, and the sizes
            // above make the array exactly full.
            System.arraycopy(endGap, 0, fullFrame, pos, endGap.length);

            // A new array is made on each call, so callers may keep or change it without touching
            // the state.
            return fullFrame;
        }

        /**
         * Picks tempCodePatterns[temperature - 16]; for example 22 gives index 6. A temperature
         * outside 16 to 30 matches no case and leaves the previous pattern in place.
         */
        final void updateTempPattern() {
            switch (temperature) {
                case 16 -> currentTempPattern = tempCodePatterns[0];
                case 17 -> currentTempPattern = tempCodePatterns[1];
                case 18 -> currentTempPattern = tempCodePatterns[2];
                case 19 -> currentTempPattern = tempCodePatterns[3];
                case 20 -> currentTempPattern = tempCodePatterns[4];
                case 21 -> currentTempPattern = tempCodePatterns[5];
                case 22 -> currentTempPattern = tempCodePatterns[6];
                case 23 -> currentTempPattern = tempCodePatterns[7];
                case 24 -> currentTempPattern = tempCodePatterns[8];
                case 25 -> currentTempPattern = tempCodePatterns[9];
                case 26 -> currentTempPattern = tempCodePatterns[10];
                case 27 -> currentTempPattern = tempCodePatterns[11];
                case 28 -> currentTempPattern = tempCodePatterns[12];
                case 29 -> currentTempPattern = tempCodePatterns[13];
                case 30 -> currentTempPattern = tempCodePatterns[14];

            }
        }
    }

}
