/*
 * Holds a group's members as a list of id and name pairs.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

public final class Group implements Entity {
	private static final long serialVersionUID = 6997704511515772014L;

	/**
	 * Starts as an empty list, so a new group can be added to without a null check.
	 */
	public List<Member> members = new ArrayList<Group.Member>();

	public static final class Member implements Entity {
		private static final long serialVersionUID = -3988062826668465271L;

		public int memberId;
		public String memberName;
	}
}
