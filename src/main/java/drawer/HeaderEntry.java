package drawer;

/**
 * A section title in the drawer; it can't be clicked.
 */
public class HeaderEntry extends ListEntry {
	private HeaderEntry(int id, String title) {
		super(id, title);
	}

	public static HeaderEntry create(int id, String title) {
		return new HeaderEntry(id, title);
	}

	@Override
	public boolean isFavorite() {
		return false;
	}
}
