/*
 * Lets a teacher register a tracking record made of the device's latitude, longitude and current
 * time, sent with the credentials and educational context taken from the Home activity. A map is
 * centred on the last known location when permission exists, and that location is cached in
 * mLocation. The register button asks for confirmation, looks up the location if none is cached,
 * then runs the register task under a progress dialog. The MapView's lifecycle is forwarded by
 * hand from the fragment's own callbacks, and location access goes through the fused provider
 * client.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.tracking.TeacherTrackingRegisterTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.tracking.TeacherTrackingRecord;
import com.velsatro.vmobile.api.to.tracking.TeacherTrackingRecordResponse;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.widget.CustomButton;

import java.util.Date;
import java.util.Observable;

public class TeacherTrackingRecordFragment extends FragmentBase implements OnMapReadyCallback {

	private UserCredentials credentials;
	protected ContextResponse.EducationalContext educationalContext;
	protected TextView txtSelectedContext;
	private FusedLocationProviderClient mFusedLocationClient;
	MapView mMapView;
	private GoogleMap mMap;
	/**
	 * Null until a last-location lookup returns a non-null value; runRegisterTask reads it.
	 */
	private Location mLocation = null; 
	GoogleMapOptions mOptions = null;

	private CustomButton btnTrackingRegister = null;

	public static TeacherTrackingRecordFragment newInstance(Context context){
		Bundle bundle = new Bundle();
		TeacherTrackingRecordFragment f = (TeacherTrackingRecordFragment) Fragment.instantiate(context,TeacherTrackingRecordFragment.class.getName(),bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.teacher_tracking_record,container,false);
		// The host activity must be Home, because it is cast to Home here and throughout for
		// credentials, permissions and messages.
		credentials = ((Home)getActivity()).getCredentials();
		educationalContext = ((Home)getActivity()).getCurrentContext();

		mMapView = (MapView)view.findViewById(R.id.mapView);
		// MapView needs the host's lifecycle calls forwarded, starting with onCreate and the saved
		// state; the overrides below forward pause, destroy and low memory.
		mMapView.onCreate(savedInstanceState);

		mMapView.onResume();

		try {
			// A failure to initialise is only printed, and the async map request below still runs.
			MapsInitializer.initialize(getActivity().getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		mMapView.getMapAsync(this);

		mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());

		btnTrackingRegister = (CustomButton) view.findViewById(R.id.te_btn_tracking_register);
		btnTrackingRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ActivityBase)getActivity()).showConfirmation(getString(R.string.app_name), "Confirma o registro do ponto?", getString(R.string.ok), new Runnable() {
					@Override
					public void run() {
						// With no cached location, permission is requested if missing and the last
						// location is fetched. Registering happens only if that location is
						// non-null; a null result does nothing, and a failed lookup shows the
						// error.
						if(mLocation == null){
							if(!((Home)getActivity()).hasLocationPermissions()){
								((Home)getActivity()).requestLocationPermissions();
							}
							mFusedLocationClient.getLastLocation()
							.addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
								@Override
								public void onSuccess(Location location) {
									if (location != null) {
										mLocation = location;
										setUserLocationIn(location);

										runRegisterTask();
									}
								}})
							.addOnFailureListener(getActivity(), new OnFailureListener() {
								@Override
								public void onFailure(Exception e) {
									((Home)getActivity()).show("Não foi possível obter sua localização. Erro :" + e.getLocalizedMessage());
								}
							});
						}else{
							// Reuses the location cached by onMapReady or by an earlier click.
							runRegisterTask();
						}
					}
				}, getString(R.string.cancel), null);
			}
		});
		return view;
	}

	/**
	 * Used as the task callback, so it runs after each handled result; it calls finishFragment
	 * rather than closing a dialog itself.
	 */
	private void hideProgressDialog(){
		finishFragment();
	}

	private void runRegisterTask(){
		// Uses the device clock at the moment of registering, not the time the location was taken.
		Date deviceDate = new Date(System.currentTimeMillis());
		TeacherTrackingRecord record = new TeacherTrackingRecord(mLocation.getLatitude(), mLocation.getLongitude(), deviceDate);
		// The task is started before the dialog appears, so the dialog's cancel listener can stop
		// it with cancel(true) and then leave the screen.
		final AsyncTask<?, ?, ?> service = doRegisterTrackingTask(credentials, educationalContext,
				record
				,new Runnable() {
					@Override
					public void run() {
						hideProgressDialog();
					}
				});
		((ActivityBase)getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				service.cancel(true);
				((Home)getActivity()).onBackPressed();
			}
		});
	}

	private void setUserLocationIn(Location location){
		// Moves the camera at once, with no animation, to the location at zoom level 18.
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), (float) 18.0);
		mMap.moveCamera(update);
	}

	@Override
	public void onStart() {
		// Requests location permission every time the fragment starts.
		super.onStart();
		((Home)getActivity()).requestLocationPermissions();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mMapView != null){
			mMapView.onResume();
		}
		// The my-location layer is turned on only once the map exists and permission is held;
		// onPause turns it off again.
		if(mMap != null && ((Home)getActivity()).hasLocationPermissions()){
			mMap.setMyLocationEnabled(true);
		}
	}

	@Override
	public void onPause() {
		// The my-location layer is turned off before the MapView is paused, and the superclass is
		// called last.
		if(mMap != null){
			mMap.setMyLocationEnabled(false);
		}
		if(mMapView != null){
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		if(mMapView != null){
			mMapView.onDestroy();
		}
		super.onDestroyView();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if(mMapView != null){
			mMapView.onLowMemory();
		}
	}

	@Override
	public void onMapReady(GoogleMap map) {
		mMap = map;
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		mOptions = new GoogleMapOptions().liteMode(true);

		// Without permission no lookup is made here, so mLocation stays null until the register
		// button fetches it.
		if(((Home)getActivity()).hasLocationPermissions()){
			mMap.setMyLocationEnabled(true);

			mFusedLocationClient.getLastLocation()
			.addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
				@Override
				public void onSuccess(Location location) {
					// Got last known location. In some rare situations this can be null.
					if (location != null) {
						mLocation = location;
						setUserLocationIn(location);
					}
				}
			})
			.addOnFailureListener(getActivity(), new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					((Home)getActivity()).show("Não foi possível obter sua localização. Erro :" + e.getLocalizedMessage());
				}
			});
		}
	}

	/**
	 * Back presses are ignored in this fragment.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void update(Observable observable, Object data) {  }

	/**
	 * Runs TeacherTrackingRegisterTask with the string forms of credentials, context and record,
	 * in that order. On success it shows a message and goes back; a failed response shows an
	 * error. With no response it shows the exception's message, and with neither nothing is shown.
	 * Any exception thrown while handling the result is only printed.
	 */
	public AsyncTask<?, ?, ?> doRegisterTrackingTask(UserCredentials credentials, ContextResponse.EducationalContext educationalContext, TeacherTrackingRecord record, final Runnable callBack){
		return new TeacherTrackingRegisterTask( new TaskResult() {
			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
				try {
					if(taskResponse.getTo() != null){
						TeacherTrackingRecordResponse response = (TeacherTrackingRecordResponse) taskResponse.getTo();
						if(response.isSuccess()){
							((Home)getActivity()).show("Batida registrada com sucesso!");
							((Home)getActivity()).onBackPressed();
						}else{
							((Home)getActivity()).show("Não foi possível registrar a batida.");
						}
					}else if(taskResponse.getException() != null){
						((Home)getActivity()).show(taskResponse.getException().getLocalizedMessage());
					}
					// Runs after the message is shown; it is skipped if showing the message
					// throws.
					if(callBack != null)
						callBack.run();
				} catch (Exception e) {
					e.printStackTrace();
				}			
			}
		}).execute(credentials.toString(), educationalContext.toString(), record.toString());
	}

}
