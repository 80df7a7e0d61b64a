/*
 * Runs a single-photo frame editor. The user picks a photo, which is decoded to roughly screen
 * size and shown under a frame overlay, then moves, pinches and rotates it by touch and adds
 * borders, effects, text and stickers. A row of tool layouts switches modes by showing or hiding a
 * border RecyclerView and an effect Gallery and by toggling the StickerView's setLooked state.
 * Other screens report back through onActivityResult, or for text through Global when onResume
 * runs. Stickers are fetched as JSON with Volley and placed with Glide. Saving captures
 * galleryLayout into a bitmap, writes it with ImageSaver in an AsyncTask, opens the result
 * full-screen and offers an interstitial ad.
 */
package com.gardatix.newyearframes;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.xiaopo.flying.sticker.StickerView;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.FilePickerConst;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import imageprocessor.ImageProcessor;
import imageprocessor.ImageProcessorListener;
import imageprocessor.StickerSources;

import imagefilter.StickerSource;

import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Acts as the touch listener for mainImage, so the photo can be dragged, scaled and rotated under
 * the frame. Acts as the ImageProcessor listener, so an effect result can be put back on
 * mainImage.
 */
public class SingleFrameEdit extends AppCompatActivity implements View.OnTouchListener, ImageProcessorListener {

    ImageView mainImage;
    /**
     * Holds the last bitmap decoded by loadImage. Being static, it outlives this activity instance
     * and can be read by other classes without an intent extra.
     */
    public static Bitmap sharedBitmap;
    String savedImagePath;
    RequestQueue requestQueue;
    private int screenHeight, screenWidth;
    private InterstitialAd interstitialAd;
    SharedPreferences adPreferences;
    /**
     * Set false in onCreate and onResume, and true in onPause, onStop and onDestroy; it tracks
     * whether the activity is in the foreground.
     */
    boolean paused;
    Bitmap decodedBitmap;
    private ProgressBar loadingProgress;
    private String imagePath;
    /**
     * Allocated when a second finger goes down; from then on it is non-null and enables the
     * rotation step in ACTION_MOVE.
     */
    float[] touchPoints = null;
    RecyclerView frameGallery;
    /**
     * Passed to the picker as the already-selected files and refilled from the picker's result, so
     * a second visit shows the last choice.
     */
    private ArrayList<Uri> selectedPhotos = new ArrayList<>();
    /**
     * Keeps the last text bitmap bytes taken from Global in onResume, even when they are null.
     */
    byte[] savedBytes;
    private Dialog stickerDialog;
    private ProgressBar stickerProgress;
    Bitmap loadedBitmap;
    int position;
    private RecyclerView stickerList;
    /**
     * Shared with StickerAdapter by reference; loadStickers clears it before each request and
     * refills it when the response arrives.
     */
    ArrayList<StickerItem> stickers = new ArrayList<>();
    Global globalApp;
    ImageView previewImage;
    @Override
    public void onBitmapsChanged(Bitmap originalBitmap, Bitmap editedBitmap) {
        // onBitmapsChanged displays the first bitmap argument it receives.
        mainImage.setImageBitmap(originalBitmap);
        mainImage.invalidate();
    }

    @Override
    public void onEffectsReset() {

    }
    @SuppressLint("MissingInflatedId")

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests a 32-bit window surface with dithering, which reduces colour banding in photo
        // gradients and frame artwork.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        setContentView(R.layout.activity_single_frame_edit);


