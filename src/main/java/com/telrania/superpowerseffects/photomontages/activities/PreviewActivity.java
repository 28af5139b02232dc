/*
 * Start screen where the user picks a photo to edit, either from the camera or from a single-image
 * gallery picker, after the three storage and camera permissions are granted. Both paths arrive in
 * onActivityResult, which resizes the image to the screen width and passes it through a static
 * field to SuperPowerActivity before finishing. In parallel, onCreate starts a Parse query whose
 * result file URL is fetched with Volley, and the parsed entries fill alMoreApps, which a
 * four-column grid shows as tappable icons. mCamMode, set by the two buttons, tells
 * onRequestPermissionsResult which action to resume once permissions arrive.
 */
package com.telrania.superpowerseffects.photomontages.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.VolleyLog;
import com.telrania.superpowerseffects.photomontages.Ads.AdmobNativeAds;
import com.telrania.superpowerseffects.photomontages.Ads.NativeListener;
import com.telrania.superpowerseffects.photomontages.R;
import com.telrania.superpowerseffects.photomontages.pojo.AppSettings;
import com.telrania.superpowerseffects.photomontages.utils.ImageFileFilter;
import com.telrania.superpowerseffects.photomontages.utils.MyApplication;
import com.telrania.superpowerseffects.photomontages.utils.ResizeImage;
import com.esafirm.imagepicker.features.ImagePicker;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewActivity extends AppCompatActivity implements Animation.AnimationListener, AdmobNativeAds.NativeListener, NativeListener {
    private static final int CAMERA_PIC_REQUEST = 2;
    public static final String TAG = "StartActivity";
    protected static Uri outputFileUri;
    /**
     * Holds the last resized bitmap from onActivityResult; it is static so it outlives this
     * activity, which finishes right after handing it on.
     */
    public static Bitmap sBitmapResult;
    /**
     * Backing list of the grid adapter, filled only by the JSON response handler; the adapter must
     * be notified after it changes.
     */
    ArrayList<AppSettings> alMoreApps;
    Animation cameraMoveAnimation;
    ImageView camera_button;
    DisplayMetrics displayMetrics;
    ImageView gallery_button;
    RecyclerView.LayoutManager layoutManager;
    /**
     * True after the camera button, false after the gallery button; onRequestPermissionsResult
     * uses it to choose which flow to start.
     */
    boolean mCamMode;
    /**
     * Absolute path of the file the camera app writes into; set before the capture starts and read
     * back in onActivityResult.
     */
    String mCameraPath;
    RelativeLayout mLlAdContainer;
    /**
     * Screen width in pixels, used as the target size when the chosen image is resized.
     */
    int mScreenWidth;
    ResizeImage resizeImage;
    RecyclerView rvMoreApps;
    RvMoreAppsAdapter rvMoreAppsAdapter;
    private Animation slideRight;
    private TextView slide_left;
    private String urlJsonObj;
    /**
     * All three must be granted before either picker starts; the same array is requested from both
     * buttons.
     */
    String[] mPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Creates an empty JPEG in the app's own external pictures directory, named with a timestamp
     * prefix plus the random digits createTempFile adds, and records its path in mCameraPath for
     * onActivityResult.
     */
    private File createImageFile() throws IOException {
        File image = File.createTempFile("JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        mCameraPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Starts the camera only when some app can handle the capture intent and the output file could
     * be created; if either fails nothing happens and the user gets no message.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ignored) {
            }
            if (photoFile != null) {
                // The authority is the package name plus ".provider", so a FileProvider with that
                // authority must cover the pictures directory. Request code 1 is the one
                // onActivityResult checks for camera results.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".provider", photoFile));
                startActivityForResult(takePictureIntent, 1);
            }
        }
    }

    /**
     * Each grid item rotates from -180 to 0 degrees over 500 ms. The delay of 0.1 is a fraction of
     * that duration, so each child starts 50 ms after the previous one, in list order.
     */
    private static LayoutAnimationController getLayoutAnimationController() {
        AnimationSet animationSet = new AnimationSet(true);
        Animation animation = new RotateAnimation(-180.0f, 0.0f);
        animation.setDuration(500);
        animationSet.addAnimation(animation);
        LayoutAnimationController controller = new LayoutAnimationController(animationSet, 0.0f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        controller.setDelay(0.1f);
        controller.willOverlap();
        return controller;
    }

    /**
     * Only a null service, no active network, or an active network that is not connected counts as
     * offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * Fetches the JSON at url through the shared request queue and appends its entries to
     * alMoreApps on the response callback.
     */
    private void makeJsonObjectRequest(String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    Log.d(TAG, response.toString());
                    try {
                        String iconUrlNew = response.getString("iconUrl");
                        String appUrl = response.getString("appUrl");
                        JSONArray promoAdsArray = response.getJSONArray("promoAds");
                        // For each entry, the icon URL is the top-level iconUrl prefix plus the
                        // entry's icon, and the stored app id is the appUrl prefix plus the
                        // entry's appId, which the grid later opens as a link.
                        for (int i = 0; i < promoAdsArray.length(); i++) {
                            AppSettings appSettings = new AppSettings();
                            JSONObject promoAds = promoAdsArray.getJSONObject(i);
                            String appName = promoAds.getString("name");
                            String appIconUrl = promoAds.getString("icon");
                            String appId = promoAds.getString("appId");
                            // Entries with this one app id are skipped and never reach the grid.
                            if (!appId.equals("com.telrania.imageblureffect.background.editor")) {
                                appSettings.setAppName(appName);
                                appSettings.setAppiconImage(iconUrlNew + appIconUrl);
                                appSettings.setAppId(appUrl + appId);
                                alMoreApps.add(appSettings);
                            }
                        }
                        // Notifying after the loop redraws the whole grid at once; the layout
                        // animation is set afterwards so it runs on that redraw.
                        rvMoreAppsAdapter.notifyDataSetChanged();
                        rvMoreApps.setLayoutAnimation(getLayoutAnimationController());
                    } catch (JSONException e) {
                        // A missing key or malformed array in the response only prints a stack
                        // trace, so the grid keeps what it had.
                        e.printStackTrace();
                    }
                }, error -> {
            // Network or server failures show the error message as a toast.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * One scale animation object is started on both buttons, so they animate together.
     */
    private void updateAnim() {
        cameraMoveAnimation = AnimationUtils.loadAnimation(this, R.anim.scale);
        camera_button.startAnimation(cameraMoveAnimation);
        gallery_button.startAnimation(cameraMoveAnimation);
    }

    public boolean hasPermissions(Context context, String... permissions) {
        // Before Android M permissions are granted at install time, so the check passes at once; a
        // null context or array also passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context == null || permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            // One missing permission is enough to return false.
            if (androidx.core.app.ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks up the first AppXML object whose refCode is 535, loading only its two JSON fields, and
     * passes the attached file's URL to makeJsonObjectRequest.
     */
    public void loadMoreApp() {
        try {
            ParseQuery<ParseObject> extractFileQuery = ParseQuery.getQuery("AppXML");
            extractFileQuery.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            extractFileQuery.whereEqualTo("refCode", 535);
            extractFileQuery.getFirstInBackground(
                    (object, e) -> {
                        // A query error, including no matching object, is ignored without any
                        // message.
                        if (e == null) {
                            try {
                                System.out.println("XML FILE:" + object.get("jsonFile"));
                                System.out.println("changeTag:" + object.get("jsonChangeTag"));
                                try {
                                    ParseFile parseFile = (ParseFile) object.get("jsonFile");
                                    // A missing or non-file jsonFile value throws here and ends
                                    // the callback with a toast, so no request is made.
                                    urlJsonObj = parseFile.getUrl();
                                } catch (Exception e2) {
                                    Toast.makeText(PreviewActivity.this, "No File Avail", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                System.out.println("PARSEOBJECTURLLL" + urlJsonObj);
                                makeJsonObjectRequest(urlJsonObj);
                            } catch (IllegalStateException e3) {
                                Toast.makeText(PreviewActivity.this, "No File Avail", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
            );
        } catch (Exception e) {
            // Only exceptions thrown while building or starting the query land here; errors of the
            // background lookup go to the callback.
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * There are two sources. A camera result (request 1, RESULT_OK) uses the stored
     * mCameraPath. A picker result accepted by ImagePicker.shouldHandle replaces it with the first
     * returned image's path.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        String imagePath = null;
        try {
            // A cancelled camera result leaves imagePath null, which ends in the "select image
            // again" toast below.
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    imagePath = mCameraPath;
                }
            }
            // Checked after the camera branch, so when the picker handles the result its first
            // image path wins.
            if (ImagePicker.shouldHandle(requestCode, resultCode, imageReturnedIntent)) {
                try {
                    imagePath = ImagePicker.getImages(imageReturnedIntent).get(0).getPath();
                    File imgFile = new File(imagePath);
                    ImageFileFilter imageFileFilter = new ImageFileFilter(imgFile);
                    // Files the filter rejects stop here with a toast, and the activity stays
                    // open.
                    if (!imageFileFilter.accept(new File(imagePath))) {
                        Toast.makeText(this, "Please Select Only Supported Images", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    // Any failure reading the picker result closes this screen instead of
                    // retrying.
                    finish();
                    Toast.makeText(this, "please select image again", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (imagePath == null) {
                Toast.makeText(this, "please select image again", Toast.LENGTH_SHORT).show();
                return;
            }
            // Scales the image to the screen width; a null result means it could not be decoded,
            // and the user is asked to pick again.
            sBitmapResult = resizeImage.getBitmap(imagePath, mScreenWidth);
            if (sBitmapResult != null) {
                // The bitmap is passed through a static field, not the intent, and this screen
                // finishes so back does not return here.
                SuperPowerActivity.setImageBitmap = sBitmapResult;
                startActivity(new Intent(this, SuperPowerActivity.class));
                finish();
                return;
            }
            Toast.makeText(this, "please select image again", Toast.LENGTH_SHORT).show();
        } catch (Exception e2) {
            finish();
            Toast.makeText(this, "Please Select Image Again", Toast.LENGTH_SHORT).show();
            e2.printStackTrace();
        }
    }

    /**
     * Restarts the slide animation 5 seconds after each run ends; since this activity is that
     * animation's listener, it repeats indefinitely with a 5-second pause.
     */
    public void onAnimationEnd(Animation animation) {
        new Handler().postDelayed(() -> slide_left.startAnimation(slideRight), 5000);
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onBackPressed() {
        // super.onBackPressed is not called, so back only opens this confirmation dialog and never
        // closes the screen by itself.
        final Dialog myCustomDialog = new Dialog(this);
        myCustomDialog.setContentView(R.layout.custom_dialog_back);
        myCustomDialog.setTitle("Warning!");
        // tv_no only dismisses the dialog, and tv_yes finishes the activity.
        TextView back_no = myCustomDialog.findViewById(R.id.tv_no);
        TextView back_yes = myCustomDialog.findViewById(R.id.tv_yes);
        myCustomDialog.show();
        back_no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myCustomDialog.dismiss();
            }
        });
        back_yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myCustomDialog.dismiss();
                finish();
            }
        });
    }

    protected void onCreate(Bundle savedInstanceState) {
        // No-title and fullscreen must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prview);
        // This local instance is stored in the displayMetrics field below, which the grid adapter
        // reads when sizing icons.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mScreenWidth = displayMetrics.widthPixels;
        camera_button = findViewById(R.id.camera_button);
        gallery_button = findViewById(R.id.gallery_button);
        resizeImage = new ResizeImage(this);
        this.displayMetrics = displayMetrics;
        updateAnim();
        slide_left = findViewById(R.id.slide_left);
        slideRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right);
        slideRight.setAnimationListener(this);
        slide_left.startAnimation(slideRight);
        LinearLayout bannerContainer = findViewById(R.id.banner_ad_container_preview);
        new AdmobNativeAds(this, bannerContainer, getResources().getString(R.string.admob_share_native_id), this);
        alMoreApps = new ArrayList<>();
        rvMoreApps = findViewById(R.id.rvMoreApps);
        rvMoreAppsAdapter = new RvMoreAppsAdapter();
        layoutManager = new GridLayoutManager(getApplicationContext(), 4);
        rvMoreApps.setLayoutManager(layoutManager);
        rvMoreApps.setAdapter(rvMoreAppsAdapter);
        // The list request is started regardless of connectivity; the check below only adds a hint
        // toast.
        loadMoreApp();
        if (!isNetworkAvailable()) {
            Toast.makeText(this, "please enable internet for more cool apps", Toast.LENGTH_SHORT).show();
        }
        // Both buttons set mCamMode before the permission check, so a permission prompt can resume
        // the right flow afterwards.
        camera_button.setOnClickListener(view -> {
            mCamMode = true;
            if (!hasPermissions(PreviewActivity.this, mPermissions)) {
                androidx.core.app.ActivityCompat.requestPermissions(PreviewActivity.this, mPermissions, 1);
            } else {
                dispatchTakePictureIntent();
            }
        });
        gallery_button.setOnClickListener(view -> {
            mCamMode = false;
            if (!hasPermissions(PreviewActivity.this, mPermissions)) {
                androidx.core.app.ActivityCompat.requestPermissions(PreviewActivity.this, mPermissions, 1);
            } else {
                previewGallery();
            }
        });
    }

    /**
     * Both native ad callbacks hide the splascreen view once an ad has loaded.
     */
    public void onNativeAdLoaded() {
        findViewById(R.id.splascreen).setVisibility(View.GONE);
    }

    public void onNativeAdLoadedNew() {
        findViewById(R.id.splascreen).setVisibility(View.GONE);
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * The request code and grant results are ignored; all three permissions are re-checked, and if
     * any is still denied nothing starts.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (hasPermissions(this, mPermissions)) {
            if (mCamMode) {
                dispatchTakePictureIntent();
            } else {
                previewGallery();
            }
        }
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Asks for exactly one image, browsed by folder, without the picker's own camera tile.
     */
    public void previewGallery() {
        // The picked image comes back through onActivityResult, where ImagePicker.shouldHandle
        // recognises the result.
        ImagePicker.create(this).showCamera(false).folderMode(true).single().start();
    }

    /**
     * Binds alMoreApps to rows of app_row_layout; each row shows an app's name and icon and opens
     * its stored link when tapped.
     */
    public class RvMoreAppsAdapter extends RecyclerView.Adapter<RvMoreAppsAdapter.ViewHolder> {
        public int getItemCount() {
            return alMoreApps.size();
        }

        public void onBindViewHolder(final ViewHolder holder, int i) {
            // A negative adapter position means the holder is no longer bound to a row, so it is
            // left untouched.
            if (holder.getAdapterPosition() >= 0) {
                // Each icon is a square a quarter of the screen width minus 30 px. On a 1080 px
                // screen that is 270 - 30 = 240 px, centred.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((displayMetrics.widthPixels / 4) - 30, (displayMetrics.widthPixels / 4) - 30);
                layoutParams.gravity = Gravity.CENTER;
                holder.ivIconMoreApps.setLayoutParams(layoutParams);
                if (alMoreApps.size() > 0) {
                    holder.btNameMoreApps.setText(alMoreApps.get(i).getAppName());
                    // Picasso loads the icon from the combined URL asynchronously into the row's
                    // image view.
                    Picasso.with(PreviewActivity.this).load(alMoreApps.get(i).getAppiconImage()).into(holder.ivIconMoreApps);
                    holder.ivIconMoreApps.setOnClickListener(view -> {
                        // The position is read when the tap happens, not captured at bind time, so
                        // the link matches the row currently shown. The stored id is the full link
                        // built in makeJsonObjectRequest.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(alMoreApps.get(holder.getAdapterPosition()).getAppId()));
                        startActivity(intent);
                    });
                }
            }
        }

        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The row is inflated with the parent for its layout params but not attached, because
            // RecyclerView adds it itself.
            View inflatedView = getLayoutInflater().inflate(R.layout.app_row_layout, viewGroup, false);
            return new ViewHolder(inflatedView);
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView ivIconMoreApps;
            TextView btNameMoreApps;

            ViewHolder(View itemView) {
                super(itemView);
                ivIconMoreApps = itemView.findViewById(R.id.app_icon_imageview);
                btNameMoreApps = itemView.findViewById(R.id.appname_textView);
            }
        }
    }
}
