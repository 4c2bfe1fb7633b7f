/*
 * Null checks that throw NullPointerException with a message, or else return the reference
 * unchanged.
 */
package play.client;

public final class Preconditions {
	private Preconditions() {
	}

	public static <T> T checkNotNull(T reference, Object message) {
		if (reference == null) {
			// String.valueOf turns a null message into "null".
			throw new NullPointerException(String.valueOf(message));
		}
		return reference;
	}

	public static <T> T requireNotNull(T reference) {
		return checkNotNull(reference, "null reference");
	}
}
