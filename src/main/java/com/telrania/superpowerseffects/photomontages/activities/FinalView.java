/*
 * Shows a finished edited picture, saves it, and offers sharing, rating and links to more apps.
 * The bitmap arrives through the static sharebitmap, set by bitmapInformation before launch.
 * onCreate stamps a watermark on it. Once storage write permission is held, either at once or
 * after onRequestPermissionsResult, it hands the bitmap to SaveFinalBitmapTask, whose callback
 * fills finalImagePath and shareFile for the share handlers to read. A launch counter in activity
 * preferences decides when the rating dialog appears. A Timer started in onResume and cancelled in
 * onPause shakes the store button through ButtonAnimationTask, and onDestroy releases the timer,
 * dialog, ads and list adapter.
 */
package com.telrania.superpowerseffects.photomontages.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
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

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.superpowerseffects.photomontages.R;
import com.telrania.superpowerseffects.photomontages.backgroundtasks.SaveFinalBitmapTask;
import com.telrania.superpowerseffects.photomontages.model.LoadMoreApps;
import com.telrania.superpowerseffects.photomontages.model.LoadNativeAds;
import com.telrania.superpowerseffects.photomontages.pojo.MoreAppsPOJO;
import com.telrania.superpowerseffects.photomontages.presenter.ExitAppsLoadingFinishedListener;
import com.telrania.superpowerseffects.photomontages.presenter.NativeListener;
import com.telrania.superpowerseffects.photomontages.presenter.RvMoreAppsResponseListener;
import com.telrania.superpowerseffects.photomontages.utils.MyUtils;
import com.telrania.superpowerseffects.photomontages.utils.RvMoreAppsAdapter;
import com.facebook.share.ShareApi;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Timer;

/**
 * The three listener interfaces let this activity be passed as the callback target to
 * LoadMoreApps, LoadNativeAds and RvMoreAppsAdapter.
 */
