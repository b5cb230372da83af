/*
 * Holds the infrared codes of a projector remote, one optional IrKey per button, and converts them
 * to and from a JSONObject keyed by the button-name constants below. The static PARSER builds an
 * instance by asking IrKey.parseNamed for each of the fifteen button names. toJson writes back
 * only the buttons whose field is non-null, so an unset button is absent from the output rather
 * than stored as null. Both directions use the same constants, so each name is the shared contract
 * between writing and reading.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.keymap;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteProfile;

public final class ProjectorKeys implements RemoteProfile {

	/**
	 * Public name that getKeys lists first, but no field holds a key under it, so toJson and
	 * PARSER neither write nor read it.
	 */
	public static final String VOH = "voh";
	
	/**
	 * Each button name is both the JSON property toJson writes and the name PARSER passes to
	 * IrKey.parseNamed, so renaming one no longer matches JSON written under the old name.
	 */
	private static final String OPEN = "open";

	private static final String CLOSE = "close";

	private static final String MENU = "menu";

	private static final String EXIT = "exit";

	private static final String MUTE = "mute";

	private static final String COMPUTER = "computer";

	private static final String VIDEO = "video";

	private static final String SIGNAL = "signal";

	private static final String FOCUS_PLUS = "focus+";

	private static final String FOCUS_MINUS = "focus-";

	private static final String PIC_PLUS = "pic+";

	private static final String PIC_MINUS = "pic-";

	private static final String AUTO = "auto";

	private static final String PAUSE = "pause";

	private static final String LIGHTNESS = "lightness";

	/**
	 * Package-private key fields, each null until set; a null field means toJson leaves that
	 * button out.
	 */
	IrKey open;

	IrKey close;

	IrKey menu;

	IrKey exit;

	IrKey mute;

	IrKey computer;

	IrKey video;

	IrKey signal;

	IrKey focusPlus;

	IrKey focusMinus;

	IrKey picPlus;

	IrKey picMinus;

	IrKey auto;

	IrKey pause;

	IrKey lightness;
	
	/**
	 * The accessors are private, yet PARSER can call the setters because an anonymous class nested
	 * in ProjectorKeys shares its private access.
	 */
	private IrKey getOpen() {
		return open;
	}

	private void setOpen(IrKey open) {
		this.open = open;
	}

	private IrKey getClose() {
		return close;
	}

	private void setClose(IrKey close) {
		this.close = close;
	}

	private IrKey getMenu() {
		return menu;
	}

	private void setMenu(IrKey menu) {
		this.menu = menu;
	}

	private IrKey getExit() {
		return exit;
	}

	private void setExit(IrKey exit) {
		this.exit = exit;
	}

	private IrKey getMute() {
		return mute;
	}

	private void setMute(IrKey mute) {
		this.mute = mute;
	}

	private IrKey getComputer() {
		return computer;
	}

	private void setComputer(IrKey computer) {
		this.computer = computer;
	}

	private IrKey getVideo() {
		return video;
	}

	private void setVideo(IrKey video) {
		this.video = video;
	}

	private IrKey getSignal() {
		return signal;
	}

	private void setSignal(IrKey signal) {
		this.signal = signal;
	}

	private IrKey getFocusPlus() {
		return focusPlus;
	}

	private void setFocusPlus(IrKey focusPlus) {
		this.focusPlus = focusPlus;
	}

	private IrKey getFocusMinus() {
		return focusMinus;
	}

	private void setFocusMinus(IrKey focusMinus) {
		this.focusMinus = focusMinus;
	}

	private IrKey getPicPlus() {
		return picPlus;
	}

	private void setPicPlus(IrKey picPlus) {
		this.picPlus = picPlus;
	}

	private IrKey getPicMinus() {
		return picMinus;
	}

	private void setPicMinus(IrKey picMinus) {
		this.picMinus = picMinus;
	}

	private IrKey getAuto() {
		return auto;
	}

	private void setAuto(IrKey auto) {
		this.auto = auto;
	}

	private IrKey getPause() {
		return pause;
	}

	private void setPause(IrKey pause) {
		this.pause = pause;
	}

	private IrKey getLightness() {
		return lightness;
	}

	private void setLightness(IrKey lightness) {
		this.lightness = lightness;
	}
	
	/**
	 * Returns VOH followed by the fifteen button names in declaration order; Arrays.asList wraps
	 * the array, so the list has a fixed size and add or remove throws
	 * UnsupportedOperationException.
	 */
	private static List<String> getKeys(){
		String[] arr={VOH,OPEN,CLOSE,MENU,EXIT,MUTE,COMPUTER,VIDEO,SIGNAL,FOCUS_PLUS,FOCUS_MINUS,PIC_PLUS,PIC_MINUS,AUTO,PAUSE,LIGHTNESS};
		return Arrays.asList(arr);
	}

	@Override
	public JSONObject toJson() throws JSONException {
		// A new object is built on every call, so a profile with every field null yields an empty
		// object, and any JSONException raised while filling it passes to the caller.
		JSONObject json = new JSONObject();

		if (open != null) {
			json.put(OPEN, open.toJson());
		}

		if (close != null) {
			json.put(CLOSE, close.toJson());
		}

		if (menu != null) {
			json.put(MENU, menu.toJson());
		}

		if (exit != null) {
			json.put(EXIT, exit.toJson());
		}

		if (mute != null) {
			json.put(MUTE, mute.toJson());
		}

		if (computer != null) {
			json.put(COMPUTER, computer.toJson());
		}

		if (video != null) {
			json.put(VIDEO, video.toJson());
		}

		if (signal != null) {
			json.put(SIGNAL, signal.toJson());
		}

		if (focusPlus != null) {
			json.put(FOCUS_PLUS, focusPlus.toJson());
		}

		if (focusMinus != null) {
			json.put(FOCUS_MINUS, focusMinus.toJson());
		}

		if (picPlus != null) {
			json.put(PIC_PLUS, picPlus.toJson());
		}

		if (picMinus != null) {
			json.put(PIC_MINUS, picMinus.toJson());
		}

		if (auto != null) {
			json.put(AUTO, auto.toJson());
		}

		if (pause != null) {
			json.put(PAUSE, pause.toJson());
		}

		if (lightness != null) {
			json.put(LIGHTNESS, lightness.toJson());
		}
		return json;
	}

	/**
	 * Stateless and shared; each parse call returns a new ProjectorKeys and never changes an
	 * existing one.
	 */
	public final static JsonParser<ProjectorKeys> PARSER = new JsonParser<ProjectorKeys>() {

		@Override
		public ProjectorKeys parse(JSONObject parser) {
			// Every button is read independently by name and the result goes straight into its
			// field with no check here, so whatever parseNamed returns, null included, is kept and
			// later decides whether toJson emits that button.
			ProjectorKeys result = new ProjectorKeys();
			result.setOpen(IrKey.parseNamed(parser, OPEN));
			result.setClose(IrKey.parseNamed(parser, CLOSE));
			result.setMenu(IrKey.parseNamed(parser, MENU));
			result.setExit(IrKey.parseNamed(parser, EXIT));
			result.setMute(IrKey.parseNamed(parser, MUTE));
			result.setComputer(IrKey.parseNamed(parser, COMPUTER));
			result.setVideo(IrKey.parseNamed(parser, VIDEO));
			result.setSignal(IrKey.parseNamed(parser, SIGNAL));
			result.setFocusPlus(IrKey.parseNamed(parser, FOCUS_PLUS));
			result.setFocusMinus(IrKey.parseNamed(parser, FOCUS_MINUS));
			result.setPicPlus(IrKey.parseNamed(parser, PIC_PLUS));
			result.setPicMinus(IrKey.parseNamed(parser, PIC_MINUS));
			result.setAuto(IrKey.parseNamed(parser, AUTO));
			result.setPause(IrKey.parseNamed(parser, PAUSE));
			result.setLightness(IrKey.parseNamed(parser, LIGHTNESS));

			return result;
		}
	};
}
