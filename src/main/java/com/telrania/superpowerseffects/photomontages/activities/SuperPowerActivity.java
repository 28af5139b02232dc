package com.telrania.superpowerseffects.photomontages.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telrania.superpowerseffects.photomontages.R;
import com.telrania.superpowerseffects.photomontages.utils.Addialogdone;
import com.telrania.superpowerseffects.photomontages.utils.GPUImageFilterTools;
import com.telrania.superpowerseffects.photomontages.utils.MyApplication;
import com.telrania.superpowerseffects.photomontages.view.NewStickerView;
import com.google.android.material.tabs.TabLayout;
import com.yalantis.ucrop.UCrop;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class SuperPowerActivity extends AppCompatActivity
{
    /**
     * Filter most recently set on the preview. Each image load resets it to the pass-through
     * shader pair, and the effect list and row 0 of the filter list replace it; the adjustable
     * filters are set on mGPUImage directly and leave this field alone.
     */
    static GPUImageFilter mFilter;
    @SuppressLint("StaticFieldLeak")
    static jp.co.cyberagent.android.gpuimage.GPUImage mGPUImage;
    /**
     * Opacity slider for the current sticker. onProgressChanged writes its value straight into
     * mStickerView's bitmap alpha, and a sticker touch or a delete sets it back from the sticker's
     * own alpha.
     */
    private static SeekBar mSbStickerOpacity;
    /**
     * Panel holding the opacity slider. The blend button and a sticker touch show it; a background
     * touch, the back arrow, a pager scroll and the removal of the last sticker hide it.
     */
    private static RelativeLayout mRlStickerSeekBarHide;
    /**
     * Every loop in this class casts each child to NewStickerView, so only sticker views may be
     * added here. Child order is drawing order, and removals make the last child the new current
     * sticker.
     */
    static FrameLayout mFlStickers;
    /**
     * Shows the base bitmap, later replaced by the filtered bitmaps from the ok and apply buttons,
     * so the layout capture sees the filtered image.
     */
    static ImageView setImage;
    ImageView ok_action, cancel_action;
    RelativeLayout setimageLayout;
    RelativeLayout filter_layout;
    Addialogdone addialogdone;
    /**
     * Decoded base image. Its pixel width and height become setimageLayout's size, so the image
     * and the stickers share one box when that layout is captured.
     */
    static Bitmap setImageBitmap;
    /**
     * Erase results are taken only when the returned intent also carries isStickerMode set to
     * true.
     */
    private static final int REQUEST_CODE_ERASE_CROP_ACTIVITY = 2;
    /**
     * Lists filled by PlaceholderFragment1 with resource URIs, one list per category: 1 lightning,
     * 2 weapon, 3 fight, 4 fire, 5 superpower, 6 smoke, 7 super, 8 text. GalleryAdapterCategory
     * keeps a reference to the list object, so a later clear and refill changes what an existing
     * adapter shows. initView allocates fresh lists on each creation.
     */
    private static ArrayList<Uri> uridrawable1;
    private static ArrayList<Uri> uridrawable2;
    private static ArrayList<Uri> uridrawable3;
    private static ArrayList<Uri> uridrawable4;
    private static ArrayList<Uri> uridrawable5;
    private static ArrayList<Uri> uridrawable6;
    private static ArrayList<Uri> uridrawable7;
    private static ArrayList<Uri> uridrawable8;

    @SuppressLint("StaticFieldLeak")
    static ImageView applyfilter;
    @SuppressLint("StaticFieldLeak")
    static LinearLayout llseekbar;

    @SuppressLint("StaticFieldLeak")
    static SeekBar filterseekbar;
    /**
     * Label set to the text of the tab the user selects.
     */
    private TextView textactive;
    @SuppressLint("StaticFieldLeak")
    static LinearLayout ll_stickerbar,
            ll_serase, ll_blend, ll_sflip, ll_spaint, ll_sdelete;

    /**
     * Current sticker: the one last added, touched, or promoted after a removal. Opacity, erase,
     * flip, paint and delete act on it, and paint and erase results are written back into it. It
     * is null before the first sticker and after the last is removed.
     */
    private static NewStickerView mStickerView;

    /**
     * Effect list icons, 25 entries. Index 0 is the no-effect row, and each index p from 1 pairs
     * with mArrFilters[p - 1] and mEffectName[p], so these three arrays must stay aligned, with
     * the icons and names one longer than the filters.
     */
    static int[] mArrFilterIcons = {
            R.drawable.btn_noeffect,
            R.drawable.effect1,
            R.drawable.effect2,
            R.drawable.effect3,
            R.drawable.effect4,
            R.drawable.effect5,
            R.drawable.effect6,
            R.drawable.effect7,
            R.drawable.effect8,
            R.drawable.effect9,
            R.drawable.effect10,
            R.drawable.effect11,
            R.drawable.effect12,
            R.drawable.effect13,
            R.drawable.effect14,
            R.drawable.effect15,
            R.drawable.effect16,
            R.drawable.effect17,
            R.drawable.effect18,
            R.drawable.effect19,
            R.drawable.effect20,
            R.drawable.effect21,
            R.drawable.effect22,
            R.drawable.effect23,
            R.drawable.effect24};
    /**
     * The 24 curve filter types behind effect rows 1 to 24. The "None" row has no entry here.
     */
    static GPUImageFilterTools.FilterType[] mArrFilters = {
            GPUImageFilterTools.FilterType.ACV_AIMEI,
            GPUImageFilterTools.FilterType.ACV_DANHUANG,
            GPUImageFilterTools.FilterType.ACV_DANLAN,
            GPUImageFilterTools.FilterType.ACV_FUGU,
            GPUImageFilterTools.FilterType.ACV_GAOLENG,
            GPUImageFilterTools.FilterType.ACV_HUAIJIU,
            GPUImageFilterTools.FilterType.ACV_JIAOPIAN,
            GPUImageFilterTools.FilterType.ACV_KEAI,
            GPUImageFilterTools.FilterType.ACV_LOMO,
            GPUImageFilterTools.FilterType.ACV_MORENJIAQIANG,
            GPUImageFilterTools.FilterType.ACV_NUANXIN,
            GPUImageFilterTools.FilterType.ACV_QINGXIN,
            GPUImageFilterTools.FilterType.ACV_RIXI,
            GPUImageFilterTools.FilterType.ACV_WENNUAN,
            GPUImageFilterTools.FilterType.ACV_CURVES01,
            GPUImageFilterTools.FilterType.ACV_CURVES02,
            GPUImageFilterTools.FilterType.ACV_CURVES03,
            GPUImageFilterTools.FilterType.ACV_AQUA,
            GPUImageFilterTools.FilterType.ACV_ARROW,
            GPUImageFilterTools.FilterType.ACV_BERRY,
            GPUImageFilterTools.FilterType.ACV_GREEN,
            GPUImageFilterTools.FilterType.ACV_MIXED,
            GPUImageFilterTools.FilterType.ACV_YELLOW,
            GPUImageFilterTools.FilterType.ACV_ZEEBRA};

    /**
     * Filter list icons, 18 entries. Index 0 is "None", and indexes 1 to 17 follow the order of
     * the case numbers in FilterAdapter's click switch.
     */
    static int[] mArrFilterIcons1 = {
            R.drawable.btn_noeffect,
            R.drawable.icon_filter_bright,
            R.drawable.icon_filter_contrast,
            R.drawable.icon_filter_saturation,
            R.drawable.icon_filter_vignatee,
            R.drawable.icon_filter_hue,
            R.drawable.icon_filter_grey,
            R.drawable.icon_filter_sepia,
            R.drawable.icon_filter_pixel,
            R.drawable.icon_filter_sketch,
            R.drawable.icon_filter_cartoon,
            R.drawable.icon_filter_blur,
            R.drawable.icon_filter_swirl,
            R.drawable.icon_filter_maxima,
            R.drawable.icon_filter_laplican,
            R.drawable.icon_filter_buldge,
            R.drawable.icon_filter_hatch,
            R.drawable.icon_filter_embosd};

    /**
     * Effect labels, index-aligned with mArrFilterIcons; EffectsAdapter sets label p on row p.
     */
    static String[] mEffectName = {
            "None",
            "Aimei",
            "Danhuang",
            "Danlan",
            "Fugu",
            "Gaoleng",
            "Huijiu",
            "Jiaopian",
            "Keai",
            "Lomo",
            "Moren",
            "NuanXin",
            "Qingxin",
            "Rixi",
            "Wennuan",
            "Curves1",
            "Curves2",
            "Curves3",
            "Aqua",
            "Arrow",
            "Berry",
            "Green",
            "Mixed",
            "Yellow",
            "Zebra"};

    /**
     * Filter labels, index-aligned with mArrFilterIcons1 and with FilterAdapter's click cases; for
     * example, index 5 "Hue" matches case 5 (huefilter).
     */
    static String[] mEffectName1 = {
            "None",
            "Brightness",
            "Contrast",
            "Saturation",
            "Vignette",
            "Hue",
            "Grayscale",
            "Sepia",
            "Pixelation",
            "Sketch",
            "Toon",
            "Blur",
            "Swirl",
            "Maxima",
            "Laplican",
            "Buldge",
            "Hatch",
            "Emboss"};

    /**
     * Each name must be a drawable in this package, because PlaceholderFragment1 builds an
     * android.resource URI from it. Array order is the display order in the lightning page.
     */
    static String[] lightning_array_string = {
            "rangerlightning01",
            "rangerlightning02",
            "rangerlightning03",
            "rangerlightning04",
            "rangerlightning05",
            "rangerlightning06",
            "rangerlightning07",
            "rangerlightning08",
            "rangerlightning09",
            "rangerlightning10",
            "rangerlightning11",
            "rangerlightning12",
            "rangerlightning13",
            "rangerlightning14",
            "rangerlightning15",
            "lightning1",
            "lightning2",
            "lightning3",
            "lightning4",
            "lightning5",
            "lightning6",
            "lightning7",
            "lightning8",
            "lightning9",
            "lightning10",
            "lightning11",
            "lightningnew1",
            "lightningnew2",
            "lightningnew3",
            "lightningnew4",
            "lightningnew5",
            "lightningnew6",
            "lightningnew7",
            "lightningnew8",
            "lightningnew9",
            "lightningnew10",
            "lightningnew11",
            "lightningnew12",
            "lightningnew13",
            "lightningnew14",
            "lightningnew15",
            "lightningnew16",
            "lightningnew17",
            "lightningnew18"
    };

    /**
     * Weapon page drawables, shown in array order (the numbered names first, then weapon1 to
     * weapon6).
     */
    static String[] weapon_array_string = {
            "weaponsnew01",
            "weaponsnew02",
            "weaponsnew03",
            "weaponsnew04",
            "weaponsnew05",
            "weaponsnew06",
            "weaponsnew07",
            "weaponsnew08",
            "weaponsnew09",
            "weaponsnew10",
            "weaponsnew11",
            "weaponsnew12",
            "weapon1",
            "weapon2",
            "weapon3",
            "weapon4",
            "weapon5",
            "weapon6"
    };
    /**
     * Fight page drawables. The list shows them in array order, not in the order of the numbers in
     * the names.
     */
    static String[] fight_array_string = {
            "fight10",
            "fight11",
            "fight12",
            "fight15",
            "fight16",
            "fight17",
            "fight1",
            "fight2",
            "fight3",
            "fight4",
            "fight5",
            "fight6",
            "fight7",
            "fight8",
            "fight9",
            "fight18",
            "fight14",
            "fight13"
    };
    /**
     * Fire page drawables, ten entries in display order.
     */
    static String[] fire_array_string = {
            "fire1",
            "fire2",
            "fire3",
            "fire4",
            "fire5",
            "fire6",
            "fire7",
            "fire8",
            "fire9",
            "fire10"
    };
    /**
     * Superpower page drawables, 29 entries, used by page 0 of the pager.
     */
    static String[] superpower_array_string = {
            "superpower1",
            "superpower2",
            "superpower3",
            "superpower4",
            "superpower5",
            "superpower6",
            "superpower7",
            "superpower8",
            "superpower9",
            "superpower10",
            "superpower11",
            "superpower12",
            "superpower13",
            "superpower14",
            "superpower15",
            "superpower16",
            "superpower17",
            "superpower18",
            "superpower19",
            "superpower20",
            "superpower21",
            "superpower22",
            "superpower23",
            "superpower24",
            "superpower25",
            "superpower26",
            "superpower27",
            "superpower28",
            "superpower29",
    };
    /**
     * Smoke page drawables, five entries.
     */
    static String[] smoke_array_string = {
            "smoke1",
            "smoke2",
            "smoke3",
            "smoke4",
            "smoke5"};
    /**
     * Super page drawables, 22 entries, used by page 1 of the pager.
     */
    static String[] super_array_string = {
            "super1",
            "super2",
            "super3",
            "super4",
            "super5",
            "super6",
            "super7",
            "super8",
            "super9",
            "super10",
            "super11",
            "super12",
            "super13",
            "super14",
            "super15",
            "super16",
            "super17",
            "super18",
            "super19",
            "super20",
            "super21",
            "super22"
    };
    /**
     * Text page drawables, 16 entries, used by page 4 of the pager.
     */
    static String[] text_array_string = {
            "text1",
            "text2",
            "text3",
            "text4",
            "text5",
            "text6",
            "text7",
            "text8",
            "text9",
            "text10",
            "text11",
            "text12",
            "text13",
            "text14",
            "text15",
            "text16"
    };
    /**
     * selectedPosition marks the highlighted effect row and selectedFilterPosition the highlighted
     * filter row; both start on "None".
     */
    static int selectedPosition = 0;
    static int selectedFilterPosition = 0;

    /**
     * Adds a sticker built from bm, or with another key could reuse one. It first searches
     * mFlStickers for a child whose key matches keyvalue ignoring case; a match on one of the
     * eight category keys is then discarded. Every caller in this class passes one of those keys,
     * so each call ends up adding a new view.
     */
    private static void addSticker(Bitmap bm, String keyvalue) {
        ll_stickerbar.setVisibility(View.VISIBLE);
        // Each side is shrunk by a factor of 1.4 and rounded; for example, 700x420 becomes
        // 500x300. Passing false skips bilinear filtering while scaling.
        Bitmap bitmap = Bitmap.createScaledBitmap(bm, Math.round(bm.getWidth() / 1.4f), Math.round(bm.getHeight() / 1.4f), false);

        boolean keytag = false;
        int index = 0;
        // If the search throws a NullPointerException, it is printed and keytag stays false, so a
        // new sticker is added.
        try {
            if (mFlStickers.getChildCount() > 0) {
                // The break keeps the first matching child, so index points to the lowest-drawn
                // sticker with that key.
                for (int i = 0; i < mFlStickers.getChildCount(); i++) {
                    if (((NewStickerView) mFlStickers.getChildAt(i)).getKeyValue().equalsIgnoreCase(keyvalue)) {
                        keytag = true;
                        index = i;
                        break;
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // known sticker categories always get a new sticker view
        if (keytag) {
            switch (keyvalue) {
                case "lightning":
                case "weapon":
                case "fight":
                case "fire":
                case "superpower":
                case "smoke":
                case "super":
                case "text":
                    keytag = false;
            }
        }
        // Reached only with a key outside the category list; it swaps the bitmap of the found view
        // in place, keeping the view and its place in the stack.
        if (keytag) {
            ((NewStickerView) mFlStickers.getChildAt(index)).setBitmap(bitmap);

        } else {
            // The view is built with the application context from MyApplication, so this static
            // method needs no activity reference.
            NewStickerView mNewCurrentView = new NewStickerView(MyApplication.getInstance());
            mNewCurrentView.setBitmap(bitmap);

            // Sticker callbacks are routed to the shared sticker bar, so the per-sticker buttons
            // and the bar buttons run the same code.
            mNewCurrentView.setListener(new NewStickerView.StickerActionListener() {
                @Override
                public void onTouch(NewStickerView stickerView) {
                    ll_stickerbar.setVisibility(View.VISIBLE);
                    for (int i = 0; i < mFlStickers.getChildCount(); i++) {
                        ((NewStickerView) mFlStickers.getChildAt(i)).setBorderVisibility(false);
                    }
                    stickerView.setBorderVisibility(true);
                    // mStickerView must be set before setProgress, because a change fires
                    // onProgressChanged, which writes the alpha into mStickerView; with the old
                    // value, the previously current sticker would take this sticker's alpha.
                    mStickerView = stickerView;
                    mSbStickerOpacity.setProgress(mStickerView.getBitmapAlpha());
                    if (mRlStickerSeekBarHide.getVisibility() == View.GONE) {
                        mRlStickerSeekBarHide.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onCloseButtonClick(NewStickerView stickerView) {
                    // After a close, the topmost remaining sticker becomes current, or
                    // mStickerView is cleared and, as with ll_sdelete, the sticker bars hidden
                    // when none is left.
                    mFlStickers.removeView(stickerView);
                    NewStickerView lastView;
                    if (mFlStickers.getChildCount() > 0) {
                        lastView = (NewStickerView) mFlStickers.getChildAt(mFlStickers.getChildCount() - 1);
                        lastView.setBorderVisibility(true);
                    } else {
                        lastView = null;
                        ll_stickerbar.setVisibility(View.GONE);
                        mRlStickerSeekBarHide.setVisibility(View.GONE);
                    }
                    mStickerView = lastView;
                }

                @Override
                public void onDoubleTap(NewStickerView stickerView) {
                }

                @Override
                public void onEraseButtonClick(NewStickerView stickerView) {
                    // onTouch has just made this sticker current, so the bar's Erase acts on it
                    ll_serase.performClick();
                }

                @Override
                public void onFlipButtonClick(NewStickerView stickerView) {

                }

                @Override
                public void onPaintButtonClick(NewStickerView stickerView) {
                    // Delegates to ll_spaint, which reads mStickerView; onTouch has made this
                    // sticker current first.
                    ll_spaint.performClick();
                }

            });

            // Clears the borders on existing stickers before the new one is added; the new one is
            // then made current.
            for (int i = 0; i < mFlStickers.getChildCount(); i++) {
                ((NewStickerView) mFlStickers.getChildAt(i)).setBorderVisibility(false);
            }

            mNewCurrentView.setKeyValue(keyvalue);
            // New stickers start at alpha 240. The opacity slider is not moved here, so it keeps
            // its old value until this sticker is touched.
            mNewCurrentView.setBitmapAlpha(240);
            // Added last, so it draws on top and is the child picked as current when a later
            // delete or close leaves it as the last one.
            mFlStickers.addView(mNewCurrentView);
            mStickerView = mNewCurrentView;
            Log.e("vis", "visited");


        }

    }

    /**
     * Uses the application context so static code can show a toast without an activity.
     */
    private static void showToast(String msg) {
        Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Must run after setContentView, because it binds every view field. If setImageBitmap is
     * missing, it only shows a toast and builds no GPUImage or pager. An exception during setup is
     * printed, and the pager may then be left unbuilt.
     */
    void initView() {
        // The dialog shown by showad before moving on; it is made non-cancelable here, once,
        // rather than on each show.
        addialogdone = new Addialogdone(SuperPowerActivity.this);
        addialogdone.setCancelable(false);

        uridrawable1 = new ArrayList<>();
        uridrawable2 = new ArrayList<>();
        uridrawable3 = new ArrayList<>();
        uridrawable4 = new ArrayList<>();
        uridrawable5 = new ArrayList<>();
        uridrawable6 = new ArrayList<>();
        uridrawable7 = new ArrayList<>();
        uridrawable8 = new ArrayList<>();
        // a new screen starts with no current sticker (the last one belonged to the old screen)
        mStickerView = null;
        textactive = (TextView) findViewById(R.id.textactive);
        ok_action = (ImageView) findViewById(R.id.ok_action);
        cancel_action = (ImageView) findViewById(R.id.cancel_action);
        setimageLayout = (RelativeLayout) findViewById(R.id.setimageLayout);
        setImage = (ImageView) findViewById(R.id.setImage);
        filter_layout = (RelativeLayout) findViewById(R.id.filter_layout);
        ll_stickerbar = (LinearLayout) findViewById(R.id.ll_stickerbar);
        ll_serase = (LinearLayout) findViewById(R.id.ll_serase);
        ll_blend = (LinearLayout) findViewById(R.id.ll_blend);
        ll_sflip = (LinearLayout) findViewById(R.id.ll_sflip);
        ll_spaint = (LinearLayout) findViewById(R.id.ll_spaint);
        ll_sdelete = (LinearLayout) findViewById(R.id.ll_sdelete);
        mFlStickers = (FrameLayout) findViewById(R.id.fl_stickers);
        filterseekbar = (SeekBar) findViewById(R.id.filterseekbar);
        llseekbar = (LinearLayout) findViewById(R.id.llseekbar);
        applyfilter = (ImageView) findViewById(R.id.applyfilter);


        if (setImageBitmap != null) {
            try {
                // The layout takes the bitmap's pixel size, centered in its parent; for example, a
                // 1080x720 bitmap gives a 1080x720 px box, which is also the size of the later
                // capture.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(setImageBitmap.getWidth(), setImageBitmap.getHeight());
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                setimageLayout.setLayoutParams(params);
                setImage.setImageBitmap(setImageBitmap);
                // A new GPUImage draws the same bitmap on the surface view, scaled with
                // CENTER_INSIDE so the whole image stays visible.
                mGPUImage = new jp.co.cyberagent.android.gpuimage.GPUImage(this);
                mGPUImage.setGLSurfaceView((GLSurfaceView) findViewById(R.id.surfaceView));
                mGPUImage.setScaleType(jp.co.cyberagent.android.gpuimage.GPUImage.ScaleType.CENTER_INSIDE);
                mGPUImage.setImage(setImageBitmap);
                // The pass-through vertex and fragment shaders start the preview unfiltered.
                mFilter = new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, GPUImageFilter.NO_FILTER_FRAGMENT_SHADER);
                mGPUImage.setFilter(mFilter);
                // Built last because the effect and filter pages call mGPUImage on every tap, so
                // the preview must exist first.
                viewPagertabbedSetUp();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(SuperPowerActivity.this, "unable to load image...", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns true only when there is an active network and it reports connected; showad uses this
     * to decide whether to show the dialog.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Opens the URI through the content resolver and decodes it at full size. The result is null
     * when the stream cannot be opened or the data cannot be decoded; exceptions are printed, not
     * thrown, so callers must check for null.
     */
    public static Bitmap decodeUriToBitmap(Context mContext, Uri sendUri) {
        Bitmap getBitmap = null;
        try {
            InputStream image_stream;
            try {
                image_stream = mContext.getContentResolver().openInputStream(sendUri);
                getBitmap = BitmapFactory.decodeStream(image_stream);
                image_stream.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return getBitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The paint result is read from the static StickerPaintActivity.sBitmap, the same
            // field ll_spaint filled before launching.
            if (requestCode == 1111) {
                //sticker paint activity for result
                mStickerView.setBitmap(StickerPaintActivity.sBitmap);
            }
        }
        // The && chain reads the intent extra last, so a result that is not OK never reaches
        // data.getBooleanExtra. The erased bitmap comes back through the static
        // EraseCropActivity.finalbitmap.
        if (requestCode == REQUEST_CODE_ERASE_CROP_ACTIVITY && resultCode == RESULT_OK && data.getBooleanExtra("isStickerMode", false)) {
            if (mStickerView != null) {
                mStickerView.setBitmap(EraseCropActivity.finalbitmap);
            }
        }


        // A successful crop replaces the base image and repeats initView's setup: layout size, a
        // new GPUImage with the pass-through filter, and a fresh pager. Stickers already in
        // mFlStickers are left in place.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {

            try {


                Uri selectedImage = UCrop.getOutput(data);
                // A null decode skips the whole rebuild, leaving the previous image and preview on
                // screen.
                setImageBitmap = decodeUriToBitmap(this, selectedImage);
                if (setImageBitmap != null) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(setImageBitmap.getWidth(), setImageBitmap.getHeight());
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    setimageLayout.setLayoutParams(params);
                    setImage.setImageBitmap(setImageBitmap);

                    mGPUImage = new jp.co.cyberagent.android.gpuimage.GPUImage(this);
                    mGPUImage.setGLSurfaceView((GLSurfaceView) findViewById(R.id.surfaceView));
                    mGPUImage.setScaleType(jp.co.cyberagent.android.gpuimage.GPUImage.ScaleType.CENTER_INSIDE);
                    mGPUImage.setImage(setImageBitmap);
                    mFilter = new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, GPUImageFilter.NO_FILTER_FRAGMENT_SHADER);
                    mGPUImage.setFilter(mFilter);

                    viewPagertabbedSetUp();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestCode == UCrop.REQUEST_CROP && (resultCode == UCrop.RESULT_ERROR || resultCode == RESULT_CANCELED)) {
            finish();
            Toast.makeText(this, "Canceled", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this and the
        // fullscreen flag come before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_power);


        // Listeners below use the fields that initView binds, so it must run first.
        initView();


        // Cancel goes through onBackPressed, so it shows the same confirmation dialog.
        cancel_action.setOnClickListener(v -> onBackPressed());

        // Finishes editing: shows the filtered bitmap in setImage, hides sticker borders, captures
        // setimageLayout with its stickers into one bitmap for BGActivity, then calls showad.
        ok_action.setOnClickListener(v -> {
            filter_layout.setVisibility(View.GONE);
            try {
                // Renders the current source image through the current filter off screen. If this
                // throws, the capture uses whatever setImage already showed.
                Bitmap filterbitmap = mGPUImage.getBitmapWithFilterApplied();
                setImage.setImageBitmap(filterbitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Borders are cleared before the capture so they do not appear in the saved picture.
            for (int i = 0; i < mFlStickers.getChildCount(); i++) {
                ((NewStickerView) mFlStickers.getChildAt(i)).setBorderVisibility(false);
            }

            setimageLayout.setDrawingCacheEnabled(true);

            // The drawing cache is copied with createBitmap because destroyDrawingCache on the
            // next line releases the cache bitmap.
            BGActivity.bitmapInformation(Bitmap.createBitmap(setimageLayout.getDrawingCache()));

            setimageLayout.destroyDrawingCache();


            showad();

        });
        mRlStickerSeekBarHide = (RelativeLayout) findViewById(R.id.rl_sticker_hide);
        mSbStickerOpacity = (SeekBar) findViewById(R.id.sb_sticker_opacity);
        // Writes the slider value as the current sticker's alpha and does nothing when no sticker
        // is current.
        mSbStickerOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (mStickerView != null) {
                    mStickerView.setBitmapAlpha(i);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Removes the current sticker and promotes the topmost remaining one, with its border
        // shown and the slider set to its alpha; with none left, it clears mStickerView and hides
        // both bars.
        ll_sdelete.setOnClickListener(v -> {
            NewStickerView mCurrentViews = mStickerView;
            mFlStickers.removeView(mCurrentViews);
            if (mFlStickers.getChildCount() > 0) {
                mCurrentViews = (NewStickerView) mFlStickers.getChildAt(mFlStickers.getChildCount() - 1);
                mCurrentViews.setBorderVisibility(true);
                mStickerView = mCurrentViews;
                mSbStickerOpacity.setProgress(mStickerView.getBitmapAlpha());
                mRlStickerSeekBarHide.setVisibility(View.VISIBLE);
            } else {
                mCurrentViews = null;
                ll_stickerbar.setVisibility(View.GONE);
                mStickerView = mCurrentViews;
                if (mRlStickerSeekBarHide.getVisibility() == View.VISIBLE) {
                    mRlStickerSeekBarHide.setVisibility(View.GONE);
                }
            }

        });
        // Only reveals the opacity panel; the sticker itself is unchanged until the slider moves.
        ll_blend.setOnClickListener(v -> {
            if (mRlStickerSeekBarHide.getVisibility() == View.GONE) {
                mRlStickerSeekBarHide.setVisibility(View.VISIBLE);
            }

        });
        // Sends the current sticker's bitmap through the static
        // EraseCropActivity.bitmapinformation and flags sticker mode, so onActivityResult writes
        // the erased result back into the same sticker.
        ll_serase.setOnClickListener(v -> {
            NewStickerView view = mStickerView;
            if (view != null) {
                EraseCropActivity.bitmapinformation(view.getBitmap());
                Intent intent = new Intent(SuperPowerActivity.this, EraseCropActivity.class);
                intent.putExtra("isStickerMode", true);
                startActivityForResult(intent, REQUEST_CODE_ERASE_CROP_ACTIVITY);
            } else {
                showToast("Please add stickers");
            }

        });
        // Mirrors the current sticker's bitmap, then redraws it with invalidate.
        ll_sflip.setOnClickListener(v -> {
            mStickerView.flipBitmap();
            mStickerView.invalidate();
        });
        // Passes the bitmap through the static StickerPaintActivity.sBitmap before starting the
        // activity; the painted bitmap comes back through the same field under request code 1111.
        ll_spaint.setOnClickListener(v -> {
            Intent in = new Intent(SuperPowerActivity.this, StickerPaintActivity.class);
            StickerPaintActivity.sBitmap = mStickerView.getBitmap();
            startActivityForResult(in, 1111);
        });

        // A touch on the image area deselects every sticker and hides the bars but keeps
        // mStickerView. Returning false leaves the touch unconsumed, so it goes on to other
        // handlers.
        setimageLayout.setOnTouchListener((view, motionEvent) -> {
            for (int i = 0; i < mFlStickers.getChildCount(); i++) {
                ((NewStickerView) mFlStickers.getChildAt(i)).setBorderVisibility(false);
            }
            ll_stickerbar.setVisibility(View.GONE);
            if (mRlStickerSeekBarHide.getVisibility() == View.VISIBLE) {
                mRlStickerSeekBarHide.setVisibility(View.GONE);
            }
            return false;
        });
        // The back arrow hides only the opacity panel; the sticker bar stays.
        findViewById(R.id.image_sticker_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRlStickerSeekBarHide.setVisibility(View.GONE);
            }
        });


    }

    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog_back);
        dialog.setTitle("Warning!");
        TextView tv_no = (TextView) dialog.findViewById(R.id.tv_no);
        TextView tv_yes = (TextView) dialog.findViewById(R.id.tv_yes);
        dialog.show();
        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Builds a new pager adapter on each call (after initView and after each crop). The ten tabs
     * must already exist in the layout, because nothing here adds them: getTabAt(0) to getTabAt(9)
     * pair with pager pages 0 to 9 by index.
     */
    public void viewPagertabbedSetUp() {
        int tintColor = androidx.core.content.ContextCompat.getColor(this, R.color.white);
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        ViewPager mViewPager = (ViewPager) findViewById(R.id.containerpager);
        mViewPager.setAdapter(mSectionsPagerAdapter);


        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.getTabAt(0).setIcon(R.drawable.icon_general);
        tabLayout.getTabAt(1).setIcon(R.drawable.icon_super);
        tabLayout.getTabAt(2).setIcon(R.drawable.icon_war);
        tabLayout.getTabAt(3).setIcon(R.drawable.icon_fire);
        tabLayout.getTabAt(4).setIcon(R.drawable.icon_text);
        tabLayout.getTabAt(5).setIcon(R.drawable.icon_weapon);
        tabLayout.getTabAt(6).setIcon(R.drawable.icon_lighting);
        tabLayout.getTabAt(7).setIcon(R.drawable.icon_smoke);
        tabLayout.getTabAt(8).setIcon(R.drawable.icon_effects);
        tabLayout.getTabAt(9).setIcon(R.drawable.icon_filter);

        // Tab 0 starts with the selected tint and the rest white, matching the pager's starting
        // page 0.
        tabLayout.getTabAt(0).getIcon().setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.selected_color), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(1).getIcon().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(2).getIcon().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(3).getIcon().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(4).getIcon().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(5).getIcon().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(6).getIcon().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(7).getIcon().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(8).getIcon().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(9).getIcon().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);


        // This fills the pager's single-listener slot, separate from the listener added later with
        // addOnPageChangeListener, so both run. Any scroll, including a swipe between pages,
        // deselects the stickers and hides the sticker bars.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {

                try {
                    for (int i = 0; i < mFlStickers.getChildCount(); i++) {
                        ((NewStickerView) mFlStickers.getChildAt(i)).setBorderVisibility(false);
                    }
                    ll_stickerbar.setVisibility(View.GONE);
                    if (mRlStickerSeekBarHide.getVisibility() == View.VISIBLE) {
                        mRlStickerSeekBarHide.setVisibility(View.GONE);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }


            }

            @Override
            public void onPageSelected(int position) {
            }
        });
        // The super call moves the pager to the tapped tab; then its icon takes the selected tint
        // and textactive shows the tab's text. Unselect restores the white tint.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                final int acColor = androidx.core.content.ContextCompat.getColor(SuperPowerActivity.this, R.color.selected_color);
                tab.getIcon().setColorFilter(acColor, PorterDuff.Mode.SRC_IN);
                textactive.setText(tab.getText());


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                int tintColor = androidx.core.content.ContextCompat.getColor(SuperPowerActivity.this, R.color.white);
                tab.getIcon().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);

            }
        });
        // Shows page 0. The listener added next makes swipes select the matching tab, completing
        // the two-way link with the tab listener above.
        mViewPager.setCurrentItem(0, true);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }

    /**
     * Page order: 0 superpower, 1 super, 2 fight, 3 fire, 4 text, 5 weapon, 6 lightning, 7 smoke,
     * each a PlaceholderFragment1 with that key; 8 is the effect list and 9 the filter list. It
     * must match the tab icon order in viewPagertabbedSetUp.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            switch (position) {
                case 0: {
                    PlaceholderFragment1 placeholderFragment=new PlaceholderFragment1(SuperPowerActivity.this, "superpower");
                    placeholderFragment.setRetainInstance(true);
                    return placeholderFragment;
                }
                case 1: {
                    PlaceholderFragment1 placeholderFragment=new PlaceholderFragment1(SuperPowerActivity.this, "super");
                    placeholderFragment.setRetainInstance(true);
                    return placeholderFragment;
                }
                case 2: {
                    PlaceholderFragment1 placeholderFragment=new PlaceholderFragment1(SuperPowerActivity.this, "fight");
                    placeholderFragment.setRetainInstance(true);
                    return placeholderFragment;
                }
                case 3: {
                    PlaceholderFragment1 placeholderFragment=new PlaceholderFragment1(SuperPowerActivity.this, "fire");
                    placeholderFragment.setRetainInstance(true);
                    return placeholderFragment;
                }
                case 4: {
                    PlaceholderFragment1 placeholderFragment=new PlaceholderFragment1(SuperPowerActivity.this, "text");
                    placeholderFragment.setRetainInstance(true);
                    return placeholderFragment;
                }
                case 5: {
                    PlaceholderFragment1 placeholderFragment=new PlaceholderFragment1(SuperPowerActivity.this, "weapon");
                    placeholderFragment.setRetainInstance(true);
                    return placeholderFragment;
                }
                case 6: {
                    PlaceholderFragment1 placeholderFragment=new PlaceholderFragment1(SuperPowerActivity.this, "lightning");
                    placeholderFragment.setRetainInstance(true);
                    return placeholderFragment;
                }
                case 7: {
                    PlaceholderFragment1 placeholderFragment=new PlaceholderFragment1(SuperPowerActivity.this, "smoke");
                    placeholderFragment.setRetainInstance(true);
                    return placeholderFragment;
                }
                case 8: {
                    PlaceholderEffectFragment placeholderFragment=new PlaceholderEffectFragment(SuperPowerActivity.this);
                    placeholderFragment.setRetainInstance(true);
                    return placeholderFragment;
                }
                case 9: {
                    PlaceholderFilterrFragment placeholderFragment=new PlaceholderFilterrFragment(SuperPowerActivity.this);
                    placeholderFragment.setRetainInstance(true);
                    return placeholderFragment;
                }
                default:
                    return null;
            }

        }

        @Override
        public int getCount() {
            // Must equal the number of tabs and of the non-default cases in getItem.
            return 10;
        }
    }

    /**
     * Sticker page for one category, chosen by mode. The mode string both picks the name array and
     * becomes the sticker key passed to addSticker.
     */
    public static class PlaceholderFragment1 extends Fragment {
        private RecyclerView gridView;
        Context context;
        String mode;

        public PlaceholderFragment1() {
        }

        @SuppressLint("ValidFragment")
        public PlaceholderFragment1(Context context, String mode) {
            this.context = context;
            this.mode = mode;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // The filter slider belongs to the filter page alone, so each sticker page hides it
            // when its view is created.
            llseekbar.setVisibility(View.GONE);


            View rootView = inflater.inflate(R.layout.fragment_tabbed, container, false);

            switch (mode) {
                case "lightning": {
                    uridrawable1.clear();

                    for (String s : lightning_array_string) {
                        Uri uri = Uri.parse("android.resource://" + MyApplication.getInstance().getPackageName() + "/drawable/" + s);
                        uridrawable1.add(uri);
                        gridView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                        gridView.setLayoutManager(layoutManager);
                        gridView.setAdapter(new GalleryAdapterCategory(uridrawable1, "lightning"));

                    }
                    break;
                }
                case "weapon": {
                    uridrawable2.clear();

                    for (String s : weapon_array_string) {
                        Uri uri2 = Uri.parse("android.resource://" + MyApplication.getInstance().getPackageName() + "/drawable/" + s);
                        uridrawable2.add(uri2);
                        gridView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                        gridView.setLayoutManager(layoutManager);
                        gridView.setAdapter(new GalleryAdapterCategory(uridrawable2, "weapon"));
                    }
                    break;
                }
                case "fight": {
                    uridrawable3.clear();
                    for (String s : fight_array_string) {
                        Uri uri3 = Uri.parse("android.resource://" + MyApplication.getInstance().getPackageName() + "/drawable/" + s);
                        uridrawable3.add(uri3);
                        gridView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                        gridView.setLayoutManager(layoutManager);
                        gridView.setAdapter(new GalleryAdapterCategory(uridrawable3, "fight"));
                    }
                    break;
                }
                case "fire": {
                    uridrawable4.clear();
                    for (String s : fire_array_string) {
                        Uri uri4 = Uri.parse("android.resource://" + MyApplication.getInstance().getPackageName() + "/drawable/" + s);
                        uridrawable4.add(uri4);
                        gridView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                        gridView.setLayoutManager(layoutManager);
                        gridView.setAdapter(new GalleryAdapterCategory(uridrawable4, "fire"));
                    }
                    break;
                }
                case "superpower": {
                    uridrawable5.clear();
                    for (String s : superpower_array_string) {
                        Uri uri5 = Uri.parse("android.resource://" + MyApplication.getInstance().getPackageName() + "/drawable/" + s);
                        uridrawable5.add(uri5);
                        gridView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                        gridView.setLayoutManager(layoutManager);
                        gridView.setAdapter(new GalleryAdapterCategory(uridrawable5, "superpower"));
                    }
                    break;
                }
                case "smoke": {
                    uridrawable6.clear();
                    for (String s : smoke_array_string) {
                        Uri uri6 = Uri.parse("android.resource://" + MyApplication.getInstance().getPackageName() + "/drawable/" + s);
                        uridrawable6.add(uri6);
                        gridView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                        gridView.setLayoutManager(layoutManager);
                        gridView.setAdapter(new GalleryAdapterCategory(uridrawable6, "smoke"));
                    }
                    break;
                }
                case "super": {
                    uridrawable7.clear();
                    for (String s : super_array_string) {
                        Uri uri7 = Uri.parse("android.resource://" + MyApplication.getInstance().getPackageName() + "/drawable/" + s);
                        uridrawable7.add(uri7);
                        gridView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                        gridView.setLayoutManager(layoutManager);
                        gridView.setAdapter(new GalleryAdapterCategory(uridrawable7, "super"));
                    }
                    break;
                }
                case "text": {
                    uridrawable8.clear();
                    for (String s : text_array_string) {
                        Uri uri8 = Uri.parse("android.resource://" + MyApplication.getInstance().getPackageName() + "/drawable/" + s);
                        uridrawable8.add(uri8);
                        gridView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                        gridView.setLayoutManager(layoutManager);
                        gridView.setAdapter(new GalleryAdapterCategory(uridrawable8, "super"));
                    }
                    break;
                }


            }

            return rootView;
        }

    }

    /**
     * Thumbnail list for one sticker category. A tap decodes the full image and passes it to
     * addSticker with this adapter's stickerType as the key.
     */
    private static class GalleryAdapterCategory extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<Uri> mRecyclerViewItems;
        private String stickerType;

        GalleryAdapterCategory(ArrayList<Uri> recyclerViewItems, String type) {
            mRecyclerViewItems = recyclerViewItems;
            stickerType = type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adpater_view, parent, false);
            return new MyViewHolder(view);

        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder1, int position) {
            try {
                final MyViewHolder holder = (MyViewHolder) holder1;
                try {
                    final Uri uri1 = mRecyclerViewItems.get(position);
                    ((MyViewHolder) holder1).imageView.setImageURI(uri1);
                    // The listener captures uri1 at bind time, so a recycled holder always adds
                    // the sticker for the row it now shows.
                    holder.imageView.setOnClickListener(view -> {
                        Bitmap sticker_image = null;
                        try {
                            // The bitmap is decoded on the UI thread at each tap; on an
                            // IOException the stack trace is printed and no sticker is added.
                            sticker_image = MediaStore.Images.Media.getBitmap(MyApplication.getInstance().getContentResolver(), uri1);
                            addSticker(sticker_image, stickerType);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    });
                } catch (IndexOutOfBoundsException e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                // Any other bind failure shows its message as a toast and leaves the row as it
                // was.
                Toast.makeText(MyApplication.getInstance(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }


        }

        @Override
        public int getItemCount() {
            try {
                return mRecyclerViewItems.size();
            } catch (Exception e) {
                return 2;
            }
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            MyViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.imageStickers);
            }
        }
    }

    /**
     * Effect page: a horizontal list driven by EffectsAdapter.
     */
    public static class PlaceholderEffectFragment extends Fragment {
        private RecyclerView gridView;
        int status = 0;
        Context context;

        public PlaceholderEffectFragment() {
        }

        @SuppressLint("ValidFragment")
        public PlaceholderEffectFragment(Context context) {
            this.context = context;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


            Log.e("Oncreate", "EffectFragment");
            llseekbar.setVisibility(View.GONE);


            View rootView = inflater.inflate(R.layout.fragment_tabbed, container, false);


            gridView = (RecyclerView) rootView
                    .findViewById(R.id.recyclerView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

            gridView.setLayoutManager(layoutManager);
            // A new adapter is built on each view creation; the highlight survives because
            // selectedPosition is static.
            gridView.setAdapter(new EffectsAdapter());


            return rootView;
        }


    }

    /**
     * Curve effect list, 25 rows. A tap sets a fixed filter on the preview without a
     * FilterAdjuster or the slider, records selectedPosition and rebinds every row to move the
     * highlight.
     */
    public static class EffectsAdapter extends RecyclerView.Adapter<EffectsAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_effect, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            try {
                // getAdapterPosition is -1 while the holder has no position, and then the bind is
                // skipped.
                if (holder.getAdapterPosition() >= 0) {
                    // Row 0's icon takes a white tint; any other row clears the tint and shows its
                    // label.
                    if (holder.getAdapterPosition() == 0) {
                        holder.mItemEffectImg.setColorFilter(MyApplication.getInstance().getResources().getColor(R.color.white));
                    } else {

                        holder.teffect.setVisibility(View.VISIBLE);
                        holder.mItemEffectImg.setColorFilter(null);
                    }
                    holder.mItemEffectImg.setImageResource(mArrFilterIcons[position]);
                    holder.teffect.setText(mEffectName[position]);
                    holder.mItemEffectImg.setOnClickListener(v -> {
                        // Position 0 rebuilds the no-filter shader pair, whose fragment stage
                        // writes the sampled texel unchanged; any other position p uses
                        // mArrFilters[p - 1], so position 3, "Danlan", maps to ACV_DANLAN.
                        mFilter = holder.getAdapterPosition() == 0
                                ? new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, GPUImageFilter.NO_FILTER_FRAGMENT_SHADER)
                                : GPUImageFilterTools.createFilterForType(MyApplication.getInstance(), mArrFilters[holder.getAdapterPosition() - 1]);
                        mGPUImage.setFilter(mFilter);
                        selectedPosition = holder.getAdapterPosition();
                        // Rebinding every row is needed because the highlight is set only during
                        // binding; without it, the previously selected label would stay
                        // highlighted.
                        notifyDataSetChanged();
                    });

                    // Only the row equal to selectedPosition gets the selected color; every other
                    // row is reset to white, which also clears recycled holders.
                    if (selectedPosition == position) {
                        if (selectedPosition == 0) {
                            holder.teffect.setText("None");
                            holder.teffect.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.selected_color));
                        } else {
                            holder.teffect.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.selected_color));
                        }
                    } else {
                        holder.teffect.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.white));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();

            }

        }

        @Override
        public int getItemCount() {
            // Row count comes from the icon array, so mEffectName must be at least as long.
            return mArrFilterIcons.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView mItemEffectImg;
            private RelativeLayout efeectView;
            private TextView teffect;

            ViewHolder(View itemView) {
                super(itemView);
                mItemEffectImg = (ImageView) itemView.findViewById(R.id.itemeffect);
                teffect = (TextView) itemView.findViewById(R.id.teffect);
                efeectView = (RelativeLayout) itemView.findViewById(R.id.efeectView);

            }
        }
    }

    /**
     * Filter page: a horizontal list driven by FilterAdapter, laid out with the context passed at
     * construction.
     */
    public static class PlaceholderFilterrFragment extends Fragment {
        private RecyclerView gridView;
        Context context;

        public PlaceholderFilterrFragment() {
        }

        @SuppressLint("ValidFragment")
        public PlaceholderFilterrFragment(Context context) {
            this.context = context;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


            llseekbar.setVisibility(View.GONE);

            View rootView = inflater.inflate(R.layout.fragment_tabbed, container, false);


            gridView = (RecyclerView) rootView
                    .findViewById(R.id.recyclerView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            gridView.setLayoutManager(layoutManager);
            gridView.setAdapter(new FilterAdapter());

            return rootView;
        }


    }

    /**
     * Adjustable filter list, 18 rows: row 0 sets the pass-through filter, and rows 1 to 17 set
     * one filter each, tuned by filterseekbar through a FilterAdjuster.
     */
    public static class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {
        /**
         * Adjuster for the filter chosen last; both click and slider paths replace it before each
         * adjust.
         */
        GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
        private GPUImageFilter brightfilter, contrastfilter, saturfilter, vignetefilter,
                huefilter, grayscalefilter, sepiafilter, pixelationfilter, sketchfilter,
                toonfilter, blurflter, swrlfilter, nonmaximfilter, laplicanfilter,
                bulgefilter, crosshatchfilter, embossfilter;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_effect, parent, false);
            return new FilterAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final FilterAdapter.ViewHolder holder, final int position) {
            try {
                // Each bind creates all 17 filters anew and overwrites these fields. The click and
                // slider listeners read the fields when they fire, so they use the objects from
                // the latest bind.
                brightfilter = GPUImageFilterTools.createFilterForType(MyApplication.getInstance(), GPUImageFilterTools.FilterType.BRIGHTNESS);
                contrastfilter = GPUImageFilterTools.createFilterForType(MyApplication.getInstance(), GPUImageFilterTools.FilterType.CONTRAST);
                saturfilter = GPUImageFilterTools.createFilterForType(MyApplication.getInstance(), GPUImageFilterTools.FilterType.SATURATION);
                vignetefilter = GPUImageFilterTools.createFilterForType(MyApplication.getInstance(), GPUImageFilterTools.FilterType.VIGNETTE);
                huefilter = GPUImageFilterTools.createFilterForType(MyApplication.getInstance(), GPUImageFilterTools.FilterType.HUE);
                grayscalefilter = GPUImageFilterTools.createFilterForType(MyApplication.getInstance(), GPUImageFilterTools.FilterType.GRAYSCALE);
                sketchfilter = GPUImageFilterTools.createFilterForType(MyApplication.getInstance(), GPUImageFilterTools.FilterType.SKETCH);
                toonfilter = GPUImageFilterTools.createFilterForType(MyApplication.getInstance(), GPUImageFilterTools.FilterType.SMOOTH_TOON);
                pixelationfilter = GPUImageFilterTools.createFilterForType(MyApplication.getInstance(), GPUImageFilterTools.FilterType.PIXELATION);
                sepiafilter = GPUImageFilterTools.createFilterForType(MyApplication.getInstance(), GPUImageFilterTools.FilterType.SEPIA);
                blurflter = GPUImageFilterTools.createFilterForType(MyApplication.getInstance(), GPUImageFilterTools.FilterType.GAUSSIAN_BLUR);
                swrlfilter = GPUImageFilterTools.createFilterForType(MyApplication.getInstance(), GPUImageFilterTools.FilterType.SWIRL);
                nonmaximfilter = GPUImageFilterTools.createFilterForType(MyApplication.getInstance(), GPUImageFilterTools.FilterType.NON_MAXIMUM_SUPPRESSION);
                laplicanfilter = GPUImageFilterTools.createFilterForType(MyApplication.getInstance(), GPUImageFilterTools.FilterType.LAPLACIAN);
                bulgefilter = GPUImageFilterTools.createFilterForType(MyApplication.getInstance(), GPUImageFilterTools.FilterType.BULGE_DISTORTION);
                crosshatchfilter = GPUImageFilterTools.createFilterForType(MyApplication.getInstance(), GPUImageFilterTools.FilterType.CROSSHATCH);
                embossfilter = GPUImageFilterTools.createFilterForType(MyApplication.getInstance(), GPUImageFilterTools.FilterType.EMBOSS);


                // Same row styling as EffectsAdapter: a white tint on row 0, a visible label and
                // no tint elsewhere.
                if (holder.getAdapterPosition() >= 0) {
                    if (holder.getAdapterPosition() == 0) {
                        holder.mItemEffectImg.setColorFilter(MyApplication.getInstance().getResources().getColor(R.color.white));
                    } else {

                        holder.teffect.setVisibility(View.VISIBLE);
                        holder.mItemEffectImg.setColorFilter(null);
                    }
                    holder.mItemEffectImg.setImageResource(mArrFilterIcons1[position]);
                    holder.teffect.setText(mEffectName1[position]);
                    holder.mItemEffectImg.setOnClickListener(v -> {
                        // Row 0 also shows the slider here, but the notifyDataSetChanged at the
                        // end of this click rebinds row 0 as selected, which hides llseekbar
                        // again.
                        llseekbar.setVisibility(View.VISIBLE);

                        try {

                            switch (holder.getAdapterPosition()) {
                                case 0:

                                    mFilter = new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, GPUImageFilter.NO_FILTER_FRAGMENT_SHADER);
                                    mGPUImage.setFilter(mFilter);


                                    break;
                                case 1:
                                    // Every adjustable case follows one order: wrap the filter,
                                    // set it on mGPUImage, adjust it to the slider's current
                                    // progress, then requestRender so the surface redraws. The
                                    // click passes the raw progress, whereas the slider listener
                                    // below clamps it.
                                    mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(brightfilter);
                                    mGPUImage.setFilter(brightfilter);
                                    mFilterAdjuster.adjust(filterseekbar.getProgress());
                                    mGPUImage.requestRender();

                                    break;
                                case 2:
                                    mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(contrastfilter);
                                    mGPUImage.setFilter(contrastfilter);
                                    mFilterAdjuster.adjust(filterseekbar.getProgress());

                                    mGPUImage.requestRender();
                                    break;
                                case 3:
                                    mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(saturfilter);
                                    mGPUImage.setFilter(saturfilter);
                                    mFilterAdjuster.adjust(filterseekbar.getProgress());
                                    mGPUImage.requestRender();

                                    break;
                                case 4:
                                    mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(vignetefilter);
                                    mGPUImage.setFilter(vignetefilter);
                                    mFilterAdjuster.adjust(filterseekbar.getProgress());
                                    mGPUImage.requestRender();

                                    break;
                                case 5:
                                    mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(huefilter);
                                    mGPUImage.setFilter(huefilter);
                                    mFilterAdjuster.adjust(filterseekbar.getProgress());
                                    mGPUImage.requestRender();

                                    break;
                                case 6:
                                    mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(grayscalefilter);
                                    mGPUImage.setFilter(grayscalefilter);
                                    mFilterAdjuster.adjust(filterseekbar.getProgress());
                                    mGPUImage.requestRender();

                                    break;
                                case 7:
                                    mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(sepiafilter);
                                    mGPUImage.setFilter(sepiafilter);
                                    mFilterAdjuster.adjust(filterseekbar.getProgress());
                                    mGPUImage.requestRender();

                                    break;
                                case 8:
                                    mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(pixelationfilter);
                                    mGPUImage.setFilter(pixelationfilter);
                                    mFilterAdjuster.adjust(filterseekbar.getProgress());
                                    mGPUImage.requestRender();

                                    break;
                                case 9:
                                    mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(sketchfilter);
                                    mGPUImage.setFilter(sketchfilter);
                                    mFilterAdjuster.adjust(filterseekbar.getProgress());
                                    mGPUImage.requestRender();
                                    break;
                                case 10:
                                    mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(toonfilter);
                                    mGPUImage.setFilter(toonfilter);
                                    mFilterAdjuster.adjust(filterseekbar.getProgress());
                                    mGPUImage.requestRender();
                                    break;
                                case 11:
                                    mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(blurflter);
                                    mGPUImage.setFilter(blurflter);
                                    mFilterAdjuster.adjust(filterseekbar.getProgress());
                                    mGPUImage.requestRender();
                                    break;
                                case 12:
                                    mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(swrlfilter);
                                    mGPUImage.setFilter(swrlfilter);
                                    mFilterAdjuster.adjust(filterseekbar.getProgress());
                                    mGPUImage.requestRender();
                                    break;
                                case 13:
                                    mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(nonmaximfilter);
                                    mGPUImage.setFilter(nonmaximfilter);
                                    mFilterAdjuster.adjust(filterseekbar.getProgress());
                                    mGPUImage.requestRender();
                                    break;
                                case 14:
                                    mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(laplicanfilter);
                                    mGPUImage.setFilter(laplicanfilter);
                                    mFilterAdjuster.adjust(filterseekbar.getProgress());
                                    mGPUImage.requestRender();
                                    break;
                                case 15:
                                    mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(bulgefilter);
                                    mGPUImage.setFilter(bulgefilter);
                                    mFilterAdjuster.adjust(filterseekbar.getProgress());
                                    mGPUImage.requestRender();
                                    break;
                                case 16:
                                    mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(crosshatchfilter);
                                    mGPUImage.setFilter(crosshatchfilter);
                                    mFilterAdjuster.adjust(filterseekbar.getProgress());
                                    mGPUImage.requestRender();
                                    break;
                                case 17:
                                    mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(embossfilter);
                                    mGPUImage.setFilter(embossfilter);
                                    mFilterAdjuster.adjust(filterseekbar.getProgress());
                                    mGPUImage.requestRender();
                                    break;

                            }


                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Bakes the preview: the rendered result becomes GPUImage's new source, so
                        // later filters start from it, and setImage shows it too. The slider is
                        // then hidden.
                        applyfilter.setOnClickListener(v1 -> {
                            try {
                                mGPUImage.setImage(mGPUImage.getBitmapWithFilterApplied());
                                setImage.setImageBitmap(mGPUImage.getBitmapWithFilterApplied());
                                llseekbar.setVisibility(View.GONE);
                            } catch (NullPointerException e2) {
                                e2.printStackTrace();
                            }
                        });
                        // selectedFilterPosition drives both the highlight and the seek switch below;
                        // it is static, so it outlives the adapter.
                        selectedFilterPosition = holder.getAdapterPosition();


                        notifyDataSetChanged();
                    });
                    // The seek bar is static and shared, so the listener from the latest bind
                    // wins; it reads selectedFilterPosition at change time, not the bound position.
                    filterseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                            // list position 0 is "None", so filters start at position 1
                            switch (selectedFilterPosition - 1) {
                                case 0:
                                    try {
                                        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(brightfilter);
                                        mGPUImage.setFilter(brightfilter);
                                        // Brightness takes no progress below 20; for example, a
                                        // slider at 7 is adjusted as 20.
                                        progress = progress < 20 ? 20 : progress;
                                        mFilterAdjuster.adjust(progress);
                                        mGPUImage.requestRender();
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                case 1:
                                    try {
                                        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(contrastfilter);
                                        mGPUImage.setFilter(contrastfilter);
                                        // Contrast takes no progress below 15.
                                        progress = progress < 15 ? 15 : progress;
                                        mFilterAdjuster.adjust(progress);
                                        mGPUImage.requestRender();

                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                case 2:
                                    try {
                                        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(saturfilter);
                                        mGPUImage.setFilter(saturfilter);

                                        // Saturation, grayscale, sepia, blur and swirl pass the
                                        // slider progress through unclamped.
                                        mFilterAdjuster.adjust(progress);
                                        mGPUImage.requestRender();

                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                case 3:
                                    try {
                                        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(vignetefilter);
                                        mGPUImage.setFilter(vignetefilter);

                                        // Vignette takes no progress above 70; for example, a
                                        // slider at 85 is adjusted as 70.
                                        progress = progress > 70 ? 70 : progress;
                                        mFilterAdjuster.adjust(progress);
                                        mGPUImage.requestRender();

                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                case 4:
                                    try {
                                        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(huefilter);
                                        mGPUImage.setFilter(huefilter);
                                        // Hue is capped at 70, as vignette is.
                                        progress = progress > 70 ? 70 : progress;
                                        mFilterAdjuster.adjust(progress);
                                        mGPUImage.requestRender();

                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                case 5:
                                    try {
                                        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(grayscalefilter);
                                        mGPUImage.setFilter(grayscalefilter);


                                        mFilterAdjuster.adjust(progress);
                                        mGPUImage.requestRender();

                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                case 6:
                                    try {
                                        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(sepiafilter);
                                        mGPUImage.setFilter(sepiafilter);

                                        mFilterAdjuster.adjust(progress);
                                        mGPUImage.requestRender();

                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                case 7:
                                    try {
                                        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(pixelationfilter);
                                        mGPUImage.setFilter(pixelationfilter);
                                        // Pixelation takes no progress below 5.
                                        progress = progress < 5 ? 5 : progress;
                                        mFilterAdjuster.adjust(progress);
                                        mGPUImage.requestRender();

                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                case 8:
                                    try {
                                        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(sketchfilter);
                                        mGPUImage.setFilter(sketchfilter);
                                        // Sketch is capped at 10, so a slider anywhere from 10 to
                                        // the end gives the same result.
                                        progress = progress > 10 ? 10 : progress;
                                        mFilterAdjuster.adjust(progress);
                                        mGPUImage.requestRender();

                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                case 9:
                                    try {
                                        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(toonfilter);
                                        mGPUImage.setFilter(toonfilter);
                                        // Toon is capped at 20.
                                        progress = progress > 20 ? 20 : progress;
                                        mFilterAdjuster.adjust(progress);
                                        mGPUImage.requestRender();

                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 10:
                                    try {
                                        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(blurflter);
                                        mGPUImage.setFilter(blurflter);

                                        mFilterAdjuster.adjust(progress);
                                        mGPUImage.requestRender();

                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                case 11:
                                    try {
                                        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(swrlfilter);
                                        mGPUImage.setFilter(swrlfilter);

                                        mFilterAdjuster.adjust(progress);
                                        mGPUImage.requestRender();

                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 12:
                                    try {
                                        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(nonmaximfilter);
                                        mGPUImage.setFilter(nonmaximfilter);
                                        // Non-maximum suppression takes no progress below 5.
                                        progress = progress < 5 ? 5 : progress;
                                        mFilterAdjuster.adjust(progress);
                                        mGPUImage.requestRender();

                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 13:
                                    try {
                                        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(laplicanfilter);
                                        mGPUImage.setFilter(laplicanfilter);
                                        // Laplacian takes no progress below 5.
                                        progress = progress < 5 ? 5 : progress;
                                        mFilterAdjuster.adjust(progress);
                                        mGPUImage.requestRender();

                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 14:
                                    try {
                                        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(bulgefilter);
                                        mGPUImage.setFilter(bulgefilter);
                                        // Bulge takes no progress below 10.
                                        progress = progress < 10 ? 10 : progress;
                                        mFilterAdjuster.adjust(progress);
                                        mGPUImage.requestRender();

                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 15:
                                    try {
                                        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(crosshatchfilter);
                                        mGPUImage.setFilter(crosshatchfilter);
                                        // Crosshatch takes no progress below 10.
                                        progress = progress < 10 ? 10 : progress;
                                        mFilterAdjuster.adjust(progress);
                                        mGPUImage.requestRender();

                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 16:
                                    try {
                                        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(embossfilter);
                                        mGPUImage.setFilter(embossfilter);
                                        // Emboss takes no progress below 8.
                                        progress = progress < 8 ? 8 : progress;
                                        mFilterAdjuster.adjust(progress);
                                        mGPUImage.requestRender();

                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;

                            }

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });

                    // The selected row gets the highlight color; when that row is 0, the slider is
                    // hidden as well, since "None" has nothing to adjust.
                    if (selectedFilterPosition == position) {
                        if (selectedFilterPosition == 0) {
                            llseekbar.setVisibility(View.GONE);

                            holder.teffect.setText("None");
                            holder.teffect.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.selected_color));
                        } else {

                            holder.mItemEffectImg.setImageResource(mArrFilterIcons1[position]);
                            holder.teffect.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.selected_color));
                        }
                    } else {
                        holder.teffect.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.white));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();

            }

        }

        @Override
        public int getItemCount() {
            // Row count comes from mArrFilterIcons1, which must stay aligned with mEffectName1 and
            // the click cases 0 to 17.
            return mArrFilterIcons1.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView mItemEffectImg;
            private RelativeLayout efeectView;
            private TextView teffect;

            ViewHolder(View itemView) {
                super(itemView);
                mItemEffectImg = (ImageView) itemView.findViewById(R.id.itemeffect);
                teffect = (TextView) itemView.findViewById(R.id.teffect);
                efeectView = (RelativeLayout) itemView.findViewById(R.id.efeectView);

            }
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to a SuperPowerVFX folder under the external storage
     * root, with a random UUID file name so saves never overwrite each other, then asks the media
     * scanner to index the file. Failures are printed, not reported.
     */
    public void SaveImage(Bitmap finalBitmap) {
        String unique = String.valueOf(UUID.randomUUID());
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/SuperPowerVFX/");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        try {
            File file = new File(myDir, unique + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(out);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, (path, uri) -> {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats the URI's path as a file path, so only file URIs map to a real file here. It prints
     * whether the delete succeeded and does nothing when the file is absent.
     */
    public void deleteUri(Uri uri) {

        File fdelete = new File(uri.getPath());
        if (fdelete.exists()) {
            if (fdelete.delete()) {
                System.out.println("file Deleted :" + uri.getPath());
            } else {
                System.out.println("file not Deleted :" + uri.getPath());
            }
        }
    }

    /**
     * The dismiss listener is set before the dialog is shown, so closing it always opens
     * BGActivity and finishes this screen. Without a network, the dialog is skipped and the same
     * navigation happens at once.
     */
    public void showad() {
        addialogdone.setOnDismissListener(dialog -> {
            startActivity(new Intent(SuperPowerActivity.this, BGActivity.class));
            finish();
        });
        if (isNetworkAvailable()) {
            addialogdone.show();
        } else {
            startActivity(new Intent(SuperPowerActivity.this, BGActivity.class));
            finish();
        }
    }

    /**
     * The crop output always goes to the same cache file, PowerEffect.jpg, so each crop overwrites
     * the last. The result comes back in onActivityResult under UCrop.REQUEST_CROP.
     */
    private void startCrop(Uri uri) {
        String destinationFileName = "PowerEffect.jpg";
        File file = new File(this.getCacheDir(), destinationFileName);
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(file));

        uCrop.start(SuperPowerActivity.this);
    }

    /**
     * Writes bm to the fixed file SuperPower.jpg in the SuperPowerVFX folder, replacing any
     * earlier one, and returns its file URI. It returns null when the file cannot be opened or
     * written. A null bm makes compress throw a NullPointerException, which is caught, and the URI
     * of the unwritten file is still returned.
     */
    public Uri getImageUri(Bitmap bm) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/SuperPowerVFX/");
        myDir.mkdirs();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 5;
            String Filename = root + "/SuperPowerVFX/" + "SuperPower" + ".jpg";
            File file = new File(myDir, "SuperPower" + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(out);
            try {
                bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            bos.close();
            return Uri.fromFile(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Scrolls so centerView sits in the middle of the list. The offset is half the list width
     * minus half the child width; for example, a 1080 px list and a 200 px child give 440, so the
     * child's left edge lands 440 px from the start.
     */
    private void scrollToCenter(View centerView, RecyclerView listView, LinearLayoutManager layoutManager) {
        int centerViewIndex = listView.getChildPosition(centerView);
        int offset = listView.getWidth() / 2 - centerView.getWidth() / 2;
        layoutManager.scrollToPositionWithOffset(centerViewIndex, offset);
    }
}
