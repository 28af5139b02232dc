/*
 * Shows the finished photo screen: onCreate watermarks the static sharebitmap, which must already
 * hold the image, and saves it as a JPEG under a random name, then wires buttons that save it
 * again as image.jpg and hand it to Facebook, Instagram or a system chooser. Two promo lists load
 * in the background. JsonClass calls loadBanners, whose Parse query (refCode 1357) yields a JSON
 * URL for makeJsonObjectRequest, which fills al_banner. loadMoreApp (refCode 1831) feeds
 * newmakeJsonObjectRequest, which fills alMoreApps. Both loaders write the shared urlJsonObj
 * field. The field timer auto-scrolls the banners from onCreate to onDestroy, and animationTimer
 * shakes the store icon from onResume to onPause.
 */
package com.telrania.superpowerseffects.photomontages.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.VolleyError;
import com.telrania.superpowerseffects.photomontages.Ads.AdmobNativeAds;
import com.telrania.superpowerseffects.photomontages.Ads.NativeListener;
import com.telrania.superpowerseffects.photomontages.R;
import com.telrania.superpowerseffects.photomontages.pojo.AppSettings;
import com.telrania.superpowerseffects.photomontages.pojo.BannerPOJO;
import com.telrania.superpowerseffects.photomontages.utils.MyApplication;
import com.facebook.share.ShareApi;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the animation listener for slideRight, so onAnimationEnd can restart it in a loop, and
 * as the listener for the native ad loader, whose two callbacks are empty.
 */
public class FinalActivity extends AppCompatActivity implements Animation.AnimationListener, AdmobNativeAds.NativeListener, NativeListener {

    ImageView ivMore;


    ArrayList<AppSettings> alMoreApps;
    RecyclerView.LayoutManager layoutManager;
    LinearLayoutManager linearLayoutManager;
    RecyclerView rvMoreApps;
    RvMoreAppsAdapter rvMoreAppsAdapter;
    String urlJsonObj;
    DisplayMetrics displayMetrics;
    /**
     * moreAppAnimation is reloaded on each shake tick, while slideRight is loaded once in onCreate
     * and reused by every restart.
     */
    Animation moreAppAnimation, slideRight;
    TextView slide_left;
    private LinearLayout mRLAdContainer;
    private AdmobNativeAds mAdmobNativeAds;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    LinearLayout llFacebook, llInstagram, llShare, llMore;
    TextView tvSavedToGallery;
    /**
     * Appended to by the Volley response in makeJsonObjectRequest, and read by RV_banner_adapter
     * and by the Update runnable, which wraps currentPage against its size.
     */
    ArrayList<BannerPOJO> al_banner;
    /**
     * Sent as EXTRA_SUBJECT or the "sms/body" extra of the share intents, and not used to build
     * the save path, which SaveImage builds on its own.
     */
    String filaname = "/SuperPowerVFX";

    JsonClass jsonClass;

    String shareImageFileName;
    File savedFile;

    /**
     * Static, so it is set before this activity starts. onCreate replaces it with the watermarked
     * copy, and every share handler saves this same bitmap.
     */
    public static Bitmap sharebitmap;
    RecyclerView recyclerView;
    RV_banner_adapter rv_banner_adapter;
    NestedScrollView parent;
    int currentPage = 0;
    /**
     * timer is created in onCreate and cancelled in onDestroy. animationTimer is created in each
     * onResume and cancelled in each onPause, so a new one exists for each visible period.
     */
    Timer timer, animationTimer;

