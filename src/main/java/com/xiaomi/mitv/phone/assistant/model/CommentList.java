/*
 * Serializable holder for a total count and a list of CommentInfo; the fields are package-private
 * and every accessor is private.
 */
package com.xiaomi.mitv.phone.assistant.model;

import java.io.Serializable;
import java.util.ArrayList;

public final class CommentList implements Serializable {
	int total;
	ArrayList<CommentInfo> comments;
	
	private int getTotal(){
		return total;
	}
	private void setTotal(int total){
		this.total = total;
	}
	private void setComments(ArrayList<CommentInfo> comments){
		this.comments = comments;
	}
	
	private ArrayList<CommentInfo> getComments(){
		return comments;
	}
}
