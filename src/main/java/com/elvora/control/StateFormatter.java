/*
 * Turns an AirConState into display text and maps function codes to names. formatState creates one
 * shared instance on first use, holding ten option tables. It then chooses its output by state.c:
 * raw text, a number, a time, or a label looked up in a table chosen by that kind and, for OPTION,
 * by the opCode. fillEntries loads this class's own entries table with the pairs that match
 * FunctionCodes and FunctionNames.
 */
package com.elvora.control;

import com.elvora.control.options.FahrenheitOptions;
import com.elvora.control.options.FanSpeedOptions;
import com.elvora.control.options.FanStageOptions;
import com.elvora.control.options.HorizontalSwingOptions;
import com.elvora.control.options.LouverOptions;
import com.elvora.control.options.ModeOptions;
import com.elvora.control.options.OnOffOptions;
import com.elvora.control.options.OptionTable;
import com.elvora.control.options.TemperatureOptions;
import com.elvora.control.options.TimerLabels;
import com.elvora.control.options.VerticalSwingOptions;

import java.util.Hashtable;

public final class StateFormatter extends OptionTable {
	
    /**
     * Values that formatState compares against state.c. SWING and TIMER have no branch there, so
     * states of those kinds format as "".
     */
    public final class StateKind {
        public static final int RAW = -1;
        public static final int EMPTY = 0;
        public static final int FAN = 1;
        public static final int TEMPERATURE = 2;
        public static final int NUMBER = 3;
        public static final int TIME = 4;
        public static final int OPTION = 5;
        public static final int CODE = 6;
        public static final int SWING = 7;
        public static final int TIMER = 8;

        private StateKind() {
        }
    }
    
    /**
     * Same strings that fillEntries stores per FunctionCodes value. SWING_DIRECTION has no code
     * and no entry there.
     */
    public final class FunctionNames {
        public static final String OTHER = "Other";
        public static final String CLEAN = "Clean";
        public static final String FILTER = "Filter";
        public static final String POWER = "Power";

        public static final String SLEEP = "Sleep";
        public static final String SPEED = "Speed";
        public static final String SWING = "Swing";
        public static final String TEMP = "Temp";
        public static final String TIMER = "Timer";
 
       
        public static final String SELECT = "Select";
        public static final String MODE = "Mode";

        public static final String SWING_DIRECTION = "Swing Direction";

        public static final String SWING_H = "Swing H";
        public static final String SWING_V = "Swing V";
        public static final String TEMP_HEAT = "Temp Heat";

        public static final String TURBO = "Turbo";
        public static final String TEMP_LEVEL = "Temp Level";
        public static final String PLASMA = "Plasma";

        private FunctionNames() {
        }
    }

	/**
	 * Codes run from 1 to 18, with 12 unused. SLEEP, SPEED, SWING, SWING_H, SWING_V and TEMP_LEVEL
	 * are the only opCodes that pick a label table for OPTION states; any other code falls back to
	 * state.a.
	 */
	public final class FunctionCodes
	{
		public static final int NONE = 0;
		public static final int OTHER = 1;
		public static final int CLEAN = 2;
		public static final int FILTER = 3;
        public static final int POWER = 4;
		public static final int SLEEP = 5;
	    public static final int SPEED = 6;
	    public static final int SWING = 7;
	    public static final int TEMP = 8;
	    public static final int TIMER = 9;

		public static final int SELECT = 10;
		public static final int MODE = 11;
        public static final int SWING_H = 13;
        public static final int SWING_V = 14;
		public static final int TEMP_HEAT = 15;
        public static final int TURBO = 16;
		public static final int TEMP_LEVEL = 17;
		public static final int PLASMA = 18;
		
		private FunctionCodes(){	
		}
	}
    /**
     * Three levels numbered 0 to 2, from low to high.
     */
    public final class LevelKind {
        public static final int LEVEL_LOW = 0;
        public static final int LEVEL_MID = 1;
        public static final int LEVEL_HIGH = 2;

        private LevelKind() {
        }
    }

	/**
	 * Shared formatter, created on first use by formatState and replaced by resetInstance. Its
	 * tables are read only by formatState.
	 */
	private static StateFormatter instance = null;
	private OnOffOptions codeLabels = null;

    private FanSpeedOptions speedLabels = null;
    private HorizontalSwingOptions swingHLabels = null;
    private VerticalSwingOptions swingVLabels = null;
    private ModeOptions fanLabels = null;

    private TimerLabels timerLabels = null;
    private FanStageOptions swingLabels = null;
    private TemperatureOptions temperatureLabels = null;
    private FahrenheitOptions modeLabels = null;
    private LouverOptions tempLevelLabels = null;

    /**
     * Builds all ten tables up front, so formatState never meets a null table once an instance
     * exists.
     */
    public StateFormatter() {
        fanLabels = new ModeOptions();
        codeLabels = new OnOffOptions();
        timerLabels = new TimerLabels();
        swingLabels = new FanStageOptions();
        temperatureLabels = new TemperatureOptions();
        modeLabels =  new FahrenheitOptions();
        tempLevelLabels = new LouverOptions();
        speedLabels = new FanSpeedOptions();
        swingHLabels = new HorizontalSwingOptions();
        swingVLabels = new VerticalSwingOptions();
    }

