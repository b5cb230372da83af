/*
 * Holds a playlist's tracks, each with a number, a title and a short rating; the list starts
 * empty.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

public class Playlist implements Entity {
	private static final long serialVersionUID = 7173200763662743549L;

	public List<PlaylistTrack> tracks = new ArrayList<Playlist.PlaylistTrack>();

	public static final class PlaylistTrack implements Entity {
		private static final long serialVersionUID = -724649716496213680L;

		public int trackNumber;
		public String trackTitle;
		public short rating;
	}
}
