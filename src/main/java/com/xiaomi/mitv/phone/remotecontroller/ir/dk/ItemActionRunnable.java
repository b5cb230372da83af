package com.xiaomi.mitv.phone.remotecontroller.ir.dk;

/**
 * Defers loadCountries on the given manager to whichever thread or handler runs this Runnable.
 */
final class ItemActionRunnable implements Runnable {

	private final LocalDataManager.DoneListener item;

	private final LocalDataManager target;

	private ItemActionRunnable(LocalDataManager localDataManager, LocalDataManager.DoneListener queryDao) {
		
		this.target = localDataManager;
		this.item = queryDao;
	}

	public static Runnable create(LocalDataManager localDataMagager, LocalDataManager.DoneListener queryDao) {
		return new ItemActionRunnable(localDataMagager, queryDao);
	}

	@Override
	public final void run() {
		this.target.loadCountries();
	}
}
