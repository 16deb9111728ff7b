/*
 * Shows a school class schedule for one week in an expandable list, with a spinner for the
 * previous, current or next week. onCreateView reads the report from the arguments, sets up the
 * list and starts the first fetch for the current week. The spinner adapter and listener are
 * attached only after that first fetch completes. Each fetch runs GetSchoolScheduleTimesTask with
 * the serialized credentials, context and week value; the result either replaces the list adapter
 * or shows a toast. selectedWeekOption is shared by the spinner listener and the swipe-to-refresh
 * handler, so a refresh reloads whichever week is currently chosen.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.school.GetSchoolScheduleTimesTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.api.to.schoolschedule.ClassTimeResponse;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.ClassTimeAdapter;
import com.velsatro.vmobile.ui.widget.CustomTextView;
import com.velsatro.vmobile.util.Util;

import java.util.Arrays;
import java.util.List;
import java.util.Observable;

public class ClassTimes extends FragmentBase implements ExpandableListView.OnGroupClickListener {
	/**
	 * Bundle key under which newInstance stores the report string and onCreateView reads it back
	 * through Report.createByJson.
	 */
	public static final String PARAM_REPORT = "PARAM_REPORT";

	private UserCredentials credentials;
	private ContextResponse.EducationalContext educationalContext;
	private Report report;
	private Spinner sprWeekOptions;

	/**
	 * Week whose data was last requested; starts as the middle option, is changed only by the
	 * spinner listener, and is also read by swipe-to-refresh.
	 */
	private WeekOption selectedWeekOption;
	private ExpandableListView listView;
	/**
	 * The titles are shown in the spinner and the value strings "0", "1", "2" are sent to the task
	 * as the week parameter; index 1 is the default used both here and by setSelection(1).
	 */
	private List<WeekOption> weekOptions = Arrays.asList(new WeekOption("Anterior", "0"), new WeekOption("Atual", "1"), new WeekOption("Próxima", "2"));

	/**
	 * Pairs a spinner label with the value sent in the request; the adapter views display only the
	 * title.
	 */
	private class WeekOption {
		private String weekTitle;
		private String weekVal;

		public WeekOption(String weekTitle, String weekVal) {
			this.weekTitle = weekTitle;
			this.weekVal = weekVal;
		}

		public String getWeekTitle() {
			return weekTitle;
		}

		public void setWeekTitle(String weekTitle) {
			this.weekTitle = weekTitle;
		}

		public String getWeekVal() {
			return weekVal;
		}

		public void setWeekVal(String weekVal) {
			this.weekVal = weekVal;
		}
	}

	/**
	 * The report travels as its string form inside the arguments Bundle, which onCreateView parses
	 * back with createByJson, rather than as a field.
	 */
	public static Fragment newInstance(Context context, Report report) {
		Bundle args = new Bundle();
		args.putString(PARAM_REPORT, report.toString());

		ClassTimes fragment = (ClassTimes) Fragment.instantiate(context, ClassTimes.class.getName(), args);
		return fragment;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.class_time, container, false);

		// Both casts require the hosting activity to be Home.
		this.credentials = ((Home) getActivity()).getCredentials();
		this.educationalContext = ((Home) getActivity()).getCurrentContext();
		this.report = Report.createByJson(getArguments().getString(PARAM_REPORT), Report.class);

		listView = (ExpandableListView) v.findViewById(R.id.class_time_list);
		listView.setOnGroupClickListener(this);

		// Places the group indicator between 120 and 10 dips short of the right screen edge,
		// converted to pixels by Util.GetPixelFromDips.
		final DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		@SuppressWarnings("deprecation")
		int width = metrics.widthPixels;

		// setIndicatorBoundsRelative exists only from API 18, so older devices use the absolute
		// variant with the same bounds.
		if (Build.VERSION.SDK_INT < 18) {
			listView.setIndicatorBounds(width - Util.GetPixelFromDips(120.0F), width - Util.GetPixelFromDips(10.0F));
		} else {
			listView.setIndicatorBoundsRelative(width - Util.GetPixelFromDips(120.0F), width - Util.GetPixelFromDips(10.0F));
		}

		selectedWeekOption = weekOptions.get(1);

		sprWeekOptions = (Spinner) v.findViewById(R.id.class_time_spr_week);
		sprWeekOptions.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.score_sub_text_color), PorterDuff.Mode.SRC_IN);

		// First load shows the wait dialog; the spinner is built in the callback, so its listener
		// cannot fire before any data has been requested.
		getSchoolTimes(this.credentials, this.educationalContext, true, this.selectedWeekOption, new Runnable() {
			@Override
			public void run() {
				prepareWeeksView();
			}
		});

		CustomTextView txtTitle = (CustomTextView) v.findViewById(R.id.class_time_title);
		txtTitle.setText(report.getDescricao().toUpperCase());

		swipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads the selected week without the wait dialog and without a
				// callback, since the spinner already exists.
				getSchoolTimes(credentials, educationalContext, false, selectedWeekOption, null);
			}
		});
		swipeContainer.setColorSchemeResources(R.color.default_navbar_color, R.color.background_color);

		return v;
	}

	private void prepareWeeksView() {
		// Both getView and getDropDownView inflate a fresh TextView on every call, ignoring
		// convertView, and show only the week title.
		ArrayAdapter<WeekOption> dataAdapter = new ArrayAdapter<WeekOption>(getActivity(), R.layout.spinner_item_classtime, weekOptions) {
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView textView = (TextView) View.inflate(getActivity(), R.layout.spinner_item_classtime, null);
				textView.setText(this.getItem(position).getWeekTitle());

				return textView;
			}

			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				TextView textView = (TextView) View.inflate(getActivity(), R.layout.spinner_item_drop_classtime, null);
				textView.setText(this.getItem(position).getWeekTitle());

				return textView;
			}
		};

		// Posting the selection defers it to a later pass of the message queue, after setAdapter
		// below has attached the adapter.
		sprWeekOptions.post(new Runnable() {
			@Override
			public void run() {
				sprWeekOptions.setSelection(1);
			}
		});
		sprWeekOptions.setAdapter(dataAdapter);
		// When the spinner reports its initial selection, the listener sees value "1", which
		// equals selectedWeekOption, so no second load starts.
		sprWeekOptions.setOnItemSelectedListener(getSelectedContext());
	}

	/**
	 * A reload starts only when the picked week value differs, ignoring case, from the loaded one;
	 * picking the same week again does nothing, and the new week is always fetched with the wait
	 * dialog.
	 */
	private AdapterView.OnItemSelectedListener getSelectedContext() {
		return new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				WeekOption op = (WeekOption) parent.getItemAtPosition(pos);
				final boolean showWaitDialog = !op.getWeekVal().equalsIgnoreCase(selectedWeekOption.getWeekVal());

				if (showWaitDialog) {
					selectedWeekOption = (WeekOption) parent.getItemAtPosition(pos);
					getSchoolTimes(credentials, educationalContext, true, selectedWeekOption, null);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};
	}

	/**
	 * With the dialog, the work waits DefaulOperationDelay on the activity handler and is dropped
	 * if the fragment has lost its activity meanwhile; without it, the task starts at once.
	 */
	private void getSchoolTimes(final UserCredentials credentials, final ContextResponse.EducationalContext educationalContext, final boolean showWaitDialog, final WeekOption selectedWeek, final Runnable completeCallback) {
		if (showWaitDialog) {
			((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getActivity() == null) {
						return;
					}
					// The task is created and started before the dialog is shown, and the
					// reference is kept so cancelling the dialog can stop it and then navigate
					// back through Home.
					final AsyncTask<?, ?, ?> task = getSchoolTimesTask(credentials, educationalContext, selectedWeek.getWeekVal(), completeCallback);
					((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							task.cancel(true);
							((Home) getActivity()).onBackPressed();
						}
					});
				}
			}, DefaulOperationDelay());
		} else {
			getSchoolTimesTask(credentials, educationalContext, selectedWeek.getWeekVal(), completeCallback);
		}
	}

	/**
	 * Returns the task already executing with the credentials, the context and the week value as
	 * its three string arguments.
	 */
	private AsyncTask<?, ?, ?> getSchoolTimesTask(final UserCredentials credentials, final ContextResponse.EducationalContext educationalContext, String weekVal, final Runnable completeCallback) {
		return new GetSchoolScheduleTimesTask(new TaskResult() {
			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
				try {
					finishFragment();

					if (response.getTo() != null) {
						ClassTimeResponse to = (ClassTimeResponse) response.getTo();

						// An error toast replaces the list update when the call failed, when
						// groups is null, or when it is empty; the previous adapter stays in
						// place.
						if (!to.getSuccess() || to.getGroups() == null || to.getGroups().size() == 0) {
							showClassTimesTaskError();
						} else {
							// The third adapter argument is true only when the person type equals
							// "3".
							listView.setAdapter(new ClassTimeAdapter(getActivity(), to.getGroups(), credentials.getPersonType().equals("3")));
						}
					} else {
						showClassTimesTaskError();
					}

					// The callback runs after both the success and the error branch, so the
					// spinner is still built when the first load finds no schedule.
					if (completeCallback != null) {
						completeCallback.run();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).execute(credentials.toString(), educationalContext.toString(), weekVal);
	}

	private void showClassTimesTaskError() {
		Toast.makeText(getActivity(), "Sem Horários no momento.", Toast.LENGTH_LONG).show();
	}

	@Override
	public void update(Observable observable, Object data) {
	}

	@Override
	public void onBackPressed() {
	}

	/**
	 * Returning false leaves the click unconsumed, so the list keeps its default expand and
	 * collapse behaviour.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		return false;
	}
}
