package play.client;

/**
 * Settings of a client: the package that asks for the service.
 */
public final class ClientSettings {
	final String packageName;

	public ClientSettings(String packageName) {
		this.packageName = packageName;
	}
}
