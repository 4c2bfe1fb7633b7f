package play.location;

import play.api.Api;
import playservices.FusedLocationProvider;

/**
 * Entry point of the location API. The provider is Play services on the device, which stubs/
 * stands in for.
 */
public final class LocationServices {
	private static final FusedLocationProvider PROVIDER = new FusedLocationProvider();

	public static final Api<?> API = new Api<>("LocationServices.API", PROVIDER, new Api.ClientKey<>());

	public static final FusedLocationProviderApi FusedLocationApi = PROVIDER;

	private LocationServices() {
	}
}
