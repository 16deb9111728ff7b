/*
 * Shows the signed-in user's profile in a list and lets the user replace the profile photo.
 * onCreateView reads credentials and the educational context from the hosting Home activity, then
 * runs GetProfileInfoTask, whose callback builds a ProfileAdapter with one settings entry;
 * pull-to-refresh runs the load again. The adapter's photo button opens a camera or gallery
 * chooser, and both paths pass through onActivityResult into the crop library. handleCrop then
 * shows the cropped file locally and uploads it with UploadProfilePhotoTask. That upload uses
 * profileInfoResponse, credentials and educationalContext, so a profile load and onCreateView must
 * already have run.
 */
package com.velsatro.vmobile.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.profile.GetProfileInfoTask;
import com.velsatro.vmobile.api.task.profile.UploadProfilePhotoTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.profile.ProfileConfig;
import com.velsatro.vmobile.api.to.profile.ProfileInfo;
import com.velsatro.vmobile.api.to.profile.ProfileInfoResponse;
import com.velsatro.vmobile.api.to.profile.ProfileUploadResponse;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.ProfileAdapter;
import com.velsatro.vmobile.util.FileUtils;
import com.velsatro.vmobile.util.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;

public class Profile extends FragmentBase implements AdapterView.OnItemClickListener {

    public static final String PARAM_PROFILE_HEADER_TITLE = "PARAM_PROFILE_HEADER_TITLE";
    /**
     * The single settings row: onCreateView fills in its icon, id and name, and each adapter built
     * after a load gets it as the only item of its config list.
     */
    final ProfileConfig option = new ProfileConfig();
    /**
     * Photo path from the last successful profile load, kept so Picasso's cached copy of it can be
     * invalidated once an upload finishes.
     */
    String photoRemotePath;
    /**
     * Profile shown by the adapter; it is replaced on each successful load, and after a crop its
     * photo is pointed at the local crop file.
     */
    ProfileInfo profileInfo = null;
    private ListView listView;
    private TextView navbarTitle;
    private ContextResponse.EducationalContext educationalContext;
    private UserContext userContext;
    private UserCredentials credentials;
    private ProfileAdapter adapter;
    private ProfileListener listener;
    private ProfileInfoResponse profileInfoResponse;
    /**
     * Request codes that let onActivityResult tell a camera result from a gallery result; crop
     * results arrive under the crop library's own code.
     */
    private final int CAMERA_PIC_REQUEST = 5000;
    private final int SELECT_PHOTO = 100;

    public Profile() {
        super();
    }

    /**
     * The header title travels in the arguments bundle and is read in onCreateView, while the
     * listener is held only in a field and is not part of the bundle.
     */
    public static Fragment newInstance(Context context, String header, ProfileListener profileListener) {
        Bundle args = new Bundle();
        args.putString(PARAM_PROFILE_HEADER_TITLE, header);
        Profile f = (Profile) Profile.instantiate(context, Profile.class.getName(), args);
        f.listener = profileListener;
        return f;
    }

    /**
     * Both file names put the app's bundle_id string in front, giving
     * "<bundle_id>_camera_photo.jpg" here and "<bundle_id>_camera_crop_photo.jpg" below; each is
     * reused on every photo change.
     */
    private String getGetCameraPhotoFilemame() {
        return getResources().getString(R.string.bundle_id) + "_" + "camera_photo.jpg";
    }

    private String getGetCameraCropPhotoFilemame() {
        return getResources().getString(R.string.bundle_id) + "_" + "camera_crop_photo.jpg";
    }

