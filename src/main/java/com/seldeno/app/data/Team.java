/*
 * Holds a team's players, each with id, name, position, club and nationality.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 球队
 *
 */
public final class Team implements Entity {
	private static final long serialVersionUID = 1L;
	/**
	 * Package-private, unlike the other fields, so only code in com.seldeno.app.data reads it
	 * directly.
	 */
	List<Player> players = new ArrayList<Team.Player>();

	public static final class Player implements Entity {
		private static final long serialVersionUID = 1L;
		public int playerId;
		public String playerName;
		public String position;
		public String club;
		public String nationality;

	}
}
