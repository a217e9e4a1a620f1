/*
 * Calls the ItemController's resume() on the handler's thread, so the page reads its download
 * state again.
 */
package app.card;

/**
 * Posted on the controller's handler after a download callback: shows the page's current state.
 */
class RefreshTask implements Runnable {

	final ItemController controller;

	RefreshTask(ItemController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		controller.resume();
	}
}
