package com.xiaomi.mitv.phone.remotecontroller.ir.dk;

/**
 * Defers loadCountries on the given manager to whichever thread or handler runs this Runnable.
 */
final class LoadCountriesRunnable implements Runnable {

	private final LocalDataManager.DoneListener listener;

	private final LocalDataManager target;

	private LoadCountriesRunnable(LocalDataManager localDataManager, LocalDataManager.DoneListener listener) {
		
		this.target = localDataManager;
		this.listener = listener;
	}

	public static Runnable create(LocalDataManager localDataManager, LocalDataManager.DoneListener listener) {
		return new LoadCountriesRunnable(localDataManager, listener);
	}

	@Override
	public final void run() {
		this.target.loadCountries();
	}
}
