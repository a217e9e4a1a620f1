/*
 * A plain, mutable catalog record. Equality and hash use only id, so a change of title or version
 * never splits one app into two keys.
 */
package app.model;

/**
 * One catalog entry. size is in kilobytes and rating on a scale of 0 to 10. Two Apps with the
 * same id are equal, so a page cache keyed by App finds its page again.
 */
public class App {

	public int id;
	public String title;
	public String name;
	public String version;
	public long size;
	public String description;
	public String iconUrl;
	public String[] screenshots = new String[0];
	public String downloadUrl;
	public String developer;
	public String updated;
	public float rating;

	@Override
	public boolean equals(Object o) {
		return o instanceof App && ((App) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
