/*
 * Geo-IP step. GeoIpTask asks getNrgsClient() for the geo IP and writes the outcome into
 * geoIpStore. Success proceeds to FETCH_SETTINGS, and failure reports FETCH_GEO_IP with the
 * message. An OK status applies the returned country and sends its code as the UserGeoLocation
 * property. The legal-reasons status marks the store and fails. Any other status or response type
 * falls back to getOwner().isMuted().getCountry2() and succeeds. Of the listener's outcomes, only
 * the legal-reasons status stops the sequence here.
 */
package com.ixledor.gta.app.states.startupsequence;

import com.rennonex.app.core.network.NetworkCallContext;
import java.net.HttpURLConnection;
import java.util.HashMap;

import unnamed.AppMvcController;
import unnamed.CountryResponse;
import unnamed.ExecutorHolder;
import unnamed.ModelMapper;
import unnamed.ResponseStatus;
import unnamed.ResponseStatusListener;
import unnamed.ResultTask;
import unnamed.StartupSequence;
import unnamed.StartupSequenceStates;
import unnamed.UserProfile;
import unnamed.ValueCallback;
import unnamed.ValueConsumer;
import unnamed.VoidTask;

public class StartupSequenceStateFetchGeoIP extends StartupSequenceState {

	public static final int NEXT_STATE = StartupSequenceStates.FETCH_SETTINGS;

	private UserProfile geoIpStore;

	public StartupSequenceStateFetchGeoIP(StartupSequence flowController,
			AppMvcController context, UserProfile geoIpStore) {
		super(flowController, NEXT_STATE, context);

		this.geoIpStore = geoIpStore;
	}

	@Override
	public void onEnter(int previousState, Object data) {
		super.onEnter(previousState, data);

		getFlowController().reportError(localize("loc_configuring_update") + "(3)");

		ResultTask.runOn(ExecutorHolder.threadPool, new GeoIpTask())
					.setErrorHandler(new ValueCallback() {
						@Override
						public void onValue(Object value, String errorMessage) {
							reportError(StartupSequenceStates.FETCH_GEO_IP, errorMessage);
						}
					})
					.setSuccessHandler(new ValueConsumer<Object>() {
						@Override
						public void accept(Object value) {
							proceed();
						}
					})
					.start();
	}

	/**
	 * This task completes only through onSuccess or onFailure inside the listener. A response that
	 * is not a CountryResponse falls back to the default country code and succeeds.
	 */
	class GeoIpTask extends VoidTask {

		private GeoIpTask() {}

		@Override
		public void process(Object value) {
			getOwner().getNrgsClient().getGeoIp("",
					new ResponseStatusListener() {
						@Override
						public void onResult(ResponseStatus response) {

							if (response instanceof CountryResponse) {
								int statusCode = response.getStatusCode();
								final CountryResponse country = (CountryResponse) response;
								String message = country.getMessage();

								switch (statusCode) {
								case HttpURLConnection.HTTP_OK:
									// The flag is cleared on every outcome except the
									// legal-reasons one, so a true value from an earlier run does
									// not remain.
									geoIpStore.setUnavailableForLegalReasons(false);
									ModelMapper.applyCountry(geoIpStore, country.country);

									// applyCountry has already run with whatever country holds;
									// only the tracking property needs a non-null country.
									if (country.country != null) {
										getOwner().getEventTracker()
												.sendProperties(new HashMap<String, String>() {
													{
														put("UserGeoLocation", country.country.code);
													}
												});
									}
									onSuccess(null);
									break;
								case NetworkCallContext.HTTP_UNAVAILABLE_FOR_LEGAL_REASONS:
									geoIpStore.setUnavailableForLegalReasons(true);

									// The whole response is handed on as the error value, with its
									// message as the error text.
									onFailure(response, message);
									break;
								default:
									geoIpStore.setUnavailableForLegalReasons(false);
									geoIpStore.setCountryCode(getOwner().isMuted().getCountry2());
									onSuccess(null);
									break;
								}
							} else {
								geoIpStore.setUnavailableForLegalReasons(false);
								geoIpStore.setCountryCode(getOwner().isMuted().getCountry2());
								onSuccess(null);
							}
						}
					}, null);
		}
	}
}
