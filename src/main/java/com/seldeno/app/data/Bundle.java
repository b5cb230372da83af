package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

public final class Bundle implements Entity {
	/**
	 * Both lists hold Folder.File and start as separate empty lists.
	 */
	public List<Folder.File> files = new ArrayList<Folder.File>();
	public List<Folder.File> archivedFiles = new ArrayList<Folder.File>();
}
