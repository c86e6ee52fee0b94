/*
 * Runnable that, when run, makes one of Main's accessor calls on the given Main.
 */
package com.torrodor.stick;

final class MainRunnable7 implements Runnable {
	final Main main;
	
	MainRunnable7(Main main) {
		this.main = main;
	}
	
	@Override
	public final void run() {
		Main.access$7000(main);
	}
}
