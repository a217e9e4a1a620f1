/*
 * Memberless subtype of Page, used as the type of the root controller ItemCache keeps.
 */
package app.card;

public interface RootPage extends Page {
	
}
