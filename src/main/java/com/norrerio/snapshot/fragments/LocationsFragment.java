/*
 * Shows booths from the server as map markers and uses the device location to place the camera.
 * startLocationUpdates builds the fused client on its first call, then checks permission,
 * requesting it and retrying from the permission result. It then checks that a GPS or network
 * provider is on, offering the settings screen otherwise; onResume retries after that visit. The
 * location callback stops updates on its first result. The map arrives asynchronously in
 * onMapReady, which loads the booths. Loaded booths are framed together with the last fix, while a
 * fix that comes before any booths only centres the camera on the device.
 */
package com.norrerio.snapshot.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.norrerio.snapshot.R;
import com.norrerio.snapshot.databinding.MapLayoutBinding;
import com.norrerio.snapshot.listener.GpsDialogListener;
import com.norrerio.snapshot.model.Booth;
import com.norrerio.snapshot.request.BoothsRequest;
import com.norrerio.snapshot.utils.AlertHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

public class LocationsFragment extends Fragment implements BoothsRequest.Callback, OnMapReadyCallback {

	private static final int REQUEST_CODE_LOCATION = 10001;
	/**
	 * Interval of 3000 ms; the fastest interval below is half of it, 1500 ms.
	 */
	private static final long UPDATE_INTERVAL_IN_MILLISECONDS = TimeUnit.SECONDS.toMillis(3);
	private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
	/**
	 * Static, so it is shared by all instances and survives fragment recreation; a later instance
	 * can frame booths around a fix taken by an earlier one.
	 */
	private static Location mCurrentLocation;
	private final float ZOOM_LEVEL = 10;

	MapLayoutBinding binding;
	private GoogleMap map;

