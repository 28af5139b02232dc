/*
 * Runs the photo editing screen: it shows a bitmap passed in through the static receivedbitmap,
 * lets the user lay downloaded sticker and overlay images and editable text stickers over it, and
 * hands a snapshot of the result to FinalView. Sticker and overlay catalogues are found with a
 * Parse query on AppXML by refCode, which gives the URL of a JSON file. The top-level category
 * JSON is cached through SaveJson under its change tag, while each category's item JSON is fetched
 * with Volley on every tap. Category grids lead to item grids, and an item tap downloads the image
 * in DownloadImage and adds it to container as a StickerView. bitmapInformation must be called
 * before this activity starts, because onCreate sizes the canvas from that bitmap.
 */
package com.telrania.superpowerseffects.photomontages.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.VolleyLog;
import com.telrania.superpowerseffects.photomontages.R;
import com.telrania.superpowerseffects.photomontages.TextSticker.BitmapStickerIcon;
import com.telrania.superpowerseffects.photomontages.TextSticker.DeleteIconEvent;
import com.telrania.superpowerseffects.photomontages.TextSticker.FlipHorizontallyEvent;
import com.telrania.superpowerseffects.photomontages.TextSticker.FlipVerticallyEvent;
import com.telrania.superpowerseffects.photomontages.TextSticker.FontProvider;
import com.telrania.superpowerseffects.photomontages.TextSticker.FontsAdapter;
import com.telrania.superpowerseffects.photomontages.TextSticker.Sticker;
import com.telrania.superpowerseffects.photomontages.TextSticker.TextSticker;
import com.telrania.superpowerseffects.photomontages.TextSticker.ZoomIconEvent;
import com.telrania.superpowerseffects.photomontages.pojo.OverlayCategoryPojo;
import com.telrania.superpowerseffects.photomontages.pojo.StickerCategoryPojo;
import com.telrania.superpowerseffects.photomontages.pojo.SubBannerOverlaypojo;
import com.telrania.superpowerseffects.photomontages.pojo.SubBannerPojo;
import com.telrania.superpowerseffects.photomontages.utils.MyApplication;
import com.telrania.superpowerseffects.photomontages.utils.ProgressDialogWithNativeAd;
import com.telrania.superpowerseffects.photomontages.utils.SaveJson;
import com.telrania.superpowerseffects.photomontages.view.StickerView;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BGActivity extends Activity {

    /**
     * URL of the current sticker JSON file, read from the jsonFile of a Parse AppXML record by
     * loadStickers or LoadSubCategorySticker; each call overwrites it.
     */
    private String urlJsonObj ;
    /**
     * Same role as urlJsonObj but for overlays, written by loadOverlays and
     * LoadSubCategoryOverlay.
     */
    private String  urlJsonObj1 ;
    /**
     * Change tags read from the Parse records. SaveJson compares them with the stored tag to
     * choose between cache and network, and stores them with each fresh response.
     */
    String jsonchangetagsticker,jsonchangetagoverlay;
    LinearLayout stickerbtn,overlaybtn,textbtn,savebtn;
    /**
     * Tell hide_view which category grid to animate away. Both start false; the sticker and
     * overlay buttons set one true and the other false.
     */
    Boolean stickermode=false,overlaymode=false;
    ImageView stickerimg,overlayimg,textimg,saveimg;
    TextView stickertext,overlaytext,texttext,savetext;
    HorizontalScrollView textbuttonscroll;
    Button addtext,italic,underline,bold,txtopacity,shadow,textcolor,textfont,size;
    SeekBar shadowbar,opacitybar,sizebar;
    LinearLayout sizelayout,shadowlayout,opacitylayout;
    Button shadowok,opacityok,sizeok;
    RelativeLayout.LayoutParams lparams1;
    /**
     * Built in onCreate with sample text but never added to a view. The double-tap handler
     * replaces it with a fresh sticker and reads only its height; every text sticker shown on
     * screen is a separate object made by the add-text button.
     */
    TextSticker textsticker;
    /**
     * The one view that holds every text sticker. It fills container, is added on top of the main
     * image in onCreate, and is locked when the user saves.
     */
    com.telrania.superpowerseffects.photomontages.TextSticker.StickerView mainstickerview;
    String filePath1;
    String filePath2;
    private FontProvider fontProvider;
    /**
     * Set true when a bitmap sticker is added or an image download starts. The save handler reads
     * it together with a null check on mCurrentView before ending the edit.
     */
    boolean  sticker_set = false;
    private String filenameSticker;

    /**
     * Worked example: with a 1080×1920 screen, (1920 - 80 - 1080) / 2 = 380.
     */
    int resultheight;
    /**
     * rootview is the tree walked by setfontforchilds. container is the canvas that holds the main
     * image, the text sticker view and every bitmap sticker, and it is what gets captured on save.
     */
    RelativeLayout rootview,container;
    ImageView iv;
    RelativeLayout Rl1;

    private String filenameOverlay;
    /**
     * Static handoff of the photo to edit. It must be set before onCreate runs, and it is recycled
     * and cleared in onDestroy once the activity finishes.
     */
    public static  Bitmap receivedbitmap;

    /**
     * Sticker categories parsed from the category JSON. Parsing appends to this list and never
     * clears it; settingAdapterCategory then points the grid at it.
     */
    public ArrayList<StickerCategoryPojo> stickerGridDataCategory;
    public ArrayList<Bitmap> stickerGridData;
    private GridView stickerGridView,stickerGridViewCategory;
    /**
     * The adapter of the sticker item grid that is currently bound. Row click handlers read their
     * URL list from this field, not from their own enclosing adapter, so it has to be the adapter
     * on screen.
     */
    private SubcatgStickerGridViewAdapter subcategoryGridAdapter;


    /**
     * Overlay categories, filled and bound the same way as stickerGridDataCategory.
     */
    public ArrayList<OverlayCategoryPojo> overlayGridDataCategory;
    public ArrayList<Bitmap> overlayGridData;
    private GridView overlayGridView,overlayGridViewCategory;
    /**
     * The overlay item adapter currently bound; overlay row clicks read their URLs through this
     * field.
     */
    private SubcatgOverlayGridViewAdapter subcategoryGridAdapteroverlay;


    /**
     * hide_view closes whichever sticker or overlay grid is open; hidetextlayout closes the text
     * toolbar.
     */
    public ImageButton hide_view,hidetextlayout;

    /**
     * On each item tap these lists are replaced by fresh lists of every item's URL and name from
     * the bound adapter, and the tapped row position indexes into the URL list.
     */
    ArrayList<String> selectedUrls = new ArrayList<>();
    ArrayList<String> selectedNames= new ArrayList<>();
    /**
     * Overlay counterparts of selectedUrls and selectedNames, filled by overlay item taps.
     */
    ArrayList<String> selectedUrls1 = new ArrayList<>();
    ArrayList<String> selectedNames1= new ArrayList<>();
    boolean overlay_set = false ;

    String  shareImageFileName;
    File savedFile;
    Typeface typeface;
    ImageView mainimage;
    String path ;

    /**
     * Item lists for the chosen sticker or overlay category. A category tap replaces them with
     * empty lists, and the Volley response then appends to them.
     */
    public ArrayList<SubBannerPojo> subbannerGridData;
    public ArrayList<SubBannerOverlaypojo> subbanneroverlayGridData;
    /**
     * Tab tint colours, read from resources in onCreate before the first setbuttonhighlight call.
     */
    int activeColor,deactiveColor;
    /**
     * Slide-in and slide-out animations for the bottom panels: bottomup for the category grids,
     * bottomup2 for the text toolbar and slider panels, bottomdown for closing.
     */
    private Animation bottomup,bottomdown,bottomup2;
    String TAG = "EditImage ";

    /**
     * Category ids parsed as int when a category is tapped, then used as the refCode for the item
     * query.
     */
    int stickerRefCode,overlayRefCode;
    int screenWidth, screenHeight;
    /**
     * mCurrentView is the bitmap sticker in edit mode, or null before any is added. mViews keeps
     * every bitmap sticker in stacking order, with the topmost last.
     */
    private StickerView mCurrentView;
    private ArrayList<View> mViews;

    String fileNames1[],fileNames2[];
    SaveJson saveJson;
    /**
     * currentText holds a text sticker's text before the edit dialog opens; editedText holds what
     * the user confirmed.
     */
    Uri yourUri;
    String editedText, currentText;


    // receives the bitmap to edit
    public static void bitmapInformation(Bitmap values){
        receivedbitmap = values;
    }

    /**
     * Runs a blocking HTTP GET on src and decodes the body as an image. An IOException gives null,
     * and BitmapFactory also returns null when the body does not decode. It is called from
     * DownloadImage.doInBackground so the network work stays off the main thread.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            // decodeStream has read the stream to its end by this point, so the connection can be
            // closed without cutting off image data.
            connection.disconnect();

            return myBitmap;
        } catch (IOException e) {

            return null;
        }
    }

    /**
     * Resets every tab icon and label to deactiveColor, then the switch tints the chosen tab with
     * activeColor: 2 is overlay, 3 sticker, 4 text, 5 save (label only, saveimg is never tinted).
     * 0, 1 and any other number leave every tab inactive, so setbuttonhighlight(3) followed by
     * setbuttonhighlight(4) leaves only the text tab tinted.
     */
    public void setbuttonhighlight(int number){
        overlayimg.setColorFilter(deactiveColor);
        stickerimg.setColorFilter(deactiveColor);
        textimg.setColorFilter(deactiveColor);
        overlaytext.setTextColor(deactiveColor);
        stickertext.setTextColor(deactiveColor);
        texttext.setTextColor(deactiveColor);
        savetext.setTextColor(deactiveColor);
        switch (number){
            case 0:
                overlayimg.setColorFilter(deactiveColor);
                stickerimg.setColorFilter(deactiveColor);
                textimg.setColorFilter(deactiveColor);
                overlaytext.setTextColor(deactiveColor);
                stickertext.setTextColor(deactiveColor);
                texttext.setTextColor(deactiveColor);
                savetext.setTextColor(deactiveColor);
                break;
            case 1:
                break;
            case 2:
                overlayimg.setColorFilter(activeColor);
                overlaytext.setTextColor(activeColor);
                break;
            case 3:
                stickerimg.setColorFilter(activeColor);
                stickertext.setTextColor(activeColor);
                break;
            case 4:
                textimg.setColorFilter(activeColor);
                texttext.setTextColor(activeColor);
                break;
            case 5:
                savetext.setTextColor(activeColor);
                break;
        }

    }

    private void makeJsonObjectRequestOverlays(JSONObject response) {
        try {
            String IconUrl=response.getString("imageUrl");
            // Every occurrence of the first host text in the base URL is replaced by the second
            // before it is used as a prefix.
            IconUrl = IconUrl.replace("old-assets.example","assets.example");
            JSONArray categories = response.getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                OverlayCategoryPojo appPojo = new OverlayCategoryPojo();
                JSONObject categoryObject = categories.getJSONObject(i);
                if (categoryObject.has("name")) {
                    appPojo.setName(categoryObject.getString("name"));
                }
                if (categoryObject.has("version")) {
                    appPojo.setVersion(categoryObject.getString("version"));
                }
                if (categoryObject.has("packageId")) {
                    appPojo.setPackageId(categoryObject.getString("packageId"));
                }
                if (categoryObject.has("id")) {
                    appPojo.setId(categoryObject.getString("id"));
                }
                if (categoryObject.has("image")) {
                    appPojo.setImage(IconUrl+categoryObject.getString("image"));
                }
                // Entries are appended, so the list grows with every document parsed during this
                // activity's life.
                overlayGridDataCategory.add(appPojo);
                System.out.println("LISTTTTAPPSETTING" + overlayGridDataCategory);
            }
            // Binding happens on the UI thread and is skipped when nothing was parsed, which
            // leaves the category grid without an adapter.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (overlayGridDataCategory.size() != 0) {
                        settingoverlayAdapterCategory(overlayGridDataCategory);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Sticker counterpart of makeJsonObjectRequestOverlays: it parses an already loaded category
     * document into stickerGridDataCategory, prefixes images with the rewritten imageUrl, and
     * binds the sticker category grid when at least one entry was read.
     */
    private void makeJsonObjectRequestStickers(JSONObject response) {
        try {
            String IconUrl=response.getString("imageUrl");
            IconUrl = IconUrl.replace("old-assets.example","assets.example");
            JSONArray categories = response.getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                StickerCategoryPojo appPojo = new StickerCategoryPojo();
                JSONObject categoryObject = categories.getJSONObject(i);
                if (categoryObject.has("name")) {
                    appPojo.setName(categoryObject.getString("name"));
                }
                if (categoryObject.has("version")) {
                    appPojo.setVersion(categoryObject.getString("version"));
                }
                if (categoryObject.has("image")) {
                    appPojo.setImage(IconUrl+categoryObject.getString("image"));
                }
                if (categoryObject.has("packageId")) {
                    appPojo.setPackageId(categoryObject.getString("packageId"));
                }
                if (categoryObject.has("id")) {
                    appPojo.setId(categoryObject.getString("id"));
                }
                // Appended without clearing, same as the overlay list.
                stickerGridDataCategory.add(appPojo);
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    if (stickerGridDataCategory.size() != 0) {
                        settingAdapterCategory(stickerGridDataCategory);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one overlay category's item list with Volley and appends each item to
     * subbanneroverlayGridData, which the category tap has just reset to an empty list. The
     * adapter is then bound even when the list is empty. A failed request is only logged, and the
     * item grid stays as it was.
     */
    private void makeJsonObjectRequestSubOverlay(String url) {
        // making fresh volley request and getting json
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                url, null, response -> {
                    // The Volley listener gets the parsed JSONObject; imageUrl is prefixed to each
                    // item image, with no host rewrite on this path.
                    Log.d(TAG, response.toString());
                    try {
                        String IconUrl=response.getString("imageUrl");
                        // This value is read only for the log line below, but a document without
                        // an overlays key still throws here and skips binding.
                        String Url=response.getString("overlays");
                        System.out.println("ICONURLLLL"+IconUrl);
                        System.out.println("APPURLLLL"+Url);
                        JSONArray overlays = response.getJSONArray("overlays");
                        for (int i = 0; i < overlays.length(); i++) {
                            SubBannerOverlaypojo appPojo = new SubBannerOverlaypojo();
                            JSONObject overlayObject = overlays.getJSONObject(i);
                            if (overlayObject.has("name")) {
                                appPojo.setName(overlayObject.getString("name"));
                            }
                            if (overlayObject.has("changeTag")) {
                                appPojo.setChangeTag(overlayObject.getString("changeTag"));
                            }
                            if (overlayObject.has("image")) {
                                appPojo.setImage(IconUrl+overlayObject.getString("image"));
                            }
                            if (overlayObject.has("productId")) {
                                appPojo.setProductId(overlayObject.getString("productId"));
                            }
                            subbanneroverlayGridData.add(appPojo);
                            System.out.println("LISTTTTAPPSETTING" + subbanneroverlayGridData);
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                settingAdapterSubOverlay(subbanneroverlayGridData);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }, error -> VolleyLog.d(TAG, "Error: " + error.getMessage()));

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Sticker counterpart of makeJsonObjectRequestSubOverlay: GET the item JSON, append each entry
     * of its stickers array to subbannerGridData with the imageUrl prefix, then bind the sticker
     * item grid. Errors are logged only.
     */
    private void makeJsonObjectRequestSubSticker(String url) {
        // making fresh volley request and getting json
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                url, null, response -> {
                    Log.d(TAG, response.toString());
                    try {
                        String IconUrl=response.getString("imageUrl");
                        // Read only for logging; a missing stickers key throws JSONException and
                        // no adapter is bound.
                        String Url=response.getString("stickers");
                        System.out.println("ICONURLLLL"+IconUrl);
                        System.out.println("APPURLLLL"+Url);
                        JSONArray stickers = response.getJSONArray("stickers");
                        for (int i = 0; i < stickers.length(); i++) {
                            SubBannerPojo appPojo = new SubBannerPojo();
                            JSONObject stickerObject = stickers.getJSONObject(i);
                            if (stickerObject.has("name")) {
                                appPojo.setName(stickerObject.getString("name"));
                            }
                            if (stickerObject.has("changeTag")) {
                                appPojo.setChangeTag(stickerObject.getString("changeTag"));
                            }
                            if (stickerObject.has("image")) {
                                appPojo.setImage(IconUrl+stickerObject.getString("image"));
                            }
                            if (stickerObject.has("productId")) {
                                appPojo.setProductId(stickerObject.getString("productId"));
                            }
                            subbannerGridData.add(appPojo);
                            System.out.println("LISTTTTAPPSETTING" + subbannerGridData);
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                settingAdapterSubSticker(subbannerGridData);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }, error -> VolleyLog.d(TAG, "Error: " + error.getMessage()));

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Keeps a single bitmap sticker in edit mode: the previous one, if any, leaves edit mode
     * before the new one enters it.
     */
    private void setCurrentEdit(StickerView stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }


    /**
     * Looks up the AppXML record whose refCode equals reference, fetching only the jsonFile and
     * jsonChangeTag keys, then requests that file's overlay items when a network is available.
     * When the query fails or finds no record, e is non-null and nothing loads. Item JSON is not
     * cached, unlike the category JSON.
     */
    public void LoadSubCategoryOverlay(int reference){
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode",reference);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        try {
                            System.out.println("XML FILE:" + object.get("jsonFile"));
                            System.out.println("changeTag:" + object.get("jsonChangeTag"));
                            try {
                                // When jsonFile is absent or not a ParseFile, the exception is
                                // caught and urlJsonObj1 keeps whatever value it held before.
                                urlJsonObj1 = ((ParseFile) object.get("jsonFile")).getUrl();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            System.out.println("PARSEOBJECTURLLL" + urlJsonObj1);

                            // When offline, no request is sent and the item grid stays empty.
                            if (isNetworkAvailable()) {
                                makeJsonObjectRequestSubOverlay(urlJsonObj1);
                            }

                        } catch (IllegalStateException e3) {
                            e3.printStackTrace();
                        }

                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Sticker version of LoadSubCategoryOverlay, keyed on reference and writing urlJsonObj. A
     * failure to read jsonFile is caught silently, so urlJsonObj keeps its earlier value.
     */
    public void LoadSubCategorySticker(int reference){
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode",reference);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        try {
                            System.out.println("XML FILE:" + object.get("jsonFile"));
                            System.out.println("changeTag:" + object.get("jsonChangeTag"));
                            try {
                                urlJsonObj = ((ParseFile) object.get("jsonFile")).getUrl();
                            } catch (Exception e2) {

                            }
                            System.out.println("PARSEOBJECTURLLL" + urlJsonObj);

                            // The request goes out only when a connected network is reported.
                            if (isNetworkAvailable()) {
                                makeJsonObjectRequestSubSticker(urlJsonObj);
                            }

                        } catch (IllegalStateException e3) {
                            e3.printStackTrace();
                        }

                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Wraps a downloaded bitmap in a new StickerView centred over container, appends it to mViews
     * as the topmost sticker and gives it edit focus. Both sticker and overlay downloads arrive
     * here, so overlays behave as movable stickers too.
     */
    public void addStickerViewBitmap(Bitmap bitmap){
        sticker_set=true;
        final StickerView stickerView = new StickerView(this);
        stickerView.setImageBitmap(bitmap);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            // Delete removes the sticker from both the stacking list and the layout.
            @Override
            public void onDeleteClick() {
                mViews.remove(stickerView);
                container.removeView(stickerView);
            }

            // A touched sticker takes edit mode from the current one. Unlike setCurrentEdit there
            // is no null check, because mCurrentView is set before this view can receive touches.
            @Override
            public void onEdit(StickerView stickerView) {
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            // Moves the sticker to the end of mViews: [A, B, C] with onTop(A) becomes [B, C, A].
            // Only the list changes here; container's child order is not touched. A sticker that
            // is already last returns at once.
            @Override
            public void onTop(StickerView stickerView) {
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }
                StickerView stickerTemp = (StickerView) mViews.remove(position);
                // Adding at index size() appends to the end of the list.
                mViews.add(mViews.size(), stickerTemp);
            }
        });
        // FILL_PARENT is the older name for MATCH_PARENT, so each sticker view covers the whole
        // canvas and draws its bitmap inside it.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(stickerView, lp);

        // Added to the list after the layout, then given focus; setCurrentEdit ends edit mode on
        // the previous sticker.
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    /**
     * Hides every bottom panel: the text toolbar, all four grids, the three slider panels and both
     * close buttons. It does not change the mode flags or the tab highlight; callers set those
     * afterwards.
     */
    public void hideall(){
            textbuttonscroll.setVisibility(View.GONE);
            stickerGridView.setVisibility(View.GONE);
            stickerGridViewCategory.setVisibility(View.GONE);
            opacitylayout.setVisibility(View.GONE);
            shadowlayout.setVisibility(View.GONE);
            stickerGridViewCategory.setVisibility(View.GONE);
            stickerGridView.setVisibility(View.GONE);
            sizelayout.setVisibility(View.GONE);
            hide_view.setVisibility(View.GONE);
            hidetextlayout.setVisibility(View.GONE);
            overlayGridView.setVisibility(View.GONE);
            overlayGridViewCategory.setVisibility(View.GONE);

    }

    /**
     * True only when an active network exists and reports itself connected. It says nothing about
     * whether the catalogue server can be reached.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager pm = (ConnectivityManager
                ) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = pm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Loads the overlay categories. It looks up the AppXML record with refCode 270, and if its
     * change tag matches what SaveJson stored under "overlays", parses the stored JSON. Otherwise
     * it downloads the file, stores it with the new tag, and parses it. Either path ends in
     * makeJsonObjectRequestOverlays.
     */
    public void loadOverlays() {

        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode",270);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        try {
                            // String.valueOf turns a missing tag into the text "null", and that
                            // text is then compared and stored like any other tag.
                            jsonchangetagoverlay = String.valueOf(object.get("jsonChangeTag"));
                            System.out.println("jsonnnchangetag overlay " + jsonchangetagoverlay);

                            // The key "overlays" must be the same in the check, the read and the
                            // save, or the cache is never hit.
                            if (saveJson.checkJsonChangeTag("overlays", jsonchangetagoverlay,BGActivity.this)) {
                                System.out.println("Jsonnn overlay from memory");
                                // fetch from internal storage
                                makeJsonObjectRequestOverlays(saveJson.getJsonFromInternalStorage("overlays",BGActivity.this));
                            } else {
                                // call volley
                                System.out.println("Jsonnn overlay from server");
                                // A record without a jsonFile throws here; the catch below then
                                // swallows it and no categories load.
                                urlJsonObj1 = ((ParseFile) object.get("jsonFile")).getUrl();
                                JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                                        urlJsonObj1, null, response -> {
                                            // The response is saved before it is parsed, so the
                                            // next launch with the same tag reads it from storage.
                                            saveJson.saveJsonToInternalStorage("overlays", jsonchangetagoverlay, response,BGActivity.this);
                                            makeJsonObjectRequestOverlays(response);
                                        }, error -> {

                                        });
                                // The Volley error listener is empty, so a failed download leaves
                                // the overlay category grid unbound without any message.
                                MyApplication.getInstance().addToRequestQueue(jsonReq);
                            }
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }

                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Sticker counterpart of loadOverlays, using the AppXML record with refCode 201 and the
     * storage key "stickers", and ending in makeJsonObjectRequestStickers.
     */
    public void loadStickers() {

        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode",201);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        try {
                            jsonchangetagsticker = String.valueOf(object.get("jsonChangeTag"));
                            System.out.println("jsonnnchangetag sticker " + jsonchangetagsticker);

                            // A matching stored tag means the saved document is used and the
                            // server is not contacted.
                            if (saveJson.checkJsonChangeTag("stickers", jsonchangetagsticker,BGActivity.this)) {
                                System.out.println("Jsonnn sticker from memory");
                                // fetch from internal storage
                                makeJsonObjectRequestStickers(saveJson.getJsonFromInternalStorage("stickers",BGActivity.this));
                            } else {
                                // call volley
                                System.out.println("Jsonnn sticker from server");
                                urlJsonObj = ((ParseFile) object.get("jsonFile")).getUrl();
                                JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                                        urlJsonObj, null, response -> {
                                            // Stored together with the tag read above, so a later
                                            // tag change forces a new download.
                                            saveJson.saveJsonToInternalStorage("stickers", jsonchangetagsticker, response,BGActivity.this);
                                            makeJsonObjectRequestStickers(response);
                                        }, error -> {

                                        });
                                MyApplication.getInstance().addToRequestQueue(jsonReq);
                            }
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }

                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Replaces the default back action with a confirmation dialog. "No" just closes it; "Yes"
     * finishes the activity, and because it is then finishing, onDestroy releases receivedbitmap.
     */
    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(BGActivity.this);
        dialog.setContentView(R.layout.custom_dialog_back);
        dialog.setTitle("Custom Dialog");
        TextView noButton = (TextView) dialog.findViewById(R.id.tv_no);
        TextView yesButton = (TextView) dialog.findViewById(R.id.tv_yes);
        dialog.show();
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BGActivity.this.finish();
            }
        });
    }

    /**
     * Builds the editor. Views, colours and lists are set up first, then the remote catalogue
     * loads are started, then the canvas is sized from receivedbitmap and every listener is wired.
     * receivedbitmap must be non-null by the time the canvas is sized.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is set before setContentView so the layout is measured without the status
        // bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_bg);

        // Screen size in pixels, used below for resultheight.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;

        // One SaveJson instance serves the cache checks of both catalogue loads.
        saveJson = new SaveJson();

        LinearLayout progressLoadingIndicator = (LinearLayout) findViewById(R.id.progressLoadingIndicator);
        rootview = (RelativeLayout) findViewById(R.id.rootview);
        container = (RelativeLayout) findViewById(R.id.container);
        mainimage = (ImageView) findViewById(R.id.mainimage);
        // The tab colours must be read before the first setbuttonhighlight call, which applies
        // them.
        activeColor = getResources().getColor(R.color.selected_color);
        deactiveColor = getResources().getColor(R.color.white);
        typeface = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.ttf");
        overlaybtn = (LinearLayout) findViewById(R.id.overlaybtn);
        stickerbtn = (LinearLayout) findViewById(R.id.stickerbtn);
        textbtn = (LinearLayout) findViewById(R.id.textbtn);
        savebtn = (LinearLayout) findViewById(R.id.savebtn);
        overlayimg = (ImageView) findViewById(R.id.overlayimg);
        stickerimg = (ImageView) findViewById(R.id.stickerimg);
        textimg = (ImageView) findViewById(R.id.textimg);
        saveimg = (ImageView) findViewById(R.id.saveimg);
        overlaytext = (TextView) findViewById(R.id.overlaytext);
        stickertext = (TextView) findViewById(R.id.stickertext);
        texttext = (TextView) findViewById(R.id.texttext);
        savetext = (TextView) findViewById(R.id.savetext);

        // These lists must exist before loadStickers and loadOverlays run, since their callbacks
        // append to them.
        stickerGridDataCategory = new ArrayList<>();
        stickerGridData = new ArrayList<>();
        stickerGridView = (GridView) findViewById(R.id.stickerGridView);
        stickerGridViewCategory = (GridView) findViewById(R.id.stickerGridViewCategory);
        hide_view = (ImageButton)findViewById(R.id.hide_view);

        overlayGridDataCategory = new ArrayList<>();
        overlayGridData = new ArrayList<>();
        overlayGridView = (GridView) findViewById(R.id.overlayGridView);

        overlayGridData = new ArrayList<>();
        overlayGridViewCategory = (GridView) findViewById(R.id.overlayGridViewCategory);

        // mViews must exist before any downloaded bitmap reaches addStickerViewBitmap.
        mViews = new ArrayList<>();

        hidetextlayout = (ImageButton)findViewById(R.id.hidetextlayout);


        bottomup = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.bottom_up);
        bottomup2 = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.bottom_up2);
        bottomdown = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.bottom_down);
        // The text sticker view is created here and added to container only after container has
        // been sized below.
        mainstickerview = new com.telrania.superpowerseffects.photomontages.TextSticker.StickerView(this);

        textbuttonscroll = (HorizontalScrollView)findViewById(R.id.textbuttonsscroll);
        opacitybar = (SeekBar)findViewById(R.id.opacitybar);
        shadowbar = (SeekBar)findViewById(R.id.shadowbar);
        sizebar = (SeekBar)findViewById(R.id.sizebar);
        italic = (Button)findViewById(R.id.italicbutton);
        underline = (Button)findViewById(R.id.underlinebutton);
        bold = (Button)findViewById(R.id.boldbutton);
        txtopacity = (Button)findViewById(R.id.textopacity);
        shadow = (Button)findViewById(R.id.textshadow);
        textcolor = (Button)findViewById(R.id.textcolorbutton);
        textfont = (Button)findViewById(R.id.textfont);

        size = (Button)findViewById(R.id.textsize);
        addtext = (Button)findViewById(R.id.addbutton);
        shadowlayout = (LinearLayout) findViewById(R.id.shadowlayout);
        shadowok = (Button)findViewById(R.id.shadowok);

        opacitylayout = (LinearLayout) findViewById(R.id.opacitylayout);
        opacityok = (Button)findViewById(R.id.opacityok);
        sizelayout = (LinearLayout) findViewById(R.id.sizelayout);
        sizeok = (Button)findViewById(R.id.sizeok);

        fontProvider = new FontProvider(getResources());

        // Each handle icon gets a drawable, a numeric argument and the event it triggers: delete,
        // zoom, horizontal flip and vertical flip. setIcons installs all four on the text sticker
        // view.
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.icon_delete), 1);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.icon_resize), 3);
        zoomIcon.setIconEvent(new ZoomIconEvent());
        BitmapStickerIcon flipIcon = new BitmapStickerIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.icon_flip), 0);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());
        BitmapStickerIcon heartIcon = new BitmapStickerIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.icon_flip_vertical), 2);
        heartIcon.setIconEvent(new FlipVerticallyEvent());
        mainstickerview.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon, heartIcon));
        // Unlocked so text stickers can be moved and edited until save locks the view.
        mainstickerview.setLocked(false);
        mainstickerview.setConstrained(true);
        textsticker = new TextSticker(BGActivity.this);
        textsticker.setDrawable(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background));
        textsticker.setText("Hello, world!");
        textsticker.setTextColor(Color.BLACK);
        textsticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        textsticker.resizeText();

        // Most callbacks only log. Tapping off a text sticker redraws the view, and a double tap
        // opens the text editor dialog.
        mainstickerview.setOnStickerOperationListener(new com.telrania.superpowerseffects.photomontages.TextSticker.StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(Sticker sticker) {

            }

            @Override
            public void onStickerClicked(Sticker sticker) {
                Log.d(TAG, "onStickerClicked");
            }

            @Override
            public void onStickerDeleted(Sticker sticker) {
                Log.d(TAG, "onStickerDeleted");
            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {
                Log.d(TAG, "onStickerDragFinished");
            }

            @Override
            public void onStickerFlipped(Sticker sticker) {
                Log.d(TAG, "onStickerFlipped");
            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {
                Log.d(TAG, "onStickerZoomFinished");
            }

            @Override
            public void onStickerNotClicked() {
                // A tap outside any sticker redraws when the current sticker is text.
                if (mainstickerview.getCurrentSticker() instanceof TextSticker) {
                    mainstickerview.invalidate();
                    Log.d(TAG, "onStickerNotClicked");
                }
            }

            @Override
            public void onStickerTouchedDown(Sticker sticker) {
                Log.d(TAG, "onStickerTouchedDown");
            }


            @Override
            public void onStickerDoubleTapped(Sticker sticker) {
                // Prefills the dialog with the current sticker's text. The dialog cannot be
                // dismissed by tapping outside, so it ends only through Update Text or Cancel.
                if (mainstickerview.getCurrentSticker() instanceof TextSticker) {
                    LayoutInflater layoutInflater = LayoutInflater.from(BGActivity.this);
                    View promptView = layoutInflater.inflate(R.layout.custom_dailog, null);
                    currentText = ((TextSticker) mainstickerview.getCurrentSticker()).getText();
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BGActivity.this);

                    alertDialogBuilder.setView(promptView);
                    final EditText editText = (EditText) promptView.findViewById(R.id.dialogEditText);
                    editText.setText(currentText);
                    editText.requestFocus();
                    alertDialogBuilder
                            .setCancelable(false)
                            .setPositiveButton("Update Text", (dialog, id) -> {

                                // This fresh sticker is never added to the view; only its height
                                // is read and logged below.
                                textsticker = new TextSticker(getApplicationContext());
                                // The confirmed text goes to the current sticker, resizeText
                                // recomputes its size for the new text, and invalidate redraws it.
                                editedText = editText.getText().toString();
                                ((TextSticker) mainstickerview.getCurrentSticker()).setText("" + editedText);
                                ((TextSticker) mainstickerview.getCurrentSticker()).resizeText();
                                mainstickerview.invalidate();
                                float stickerHeight = textsticker.getHeight();
                                System.out.println("height of sticker " + stickerHeight);
                            })
                            .setNegativeButton("Cancel",
                                    (dialog, id) -> dialog.cancel());
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
                Log.d(TAG, "onDoubleTapped: double tap will be with two click");
            }


        });


        // Starts with every tab inactive, before the asynchronous catalogue loads are started.
        setbuttonhighlight(0);
        // Both loads return at once; their grids fill later, when the Parse and Volley callbacks
        // arrive.
        loadStickers();
        loadOverlays();


        iv = new ImageView(this);
        Rl1 = new RelativeLayout(this);
        // Example: on 1080×1920, (1920 - 80 - 1080) / 2 = 380.
        resultheight = (screenHeight - 80 - screenWidth) / 2;


        // The canvas takes the bitmap's pixel width and height and is centred in its parent, so
        // stickers are placed on the photo's own area. A null receivedbitmap throws here.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(receivedbitmap.getWidth(), receivedbitmap.getHeight());
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setLayoutParams(layoutParams);

        mainimage.setImageBitmap(receivedbitmap);
        lparams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The text sticker view is added over the main image and fills the canvas, so its stickers
        // draw over the photo.
        container.addView(mainstickerview, lparams1);


        setbuttonhighlight(1);
        // Walks the whole layout and sets the Montserrat face on every TextView, which includes
        // the Buttons.
        setfontforchilds(rootview);//setting font for all child views

        // Opens the overlay category grid: it clears other panels, tints the overlay tab and marks
        // overlay mode. When offline, only a toast is shown and no grid opens.
        overlaybtn.setOnClickListener(view -> {
            hideall();
            setbuttonhighlight(2);
            overlaymode=true;
            stickermode = false;
            if (isNetworkAvailable()==true) {
                overlayGridViewCategory.startAnimation(bottomup);
                overlayGridViewCategory.setVisibility(View.VISIBLE);
                overlayGridView.setVisibility(View.GONE);
                hide_view.setVisibility(View.VISIBLE);
            }else{
                Toast.makeText(BGActivity.this, "please enable internet for overlays", Toast.LENGTH_SHORT).show();
            }

        });
        // Sticker tab: same pattern as the overlay tab, but it hides the sticker item grid and
        // opens the sticker categories.
        stickerbtn.setOnClickListener(view -> {
            hideall();
            setbuttonhighlight(3);
            stickermode = true;
            overlaymode=false;
            if (isNetworkAvailable()==true){
                stickerGridView.setVisibility(View.GONE);
                stickerGridViewCategory.startAnimation(bottomup);
                stickerGridViewCategory.setVisibility(View.VISIBLE);
                hide_view.setVisibility(View.VISIBLE);
            }else{
                Toast.makeText(BGActivity.this, "please enable internet for stickers", Toast.LENGTH_SHORT).show();
            }

        });
        // Shows the text toolbar; it needs no network.
        textbtn.setOnClickListener(view -> {
            hideall();
            setbuttonhighlight(4);
            textbuttonscroll.setVisibility(View.VISIBLE);
            textbuttonscroll.startAnimation(bottomup2);
        });
        // Saves the edit: the current bitmap sticker leaves edit mode and the text sticker view is
        // locked, so the capture shows them in their non-editing state. The canvas is then
        // captured and passed to FinalView.
        savebtn.setOnClickListener(view -> {
            hideall();
            setbuttonhighlight(5);
            try {
                if (sticker_set && mCurrentView != null){
                    mCurrentView.setInEdit(false);
                }
                mainstickerview.setLocked(true);

            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // The drawing cache is enabled, its bitmap goes through createBitmap to FinalView, and
            // then the cache is destroyed. finish() ends this editor, so onDestroy recycles
            // receivedbitmap.
            container.setDrawingCacheEnabled(true);
            FinalView.bitmapInformation(Bitmap.createBitmap(container.getDrawingCache()));
            container.destroyDrawingCache();
            startActivity(new Intent(BGActivity.this, FinalView.class));
            finish();

        });
        // Tapping the canvas closes the slider panels, and closes and animates away the text
        // toolbar only if it was showing.
        container.setOnClickListener(view -> {
            opacitylayout.setVisibility(View.GONE);
            sizelayout.setVisibility(View.GONE);
            shadowlayout.setVisibility(View.GONE);
            if (textbuttonscroll.getVisibility()==View.VISIBLE) {
                textbuttonscroll.setVisibility(View.GONE);
                textbuttonscroll.startAnimation(bottomdown);
            }
        });
        hidetextlayout.setOnClickListener(view -> {
            textbuttonscroll.setVisibility(View.GONE);
            textbuttonscroll.startAnimation(bottomdown);
        });
        // hideall hides every panel; then only the category grid of the current mode gets the
        // slide-down animation.
        hide_view.setOnClickListener(view -> {
            hideall();
            if (stickermode) {
                stickerGridViewCategory.startAnimation(bottomdown);
            }
            if (overlaymode) {
                overlayGridViewCategory.startAnimation(bottomdown);
            }
        });


/*
* Text operation Listener
*/
        addtext.setOnClickListener(view -> {
            // Each tap adds a new text sticker with the default text to the text sticker view,
            // then brings that view to the front of container so it draws above the bitmap
            // stickers added so far.
            TextSticker textSticker = new TextSticker(BGActivity.this);
            textSticker.setText("Hello, world!");
            textSticker.setDrawable(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background));
            textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
            textSticker.resizeText();
            mainstickerview.addSticker(textSticker);
            mainstickerview.bringToFront();
            Toast.makeText(BGActivity.this, "Double tap text to edit text", Toast.LENGTH_LONG).show();
        });

       // The styling buttons act only when the current sticker is a TextSticker and otherwise show
       // a toast. Italic passes the fixed value -0.25f to setStyle, and invalidate then redraws
       // the sticker.
       italic.setOnClickListener(view -> {
            if (mainstickerview.getCurrentSticker() instanceof TextSticker) {
                ((TextSticker) mainstickerview.getCurrentSticker()).setStyle(-0.25f);
                mainstickerview.invalidate();
            }else {
                Toast.makeText(BGActivity.this, "please add text sticker", Toast.LENGTH_SHORT).show();
            }
        });
        // Underline is switched on for the current text sticker; this button only sets it true.
        underline.setOnClickListener(view -> {
            if (mainstickerview.getCurrentSticker() instanceof TextSticker) {
                ((TextSticker) mainstickerview.getCurrentSticker()).setUnderline(true);
                mainstickerview.invalidate();
            }else {
                Toast.makeText(BGActivity.this, "please add text sticker", Toast.LENGTH_SHORT).show();
            }
        });
        // Bold is switched on for the current text sticker in the same way.
        bold.setOnClickListener(view -> {
            if(mainstickerview.getCurrentSticker() instanceof TextSticker) {
                ((TextSticker) mainstickerview.getCurrentSticker()).setBold(true);
                mainstickerview.invalidate();
            }else {
                Toast.makeText(BGActivity.this, "please add text sticker", Toast.LENGTH_SHORT).show();
            }
        });
        // Lists the provider's font names in a dialog, using FontsAdapter for the rows.
        textfont.setOnClickListener(view -> {
            if(mainstickerview.getCurrentSticker() instanceof TextSticker) {
                final List<String> fontNames = fontProvider.getFontNames();
                FontsAdapter fontsAdapter = new FontsAdapter(BGActivity.this, fontNames, fontProvider);
                new AlertDialog.Builder(BGActivity.this)
                        .setTitle("SELECT FONT")
                        .setAdapter(fontsAdapter, (dialog, which) -> {
                            // The font file name is the chosen name plus ".ttf", loaded from
                            // assets: a name "Abc" loads "Abc.ttf". resizeText then refits the
                            // sticker to the new face.
                            final String fontName = fontNames.get(which)+".ttf";
                            Typeface textFont = Typeface.createFromAsset(getAssets(), fontName);
                            ((TextSticker) mainstickerview.getCurrentSticker()).setTypeface(textFont);
                            ((TextSticker) mainstickerview.getCurrentSticker()).resizeText();
                            mainstickerview.invalidate();
                        })
                        .show();
            }else {
                Toast.makeText(BGActivity.this, "please add text sticker", Toast.LENGTH_SHORT).show();
            }
        });
        // Opens the shadow slider and closes the other two slider panels and the toolbar close
        // button, so only one slider shows at a time.
        shadow.setOnClickListener(view -> {
            if(mainstickerview.getCurrentSticker() instanceof TextSticker) {
                shadowlayout.setVisibility(View.VISIBLE);
                shadowlayout.startAnimation(bottomup2);
                opacitylayout.setVisibility(View.GONE);
                sizelayout.setVisibility(View.GONE);
                hidetextlayout.setVisibility(View.GONE);
            }else {
                Toast.makeText(BGActivity.this, "please add text sticker", Toast.LENGTH_SHORT).show();
            }
        });
        // The OK buttons only close their panel; the slider values have already been applied as
        // they changed.
        shadowok.setOnClickListener(view -> {
            shadowlayout.setVisibility(View.GONE);
            shadowlayout.startAnimation(bottomdown);
        });
        // Opacity slider panel, opened with the same one-at-a-time rule as the shadow panel.
        txtopacity.setOnClickListener(view -> {
            if(mainstickerview.getCurrentSticker() instanceof TextSticker) {
                opacitylayout.setVisibility(View.VISIBLE);
                opacitylayout.startAnimation(bottomup2);
                sizelayout.setVisibility(View.GONE);
                shadowlayout.setVisibility(View.GONE);
                hidetextlayout.setVisibility(View.GONE);
            }else {
                Toast.makeText(BGActivity.this, "please add text sticker", Toast.LENGTH_SHORT).show();
            }
        });
        opacityok.setOnClickListener(view -> {
            opacitylayout.setVisibility(View.GONE);
            opacitylayout.startAnimation(bottomdown);
        });
        // Size slider panel, opened with the same rule.
        size.setOnClickListener(view -> {
            if(mainstickerview.getCurrentSticker() instanceof TextSticker) {
                sizelayout.setVisibility(View.VISIBLE);
                sizelayout.startAnimation(bottomup2);
                shadowlayout.setVisibility(View.GONE);
                opacitylayout.setVisibility(View.GONE);
                hidetextlayout.setVisibility(View.GONE);
            }else {
                Toast.makeText(BGActivity.this, "please add text sticker", Toast.LENGTH_SHORT).show();
            }
        });
        sizeok.setOnClickListener(view -> {
            sizelayout.setVisibility(View.GONE);
            sizelayout.startAnimation(bottomdown);
        });
        // Opens a colour wheel that starts at white. The check is repeated in the OK handler
        // because the current sticker can change while the dialog is open.
        textcolor.setOnClickListener(view -> {
            if(mainstickerview.getCurrentSticker() instanceof TextSticker) {
                ColorPickerDialogBuilder.with(BGActivity.this)
                        .setTitle("select color").initialColor(Color.WHITE)
                        .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                        .density(8)
                        .setPositiveButton("ok", (dialog, selectedColor, allColors) -> {
                            if(mainstickerview.getCurrentSticker() instanceof TextSticker) {
                                ((TextSticker) mainstickerview.getCurrentSticker()).setTextColor(selectedColor);
                                mainstickerview.invalidate();
                            }
                        })
                        .setNegativeButton("cancel", (dialog, which) -> {

                        })
                        .build()
                        .show();
            }else {
                Toast.makeText(BGActivity.this, "please add text sticker", Toast.LENGTH_SHORT).show();
            }
        });
        // Set before the listener is attached, so this starting value changes no sticker.
        opacitybar.setProgress(255);
        opacitybar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Alpha is the progress divided by 1.2 and truncated: 255 gives 212, 120 gives 100. It
            // applies only while the current sticker is text.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(mainstickerview.getCurrentSticker() instanceof TextSticker) {
                    ((TextSticker) mainstickerview.getCurrentSticker()).setAlpha((int) (progress/1.2));
                    mainstickerview.invalidate();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        shadowbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer division makes the shadow step by eights: progress 0 to 7 gives 0, 15
                // gives 1, 64 gives 8.
                if(mainstickerview.getCurrentSticker() instanceof TextSticker) {
                    ((TextSticker) mainstickerview.getCurrentSticker()).setShadow(progress/8);
                    mainstickerview.invalidate();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sizebar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only 20 to 90 inclusive is applied to a current text sticker, used directly as the
                // text size. Outside that range the sticker keeps its last size, so 15 does nothing
                // and 50 sets 50.
                if (progress>=20 && progress <=90 && mainstickerview.getCurrentSticker() instanceof TextSticker) {
                    ((TextSticker) mainstickerview.getCurrentSticker()).setTextsize(progress);
                    mainstickerview.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Releases the static photo once the editor is finished; a recreated editor (after turning
     * the phone) keeps using it. Any later use of receivedbitmap needs a new bitmapInformation
     * call first.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receivedbitmap!= null && isFinishing()) {
            receivedbitmap.recycle();
            receivedbitmap = null;
        }
    }

    /**
     * Depth-first walk: a ViewGroup recurses into each child, and a TextView leaf gets the shared
     * typeface. Each call catches its own exception, so a failing child does not stop its siblings
     * from being styled.
     */
    public void setfontforchilds(View v) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    setfontforchilds(child);
                }
            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(typeface);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Points the field at the given list (the same list in every call in this code), builds a new
     * category adapter over it, and binds it to the sticker category grid. setGridData only
     * reassigns and notifies.
     */
    public void settingAdapterCategory(ArrayList<StickerCategoryPojo> appGridData){
        stickerGridDataCategory = appGridData;
        StickerGridViewAdapterCategory mGridAdapter = new StickerGridViewAdapterCategory(this, R.layout.category_sticker_layout, stickerGridDataCategory);
        mGridAdapter.setGridData(stickerGridDataCategory);
        stickerGridViewCategory.setAdapter(mGridAdapter);
    }
    /**
     * Builds and binds a fresh overlay item adapter, and stores it in
     * subcategoryGridAdapteroverlay, where overlay row clicks look it up.
     */
    public void settingAdapterSubOverlay(ArrayList<SubBannerOverlaypojo> appGridData){
        subbanneroverlayGridData = appGridData;
        subcategoryGridAdapteroverlay = new SubcatgOverlayGridViewAdapter(this, R.layout.sub_overlay_row_layout, subbanneroverlayGridData);
        subcategoryGridAdapteroverlay.setGridData(subbanneroverlayGridData);
        overlayGridView.setAdapter(subcategoryGridAdapteroverlay);
    }
    /**
     * Builds and binds a fresh sticker item adapter, and stores it in subcategoryGridAdapter for
     * the row click handlers.
     */
    public void settingAdapterSubSticker(ArrayList<SubBannerPojo> appGridData){
        subbannerGridData = appGridData;
        subcategoryGridAdapter = new SubcatgStickerGridViewAdapter(this, R.layout.sub_banner_row_layout, subbannerGridData);
        subcategoryGridAdapter.setGridData(subbannerGridData);
        stickerGridView.setAdapter(subcategoryGridAdapter);
    }
    /**
     * Builds and binds the overlay category adapter over the given list.
     */
    public void settingoverlayAdapterCategory(ArrayList<OverlayCategoryPojo> appGridData){
        overlayGridDataCategory = appGridData;
        OverlayGridViewAdapterCategory mGridAdapter = new OverlayGridViewAdapterCategory(this, R.layout.category_overlay_layout, overlayGridDataCategory);
        mGridAdapter.setGridData(overlayGridDataCategory);
        overlayGridViewCategory.setAdapter(mGridAdapter);
    }


    /**
     * Grid adapter for one sticker category's items. Each row shows the item image through
     * Picasso, and a tap downloads the full image and adds it as a sticker.
     */
    public class SubcatgStickerGridViewAdapter extends ArrayAdapter<SubBannerPojo> {
        private Context context;
        private int layoutResourceId;
        private ArrayList<SubBannerPojo> appGridData;

        SubcatgStickerGridViewAdapter(Context context, int layoutResourceId, ArrayList<SubBannerPojo> appGridData) {
            super(context, layoutResourceId, appGridData);
            this.context = context;
            this.layoutResourceId = layoutResourceId;
            this.appGridData = appGridData;
        }

        /**
         * Returns a new list of item names in grid order on each call.
         */
        ArrayList<String> getItemsNames(){
            ArrayList<String> Itemnames = new ArrayList<>();
            for (int i=0;i<appGridData.size();i++){
                Itemnames.add(appGridData.get(i).getName());
            }
            return Itemnames;
        }
        /**
         * Returns a new list of item image URLs in grid order; its index matches the grid
         * position.
         */
        ArrayList<String> getItemsUrls(){
            ArrayList<String> Itemsurls = new ArrayList<>();
            for (int i=0;i<appGridData.size();i++){
                Itemsurls.add(appGridData.get(i).getImage());
            }
            return Itemsurls;
        }

        /**
         * A recycled row reuses the ViewHolder stored in its tag; otherwise the row is inflated
         * and a new holder is attached.
         */
        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            View view = row;
            ViewHolder holder;
            if (view == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                view = inflater.inflate(layoutResourceId, parent, false);
                holder = new ViewHolder();
                holder.sticker_image = (ImageView) view.findViewById(R.id.sticker_image);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            SubBannerPojo objects = appGridData.get(position);
            // Picasso loads the image asynchronously into this row's ImageView, so a recycled row
            // is given the new item's image.
            Picasso.with(BGActivity.this).load(objects.getImage()).into(holder.sticker_image);
            // The click copies the URL list from the bound adapter and downloads the URL at this
            // row's position. It hides the category grid, and DownloadImage hides the item grid
            // when it finishes.
            holder.sticker_image.setOnClickListener(view1 -> {
                if (subcategoryGridAdapter.getItemsUrls() != null) {
                    selectedUrls = subcategoryGridAdapter.getItemsUrls();
                    selectedNames = subcategoryGridAdapter.getItemsNames();
                }
                stickerGridViewCategory.setVisibility(View.GONE);
                new DownloadImage().execute(selectedUrls.get(position));
            });
            return view;
        }

        /**
         * Replaces the list this adapter reads in getView and triggers a redraw.
         */
        void setGridData(ArrayList<SubBannerPojo> appGridData) {
            this.appGridData = appGridData;
            notifyDataSetChanged();
        }

        class ViewHolder {
            ImageView sticker_image;
        }
    }



    /**
     * Overlay counterpart of SubcatgStickerGridViewAdapter: rows show overlay thumbnails, and a
     * tap downloads the image and adds it as a movable sticker on the canvas.
     */
    public class SubcatgOverlayGridViewAdapter extends ArrayAdapter<SubBannerOverlaypojo> {
        private Context context;
        private int layoutResourceId;
        private ArrayList<SubBannerOverlaypojo> appGridData;

        SubcatgOverlayGridViewAdapter(Context context, int layoutResourceId, ArrayList<SubBannerOverlaypojo> appGridData) {
            super(context, layoutResourceId, appGridData);
            this.context = context;
            this.layoutResourceId = layoutResourceId;
            this.appGridData = appGridData;
        }


        ArrayList<String> getItemsNames(){
            ArrayList<String> Itemnames = new ArrayList<>();
            for (int i=0;i<appGridData.size();i++){
                Itemnames.add(appGridData.get(i).getName());
            }
            return Itemnames;
        }
        ArrayList<String> getItemsUrls(){
            ArrayList<String> Itemsurls = new ArrayList<>();
            for (int i=0;i<appGridData.size();i++){
                Itemsurls.add(appGridData.get(i).getImage());
            }
            return Itemsurls;
        }

        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            View view = row;
            ViewHolder holder;
            if (view == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                view = inflater.inflate(layoutResourceId, parent, false);
                holder = new ViewHolder();
                holder.overlay_image = (ImageView) view.findViewById(R.id.overlay_image);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            SubBannerOverlaypojo objects = appGridData.get(position);
            Picasso.with(BGActivity.this).load(objects.getImage()).into(holder.overlay_image);
            // Same flow as the sticker rows, but it reads from subcategoryGridAdapteroverlay and
            // hides the overlay category grid after the download starts.
            holder.overlay_image.setOnClickListener(view1 -> {
                if (subcategoryGridAdapteroverlay.getItemsUrls() != null) {
                    selectedUrls1 = subcategoryGridAdapteroverlay.getItemsUrls();
                    selectedNames1 = subcategoryGridAdapteroverlay.getItemsNames();
                }
                new DownloadImage().execute(selectedUrls1.get(position));
                overlayGridViewCategory.setVisibility(View.GONE);
            });
            return view;
        }

        void setGridData(ArrayList<SubBannerOverlaypojo> appGridData) {
            this.appGridData = appGridData;
            notifyDataSetChanged();
        }

        class ViewHolder {
            ImageView overlay_image;
        }
    }



    /**
     * Grid adapter for sticker categories. Each row shows the category image and name, and a tap
     * switches to that category's item grid and starts loading its items.
     */
    public class StickerGridViewAdapterCategory extends ArrayAdapter<StickerCategoryPojo>
    {
        private Context context;
        private int layoutResourceId;
        private ArrayList<StickerCategoryPojo> appGridData;

        StickerGridViewAdapterCategory(Context context, int layoutResourceId, ArrayList<StickerCategoryPojo> appGridData) {
            super(context, layoutResourceId, appGridData);
            this.context = context;
            this.layoutResourceId = layoutResourceId;
            this.appGridData = appGridData;
        }

        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            View view = row;
            ViewHolder holder;
            if (view == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                view = inflater.inflate(layoutResourceId, parent, false);
                holder = new ViewHolder();
                holder.appIcon = (ImageView) view.findViewById(R.id.sticker_image);
                holder.sticker_image_text = (TextView) view.findViewById(R.id.sticker_image_text);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            StickerCategoryPojo objects = appGridData.get(position);
            Picasso.with(BGActivity.this).load(objects.getImage()).into(holder.appIcon);
            holder.sticker_image_text.setText(objects.getName());
            holder.appIcon.setOnClickListener(view1 -> {
                String categoryId = objects.getId();
                System.out.println("REFFFFFCODEEEE"+categoryId);
                // The category id must be an integer string: "12" gives refCode 12, while a
                // non-numeric id throws from parseInt inside the click handler.
                stickerRefCode = Integer.parseInt(categoryId);
                filePath1 = objects.getPackageId();
                filenameSticker = filePath1;
                stickerGridViewCategory.setVisibility(View.GONE);
                stickerGridView.setVisibility(View.VISIBLE);
                // A new empty list, so the response fills it without items from the category
                // viewed before.
                subbannerGridData = new ArrayList<>();
                LoadSubCategorySticker(stickerRefCode);
            });
            return view;
        }

        void setGridData(ArrayList<StickerCategoryPojo> appGridData) {
            this.appGridData = appGridData;
            notifyDataSetChanged();
        }

        class ViewHolder {
            TextView  sticker_image_text ;
            ImageView appIcon;
        }
    }


    /**
     * Overlay counterpart of StickerGridViewAdapterCategory, reading overlay_image and
     * overlay_image_text and loading through LoadSubCategoryOverlay.
     */
    public class OverlayGridViewAdapterCategory extends ArrayAdapter<OverlayCategoryPojo>
    {
        private Context context;
        private int layoutResourceId;
        private ArrayList<OverlayCategoryPojo> appGridData;

        OverlayGridViewAdapterCategory(Context context, int layoutResourceId, ArrayList<OverlayCategoryPojo> appGridData) {
            super(context, layoutResourceId, appGridData);
            this.context = context;
            this.layoutResourceId = layoutResourceId;
            this.appGridData = appGridData;
        }

        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            View view = row;
            ViewHolder holder;
            if (view == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                view = inflater.inflate(layoutResourceId, parent, false);
                holder = new ViewHolder();
                holder.appIcon = (ImageView) view.findViewById(R.id.overlay_image);
                holder.overlay_image_text = (TextView) view.findViewById(R.id.overlay_image_text);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            OverlayCategoryPojo objects = appGridData.get(position);
            Picasso.with(BGActivity.this).load(objects.getImage()).into(holder.appIcon);
            holder.overlay_image_text.setText(objects.getName());
            holder.appIcon.setOnClickListener(view1 -> {
                String categoryId = objects.getId();
                System.out.println("REFFFFFCODEEEE"+categoryId);
                // Same rule as the sticker categories: the id must parse as an int.
                overlayRefCode =  Integer.parseInt(categoryId);
                filePath2 = objects.getPackageId();
                filenameOverlay = filePath2;
                overlayGridViewCategory.setVisibility(View.GONE);
                overlayGridView.setVisibility(View.VISIBLE);
                // Reset before loading, so the overlay item grid shows only this category's items.
                subbanneroverlayGridData = new ArrayList<>();
                LoadSubCategoryOverlay(overlayRefCode);
            });
            return view;
        }

        void setGridData(ArrayList<OverlayCategoryPojo> appGridData) {
            this.appGridData = appGridData;
            notifyDataSetChanged();
        }

        class ViewHolder {
            TextView  overlay_image_text ;
            ImageView appIcon;
        }
    }


    /**
     * Downloads one image URL. onPreExecute shows a progress dialog on the UI thread,
     * doInBackground fetches the image off it, and onPostExecute adds the result and closes the
     * dialog. Each instance is created and executed once per tap.
     */
    @SuppressLint("StaticFieldLeak")
    class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        Bitmap bitmap;
        /**
         * The dialog is built when the task is constructed, which happens in a click handler on
         * the UI thread.
         */
        ProgressDialogWithNativeAd progressDialogWithNativeAd = new ProgressDialogWithNativeAd(BGActivity.this);
        /**
         * Only the first URL is used. Any exception leaves the result null, and so does a failed
         * fetch or decode in getBitmapFromURL.
         */
        @Override
        protected Bitmap doInBackground(String... sUrl) {
            Bitmap bitmap = null;
            try {
                String url = sUrl[0];
                // sticker_set is set before the fetch, whether or not the download succeeds.
                sticker_set=true;
                bitmap = getBitmapFromURL(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // This runs on the UI thread, so the view can be added here. A failed download (null)
            // adds nothing. Both item grids and the hide button are closed either way.
            if (result != null) {
                addStickerViewBitmap(result);
            }
            stickerGridView.setVisibility(View.GONE);
            overlayGridView.setVisibility(View.GONE);
            hide_view.setVisibility(View.GONE);
            progressDialogWithNativeAd.dismiss();
        }
        /**
         * The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialogWithNativeAd.show();
            // Applied right after show; the dialog stays up until the download finishes.
            progressDialogWithNativeAd.setCancelable(false);
        }
    }

}
