package play.internal;

/**
 * The work of an API call, run with the connected client and the call's completion source.
 */
public interface TaskAction {
	void accept(Object client, Object completionSource);
}