        // Preferences file opened for ad state; only the handle is kept here.
        adPreferences = getSharedPreferences("myprefadmob", MODE_PRIVATE);
        paused = false;
        activity = this;
        // Android 13 and later use the media-images permission in place of the storage pair.
        // CAMERA is requested on both paths because the picker below enables camera capture.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!hasPermissions(SingleFrameEdit.this, mediaPermissions))//GRANTED=0, DENIED=-1
            {
                ActivityCompat.requestPermissions(SingleFrameEdit.this, mediaPermissions, permissionRequestCode);
            }
        } else {
            if (!hasPermissions(SingleFrameEdit.this, storagePermissions))//GRANTED=0, DENIED=-1
            {
                ActivityCompat.requestPermissions(SingleFrameEdit.this, storagePermissions, permissionRequestCode);
            }
        }
        // Starts loading an interstitial now so one may be ready when saveImage finishes and calls
        // showInterstitialAd.
        loadInterstitial();
        // Creates the Pictures/<app name>/Single Frame folder up front; mkdirs returns false
        // without error if it already exists.
        createSaveDirectory();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // After a successful save, exitMode 2 lets finishIfExit close at once. Otherwise the user
        // confirms in showExitDialog so unsaved work is not dropped silently.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (saved) {
                    exitMode = 2;
                    finishIfExit();
                } else {
                    if (mainImage == null) {
                        Toast.makeText(SingleFrameEdit.this, "Failed to load image!", Toast.LENGTH_LONG).show();
                    } else {
                        showExitDialog();
                    }
                }
            }
        });
        LinearLayout adContainer = findViewById(R.id.adView);
        ((Global) getApplication()).loadBannerAd(this,adContainer);
        ImageView home = findViewById(R.id.home);
        addPhotoText = findViewById(R.id.add_photo);
        // Texts on this screen come from StringResolver instead of a plain getString.
        addPhotoText.setText(new StringResolver(getApplicationContext()).getString(R.string.add_photo));
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitMode = 2;
                finishIfExit();
            }
        });

        addPhotoLayout = findViewById(R.id.llAdd);
        loadingProgress = findViewById(R.id.progress_circular);
        // The launching screen passes the frame to draw as "image", a string Glide can load, which
        // fills frameImageView below.
        position = getIntent().getIntExtra("position", 0);
        imagePath = getIntent().getStringExtra("image");

        appContext = getApplicationContext();
        // Cast once and kept so onResume can read the text-editor state stored on the application
        // object.
        globalApp = (Global) getApplication();
        // Binds the same view id as mainImage, so previewImage and mainImage refer to one
        // ImageView.
        bindPreviewImage();

        galleryLayout = findViewById(R.id.framePhotoGallery);
        mainImage = findViewById(R.id.image);
        // frameImage receives border overlays from BorderFrameAdapter, while frameImageView
        // (ivFrame) receives the main frame from the launch intent or the frame picker.
        frameImage = findViewById(R.id.frameImage);
        stickerView = findViewById(R.id.sticker_view);
        squarePictureButton = findViewById(R.id.button_square_picture);
        squareFrameButton = findViewById(R.id.button_square_frame);
        squareEffectButton = findViewById(R.id.button_square_effect);
        mirrorStickerButton = findViewById(R.id.button_mirror_sticker);
        squareTextButton = findViewById(R.id.button_square_text);
        squareSaveButton = findViewById(R.id.button_square_save);
        addImageLayout = findViewById(R.id.llAddImage);
        effectLayout = findViewById(R.id.llEffect);
        textLayout = findViewById(R.id.llText);
        borderLayout = findViewById(R.id.llBorder);
        stickerLayout = findViewById(R.id.llSticker);
        frameLayout = findViewById(R.id.llFrame);
        saveLayout = findViewById(R.id.llSave);
        emptyBorderButton = findViewById(R.id.iv_empty_border);
        frameGallery = findViewById(R.id.frameGallery);
        // All tool layouts get red_color here, and every handler below sets that same colour on
        // each of them.
        addImageLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
        borderLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
        saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
        textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
        stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
        effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
        frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
        frameImageView = findViewById(R.id.ivFrame);
        optionsFrame = findViewById(R.id.options_frame);
        // Hidden straight away. The Glide listener hides it again on success or failure, so both
        // outcomes leave it gone.
        loadingProgress.setVisibility(View.GONE);
        // Returning false from both callbacks lets Glide do its normal work, setting the drawable
        // on success or its error handling on failure.
        Glide.with(SingleFrameEdit.this).load(imagePath).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                loadingProgress.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                loadingProgress.setVisibility(View.GONE);
                return false;
            }
        }).into(frameImageView);
        // Saving first closes any open border or effect strip so they are not left over the
        // canvas. Both branches save only when a photo has been picked (imageUri set); otherwise
        // they ask for one.
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addImageLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                borderLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                if (frameGallery.getVisibility() == View.VISIBLE || filterGallery.getVisibility() == View.VISIBLE) {
                    filterGallery.setVisibility(View.GONE);
                    frameGallery.setVisibility(View.GONE);
                    emptyBorderButton.setVisibility(View.GONE);
                    if (imageUri != null) {
                        saveImage();
                    } else {
                        Toast.makeText(SingleFrameEdit.this, new StringResolver(getApplicationContext()).getString(R.string.please_select_image), Toast.LENGTH_SHORT).show();
                    }
                } else if (imageUri != null) {
                    saveImage();
                } else {
                    Toast.makeText(SingleFrameEdit.this, new StringResolver(getApplicationContext()).getString(R.string.please_select_image), Toast.LENGTH_SHORT).show();
                }
            }

        });
        // Clears only the border overlay; the frame in frameImageView and the photo stay.
        emptyBorderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameImage.setImageResource(0);
            }
        });

        // Opening the frame picker closes open strips and cancels any pending text return. The
        // chosen frame arrives in onActivityResult under frameRequestCode.
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                addImageLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                borderLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                filterGallery.setVisibility(View.GONE);
                frameGallery.setVisibility(View.GONE);
                emptyBorderButton.setVisibility(View.GONE);
                textReturnPending = false;
                stickerView.setLooked(false);
                stickerView.clearSelection();
                Intent intent = new Intent(SingleFrameEdit.this, SingleSubFramesActivity.class);
                // The picker gets "key" "1"; the same extra is sent to FullScreenActivity after
                // saving.
                intent.putExtra("key", "1");
                startActivityForResult(intent, frameRequestCode);
            }
        });
        // Performs the same steps as the addImageLayout handler below: both open the photo picker
        // for one image with request code 532.
        addPhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterGallery.setVisibility(View.GONE);
                frameGallery.setVisibility(View.GONE);
                emptyBorderButton.setVisibility(View.GONE);
                textReturnPending = false;
                stickerView.setLooked(false);
                // Limits picking to one image, with camera capture on and videos and GIFs off. The
                // result is matched in onActivityResult by the literal 532.
                FilePickerBuilder.getInstance().setMaxCount(1).setSelectedFiles(selectedPhotos).setActivityTheme(R.style.FilePickerTheme)
                        .setActivityTitle("Please select media").setImageSizeLimit(5).setVideoSizeLimit(10).setSpan(FilePickerConst.SPAN_TYPE.FOLDER_SPAN, 3).setSpan(FilePickerConst.SPAN_TYPE.DETAIL_SPAN, 4).enableVideoPicker(false).enableCameraSupport(true).showGifs(false).showFolderView(false).enableSelectAll(true).enableImagePicker(true).withOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED).pickPhoto(SingleFrameEdit.this, 532);
                stickerView.clearSelection();
                addImageLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                borderLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            }
        });
        addImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterGallery.setVisibility(View.GONE);
                frameGallery.setVisibility(View.GONE);
                emptyBorderButton.setVisibility(View.GONE);
                textReturnPending = false;
                stickerView.setLooked(false);
                FilePickerBuilder.getInstance().setMaxCount(1).setSelectedFiles(selectedPhotos).setActivityTheme(R.style.FilePickerTheme)
                        .setActivityTitle("Please select media").setImageSizeLimit(5).setVideoSizeLimit(10).setSpan(FilePickerConst.SPAN_TYPE.FOLDER_SPAN, 3).setSpan(FilePickerConst.SPAN_TYPE.DETAIL_SPAN, 4).enableVideoPicker(false).enableCameraSupport(true).showGifs(false).showFolderView(false).enableSelectAll(true).enableImagePicker(true).withOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED).pickPhoto(SingleFrameEdit.this, 532);
                stickerView.clearSelection();
                addImageLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                borderLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            }
        });

        // Border strip toggle: when visible it becomes INVISIBLE, keeping its space in the layout.
        // Any state other than VISIBLE, including INVISIBLE or GONE, opens it again along with the
        // empty-border button.
        borderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterGallery.setVisibility(View.GONE);
                textReturnPending = false;
                if (frameGallery.getVisibility() == View.VISIBLE) {
                    emptyBorderButton.setVisibility(View.GONE);
                    frameGallery.setVisibility(View.INVISIBLE);
                    addImageLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    borderLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                } else {
                    frameGallery.setVisibility(View.VISIBLE);
                    emptyBorderButton.setVisibility(View.VISIBLE);
                    addImageLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    borderLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                }
                stickerView.clearSelection();
            }
        });


        // Effect strip toggle. Entering effect mode sets setLooked(true) on the StickerView, while
        // the other tools set it false.
        effectLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onClick(View view) {
                frameGallery.setVisibility(View.GONE);
                emptyBorderButton.setVisibility(View.GONE);
                stickerView.setLooked(true);
                effectActive = true;
                if (filterGallery.getVisibility() == View.VISIBLE) {
                    filterGallery.setVisibility(View.INVISIBLE);
                    addImageLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    borderLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                } else {
                    addImageLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    borderLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    filterGallery.setVisibility(View.VISIBLE);
                    // Opening the strip re-decodes the photo from imageUri and hands it to
                    // ImageProcessor as the first bitmap, so effects start from the picked photo
                    // rather than from an earlier effect result.
                    loadImage(imageUri);

                }
                stickerView.clearSelection();
            }
        });

        // The sticker tool closes both strips and opens the full-screen sticker dialog, which
        // starts the category download.
        stickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerView.setLooked(false);
                filterGallery.setVisibility(View.GONE);
                frameGallery.setVisibility(View.GONE);
                emptyBorderButton.setVisibility(View.GONE);
                addImageLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                borderLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                showStickerDialog();
            }
        });

        textLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before launching TextActivity so onResume knows the next return comes from
                // the text screen. Every other tool resets it to false.
                textReturnPending = true;
                filterGallery.setVisibility(View.GONE);
                frameGallery.setVisibility(View.GONE);
                emptyBorderButton.setVisibility(View.GONE);
                stickerView.setLooked(false);
                Intent intent = new Intent(SingleFrameEdit.this, TextActivity.class);
                startActivity(intent);
                addImageLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                borderLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            }
        });
        // The StickerView starts with setLooked(true) until a tool or a sticker load sets it
        // false.
        stickerView.setLooked(true);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;
        // Assigned after the click listeners that use it. They only read the field when clicked,
        // which happens after onCreate has returned.
        filterGallery = findViewById(R.id.filterGallery);
        // Gallery item positions double as effect keys through filterItemClickListener, so
        // FilterAdapter's order decides which effect each item applies.
        filterGallery.setAdapter(new FilterAdapter(this));
        filterGallery.setOnItemClickListener(filterItemClickListener);
        filterGallery.setVisibility(View.GONE);
        filterIndex = 0;
        // Measuring with UNSPECIFIED and laying out at 0,0 gives galleryLayout a size before the
        // window's first layout pass, so buildDrawingCache has dimensions. The cache enabled here
        // is what captureView later copies.
        galleryLayout.setDrawingCacheEnabled(true);
        galleryLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        galleryLayout.layout(0, 0, galleryLayout.getMeasuredWidth(), galleryLayout.getMeasuredHeight());
        galleryLayout.buildDrawingCache(true);
        loadImage(imageUri);
        // Touch gestures go to mainImage only; frames and stickers sit in other views.
        mainImage.setOnTouchListener(this);
        setupFrameGallery();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        // Until the first touch the ImageView uses its layout scale type. From here on imageMatrix
        // alone places the bitmap, starting from the identity matrix.
        view.setScaleType(ImageView.ScaleType.MATRIX);
        @SuppressLint({"Recycle", "LocalSuppress"}) float scale;

        // Masking keeps the action code and drops the pointer index bits, so second-finger events
        // match ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // The matrix and the finger position at touch-down are the fixed reference for
                // every later drag step.
                savedMatrix.set(imageMatrix);
                lastTouchPoint.set(event.getX(), event.getY());
                touchMode = dragMode;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Records the starting finger distance, the midpoint used as scale pivot, and the
                // starting angle, all measured against the matrix saved at this moment.
                initialSpacing = spacing(event);
                savedMatrix.set(imageMatrix);
                midPoint(startPoint, event);
                touchMode = pinchMode;
                touchPoints = new float[4];
                touchPoints[0] = event.getX(0);
                touchPoints[1] = event.getX(1);
                touchPoints[2] = event.getY(0);
                touchPoints[3] = event.getY(1);
                startRotation = calculateRotation(event);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Lifting one of two fingers stops all gesture handling. Moves are ignored until a
                // new ACTION_DOWN, which only comes after every finger is up.
                touchMode = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (touchMode == dragMode) {
                    imageMatrix.set(savedMatrix);
                    // The offset is measured from the touch-down point, not the previous event.
                    // For example, down at (100,100) and a move to (130,90) translates the saved
                    // matrix by (30,-10).
                    imageMatrix.postTranslate(event.getX() - lastTouchPoint.x, event.getY() - lastTouchPoint.y);
                } else if (touchMode == pinchMode && event.getPointerCount() == 2) {
                    float spacing = spacing(event);
                    imageMatrix.set(savedMatrix);
                    // Skipped while the fingers are 10 px or closer, which avoids huge ratios from
                    // tiny distances. For example, 200 px at start and 300 px now gives scale 1.5
                    // about the start midpoint.
                    if (spacing > 10f) {
                        scale = spacing / initialSpacing;
                        imageMatrix.postScale(scale, scale, startPoint.x, startPoint.y);
                    }
                    if (touchPoints != null) {
                        currentRotation = calculateRotation(event);
                        // Rotation is the angle change since the second finger went down, applied
                        // about the view's centre rather than the finger midpoint. Integer
                        // division halves the measured size, e.g. a 1081 px width gives 540.
                        float rotationDelta = currentRotation - startRotation;
                        imageMatrix.postRotate(rotationDelta, view.getMeasuredWidth() / 2, view.getMeasuredHeight() / 2);
                    }
                }
                break;
            }
        }
        // Applied after every event, including down and up, so the view always shows the current
        // matrix.
        view.setImageMatrix(imageMatrix);
        // Returning true claims the whole gesture, so later move and pointer events keep arriving
        // here.
        return true;
    }

    /**
     * Gives the angle in degrees of the line from the second finger to the first. For example, the
     * first finger at (100,0) and the second at (0,0) give atan2(0,100) = 0°. Moving the second
     * finger to (100,-100) gives atan2(100,0) = 90°, a 90° change.
     */
    private float calculateRotation(MotionEvent event) {
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        return (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
    }

    /**
     * Fills the border strip with seven drawable resources in this order. BorderFrameAdapter reads
     * them by position, so reordering here reorders the strip.
     */
    private void setupFrameGallery() {
        ArrayList<Integer> frameList = new ArrayList<>();
        frameList.add(R.drawable.b1);
        frameList.add(R.drawable.b2);
        frameList.add(R.drawable.b3);
        frameList.add(R.drawable.b4);
        frameList.add(R.drawable.b6);
        frameList.add(R.drawable.b7);
        frameList.add(R.drawable.b8);
        BorderFrameAdapter adapter = new BorderFrameAdapter(this, frameList);
        frameGallery.setHasFixedSize(true);
        frameGallery.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        frameGallery.setAdapter(adapter);
    }

    private void showCurrentImage() {
        // A retained non-configuration object, when present, is treated as a Bundle by
        // restoreState. Otherwise the ImageProcessor's first bitmap is shown. loadImage sets
        // mainImage again right after this call.
        Object lastInstance = getLastCustomNonConfigurationInstance();
        if (lastInstance == null) {
            mainImage.setImageBitmap(imageEditor.getFirstBitmap());
        } else {
            restoreState(lastInstance);
        }
    }

    float startRotation = 0;
    float currentRotation = 0;
    /**
     * Request code used both when asking for permissions and when matching the answer in
     * onRequestPermissionsResult.
     */
    int permissionRequestCode = 101;
    String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    String[] mediaPermissions = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA};
    /**
     * The picked photo as a file or content Uri. Saving and the effect tool both need it non-null.
     */
    private Uri imageUri;
    private ArrayList<StickerCategory> stickerCategories = new ArrayList<>();

    /**
     * Returns false at the first permission not granted. It returns true when the context or the
     * array is null, and also for an empty array, since no check then fails.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private void bindPreviewImage() {
        previewImage = findViewById(R.id.image);
    }

    /**
     * Registers this activity before applying, so onBitmapsChanged receives the processed result.
     */
    private void applySticker(final int drawable) {
        final StickerSource sticker = getSticker(drawable);
        ImageProcessor.getInstance().setListener(this);
        ImageProcessor.getInstance().apply(sticker);
    }

    private StickerSource getSticker(int drawable) {
        // The int doubles as the key into StickerSources.items, as passed from the effect Gallery
        // position.
        return StickerSources.items.get(drawable);
    }

    private int filterIndex;

    Boolean effectActive = false;


    /**
     * Straight-line distance between the first two pointers. For example, dx 30 and dy 40 give 50.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    PointF startPoint = new PointF();
    /**
     * imageMatrix is what the ImageView shows; savedMatrix is its snapshot at gesture start, and
     * each move restarts from it.
     */
    Matrix imageMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    /**
     * Finger position at ACTION_DOWN, the origin for drag offsets.
     */
    PointF lastTouchPoint = new PointF();
    private AdapterView.OnItemClickListener filterItemClickListener
            = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The gallery position is used directly as the key into StickerSources.items. The
            // order in FilterAdapter must match that registry.
            applySticker(position);
        }
    };

    /**
     * True only between tapping the text tool and the next onResume that handles its result.
     */
    boolean textReturnPending = false;

    /**
     * Writes the average of the two pointer positions into point without allocating. For example,
     * (0,0) and (200,100) give (100,50).
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    int maxAlpha = 255;
    /**
     * 0 means idle, dragMode (1) means one-finger drag, and pinchMode (2) means two-finger scale
     * and rotate.
     */
    int touchMode = 0;
    /**
     * Overwritten at each second-finger down before any scale ratio uses it.
     */
    float initialSpacing = 1.0f;

    @Override
    public void onBackPressed() {
        if (frameGallery.getVisibility() == View.VISIBLE || filterGallery.getVisibility() == View.VISIBLE) {
            filterGallery.setVisibility(View.GONE);
            frameGallery.setVisibility(View.GONE);
            emptyBorderButton.setVisibility(View.GONE);
            addImageLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            borderLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
        } else {
            if (saved) {
                exitMode = 2;
                finishIfExit();
            } else {
                if (mainImage == null) {
                    Toast.makeText(this, "Failed to load image!", Toast.LENGTH_LONG).show();
                } else {
                    showExitDialog();
                }
            }
        }
    }

    /**
     * Reads "BITMAP" (1 selects the filtered bitmap), the selected filter position and a running
     * flag. Missing keys read as 0 or false, which falls back to the unfiltered bitmap and
     * position 0.
     */
    private void restoreState(Object instance) {
        Bundle savedInstanceState = (Bundle) instance;
        if (savedInstanceState.getInt("BITMAP") == 1) {
            mainImage.setImageBitmap(imageEditor.getFirstFilteredBitmap());
        } else {
            mainImage.setImageBitmap(imageEditor.getFirstBitmap());
        }
        int selectedFilterPosition = savedInstanceState.getInt("SELECTED_FILTER_POSITION");
        boolean isProcessRunning = savedInstanceState.getBoolean("IS_RUNNING");
        filterGallery.setSelection(selectedFilterPosition);
        // When work was in progress, the listener is attached again so its result can still reach
        // onBitmapsChanged.
        if (isProcessRunning) {
            onEffectsReset();
            imageEditor.setListener(this);
        }
    }

    public void createSaveDirectory() {
        // Resolves to Pictures/<app name>/Single Frame in shared external storage and keeps it in
        // saveDirectory.
        saveDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), this.getResources().getString(R.string.app_name) + File.separator + "Single Frame");
        saveDirectory.mkdirs();
    }

    private ImageProcessor imageEditor;
    final int dragMode = 1;
    final int pinchMode = 2;
    final int rotateMode = 3;
    /**
     * Becomes true only after ImageSaver returns a path. From then on, back and home leave without
     * the exit dialog.
     */
    Boolean saved = false;
    String appName;
    private LinearLayout addPhotoLayout, addImageLayout, effectLayout;
    private LinearLayout textLayout, borderLayout, saveLayout;
    /**
     * Only the value 2 makes finishIfExit close the activity. Both the home and back paths set it
     * just before calling.
     */
    int exitMode = 0;
    AppCompatActivity activity;
    private RelativeLayout optionsFrame;
    private void finishIfExit() {
        if (exitMode == 2) {
            finish();
        }
    }

    File saveDirectory;


    private void showStickerDialog() {
        // Each call builds a new full-screen dialog and points the sticker fields at its views, so
        // the Volley callbacks update whichever dialog opened last.
        stickerDialog = new Dialog(SingleFrameEdit.this, R.style.FullScreenDialog);
        stickerDialog.setContentView(R.layout.dialog_sticker);
        WindowManager.LayoutParams layoutParams = stickerDialog.getWindow().getAttributes();
        stickerDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        stickerDialog.getWindow().setAttributes(layoutParams);

        ImageView ivBack = stickerDialog.findViewById(R.id.ivBack);
        stickerCategoryList = stickerDialog.findViewById(R.id.rvStickerCategories);
        stickerList = stickerDialog.findViewById(R.id.rvSticker);
        stickerProgress = stickerDialog.findViewById(R.id.dialog_progress_circular);

        // Categories load as soon as the dialog is built. The adapter's first bound selected
        // category then triggers loadStickers.
        loadStickerCategories();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerDialog.dismiss();
            }
        });

        stickerDialog.show();
    }


    private void showExitDialog() {
        // Confirms leaving without saving. The dialog can't be cancelled by back or an outside
        // tap, so only Yes (finish) or No (dismiss) closes it.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_save, null);
        AlertDialog finalDialog = new AlertDialog.Builder(SingleFrameEdit.this).create();
        finalDialog.setView(view);
        finalDialog.setCancelable(false);
        finalDialog.setCanceledOnTouchOutside(false);
        finalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        FrameLayout frameLayout = view.findViewById(R.id.native_ad_view);
        ((Global) getApplication()).showNativeAd(SingleFrameEdit.this,frameLayout);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvDesc = view.findViewById(R.id.tvDesc);
        TextView tvNo = view.findViewById(R.id.tvNo);
        TextView tvYes = view.findViewById(R.id.tvYes);
        tvTitle.setText(new StringResolver(getApplicationContext()).getString(R.string.message));
        tvDesc.setText(new StringResolver(getApplicationContext()).getString(R.string.cancel_message));
        tvNo.setText(new StringResolver(getApplicationContext()).getString(R.string.no));
        tvYes.setText(new StringResolver(getApplicationContext()).getString(R.string.yes));

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalDialog.dismiss();
                finish();
            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalDialog.dismiss();
            }
        });

        finalDialog.show();
    }

    Uri cameraUri;
    /**
     * Request codes for a gallery pick and a camera shot, matched at the end of onActivityResult;
     * 111 and 532 are handled before them.
     */
    private static final int RESULT_LOAD_IMG = 1;
    private static final int CAMERA_PIC_REQUEST = 2;
    private StickerView stickerView;
    ImageView frameImage;
    private ImageView frameImageView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // Every result that isn't RESULT_OK, such as a cancel, stops here, so the resultCode
        // checks inside the branches below always pass.
        if (resultCode != RESULT_OK) {

            return;

        }
        if (requestCode == frameRequestCode) {
            if (resultCode == RESULT_OK) {
                loadingProgress.setVisibility(View.VISIBLE);
                // The frame picker returns the new frame as "image". It replaces imagePath and is
                // drawn into frameImageView with the spinner shown during the load.
                imagePath = intent.getStringExtra("image");
                Glide.with(SingleFrameEdit.this).load(imagePath).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        loadingProgress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            loadingProgress.setVisibility(View.GONE);
                        return false;
                    }
                }).into(frameImageView);
            }
        } else if (requestCode == 532) {
            if (resultCode == RESULT_OK) {
                // Cleared and refilled so the next picker launch preselects exactly what was just
                // chosen.
                selectedPhotos.clear();
                ArrayList<Uri> photos = intent.getParcelableArrayListExtra("SELECTED_PHOTOS");
                selectedPhotos.addAll(photos);
                if (selectedPhotos.size() != 0) {
                    for (int i = 0; i < selectedPhotos.size(); i++) {
                        // Looks up the MediaStore DATA column to turn each content URI into a
                        // filesystem path, which is then wrapped as a file Uri. Without a path the
                        // content URI itself is read.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(selectedPhotos.get(i), filePathColumn, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
                        cursor.close();
                        Uri myUrl = picturePath == null ? selectedPhotos.get(i) : Uri.fromFile(new File(picturePath));
                        // imageUri feeds saving and effects; cameraUri is what survives recreation
                        // via onSaveInstanceState. Hiding addPhotoLayout removes the prompt once a
                        // photo exists.
                        imageUri = myUrl;
                        cameraUri = myUrl;
                        addPhotoLayout.setVisibility(View.GONE);
                        loadImage(cameraUri);
                    }
                }
            }


        } else if (requestCode != RESULT_LOAD_IMG) {
            // This branch handles only CAMERA_PIC_REQUEST (2); any other code still reaching here
            // is ignored.
            if (requestCode != CAMERA_PIC_REQUEST) {
                return;
            }
            // The camera result's data Uri becomes the photo for both saving and reloading.
            imageUri = intent.getData();
            cameraUri = imageUri;
            loadImage(imageUri);
        } else {
            // Clearing the view first drops the old image before cameraUri is decoded again.
            mainImage.setImageURI(null);
            loadImage(cameraUri);
        }


    }

    /**
     * Decodes the photo at uri down to about screen size, then stores it in sharedBitmap and in
     * the ImageProcessor singleton and shows it. Any exception is printed and swallowed, and the
     * descriptor is closed in finally whether or not decoding worked.
     */
    public void loadImage(Uri uri) {
        AssetFileDescriptor fileDesc = null;
        try {
            final BitmapFactory.Options bfo = new BitmapFactory.Options();
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int screenwidth = displaymetrics.widthPixels;
            int screenheight = displaymetrics.heightPixels;
            fileDesc = this.getContentResolver().openAssetFileDescriptor(uri, "r");

            Bitmap bitmap = null;
            // The first pass reads only the dimensions, so the full-size image is not loaded into
            // memory just to measure it.
            bfo.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDesc.getFileDescriptor(), null, bfo);
            int width = bfo.outWidth;
            int height = bfo.outHeight;
            // Sampling applies only when the image has more pixels than the screen. It divides the
            // longer side by the matching screen side, rounded. For example, a 4000×3000 photo on
            // a 1080×1920 screen gives round(3.70) = 4, decoding to 1000×750.
            if ((width * height) > (screenwidth * screenheight)) {
                if (width > height) {
                    bfo.inSampleSize = Math.round((float) width / (float) screenwidth);
                } else {
                    bfo.inSampleSize = Math.round((float) height / (float) screenheight);
                }
            }

            // The second pass decodes pixels from the same descriptor with the chosen sample size.
            bfo.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFileDescriptor(fileDesc.getFileDescriptor(), null, bfo);

            sharedBitmap = bitmap;

            // The same bitmap becomes the ImageProcessor's first bitmap, the base that effects
            // from applySticker work on, and imageEditor keeps the singleton for restoreState.
            ImageProcessor.getInstance().setFirstBitmap(bitmap);
            imageEditor = ImageProcessor.getInstance();
            showCurrentImage();
            mainImage.setImageBitmap(bitmap);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileDesc != null) {
                    fileDesc.close();
                }
            } catch (IOException io) {
                io.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != permissionRequestCode) {
            return;
        }
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(this)
                    .setTitle(new StringResolver(getApplicationContext()).getString(R.string.permissions_required))
                    .setMessage(new StringResolver(getApplicationContext()).getString(R.string.denied_permission))
                    .setPositiveButton(new StringResolver(getApplicationContext()).getString(R.string.settings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens this app's system settings page, where permissions can be
                            // granted by hand after a denial.
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                                    Uri.fromParts("package", getPackageName(), null));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setCancelable(false).create().show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (textReturnPending) {
            // When the text screen was cancelled, only the flags are reset. No bitmap is added.
            if (globalApp.isTextCanceled()) {
                // Resetting Global's cancel flag keeps a later text session from being treated as
                // cancelled.
                globalApp.setTextCanceled(false);
                textReturnPending = false;
            } else {
                stickerView.setLooked(false);
                byte[] bytes = globalApp.getTextBitmapBytes();
                savedBytes = bytes;
                if (bytes != null) {
                    setBitmapFromBytes(bytes);
                }
                textReturnPending = false;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        paused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        paused = true;
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("cameraImageUri")) {
            cameraUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraUri != null) {
            outState.putString("cameraImageUri", cameraUri.toString());
        }
    }

    /**
     * Renders galleryLayout to a bitmap on the main thread and writes it to the gallery off it. It
     * then opens the saved file full-screen and tries to show an interstitial.
     */
    @SuppressLint({"StaticFieldLeak"})
    @SuppressWarnings("deprecation")
    private void saveImage() {
        // Clearing the sticker selection first keeps selection handles out of the captured
        // picture.
        stickerView.clearSelection();
        new AsyncTask<Void, Void, Void>() {
            // The progress dialog and the captured bitmap are fields of the task, so onPreExecute
            // on the main thread can hand them to the background step and to onPostExecute.
            ProgressDialog pd = null;
            Bitmap framedBitmap = null;
            @Override
            protected void onPreExecute() {
                pd = ProgressDialog.show(SingleFrameEdit.this, new StringResolver(getApplicationContext()).getString(R.string.loading), new StringResolver(getApplicationContext()).getString(R.string.saving_files_to_gallery));
                // Capturing happens in onPreExecute because drawing views must run on the main
                // thread; only the file write runs in the background.
                framedBitmap = captureView(galleryLayout);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    appName = getString(R.string.app_name);
                    // Produces a name of the form camerafile followed by yyyyMMdd_HHmmss, so saves
                    // made in different seconds get different names.
                    String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    String file = "camerafile" + time;
                    if (appName != null && appName.isEmpty()) {
                        // Both branches call ImageSaver.save with the same arguments, so the app
                        // name doesn't change where the file goes.
                        savedImagePath = ImageSaver.save(SingleFrameEdit.this, framedBitmap, file, "Single Frame");
                    } else {
                        savedImagePath = ImageSaver.save(SingleFrameEdit.this, framedBitmap, file, "Single Frame");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    savedImagePath = null;
                    finish();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // A null path means ImageSaver failed or threw. The dialog closes, a toast appears
                // and saved stays false.
                if (savedImagePath == null) {
                    pd.dismiss();
                    Toast.makeText(SingleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    return;
                }
                saved = true;
                pd.dismiss();
                Toast.makeText(SingleFrameEdit.this, new StringResolver(getApplicationContext()).getString(R.string.image_saved) , Toast.LENGTH_SHORT).show();
                // The saved file opens full-screen with its path and key "1", and an interstitial
                // is then offered on top.
                Intent intent = new Intent(SingleFrameEdit.this, FullScreenActivity.class);
                intent.putExtra("image", savedImagePath);
                intent.putExtra("key", "1");
                startActivity(intent);
                showInterstitialAd(SingleFrameEdit.this);
            }
        }.execute();
    }

    Context appContext;

    ImageView squarePictureButton, squareFrameButton, squareEffectButton, mirrorStickerButton, squareTextButton, squareSaveButton;
    private ImageView emptyBorderButton;
    TextView addPhotoText;


    /**
     * Request code for the frame picker, matched first in onActivityResult.
     */
    private int frameRequestCode = 111;


    public static Bitmap captureView(View view) {
        // The drawing cache enabled in onCreate supplies the starting bitmap and its size. Drawing
        // the view onto a canvas over the copy fills it with what the view shows now.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getDrawingCache());
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }

    public void loadInterstitial() {
        // A loaded ad is kept in interstitialAd. Each failure, dismissal or failed show clears it,
        // and the last two start a fresh load, so at most one ad is held at a time.
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.inter_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                SingleFrameEdit.this.interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                SingleFrameEdit.this.interstitialAd = interstitialAd;
                SingleFrameEdit.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // An ad can be shown only once, so after dismissal it is dropped and the
                        // next one is requested.
                        SingleFrameEdit.this.interstitialAd = null;
                        loadInterstitial();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // On this path the ad-loading dialog is hidden before reloading.
                        SingleFrameEdit.this.interstitialAd = null;
                        ((Global) getApplication()).hideAdLoading();
                        loadInterstitial();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        ((Global) getApplication()).hideAdLoading();
                    }

                    @Override
                    public void onAdClicked() {

                    }

                    @Override
                    public void onAdImpression() {

                    }
                });
            }
        });
    }

    public void showInterstitialAd(Activity mActivity) {
        // With an ad ready, the overlay is shown and the ad presented. Without one, a load is
        // started so a later call may find one.
        if (this.interstitialAd != null) {
            ((Global) getApplication()).showAdLoading(mActivity);
            this.interstitialAd.show(mActivity);
            return;
        }
        loadInterstitial();
    }

    private LinearLayout stickerLayout;
    private LinearLayout frameLayout;
    private RecyclerView stickerCategoryList;

    Gallery filterGallery;
    /**
     * The container captured by saveImage; everything drawn inside it (photo, frame, border,
     * stickers) ends up in the saved file.
     */
    FrameLayout galleryLayout;

    private void loadStickerCategories() {
        // Fetches the category list. A status of 1 means success, and "result" then holds objects
        // with id, title and image that fill stickerCategories and a new horizontal adapter. Any
        // other status, an error or bad JSON hides the spinner; the JSON failures also show a
        // toast.
        stickerProgress.setVisibility(View.VISIBLE);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // Cleared before the request, so a repeated dialog open starts from an empty list instead
        // of appending.
        stickerCategories.clear();
        String urlAsString = "http://frames-api.example/newyearframes/api/app_stickers_categories";

        Request<String> request = new StringRequest(Request.Method.GET, urlAsString, new Response.Listener<String>() {

            public void onResponse(String response) {
                try {
                    // The outer catch handles a body that isn't JSON. The inner one handles
                    // missing or wrongly typed fields. Both end in the same toast.
                    JSONObject jsonObject = new JSONObject(response);
                    try {
                        int status = jsonObject.getInt("status");
                        if (status == 1) {
                            stickerProgress.setVisibility(View.GONE);
                            JSONArray jsonArray2 = jsonObject.getJSONArray("result");
                            for (int i = 0; i < jsonArray2.length(); i++) {
                                JSONObject oneObject = jsonArray2.getJSONObject(i);
                                StickerCategory stickerCategory = new StickerCategory();
                                stickerCategory.id = oneObject.getInt("id");
                                stickerCategory.title = oneObject.getString("title");
                                stickerCategory.image = oneObject.getString("image");
                                stickerCategories.add(stickerCategory);
                            }
                            stickerCategoryList.setHasFixedSize(true);
                            stickerCategoryList.setLayoutManager(new LinearLayoutManager(SingleFrameEdit.this, LinearLayoutManager.HORIZONTAL, false));
                            StickerCategoryAdapter stickerCategoryAdapter = new StickerCategoryAdapter(SingleFrameEdit.this, stickerCategories);
                            stickerCategoryList.setAdapter(stickerCategoryAdapter);
                            stickerCategoryAdapter.notifyDataSetChanged();
                        } else {
                            stickerProgress.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        stickerProgress.setVisibility(View.GONE);
                        Toast.makeText(SingleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } catch (Exception e2) {
                    stickerProgress.setVisibility(View.GONE);
                    Toast.makeText(SingleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    e2.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError volleyError) {
                stickerProgress.setVisibility(View.GONE);
            }
        }) {


            // Sends no parameters; GET carries everything in the URL, and a Content-Type header is
            // still added below.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap();
                return params;
            }


            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // Allows 50000 ms per attempt. retry rethrows the error it is given, so Volley delivers
        // the first failure to the error listener instead of resending, whatever
        // getCurrentRetryCount reports.
        request.setRetryPolicy(new RetryPolicy() {

            public int getCurrentTimeout() {
                return 50000;
            }

            public int getCurrentRetryCount() {
                return 10;
            }

            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });
        requestQueue.add(request);
        // Emptying the Volley cache after queueing keeps the next request from being answered with
        // a stored copy.
        requestQueue.getCache().clear();
    }

    /**
     * Fetches the stickers of one category by id. On status 1 each result's id, image and title
     * fill stickers, shown in a new three-column grid adapter. Failures hide the spinner like
     * loadStickerCategories, with the same retry policy.
     */
    private void loadStickers(int stickerCatId) {
        stickerProgress.setVisibility(View.VISIBLE);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        String urlAsString = "http://frames-api.example/newyearframes/api/app_sticker_add/?stickers_cat_id=" + stickerCatId;
        // Cleared before the request, so switching categories doesn't mix old stickers with new
        // ones.
        stickers.clear();

        Request<String> request = new StringRequest(Request.Method.GET, urlAsString, new Response.Listener<String>() {

            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    try {
                        if (jsonObject.getInt("status") == 1) {
                            stickerProgress.setVisibility(View.GONE);
                            JSONArray jsonArray2 = jsonObject.getJSONArray("result");
                            for (int i = 0; i < jsonArray2.length(); i++) {
                                JSONObject oneObject = jsonArray2.getJSONObject(i);
                                StickerItem frames = new StickerItem();
                                frames.id = oneObject.getInt("id");
                                frames.image = oneObject.getString("image");
                                frames.title = oneObject.getString("title");
                                stickers.add(frames);
                            }
                            stickerList.setHasFixedSize(true);
                            stickerList.setLayoutManager(new GridLayoutManager(SingleFrameEdit.this, 3));
                            StickerAdapter adapter = new StickerAdapter(SingleFrameEdit.this, stickers);
                            stickerList.setAdapter(adapter);
                        } else {
                            stickerProgress.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        stickerProgress.setVisibility(View.GONE);
                        Toast.makeText(SingleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } catch (Exception e2) {
                    stickerProgress.setVisibility(View.GONE);
                    Toast.makeText(SingleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    e2.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError volleyError) {
                stickerProgress.setVisibility(View.GONE);
            }
        });
        request.setRetryPolicy(new RetryPolicy() {

            public int getCurrentTimeout() {
                return 50000;
            }

            public int getCurrentRetryCount() {
                return 10;
            }

            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });
        requestQueue.add(request);
        requestQueue.getCache().clear();
    }

    private void setBitmapFromBytes(byte[] byteArray) {
        // Decodes the text image produced by the text screen and adds it to the StickerView as a
        // movable sticker.
        System.gc();
        decodedBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        stickerView.addSticker(decodedBitmap);
    }

    private void loadStickerImage(String url) {

        Glide.with(SingleFrameEdit.this)
                .asBitmap()
                .load(url)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        loadedBitmap = resource;
                        stickerView.addSticker(loadedBitmap);
                        stickerView.setLooked(false);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });

    }

    public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.MyViewHolder> {
        /**
         * Starts at 0, so the first category is selected and its stickers load without a tap.
         */
        int selectedPosition = 0;
        private ArrayList<StickerCategory> stickerCategories;
        Context context;

        public StickerCategoryAdapter(Context context, ArrayList<StickerCategory> stickers) {
            this.stickerCategories = stickers;
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_sticker_cat, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final StickerCategory category = stickerCategories.get(position);
            Glide.with(context).load(category.image)
                    .into(holder.iconView);
            holder.titleView.setText(category.title);
            // Binding the selected row also calls loadStickers, so every rebind of that row,
            // including after notifyDataSetChanged, sends a fresh request.
            if (selectedPosition == position) {
                holder.selectionView.setVisibility(View.VISIBLE);
                loadStickers(category.id);
            } else {
                holder.selectionView.setVisibility(View.GONE);
            }

            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener keeps the position from bind time. Changing the selection and
                    // rebinding all rows moves the highlight and starts the new category's
                    // download.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return stickerCategories.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView iconView;
            private TextView titleView;
            private LinearLayout contentLayout;
            private View selectionView;

            public MyViewHolder(View view) {
                super(view);
                iconView = view.findViewById(R.id.ivIcon);
                titleView = view.findViewById(R.id.tvTitle);
                contentLayout = view.findViewById(R.id.llMain);
                selectionView = view.findViewById(R.id.view);
            }
        }
    }

    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.MyViewHolder> {
        private ArrayList<StickerItem> stickers;
        Context context;

        public StickerAdapter(Context context, ArrayList<StickerItem> stickers) {
            this.stickers = stickers;
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_sticker, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final StickerItem sticker = stickers.get(position);
            Glide.with(context).load(sticker.image)
                    .into(holder.imageView);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starting the load before dismissing works because the Glide request is tied
                    // to the activity, not the dialog, so it completes after the dialog closes.
                    loadStickerImage(sticker.image);
                    stickerDialog.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;

            public MyViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.ivIcon);
            }
        }
    }

    /**
     * Shows border drawables as thumbnails. Tapping one loads the same resource again and sets it
     * on frameImage as the border overlay.
     */
    public class BorderFrameAdapter extends RecyclerView.Adapter<BorderFrameAdapter.BorderViewHolder> {
        ArrayList<Integer> drawableIds;
        Context context;

        public BorderFrameAdapter(Context context, ArrayList<Integer> drawableIds) {
            this.drawableIds = drawableIds;
            this.context = context;
        }

        @Override
        public BorderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_border_frame, parent, false);
            return new BorderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final BorderViewHolder holder, final int position) {
            // A CustomTarget sets the thumbnail by hand instead of letting Glide size it for the
            // ImageView.
            Glide.with(SingleFrameEdit.this)
                    .asBitmap()
                    .load(drawableIds.get(position))
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            holder.imageView.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Re-decodes the tapped resource instead of reusing the thumbnail bitmap, so
                    // the overlay isn't tied to the thumbnail view's recycling.
                    Glide.with(SingleFrameEdit.this)
                            .asBitmap()
                            .load(drawableIds.get(position))
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    frameImage.setImageBitmap(resource);
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                }
                            });
                }
            });
        }

        @Override
        public int getItemCount() {
            return drawableIds.size();
        }

        public class BorderViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;

            public BorderViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.iv_border);
            }
        }
    }
}
