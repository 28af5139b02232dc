/*
 * Builds a home screen with a horizontally snapping banner carousel, a four-column grid of
 * promoted apps and, on back press, an exit dialog that lists more apps. Each list is filled in
 * two stages: a Parse query on the AppXML class, filtered by a refCode value, yields a ParseFile
 * whose URL is then fetched as JSON through Volley, parsed into POJOs and appended to the list
 * that an adapter reads. onCreate has to create the lists, adapters and the exit Dialog before it
 * starts the loaders, because their callbacks write into those fields. A Timer drives the carousel
 * by posting to a main-thread Handler every two seconds until onDestroy cancels it. Tapping the
 * hero image shows an ad dialog when the device is online and opens PreviewActivity once that
 * dialog closes, or opens PreviewActivity straight away when offline.
 */
package com.telrania.superpowerseffects.photomontages.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.VolleyLog;
import com.telrania.superpowerseffects.photomontages.R;
import com.telrania.superpowerseffects.photomontages.pojo.AppSettings;
import com.telrania.superpowerseffects.photomontages.pojo.BannerPOJO;
import com.telrania.superpowerseffects.photomontages.pojo.PlayStorePOJO;
import com.telrania.superpowerseffects.photomontages.utils.Addialogstart;
import com.telrania.superpowerseffects.photomontages.utils.LinePagerIndicatorDecoration;
import com.telrania.superpowerseffects.photomontages.utils.MyApplication;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements Animation.AnimationListener {

    RVBannerAdapter rvBannerAdapter;
    /**
     * rvExit is only looked up inside onBackPressed, because it lives in the exit dialog's layout
     * rather than in the activity's own layout.
     */
    RecyclerView rvBanner, rvExit, rvMoreApps;

    ImageView ivHeroes;
    LinearLayoutManager linearLayoutManager;
    /**
     * Static, so it keeps the width in pixels set by the most recent onCreate of any instance.
     */
    public static int screenWidth;
    Handler mHandler;
    ArrayList<BannerPOJO> alBanner;
    ArrayList<AppSettings> alExitApps, alMoreApps;
    RvExitAdapter rvExitAdapter;
    RvMoreAppsAdapter rvMoreAppsAdapter;
    /**
     * Set by the loadMoreApp callback to the URL of the JSON file that feeds the more-apps grid.
     */
    private String urlJsonObj;
    /**
     * Each of these is written by one loader callback: ad apps by loadPlayStoreItem, exit apps by
     * moreApps, banners by loadBanners. If the ParseFile lookup fails, the field keeps its earlier
     * value.
     */
    String urlJsonObjAdApps, urlJsonObjExitApps, urlJsonObjBanners;
    /**
     * Set to the size of al_timerButtons after each successful store-ads parse.
     */
    int al_size;
    /**
     * Appended to by makeJsonObjectRequestForPLStore and never cleared, so every response adds to
     * the entries already present.
     */
    ArrayList<PlayStorePOJO> al_timerButtons;
    Button btOk, btCancel;
    /**
     * Created once in onCreate and reused on every back press; onBackPressed sets its content view
     * again each time.
     */
    Dialog exitDialog;
    RelativeLayout buttonll;

    public static final String TAG = "MainActivity";
    RecyclerView.LayoutManager layoutManager;

    /**
     * Request code passed to requestPermissions together with the whole PERMISSIONS array, so a
     * single system prompt sequence covers storage and camera access.
     */
    int PERMISSION_ALL = 1;
    String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Filled in onCreate and read by RvMoreAppsAdapter to size each grid icon to a quarter of the
     * screen width.
     */
    DisplayMetrics displayMetrics;

    private Addialogstart mAddialogstart;
    int count = 0;

    TextView slide_left;
    Animation slideRight;
    int pos = 0;
    /**
     * Index of the banner the carousel timer last scrolled to; the timer's Update runnable
     * increments it and wraps it back to 0.
     */
    int currentPage = 0;
    /**
     * Created in onCreate and cancelled in onDestroy, so onDestroy depends on onCreate having run
     * first.
     */
    Timer timer;

    /**
     * Returns true below API 23, when context or permissions is null, or when the array is empty.
     * Otherwise it returns false at the first permission that is not granted. Example: with camera
     * granted but storage denied, the loop stops at WRITE_EXTERNAL_STORAGE and returns false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * The activity registers itself as the listener for slideRight, so each time the animation
     * finishes it is started again after the delay, making the text slide in forever at intervals
     * of the animation's length plus 5000 ms.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // Restart the slide animation after a 5 second pause
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                slide_left.startAnimation(slideRight);
            }
        }, 5000);
    }

    /**
     * Reports true only when a ConnectivityManager exists and its active network is present and
     * connected. If the system returns no manager or no active network, the result is false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
        return isConnected;
    }

    private void makeJsonObjectRequest(String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                url, null,
                response -> {
                    Log.d(TAG, response.toString());
                    try {
                        String imageUrl = response.getString("imageUrl");
                        JSONObject promoPackagesObject = response.getJSONObject("promoPackages");
                        JSONArray packagesArray = promoPackagesObject.getJSONArray("packages");

                        for (int i = 0; i < packagesArray.length(); i++) {
                            BannerPOJO pojo = new BannerPOJO();

                            JSONObject packageObject = packagesArray.getJSONObject(i);
                            // Packages without a packageId, and the single hard-coded package id,
                            // are left out of the carousel entirely.
                            if (packageObject.has("packageId") && !packageObject.getString("packageId").equals("com.telrania.imageblureffect.background.editor")) {
                                if (packageObject.has("imageNew"))
                                    pojo.setImageNew(imageUrl + packageObject.getString("imageNew"));
                                if (packageObject.has("promoApp"))
                                    pojo.setPromoApp(packageObject.getString("promoApp"));
                                if (packageObject.has("refCode"))
                                    pojo.setRefCode(packageObject.getString("refCode"));
                                if (packageObject.has("icon"))
                                    pojo.setIcon(imageUrl + packageObject.getString("icon"));
                                if (packageObject.has("cta"))
                                    pojo.setCta(packageObject.getString("cta"));
                                if (packageObject.has("version"))
                                    pojo.setVersion(packageObject.getString("version"));
                                if (packageObject.has("packageDesc"))
                                    pojo.setPackageDesc(packageObject.getString("packageDesc"));
                                if (packageObject.has("packageId"))
                                    pojo.setPackageId(packageObject.getString("packageId"));
                                if (packageObject.has("packageName"))
                                    pojo.setPackageName(packageObject.getString("packageName"));
                                if (packageObject.has("framesType"))
                                    pojo.setFrameType(packageObject.getString("framesType"));
                                alBanner.add(pojo);
                            }
                        }
                        // Done once after the loop so the carousel redraws a single time for the
                        // whole batch, not once per banner.
                        rvBannerAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> VolleyLog.d(TAG, "Error: " + error.getMessage()));

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Parses {iconUrl, appUrl, promoAds:[{name, icon, appId}]} into al_timerButtons. All three
     * entry keys are required: one missing key throws, ends the loop and leaves al_size at its
     * previous value. The POJO keeps appUrl + appId as its link and the bare appId as its package.
     */
    private void makeJsonObjectRequestForPLStore(String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                url, null,
                response -> {
                    Log.d(TAG, response.toString());
                    try {
                        // PLStore Ads
                        String iconUrl = response.getString("iconUrl");
                        String appUrl = response.getString("appUrl");
                        JSONArray promoAds = response.getJSONArray("promoAds");
                        for (int i = 0; i < promoAds.length(); i++) {
                            PlayStorePOJO pojo = new PlayStorePOJO();
                            JSONObject ads = promoAds.getJSONObject(i);
                            String name = ads.getString("name");
                            String icon = ads.getString("icon");
                            String appId = ads.getString("appId");
                            pojo.setName(name);
                            pojo.setIcon(iconUrl + icon);
                            pojo.setAppId(appUrl + appId);

                            pojo.setPackageAp(appId);
                            al_timerButtons.add(pojo);
                        }
                        al_size = al_timerButtons.size();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> VolleyLog.d(TAG, "Error: " + error.getMessage()));

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Fills alExitApps, which feeds the exit dialog, from the same promoAds format. It clears the
     * list first, so a refetch replaces the entries instead of adding to them. It notifies no
     * adapter, because onBackPressed builds a new RvExitAdapter each time and that adapter reads
     * the list as it is at that moment.
     */
    private void makeJsonObjectRequestMoreApps(String url) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                url, null,
                response -> {
                    Log.d(TAG, response.toString());

                    try {
                        if (alExitApps.size() > 0)
                            alExitApps.clear();
                        String iconUrl = response.getString("iconUrl");
                        String appUrl = response.getString("appUrl");
                        JSONArray promoAds = response.getJSONArray("promoAds");
                        for (int i = 0; i < promoAds.length(); i++) {
                            AppSettings appSettingsPOJO = new AppSettings();
                            JSONObject ads = promoAds.getJSONObject(i);
                            String name = ads.getString("name");
                            String icon = ads.getString("icon");
                            String appId = ads.getString("appId");
                            // Skips the same hard-coded package id as the banner parser, so that
                            // package never appears in the exit grid either.
                            if (!appId.equals("com.telrania.imageblureffect.background.editor")) {
                                appSettingsPOJO.setAppName(name);
                                appSettingsPOJO.setAppiconImage(iconUrl + icon);
                                appSettingsPOJO.setAppId(appUrl + appId);
                                alExitApps.add(appSettingsPOJO);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> VolleyLog.d(TAG, "Error: " + error.getMessage()));

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Fills alMoreApps for the grid from the promoAds format, skipping the hard-coded id. Unlike
     * the exit-app parser it appends without clearing. Unlike the other three requests, a network
     * error here also shows the error message in a toast.
     */
    private void newmakeJsonObjectRequest(String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                url, null,
                response -> {
                    Log.d(TAG, response.toString());
                    try {
                        String iconUrl = response.getString("iconUrl");
                        String appUrl = response.getString("appUrl");
                        JSONArray promoAds = response.getJSONArray("promoAds");
                        for (int i = 0; i < promoAds.length(); i++) {
                            AppSettings pojo = new AppSettings();
                            JSONObject ads = promoAds.getJSONObject(i);
                            String name = ads.getString("name");
                            String icon = ads.getString("icon");
                            String appId = ads.getString("appId");
                            if (!appId.equals("com.telrania.imageblureffect.background.editor")) {
                                pojo.setAppName(name);
                                pojo.setAppiconImage(iconUrl + icon);
                                pojo.setAppId(appUrl + appId);
                                alMoreApps.add(pojo);
                            }
                        }
                        rvMoreAppsAdapter.notifyDataSetChanged();
                        // The layout animation runs on the grid's next layout pass, so the newly
                        // notified items rotate into place one after another.
                        rvMoreApps.setLayoutAnimation(getLayoutAnimationController());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    VolleyLog.d(TAG, "Error: " + error.getMessage());
                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Looks up the first AppXML row whose refCode equals 1357, takes the URL of its jsonFile, and
     * passes it to makeJsonObjectRequest to fill the banner carousel. Only the two selected keys
     * are fetched from the row.
     */
    public void loadBanners() {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList(
                    "jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", 1357);
            // A non-null parseException is ignored without any message. The outer catch only
            // covers exceptions thrown while building and starting the query, not those inside
            // this callback.
            query.getFirstInBackground((parseObject, parseException) -> {
                if (parseException == null) {
                    try {
                        System.out.println("XML FILE:" + parseObject.get("jsonFile"));
                        System.out.println("changeTag:" + parseObject.get("jsonChangeTag"));
                        try {
                            // A missing or non-ParseFile jsonFile throws here; the exception is
                            // caught and reported with a toast, and the method goes on to the
                            // request with whatever URL the field already held.
                            urlJsonObjBanners = ((ParseFile) parseObject.get("jsonFile")).getUrl();
                        } catch (Exception e) {
                            Toast.makeText(MainActivity.this, "No File Avail",
                                    Toast.LENGTH_SHORT).show();
                        }
                        // The JSON download is started only when a network is connected at the
                        // moment the query result arrives.
                        if (isNetworkAvailable())
                            makeJsonObjectRequest(urlJsonObjBanners);
                    } catch (IllegalStateException e) {
                        Toast.makeText(MainActivity.this, "No File Avail",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
            Toast.makeText(this,
                    "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same two-stage lookup as loadBanners, but with refCode 535, writing urlJsonObj and feeding
     * the more-apps grid. There is no connectivity check before the Volley request; a failed
     * download is reported by that request's error toast.
     */
    public void loadMoreApp() {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList(
                    "jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", 535);
            query.getFirstInBackground((parseObject, parseException) -> {
                if (parseException == null) {
                    try {
                        System.out.println("XML FILE:" + parseObject.get("jsonFile"));
                        System.out.println("changeTag:" + parseObject.get("jsonChangeTag"));
                        try {
                            urlJsonObj = ((ParseFile) parseObject.get("jsonFile")).getUrl();
                        } catch (Exception e) {
                            Toast.makeText(MainActivity.this, "No File Avail",
                                    Toast.LENGTH_SHORT).show();
                        }
                        System.out.println("PARSEOBJECTURLLL" + urlJsonObj);
                        newmakeJsonObjectRequest(urlJsonObj);
                    } catch (IllegalStateException e) {
                        Toast.makeText(MainActivity.this, "No File Avail",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
            Toast.makeText(this,
                    "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses refCode 1683 to load the store-ad entries. Unlike loadBanners, a missing file or an
     * IllegalStateException is swallowed without a toast, so a failure here leaves al_timerButtons
     * unchanged and gives no sign to the user.
     */
    public void loadPlayStoreItem() {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList(
                    "jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", 1683);
            query.getFirstInBackground((parseObject, parseException) -> {
                if (parseException == null) {
                    try {
                        System.out.println("XML FILE:" + parseObject.get("jsonFile"));
                        System.out.println("changeTag:" + parseObject.get("jsonChangeTag"));
                        try {
                            urlJsonObjAdApps = ((ParseFile) parseObject.get("jsonFile")).getUrl();
                        } catch (Exception e) {
                        }
                        if (isNetworkAvailable())
                            makeJsonObjectRequestForPLStore(urlJsonObjAdApps);

                    } catch (IllegalStateException e) {
                    }
                }
            });

        } catch (Exception e) {
            Toast.makeText(this,
                    "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses refCode 1830 to fill the exit-dialog list through makeJsonObjectRequestMoreApps.
     * Failures are swallowed silently, and the request is made without checking connectivity.
     */
    public void moreApps() {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList(
                    "jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", 1830);
            query.getFirstInBackground((parseObject, parseException) -> {
                if (parseException == null) {
                    try {
                        System.out.println("XML FILE:" + parseObject.get("jsonFile"));
                        System.out.println("changeTag:" + parseObject.get("jsonChangeTag"));
                        try {
                            urlJsonObjExitApps = ((ParseFile) parseObject.get("jsonFile")).getUrl();
                        } catch (Exception e) {
                        }

                        makeJsonObjectRequestMoreApps(urlJsonObjExitApps);
                    } catch (IllegalStateException e) {
                    }
                }
            });

        } catch (Exception e) {
            Toast.makeText(this,
                    "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds alExitApps into the exit dialog's grid cells: name, icon loaded by Picasso, and a
     * click that opens the stored appUrl + appId link with ACTION_VIEW.
     */
    public class RvExitAdapter extends RecyclerView.Adapter<RvExitAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.exit_grid, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (alExitApps.size() > 0) {
                holder.tv_exit.setText(alExitApps.get(position).getAppName());
                Picasso.with(MainActivity.this).load(alExitApps.get(position).getAppiconImage()).into(holder.iv_exit);
                holder.ll_exit.setOnClickListener(view -> {
                    // The position is read when the click happens, not when the view is bound, so
                    // a recycled holder opens the app it currently shows.
                    String mAppId = alExitApps.get(holder.getAdapterPosition()).getAppId();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAppId));
                    startActivity(intent);
                });
            }
        }

        @Override
        public int getItemCount() {
            return alExitApps.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView iv_exit;
            TextView tv_exit;
            LinearLayout ll_exit;

            ViewHolder(View itemView) {
                super(itemView);
                iv_exit = (ImageView) itemView.findViewById(R.id.iv_exit);
                tv_exit = (TextView) itemView.findViewById(R.id.tv_exit);
                ll_exit = (LinearLayout) itemView.findViewById(R.id.ll_exit);
            }
        }


    }

    /**
     * Shows the custom grid dialog only when online and the exit list has at least one entry;
     * otherwise a plain yes/no dialog is shown. Both dialogs are non-cancelable, so only their
     * buttons close them, and the activity finishes only on OK or Yes.
     */
    @Override
    public void onBackPressed() {
        if (isNetworkAvailable() && alExitApps.size() > 0) {
            exitDialog.setContentView(R.layout.custom_exit);
            exitDialog.setCancelable(false);
            rvExit = (RecyclerView) exitDialog.findViewById(R.id.rvExit);
            btCancel = (Button) exitDialog.findViewById(R.id.bt_cancel);
            btOk = (Button) exitDialog.findViewById(R.id.bt_ok);

            btOk.setOnClickListener(view -> {
                exitDialog.dismiss();
                finish();
            });
            btCancel.setOnClickListener(view -> exitDialog.dismiss());
            // A fresh adapter and a three-column grid are attached on every back press, because
            // setContentView above replaced the dialog's views. This also overwrites the shared
            // layoutManager field, while rvMoreApps keeps the four-column manager it was given in
            // onCreate.
            rvExitAdapter = new RvExitAdapter();
            layoutManager = new GridLayoutManager(getApplicationContext(), 3);
            rvExit.setAdapter(rvExitAdapter);
            rvExit.setLayoutManager(layoutManager);
            rvExitAdapter.notifyDataSetChanged();
            exitDialog.show();
        } else {
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                    .setTitle("Exit!")
                    .setIcon(R.mipmap.ic_launcher)
                    .setMessage("Do you really want to exit?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", (dialog, which) -> {
                        finish();
                    })
                    .setNegativeButton("No", (dialog, which) -> {
                        dialog.cancel();
                    })
                    .create()
                    .show();


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the carousel timer thread so it no longer posts scroll steps for a destroyed
        // activity.
        timer.cancel();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posting to the view defers the scroll until after layout, so fullScroll sees the
        // measured content. Because this is in onStart, each return to the activity scrolls the
        // page back to the top.
        findViewById(R.id.mainnestedview).post(new Runnable() {
            @Override
            public void run() {
                NestedScrollView n = (NestedScrollView) findViewById(R.id.mainnestedview);
                n.fullScroll(NestedScrollView.FOCUS_UP);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Binds alMoreApps into the four-column grid; tapping an icon opens its appUrl + appId link
     * with ACTION_VIEW.
     */
    public class RvMoreAppsAdapter extends RecyclerView.Adapter<RvMoreAppsAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = getLayoutInflater().inflate(R.layout.app_row_layout, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (holder.getAdapterPosition() >= 0) {

                // Square icon side = width / 4 - 30 pixels, for example 1080 / 4 - 30 = 240 px, so
                // four icons with margins fit across the four-column grid.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(displayMetrics.widthPixels / 4 - 30, displayMetrics.widthPixels / 4 - 30);
                params.gravity = Gravity.CENTER;
                holder.ivIconMoreApps.setLayoutParams(params);
                if (alMoreApps.size() > 0) {
                    holder.btNameMoreApps.setText(alMoreApps.get(position).getAppName());
                    Picasso.with(MainActivity.this).load(alMoreApps.get(position).getAppiconImage()).into(holder.ivIconMoreApps);

                    holder.ivIconMoreApps.setOnClickListener(view -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(alMoreApps.get(holder.getAdapterPosition()).getAppId()));
                        startActivity(intent);
                    });
                }

            }
        }

        @Override
        public int getItemCount() {
            return alMoreApps.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView ivIconMoreApps;
            TextView btNameMoreApps;

            ViewHolder(View itemView) {
                super(itemView);
                ivIconMoreApps = (ImageView) itemView.findViewById(R.id.app_icon_imageview);
                btNameMoreApps = (TextView) itemView.findViewById(R.id.appname_textView);
            }
        }
    }

    /**
     * Each grid child rotates from -180 to 0 degrees around its top-left corner over 500 ms. With
     * a delay of 0.1 and normal order, every child starts 0.1 × 500 = 50 ms after the previous
     * one, for example the fourth child starts at 150 ms.
     */
    private static LayoutAnimationController getLayoutAnimationController() {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new RotateAnimation(-180, 0);
        animation.setDuration(500);
        set.addAnimation(animation);

        LayoutAnimationController controller =
                new LayoutAnimationController(set, 0);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        controller.setDelay(0.1f);
        controller.willOverlap();
        return controller;
    }

    /**
     * Binds each BannerPOJO's description, its icon and its large image. Both the whole banner and
     * its button open the store page for the package, and only when promoApp is exactly "1"; for
     * any other value, clicks do nothing.
     */
    public class RVBannerAdapter extends RecyclerView.Adapter<RVBannerAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.ad_banner_layout, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            if (alBanner.size() > 0)
                if (holder.getAdapterPosition() >= 0) {
                    holder.package_desc.setText(alBanner.get(holder.getAdapterPosition()).getPackageDesc());
                    Picasso.with(MainActivity.this).load(alBanner.get(holder.getAdapterPosition()).getIcon()).into(holder.icon);
                    Picasso.with(MainActivity.this).load(alBanner.get(holder.getAdapterPosition()).getImageNew()).into(holder.app_icon);
                    holder.banner_layout.setOnClickListener(view -> {
                        if (alBanner.get(holder.getAdapterPosition()).getPromoApp().equals("1")) {

                            // The store link is built from the bare packageId, unlike the other
                            // lists, whose POJOs already store a full link.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + alBanner.get(holder.getAdapterPosition()).getPackageId() + "&hl=en")));
                        }
                    });
                    holder.bt_banner.setOnClickListener(view -> {
                        if (alBanner.get(holder.getAdapterPosition()).getPromoApp().equals("1")) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + alBanner.get(holder.getAdapterPosition()).getPackageId() + "&hl=en")));
                        }
                    });
                }
        }

        @Override
        public int getItemCount() {
            return alBanner.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout banner_layout;
            ImageView app_icon, icon;
            TextView package_desc;
            Button bt_banner;

            ViewHolder(View itemView) {
                super(itemView);

                banner_layout = (LinearLayout) itemView.findViewById(R.id.banner_layout);
                app_icon = (ImageView) itemView.findViewById(R.id.banner_icon_imageview);
                icon = (ImageView) itemView.findViewById(R.id.icon);
                package_desc = (TextView) itemView.findViewById(R.id.packageDesc);
                bt_banner = (Button) itemView.findViewById(R.id.cta);
            }
        }
    }

    /**
     * Sets up views, adapters and lists, then starts the three Parse loaders, the carousel timer
     * and the looping text animation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, and the framework throws if this
        // order is reversed, so the window flags are applied first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);

        // The permission request is fired and onCreate carries on without waiting for the answer.
        if (!hasPermissions(MainActivity.this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);

        }
        displayMetrics = new DisplayMetrics();
        mAddialogstart = new Addialogstart(MainActivity.this);

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        buttonll = (RelativeLayout) findViewById(R.id.buttonll);
        // A second DisplayMetrics is filled from the same display only to read screenWidth;
        // displayMetrics above is kept for the grid adapter.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        int GridViewHeight = screenWidth / 2;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth, GridViewHeight);
        ivHeroes = (ImageView) findViewById(R.id.ivheroes);
        alBanner = new ArrayList<>();
        rvBanner = (RecyclerView) findViewById(R.id.rvBanner);
        rvBannerAdapter = new RVBannerAdapter();
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvBanner.setLayoutManager(linearLayoutManager);
        rvBanner.setAdapter(rvBannerAdapter);

        rvBanner.addItemDecoration(new LinePagerIndicatorDecoration());
        // PagerSnapHelper makes each fling or scroll settle on a single banner, which the timer's
        // one-step scrolling also relies on.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(rvBanner);

        alMoreApps = new ArrayList<>();
        // loadMoreApp only starts a background query; the rvMoreAppsAdapter its result handler
        // touches is assigned just below.
        loadMoreApp();
        rvMoreApps = (RecyclerView) findViewById(R.id.rvMoreApps);
        rvMoreAppsAdapter = new RvMoreAppsAdapter();
        layoutManager = new GridLayoutManager(getApplicationContext(), 4);
        rvMoreApps.setLayoutManager(layoutManager);
        rvMoreApps.setAdapter(rvMoreAppsAdapter);

        // Auto-advances the banner list, wrapping back to the first item
        final Handler handler = new Handler();
        // With three banners, successive ticks move currentPage 1, 2, then back to 0. With an
        // empty list, every tick resets currentPage to 0 and scrolls to position 0.
        final Runnable Update = () -> {

            currentPage++;
            if (currentPage >= alBanner.size()) {
                currentPage = 0;
            }
            rvBanner.smoothScrollToPosition(currentPage);
        };

        // The first tick comes 500 ms after onCreate, then one every 2000 ms until onDestroy.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the scroll is posted to the
                // main-thread handler, because views may only be touched from that thread.
                handler.post(Update);
            }
        }, 500, 2000);

        // These are created before moreApps and loadPlayStoreItem start, since their callbacks
        // append to them, and before any back press can read alExitApps.
        alExitApps = new ArrayList<>();
        al_timerButtons = new ArrayList<>();
        exitDialog = new Dialog(this);
        loadBanners();
        moreApps();
        loadPlayStoreItem();
        // The loaders above still run when offline; this toast only tells the user that the
        // promoted lists will stay empty.
        if (!isNetworkAvailable()) {
            Toast.makeText(this, "please enable internet for more cool apps", Toast.LENGTH_SHORT).show();

        }

        slide_left = (TextView) findViewById(R.id.slide_left);
        slideRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right);
        slideRight.setAnimationListener(this);

        // Starts the loop that onAnimationEnd keeps restarting.
        slide_left.startAnimation(slideRight);

        ivHeroes.setOnClickListener(v -> showad());
    }

    /**
     * Registers the dismiss listener before showing the ad dialog, so closing that dialog always
     * leads on to PreviewActivity. When offline the dialog is skipped and PreviewActivity opens
     * straight away, so the preview screen is reached either way.
     */
    public void showad() {

        mAddialogstart.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Intent i = new Intent(MainActivity.this, PreviewActivity.class);
                startActivity(i);
            }
        });

        if (isNetworkAvailable())
            mAddialogstart.show();
        else {
            Intent i = new Intent(MainActivity.this, PreviewActivity.class);
            startActivity(i);
        }

    }
}
