/*
 * Wraps a LocalDataManager in a Runnable whose run calls its closeDb, so closing the database can
 * be handed around as a task.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk;

final class CloseDbRunnable implements Runnable {

	private final LocalDataManager target;

	private CloseDbRunnable(LocalDataManager localDataManager) {

		this.target = localDataManager;
	}

	public static Runnable create(LocalDataManager localDataManager) {
		return new CloseDbRunnable(localDataManager);
	}

	@Override
	public final void run() {
		this.target.closeDb();
	}
}
