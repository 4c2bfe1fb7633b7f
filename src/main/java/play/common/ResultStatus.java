package play.common;

/**
 * The outcome of a connection attempt; 0 is success.
 */
public final class ResultStatus {
	private final int statusCode;

	public ResultStatus(int statusCode) {
		this.statusCode = statusCode;
	}

	@Override
	public String toString() {
		return "ResultStatus{statusCode=" + statusCode + "}";
	}
}
