/*
 * Home screen that shows the user's favorite reports in a draggable grid, the current educational
 * context and, for approval builds, build and host info. In onStart the fragment either reuses the
 * static cached ReportResponse or fetches favorites after a 500 ms delay; the fetch callback
 * stores the response in that static field, and showFavorites binds it to the grid and may swap
 * the background. Tapping a favorite either opens a native screen in Home, chosen by the report's
 * type code, or fetches the report's parameters and then builds the report or opens the parameter
 * screen. A long press enters edit mode; drags reorder the cached list in place, and pressing back
 * to leave edit mode sends the new order to the server. Picking another context updates the field,
 * notifies the listener and reloads favorites.
 */
package com.velsatro.vmobile.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.favorites.AddFavoriteReportTask;
import com.velsatro.vmobile.api.task.favorites.SetFavoriteReportIconsOrderTask;
import com.velsatro.vmobile.api.task.reports.GetReportParametersTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse.EducationalContext;
import com.velsatro.vmobile.api.to.auth.SelectedUnity;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.auth.UserSession;
import com.velsatro.vmobile.api.to.favorites.ReportPrefOrder;
import com.velsatro.vmobile.api.to.favorites.UpdateIconsOrderRequest;
import com.velsatro.vmobile.api.to.report.Param;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.api.to.report.ReportParamResponse;
import com.velsatro.vmobile.api.to.report.ReportResponse;
import com.velsatro.vmobile.helper.NetworkHelper;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.FavIconAdapter;
import com.velsatro.vmobile.ui.widget.CustomNumberPicker;
import com.velsatro.vmobile.util.dynamicgrid.DynamicGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class Principal extends FragmentBase implements View.OnClickListener {
    /**
     * Callback that receives the newly chosen context, but only when the user picks a context
     * whose name differs from the current one.
     */
    public interface OnContextSelectListener {
        void onSelect(EducationalContext educationalContext);
    }

    /**
     * Static, so it outlives fragment instances; it records which background drawable was set last
     * so showFavorites can skip setting the splash background again when the list stays empty.
     */
    private static int lastBgImageResId = R.drawable.bg_home;
    private UserCredentials credentials;
    /**
     * Static cache of the last favorites response, shared by every instance; onStart reuses it
     * instead of fetching, drag moves mutate its list, and it is reset only by clear().
     */
    private static ReportResponse reportResponse;

    private TextView textViewSelectedContext;
    private ImageView imageViewContextIcon;
    private EducationalContext educationalContext;
    /**
     * Index of the current context in the session's context list, used as the preselected row of
     * the chooser dialog; it stays 0 when prepareContextsView finds no name match.
     */
    private int selectedContextIndex = 0;
    private OnContextSelectListener listener;
    private DynamicGridView gridFavoriteIcons;

    /**
     * Becomes true on any drag move after edit mode starts; onBackPressed saves the order only
     * when it is true, and a long press or a save resets it.
     */
    private boolean userDidSomeDragActions;
    private ImageView imageViewBG;
    private TextView textViewBuildInfo;

    public Principal() {
        super();
    }

    /**
     * The context passed in must be a Home activity, or the cast throws. The listener and the
     * observer registration are set up only on instances built here, and the argument bundle is
     * empty.
     */
    public static Fragment newInstance(Context context, OnContextSelectListener listener) {
        Bundle args = new Bundle();
        Principal f = (Principal) instantiate(context, Principal.class.getName(), args);
        f.listener = listener;

        ((Home)context).getContextObserver().addObserver(f);

        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.principal, container, false);

        credentials = ((Home) getActivity()).getCredentials();
        educationalContext = ((Home) getActivity()).getCurrentContext();

        final TextView textUserName = (TextView) view.findViewById(R.id.principal_txt_person_name);

        // The name is written only while the inflated label is empty. When display_ra_enabled is
        // true the name gets a prefix: the RA for student sessions, otherwise the user code,
        // giving for example "<RA> - <name>".
        if (textUserName.getText().length() == 0) {
            boolean isEnableRA = getResources().getBoolean(R.bool.display_ra_enabled);

            if (!isEnableRA) {
                textUserName.setText(educationalContext.getUserName());
            } else {
                if (UserSession.getInstance().getStudent() != null) {
                    textUserName.setText(educationalContext.getRA().concat(" - ").concat(educationalContext.getUserName()));
                } else {
                    textUserName.setText(educationalContext.getCodUsuario().concat(" - ").concat(educationalContext.getUserName()));
                }
            }
        }


        // Each new view starts with no recorded drags, so an order is saved only after a drag in
        // this view.
        userDidSomeDragActions = false;
        gridFavoriteIcons = (DynamicGridView) view.findViewById(R.id.favoritesGrid);

        gridFavoriteIcons.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {

            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {

                // Repeats the grid's move on the cached list: remove at the old index, then insert
                // at the new one. For [A,B,C] with old 0 and new 2, removing gives [B,C] and
                // inserting gives [B,C,A]. This keeps list indices equal to grid positions, so
                // clicks and the saved order match the screen.
                Report report = reportResponse.getReports().get(oldPosition);
                reportResponse.getReports().remove(oldPosition);
                reportResponse.getReports().add(newPosition, report);
                userDidSomeDragActions = true;
            }
        });

        gridFavoriteIcons.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                // Swipe refresh is turned off while editing so a downward drag is not taken as a
                // pull-to-refresh; onBackPressed turns it back on. The drag flag is reset so that
                // only drags in this edit session count.
                gridFavoriteIcons.startEditMode(position);
                swipeContainer.setEnabled(false);
                userDidSomeDragActions = false;
                return true;
            }
        });

        gridFavoriteIcons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the cached list directly, which works only because the drag
                // handler keeps that list in grid order.
                final Report report = reportResponse.getReports().get(position);

                // Native reports go to a Home screen chosen by the type code, compared without
                // case: E, A, J, H or C. Any other code opens nothing but still selects the
                // principal menu button. Reports that are not native go through the parameter
                // fetch.
                if(report.isNative()) {
                    if(report.getTipo().equalsIgnoreCase("E")) {
                        ((Home) getActivity()).getSearchListener().onSelectReportClassTimeNative(report);
                    } else if(report.getTipo().equalsIgnoreCase("A")){
                        ((Home) getActivity()).getSearchListener().onSelectReportClassEventNative(report);
                    } else if(report.getTipo().equalsIgnoreCase("J")){
                        ((Home) getActivity()).getSearchListener().onSelectReportSchoolFinanceEntriesNative(report);
                    } else if(report.getTipo().equalsIgnoreCase("H")){
                        ((Home) getActivity()).getSearchListener().onSelectReportSchoolScoresNative(report);
                    } else if(report.getTipo().equalsIgnoreCase("C")){
                        ((Home) getActivity()).getSearchListener().onSelectReportFacesNative(report);
                    }
                    ((Home) getActivity()).selectMenuButton(((Home) getActivity()).btnPrincipal);
                } else {
                    getReportParameters(report);
                }

            }
        });

        this.imageViewBG = (ImageView) view.findViewById(R.id.imgBG);

        imageViewContextIcon = (ImageView) view.findViewById(R.id.principal_context_icon);
        imageViewContextIcon.setColorFilter(getContext().getResources().getColor(R.color.default_navbar_textcolor));
        imageViewContextIcon.setOnClickListener(this);

        textViewSelectedContext = (TextView) view.findViewById(R.id.principal_selected_context_text);
        textViewSelectedContext.setOnClickListener(this);

        // The grid stays hidden until showFavorites has a non-empty list to show.
        gridFavoriteIcons.setVisibility(View.INVISIBLE);

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);

        // Pull-to-refresh reloads favorites without animation. The offline check inside
        // getFavorites can return early, so this path does not stop the refresh indicator.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFavorites(false);
            }
        });

        swipeContainer.setColorSchemeResources(R.color.default_navbar_color, R.color.background_color);

        // Needs textViewSelectedContext and educationalContext to be assigned already, which the
        // lines above do.
        prepareContextsView();


        // Boolean.parseBoolean gives true only for the text "true" in any case; any other resource
        // value turns the flag off.
        Boolean approval = Boolean.parseBoolean(VMApplication.getAppContext().getString(R.string.is_approval));
        Boolean aproval_api = Boolean.parseBoolean(VMApplication.getAppContext().getString(R.string.is_approval_api));

        boolean infoVisible = (approval || aproval_api);


        this.textViewBuildInfo = (TextView) view.findViewById(R.id.principal_build_info_text);

        textViewBuildInfo.setVisibility(infoVisible ? View.VISIBLE : View.GONE);

        SelectedUnity currentUnity = UserSession.getInstance().getUnity();


        if(infoVisible) {
            // Each flag picks its own host pair: the approval flag chooses between the approval
            // and production hosts, and the API flag chooses between the approval and production
            // API hosts.
            String hostPrimario = approval ? currentUnity.getApprovalHost() : currentUnity.getProductionHost();
            String hostSecundario = aproval_api ? currentUnity.getAprovalApiHost() : currentUnity.getProductionApiHost();

            textViewBuildInfo.setText(String.format("Versão: %s \nBuild: %s \nHost1: %s\nHost2: %s", "2.10.3", 21003, hostPrimario, hostSecundario));
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // With no cached response, favorites are fetched after 500 ms through the activity's
        // handler. The runnable checks getActivity() because the fragment may have been detached
        // during the delay. A cached response is shown at once, without animation.
        if(reportResponse == null) {
            if(this.isAdded()) {
                ((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        getFavorites(false);
                    }
                }, 500);
            }
        } else {
            if(this.isAdded()) {
                showFavorites(reportResponse, false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Acts only in edit mode. Each report in the cached list becomes a ReportPrefOrder with a
        // 1-based position: after a drag to [B,C,A] the request holds B→1, C→2, A→3. The task is
        // kept in service, and its result is ignored.
        if(gridFavoriteIcons != null && gridFavoriteIcons.isEditMode()) {
            gridFavoriteIcons.stopEditMode();
            swipeContainer.setEnabled(true);

            if(userDidSomeDragActions) {
                userDidSomeDragActions = false;

                List<ReportPrefOrder> list = new ArrayList<>();

                for (int i = 0; i < reportResponse.getReports().size(); i++) {
                    ReportPrefOrder order = new ReportPrefOrder();
                    order.setIdUserPref(reportResponse.getReports().get(i).getIdUserPref());
                    order.setNewPosition(i + 1);

                    list.add(order);
                }

                UpdateIconsOrderRequest orderRequest = new UpdateIconsOrderRequest();
                orderRequest.setNewOrders(list);

                service = setFavoriesIconsOrderTask(orderRequest);
            }
        }
    }

    @Override
    public boolean cancelCloseApp() {
        // Reports true under the same condition that makes onBackPressed leave edit mode instead
        // of doing nothing.
        return gridFavoriteIcons != null && gridFavoriteIcons.isEditMode();
    }

    private void getFavorites(final boolean animate) {

        // When offline, only a toast is shown and no request is started.
        if (!NetworkHelper.isOnline(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            return;
        }

        getFavoritesTask(animate);

    }

    private AsyncTask<?, ?, ?> getFavoritesTask(final boolean animate) {
        // The request carries the current educationalContext plus the credentials' person type,
        // both sent as strings.
        UserContext userContext = new UserContext(educationalContext);
        userContext.setUsrType(credentials.getPersonType());

        return new AddFavoriteReportTask.GetFavoritesReportsTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
                try {
                    // Runs before the response is read, so it runs even when the response is null
                    // or the cast throws. Exceptions are printed and swallowed, and the cached
                    // response then stays unchanged.
                    finishFragment();

                    ReportResponse taskResponse = (ReportResponse) response.getTo();

                    if (taskResponse != null) {
                        reportResponse = taskResponse;

                        // Animation is used only when it is requested and there is at least one
                        // report.
                        boolean anim = animate && !reportResponse.getReports().isEmpty();
                        showFavorites(reportResponse, anim);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute(credentials.toString(), userContext.toString());
    }

    /**
     * The string resource home_bg_swap_enabled picks the mode. Without swapping, the grid is
     * hidden for an empty list and otherwise given a new adapter. With swapping, an empty list
     * shows the splash background and hides the grid, and a non-empty list shows the home
     * background and the grid. When animate is true, the grid fades and the background cross-fades
     * over 500 ms.
     */
    private void showFavorites(ReportResponse reportResponse, Boolean animate) {
        List<Report> list = reportResponse.getReports();

        boolean swapBackground = Boolean.parseBoolean(getResources().getString(R.string.home_bg_swap_enabled));

        if (!swapBackground) {
            if (list.isEmpty()) {
                gridFavoriteIcons.setVisibility(View.INVISIBLE);
            } else {
                gridFavoriteIcons.setVisibility(View.VISIBLE);
                gridFavoriteIcons.setAdapter(new FavIconAdapter(getContext(), list, 4));
            }

        } else {
            if (list.isEmpty()) {
                // The splash image is set only if it is not already the last one set, which avoids
                // reloading it on repeated empty results.
                if(lastBgImageResId != R.drawable.bg_splash) {
                    this.imageViewBG.setImageResource(R.drawable.bg_splash);
                    lastBgImageResId = R.drawable.bg_splash;
                }
                gridFavoriteIcons.setVisibility(View.INVISIBLE);
                if (animate) {
                    Animation animation = new AlphaAnimation(1.0f, 0.0f);
                    animation.setInterpolator(new AccelerateInterpolator());
                    animation.setDuration(1000);

                    // The cross-fade goes from home to splash, matching the grid fading out over
                    // 1000 ms with an accelerating curve.
                    TransitionDrawable transition = new TransitionDrawable(new Drawable[]{
                            getResources().getDrawable(R.drawable.bg_home), getResources().getDrawable(R.drawable.bg_splash)});

                    imageViewBG.setImageDrawable(transition);

                    transition.startTransition(500);
                    gridFavoriteIcons.startAnimation(animation);
                }
            } else {

                gridFavoriteIcons.setAdapter(new FavIconAdapter(getContext(), list, 4));

                // This branch always has a non-empty list, so the home background is set each
                // time, whatever lastBgImageResId holds.
                if(lastBgImageResId != R.drawable.bg_home || list.size() > 0) {
                    this.imageViewBG.setImageResource(R.drawable.bg_home);
                    lastBgImageResId = R.drawable.bg_home;
                }

                gridFavoriteIcons.setVisibility(View.VISIBLE);
                if (animate) {
                    // The reverse cross-fade, splash to home, runs while the grid fades in over
                    // 500 ms with a decelerating curve.
                    TransitionDrawable transition = new TransitionDrawable(new Drawable[]{
                            getResources().getDrawable(R.drawable.bg_splash), getResources().getDrawable(R.drawable.bg_home)});

                    imageViewBG.setImageDrawable(transition);

                    transition.startTransition(500);

                    Animation animation = new AlphaAnimation(0.0f, 1.0f);
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.setDuration(500);

                    gridFavoriteIcons.startAnimation(animation);
                }
            }
        }
    }

    /**
     * The task is stored in service before the progress dialog opens, so cancelling the dialog can
     * cancel the running request with interruption.
     */
    public void getReportParameters(final Report report) {

        if (!NetworkHelper.isOnline(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            return;
        }

        this.service = this.getReportParametersTask(report);

        ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                service.cancel(true);
            }
        });
    }

    private AsyncTask<?, ?, ?> getReportParametersTask(final Report report) {
        final UserContext userContext = new UserContext(educationalContext);

        return new GetReportParametersTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
                try {
                    ReportParamResponse result = (ReportParamResponse) response.getTo();

                    if (result != null) {

                        if (TextUtils.isEmpty(result.getError())) {

                            // The activity fills in whatever parameters it can from the
                            // credentials and context. The report is built directly only when
                            // every parameter was filled or none are needed. For example, with 3
                            // parameters and 2 filled, the parameter screen opens with the
                            // response instead.
                            List<Param> parameters = ((ActivityBase) getActivity()).bindParameters(
                                    credentials,
                                    educationalContext,
                                    result.getReportParams());

                            if ((parameters != null && parameters.size() == result.getReportParams().size())
                                    || result.getReportParams().size() == 0) {
                                buildReport(credentials, userContext, report, getParamsJson(parameters));
                            } else {
                                ((Home) getActivity()).getSearchListener().onSelectReportWithParameters(report, result);
                                finishFragment();
                            }

                        } else {
                            // A non-empty error text from the server ends the flow and is shown as
                            // a toast.
                            finishFragment();
                            Toast.makeText(getActivity(), result.getError(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        finishFragment();
                    }

                } catch (Exception e) {
                    // Any exception in the callback, including a cast or lookup failure, still
                    // ends the fragment's flow before the stack trace is printed.
                    finishFragment();
                    e.printStackTrace();
                }
            }
        }).execute(credentials.toString(), userContext.toString(), Integer.toString(report.getIdSql()));
    }

    /**
     * Drops the shared cache, so the next onStart fetches favorites again instead of reusing the
     * old list.
     */
    public static void clear() {
        reportResponse = null;
    }


    /**
     * Finds the current context's index by a case-insensitive name match, stopping at the first
     * hit. With no hit, the index keeps its earlier value.
     */
    private void prepareContextsView() {
        textViewSelectedContext.setText(educationalContext.getContexto());
        for (int i = 0; i < UserSession.getInstance().getUserContext().getContexts().size(); i++) {
            if (educationalContext.getContexto().equalsIgnoreCase(UserSession.getInstance().getUserContext().getContexts().get(i).getContexto())) {
                selectedContextIndex = i;
                break;
            }
        }
    }

    /**
     * Choosing the context that is already current, compared by name without case, does nothing.
     * Any other choice updates the field, the label, the listener, the index and the favorites.
     */
    DialogInterface.OnClickListener getSelectedContextListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!UserSession.getInstance().getUserContext().getContexts().get(which).getContexto().equalsIgnoreCase(educationalContext.getContexto())) {

                    educationalContext = UserSession.getInstance().getUserContext().getContexts().get(which);
                    textViewSelectedContext.setText(educationalContext.getContexto());
                    listener.onSelect(educationalContext);
                    selectedContextIndex = which;

                    getFavorites(false);

                }
            }
        };
    }

    void displayContexts() {

        // Reads the first context in the session, so the list must not be empty. The dialog
        // appears only when that context's type contains "aluno" in any case; a null type takes
        // the other branch.
        if (UserSession.getInstance().getUserContext().getContexts().get(0).getType() == null ||
                !(UserSession.getInstance().getUserContext().getContexts().get(0).getType().toLowerCase().contains("aluno"))) {
            // non-student profiles change context in a separate section
            ((Home) getActivity()).selectSection(Home.Section.CONTEXT_CHANGE, null);
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AlertDialogTheme));

        // The OK button only closes the dialog, because a choice takes effect as soon as its row
        // is tapped.
        builder.setPositiveButton(getResources().getString(R.string.user_params_dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });


        builder.setTitle(getResources().getString(R.string.education_context_titulo));

        ArrayList<String> listItems = new ArrayList<>();

        for (EducationalContext item : UserSession.getInstance().getUserContext().getContexts()) {
            listItems.add(item.getContexto());
        }
        // The items are the context names in session order, so a tapped row's index matches the
        // index used by the selection listener and by selectedContextIndex.
        builder.setSingleChoiceItems(listItems.toArray(new CharSequence[listItems.size()]), selectedContextIndex, getSelectedContextListener());

        builder.show();
    }

    /**
     * Shows the picker in a dialog, then resizes the shown dialog's window to the full display
     * width while keeping the height from its current layout parameters.
     */
    public void showPickerAlertDialog(Context context, CustomNumberPicker picker, int width, int height) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(picker);
        AlertDialog alert = builder.show();


        WindowManager.LayoutParams lp = alert.getWindow().getAttributes();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        alert.getWindow().setLayout(display.getWidth(), lp.height);

    }

    @Override
    public void onClick(View v) {
        // Both the context icon and its label open the context chooser.
        switch (v.getId()) {
            case R.id.principal_context_icon:
            case R.id.principal_selected_context_text:
                displayContexts();
                break;
        }
    }

    /**
     * Sends the order request as a string together with the credentials and context; the result
     * callback is empty, so neither success nor failure is shown to the user.
     */
    private AsyncTask<?, ?, ?> setFavoriesIconsOrderTask(final UpdateIconsOrderRequest request) {
        UserContext userContext = new UserContext(educationalContext);
        userContext.setUsrType(credentials.getPersonType());

        return new SetFavoriteReportIconsOrderTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {

            }
        }).execute(credentials.toString(), userContext.toString(), request.toString());
    }

    @Override
    public boolean canBack() {
        // Always refuses back navigation from this screen.
        return false;
    }

    @Override
    public void update(Observable observable, Object data) {

    }
}