public class FinalView extends Activity implements ExitAppsLoadingFinishedListener, NativeListener
        , RvMoreAppsResponseListener {
    /**
     * Static so the previous screen can hand over the bitmap without an Intent extra; onCreate
     * replaces it with the watermarked copy, which the share handlers and sharePhotoToFacebook
     * then use.
     */
    public static Bitmap sharebitmap;
    /**
     * Passed to LoadMoreApps when the more-apps list is requested.
     */
    private static final int REFMOREAPPS = 1514;
    /**
     * Must match the case in onRequestPermissionsResult, otherwise a granted permission would
     * never start the save.
     */
    private final int REQUEST_CODE_SAVE_PERMISSION = 1;
    Dialog ratingDialog;
    AppCompatTextView btSuggestions, btRating, btAlreadyGiven;
    AppCompatImageView bt_cancel, bt_close;
    String urlJsonObj;
    boolean alreadyGiven;
    /**
     * Launch counter read from preferences key "count"; its value modulo 3 decides whether the
     * rating dialog shows.
     */
    int count;
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;
    RelativeLayout rl_star;
    Animation moreAppAnimation;
    ImageView play_str_btn;
    /**
     * Both stay null until the SaveFinalBitmapTask callback runs, so the share handlers depend on
     * the save having finished.
     */
    private File shareFile;
    private MyUtils myUtils;
    int screenWidth, screenHeight;
    private LoadNativeAds loadNativeAds;
    NestedScrollView rootview;
    File savedFile;
    /**
     * Assigned in onCreate and sent as the "sms/body" extra of the generic share intent.
     */
    private static String filename;
    /**
     * Recreated in each onResume because a cancelled Timer cannot be scheduled again.
     */
    Timer buttonAnimation;
    private RecyclerView mRvMoreApps;
    private SaveFinalBitmapTask mSaveFinalBitmapTask;
    private String finalImagePath;
    Typeface typeface;
    ImageView btn_share, btn_fb, btn_insta;
    CardView cv_facebook, cv_insta;

    /**
     * Must be called before this activity starts; otherwise onCreate finds sharebitmap null, shows
     * an error toast and finishes.
     */
    public static void bitmapInformation(Bitmap bitmap) {
        sharebitmap = bitmap;
    }

    /**
     * Copies source into a new bitmap of the same size and config, then draws the watermark
     * drawable scaled to a fixed 100×50 px in the bottom-right corner.
     */
    private Bitmap addWaterMark(Bitmap source) {
        Bitmap result = null;
        try {
            int w = source.getWidth();
            int h = source.getHeight();
            result = Bitmap.createBitmap(w, h, source.getConfig());
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(source, 0, 0, null);
            Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.watermarkfront);

            // The size does not depend on the picture: on a 1080×1920 source the logo lands at
            // x=980, y=1870 and covers a 100×50 box.
            canvas.drawBitmap(Bitmap.createScaledBitmap(logo, 100, 50, false), w - 100, h - 50, null);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure, such as an unsupported config, the unmodified source is returned
            // instead of null.
            return source;
        }
        return result;
    }

    /**
     * Draws source, then overlays watermark scaled so its height equals scale times the source
     * height, aligned to the bottom-right corner; the output is always ARGB_8888.
     */
    public static Bitmap addWatermark(Bitmap source, Bitmap watermark, float scale) {

        // Set up attributes for canvas image.
        int w = source.getWidth();
        int h = source.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Filtering and dithering smooth the watermark when the matrix scales it by a non-integer
        // factor.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

        // Draw original image.
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0, 0, paint);

        // Scale watermark image to fit scaled original.
        float upscale = (scale * h) / watermark.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(upscale, upscale);

        // Anchor watermark in lower-right corner.
        RectF watermarkNewSize = new RectF(0, 0, watermark.getWidth(), watermark.getHeight());
        // mapRect turns the original watermark bounds into their scaled size, which the
        // translation needs to find the corner offset.
        matrix.mapRect(watermarkNewSize);
        // postTranslate applies after the scale, so the offset is in output pixels: with w=800 and
        // the 240×100 example, the top-left lands at (560, 900).
        matrix.postTranslate(w - watermarkNewSize.width(), h - watermarkNewSize.height());

        // Draw scaled watermark image.
        canvas.drawBitmap(watermark, matrix, paint);

        return result;
    }

    /**
     * Binds the share and store buttons and loads the typeface; it must run before
     * setfontforchilds, which applies that typeface.
     */
    public void initViews() {
        btn_fb = (ImageView) findViewById(R.id.image_fb);
        btn_insta = (ImageView) findViewById(R.id.image_instagram);
        btn_share = (ImageView) findViewById(R.id.image_share);
        play_str_btn = (ImageView) findViewById(R.id.image_more);
        cv_facebook = (CardView) findViewById(R.id.cv_fb);
        cv_insta = (CardView) findViewById(R.id.cv_insta);
        // Loaded from the app's assets folder; if the asset is missing this throws, and the outer
        // catch in onCreate finishes the activity.
        typeface = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.ttf");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_view);


        try {

            filename = "hairy";
            // permitAll lifts every StrictMode thread check for the main thread, so disk or
            // network work done there is not flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            initViews();
            myUtils = new MyUtils(this);
            // Only warns; the screen keeps loading without a network.
            if (!myUtils.isNetworkAvailable()) {
                Toast.makeText(this, "Please Enable Internet", Toast.LENGTH_SHORT).show();
            }
            // From Android 10 (Q) the dedicated Facebook and Instagram cards are hidden, leaving
            // the generic share button.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                cv_facebook.setVisibility(View.GONE);
                cv_insta.setVisibility(View.GONE);
            } else {
                cv_facebook.setVisibility(View.VISIBLE);
                cv_insta.setVisibility(View.VISIBLE);
            }

            // The display size is stored in screenWidth and screenHeight.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Display display = getWindowManager().getDefaultDisplay();
            display.getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            rootview = (NestedScrollView) findViewById(R.id.nsv_root);
            ratingDialog = new Dialog(this);
            ratingDialog.setContentView(R.layout.rating_dialogg);
            // Not cancelable, so back and outside taps do not close the dialog; only the dialog's
            // own buttons dismiss it.
            ratingDialog.setCancelable(false);
            btSuggestions = (AppCompatTextView) ratingDialog.findViewById(R.id.btSuggestions);
            btRating = (AppCompatTextView) ratingDialog.findViewById(R.id.btRating);
            btAlreadyGiven = (AppCompatTextView) ratingDialog.findViewById(R.id.btAlreadyGiven);
            bt_cancel = (AppCompatImageView) ratingDialog.findViewById(R.id.bt_cancel);
            bt_close = (AppCompatImageView) ratingDialog.findViewById(R.id.bt_ok);
            rl_star = (RelativeLayout) ratingDialog.findViewById(R.id.rl_star);
            // getPreferences gives a preferences file private to this activity, so the counter and
            // flag are not shared with other screens.
            sharedPreferences = getPreferences(Context.MODE_PRIVATE);
            count = sharedPreferences.getInt("count", 0);
            alreadyGiven = sharedPreferences.getBoolean("Given", false);
            // Ask for a rating every third visit unless it was already given
            if (count % 3 == 0) {
                if (!alreadyGiven)
                    ratingDialog.show();
            }
            // The count is tested before it is incremented, so stored values 0, 3, 6 make the
            // dialog appear on the 1st, 4th and 7th launches.
            editor = sharedPreferences.edit();
            editor.putInt("count", count + 1);
            editor.apply();
            // Sets "Given" to true, which stops the dialog from ever showing again on later
            // launches.
            btAlreadyGiven.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        editor = sharedPreferences.edit();
                        editor.putBoolean("Given", true);
                        editor.apply();
                        ratingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Cancel and close only hide the dialog for this launch; "Given" stays false, so it
            // returns on the next multiple-of-3 launch.
            bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (ratingDialog != null && ratingDialog.isShowing()) {
                            ratingDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            bt_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (ratingDialog != null && ratingDialog.isShowing()) {
                            ratingDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // Opens a plain-text send intent prefilled with a recipient and subject, then closes
            // the dialog; any failure, such as no handler, is only logged.
            btSuggestions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"suggestions@mail.example"});
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Hairy Suggestions");
                        startActivity(sendIntent);
                        if (ratingDialog != null && ratingDialog.isShowing()) {
                            ratingDialog.dismiss();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            btRating.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String appName = getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                    }
                    if (ratingDialog != null && ratingDialog.isShowing()) {
                        ratingDialog.dismiss();
                    }

                }
            });

            // The star area behaves exactly like the rating button.
            rl_star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String appName = getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                    }
                    if (ratingDialog != null && ratingDialog.isShowing()) {
                        ratingDialog.dismiss();
                    }

                }
            });

            setfontforchilds(rootview);

            // Without a usable bitmap there is nothing to show or share, so the screen reports an
            // error and finishes.
            if (sharebitmap == null || sharebitmap.isRecycled()) {
                Toast.makeText(this, "Something went wrong,Try Again", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // The watermarked copy replaces the original in the static field, so every later
                // share and save uses the stamped version.
                sharebitmap = getBitmapWithWaterMark(sharebitmap);
            }

            // The save starts right away only if write permission is already held; otherwise
            // onRequestPermissionsResult starts the same save once it is granted.
            if (isPermissionsGranted(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                try {
                    // The callback is the only place finalImagePath and shareFile are set, and the
                    // share handlers read both.
                    mSaveFinalBitmapTask = new SaveFinalBitmapTask(this, finalImagePath -> {
                        FinalView.this.finalImagePath = finalImagePath;
                        shareFile = new File(FinalView.this.finalImagePath);

                    });

                    if (sharebitmap == null || sharebitmap.isRecycled()) {
                        Toast.makeText(this, "Something went wrong,Try Again", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // The task receives the watermarked bitmap; it is checked again because a
                        // failed watermark step could leave it null.
                        mSaveFinalBitmapTask.execute(sharebitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }

            } else {
                requestForPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }


            // Requests the more-apps list; onLoadingFinished receives the result and fills
            // mRvMoreApps.
            new LoadMoreApps(this,
                    REFMOREAPPS);

            mRvMoreApps = (RecyclerView) findViewById(R.id.rvMoreApps);
            // Four columns per row in the more-apps grid.
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 4);
            mRvMoreApps.setLayoutManager(layoutManager);

            try {
                // The native ad is placed in native_ad_container; a failure here is logged and the
                // rest of the screen still loads.
                loadNativeAds = new LoadNativeAds(this, (LinearLayout) findViewById(R.id.native_ad_container)
                        , getString(R.string.admob_share_native_id),FinalView.this);
            } catch (
                    NullPointerException npe) {
                npe.printStackTrace();
            } catch (
                    Exception e) {
                e.printStackTrace();
            }


            // Picks how to reference the saved image by API level: the raw path string on Q and
            // later, a FileProvider content URI on N to P, and a file: URI below N.
            btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // Carries the file name as a text extra alongside the image.
                    intent.putExtra("sms/body", filename);
                    intent.setType("image/png");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Made with Android App - Hairy... ");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // On Q and later nothing happens until the save callback has set
                        // finalImagePath, so early taps are ignored without feedback.
                        if (finalImagePath == null)
                            return;
                        try {
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(finalImagePath));
                            startActivity(Intent.createChooser(intent, "Share image by..."));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(FinalView.this,
                                    getPackageName() + ".provider", shareFile));
                            startActivity(Intent.createChooser(intent, "Share image by..."));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(FinalView.this, "Unable to Share!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        try {
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:" + shareFile));
                            startActivity(Intent.createChooser(intent, "Share image by..."));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                }
            });

            // Shares only when a network is available and the target package is installed, and
            // addresses the intent to that package so no chooser appears.
            btn_insta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myUtils.isNetworkAvailable()) {
                        // Checked through appInstalledOrNot, which asks the PackageManager for the
                        // package.
                        if (appInstalledOrNot("com.instagram.android")) {
                            try {
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("image/png");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    try {
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(finalImagePath));
                                        shareIntent.setPackage("com.instagram.android");
                                        startActivity(shareIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // On N to P a FileProvider URI is used because file: URIs
                                    // cannot cross apps from N; below N a plain file URI still
                                    // works.
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(FinalView.this,
                                            getPackageName() + ".provider", new File(finalImagePath)) : Uri.fromFile(new File(finalImagePath)));
                                    shareIntent.setPackage("com.instagram.android");
                                    startActivity(shareIntent);
                                }

                            } catch (android.content.ActivityNotFoundException ex) {
                                Toast.makeText(FinalView.this, "Unable to share", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(FinalView.this, "App not installed", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(FinalView.this, "Please enable Internet", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Same gate as the Instagram button, but it also confirms the intent resolves before
            // sharing.
            btn_fb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myUtils.isNetworkAvailable()) {
                        if (appInstalledOrNot("com.facebook.katana")) {
                            try {
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("image/png");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    try {
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(finalImagePath));
                                        shareIntent.setPackage("com.facebook.katana");
                                        // resolveActivity returns null when the installed app has
                                        // no activity for this send intent, which shows a toast
                                        // instead of starting it.
                                        if (shareIntent.resolveActivity(getPackageManager()) != null) {
                                            // Two shares run in sequence: the photo goes through
                                            // the SDK's ShareApi first, then the app is opened
                                            // with the same image.
                                            sharePhotoToFacebook();
                                            startActivity(shareIntent);
                                        } else {
                                            Toast.makeText(FinalView.this,
                                                    "Facebook app not available", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(FinalView.this,
                                            getPackageName() + ".provider", new File(finalImagePath)) : Uri.fromFile(new File(finalImagePath)));
                                    shareIntent.setPackage("com.facebook.katana");
                                    if (shareIntent.resolveActivity(getPackageManager()) != null) {
                                        sharePhotoToFacebook();
                                        startActivity(shareIntent);
                                    } else {
                                        Toast.makeText(FinalView.this,
                                                "Facebook app not available", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(FinalView.this, "Unable to find play store app", Toast.LENGTH_SHORT).show();
                            }

                        }
                    } else {
                        Toast.makeText(FinalView.this, "Please enable Internet", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Opens the developer's store page when connected; otherwise a long toast asks the
            // user to check the network.
            play_str_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses this class's own connectivity check rather than myUtils, unlike the
                    // share buttons.
                    if (isNetworkAvailable()) {
                        try {
                            Intent apps = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/" +
                                    "apps/developer?id=Sample+Studio"));
                            startActivity(apps);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else
                        Toast.makeText(FinalView.this, " Plz Check Your Network Connection", Toast.LENGTH_LONG).show();

                }
            });

            // On Q and later this opens a picker on the saved-pictures folder; earlier versions
            // only confirm with a toast that the image was saved.
            findViewById(R.id.ll_gallery).setOnClickListener(v -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    onImagesInGalleryClick();
                else
                    Toast.makeText(FinalView.this, "Image Saved in gallery!", Toast.LENGTH_SHORT).show();

            });


        } catch (Exception e) {
            // Any exception during setup shows a toast and closes the screen, so a partly built
            // screen is never left open.
            Toast.makeText(this, "Something Went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show();
            finish();
        }


    }

    /**
     * Returns true only when getPackageInfo succeeds; an unknown package or any other exception
     * yields false.
     */
    private boolean appInstalledOrNot(String uri) {
        try {
            PackageManager pm = getPackageManager();
            try {
                // GET_ACTIVITIES only widens the info returned; success alone means the package
                // exists.
                pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Scales the watermark to one third of the picture's width, keeping its aspect ratio, and
     * draws it flush with the bottom-right corner of a copy.
     */
    private Bitmap getBitmapWithWaterMark(Bitmap bmp) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The copy keeps the source config, so transparency and colour depth match the input.
        Bitmap bmpWithWatermak = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        Bitmap waterMark = BitmapFactory.decodeResource(getResources(), R.drawable.watermarkfront);
        float aspectRatio = (float) waterMark.getWidth() / (float) waterMark.getHeight();
        // Example: 900×1200 picture with a 400×200 watermark gives aspectRatio 2.0, width 300,
        // height 150, drawn at (600, 1050).
        int width = (int) (bmp.getWidth() / 3f);
        int height = (int) (width / aspectRatio);

        // Filtering is off, so scaling samples nearest pixels.
        final Bitmap scaledWaterMark = Bitmap.createScaledBitmap(waterMark, width, height, false);
        Canvas canvas = new Canvas(bmpWithWatermak);
        canvas.drawBitmap(bmp, 0, 0, null);
        canvas.drawBitmap(scaledWaterMark, bmp.getWidth() - scaledWaterMark.getWidth(), bmp.getHeight() - scaledWaterMark.getHeight(), paint);
        return bmpWithWatermak;
    }

    /**
     * Returns false at the first missing permission; an empty array returns true.
     */
    private boolean isPermissionsGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(
                    this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The result arrives in onRequestPermissionsResult under REQUEST_CODE_SAVE_PERMISSION.
     */
    private void requestForPermissions(String[] permissions) {
        ActivityCompat.requestPermissions(
                this,
                permissions,
                REQUEST_CODE_SAVE_PERMISSION);
    }


    /**
     * Builds the entry animation for the more-apps grid: each item rotates from -180° to 0° over
     * 500 ms, starting in adapter order.
     */
    private LayoutAnimationController getLayoutAnimationController() {
        AnimationSet set = new AnimationSet(true);
        // The two-argument constructor pivots around each item's top-left corner.
        Animation animation = new RotateAnimation(-180.0f, 0.0f);
        animation.setDuration(500);
        set.addAnimation(animation);
        LayoutAnimationController controller =
                new LayoutAnimationController(set, 0.0f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        // The delay is a fraction of the 500 ms duration, so each item starts 50 ms after the one
        // before it.
        controller.setDelay(0.1f);
        controller.willOverlap();
        return controller;
    }

    /**
     * Writes finalBitmap as a JPEG at the given quality into a folder on external storage, stores
     * the file in savedFile, then asks the media scanner to index it.
     */
    public void SaveImage(String filename, int quality, Bitmap finalBitmap) {
        try {
            String root = Environment.getExternalStorageDirectory().toString() + "/Hairy/";
            File myDir = new File(root);
            // The mkdirs result is ignored; if the folder cannot be made, the stream open below
            // throws and is caught at the end.
            myDir.mkdirs();


            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 5;


            // The file name comes only from the filename argument, so saving twice under one name
            // overwrites the earlier file.
            String fname = filename + ".jpg";
            savedFile = new File(myDir, fname);

            FileOutputStream outStream = new FileOutputStream(savedFile);
            BufferedOutputStream bos = new BufferedOutputStream(outStream);

            try {
                // A null finalBitmap throws NullPointerException here, which is logged; the empty
                // file is still closed and scanned.
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                bos.flush();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }

            bos.close();

            // Scanning makes the new file visible to gallery apps through the media store; the
            // completion callback does nothing.
            MediaScannerConnection.scanFile(this,
                    new String[]{savedFile.toString()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the shake animation from resources on each call and starts it on the store button;
     * ButtonAnimationTask calls this every 2000 ms on the UI thread.
     */
    final void updateAnim() {
        moreAppAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        play_str_btn.startAnimation(moreAppAnimation);
    }

    /**
     * Each teardown step is guarded, so a failure in one does not skip super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        try {
            if (buttonAnimation != null) {
                // Stops the timer thread so it no longer posts work to a destroyed activity.
                buttonAnimation.cancel();
                buttonAnimation = null;
            }
            if (moreAppAnimation != null && moreAppAnimation.isInitialized()) {
                moreAppAnimation = null;
            }

            // Dismissing a still-showing dialog before the window goes away avoids a leaked-window
            // error.
            if (ratingDialog != null && ratingDialog.isShowing()) {
                ratingDialog.dismiss();
            }

            if (loadNativeAds != null) {
                try {
                    loadNativeAds.destroyAds();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // Dropping the adapter releases its references to this activity.
                detachRecyclerView();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Setting a null adapter detaches the item views from the grid.
     */
    private void detachRecyclerView() {
        if (mRvMoreApps != null)
            mRvMoreApps.setAdapter(null);
    }

    /**
     * Cancelling here stops the shake while the screen is not visible; onResume schedules a new
     * timer.
     */
    @Override
    protected void onPause() {
        super.onPause();
        buttonAnimation.cancel();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * The task fires at once and then every 2000 ms. Each resume creates a new Timer, and onPause
     * cancels it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A new Timer is needed because the one cancelled in onPause cannot accept new tasks.
            buttonAnimation = new Timer();
            buttonAnimation.schedule(new ButtonAnimationTask(FinalView.this), 0, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the more-apps list, builds an adapter with this activity as click listener, and
     * attaches it together with the rotation entry animation.
     */
    @Override
    public void onLoadingFinished(ArrayList<MoreAppsPOJO> moreAppsList) {
        try {
            RvMoreAppsAdapter adapter =
                    new RvMoreAppsAdapter(getLayoutInflater(), R.layout.item_more_apps_preview
                            , moreAppsList, FinalView.this, FinalView.this);
            mRvMoreApps.setAdapter(adapter);
            // The layout animation runs on the next layout pass, so it plays as the newly set
            // items are laid out.
            mRvMoreApps.setLayoutAnimation(getLayoutAnimationController());
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the clicked item's link; a malformed link or no matching app ends in a toast.
     */
    @Override
    public void onRvMoreAppsItemClick(String link) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Item Not Avail!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Scrolls the page back to the top each time the screen becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Posting defers the scroll until after layout, when the scroll view knows its content
        // height.
        rootview.post(new Runnable() {
            public void run() {
                rootview.fullScroll(NestedScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Walks the view tree depth-first and sets the loaded typeface on every TextView leaf;
     * typeface must already be loaded.
     */
    public void setfontforchilds(View view) {
        try {
            if (view instanceof ViewGroup) {
                // Containers are recursed into, so only leaf TextViews get the typeface.
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    setfontforchilds(((ViewGroup) view).getChildAt(i));
            } else if (view instanceof TextView)
                ((TextView) view).setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a content picker pointed at the app-name folder under the public Pictures directory.
     */
    void onImagesInGalleryClick() {


        Intent myIntent = new Intent();
        myIntent.setAction(android.content.Intent.ACTION_VIEW);


        // The folder name comes from the app_name string resource.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "" + getResources().getString(R.string.app_name));
        myIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // Throws if that path is outside the provider's configured roots; the click handler does
        // not catch it.
        Uri selectedUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        myIntent.setDataAndType(selectedUri, "*/*");

        startActivity(myIntent);


    }

    @Override
    public void onNativeAdLoaded() {

    }

    /**
     * Completes the storage-permission flow begun in onCreate: on a grant it starts the same save
     * task, with the same callback, as the already-granted branch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_SAVE_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        mSaveFinalBitmapTask = new SaveFinalBitmapTask(this, finalImagePath -> {
                            FinalView.this.finalImagePath = finalImagePath;
                            shareFile = new File(FinalView.this.finalImagePath);

                        });

                        // sharebitmap is checked again because time may have passed since
                        // onCreate.
                        if (sharebitmap == null || sharebitmap.isRecycled()) {
                            Toast.makeText(this, "Something went wrong,Try Again", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            mSaveFinalBitmapTask.execute(sharebitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }

                }
                // On denial nothing is saved, so finalImagePath stays null and the share handlers
                // cannot use the image.
                return;
            }
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connMgr =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Wraps the watermarked bitmap and a fixed caption in a single-photo share for the Facebook
     * SDK.
     */
    private void sharePhotoToFacebook() {
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(sharebitmap)
                .setCaption("Give me my codez or I will ... you know, do that thing you don't like!")
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        // A null callback means the share's success or failure is not reported back to this
        // activity.
        ShareApi.share(content, null);
    }

}