	/**
	 * The shared instance is created before the null check, so even a call with a null state
	 * initialises it; a null state then yields "".
	 */
	private static String formatState(int opCode, AirConState state)
	{
	    String output = "";

        if (instance == null) {
            instance = new StateFormatter();
        }
        if (state == null) {
            return output;
        }

        // RAW is handled before the switch and returns state.a unchanged, whatever opCode is.
        if (state.c == StateKind.RAW) {
            output = state.a;
            return output;
        }
        OptionTable labels;
        switch (state.c) {
        case StateKind.EMPTY:
            output = "";
            break;
        case StateKind.FAN:
            output = instance.fanLabels.labelOf(state.d);
            break;
        case StateKind.TEMPERATURE:
            output = instance.temperatureLabels.labelOf(state.d);
            // numeric temperature labels get a Celsius suffix
            if (isNumeric(output)) {
                // For example, "24" becomes "24 C" and "22.5" becomes "22.5 C", while a label that
                // fails isNumeric stays bare.
                output += " C";
            }
            break;
        case StateKind.NUMBER:
            // Formats state.d in decimal, so 3 gives "3".
            output = Integer.toString(state.d);
            break;
        case StateKind.TIME:
            // Appends ":00" to state.a, so "7" gives "7:00".
            output = new StringBuilder(String.valueOf(state.a)).append(":00").toString();
            break;
        case StateKind.OPTION:
            // For OPTION, the opCode picks the table. For example, 6 (SPEED) reads speedLabels,
            // while 11 (MODE) has no table and falls back to state.a.
            switch (opCode) {
            case FunctionCodes.SLEEP:
                labels = instance.timerLabels;
                break;
            case FunctionCodes.SPEED:
                labels = instance.speedLabels;
                break;
            case FunctionCodes.SWING:
                labels = instance.swingLabels;
                break;
            case FunctionCodes.SWING_H:
                labels = instance.swingHLabels;
                break;
            case FunctionCodes.SWING_V:
                labels = instance.swingVLabels;
                break;
            case FunctionCodes.TEMP_LEVEL:
                labels = instance.tempLevelLabels;
                break;
            default:
                labels = null;
                break;
            }
            if (labels != null) {
                output = labels.labelOf(state.d);
            } else {
                output = state.a;
            }
            break;
        case StateKind.CODE:
            // CODE always uses codeLabels, whatever opCode is.
            output = instance.codeLabels.labelOf(state.d);
            break;
        }
        // Kinds with no case, such as SWING, TIMER or any unlisted value, leave output as "".
        return output;

    }

	/**
	 * Replaces the shared instance, so the next formatState call uses freshly built tables.
	 */
	private static void resetInstance() {
		instance = new StateFormatter();
	}

	/**
	 * Accepts an optional sign, digits, and an optional fraction with digits after the dot. "24",
	 * "-3" and "22.5" match; "22.", ".5" and null do not.
	 */
	private static boolean isNumeric(String value){
		return value != null ? value.matches("[+-]?\\d+(\\.\\d+)?") : false;
	}
	
	/**
	 * Rebuilds on this instance the same ten tables the constructor creates.
	 */
	private void resetLabels(){
        fanLabels = new ModeOptions();
        codeLabels = new OnOffOptions();
        timerLabels = new TimerLabels();
        swingLabels = new FanStageOptions();
        temperatureLabels = new TemperatureOptions();
        modeLabels =  new FahrenheitOptions();
        tempLevelLabels = new LouverOptions();
        speedLabels = new FanSpeedOptions();
        swingHLabels = new HorizontalSwingOptions();
        swingVLabels = new VerticalSwingOptions();
	}
	
    /**
     * Replaces entries with a new table on each call, so earlier contents are dropped. Keys are
     * the FunctionCodes values and values the matching FunctionNames strings, covering every code
     * except NONE. Insertion order does not matter for a Hashtable.
     */
    @Override
    protected final void fillEntries() {
		entries = new Hashtable<Integer, String>();
		
		entries.put(0x01, "Other");
		entries.put(0x02, "Clean");
		entries.put(0x03, "Filter");
		entries.put(0x04, "Power");
		entries.put(0x05, "Sleep");
		entries.put(0x06, "Speed");
		entries.put(0x07, "Swing");
		entries.put(0x09, "Timer");
		entries.put(0x08, "Temp");
		entries.put(0x0A, "Select");
		entries.put(0x0B, "Mode");
		entries.put(0x0D, "Swing H");
		entries.put(0x0E, "Swing V");
		entries.put(0x0F, "Temp Heat");
		entries.put(0x11, "Temp Level");
		entries.put(0x10, "Turbo");
		entries.put(0x12, "Plasma");
	}	
}
