/*
 * A single-assignment result: TaskCompletionSource writes the result or the exception once, and
 * readers poll isComplete.
 */
package play.tasks;

/**
 * The result of an asynchronous call, completed once through its TaskCompletionSource.
 */
public final class Task<T> {
	private volatile boolean complete;
	private T result;
	private Exception exception;

	Task() {
	}

	public boolean isComplete() {
		return complete;
	}

	public boolean isSuccessful() {
		return complete && exception == null;
	}

	/**
	 * Before completion this returns null instead of waiting.
	 */
	public T getResult() {
		if (exception != null) {
			throw new IllegalStateException(exception);
		}
		return result;
	}

	public Exception getException() {
		return exception;
	}

	/**
	 * The fields are set before the volatile complete flag, so a thread that sees complete as true
	 * also sees them. A second completion throws IllegalStateException.
	 */
	synchronized void complete(T result, Exception exception) {
		if (complete) {
			throw new IllegalStateException("Task is already complete");
		}
		this.result = result;
		this.exception = exception;
		complete = true;
	}
}
