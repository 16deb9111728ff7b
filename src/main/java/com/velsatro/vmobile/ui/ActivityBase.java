package com.velsatro.vmobile.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.task.TaskInit;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.auth.DoAdditionalAuthTask;
import com.velsatro.vmobile.api.task.reports.BuildReportTask;
import com.velsatro.vmobile.api.to.auth.AuthProxyError;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.ExternalParams;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.auth.UserSession;
import com.velsatro.vmobile.api.to.report.Param;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.api.to.report.ReportParam;
import com.velsatro.vmobile.util.FileUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base of every screen: one progress dialog at a time, information and confirmation dialogs, a
 * main-thread handler, runtime permissions, report building and the additional (proxy) sign-in.
 */
public class ActivityBase extends AppCompatActivity {

	/**
	 * Request codes for onRequestPermissionsResult. Only the calendar request has a callback here.
	 */
	private static final int REQUEST_STORAGE_PERMISSION = 7001;
	private static final int REQUEST_CALENDAR_PERMISSION = 7002;
	private static final int REQUEST_LOCATION_PERMISSION = 7003;

	/**
	 * File chooser state of the web screens: set by the web chrome client, answered by Home's
	 * onActivityResult (request code 1).
	 */
	public ValueCallback<Uri[]> mFilePathCallback;
	public ValueCallback<Uri> mUM;
	public String mCameraPhotoPath;

	/**
	 * There is at most one progress dialog at a time; each show replaces the previous one.
	 */
	private ProgressDialog progressDialog;
	private PermissionListener calendarPermissionListener;

	/**
	 * Called once the asked permission is held.
	 */
	public interface PermissionListener {
		void onGranted();
	}

	public Handler getHandler() {
		return VMApplication.applicationHandler;
	}