    /**
     * Copies src onto a new bitmap of the same size and config, then draws the watermark drawable
     * scaled to 80x20 px into the bottom-right corner. For a 1080x1920 image the mark covers x
     * 1000 to 1080 and y 1900 to 1920. Any exception, including a null src, returns src unchanged,
     * so a null input comes back as null.
     */
    private Bitmap addWaterMark(Bitmap src) {
        try {
            int w = src.getWidth();
            int h = src.getHeight();
            Bitmap result = Bitmap.createBitmap(w, h, src.getConfig());
            Canvas canvas = new Canvas(result);
            Bitmap scaleWaterMask;
            Bitmap watermark;
            canvas.drawBitmap(src, 0, 0, null);
            watermark = BitmapFactory.decodeResource(this.getResources(), R.drawable.watermarkfront);
            scaleWaterMask = Bitmap.createScaledBitmap(watermark, 80, 20, false);
            canvas.drawBitmap(scaleWaterMask, w - 80, h - 20, null);

            return result;
        } catch (NullPointerException en) {
            en.printStackTrace();
            return src;
        } catch (Exception e) {
            e.printStackTrace();
            return src;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent. Any other
     * RuntimeException is also reported as not installed, so a false result does not tell the two
     * cases apart.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager packageManager = getPackageManager();
        boolean installed;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        } catch (RuntimeException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Each child of the list rotates from -180 to 0 degrees over 500 ms. A delay of 0.1 of that
     * duration means each child starts 50 ms after the one before it, in index order.
     */
    private static LayoutAnimationController getLayoutAnimationController() {
        AnimationSet animationSet = new AnimationSet(true);
        Animation rotateAnimation = new RotateAnimation(-180.0F, 0.0F);
        rotateAnimation.setDuration(500L);
        animationSet.addAnimation(rotateAnimation);
        LayoutAnimationController layoutAnimationController = new LayoutAnimationController(animationSet, 0.0F);
        layoutAnimationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
        layoutAnimationController.setDelay(0.1F);
        layoutAnimationController.willOverlap();
        return layoutAnimationController;
    }

    /**
     * Returns true only when there is an active network that reports itself as connected. It does
     * not probe whether any server can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    private void makeJsonObjectRequest(String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            try {
                String imageUrl = response.getString("imageUrl");
                JSONObject promoPackages = response.getJSONObject("promoPackages");
                JSONArray jsonArray = promoPackages.getJSONArray("packages");

                System.out.println("LLLLLLL" + jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {

                    BannerPOJO bannerPOJO = new BannerPOJO();
                    JSONObject banner = jsonArray.getJSONObject(i);

                    // Entries without packageId, or with the one hard-coded excluded id, are
                    // skipped whole, so the has("packageId") check further down is always true
                    // when it runs.
                    if (banner.has("packageId") && !banner.getString("packageId").equals("com.telrania.imageblureffect.background.editor")) {
                        if (banner.has("imageNew")) {
                            String imageNew = banner.getString("imageNew");
                            bannerPOJO.setImageNew(imageUrl + imageNew);
                        }
                        if (banner.has("promoApp")) {
                            bannerPOJO.setPromoApp(banner.getString("promoApp"));
                        }
                        if (banner.has("refCode")) {
                            bannerPOJO.setRefCode(banner.getString("refCode"));
                        }
                        if (banner.has("icon")) {
                            String icon = banner.getString("icon");
                            bannerPOJO.setIcon(imageUrl + icon);
                        }
                        if (banner.has("cta")) {
                            bannerPOJO.setCta(banner.getString("cta"));
                        }
                        if (banner.has("version")) {
                            bannerPOJO.setVersion(banner.getString("version"));
                        }
                        if (banner.has("packageDesc")) {
                            bannerPOJO.setPackageDesc(banner.getString("packageDesc"));
                        }
                        if (banner.has("packageId")) {
                            bannerPOJO.setPackageId(banner.getString("packageId"));
                        }
                        if (banner.has("packageName")) {
                            bannerPOJO.setPackageName(banner.getString("packageName"));
                        }
                        if (banner.has("framesType")) {
                            bannerPOJO.setFrameType(banner.getString("framesType"));
                        }
                        al_banner.add(bannerPOJO);
                    }

                }
                // Volley delivers responses on the main thread, so the list can be changed and the
                // adapter notified here directly.
                rv_banner_adapter.notifyDataSetChanged();

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }, (VolleyError error) -> {
        });
        // The request goes on the request queue that the application singleton shares.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Parses the more-apps JSON: iconUrl prefixes each icon, and appUrl prefixes each appId to
     * form the link that a tap opens. The keys name, icon and appId are required, because
     * getString throws on a missing key and the catch then stops the loop for every later entry.
     * Entries with the hard-coded excluded appId are dropped.
     */
    private void newmakeJsonObjectRequest(String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            try {
                String appIconUrl = response.getString("iconUrl");
                String appUrl = response.getString("appUrl");
                JSONArray promoAdsJsonArray = response.getJSONArray("promoAds");
                for (int i = 0; i < promoAdsJsonArray.length(); i++) {
                    AppSettings moreApps = new AppSettings();
                    JSONObject promoAds = promoAdsJsonArray.getJSONObject(i);
                    String appName = promoAds.getString("name");
                    String appIcon = promoAds.getString("icon");
                    String appId = promoAds.getString("appId");
                    if (!appId.equals("com.telrania.imageblureffect.background.editor")) {
                        moreApps.setAppName(appName);
                        moreApps.setAppiconImage(appIconUrl + appIcon);
                        moreApps.setAppId(appUrl + appId);

                        alMoreApps.add(moreApps);
                    }

                }
                rvMoreAppsAdapter.notifyDataSetChanged();
                // The layout animation is attached after the data change, so it plays when the
                // grid next lays out its children with the new items.
                rvMoreApps.setLayoutAnimation(getLayoutAnimationController());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }, (VolleyError error) -> Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show());
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Posts sharebitmap through the Facebook SDK's ShareApi with a null callback, so neither
     * success nor failure is reported. The Facebook button calls this in addition to starting its
     * share intent.
     */
    private void sharePhotoToFacebook() {
        Bitmap image = sharebitmap;
        SharePhoto sharePhoto = new SharePhoto.Builder()
                .setBitmap(image)
                .setCaption("Give me my codez or I will ... you know, do that thing you don't like!")
                .build();

        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(sharePhoto)
                .build();

        ShareApi.share(content, null);
    }

    /**
     * Loads a new shake animation on each call, so each 2000 ms tick from onResume starts it from
     * the beginning.
     */
    final void updateAnim() {
        moreAppAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        ivMore.startAnimation(moreAppAnimation);
    }

    /**
     * Writes finalBitmap as <external storage>/SuperPowerVFX/<sFileName>.jpg, where quality is the
     * JPEG setting from 0 to 100. A name that is already there is overwritten, so the share
     * buttons keep replacing image.jpg, while onCreate's UUID names add a new file each time.
     * Errors are printed and swallowed, so callers cannot tell whether the file was written.
     */
    public void SaveImage(String sFileName, int quality, Bitmap finalBitmap) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/SuperPowerVFX/");
        // The result of mkdirs is not checked. If the folder cannot be created, opening the stream
        // throws FileNotFoundException, which the catch below absorbs.
        myDir.mkdirs();
        BufferedOutputStream bos;

        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = 5;
            FileOutputStream fop;

            // savedFile and shareImageFileName are fields that the share handlers read right after
            // this call. That is why each handler calls SaveImage before building its URI.
            // savedFile is set before the stream opens, so it changes even if opening fails.
            shareImageFileName = myDir + File.separator + sFileName + ".jpg";

            savedFile = new File(myDir, sFileName + ".jpg");
            fop = new FileOutputStream(savedFile);

            bos = new BufferedOutputStream(fop);

            try {
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                bos.flush();
            } catch (NullPointerException en) {
                en.printStackTrace();
            } finally {
                // The stream is closed in finally, so the file handle is released even when
                // compress throws.
                bos.close();
            }

            // Asks the media scanner to index the new file so it shows up in the gallery. The
            // completion listener does nothing.
            MediaScannerConnection.scanFile(this, new
                            String[]{savedFile.toString()},
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the first AppXML row with refCode 1357, fetching only jsonFile and jsonChangeTag.
     * getFirstInBackground returns at once and delivers the row to done() later. If jsonFile is
     * missing or is not a ParseFile, a toast is shown and urlJsonObj keeps whatever value it had
     * before. The JSON request is made only when a network is connected, and a query error shows a
     * connection toast.
     */
    public void loadBanners() {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", 1357);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        try {
                            System.out.println("XML FILE:" + object.get("jsonFile"));
                            System.out.println("changeTag:" + object.get("jsonChangeTag"));

                            try {
                                ParseFile fileObject = (ParseFile) object.get("jsonFile");
                                // urlJsonObj is shared with loadMoreApp. Each callback writes the
                                // field and reads it straight away, so the two stay separate only
                                // while both callbacks run on the same thread.
                                urlJsonObj = fileObject.getUrl();
                            } catch (Exception npe) {
                                Toast.makeText(FinalActivity.this, "No File Avail", Toast.LENGTH_SHORT).show();
                            }

                            System.out.println("PARSEOBJECTURLLL" + urlJsonObj);
                            if (isNetworkAvailable()) {
                                makeJsonObjectRequest(urlJsonObj);
                            }
                        } catch (IllegalStateException ise) {
                            Toast.makeText(FinalActivity.this, "No File Avail", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(FinalActivity.this, "Exception in Connection", Toast.LENGTH_SHORT).show();

                    }
                }
            });

        } catch (Exception e) {
            Toast.makeText(FinalActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same lookup as loadBanners but for refCode 1831, feeding the more-apps grid. It requests
     * without the network check and shows nothing when the query itself fails.
     */
    public void loadMoreApp() {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", 1831);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        try {
                            System.out.println("XML FILE:" + object.get("jsonFile"));
                            System.out.println("changeTag:" + object.get("jsonChangeTag"));

                            try {
                                ParseFile fileObject = (ParseFile) object.get("jsonFile");
                                urlJsonObj = fileObject.getUrl();
                            } catch (Exception npe) {
                                Toast.makeText(FinalActivity.this, "No File Avail", Toast.LENGTH_SHORT).show();
                            }

                            System.out.println("PARSEOBJECTURLLL" + urlJsonObj);
                            // This callback fills alMoreApps and notifies rvMoreAppsAdapter, which
                            // onCreate assigns a few lines after calling loadMoreApp, so the
                            // response must arrive after onCreate has finished.
                            newmakeJsonObjectRequest(urlJsonObj);
                        } catch (IllegalStateException ise) {
                            Toast.makeText(FinalActivity.this, "No File Avail", Toast.LENGTH_SHORT).show();

                        }
                    }
                }
            });

        } catch (Exception e) {
            Toast.makeText(FinalActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each time slideRight ends, the same animation is started again 5000 ms later, so the hint
     * text slides in a loop with 5 s pauses for as long as the view exists.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    slide_left.startAnimation(slideRight);
                }
            }, 5000);
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Replaces the default back action with a confirm dialog. Only the yes button finishes the
     * activity, and the no button just closes the dialog.
     */
    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog_back);
        dialog.setTitle("Warning!");
        TextView no = (TextView) dialog.findViewById(R.id.tv_no);
        TextView yes = (TextView) dialog.findViewById(R.id.tv_yes);
        dialog.show();
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView, so the no-title and fullscreen
        // flags are set first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);

        // The watermarked image is saved at once under a random UUID name, so each opening of this
        // screen adds a new JPEG to the gallery folder.
        sharebitmap = addWaterMark(sharebitmap);
        SaveImage(String.valueOf(UUID.randomUUID()), 100, sharebitmap);

        // al_banner must exist before the banner adapter counts items and before jsonClass starts
        // the load that fills it.
        al_banner = new ArrayList<>();
        jsonClass = new FinalActivity.JsonClass();

        parent = (NestedScrollView) findViewById(R.id.parent);
        recyclerView = (RecyclerView) findViewById(R.id.rv_banner);
        rv_banner_adapter = new RV_banner_adapter();
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(rv_banner_adapter);

        // PagerSnapHelper stops the horizontal list on one whole banner, both after a user swipe
        // and after each timer scroll.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        final Handler handler = new Handler();

        // Auto-advances the banner list, wrapping around at the end
        final Runnable Update = new Runnable() {
            @Override
            public void run() {
                // Wraps to 0 when the index reaches the list size, so it stays 0 while no banner
                // has arrived. With 3 banners the sequence is 1, 2, 0, 1, and so on.
                currentPage++;
                if (currentPage >= al_banner.size())
                    currentPage = 0;
                recyclerView.smoothScrollToPosition(currentPage);
            }
        };
        // displayMetrics must be filled before the more-apps grid binds, because RvMoreAppsAdapter
        // sizes its icons from widthPixels.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        timer = new Timer();
        // First tick after 500 ms, then every 2000 ms until onDestroy. TimerTask runs on the timer
        // thread, so the scroll is posted to the main-thread handler.
        timer.schedule(new TimerTask() {
                           @Override
                           public void run() {
                               handler.post(Update);
                           }
                       }, 500, 2000
        );
        recyclerView.setNestedScrollingEnabled(false);
        llFacebook = (LinearLayout) findViewById(R.id.llFacebook);
        llInstagram = (LinearLayout) findViewById(R.id.llInstagram);
        llShare = (LinearLayout) findViewById(R.id.llShare);
        llMore = (LinearLayout) findViewById(R.id.llMore);
        tvSavedToGallery = (TextView) findViewById(R.id.tvSavedToGallery);

        mRLAdContainer = (LinearLayout) findViewById(R.id.rlad_final);


        // The slide hint animation starts here. Its listener restarts it each time it ends.
        try {
            slide_left = (TextView) findViewById(R.id.slide_left);
            slideRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right);
            slideRight.setAnimationListener(this);
            slide_left.startAnimation(slideRight);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        ivMore = (ImageView) findViewById(R.id.playstore);
        alMoreApps = new ArrayList<>();
        loadMoreApp();
        rvMoreApps = (RecyclerView) findViewById(R.id.rvMoreApps);
        rvMoreAppsAdapter = new RvMoreAppsAdapter();
        // Four columns, matching the widthPixels / 4 icon size in RvMoreAppsAdapter.
        int numOfColumns = 4;
        layoutManager = new GridLayoutManager(getApplicationContext(), numOfColumns);
        rvMoreApps.setLayoutManager(layoutManager);
        rvMoreApps.setAdapter(rvMoreAppsAdapter);
        LinearLayout llGallary = (LinearLayout) findViewById(R.id.gallery);
        llGallary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(FinalActivity.this, "Image Saved To Gallery", Toast.LENGTH_SHORT).show();
            }
        });
        // The native ad is placed in rlad_final. This activity is the listener, and onDestroy
        // releases the ad.
        mAdmobNativeAds = new AdmobNativeAds(FinalActivity.this, mRLAdContainer, getResources().getString(R.string.admob_share_native_id), this);
        // getPreferences uses a file private to this activity. count stays 0, and the rating
        // dialog opens on every visit, until one of its buttons stores 1.
        sharedPreferences = getPreferences(MODE_PRIVATE);
        if (sharedPreferences.getInt("count", 0) == 0) {
            rateMe();
        }
        // An AsyncTask may only be executed once, so jsonClass is created fresh in each onCreate
        // and started at most once here.
        if (isNetworkAvailable()) {
            jsonClass.execute();
        } else {
            Toast.makeText(this, "Plz Enable Internet For More Cool App!", Toast.LENGTH_SHORT).show();
        }
        // Checks the network, then that Facebook is installed. It then saves image.jpg so
        // savedFile points at it, builds a stream URI and sends the image to Facebook both by
        // intent and through sharePhotoToFacebook. The return skips the final toast, which covers
        // every failure case.
        llFacebook.setOnClickListener(v -> {
            String msg;
            // The disabled-app case switches to the short toast.
            int duration = Toast.LENGTH_LONG;
            if (!isNetworkAvailable()) {
                msg = " Plz Check Your Network Connection";
            } else if (!appInstalledOrNot("com.facebook.katana")) {
                msg = "Facebook is not installed";
            } else {
                SaveImage("image", 100, sharebitmap);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setPackage("com.facebook.katana");
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_SUBJECT, filaname);
                Uri uri;
                // From Android 7.0, passing a file: URI to another app throws
                // FileUriExposedException, so a FileProvider content URI with the authority
                // <package>.provider is used instead. Older releases still get a plain file: URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(FinalActivity.this, getApplicationContext().getPackageName() + ".provider", savedFile);
                } else {
                    uri = Uri.parse("file:" + savedFile);
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // resolveActivity returns null when no enabled activity in the Facebook package
                // accepts the intent. That case is reported with the short disabled-app toast.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    sharePhotoToFacebook();
                    startActivity(intent);
                    return;
                } else {
                    msg = "Facebook App is Disabled";
                    duration = Toast.LENGTH_SHORT;
                }
            }
            Toast.makeText(FinalActivity.this, msg, duration).show();
        });

        // Same flow as the Facebook button for the Instagram package, except it starts the intent
        // directly with no resolveActivity step and no SDK share.
        llInstagram.setOnClickListener(v -> {
            String msg;
            int duration = Toast.LENGTH_LONG;
            if (!isNetworkAvailable()) {
                msg = " Plz Check Your Network Connection";
            } else if (!appInstalledOrNot("com.instagram.android")) {
                msg = "Instagram is not installed";
            } else {
                SaveImage("image", 100, sharebitmap);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setPackage("com.instagram.android");
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_SUBJECT, filaname);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(FinalActivity.this, getApplicationContext().getPackageName() + ".provider", savedFile);
                } else {
                    uri = Uri.parse("file:" + savedFile);
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(intent);
                return;
            }
            Toast.makeText(FinalActivity.this, msg, duration).show();
        });

        // Sends image.jpg through the system chooser so the user picks the target app. Only the
        // network check gates it.
        llShare.setOnClickListener(v -> {
            if (!isNetworkAvailable()) {
                Toast.makeText(FinalActivity.this, " Plz Check Your Network Connection", Toast.LENGTH_LONG).show();
            } else {
                SaveImage("image", 100, sharebitmap);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // "sms/body" is a plain extra key here, carrying the folder name string.
                shareIntent.putExtra("sms/body", filaname);
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Made with Android App - SuperPowerVFX... ");
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(FinalActivity.this, getApplicationContext().getPackageName() + ".provider", savedFile);
                } else {
                    uri = Uri.parse("file:" + savedFile);
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(shareIntent, "Share image by..."));
            }
        });

        // Opens the store developer page through ACTION_VIEW, with whichever app handles that URL.
        llMore.setOnClickListener(v -> {
            if (!isNetworkAvailable()) {
                Toast.makeText(FinalActivity.this, "Check your Internet connection", Toast.LENGTH_LONG).show();
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio")));
            }
        });
    }

    /**
     * Cancelling timer stops the banner ticks from posting more scrolls. cancel(true) interrupts
     * jsonClass if it is still running.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mAdmobNativeAds != null) {
            mAdmobNativeAds.destroyAds();
        }

        timer.cancel();
        if (!jsonClass.isCancelled()) {
            jsonClass.cancel(true);
        }
    }

    @Override
    public void onNativeAdLoaded() {

    }

    /**
     * Stops the shake ticks while the screen is not visible. onResume always runs before onPause,
     * so animationTimer is set by then.
     */
    @Override
    protected void onPause() {
        super.onPause();
        animationTimer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // TimerTask runs off the main thread, so the shake is posted back with runOnUiThread every
        // 2000 ms, until onPause.
        try {
            animationTimer = new Timer();
            animationTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateAnim();
                        }
                    });

                }
            }, 0, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The scroll is posted so it runs after the next layout pass, when the scroll view knows its
     * content height.
     */
    @Override
    protected void onStart() {
        super.onStart();
        parent.post(new Runnable() {
            @Override
            public void run() {
                // Scroll back to the top of the page
                parent.fullScroll(NestedScrollView.FOCUS_UP);
            }
        });
    }

    @Override
    public void onNativeAdLoadedNew() {
    }

    /**
     * Lists al_banner as horizontal cards. Click listeners look up the item through
     * getAdapterPosition when the click happens, so they act on the card's current position, not
     * the one it had when it was bound.
     */
    private class RV_banner_adapter extends RecyclerView.Adapter<RV_banner_adapter.ViewHolder> {

        @Override
        public int getItemCount() {
            return al_banner.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (al_banner.size() > 0) {
                // getAdapterPosition returns NO_POSITION (-1) while an update is pending, and the
                // bind is skipped then.
                if (holder.getAdapterPosition() >= 0) {
                    holder.package_desc.setText(al_banner.get(holder.getAdapterPosition()).getPackageDesc());
                    Picasso.with(FinalActivity.this).load(al_banner.get(holder.getAdapterPosition()).getIcon()).into(holder.icon);
                    Picasso.with(FinalActivity.this).load(al_banner.get(holder.getAdapterPosition()).getImageNew()).into(holder.app_icon);

                    holder.banner_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A card opens the store page only when promoApp is exactly "1". Any
                            // other value makes both the card and its button do nothing.
                            if (al_banner.get(holder.getAdapterPosition()).getPromoApp().equals("1")) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + al_banner.get(holder.getAdapterPosition()).getPackageId() + "&hl=en")));
                            }
                        }
                    });
                    holder.bt_banner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (al_banner.get(holder.getAdapterPosition()).getPromoApp().equals("1")) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + al_banner.get(holder.getAdapterPosition()).getPackageId() + "&hl=en")));

                            }
                        }
                    });
                }
            }

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.ad_banner_layout, parent, false);
            return new ViewHolder(v);
        }

        /**
         * Holds the views of one banner card: the clickable card area, two images, the description
         * text and the call-to-action button.
         */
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
     * Shows alMoreApps as a grid with an icon and name per app. Tapping the icon opens the item's
     * appId, which newmakeJsonObjectRequest built as appUrl + appId, through ACTION_VIEW.
     */
    public class RvMoreAppsAdapter extends RecyclerView.Adapter<RvMoreAppsAdapter.ViewHolder> {


        @Override
        public int getItemCount() {
            return alMoreApps.size();
        }


        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            if (holder.getAdapterPosition() >= 0) {
                // Square icon whose side is a quarter of the screen width minus 30 px. On a 1080
                // px wide screen that is 1080 / 4 - 30 = 240 px.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(((displayMetrics.widthPixels / 4) - 30), ((displayMetrics.widthPixels / 4) - 30));
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                holder.ivIconMoreApps.setLayoutParams(layoutParams);
                if (alMoreApps.size() > 0) {
                    // The text and image use the position argument, while the click uses
                    // getAdapterPosition at tap time.
                    holder.btNameMoreApps.setText(alMoreApps.get(position).getAppName());
                    Picasso.with(FinalActivity.this).load(alMoreApps.get(position).getAppiconImage()).into(holder.ivIconMoreApps);
                    holder.ivIconMoreApps.setOnClickListener(v -> {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(alMoreApps.get(holder.getAdapterPosition()).getAppId()));
                        startActivity(browserIntent);
                    });
                }
            }
        }

        @Override
        public FinalActivity.RvMoreAppsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.app_row_layout, parent, false);
            return new ViewHolder(view);
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView ivIconMoreApps;
            TextView btNameMoreApps;


            ViewHolder(View view) {
                super(view);
                ivIconMoreApps = (ImageView) view.findViewById(R.id.app_icon_imageview);
                btNameMoreApps = (TextView) view.findViewById(R.id.appname_textView);
            }
        }
    }

    /**
     * Shows a rating dialog that cannot be cancelled, so the user must press one of its two
     * buttons. Both buttons store count 1, and onCreate then stops showing the dialog. Suggestions
     * opens a text/plain send intent with a preset recipient and subject.
     */
    public void rateMe() {
        final Dialog dialog = new Dialog(FinalActivity.this);
        dialog.setContentView(R.layout.dialog_rating);
        dialog.setCancelable(false);
        dialog.show();
        dialog.findViewById(R.id.btSuggestions).setOnClickListener(v -> {
            editor = sharedPreferences.edit();
            editor.putInt("count", 1);
            editor.apply();
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String[] recipients = new String[]{"feedback@mail.example"};
            sendIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " Suggestions");
            startActivity(sendIntent);
            dialog.dismiss();
        });

        dialog.findViewById(R.id.btRating).setOnClickListener(v -> {
            editor = sharedPreferences.edit();
            editor.putInt("count", 1);
            editor.apply();
            String packageName = getPackageName();
            try {
                // Tries the market: scheme first. If no app handles it, ActivityNotFoundException
                // falls back to the https store page.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
            dialog.dismiss();
        });
    }


    /**
     * Runs loadBanners on a background thread. loadBanners only starts an asynchronous Parse
     * query, so onPostExecute runs once the query has started, not once the banners have arrived.
     */
    @SuppressLint("StaticFieldLeak")
    public class JsonClass extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            loadBanners();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Asks the scroll parent to bring the saved-to-gallery text into view.
            tvSavedToGallery.getParent().requestChildFocus(tvSavedToGallery, tvSavedToGallery);
        }
    }

}
