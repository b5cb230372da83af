package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

public final class Bundle2 implements Entity2 {
	/**
	 * Both lists hold Folder.File2 and start as separate empty lists.
	 */
	public List<Folder.File2> files = new ArrayList<Folder.File2>();
	public List<Folder.File2> archivedFiles = new ArrayList<Folder.File2>();
}
