/*
 * Shows a ticket list filtered by a status spinner, and lets the user open a ticket or start a new
 * one. The status options, the selected status and the last ticket response are static, so they
 * outlive any single instance of this fragment. When the view is created it either reuses that
 * cache or fetches the statuses first and then the tickets for the selected status. Opening a
 * ticket or a successful add request sets shouldReload to false before handing control to the
 * listener, so returning to this screen reuses the cache. clear() resets everything so the next
 * view creation fetches again.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.ConfigHelper;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.ia.GetIARequestGroupsTask;
import com.velsatro.vmobile.api.task.ia.GetIASearchStatusTask;
import com.velsatro.vmobile.api.task.ia.GetIATicketsTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse.EducationalContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.ia.request.IAGroupsResponse;
import com.velsatro.vmobile.api.to.ia.search.IASearchStatusResponse;
import com.velsatro.vmobile.api.to.ia.search.Status;
import com.velsatro.vmobile.api.to.ia.ticket.IATicketResponse;
import com.velsatro.vmobile.api.to.ia.ticket.Tickets;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.TicketsAdapter;

import java.util.ArrayList;
import java.util.Observable;

public class IATickets extends FragmentBase implements AdapterView.OnItemClickListener {

	private Spinner sprStatusOptions;
	private ImageButton btnAdd;
	private ListView listView;
	private UserCredentials credentials;
	private EducationalContext educationalContext;
	private IATicketsListener listener;
	/**
	 * Last ticket response, static so the cached branch of onCreateView can redraw the list
	 * without a request; it is stored even when the response reports failure.
	 */
	private static IATicketResponse ticketResponse;
	/**
	 * Read by onCreateView to choose between fetching again and reusing the cache; clear() sets it
	 * to true and the hand-offs to the listener set it to false.
	 */
	public static Boolean shouldReload;

	private static ArrayList<Status> options;
	/**
	 * The status whose key is sent with ticket requests; getStatusTask fills it with the first
	 * option only while it is null, so a user's choice survives later status reloads.
	 */
	private static Status selectedOption;

	/**
	 * Call before a fresh session or context so the next onCreateView fetches statuses and tickets
	 * instead of showing stale ones.
	 */
	public static void clear() {
		ticketResponse = null;
		options = null;
		selectedOption = null;
		shouldReload = true;
	}

	public static Fragment newInstance(Context context, IATicketsListener fragmentListener) {
		Bundle bundle = new Bundle();
		IATickets f = (IATickets) Fragment.instantiate(context, IATickets.class.getName(), bundle);
		// The listener exists only on instances built through this factory; both item clicks and
		// the add flow call it.
		f.listener = fragmentListener;

		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.ia_tickets, container, false);

		credentials = ((Home) getActivity()).getCredentials();
		educationalContext = ((Home)getActivity()).getCurrentContext();

		listView = (ListView) content.findViewById(R.id.ia_tickets_list);
		listView.setOnItemClickListener(this);
		sprStatusOptions = (Spinner) content.findViewById(R.id.ia_ticket_spr_status);
		sprStatusOptions.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.score_sub_text_color), PorterDuff.Mode.SRC_IN);
		btnAdd = (ImageButton) content.findViewById(R.id.btn_add_ticket);
		btnAdd.setColorFilter(getActivity().getResources().getColor(R.color.default_navbar_textcolor), PorterDuff.Mode.SRC_IN);
		btnAdd.setVisibility(ConfigHelper.isCreateTicketEnabled() ? View.VISIBLE : View.INVISIBLE);
		btnAdd.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									getRequestGroups(credentials, educationalContext, true, null);
								}
							});
		
		// Three cases: a forced reload, cached options that can be redrawn at once, or no cache
		// yet; the first and third both fetch statuses and then tickets without a second progress
		// dialog.
		if(shouldReload) {
			getStatus(credentials, educationalContext, true, new Runnable() {
				@Override
				public void run() {
					// Tickets are requested only once at least one status exists, because
					// getTickets reads the selected option's key.
					if (options.size() > 0) {
						prepareStatusView();
						getTickets(credentials, educationalContext, false, selectedOption, new Runnable() {
							@Override
							public void run() {

							}
						});
					}
				}
			});
		} else if (options != null && options.size() > 0) {
			prepareStatusView();
			// The cached response may hold no tickets or may be null, and then the empty message
			// is shown instead of an adapter.
			if(ticketResponse != null && ticketResponse.getTickets() != null && ticketResponse.getTickets().size() > 0){
				listView.setAdapter(new TicketsAdapter(getActivity(), ticketResponse.getTickets()));
			} else {
				listView.setAdapter(null);
				showTicketsTaskEmptyData();
			}
		} else {
			getStatus(credentials, educationalContext, true, new Runnable() {
				@Override
				public void run() {
					if (options.size() > 0) {
						prepareStatusView();
						getTickets(credentials, educationalContext, false, selectedOption, new Runnable() {
							@Override
							public void run() {

							}
						});
					}
				}
			});
		}


		
		swipeContainer = (SwipeRefreshLayout) content.findViewById(R.id.swipeContainer);		
		swipeContainer.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Without status options there is no key to request tickets with, so the refresh
				// only ends through finishFragment.
				if (options != null && options.size() > 0){
					getTickets(credentials, educationalContext, false, selectedOption, null);
				} else {
					finishFragment();
				}
			}
		});
		
		swipeContainer.setColorSchemeResources(R.color.default_navbar_color, R.color.background_color);
		
		return content;
	}
	
	@Override
	public void update(Observable observable, Object data) {
				
	}

	@Override
	public void onBackPressed() {
	}

	private void prepareStatusView() {
		// Inflates a new TextView for every row and ignores convertView, showing each Status by
		// its value rather than by toString().
		ArrayAdapter<Status> adapter = new ArrayAdapter<Status>(getActivity(), R.layout.spinner_item_classtime, options) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) View.inflate(getActivity(),
						R.layout.spinner_item_classtime, null);
				v.setText(getItem(position).getValue());
				return v;
			}
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) View.inflate(getActivity(),
						R.layout.spinner_item_drop_classtime, null);
				v.setText(getItem(position).getValue());
				return v;
			}
		};

		sprStatusOptions.setAdapter(adapter);
		sprStatusOptions.setOnItemSelectedListener(getSelectedStatus());
		// The selection is posted so it runs after the adapter is attached. It restores the cached
		// status, and the listener then sees an unchanged key and does not fetch again.
		sprStatusOptions.post(new Runnable() {
            public void run() {
                sprStatusOptions.setSelection(selectedOption != null ? indexPosition(IATickets.selectedOption) : 0);
            }

            // Linear scan by case-insensitive key, for example options [A, B, C] with B selected
            // gives 1; with no match the loop ends at options.size().
            private int indexPosition(Status value) {
                int position = 0;
                for (Status s : IATickets.options) {
                    if(s.getKey().equalsIgnoreCase(value.getKey())) {
                        break;
                    }
                    position++;
                }
                return position;
            }
        });
	}

	private OnItemSelectedListener getSelectedStatus() {
		return new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Status selected = (Status) parent.getItemAtPosition(position);
				// Fetching only when the key changes keeps the programmatic initial selection from
				// triggering a second ticket request.
				if (!selected.getKey().equalsIgnoreCase(selectedOption.getKey())) {
					selectedOption = (Status) parent.getItemAtPosition(position);
					getTickets(credentials, educationalContext, true, selectedOption, null);
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		};
	}

	/**
	 * With showProgress the task starts after DefaulOperationDelay() on the activity handler and
	 * is skipped if the fragment is detached by then. Cancelling the dialog cancels the task and
	 * leaves the screen through Home's back handling. Without it the task starts at once with no
	 * dialog.
	 */
	private void getStatus(final UserCredentials credentials, final EducationalContext context,
										   boolean showProgress, final Runnable completeCallback) {
		if (showProgress) {
			((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getActivity() == null) {
						return;
					}
					final AsyncTask<?, ?, ?> service = getStatusTask(credentials, context, completeCallback);
					((ActivityBase)getActivity()).showProgressDialog(getString(R.string.app_name),
							getString(R.string.wait), new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							service.cancel(true);
							((Home)getActivity()).onBackPressed();
						}
					});
				}
			}, DefaulOperationDelay());
		} else {
			getStatusTask(credentials, context, completeCallback);
		}
	}

	/**
	 * A successful, non-empty status list replaces options and rebuilds the spinner. A failed one
	 * shows the server error in a dialog, and a successful empty list changes nothing. A missing
	 * response object only calls finishFragment. The callback runs in every case except when an
	 * exception is thrown and printed.
	 */
	private AsyncTask<?, ?, ?> getStatusTask(UserCredentials credentials, EducationalContext context, final Runnable completeCallback) {
		AsyncTask<String, ?, ?> service = new GetIASearchStatusTask(new TaskResult() {
				@Override
				public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
					try {
						if (taskResponse.getTo() != null) {
							IASearchStatusResponse response = (IASearchStatusResponse) taskResponse.getTo();
							if (response.getSuccess() && response.getStatus() != null && response.getStatus().size() > 0) {
								options = response.getStatus();
								if (selectedOption == null) {
									selectedOption = options.get(0);
								}
								prepareStatusView();
							} else if (!response.getSuccess()) {
								((ActivityBase)getActivity()).showInformation(getString(R.string.app_name),
										response.getError(), getString(R.string.ok), null);
							}
						} else {
							finishFragment();
						}

						if (completeCallback != null)
							completeCallback.run();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		// The task gets the credentials and context as strings, in this order.
		service.execute(credentials.toString(), context.toString());

		return service;
	}

	/**
	 * The selectedOption parameter shadows the static field, so callers decide which status key is
	 * sent.
	 */
	private void getTickets(final UserCredentials credentials, final EducationalContext context,
							final boolean showProgress, final Status selectedOption, final Runnable completeCallback) {
		if (showProgress) {
			((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getActivity() == null) {
						return;
					}
					final AsyncTask<?, ?, ?> service = getTicketsTask(credentials, context, selectedOption.getKey(), completeCallback);
					((ActivityBase)getActivity()).showProgressDialog(getString(R.string.app_name),
							getString(R.string.wait), new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							service.cancel(true);
							((Home)getActivity()).onBackPressed();
						}
					});
				}
			}, DefaulOperationDelay());
		} else {
			getTicketsTask(credentials, context, selectedOption.getKey(), completeCallback);
		}
	}

	/**
	 * finishFragment runs first on every result. Tickets are shown whenever the list is non-empty,
	 * even if success is false. A failure with no tickets shows the server error, and a success
	 * with no tickets clears the list and shows the empty message. A missing response object shows
	 * a toast.
	 */
	private AsyncTask<?, ?, ?> getTicketsTask(UserCredentials credentials, EducationalContext context, String statusKey, final Runnable completeCallback) {
		AsyncTask<String, ?, ?> service = new GetIATicketsTask(new TaskResult() {
				@Override
				public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
					try {
						finishFragment();

						if (taskResponse.getTo() != null) {
							ticketResponse = (IATicketResponse) taskResponse.getTo();
							if (ticketResponse.getTickets() != null && ticketResponse.getTickets().size() > 0) {
								listView.setAdapter(new TicketsAdapter(getActivity(), ticketResponse.getTickets()));
							} else if (!ticketResponse.getSuccess()){
								((ActivityBase)getActivity()).showInformation(getString(R.string.app_name),
										ticketResponse.getError(), getString(R.string.ok), null);
							} else {
								listView.setAdapter(null);
								showTicketsTaskEmptyData();
							}

						} else {
							showTicketsTaskError();
						}
						
						if (completeCallback != null)
							completeCallback.run();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		
		// The status key is passed as the third argument after credentials and context.
		service.execute(credentials.toString(), context.toString(), statusKey);
		return service;
	}
	
	private void showTicketsTaskError() {
		Toast.makeText(getActivity(), "Sem Solicitações no momento.", Toast.LENGTH_LONG).show();
	}
	
	private void showTicketsTaskEmptyData() {
		Toast.makeText(getActivity(), "Sem Solicitações no momento.", Toast.LENGTH_LONG).show();
	}	

	private void showSearchStatusTaskError() {
		Toast.makeText(getActivity(), "Não foi possível obter os dados. Tente novamente mais tarde.", Toast.LENGTH_LONG).show();
	}	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Tickets selectedItem = (Tickets) parent.getItemAtPosition(position);
		// Marks the cache as valid so that coming back from the detail screen redraws the same
		// list without a request.
		IATickets.shouldReload = false;
		listener.onSeeDetailClick(selectedItem);
	}

	private void getRequestGroups(final UserCredentials credentials, final EducationalContext context,
							boolean showProgress, final Runnable completeCallback) {
		if (showProgress) {
			((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (getActivity() == null) {
						return;
					}
					final AsyncTask<?, ?, ?> service = getRequestGroupsTask(credentials, context, completeCallback);
					((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name),
                            getString(R.string.wait), new OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    service.cancel(true);
                                    ((Home) getActivity()).onBackPressed();
                                }
                            });
				}
			}, DefaulOperationDelay());
		} else {
			getRequestGroupsTask(credentials, context, completeCallback);
		}
	}

	/**
	 * Only a non-empty group list moves on to the add flow, and an empty one shows a toast. With
	 * no response object nothing is shown apart from finishFragment and the callback.
	 */
	private AsyncTask<?, ?, ?> getRequestGroupsTask(UserCredentials credentials, EducationalContext context, final Runnable completeCallback) {
		AsyncTask<String, ?, ?> service = new GetIARequestGroupsTask(new TaskResult() {
			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
				try {
					finishFragment();

					if (taskResponse.getTo() != null) {
						IAGroupsResponse groupList = (IAGroupsResponse) taskResponse.getTo();
						if (groupList.getGroups() != null && groupList.getGroups().size() > 0) {
							// Set before leaving so that returning from ticket creation keeps the
							// cached list, unless clear() runs first.
							IATickets.shouldReload = false;
							listener.onAddClick(groupList);
						} else {
							showGroupsTaskEmptyData();
						}
					}

					if (completeCallback != null)
						completeCallback.run();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		service.execute(credentials.toString(), context.toString());
		return service;
	}

	private void showGroupsTaskEmptyData() {
		Toast.makeText(getActivity(), "Sem Grupos de Solicitações no momento.", Toast.LENGTH_LONG).show();
	}

	/**
	 * Implemented by the host. onSeeDetailClick receives the tapped ticket, and onAddClick
	 * receives only non-empty group lists.
	 */
	public interface IATicketsListener {
		void onSeeDetailClick(Tickets t);
		void onAddClick(IAGroupsResponse groups);
	}
}
