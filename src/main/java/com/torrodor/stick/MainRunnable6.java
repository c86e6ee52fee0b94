/*
 * Runnable that, when run, makes one of Main's accessor calls on the given Main.
 */
package com.torrodor.stick;

final class MainRunnable6 implements Runnable {
	final Main main;
	
	MainRunnable6(Main main) {
		this.main = main;
	}
	
	@Override
	public final void run() {
		Main.access$6900(main);
	}
}