    /**
     * Item 0 starts the camera and item 1 an image picker; each result returns to onActivityResult
     * under its own request code.
     */
    void askUserAPhotoAndMayUploadIt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Escolher nova foto");
        String[] opcoes = {"Câmera", "Galeria"};
        builder.setItems(opcoes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                    Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the full image to this fixed file, and the
                    // CAMERA_PIC_REQUEST branch rebuilds the same URI from the same name instead
                    // of reading the result intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoFileUri(getGetCameraPhotoFilemame()));
                    startActivityForResult(intent, CAMERA_PIC_REQUEST);
                } else if (i == 1) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);

                    startActivityForResult(Intent.createChooser(intent, "Escolha da galeria"), SELECT_PHOTO);
                }
                dialogInterface.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Resolves a file in the shared public Pictures directory. The directory is created if it is
     * missing, but a failure is only logged and the File is returned anyway; the file itself is
     * not created here.
     */
    public File getCameraFile(String filename) {
        File mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!mediaStorageDir.exists())
            if (!mediaStorageDir.mkdirs())
                Log.e("vmobile", "failed to create directory");

        File mediaFile = new File(mediaStorageDir.getAbsolutePath(), filename);

        return mediaFile;
    }

    public Uri getPhotoFileUri(String filename) {
        File photoFile = getCameraFile(filename);

        if (photoFile == null) {
            return null;
        }

        // FileUtils turns the file into the URI handed to the camera intent, with the activity as
        // context.
        return FileUtils.getUriFromFile(getActivity(), photoFile);
    }

    /**
     * A resultCode of -1 is Activity.RESULT_OK, so a cancelled camera, gallery or crop screen
     * falls through with nothing done. Gallery results crop the URI in data, camera results crop
     * the fixed camera file, and crop results go on to handleCrop.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SELECT_PHOTO:
                if (resultCode == -1) {
                    beginCrop(data.getData());
                }
                break;

            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == -1) {
                    result.getUri();
                    // handleCrop reads the cropped image from getCropUri, the same output URI that
                    // beginCrop handed to the cropper.
                    handleCrop();
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    // A crop error is only printed; the user is shown nothing.
                    Exception error = result.getError();
                    error.printStackTrace();
                }
                break;

            case CAMERA_PIC_REQUEST:
                if (resultCode == -1) {
                    Uri resultUri = getPhotoFileUri(getGetCameraPhotoFilemame());
                    beginCrop(resultUri);
                }
                break;
        }
    }

    /**
     * Passing this fragment to start sends the crop result back to this fragment's
     * onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE. Output always goes to the same
     * cache file, so each crop overwrites the last.
     */
    private void beginCrop(Uri uri) {
        Uri cropUri = getCropUri();
        CropImage.ActivityBuilder builder = CropImage.activity(uri);
        builder.setOutputUri(cropUri);
        builder.start(getContext(), this);
    }

    private Uri getCropUri() {
        return Uri.fromFile(new File(getActivity().getCacheDir(), getGetCameraCropPhotoFilemame()));
    }

    /**
     * Points the shown profile at the local crop file and refreshes the list so the new photo
     * appears before the upload ends. Because the crop file name never changes, Picasso's cached
     * image for that URI is invalidated first; otherwise the previous crop would still be shown.
     * Any exception is only printed.
     */
    private void handleCrop() {
        try {
            ProfileInfo pi = profileInfoResponse.getProfile();
            pi.setUserPhoto(getCropUri().toString());
            profileInfo = pi;

            Picasso.with(getContext()).invalidate(getCropUri());
            adapter.notifyDataSetChanged();

            String filePath = FileUtils.getPath(getActivity(), getCropUri());
            // The decoded bitmap is saved back to the same path through MediaUtils before the
            // upload task reads that path.
            Bitmap bm = BitmapFactory.decodeFile(filePath);
            MediaUtils.saveBitmap(bm, filePath);

            // When the upload ends, the callback calls finishFragment and drops the old remote
            // photo from Picasso's cache so a later load fetches the new one. An error message is
            // shown only when a response exists and reports no success; a null response is silent.
            AsyncTask uptask = new UploadProfilePhotoTask(new TaskResult() {
                @Override
                public void onTaskResult(AsyncTask<?, ?, ?> asyncTask, TaskResponse taskResponse) {
                    try {
                        finishFragment();
                        Picasso.with(getContext()).invalidate(photoRemotePath);

                        if (taskResponse.getTo() != null) {
                            ProfileUploadResponse response = (ProfileUploadResponse) taskResponse.getTo();
                            if (!response.getSuccess()) {
                                ((ActivityBase) getActivity()).showInformation(getString(R.string.app_name), response.getError(), getString(R.string.ok), null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).execute(credentials.toString(), educationalContext.toString(), filePath);

            ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Cancelling the progress dialog aborts the upload and leaves the screen
                    // through Home's back handling.
                    uptask.cancel(true);
                    ((Home) getActivity()).onBackPressed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.profile_info, container, false);

        // The host activity is cast to Home, so this fragment needs a Home to supply the
        // credentials and current context.
        credentials = ((Home) getActivity()).getCredentials();
        educationalContext = ((Home) getActivity()).getCurrentContext();
        userContext = new UserContext(educationalContext);

        listView = (ListView) v.findViewById(R.id.profile_info_list);
        listView.setOnItemClickListener(this);

        navbarTitle = (TextView) v.findViewById(R.id.profile_nav_bar_title);

        String title = this.getArguments().getString(PARAM_PROFILE_HEADER_TITLE);
        navbarTitle.setText(title.toUpperCase());

        option.setMenuIcon("ico_configuracao");
        option.setMenuId("1");
        option.setMenuName("Configurações");

        // Passing adapter == null as loadImmediately means the first creation loads after a delay
        // behind a progress dialog, while a view rebuilt while this fragment still holds an
        // adapter reloads at once with no dialog. The callback does nothing.
        getProfile(credentials, educationalContext, adapter == null, new Runnable() {
            @Override
            public void run() {

            }
        });

        swipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads straight away, with no progress dialog and no
                // callback.
                getProfile(credentials, educationalContext, false, null);
            }
        });

        swipeContainer.setColorSchemeResources(R.color.default_navbar_color, R.color.background_color);

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the row at position 1 reacts, forwarding to the listener's onSelectConfig; taps on
        // any other row are ignored.
        if (position == 1) {
            listener.onSelectConfig();
        }
    }

    /**
     * With loadImmediately true the load starts after DefaulOperationDelay() on the activity's
     * handler and shows a progress dialog. The task is stored in service so cancelling that dialog
     * can stop it and back out of the screen. With false the task starts at once and the returned
     * task is dropped.
     */
    private void getProfile(final UserCredentials credentials, final ContextResponse.EducationalContext context, boolean loadImmediately, final Runnable completeCallback) {
        if (loadImmediately) {
            ((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed run is skipped when the fragment is no longer attached by the
                    // time it fires.
                    if (getActivity() == null) {
                        return;
                    }
                    Profile.this.service = getProfileInfoTask(credentials, context, completeCallback);

                    ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            Profile.this.service.cancel(true);
                            ((Home) getActivity()).onBackPressed();
                        }
                    });
                }
            }, DefaulOperationDelay());
        } else {
            getProfileInfoTask(credentials, context, completeCallback);
        }
    }

    private AsyncTask<?, ?, ?> getProfileInfoTask(final UserCredentials credentials, final ContextResponse.EducationalContext context, final Runnable completeCallback) {
        return new GetProfileInfoTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> asyncTask, TaskResponse taskResponse) {
                try {
                    finishFragment();

                    // When the response is null, a toast is shown but the adapter below is still
                    // rebuilt, using whatever profileInfo was loaded before, which may be null.
                    if (taskResponse.getTo() != null) {
                        profileInfoResponse = (ProfileInfoResponse) taskResponse.getTo();
                        profileInfo = profileInfoResponse.getProfile();
                        photoRemotePath = profileInfo.getUserPhoto();
                    } else {
                        showProfileInfoTaskError();
                    }

                    // A fresh adapter is built on every load; the double-brace block creates a
                    // one-element list holding the settings option. The completion callback runs
                    // only after the adapter is set.
                    adapter = new ProfileAdapter(getActivity(), profileInfo, new ArrayList<ProfileConfig>() {
                        {
                            add(option);
                        }
                    }, getProfileListener());
                    listView.setAdapter(adapter);

                    if (completeCallback != null)
                        completeCallback.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute(credentials.toString(), context.toString());
    }

    private ProfileAdapter.ProfileAdapterListener getProfileListener() {
        return new ProfileAdapter.ProfileAdapterListener() {

            @Override
            public void onSelectButtonPhoto() {
                // The adapter's photo button is wired to the camera or gallery chooser.
                askUserAPhotoAndMayUploadIt();
            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void update(Observable o, Object data) {

    }

    @Override
    public void onBackPressed() {

    }

    private void showProfileInfoTaskError() {
        // A long toast tells the user the profile data could not be loaded.
        Toast.makeText(getActivity(), "Não foi possível obter os dados do perfil.", Toast.LENGTH_LONG).show();
    }

    public interface ProfileListener {
        /**
         * Usuário selecionou informar os dados de configuração.
         */
        void onSelectConfig();
    }


}