	private FusedLocationProviderClient mFusedLocationClient;
	private LocationCallback mLocationCallback;
	private LocationRequest mLocationRequest;
	/**
	 * Set when the user opens location settings from the dialog, and consumed once by onResume to
	 * retry the start.
	 */
	private boolean isWentForGPSEnable = false;
	private Dialog gpsDialog;
	private List<Booth> mBooths = new ArrayList<>();
	/**
	 * True from the moment updates are requested until their removal completes. It stops a second
	 * registration and makes a stop with nothing running a no-op.
	 */
	private Boolean mRequestingLocationUpdates = false;
	private boolean isLocationServiceInitialized = false;
	/**
	 * True only until the first successful start, and passed to onLocationAccessStart.
	 */
	private boolean isFirstLocationFix = true;
	private String[] perms = new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};

	@Override
	public void onPause() {
		stopLocationUpdates();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isWentForGPSEnable) {
			isWentForGPSEnable = false;
			startLocationUpdates();
		}
	}

	@Override public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = MapLayoutBinding.inflate(inflater, container, false);
		// Runs before the map is ready, so the permission prompt or the provider dialog can appear
		// first.
		startLocationUpdates();
		return binding.getRoot();
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The map is a child fragment; getMapAsync later calls onMapReady on this fragment.
		Fragment fragment = getChildFragmentManager().findFragmentById(R.id.booths_map);
		if (fragment instanceof SupportMapFragment) {
			((SupportMapFragment) fragment).getMapAsync(this);
		}
	}

	private void getBooths() {
		// Booths are requested only while none are held. An empty answer leaves the list empty, so
		// a later call asks again.
		if(mBooths.size() == 0) {
			showProgressDialog();
			new BoothsRequest(getActivity(), this).execute();
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Initializes the Maps API before the camera and marker factories used later.
		MapsInitializer.initialize(getActivity());
		map = googleMap;
		// The my-location button is enabled only when a location permission is granted and a
		// provider is on.
		enableCurrentLocationButton(isLocationPermissionGranted() && isGpsEnabled());
		getBooths();
	}

	@Override public void onDestroyView() {
		// The GPS dialog is dismissed with the view so it does not outlive it.
		hideGpsDialog();
		super.onDestroyView();
	}

	/**
	 * The flag is set first, so the client, callback and request are built once per instance.
	 */
	private void initLocationService() {
		isLocationServiceInitialized = true;
		mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
		createLocationCallback();
		createLocationRequest();
	}

	private void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
		mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
	}

	private void createLocationCallback() {
		mLocationCallback = new LocationCallback() {
			@Override
			public void onLocationResult(LocationResult locationResult) {
				super.onLocationResult(locationResult);
				// One fix per start is enough, so updates are removed on the first result.
				stopLocationUpdates();
				updateLocation(locationResult.getLastLocation());
			}
		};
	}

	private void updateLocation(Location location) {
		mCurrentLocation = location;
		if (mCurrentLocation != null) {
			LatLng target = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
			// Once booths exist, the camera already frames them and this fix is not used to move
			// it.
			if (mBooths.size() == 0) {
				animateToLocation(target);
			}
		}
	}

	private void animateToLocation(LatLng target) {
		// A fix can come before the map is ready; the booths' framing includes it later.
		if (map != null) {
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(target, ZOOM_LEVEL);
			map.animateCamera(cameraUpdate);
		}
	}

	public void stopLocationUpdates() {
		if (!mRequestingLocationUpdates) {
			return;
		}
		// The flag is cleared only when removal completes. A listener registered with the activity
		// is dropped if the activity stops first, which leaves the flag true.
		mFusedLocationClient.removeLocationUpdates(mLocationCallback)
				.addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
					@Override public void onComplete(@NonNull Task<Void> task) {
						mRequestingLocationUpdates = false;
					}
				});
	}

	protected boolean isLocationPermissionGranted() {
		// Either grant is enough for the fused client, so a coarse-only grant also counts.
		return ContextCompat.checkSelfPermission(getActivity(), ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(getActivity(), ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	@SuppressLint("MissingPermission")
	public void startLocationUpdates() {
		if (!isLocationServiceInitialized) {
			initLocationService();
		}
		if (!isLocationPermissionGranted()) {
			requestForPermission();
			return;
		}
		if (mRequestingLocationUpdates) {
			return;
		}
		if (isGpsEnabled()) {
			enableCurrentLocationButton(true);
			hideGpsDialog();
			onLocationAccessStart(isFirstLocationFix);
			isFirstLocationFix = false;
			// Results are delivered on the calling thread's looper; every caller here runs on the
			// main thread.
			mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
			mRequestingLocationUpdates = true;
		}
		else {
			buildAlertMessageNoGps();
		}
	}

	/**
	 * True when either the GPS provider or the network provider is on.
	 */
	private boolean isGpsEnabled() {
		final LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	private void buildAlertMessageNoGps() {
		GpsDialogListener listener = new GpsDialogListener() {
			@Override public void onEnableLocationAccessClicked() {
				// The flag is set before settings open, so the retry in onResume happens on
				// return.
				isWentForGPSEnable = true;
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}

			@Override public void onCancelClicked() {
				hideGpsDialog();
			}
		};
		gpsDialog = AlertHelper.showGpsAlert(getActivity(), listener);
	}

	private void hideGpsDialog() {
		if (gpsDialog != null && gpsDialog.isShowing()) {
			gpsDialog.dismiss();
		}
	}

	private void requestForPermission() {
		requestPermissions(perms, REQUEST_CODE_LOCATION);
	}

	@Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == REQUEST_CODE_LOCATION) {
			// Either the fine or the coarse grant retries the start, and startLocationUpdates
			// accepts either. A cancelled request gives no results.
			if (grantResults.length > 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
				startLocationUpdates();
			}
		}
	}

	@SuppressLint("MissingPermission")
	private synchronized void enableCurrentLocationButton(boolean isEnable) {
		if (map != null) {
			map.setMyLocationEnabled(isEnable);
		}
	}

	@Override
	public void onBoothsLoaded(List<Booth> booths) {
		hideProgressDialog();
		mBooths = booths;
		addMarkersToMap();
	}

	/**
	 * Clears the map and adds one azure marker per booth. The camera then fits a bounds box around
	 * every booth plus the last fix, with 100 pixels of padding. For example, two booths and a fix
	 * give the smallest box holding all three points. An empty list leaves the map as it was.
	 */
	private synchronized void addMarkersToMap() {
		if (mBooths.size() > 0) {
			map.clear();
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (Booth booth : mBooths) {
				map.addMarker(new MarkerOptions().position(new LatLng(booth.latitude, booth.longitude)).title(booth.label)
						.snippet(booth.description).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
				builder.include(new LatLng(booth.latitude, booth.longitude));
			}
			if (mCurrentLocation != null) {
				builder.include(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
			}
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
			map.animateCamera(cameraUpdate);
		}
	}

	protected synchronized void showProgressDialog() {
		binding.progressBar.setVisibility(View.VISIBLE);
	}

	protected synchronized void hideProgressDialog() {
		binding.progressBar.setVisibility(View.GONE);
	}

	/**
	 * Empty hook; it is called on each successful start, with true only on the first.
	 */
	public void onLocationAccessStart(boolean isFirstStart){

	}
}
