/*
 * Shows a report's school schedule events in an expandable list and lets the user copy chosen
 * events into the device calendar. onCreateView takes the credentials and context from the Home
 * activity, decodes the report from the arguments and starts the first load behind a progress
 * dialog; swipe-to-refresh reloads without the dialog. The sync button toggles an editing mode, in
 * which fetchSyncedEvents marks events already in the local calendar by matching start and end
 * times. doSync then asks for confirmation and runs SyncTask, which rewrites the calendar from the
 * marked events. The fields response and adapter are set by a finished load and used by every
 * later step.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.school.GetSchoolScheduleEventsTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse.EducationalContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.api.to.schoolschedule.ClassEventResponse;
import com.velsatro.vmobile.api.to.schoolschedule.Events;
import com.velsatro.vmobile.api.to.schoolschedule.GroupsEvents;
import com.velsatro.vmobile.events.LocalCalendar;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.ClassEventAdapter;
import com.velsatro.vmobile.ui.widget.CustomTextView;
import com.velsatro.vmobile.util.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.TimeZone;

public class ClassEvents extends FragmentBase implements OnGroupClickListener {

	/**
	 * Bundle key where newInstance stores the report as a string; onCreateView reads it back
	 * through Report.createByJson.
	 */
	public static final String PARAM_REPORT = "PARAM_REPORT";

	/**
	 * Last loaded result. Its groups back the adapter and carry the per-event synced flags that
	 * the mark-all checkbox, fetchSyncedEvents and SyncTask read and write; update() sets it to
	 * null.
	 */
	private ClassEventResponse response;
	private UserCredentials credentials;
	private EducationalContext educationalContext;

	private Report report;
	private ExpandableListView listView;
	private ClassEventAdapter adapter;

	private LinearLayout syncToolbar;
	private Button btnDoSync;
	private ImageButton btnSync;
	/**
	 * True while the sync toolbar is shown; it is passed to each new adapter so a reload keeps the
	 * current mode.
	 */
	private boolean isEditing;
	private CheckBox checkboxMarkAll;

	public static Fragment newInstance(Context context, Report report) {
		Bundle bundle = new Bundle();
		// The report is stored as its toString() text and parsed back as JSON, so the two formats
		// must stay in step.
		bundle.putString(PARAM_REPORT, report.toString());
		return Fragment.instantiate(context, ClassEvents.class.getName(), bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.class_event, container, false);

		// The casts require the hosting activity to be Home.
		credentials = ((Home) getActivity()).getCredentials();
		educationalContext = ((Home) getActivity()).getCurrentContext();

		report = Report.createByJson(getArguments().getString(PARAM_REPORT), Report.class);

		listView = (ExpandableListView) rootView.findViewById(R.id.class_event_list);
		listView.setOnGroupClickListener(this);

		final DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		final int position = metrics.widthPixels;
		// Before API 18 only setIndicatorBounds exists; the relative variant uses start and end,
		// so it follows layout direction. With a width of 1080 px the indicator spans from 1080 px
		// minus 120 dp to 1080 px minus 10 dp.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			listView.setIndicatorBounds(position - Util.GetPixelFromDips(120), position - Util.GetPixelFromDips(10));
		} else {
			listView.setIndicatorBoundsRelative(position - Util.GetPixelFromDips(120), position - Util.GetPixelFromDips(10));
		}

		btnSync = (ImageButton) rootView.findViewById(R.id.btn_sync_calendar);
		btnSync.setColorFilter(getActivity().getResources().getColor(R.color.default_navbar_textcolor), PorterDuff.Mode.SRC_IN);
		btnSync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((ActivityBase) getActivity()).checkAndroidMCalendarPermission(new ActivityBase.PermissionListener() {
					@Override
					public void onGranted() {
						// Once the list has loaded, each granted click toggles editing mode. Entering
						// it reads the device calendar to pre-mark events that already exist there.
						if (adapter == null) {
							return;
						}
						// Each granted click flips the mode, and the adapter, toolbar, menu and
						// button icon are all updated to match.
						isEditing = !isEditing;
						adapter.setEditing(isEditing);
						adapter.notifyDataSetChanged();
						syncToolbar.setVisibility(isEditing ? View.VISIBLE : View.GONE);
						((Home) getActivity()).showMenu(!isEditing);
						// setChecked does not fire the checkbox's OnClickListener, so this only
						// resets the box and leaves event flags unchanged.
						checkboxMarkAll.setChecked(!isEditing);

						if (isEditing) {
							fetchSyncedEvents();
							btnSync.setImageResource(R.drawable.button_close_modal);
						} else {
							btnSync.setImageResource(R.drawable.icon_sync_calendar);
						}
					}
				});
			}
		});
		btnSync.setVisibility(View.VISIBLE);
		// Boolean.parseBoolean gives true only for the text "true", ignoring case; any other value
		// disables sync.
		boolean syncEnabled = Boolean.parseBoolean(getResources().getString(R.string.event_sync_enabled));
		// The first load runs only when sync is enabled on API levels above 14; otherwise the sync
		// button is hidden and only a swipe refresh loads data.
		if (Build.VERSION.SDK_INT > 14 && syncEnabled) {
			// true makes the load wait for the delay and show a cancellable progress dialog; the
			// callback does nothing.
			getSchoolEvents(credentials, educationalContext, true, new Runnable() {
				@Override
				public void run() {

				}
			});
		} else {
			btnSync.setVisibility(View.INVISIBLE);
		}

		CustomTextView title = (CustomTextView) rootView.findViewById(R.id.class_event_title);
		title.setText(report.getDescricao().toUpperCase());

		swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
		swipeContainer.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh starts the task at once without a dialog; finishFragment stops the
				// spinner when the result arrives.
				getSchoolEvents(credentials, educationalContext, false, null);
			}
		});
		swipeContainer.setColorSchemeResources(R.color.default_navbar_color, R.color.background_color);

		syncToolbar = (LinearLayout) rootView.findViewById(R.id.sync_toolbar);
		syncToolbar.setVisibility(View.GONE);

		checkboxMarkAll = (CheckBox) rootView.findViewById(R.id.mark_all_synced);
		checkboxMarkAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets every loaded event's flag to the checkbox's new state, so it needs a
				// finished load.
				for (GroupsEvents group : response.getGroups()) {
					for (Events event : group.getEvents()) {
						event.setSynced(checkboxMarkAll.isChecked());
					}
				}

				adapter.notifyDataSetChanged();
			}
		});

		btnDoSync = (Button) rootView.findViewById(R.id.btn_do_sync);
		btnDoSync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSync();
			}
		});

		return rootView;
	}

	@Override
	public void onDestroyView() {
		((Home) getActivity()).showMenu(true);
		super.onDestroyView();
	}

	/**
	 * allreadyLoading chooses between a delayed start behind a blocking progress dialog and an
	 * immediate start.
	 */
	private void getSchoolEvents(final UserCredentials credentials, final EducationalContext context, boolean allreadyLoading, final Runnable completeCallback) {
		if (allreadyLoading) {
			((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The delayed runnable can run after the fragment has left its activity, so it
					// stops here in that case.
					if (getActivity() == null) {
						return;
					}
					// The task is started before the dialog is shown, so the cancel listener has a
					// running task to cancel; cancelling also navigates back.
					final AsyncTask<?, ?, ?> service = getSchoolEventsTask(credentials, context, completeCallback);

					((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							service.cancel(true);
							((Home) getActivity()).onBackPressed();
						}
					});
				}
			}, DefaulOperationDelay());
		} else {
			getSchoolEventsTask(credentials, context, completeCallback);
		}
	}

	private AsyncTask<?, ?, ?> getSchoolEventsTask(final UserCredentials credentials, final EducationalContext context, final Runnable completeCallback) {

		AsyncTask<?, ?, ?> services = new GetSchoolScheduleEventsTask(new TaskResult() {
			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
				try {
					// The progress dialog and refresh spinner are cleared first, whatever the
					// outcome.
					finishFragment();

					if (taskResponse.getTo() != null) {
						response = (ClassEventResponse) taskResponse.getTo();

						// A list is shown only on success with at least one group; otherwise a
						// toast appears and any previous adapter stays on the list.
						if (response.getSuccess() && response.getGroups() != null && response.getGroups().size() > 0) {
							adapter = new ClassEventAdapter(getActivity(), response.getGroups(), isEditing);
							listView.setAdapter(adapter);
						} else {
							showClassEventsTaskError();
						}
					} else {
						showClassEventsTaskError();
					}

					if (completeCallback != null)
						completeCallback.run();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).execute(credentials.toString(), context.toString());

		return services;
	}

	private void showClassEventsTaskError() {
		Toast.makeText(getActivity(), "Sem Calendário no momento.", Toast.LENGTH_LONG).show();
	}

	@Override
	public void finishFragment() {
		// getActivity() returns null once the fragment is detached, so the dialog is hidden only
		// while it is attached.
		if ((ActivityBase) getActivity() != null) {
			((ActivityBase) getActivity()).hideProgressDialog();
		}

		if (swipeContainer != null && swipeContainer.isRefreshing()) {
			swipeContainer.setRefreshing(false);
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View clickedView, int groupPosition, long id) {

		// Returning false lets the list expand and collapse groups as usual.
		return false;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only the loaded data is dropped; the list keeps its current adapter.
		response = null;
	}

	@Override
	public void onBackPressed() {
	}

	private void fetchSyncedEvents() {
		try {
			final LocalCalendar lc = new LocalCalendar(getActivity());

			// Each loaded event is compared with every event in the chosen local calendar to
			// decide its synced flag.
			final String calendarId = lc.getAvaliableCalendarId();
			final List<ContentValues> values = lc.getAllEvents(calendarId);
			if (values != null && values.size() > 0) {
				PredicateEvent<ContentValues> p = new PredicateEvent<ContentValues>() {
					@Override
					public boolean apply(ContentValues value, long From, long To) {
						// Both times must be equal to the millisecond; the title is ignored.
						return value.getAsLong(CalendarContract.Events.DTSTART) == From && value.getAsLong(CalendarContract.Events.DTEND) == To;
					}
				};

				for (GroupsEvents group : response.getGroups()) {
					for (Events event : group.getEvents()) {
						try {
							// Dates are parsed in the default time zone, as SyncTask does, so
							// times written by SyncTask match here.
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
							sdf.setTimeZone(TimeZone.getDefault());
							event.setSynced(eventExist(values, p, sdf.parse(event.getStartDate()).getTime(), sdf.parse(event.getEndDate()).getTime()));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				// With no events in the calendar, every flag is cleared.
				for (GroupsEvents group : response.getGroups()) {
					for (Events event : group.getEvents()) {
						event.setSynced(false);
					}
				}
			}

			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			((ActivityBase) getActivity()).showInformation(getString(R.string.app_name), e.getLocalizedMessage(), getString(R.string.ok), null);
		}
	}

	public interface PredicateEvent<T> {
		boolean apply(T contentValues, long From, long To);
	}

	/**
	 * Linear scan that returns true at the first element the predicate accepts; an empty
	 * collection gives false.
	 */
	private static <T> Boolean eventExist(Collection<T> target, PredicateEvent<T> predicate, long From, long To) {
		List<T> result = new ArrayList<T>();
		for (T element : target) {
			if (predicate.apply(element, From, To)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Runs in this order: the calendar permission check, then a confirmation dialog, then SyncTask
	 * on OK.
	 */
	private void doSync() {
		((ActivityBase) getActivity()).checkAndroidMCalendarPermission(new ActivityBase.PermissionListener() {
			@Override
			public void onGranted() {
				((ActivityBase) getActivity()).showConfirmation(getString(R.string.app_name), getString(R.string.confirm_sync_events), getString(R.string.ok), new Runnable() {
					@Override
					public void run() {
						new SyncTask(getActivity(), response) {
							@Override
							protected void onPreExecute() {
								super.onPreExecute();

								((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										// Inside the listener `this` is the listener, so
										// getInstance supplies the enclosing task to cancel.
										getInstance().cancel(true);
									}
								});
							}

							@Override
							protected void onPostExecute(String errorMessage) {
								((ActivityBase) getActivity()).hideProgressDialog();

								// SyncTask returns null on success and an error message otherwise.
								if (errorMessage != null) {
									((ActivityBase) getActivity()).showInformation(getString(R.string.app_name), errorMessage, getString(R.string.ok), new Runnable() {
										@Override
										public void run() {

										}
									});

									return;
								}

								((ActivityBase) getActivity()).showInformation(getString(R.string.app_name), getString(R.string.succes_sync_events), getString(R.string.ok), new Runnable() {
									@Override
									public void run() {
										// Clicking the sync button again goes through the
										// permission check and turns editing off, which restores
										// the icon, menu and toolbar.
										btnSync.performClick();
									}
								});
							}

							private AsyncTask<?, ?, ?> getInstance() {
								return this;
							}
						}.execute();
					}
				}, getString(R.string.cancel), new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		});
	}

	/**
	 * Replaces the local calendar's contents with the events whose synced flag is set, and returns
	 * an error message or null.
	 */
	protected class SyncTask extends AsyncTask<String, Integer, String> {

		private Context context;
		private ClassEventResponse response;

		public SyncTask(Context context, ClassEventResponse response) {
			this.context = context;
			this.response = response;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Uses the fragment's activity, not the context field.
				final LocalCalendar lc = new LocalCalendar(getActivity());
				final String avaliableCalendarId = lc.getAvaliableCalendarId();
				// Existing events are deleted first, so unmarked events disappear and syncing
				// again does not duplicate entries.
				lc.deleteAllEvents(avaliableCalendarId);

				Boolean anyEventSynced = false;
				for (GroupsEvents group : response.getGroups()) {
					for (Events event : group.getEvents()) {
						if (event.isSynced()) {
							anyEventSynced = true;

							{
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
								sdf.setTimeZone(TimeZone.getDefault());
								long start = sdf.parse(event.getStartDate()).getTime();
								long end = sdf.parse(event.getEndDate()).getTime();
								DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
								symbols.setDecimalSeparator('.');

								DecimalFormat df = new DecimalFormat("0.00", symbols);
								df.setMaximumFractionDigits(2);

								// The value part is left out for holidays and for values of zero
								// or less. For description "Prova" and value 12.5 this gives
								// "Prova. Valor: 12.50 " followed by the date, and with no value
								// it gives "Prova. " followed by the date. The decimal separator
								// is forced to '.'.
								String title = String.format("%s.%s %s", event.getDescription(), event.getHoliday() || event.getValue() <= 0 ? "" : String.format(" Valor: %s", df.format(event.getValue())), event.getDate());

								ContentValues values = new ContentValues();
								values.put(CalendarContract.Events.DTSTART, start);
								values.put(CalendarContract.Events.DTEND, end);
								values.put(CalendarContract.Events.TITLE, title);
								values.put(CalendarContract.Events.CALENDAR_ID, Long.parseLong(avaliableCalendarId));
								values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
								lc.addEvent(values, 60);
							}
						}
					}
				}

				// The calendar is deleted only when nothing is marked for sync.
				if (!anyEventSynced) {
					lc.deleteCalendar(avaliableCalendarId);
				}

				return null;
			} catch (Exception e) {
				// On failure, earlier deletes and inserts stay in place and the message goes to
				// onPostExecute.
				return e.getLocalizedMessage();
			}
		}
	}
}