	public void hideActionBar() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
	}

	public void show(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Replaces any open progress dialog. It can be cancelled only when a cancel listener is given.
	 */
	public void showProgressDialog(String title, String message, DialogInterface.OnCancelListener cancelListener) {
		// Dismisses any earlier dialog first. Otherwise its reference would be lost and it could
		// never be hidden.
		hideProgressDialog();
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		// Without a listener, back cannot close the dialog; only hideProgressDialog can.
		progressDialog.setCancelable(cancelListener != null);
		progressDialog.setOnCancelListener(cancelListener);
		progressDialog.show();
	}

	/**
	 * A horizontal 0-100 bar for downloads, moved by updateDownloadProgressDialog.
	 */
	public void showDownloadProgressDialog(String title, String message, DialogInterface.OnCancelListener cancelListener) {
		hideProgressDialog();
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(false);
		// Progress values are percentages, from 0 to 100.
		progressDialog.setMax(100);
		progressDialog.setCancelable(cancelListener != null);
		progressDialog.setOnCancelListener(cancelListener);
		progressDialog.show();
	}

	public void updateDownloadProgressDialog(Integer progress) {
		// Ignored when no dialog is open (for example, a late update after hide) or when progress
		// is null.
		if (progressDialog != null && progress != null) {
			progressDialog.setProgress(progress);
		}
	}

	public void hideProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Cleared even when the dialog is not showing, so a later update or hide does nothing.
			progressDialog = null;
		}
	}

	/**
	 * One-button dialog; the runnable, if any, runs when the button is pressed.
	 */
	public void showInformation(String title, String message, String buttonText, final Runnable onClose) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onClose != null) onClose.run();
					}
				})
				.show();
	}

	/**
	 * Two-button dialog; with no cancel text only the confirm button is shown.
	 */
	public void showConfirmation(String title, String message, String okText, final Runnable onOk,
								 String cancelText, final Runnable onCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onOk != null) onOk.run();
					}
				});
		if (cancelText != null) {
			builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (onCancel != null) onCancel.run();
				}
			});
		}
		builder.show();
	}

	/**
	 * Three-button dialog, e.g. close / delete / open: the first button dismisses (negative), the
	 * second is the neutral one and the third the main action (positive).
	 */
	public void showConfirmation(String title, String message, String firstText, final Runnable onFirst,
								 String secondText, final Runnable onSecond, String thirdText, final Runnable onThird) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setNegativeButton(firstText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onFirst != null) onFirst.run();
					}
				})
				.setNeutralButton(secondText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onSecond != null) onSecond.run();
					}
				})
				.setPositiveButton(thirdText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onThird != null) onThird.run();
					}
				})
				.show();
	}

	public void showUrl(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Viewer intent for a downloaded file, chosen by its extension.
	 */
	public Intent createFileIntent(String fileName) {
		return FileUtils.createFileIntent(this, fileName);
	}

	/**
	 * True only when every listed permission is held. With no permissions listed, it is true.
	 */
	private boolean hasPermissions(String... permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public void checkAndroidMStoragePermission() {
		// Below API 23 permissions come with the install, so no request is made. Nothing here
		// reacts to the answer.
		if (Build.VERSION.SDK_INT >= 23 && !hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
		}
	}

	/**
	 * Runs the listener at once when calendar access is held; otherwise asks for it and runs the
	 * listener only if the user grants it.
	 */
	public void checkAndroidMCalendarPermission(PermissionListener listener) {
		// Both read and write access must be held. Below API 23 they come with the install.
		if (Build.VERSION.SDK_INT < 23 || hasPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)) {
			listener.onGranted();
		} else {
			// Only one listener can wait at a time. A second request before the answer replaces
			// the first, which then never runs.
			calendarPermissionListener = listener;
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, REQUEST_CALENDAR_PERMISSION);
		}
	}

	public boolean hasLocationPermissions() {
		// Coarse location alone does not count.
		return hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	public void requestLocationPermissions() {
		if (!hasLocationPermissions()) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CALENDAR_PERMISSION && calendarPermissionListener != null) {
			PermissionListener listener = calendarPermissionListener;
			calendarPermissionListener = null;
			// An empty result (the request was interrupted) counts as denied. The listener is then
			// dropped without running.
			boolean granted = grantResults.length > 0;
			for (int result : grantResults) {
				granted = granted && result == PackageManager.PERMISSION_GRANTED;
			}
			if (granted) {
				listener.onGranted();
			}
		}
	}

	/**
	 * Fills the report parameters whose name is a field of the user context (e.g. CodColigada,
	 * RA), ignoring case. Returns null when none of them could be filled.
	 */
	public List<Param> bindParameters(UserCredentials credentials, ContextResponse.EducationalContext educationalContext,
									  List<ReportParam> reportParams) {
		List<Param> params = new ArrayList<Param>();
		try {
			// UserContext is read through its JSON text, so any of its fields can match a
			// parameter name.
			JSONObject context = new JSONObject(new UserContext(educationalContext).toString());
			for (ReportParam reportParam : reportParams) {
				// A new iterator is needed for each parameter, because keys() can be walked only
				// once.
				Iterator<String> keys = context.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					String value = context.optString(key);
					// The first key that matches and has a non-empty value wins. Parameters with
					// no match are left out.
					if (key.equalsIgnoreCase(reportParam.getNome()) && value.length() > 0) {
						params.add(new Param(value, reportParam));
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null, not an empty list, when nothing matched, so callers must check for null.
		return params.size() > 0 ? params : null;
	}

	/**
	 * Builds the report on the server with the given JSON parameters. The PDF it returns is saved
	 * by the API and opened in a viewer app; an error text is shown in a dialog. The caller shows
	 * the progress dialog, which is hidden here.
	 */
	public AsyncTask<?, ?, ?> buildReport(UserCredentials credentials, UserContext userContext, Report report, String params) {
		return new BuildReportTask(new TaskResult() {
			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
				hideProgressDialog();
				// The result is either a saved file path or a message text. When both the result
				// and the exception are null, nothing is shown.
				String result = (String) response.getTo();
				if (result == null) {
					if (response.getException() != null) {
						showInformation(getString(R.string.app_name), response.getException().getLocalizedMessage(), getString(R.string.ok), null);
					}
				} else if (new File(result).isFile()) {
					try {
						startActivity(createFileIntent(result));
					} catch (ActivityNotFoundException e) {
						showInformation(getString(R.string.app_name), getString(R.string.no_app_to_open_file), getString(R.string.ok), null);
					}
				} else {
					showInformation(getString(R.string.app_name), result, getString(R.string.ok), null);
				}
			}
		}).execute(credentials.toString(), userContext.toString(), String.valueOf(report.getIdSql()),
				String.valueOf(report.getIdLayout()), params, report.getDescricao());
	}

	/**
	 * Asks for the user and password that the proxy wants (title and instructions come from the
	 * error), signs in with the error's payload and keeps the returned external parameters in the
	 * session before running onSuccess. Cancel runs onCancel.
	 */
	public void askAdditionalCredentials(final AuthProxyError authProxyError, final Runnable onSuccess, final Runnable onCancel) {
		View view = getLayoutInflater().inflate(R.layout.additional_auth, null);
		final EditText edtUser = (EditText) view.findViewById(R.id.additional_auth_user);
		final EditText edtPass = (EditText) view.findViewById(R.id.additional_auth_password);

		new AlertDialog.Builder(this)
				.setTitle(authProxyError.getAuthTitle())
				.setMessage(authProxyError.getAuthInstructions())
				.setView(view)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new DoAdditionalAuthTask(new TaskInit() {
							@Override
							public void onTaskInit() {
								// The progress dialog appears when the task starts, and it cannot
								// be cancelled.
								showProgressDialog(getString(R.string.app_name), getString(R.string.wait), null);
							}
						}, new TaskResult() {
							@Override
							@SuppressWarnings("unchecked")
							public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
								hideProgressDialog();
								if (response.getTo() != null) {
									// The external parameters are stored in the session before
									// onSuccess runs, so the retried action can see them.
									UserSession.getInstance().setExternalParams((List<ExternalParams>) response.getTo());
									if (onSuccess != null) onSuccess.run();
								} else if (response.getException() != null) {
									showInformation(getString(R.string.app_name), response.getException().getLocalizedMessage(), getString(R.string.ok), null);
								} else {
									// Neither a result nor an exception came back, so this is
									// treated as a failed sign-in.
									showInformation(getString(R.string.app_name), getString(R.string.home_login_error), getString(R.string.ok), null);
								}
							}
						}).execute(edtUser.getText().toString(), edtPass.getText().toString(), authProxyError.getPayload());
					}
				})
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onCancel != null) onCancel.run();
					}
				})
				.show();
	}
}
