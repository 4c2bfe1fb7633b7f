package drawer;

/**
 * One row of the navigation drawer: a header or a station.
 */
public abstract class ListEntry {
	private final int id;
	private final String title;

	protected ListEntry(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public abstract boolean isFavorite();
}
