/*
 * A user profile with name, bio, interests, avatar URL, level and friends; friends reuse
 * Team.Player, so player fields appear here too.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人资料
 *
 */
public final class Profile implements Entity {
	private static final long serialVersionUID = 1L;

	public String name;
	public String bio;
	public List<String> interests = new ArrayList<String>();
	public String avatarUrl = "";
	public short level;
	public List<Team.Player> friends = new ArrayList<Team.Player>();
}
