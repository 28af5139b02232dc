/*
 * Hosts the crop screen: the shared static bitmap is shown in a CropIwaView, and the user can flip
 * it, rotate it, pick an aspect ratio from a horizontal strip, and confirm the crop. Each flip or
 * rotation replaces the static bitmap, writes it to a fixed JPEG file, and reloads the view from
 * that file's URI. Confirming saves the cropped region, decodes it back into a bitmap, and hands
 * it to FinalView. The app then either shows the dialog and moves on when it is dismissed, or goes
 * to FinalView at once when there is no network. The static CropBitmap must be set before this
 * activity starts, because onCreate reads its size right away.
 */
package com.telrania.superpowerseffects.photomontages.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.superpowerseffects.photomontages.R;
import com.telrania.superpowerseffects.photomontages.utils.Addialogdone;
import com.telrania.superpowerseffects.photomontages.utils.MyApplication;
import com.telrania.superpowerseffects.photomontages.utils.PictilesUtils;
import com.steelkiwi.cropiwa.AspectRatio;
import com.steelkiwi.cropiwa.CropIwaView;
import com.steelkiwi.cropiwa.config.CropIwaOverlayConfig;
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class CustomCropActivity extends AppCompatActivity {

    public CustomCropActivity() {
        // The first two entries are placeholders for "Free" and "Original", which the adapter
        // handles on their own and never look up here. The rest line up index by index with
        // mRatioTitleArray and mCropThumbArray, all 25 entries long, so a change to one array must
        // be made in all three.
        mRatioArray = new AspectRatio[]{AspectRatio.IMG_SRC, AspectRatio.IMG_SRC,
                new AspectRatio(3, 2), new AspectRatio(4, 3), new AspectRatio(5, 3), new AspectRatio(5, 4),
                new AspectRatio(6, 4), new AspectRatio(16, 9), new AspectRatio(9, 16), new AspectRatio(4, 6),
                new AspectRatio(4, 5), new AspectRatio(3, 5), new AspectRatio(3, 4), new AspectRatio(2, 3),
                new AspectRatio(1, 1), new AspectRatio(8, 3), new AspectRatio(19, 10), new AspectRatio(1, 1),
                new AspectRatio(16, 9), new AspectRatio(9, 16), new AspectRatio(4, 5), new AspectRatio(2, 3),
                new AspectRatio(9, 16), new AspectRatio(19, 10), new AspectRatio(16, 9)};
        mRatioTitleArray = new String[]{"Free", "Original", "3:2", "4:3", "5:3", "5:4", "6:4", "16:9", "9:16", "4:6",
                "4:5", "3:5", "3:4", "2:3", "Profile\npicture", "Facebook\nCover", "Facebook\nPost",
                "Twitter\nBackground", "Twitter\nPost", "Instagram\nStory", "Instagram\nPost", "PinInterest\nPost",
                "Snapchat\nPost", "Linkedin\nPost", "Youtube\nVideo"};
        // Starts with "Original" highlighted, which matches onCreate fixing the overlay to the
        // bitmap's own width:height.
        selectedPosition = 1;
    }

    /**
     * Shared bitmap being edited; the flip and rotate handlers replace it, and the ratio and
     * reload paths read it.
     */
    public static Bitmap CropBitmap;
    public static final Companion Companion = new Companion();
    private final AspectRatio[] mRatioArray;
    private final String[] mRatioTitleArray;
    /**
     * Row icons, taken by adapter position in step with the ratio and title arrays.
     */
    private final int[] mCropThumbArray = {R.drawable.ic_crop_black_24dp, R.drawable.ic_refresh_black_24dp,
            R.drawable.crop_3_2, R.drawable.crop_4_3, R.drawable.crop_5_3, R.drawable.crop_5_4, R.drawable.crop_6_4,
            R.drawable.crop_16_9, R.drawable.crop_9_16, R.drawable.crop_4_6, R.drawable.crop_4_5, R.drawable.crop_3_5,
            R.drawable.crop_3_4, R.drawable.crop_2_3, R.drawable.crop_profile, R.drawable.crop_facebook,
            R.drawable.crop_facebook, R.drawable.crop_twiter, R.drawable.crop_twiter, R.drawable.crop_instagram,
            R.drawable.crop_instagram, R.drawable.crop_pintrest, R.drawable.crop_snapchat, R.drawable.crop_linkdin,
            R.drawable.crop_youtube};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, because Android rejects window
        // features once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_custom_crop);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width in pixels, used later to size each ratio tile to roughly a quarter of the screen.
        screenWidth = metrics.widthPixels;

        this.setIds();

        mAddialogdone = new Addialogdone(this);

        // CropIwaView takes a URI, not a Bitmap, so the bitmap is first written to disk by getUri.
        this.mCropview.setImageUri(this.getUri(CustomCropActivity.CropBitmap));
        this.mCropview.configureOverlay().setDynamicCrop(false).apply();

        CropIwaOverlayConfig overlayConfig = this.mCropview.configureOverlay();
        int width = CustomCropActivity.CropBitmap.getWidth();
        // Locks the overlay to the image's own proportions; for example, a 1200x800 bitmap gives a
        // 1200:800 (3:2) crop frame.
        overlayConfig.setAspectRatio(new AspectRatio(width, CustomCropActivity.CropBitmap.getHeight())).apply();

        this.mRatioRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.mRatioRecyclerView.setAdapter(new RatioAdapter());

        this.mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomCropActivity.this.onBackPressed();
            }
        });

        this.mIvForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LinearLayout saveLoadingIndicator =
                        (LinearLayout) CustomCropActivity.this.findViewById(R.id.saveLoadingIndicator);
                saveLoadingIndicator.setVisibility(View.VISIBLE);
                // one-element holder so the save callback can replace the uri
                final Uri[] imageUri = {Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "CropPic.jpg"))};
                CustomCropActivity.this.mCropview.crop(new CropIwaSaveConfig.Builder(imageUri[0])
                        .setCompressFormat(Bitmap.CompressFormat.PNG).setQuality(100).build());

                CustomCropActivity.this.mCropview.setCropSaveCompleteListener(new CropIwaView.CropSaveCompleteListener() {
                    @Override
                    public void onCroppedRegionSaved(Uri bitmapUri) {
                        imageUri[0] = bitmapUri;
                        Log.i("uriuriuri", " +" + imageUri[0]);
                        // The file is read back in full, so FinalView gets a bitmap that holds
                        // only the cropped region; the result is null if decoding fails.
                        FinalView.bitmapInformation(CustomCropActivity.this.decodeUriToBitmap(imageUri[0]));
                        saveLoadingIndicator.setVisibility(View.GONE);
                        CustomCropActivity.this.showad();
                    }
                });
            }
        });

        this.mLlFlip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matrix matrix = new Matrix();
                // A -1 horizontal scale about the bitmap's centre mirrors it left to right;
                // createBitmap then places the result at the origin of a bitmap of the same size.
                matrix.postScale(-1.0F, 1.0F, CustomCropActivity.Companion.getCropBitmap().getWidth() / 2.0F,
                        CustomCropActivity.Companion.getCropBitmap().getHeight() / 2.0F);

                Bitmap flipped = Bitmap.createBitmap(CustomCropActivity.Companion.getCropBitmap(), 0, 0,
                        CustomCropActivity.Companion.getCropBitmap().getWidth(),
                        CustomCropActivity.Companion.getCropBitmap().getHeight(), matrix, true);
                CustomCropActivity.Companion.setCropBitmap(flipped);

                CustomCropActivity.this.mCropview.setImageUri(
                        CustomCropActivity.this.getUri(CustomCropActivity.Companion.getCropBitmap()));
                // Reloading the image resets the overlay, so fixed-ratio mode is set again after
                // each reload.
                CustomCropActivity.this.mCropview.configureOverlay().setDynamicCrop(false).apply();
            }
        });

        this.mLlRotateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matrix matrix = new Matrix();
                // A -90 degree rotation swaps the dimensions; for example, an 800x600 bitmap
                // becomes 600x800.
                matrix.postRotate(-90.0F);

                Bitmap rotated = Bitmap.createBitmap(CustomCropActivity.Companion.getCropBitmap(), 0, 0,
                        CustomCropActivity.Companion.getCropBitmap().getWidth(),
                        CustomCropActivity.Companion.getCropBitmap().getHeight(), matrix, true);
                CustomCropActivity.Companion.setCropBitmap(rotated);

                CustomCropActivity.this.mCropview.setImageUri(
                        CustomCropActivity.this.getUri(CustomCropActivity.Companion.getCropBitmap()));
                CustomCropActivity.this.mCropview.configureOverlay().setDynamicCrop(false).apply();
            }
        });

        this.mLlRotateRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matrix matrix = new Matrix();
                // Same as rotate left but clockwise; the new bitmap replaces the shared one before
                // the view is reloaded.
                matrix.postRotate(90.0F);

                Bitmap rotated = Bitmap.createBitmap(CustomCropActivity.Companion.getCropBitmap(), 0, 0,
                        CustomCropActivity.Companion.getCropBitmap().getWidth(),
                        CustomCropActivity.Companion.getCropBitmap().getHeight(), matrix, true);
                CustomCropActivity.Companion.setCropBitmap(rotated);

                CustomCropActivity.this.mCropview.setImageUri(
                        CustomCropActivity.this.getUri(CustomCropActivity.Companion.getCropBitmap()));
                CustomCropActivity.this.mCropview.configureOverlay().setDynamicCrop(false).apply();
            }
        });
    }

    public final Addialogdone getMAddialogdone() {
        return this.mAddialogdone;
    }

    public final void setMAddialogdone(Addialogdone mAddialogdone) {
        this.mAddialogdone = mAddialogdone;
    }

    /**
     * The dismiss listener is attached before the dialog is shown, so closing the dialog is what
     * opens FinalView and finishes this activity. With no network the dialog is skipped and
     * navigation happens at once.
     */
    public final void showad() {
        if (this.mAddialogdone != null) {
            this.mAddialogdone.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    CustomCropActivity.this.startActivity(new Intent(CustomCropActivity.this, FinalView.class));
                    CustomCropActivity.this.finish();
                }
            });
        }

        if (PictilesUtils.isNetworkAvailable(this)) {
            if (this.mAddialogdone != null) {
                this.mAddialogdone.show();
            }
        } else {
            this.startActivity(new Intent(this, FinalView.class));
            this.finish();
        }
    }

    /**
     * Must run after setContentView in onCreate, since every lookup reads the inflated
     * activity_custom_crop layout.
     */
    private final void setIds() {
        this.mCropview = (CropIwaView) this.findViewById(R.id.crop_view);
        this.mRatioRecyclerView = (RecyclerView) this.findViewById(R.id.ratio_recycler);
        this.mIvBack = (ImageView) this.findViewById(R.id.iv_back);
        this.mIvForward = (ImageView) this.findViewById(R.id.iv_forward);
        this.mLlFlip = (LinearLayout) this.findViewById(R.id.ll_flip);
        this.mLlRotateLeft = (LinearLayout) this.findViewById(R.id.ll_rotate_left);
        this.mLlRotateRight = (LinearLayout) this.findViewById(R.id.ll_rotate_right);
    }

    public final AspectRatio[] getMRatioArray() {
        return this.mRatioArray;
    }

    public final String[] getMRatioTitleArray() {
        return this.mRatioTitleArray;
    }

    public final int getScreenWidth() {
        return this.screenWidth;
    }

    public final void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    /**
     * Package-private so the ratio adapter and the click listeners can reconfigure the crop view.
     */
    CropIwaView mCropview;
    private Addialogdone mAddialogdone;
    private int screenWidth;

    public final int getSelectedPosition() {
        return this.selectedPosition;
    }

    public final void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Index of the highlighted ratio tile, compared with each row's position when it is bound.
     */
    private int selectedPosition;
    private ImageView mIvBack;
    private ImageView mIvForward;
    private LinearLayout mLlFlip;
    private LinearLayout mLlRotateLeft;
    private LinearLayout mLlRotateRight;
    private RecyclerView mRatioRecyclerView;

    @Override
    public void onBackPressed() {
        // Asks before leaving; setCancelable(false) means only the Yes or No buttons close the
        // dialog. Yes finishes the activity without going to FinalView.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        builder.setTitle("Exit");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage("Do you really want to exit?").setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CustomCropActivity.this.finish();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).create();
        builder.show();
    }

    /**
     * Opens the URI through the content resolver and decodes it. It returns null if the stream
     * cannot be opened or the data is not a decodable image; exceptions are logged, not rethrown.
     */
    final Bitmap decodeUriToBitmap(Uri selectedImage) {
        Bitmap bitmap = null;
        try {
            try {
                InputStream inputStream = this.getContentResolver().openInputStream(selectedImage);
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to a fixed file name inside an app-named folder on
     * external storage, overwriting the previous copy each time. It returns a file URI, or null if
     * the folder cannot be created or the write throws.
     */
    final Uri getUri(Bitmap bmp) {

        String root = Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_name) + "/";
        Uri outPutUri = null;
        File file = new File(root);

        if (file.exists() || file.mkdirs()) {
            try {
                String fileName = "CropBitmap" + ".jpg";
                File sdImageMainDirectory = new File(root, fileName);
                FileOutputStream fileOutputStream = new FileOutputStream(sdImageMainDirectory);
                BufferedOutputStream out = new BufferedOutputStream(fileOutputStream);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                outPutUri = Uri.fromFile(sdImageMainDirectory);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outPutUri;
    }

    /**
     * One tile per entry in mRatioArray; position 0 switches to free-form cropping, position 1
     * uses the bitmap's own proportions, and every other position uses the matching AspectRatio.
     */
    final class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = CustomCropActivity.this.getLayoutInflater().inflate(R.layout.ratio_row_layout, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Tile width is a quarter of the screen minus 20 px; for example, a 1080 px screen
            // gives 250 px tiles, so about four fit across.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    CustomCropActivity.this.getScreenWidth() / 4 - 20, ViewGroup.LayoutParams.MATCH_PARENT);
            holder.getRowlinearlayout().setLayoutParams(params);
            holder.getMItemAppIcon()
                    .setImageResource(CustomCropActivity.this.mCropThumbArray[holder.getAdapterPosition()]);
            holder.getMItemAppName()
                    .setText(CustomCropActivity.this
                            .getMRatioTitleArray()[holder.getAdapterPosition()]);
            holder.getMItemAppIcon()
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reloading the current bitmap before changing the overlay resets the crop
                    // frame for the newly chosen ratio.
                    CustomCropActivity.this.mCropview.setImageUri(
                            CustomCropActivity.this.getUri(CustomCropActivity.Companion.getCropBitmap()));
                    CropIwaOverlayConfig overlayConfig;
                    if (holder.getAdapterPosition() == 0) {
                        overlayConfig = CustomCropActivity.this.mCropview.configureOverlay().setDynamicCrop(true);
                    } else if (holder.getAdapterPosition() == 1) {
                        // The bitmap's width and height are set as the ratio on this config
                        // object, and the dynamic-crop flag is then set on a fresh
                        // configureOverlay() result before apply.
                        CropIwaOverlayConfig originalConfig = CustomCropActivity.this.mCropview.configureOverlay();
                        int width = CustomCropActivity.Companion.getCropBitmap().getWidth();
                        int height = CustomCropActivity.Companion.getCropBitmap().getHeight();
                        originalConfig.setAspectRatio(new AspectRatio(width, height));
                        overlayConfig = CustomCropActivity.this.mCropview.configureOverlay().setDynamicCrop(false);
                    } else {
                        overlayConfig = CustomCropActivity.this.mCropview.configureOverlay().setDynamicCrop(false)
                                .setAspectRatio(CustomCropActivity.this.getMRatioArray()[holder.getAdapterPosition()]);
                    }

                    overlayConfig.apply();
                    // Stores the new choice and rebinds every row, so the old tile loses its
                    // highlight and the new one gains it.
                    CustomCropActivity.this.setSelectedPosition(holder.getAdapterPosition());
                    RatioAdapter.this.notifyDataSetChanged();
                }
            });
            Button nameButton;
            Resources resources;
            int colorRes;
            // The selected tile's text and icon tint use selected_color; all other tiles are
            // tinted white.
            if (CustomCropActivity.this.getSelectedPosition() == position) {
                nameButton = holder.getMItemAppName();
                resources = MyApplication.getInstance().getResources();
                colorRes = R.color.selected_color;
            } else {
                nameButton = holder.getMItemAppName();
                resources = MyApplication.getInstance().getResources();
                colorRes = R.color.white;
            }

            nameButton.setTextColor(resources.getColor(colorRes));
            holder.getMItemAppIcon().setColorFilter(resources.getColor(colorRes));
        }

        @Override
        public int getItemCount() {
            // The row count comes from the ratio array, so the title and thumbnail arrays must be
            // at least this long.
            return CustomCropActivity.this.getMRatioArray().length;
        }

        public final class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView mItemAppIcon;
            private final Button mItemAppName;
            private final LinearLayout rowlinearlayout;

            public final ImageView getMItemAppIcon() {
                return this.mItemAppIcon;
            }

            public final Button getMItemAppName() {
                return this.mItemAppName;
            }

            public final LinearLayout getRowlinearlayout() {
                return this.rowlinearlayout;
            }

            /**
             * Looks up the icon, label button and row container in ratio_row_layout;
             * onBindViewHolder resizes the container.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                this.mItemAppIcon = (ImageView) itemView.findViewById(R.id.ratio_icon);
                this.mItemAppName = (Button) itemView.findViewById(R.id.ratio_text);
                this.rowlinearlayout = (LinearLayout) itemView.findViewById(R.id.rowlinearlayout);
            }
        }
    }

    /**
     * Getter and setter for the static CropBitmap, reached through the single shared Companion
     * instance; the private constructor keeps other code from making more.
     */
    public static final class Companion {
        public final Bitmap getCropBitmap() {
            return CustomCropActivity.CropBitmap;
        }

        public final void setCropBitmap(Bitmap bitmap) {
            CustomCropActivity.CropBitmap = bitmap;
        }

        private Companion() {
        }
    }
}
