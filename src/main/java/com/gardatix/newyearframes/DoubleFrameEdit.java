/*
 * Builds a two-photo greeting frame: the user places two photos into two image views beneath a
 * frame overlay, moves, scales and rotates each with touch gestures, adds stickers, and saves the
 * composed layout as an image. onCreate wires the tool bar and loads the frame from the "image"
 * extra. Picker results come back through onActivityResult into loadFirstImage and
 * loadSecondImage, which downsample each photo and hand it to the ImageProcessor singleton.
 * Stickers arrive from three paths: a remote category dialog, text bytes read from Global in
 * onResume, and the filter gallery through applySticker. Saving requires both photo URIs and
 * captures photoGalleryFrame's drawing cache, so onCreate must build that cache first.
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
import android.provider.Settings;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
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

import imagefilter.StickerSource;

import imageprocessor.ImageProcessor;
import imageprocessor.ImageProcessorListener;
import imageprocessor.StickerSources;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the touch listener of both photo views, so one onTouch serves both and picks a
 * matrix per view, while savedMatrix, startPoint, midPoint and touchMode are shared between them.
 */
public class DoubleFrameEdit extends AppCompatActivity implements ImageProcessorListener, View.OnTouchListener {
   String appName;
   RequestQueue requestQueue;
   private ImageView frameImageView;
   private ProgressBar imageLoadingBar;
   private int screenWidth;
   private int screenHeight;
   FrameLayout photoGalleryFrame;
   private RelativeLayout optionsFrame;
   ImageView imageHolder;
   private LinearLayout addPhotoLayout, addPhotoLayout1;
   private StickerView stickerView;
   SharedPreferences prefs;
   /**
    * Set on every second-finger down; onTouch only tests it for non-null to decide whether a pinch
    * also rotates.
    */
   float[] touchPoints = null;
   /**
    * startAngle is the finger-line angle in degrees when the second finger lands; currentAngle is
    * the latest one, and their difference is the rotation applied.
    */
   float startAngle = 0, currentAngle = 0;
   int position;
   Uri imageUri;
   private InterstitialAd interstitialAd;
   Global global;
   Context appContext;
   File outputDir;
   boolean hasPremium;
   Boolean effectSelected = false;
   Gallery filterGallery;
   byte[] pendingBytes;
   /**
    * Holds the most recent decode from either load method, so after both photos are loaded it
    * refers to the second one.
    */
   public static Bitmap currentBitmap;
   private Bitmap firstBitmap;
   private Bitmap secondBitmap;
   private ImageProcessor imageProcessor;
   private int filterIndex;
   int permissionRequestCode = 101, alpha = 255;
   /**
    * Requested below Android 13; the media list below is used from Android 13 (TIRAMISU) on.
    */
   String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
   String[] mediaPermissions = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA};
   ImageView pictureButton, frameButton, effectButton, mirrorStickerButton, textButton, saveButton;
   private LinearLayout effectLayout, textLayout, stickerLayout, frameLayout, saveLayout;
   TextView addPhotoText, addPhotoText1;
   PointF midPoint = new PointF();
   ImageView mainImage, secondImage;
   /**
    * 0 means no gesture, 1 a one-finger drag and 2 a two-finger pinch; only 1 and 2 change a
    * matrix in onTouch.
    */
   int touchMode = 0;
   String savedImagePath;
   /**
    * currentMatrix belongs to mainImage and secondMatrix to secondImage; savedMatrix is the
    * snapshot taken when a gesture starts, and every move is computed from it.
    */
   Matrix currentMatrix = new Matrix();
   Matrix secondMatrix = new Matrix();
   Matrix savedMatrix = new Matrix();
   PointF startPoint = new PointF();
   /**
    * Finger distance in pixels when the pinch began; the zoom factor is the current distance
    * divided by this.
    */
   float oldDistance = 1f;
   AppCompatActivity hostActivity;
   boolean isInBackground;

   /**
    * Copies the view's drawing cache into a new bitmap and then draws the view over it. The cache
    * must be enabled and built beforehand, as onCreate does for photoGalleryFrame, because
    * getDrawingCache returns null otherwise and createBitmap then fails.
    */
   public static Bitmap viewToBitmap(View view) {
      Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
      Canvas canvas = new Canvas(bitmap);
      view.draw(canvas);
      return bitmap;
   }

   /**
    * Averages the first two pointers, e.g. fingers at (100,200) and (300,400) give (200,300); it
    * needs at least two pointers in the event.
    */
   private void midPoint(PointF point, MotionEvent e) {
      point.set((e.getX(0) + e.getX(1)) / 2, (e.getY(0) + e.getY(1)) / 2);
   }

   /**
    * Sets up the window, toolbar, tool buttons, frame image, permissions, filter gallery and
    * drawing cache; the click handlers read fields such as filterGallery that are only assigned
    * further down, which is safe because no click can run before onCreate returns.
    */
   @SuppressLint("MissingInflatedId")
   @Override
   protected void onCreate(Bundle onSavedInstanceState) {
      super.onCreate(onSavedInstanceState);
      // A 32-bit window format with dithering keeps gradients in the frame and photos from
      // banding.
      getWindow().setFormat(PixelFormat.RGBA_8888);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
      setContentView(R.layout.activity_double_frame_edit);
      prefs = getSharedPreferences("myprefadmob", MODE_PRIVATE);

      isInBackground = false;
      this.hostActivity = this;
      // Loading the ad at creation gives it time to be ready when a save finishes and
      // showInterstitial runs.
      loadInterstitial();
      createOutputDir();
      Toolbar toolbar = findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      getSupportActionBar().setTitle("");
      // Enable the back button on the toolbar
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      // An already saved picture exits at once; otherwise the user must confirm in showExitDialog.
      // mainImage is assigned later in this method, before any click can arrive.
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (isSaved)
            {
               exitMode = stepTwo;
               handleExit();
            }
            else if (mainImage == null) {
               Toast.makeText(DoubleFrameEdit.this, "Failed to load image!", Toast.LENGTH_LONG).show();
            }
            else
            {
               showExitDialog();
            }
         }
      });
      // The home icon always finishes without asking, even when the work is unsaved.
      ImageView imageView=findViewById(R.id.home);
      imageView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            exitMode = stepTwo;
            handleExit();
         }
      });
      addPhotoLayout = findViewById(R.id.llAdd);
      addPhotoLayout1 = findViewById(R.id.llAdd1);
      imageLoadingBar = findViewById(R.id.progress_circular);
      addPhotoText = findViewById(R.id.add_photo);
      addPhotoText1 = findViewById(R.id.add_photo_1);
      addPhotoText.setText(new StringResolver(getApplicationContext()).getString(R.string.add_photo));
      addPhotoText1.setText(new StringResolver(getApplicationContext()).getString(R.string.add_photo));
      // pendingImagePath is the frame overlay drawn into frameImageView below; the frame chooser
      // result replaces it later.
      position = getIntent().getIntExtra("position", 0);
      pendingImagePath = getIntent().getStringExtra("image");

      appContext = getApplicationContext();
      global = (Global) getApplication();
      hasPremium = global.hasPremium();

      // Binds imageHolder to the same R.id.image view that mainImage uses.
      bindImageHolder();

      photoGalleryFrame = findViewById(R.id.framePhotoGallery);
      mainImage = findViewById(R.id.image);
      secondImage = findViewById(R.id.image1);
      stickerView = findViewById(R.id.sticker_view);
      pictureButton = findViewById(R.id.button_square_picture);
      frameButton = findViewById(R.id.button_square_frame);
      effectButton = findViewById(R.id.button_square_effect);
      mirrorStickerButton = findViewById(R.id.button_mirror_sticker);
      textButton = findViewById(R.id.button_square_text);
      saveButton = findViewById(R.id.button_square_save);

      effectLayout = findViewById(R.id.llEffect);
      textLayout = findViewById(R.id.llText);
      stickerLayout = findViewById(R.id.llSticker);
      frameLayout = findViewById(R.id.llFrame);
      saveLayout = findViewById(R.id.llSave);

      frameImageView = findViewById(R.id.ivFrame);
      optionsFrame = findViewById(R.id.options_frame);

      // All five tool layouts start with the same red background, and every tool handler repaints
      // all five the same way.
      saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
      textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
      stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
      effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
      frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));

      // Both callbacks only hide the spinner and return false, so Glide still handles the result
      // itself, showing the drawable or its failure handling.
      Glide.with(DoubleFrameEdit.this)
              .load(pendingImagePath)
              .listener(new RequestListener<Drawable>() {
                 @Override
                 public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    imageLoadingBar.setVisibility(View.GONE);
                    return false;
                 }

                 @Override
                 public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    imageLoadingBar.setVisibility(View.GONE);

                    return false;
                 }
              }).into(frameImageView);

      // Asks only for what is missing; the result goes to onRequestPermissionsResult with
      // permissionRequestCode 101.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         if (!hasPermissions(DoubleFrameEdit.this, mediaPermissions))
            ActivityCompat.requestPermissions(this, mediaPermissions, permissionRequestCode);
      } else {
         if (!hasPermissions(DoubleFrameEdit.this, storagePermissions))
            ActivityCompat.requestPermissions(this, storagePermissions, permissionRequestCode);
      }
      // Whether or not the filter gallery was open, it is hidden, and saving starts only once both
      // photo slots have a URI; otherwise a toast asks for a picture.
      saveLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            if (filterGallery.getVisibility() == View.VISIBLE) {
               filterGallery.setVisibility(View.GONE);
               if (firstImageUri != null && secondImageUri != null) {
                  saveImage();
               } else {
                  Toast.makeText(DoubleFrameEdit.this, new StringResolver(getApplicationContext()).getString(R.string.please_select_image), Toast.LENGTH_SHORT).show();
               }
            } else {
               if (firstImageUri != null && secondImageUri != null) {
                  saveImage();
               } else {
                  Toast.makeText(DoubleFrameEdit.this, new StringResolver(getApplicationContext()).getString(R.string.please_select_image), Toast.LENGTH_SHORT).show();
               }
            }
         }
      });
      // Opens the frame chooser with key "1" under pickImageRequest (111); its "image" extra is
      // loaded into frameImageView in onActivityResult.
      frameLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            filterGallery.setVisibility(View.GONE);
            // Clearing pendingTextResult keeps onResume from importing text bytes when this
            // activity resumes after the chooser.
            pendingTextResult = false;
            stickerView.setLooked(false);
            stickerView.clearSelection();
            Intent intent1 = new Intent(DoubleFrameEdit.this, DoubleSubFramesActivity.class);
            intent1.putExtra("key", "1");
            startActivityForResult(intent1, pickImageRequest);
         }
      });
      // Picks one photo for the first slot; preselecting selectedUris shows the previous choice,
      // and request code 532 routes the result to the first-image branch of onActivityResult.
      addPhotoLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            filterGallery.setVisibility(View.GONE);
            pendingTextResult = false;
            stickerView.setLooked(false);
            FilePickerBuilder.getInstance()
                    .setMaxCount(1)
                    .setSelectedFiles(selectedUris)
                    .setActivityTheme(R.style.FilePickerTheme)
                    .setActivityTitle("Please select media")
                    .setImageSizeLimit(5)
                    .setVideoSizeLimit(10)
                    .setSpan(FilePickerConst.SPAN_TYPE.FOLDER_SPAN, 3)
                    .setSpan(FilePickerConst.SPAN_TYPE.DETAIL_SPAN, 4)
                    .enableVideoPicker(false)
                    .enableCameraSupport(true)
                    .showGifs(false)
                    .showFolderView(false)
                    .enableSelectAll(true)
                    .enableImagePicker(true)
                    .withOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .pickPhoto(DoubleFrameEdit.this, 532);
            stickerView.clearSelection();
            frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
         }
      });
      // Same picker for the second slot, with its own preselection list and request code 533 so
      // the result fills secondImage.
      addPhotoLayout1.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            filterGallery.setVisibility(View.GONE);
            pendingTextResult = false;
            stickerView.setLooked(false);
            FilePickerBuilder.getInstance()
                    .setMaxCount(1)
                    .setSelectedFiles(selectedSecondUris)
                    .setActivityTheme(R.style.FilePickerTheme)
                    .setActivityTitle("Please select media")
                    .setImageSizeLimit(5)
                    .setVideoSizeLimit(10)
                    .setSpan(FilePickerConst.SPAN_TYPE.FOLDER_SPAN, 3)
                    .setSpan(FilePickerConst.SPAN_TYPE.DETAIL_SPAN, 4)
                    .enableVideoPicker(false)
                    .enableCameraSupport(true)
                    .showGifs(false)
                    .showFolderView(false)
                    .enableSelectAll(true)
                    .enableImagePicker(true)
                    .withOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .pickPhoto(DoubleFrameEdit.this, 533);
            stickerView.clearSelection();
            frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
         }
      });
      // Toggles the filter gallery. Opening it reloads both photos so the ImageProcessor holds
      // fresh bitmaps; with currentImageIndex 0 the URIs go to their own slots, otherwise they are
      // swapped. Closing uses INVISIBLE rather than GONE.
      effectLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            stickerView.setLooked(true);
            effectSelected = true;
            if (filterGallery.getVisibility() == View.VISIBLE) {
               filterGallery.setVisibility(View.INVISIBLE);
               frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
               saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
               textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
               effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
               stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            } else {
               effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
               stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
               textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
               frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
               saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
               filterGallery.setVisibility(View.VISIBLE);
               if (currentImageIndex == 0) {
                  loadFirstImage(firstImageUri);
                  loadSecondImage(secondImageUri);
               } else {
                  loadFirstImage(secondImageUri);
                  loadSecondImage(firstImageUri);
               }
            }
            stickerView.clearSelection();
         }
      });
      // Closes the filter gallery and opens the full-screen sticker chooser, which fetches its
      // categories from the network.
      stickerLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            stickerView.setLooked(false);
            filterGallery.setVisibility(View.GONE);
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
         public void onClick(View v) {
            // The flag must be set before leaving, because onResume uses it to know it is
            // returning from the text screen and should read the result from Global.
            pendingTextResult = true;
            filterGallery.setVisibility(View.GONE);
            stickerView.setLooked(false);
            startActivity(new Intent(DoubleFrameEdit.this, LandscapeTextActivity.class));

            effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
            saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
         }
      });
      // The sticker view starts with setLooked(true); the sticker, text and picker handlers switch
      // it to false.
      stickerView.setLooked(true);

      DisplayMetrics metrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(metrics);
      screenHeight = metrics.heightPixels;
      screenWidth = metrics.widthPixels;
      // The filter gallery stays hidden until the effect tool opens it; a tap passes its position
      // to applySticker.
      filterGallery = findViewById(R.id.filterGallery);
      FilterAdapter adapter = new FilterAdapter(this);
      filterGallery.setAdapter(adapter);
      filterGallery.setOnItemClickListener(filterClickListener);
      filterGallery.setVisibility(View.GONE);
      filterIndex = 0;


      // Measuring with UNSPECIFIED specs and laying out at the measured size lets a drawing cache
      // be built before the first real layout pass; viewToBitmap reads that cache when saving.
      photoGalleryFrame.setDrawingCacheEnabled(true);
      photoGalleryFrame.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      photoGalleryFrame.layout(0, 0, photoGalleryFrame.getMeasuredWidth(), photoGalleryFrame.getMeasuredHeight());
      photoGalleryFrame.buildDrawingCache(true);
      // Both photo views share this activity's onTouch, which tells them apart by comparing the
      // view with secondImage.
      mainImage.setOnTouchListener(this);
      secondImage.setOnTouchListener(this);
   }

   /**
    * Returns false at the first permission not granted. A null context or null array, like an
    * empty array, skips the check and returns true.
    */
   public static boolean hasPermissions(Context context, String... permissions) {
      if (context != null && permissions != null) {
         for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
               return false;
            }
         }
      }
      return true;
   }

   @Override
   public void onPause() {
      super.onPause();
      // isInBackground is kept up to date by onPause, onStop, onResume and onDestroy.
      isInBackground = true;
   }

   @Override
   protected void onResume() {
      super.onResume();
      isInBackground = false;
      if (pendingTextResult) {
         if (global.isTextCanceled()) {
            global.setTextCanceled(false);
            pendingTextResult = false;
         } else {
            stickerView.setLooked(false);
            pendingBytes = global.getTextBitmapBytes();
            if (pendingBytes != null) {
               applyBytesAsSticker(pendingBytes);
            }
            pendingTextResult = false;
         }
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);

      if (savedInstanceState.containsKey("cameraImageUri")) {
         imageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
      }
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      if (imageUri != null) {
         outState.putString("cameraImageUri", imageUri.toString());
      }
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      if (requestCode == permissionRequestCode) {
         if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Dont do anything
         } else {
            new AlertDialog.Builder(this).setTitle(new StringResolver(getApplicationContext()).getString(R.string.permissions_required)).setMessage(new StringResolver(getApplicationContext()).getString(R.string.denied_permission)).setPositiveButton(new StringResolver(getApplicationContext()).getString(R.string.settings), new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  startActivity(intent);
               }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
               }
            }).setCancelable(false).create().show();
         }
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      isInBackground = true;
      // Stopping the Volley queue halts its dispatchers so no more sticker requests run once the
      // activity is destroyed.
      if (requestQueue != null) {
         requestQueue.stop();
      }
   }

   @Override
   protected void onStop() {
      super.onStop();
      isInBackground = true;
   }

   /**
    * Euclidean distance between pointers 0 and 1, e.g. fingers at (0,0) and (30,40) are 50 px
    * apart.
    */
   private float pointerDistance(MotionEvent event) {
      float x = event.getX(0) - event.getX(1);
      float y = event.getY(0) - event.getY(1);

      return (float) Math.sqrt(x * x + y * y);
   }

   /**
    * Angle of the line from pointer 1 to pointer 0 in degrees, in the range -180 to 180; e.g.
    * deltaX 10 and deltaY 10 give 45.
    */
   private float rotationAngle(MotionEvent event) {
      double deltaX = (event.getX(0) - event.getX(1));
      double deltaY = (event.getY(0) - event.getY(1));
      double radianAngle = Math.atan2(deltaY, deltaX);
      return (float) Math.toDegrees(radianAngle);
   }

   /**
    * Every gesture restarts from savedMatrix, so moves are absolute offsets from the gesture start
    * rather than accumulated steps, which avoids drift.
    */
   @Override
   public boolean onTouch(View view, MotionEvent e) {
      ImageView imageView = (ImageView) view;
      Matrix currentMatrix = imageView == secondImage ? secondMatrix : this.currentMatrix;
      // The matrix scale type is set on each event because setImageMatrix only takes effect in
      // MATRIX mode.
      imageView.setScaleType(ImageView.ScaleType.MATRIX);
      float scale;
      switch (e.getAction() & MotionEvent.ACTION_MASK) {
         case MotionEvent.ACTION_DOWN:
            savedMatrix.set(currentMatrix);
            startPoint.set(e.getX(), e.getY());
            touchMode = 1; // DRAG
            break;
         // Lifting either finger of a pinch ends the gesture, and the remaining finger does not
         // drag until a new first-finger down.
         case MotionEvent.ACTION_POINTER_UP:
            touchMode = 0;
            break;
         case MotionEvent.ACTION_POINTER_DOWN:
            oldDistance = pointerDistance(e);
            savedMatrix.set(currentMatrix);
            midPoint(midPoint, e);
            touchMode = 2; // pinch
            // Only the presence of this array is used later, to turn rotation on for this pinch.
            touchPoints = new float[]{e.getX(0), e.getX(1), e.getY(0), e.getY(1)};
            startAngle = rotationAngle(e);
            break;
         case MotionEvent.ACTION_MOVE:
            // Translates by the total offset from the touch start, e.g. a start at (100,100) and a
            // move to (130,90) give postTranslate(30,-10).
            if (touchMode == 1) { // movement of first finger
               currentMatrix.set(savedMatrix);
               currentMatrix.postTranslate(e.getX() - startPoint.x, e.getY() - startPoint.y);
            } else if (touchMode == 2 && e.getPointerCount() == 2) {
               float newDistance = pointerDistance(e);

               currentMatrix.set(savedMatrix);
               // Scale is the distance ratio around the finger midpoint, e.g. 200 px growing to
               // 300 px gives 1.5; when the fingers are 10 px or less apart only rotation is
               // applied.
               if (newDistance > 10f) { // zooming
                  scale = newDistance / oldDistance;
                  currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
               }
               if (touchPoints != null) { // rotation
                  currentAngle = rotationAngle(e);
                  float deltaAngle;
                  deltaAngle = currentAngle - startAngle;
                  // Rotation pivots on the view's center, with integer halves (a 301 px wide view
                  // pivots at 150), not on the finger midpoint used for scaling.
                  currentMatrix.postRotate(deltaAngle, imageView.getMeasuredWidth() / 2, imageView.getMeasuredHeight() / 2);
               }
            }
            break;
      }
      // Applied after every event, including down and up, and true is returned so the rest of the
      // gesture keeps reaching this view.
      imageView.setImageMatrix(currentMatrix);
      return true;
   }

   Bitmap decodedBitmap = null;

   /**
    * Decodes the text image bytes from Global into a full bitmap and adds it to the sticker view;
    * the garbage-collection hint comes before that large allocation.
    */
   private void applyBytesAsSticker(byte[] data) {
      System.gc();
      decodedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
      stickerView.addSticker(decodedBitmap);
   }

   /**
    * The gallery position is used directly as the key into StickerSources.items.
    */
   private StickerSource getStickerItem(int p_id) {
      return StickerSources.items.get(p_id);
   }

   /**
    * This activity is registered as the ImageProcessor listener before apply runs, so the listener
    * callbacks below are the ones tied to this call.
    */
   private void applySticker(int p_id) {
      StickerSource stickerSource = getStickerItem(p_id);
      ImageProcessor.getInstance().setListener(this);
      ImageProcessor.getInstance().apply(stickerSource);
   }

   private void bindImageHolder() {
      imageHolder = findViewById(R.id.image);
   }

   /**
    * With no retained object, shows the processor's unfiltered first bitmap; otherwise the
    * retained object decides. loadFirstImage sets mainImage again right after this, so the decoded
    * bitmap is what finally shows.
    */
   private void restoreFirstBitmap() {
      Object savedInstanceState = getLastCustomNonConfigurationInstance();
      if (savedInstanceState == null) {
         mainImage.setImageBitmap(imageProcessor.getFirstBitmap());
      } else {
         restoreFirstState(savedInstanceState);
      }
   }

   /**
    * The retained object must be a Bundle or the cast throws. BITMAP equal to 1 selects the
    * filtered bitmap; missing keys read as 0 or false, giving the original bitmap and gallery
    * position 0. IS_RUNNING resets effects and reattaches the listener.
    */
   private void restoreFirstState(Object savedInstanceState) {
      Bundle state = (Bundle) savedInstanceState;

      int currentBitmapIndex = state.getInt("BITMAP");
      boolean isIntensityRunning = state.getBoolean("IS_RUNNING");
      int selectedFilterPosition = state.getInt("SELECTED_FILTER_POSITION");

      if (currentBitmapIndex == 1) {
         mainImage.setImageBitmap(imageProcessor.getFirstFilteredBitmap());
      } else {
         mainImage.setImageBitmap(imageProcessor.getFirstBitmap());
      }
      filterGallery.setSelection(selectedFilterPosition);
      if (isIntensityRunning) {
         onEffectsReset();
         imageProcessor.setListener(this);
      }
   }

   /**
    * Mirror of restoreFirstBitmap for secondImage and the processor's second bitmaps.
    */
   private void restoreSecondBitmap() {
      Object savedInstanceState = getLastCustomNonConfigurationInstance();
      if (savedInstanceState == null) {
         secondImage.setImageBitmap(imageProcessor.getSecondBitmap());
      } else {
         restoreSecondState(savedInstanceState);
      }
   }

   /**
    * Same keys and rules as restoreFirstState, applied to the second slot.
    */
   private void restoreSecondState(Object savedInstanceState) {
      Bundle state = (Bundle) savedInstanceState;

      int currentBitmapIndex = state.getInt("BITMAP");
      boolean isIntensityRunning = state.getBoolean("IS_RUNNING");
      int selectedFilterPosition = state.getInt("SELECTED_FILTER_POSITION");

      if (currentBitmapIndex == 1) {
         secondImage.setImageBitmap(imageProcessor.getSecondFilteredBitmap());
      } else {
         secondImage.setImageBitmap(imageProcessor.getSecondBitmap());
      }
      filterGallery.setSelection(selectedFilterPosition);
      if (isIntensityRunning) {
         onEffectsReset();
         imageProcessor.setListener(this);
      }
   }

   /**
    * These views belong to the most recently opened sticker dialog; the Volley callbacks write
    * into them, so each new dialog replaces them.
    */
   private Dialog stickerDialog;
   private ArrayList<StickerCategory> stickerCategories = new ArrayList<>();
   private ArrayList<StickerItem> stickerItems = new ArrayList<>();
   private ProgressBar loadingBar;
   private RecyclerView categoryRecycler;
   private RecyclerView stickerRecycler;

   /**
    * Builds a new full-screen dialog each time, binds its recycler views and spinner into the
    * fields above, and starts the category request before showing.
    */
   private void showStickerDialog() {
      stickerDialog = new Dialog(DoubleFrameEdit.this, R.style.FullScreenDialog);
      stickerDialog.setContentView(R.layout.dialog_sticker);
      // The window attributes are read before setLayout and set back afterwards, so the
      // full-screen size is applied together with the existing attributes.
      WindowManager.LayoutParams layoutParams = stickerDialog.getWindow().getAttributes();
      stickerDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
              WindowManager.LayoutParams.MATCH_PARENT);
      stickerDialog.getWindow().setAttributes(layoutParams);
      ImageView btnBack = stickerDialog.findViewById(R.id.ivBack);
      categoryRecycler = stickerDialog.findViewById(R.id.rvStickerCategories);
      stickerRecycler = stickerDialog.findViewById(R.id.rvSticker);
      loadingBar = stickerDialog.findViewById(R.id.dialog_progress_circular);
      loadCategories();
      btnBack.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            stickerDialog.dismiss();
         }
      });
      stickerDialog.show();
   }

   /**
    * Fetches sticker categories into stickerCategories and installs a horizontal adapter. That
    * adapter's selected position 0 calls loadStickersForCategory on bind, so the first category's
    * stickers load by themselves. The request queue is created lazily and shared with the sticker
    * request.
    */
   private void loadCategories() {
      loadingBar.setVisibility(View.VISIBLE);
      if (requestQueue == null) {
         requestQueue = Volley.newRequestQueue(DoubleFrameEdit.this);
      }
      String url = "http://stickers.example/newyearframesjkt/api/app_stickers_categories";
      // Cleared before the request so a reopened dialog does not show categories twice.
      stickerCategories.clear();
      StringRequest postRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
         @Override
         public void onResponse(String response) {
            try {
               JSONObject jsonObject = new JSONObject(response);
               int status = jsonObject.getInt("status");
               try {
                  // Only status 1 fills the list; any other status just hides the spinner and
                  // leaves the list empty.
                  if (status == 1) {
                     loadingBar.setVisibility(View.GONE);
                     JSONArray inArray = jsonObject.getJSONArray("result");
                     for (int i = 0; i < inArray.length(); i++) {
                        JSONObject jsonObject1 = inArray.getJSONObject(i);
                        StickerCategory categories = new StickerCategory();
                        categories.id = jsonObject1.getInt("id");
                        categories.title = jsonObject1.getString("title");
                        categories.image = jsonObject1.getString("image");
                        stickerCategories.add(categories);
                     }
                     categoryRecycler.setHasFixedSize(true);
                     categoryRecycler.setLayoutManager(new LinearLayoutManager(DoubleFrameEdit.this, LinearLayoutManager.HORIZONTAL, false));
                     RecyclerView.Adapter categoryAdapter = new StickerCategoryAdapter(DoubleFrameEdit.this, stickerCategories);
                     categoryRecycler.setAdapter(categoryAdapter);
                     categoryAdapter.notifyDataSetChanged();
                  } else {
                     loadingBar.setVisibility(View.GONE);

                  }
               } catch (Exception e) {
                  loadingBar.setVisibility(View.GONE);

                  Toast.makeText(DoubleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();

                  e.printStackTrace();
               }
            } catch (Exception e) {
               loadingBar.setVisibility(View.GONE);

               Toast.makeText(DoubleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();

               e.printStackTrace();
            }

         }
      }, new Response.ErrorListener() {
         // Network errors only hide the spinner and show no message.
         @Override
         public void onErrorResponse(VolleyError error) {
            loadingBar.setVisibility(View.GONE);
         }
      }) {
         @Override
         public Map<String, String> getHeaders() {
            HashMap<String, String> params = new HashMap<>();
            params.put("Content-Type", "application/x-www-form-urlencoded");
            return params;
         }

         @Override
         protected Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            return params;
         }
      };

      // Each attempt waits up to 50000 ms, and retry rethrows the error, so the first failure goes
      // straight to the error listener despite the reported count of 10.
      postRequest.setRetryPolicy(new RetryPolicy() {
         @Override
         public int getCurrentTimeout() {
            return 50000;
         }

         @Override
         public int getCurrentRetryCount() {
            return 10;
         }

         @Override
         public void retry(VolleyError volleyError) throws VolleyError {
            throw volleyError;
         }
      });
      requestQueue.add(postRequest);
      // The Volley cache is cleared once the request is queued, so the next request fetches from
      // the network instead of reusing a cached reply.
      requestQueue.getCache().clear();
   }

   /**
    * Horizontal category list with a single selection; the selected row is highlighted and its
    * stickers are requested whenever that row is bound.
    */
   public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.CategoryViewHolder> {
      private ArrayList<StickerCategory> items;
      Context context;
      /**
       * Starts at 0, so the first category is active when the list first appears.
       */
      int selectedPosition = 0;

      public StickerCategoryAdapter(Context ctx, ArrayList<StickerCategory> argList) {
         items = argList;
         context = ctx;
      }

      @Override
      public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_cat, parent, false);
         return new CategoryViewHolder(v);
      }

      @Override
      public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
         StickerCategory categories = items.get(position);
         Glide.with(context).load(categories.image).into(holder.iconView);
         holder.titleView.setText(categories.title);
         int currentPosition = position;
         if (selectedPosition == currentPosition) {
            // Runs on every bind of the selected row, so rebinding after notifyDataSetChanged, or
            // scrolling the row back into view, requests its stickers again.
            loadStickersForCategory(categories.id);
            holder.selectedIndicator.setVisibility(View.VISIBLE);
         } else {
            holder.selectedIndicator.setVisibility(View.GONE);
         }
         holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The position is captured at bind time; notifyDataSetChanged rebinds every row so
               // the old highlight goes away and the new row starts its sticker request.
               selectedPosition = currentPosition;
               notifyDataSetChanged();
            }
         });
      }

      @Override
      public int getItemCount() {
         return items.size();
      }

      public class CategoryViewHolder extends RecyclerView.ViewHolder {
         private ImageView iconView;
         private TextView titleView;
         private LinearLayout container;
         private View selectedIndicator;

         public CategoryViewHolder(View v) {
            super(v);

            iconView = v.findViewById(R.id.ivIcon);
            titleView = v.findViewById(R.id.tvTitle);
            container = v.findViewById(R.id.llMain);
            selectedIndicator = v.findViewById(R.id.view);
         }

      }
   }

   /**
    * Fetches the stickers of one category into stickerItems and installs a new three-column grid
    * adapter. The list is cleared before the request, and the timeout, retry and error handling
    * match loadCategories.
    */
   private void loadStickersForCategory(int cat_id) {
      loadingBar.setVisibility(View.VISIBLE);
      if (requestQueue == null) {
         requestQueue = Volley.newRequestQueue(DoubleFrameEdit.this);
      }
      String url = "http://stickers.example/newyearframesjkt/api/app_sticker_add/?stickers_cat_id=" + cat_id;
      stickerItems.clear();
      StringRequest postRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
         @Override
         public void onResponse(String response) {
            try {
               JSONObject jsonObject = new JSONObject(response);
               int status = jsonObject.getInt("status");
               try {
                  if (status == 1) {
                     loadingBar.setVisibility(View.GONE);
                     JSONArray inArray = jsonObject.getJSONArray("result");
                     for (int i = 0; i < inArray.length(); i++) {
                        JSONObject jsonObject1 = inArray.getJSONObject(i);
                        StickerItem item = new StickerItem();
                        item.id = jsonObject1.getInt("id");
                        item.image = jsonObject1.getString("image");
                        item.title = jsonObject1.getString("title");
                        stickerItems.add(item);
                     }
                     stickerRecycler.setHasFixedSize(true);
                     stickerRecycler.setLayoutManager(new GridLayoutManager(DoubleFrameEdit.this, 3));
                     StickerAdapter adapter = new DoubleFrameEdit.StickerAdapter(DoubleFrameEdit.this, stickerItems);
                     stickerRecycler.setAdapter(adapter);
                  } else {
                     loadingBar.setVisibility(View.GONE);

                  }
               } catch (Exception e) {
                  loadingBar.setVisibility(View.GONE);

                  Toast.makeText(DoubleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();

                  e.printStackTrace();
               }
            } catch (Exception e) {
               loadingBar.setVisibility(View.GONE);

               Toast.makeText(DoubleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();

               e.printStackTrace();
            }

         }
      }, new Response.ErrorListener() {
         @Override
         public void onErrorResponse(VolleyError error) {
            loadingBar.setVisibility(View.GONE);
         }
      });

      postRequest.setRetryPolicy(new RetryPolicy() {
         @Override
         public int getCurrentTimeout() {
            return 50000;
         }

         @Override
         public int getCurrentRetryCount() {
            return 10;
         }

         @Override
         public void retry(VolleyError volleyError) throws VolleyError {
            throw volleyError;
         }
      });
      requestQueue.add(postRequest);
      requestQueue.getCache().clear();
   }

   private ArrayList<Object> retainedObjects = new ArrayList<>();

   /**
    * Sticker grid: each cell shows a thumbnail, and a tap starts the full image load and closes
    * the dialog.
    */
   public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
      private ArrayList<StickerItem> items;
      Context context;

      public StickerAdapter(Context ctx, ArrayList<StickerItem> argList) {
         items = argList;
         context = ctx;
      }

      @Override
      public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, parent, false);
         return new StickerViewHolder(v);
      }

      @Override
      public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
         StickerItem item = items.get(position);
         Glide.with(context).load(item.image).into(holder.iconView);

         holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The dialog closes at once; the sticker is added later, when Glide delivers the
               // bitmap to loadStickerImage's target.
               loadStickerImage(item.image);
               stickerDialog.dismiss();
            }
         });
      }


      @Override
      public int getItemCount() {
         return items.size();
      }

      public class StickerViewHolder extends RecyclerView.ViewHolder {
         private ImageView iconView;


         public StickerViewHolder(View v) {
            super(v);

            iconView = v.findViewById(R.id.ivIcon);
         }

      }
   }

   /**
    * Loads the sticker as a bitmap and adds it to the sticker view when it arrives. A failed load
    * has no callback here, so nothing is added and no message is shown.
    */
   private void loadStickerImage(String imgurl) {
      Glide.with(DoubleFrameEdit.this).asBitmap().load(imgurl).into(new CustomTarget<Bitmap>() {
         @Override
         public void onLoadCleared(Drawable placeholder) {
         }

         @Override
         public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
            stickerBitmap = resource;
            stickerView.addSticker(stickerBitmap);
            stickerView.setLooked(false);
         }
      });
   }

   /**
    * Keeps the most recently loaded remote sticker bitmap.
    */
   Bitmap stickerBitmap = null;

   /**
    * Request code for the frame chooser; the photo pickers use 532 and 533 instead.
    */
   private int pickImageRequest = 111;
   /**
    * Both must be set before saveImage runs; each is replaced when its slot's picker returns.
    */
   private Uri firstImageUri = null, secondImageUri = null;
   private ArrayList<Uri> selectedUris = new ArrayList<>();
   private ArrayList<Uri> selectedSecondUris = new ArrayList<>();
   private int currentImageIndex = 0;
   /**
    * Path or URL of the frame overlay, from the launch intent or from the frame chooser result.
    */
   private String pendingImagePath;
   /**
    * True only between starting the text screen and the next onResume.
    */
   boolean pendingTextResult = false;

   /**
    * Clears the sticker selection so no sticker shows as selected in the capture. The frame is
    * grabbed on the UI thread in onPreExecute, because views must be drawn there; only the file
    * write runs in the background.
    */
   private void saveImage() {
      stickerView.clearSelection();
      new AsyncTask<Void, Void, Void>() {
         ProgressDialog progressDialog = null;
         Bitmap framedBitmap = null;

         @Override
         protected void onPreExecute() {
            progressDialog = ProgressDialog.show(DoubleFrameEdit.this, new StringResolver(getApplicationContext()).getString(R.string.loading), new StringResolver(getApplicationContext()).getString(R.string.saving_files_to_gallery));
            framedBitmap = viewToBitmap(photoGalleryFrame);
         }


         @SuppressLint("StaticFieldLeak")
         @Override
         protected Void doInBackground(Void... params) {
            try {
               appName = getString(R.string.app_name);
               // Both branches write "camerafile" followed by a yyyyMMdd_HHmmss timestamp into the
               // "Double Frame" album, so the app name does not change the result.
               String dateTime = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
               if (appName != null && appName.isEmpty()) {
                  String flName = "camerafile" + dateTime;
                  savedImagePath = ImageSaver.save(DoubleFrameEdit.this, framedBitmap, flName, "Double Frame");
               } else {
                  String flName = "camerafile" + dateTime;
                  savedImagePath = ImageSaver.save(DoubleFrameEdit.this, framedBitmap, flName, "Double Frame");
               }
            } catch (Exception localException1) {
               localException1.printStackTrace();
               savedImagePath = null;
               finish();
            }
            return null;
         }

         @Override
         protected void onPostExecute(Void result) {
            if (savedImagePath == null) {
               progressDialog.dismiss();
               Toast.makeText(DoubleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
               return;
            }
            // isSaved lets the back button and toolbar exit without the confirmation dialog; the
            // saved path goes to FullScreenActivity, and the interstitial is shown after that
            // activity starts.
            isSaved = true;
            progressDialog.dismiss();
            Toast.makeText(DoubleFrameEdit.this, new StringResolver(getApplicationContext()).getString(R.string.image_saved), Toast.LENGTH_SHORT).show();
            Intent intent2 = new Intent(DoubleFrameEdit.this, FullScreenActivity.class);
            intent2.putExtra("image", savedImagePath);
            intent2.putExtra("key", "1");
            startActivity(intent2);
            showInterstitial(DoubleFrameEdit.this);
         }
      }.execute();
   }

   /**
    * Set only after a successful save and never reset, so later edits also exit without
    * confirmation.
    */
   Boolean isSaved = false;
   /**
    * handleExit acts only on stepTwo; stepOne and stepThree have no effect there.
    */
   final int stepOne = 1, stepTwo = 2, stepThree = 3;
   int exitMode = 0;

   /**
    * Confirmation dialog with a native ad slot filled through Global. It cannot be dismissed by
    * back or by an outside tap, so the user must choose; Yes finishes without saving and No keeps
    * editing.
    */
   private void showExitDialog() {
      LayoutInflater inflater = LayoutInflater.from(DoubleFrameEdit.this);
      final View dialogView = inflater.inflate(R.layout.dialog_save, null);
      AlertDialog dialog = new AlertDialog.Builder(DoubleFrameEdit.this).create();
      dialog.setView(dialogView);
      dialog.setCancelable(false);
      dialog.setCanceledOnTouchOutside(false);
      // The transparent window background leaves only the inflated layout's own background
      // visible.
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

      FrameLayout nativeAdHolder = dialogView.findViewById(R.id.native_ad_view);
      Global app = (Global) getApplication();
      app.showNativeAd(DoubleFrameEdit.this, nativeAdHolder);

      TextView title = dialogView.findViewById(R.id.tvTitle);
      TextView desc = dialogView.findViewById(R.id.tvDesc);
      TextView tvNo = dialogView.findViewById(R.id.tvNo);
      TextView tvYes = dialogView.findViewById(R.id.tvYes);
      title.setText(new StringResolver(getApplicationContext()).getString(R.string.message));
      desc.setText(new StringResolver(getApplicationContext()).getString(R.string.cancel_message));
      tvNo.setText(new StringResolver(getApplicationContext()).getString(R.string.no));
      tvYes.setText(new StringResolver(getApplicationContext()).getString(R.string.yes));
      tvYes.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            dialog.dismiss();
            DoubleFrameEdit.this.finish();
         }
      });
      tvNo.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            dialog.dismiss();
         }
      });
      dialog.show();
   }

   private void handleExit() {
      if (exitMode == stepTwo) {
         finish();
      }
   }

   @Override
   public void onBackPressed() {
      if (filterGallery.getVisibility() == View.VISIBLE) {
         filterGallery.setVisibility(View.GONE);
         saveLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
         textLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
         stickerLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
         effectLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
         frameLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
      } else {
         if (isSaved) {
            exitMode = stepTwo;
            handleExit();
         } else if (mainImage == null) {
            Toast.makeText(DoubleFrameEdit.this, "Failed to load image!", Toast.LENGTH_LONG).show();
         } else {
            showExitDialog();
         }
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (resultCode != Activity.RESULT_OK) {
         return;
      }
      if (requestCode == pickImageRequest) {
         if (resultCode == Activity.RESULT_OK) {
            imageLoadingBar.setVisibility(View.VISIBLE);
            pendingImagePath = data.getStringExtra("image");
            Glide.with(DoubleFrameEdit.this)
                    .load(pendingImagePath)
                    .listener(new RequestListener<Drawable>() {
                       @Override
                       public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                          imageLoadingBar.setVisibility(View.GONE);
                          return false;
                       }

                       @Override
                       public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                          imageLoadingBar.setVisibility(View.GONE);

                          return false;
                       }
                    }).into(frameImageView);
         }
      } else {
         if (requestCode == 532) {
            if (resultCode == Activity.RESULT_OK) {
               selectedUris.clear();
               // The picker returns its choices under "SELECTED_PHOTOS"; with max count 1 the loop
               // normally runs once, and the last URI wins.
               ArrayList<Uri> pickedUris = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
               selectedUris.addAll(pickedUris);
               if (selectedUris.size() != 0) {
                  for (int i = 0; i < selectedUris.size(); i++) {
                     // The MediaStore DATA column is queried for a file path. A missing column or
                     // a null value keeps the original content URI, and a path is turned into a
                     // file URI.
                     String[] filePathColumn = {MediaStore.Images.Media.DATA};
                     Cursor cursor = getContentResolver().query(selectedUris.get(i), filePathColumn, null, null, null);
                     cursor.moveToFirst();
                     int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                     String imageFilePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
                     cursor.close();
                     imageUri = imageFilePath == null ? selectedUris.get(i) : Uri.fromFile(new File(imageFilePath));
                     firstImageUri = imageUri;
                     loadFirstImage(imageUri);
                  }
               }
            }
         } else if (requestCode == 533) {
            if (resultCode == Activity.RESULT_OK) {
               selectedSecondUris.clear();
               ArrayList<Uri> pickedUris = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
               selectedSecondUris.addAll(pickedUris);
               if (selectedSecondUris.size() != 0) {
                  for (int i = 0; i < selectedSecondUris.size(); i++) {
                     String[] filePathColumn = {MediaStore.Images.Media.DATA};
                     Cursor cursor = getContentResolver().query(selectedSecondUris.get(i), filePathColumn, null, null, null);
                     cursor.moveToFirst();
                     int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                     String imageFilePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
                     cursor.close();
                     imageUri = imageFilePath == null ? selectedSecondUris.get(i) : Uri.fromFile(new File(imageFilePath));
                     secondImageUri = imageUri;
                     loadSecondImage(imageUri);
                  }
               }
            }
         } else if (requestCode == 1) {
            // The view's image is cleared first so it is reset before the bitmap from imageUri is
            // loaded.
            mainImage.setImageURI(null);
            loadFirstImage(imageUri);
         } else if (requestCode == 2) {
            imageUri = data.getData();
            loadFirstImage(imageUri);
         }
      }
   }

   /**
    * Creates "New Year Frames/Double Frame" under the public Pictures folder; calling it again
    * when the folders exist does nothing.
    */
   public void createOutputDir() {
      outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "New Year Frames" + File.separator + "Double Frame");
      outputDir.mkdirs();
   }

   /**
    * Keeps at most one loaded interstitial. After the ad is dismissed or fails to show, the field
    * is cleared and a new one is loaded, so a later save can show another ad.
    */
   public void loadInterstitial() {

      AdRequest adRequest = new AdRequest.Builder().build();
      InterstitialAd.load(this, getString(R.string.inter_id), adRequest, new InterstitialAdLoadCallback() {
                 @Override
                 public void onAdFailedToLoad(LoadAdError loadAdError) {
                    interstitialAd = null;
                 }

                 @Override
                 public void onAdLoaded(InterstitialAd i) {
                    interstitialAd = i;
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                       @Override
                       public void onAdDismissedFullScreenContent() {
                          // Called when ad is dismissed.
                          interstitialAd = null;
                          loadInterstitial();
                       }

                       @Override
                       public void onAdFailedToShowFullScreenContent(AdError adError) {
                          interstitialAd = null;
                          ((Global) getApplication()).hideAdLoading();
                          loadInterstitial();
                       }

                       @Override
                       public void onAdImpression() {
                       }

                       @Override
                       public void onAdShowedFullScreenContent() {
                          ((Global) getApplication()).hideAdLoading();
                       }

                       @Override
                       public void onAdClicked() {
                       }
                    });
                 }
              }
      );
   }

   /**
    * With an ad ready, shows the loading overlay and then the ad; otherwise nothing is shown this
    * time and a load starts for the next call.
    */
   public void showInterstitial(Activity activity) {
      if (interstitialAd != null) {
         ((Global) getApplication()).showAdLoading(activity);
         interstitialAd.show(activity);
      } else {
         loadInterstitial();
      }
   }

   /**
    * Gallery positions pass straight to applySticker as indices into StickerSources.items.
    */
   private AdapterView.OnItemClickListener filterClickListener = new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
         applySticker(position);
      }
   };

   @Override
   public void onEffectsReset() {
   }

   @Override
   public void onBitmapsChanged(Bitmap bitmap1, Bitmap bitmap2) {
      firstBitmap = bitmap1;
      secondBitmap = bitmap2;
      mainImage.setImageBitmap(firstBitmap);
      mainImage.invalidate();
      secondImage.setImageBitmap(secondBitmap);
      secondImage.invalidate();
   }

   /**
    * Decodes a downsampled copy of the photo, registers it as the ImageProcessor's first bitmap
    * and shows it. E.g. on a 1080x1920 screen a 4000x3000 photo exceeds the screen's pixel count
    * and is wider than tall, so sampleSize is round(4000/1080) = 4 and it decodes at about
    * 1000x750.
    */
   public void loadFirstImage(Uri imageUri) {
      AssetFileDescriptor afd = null;

      DisplayMetrics dimensions = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(dimensions);
      int targetWidth = dimensions.widthPixels;
      int targetHeight = dimensions.heightPixels;

      try {
         // An IllegalArgumentException from the resolver ends the load with nothing shown; other
         // failures, such as a missing file, reach the outer catch, and the descriptor is closed
         // in finally either way.
         try {
            afd = this.getContentResolver().openAssetFileDescriptor(imageUri, "r");
         } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return;
         }
         BitmapFactory.Options opts = new BitmapFactory.Options();
         // The first pass reads only the dimensions, without allocating pixels, so the sample size
         // can be chosen before the real decode.
         opts.inJustDecodeBounds = true;
         BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, opts);
         int width = opts.outWidth;
         int height = opts.outHeight;
         // Downscale images larger than the screen
         int sampleSize = 1;
         // Pixel counts are compared, but the ratio uses only the longer side against the matching
         // screen side; photos no larger than the screen keep a sample size of 1.
         if (width * height > targetWidth * targetHeight) {
            sampleSize = width > height
                    ? Math.round((float) width / (float) targetWidth)
                    : Math.round((float) height / (float) targetHeight);
         }
         opts.inJustDecodeBounds = false;
         // The decoder uses a power of two for inSampleSize, so a computed 3 works as 2.
         opts.inSampleSize = sampleSize;
         currentBitmap = BitmapFactory
                 .decodeFileDescriptor(afd.getFileDescriptor(), null, opts);
         // The processor gets the new bitmap before restoreFirstBitmap reads it, so the restore
         // step shows the current photo.
         ImageProcessor.getInstance().setFirstBitmap(currentBitmap);
         imageProcessor = ImageProcessor.getInstance();
         restoreFirstBitmap();
         mainImage.setImageBitmap(currentBitmap);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if (afd != null) {
            try {
               afd.close();
            } catch (IOException error) {
               error.printStackTrace();
            }
         }
      }
   }

   /**
    * Same downsampling and decode as loadFirstImage, feeding the processor's second bitmap and
    * secondImage; it shares the static currentBitmap, overwriting the first photo's reference.
    */
   public void loadSecondImage(Uri imageUri) {
      AssetFileDescriptor afd = null;

      DisplayMetrics dimensions = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(dimensions);
      int targetWidth = dimensions.widthPixels;
      int targetHeight = dimensions.heightPixels;

      try {
         try {
            afd = this.getContentResolver().openAssetFileDescriptor(imageUri, "r");
         } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return;
         }
         BitmapFactory.Options opts = new BitmapFactory.Options();
         opts.inJustDecodeBounds = true;
         BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, opts);
         int width = opts.outWidth;
         int height = opts.outHeight;
         // Downscale images larger than the screen
         int sampleSize = 1;
         if (width * height > targetWidth * targetHeight) {
            sampleSize = width > height
                    ? Math.round((float) width / (float) targetWidth)
                    : Math.round((float) height / (float) targetHeight);
         }
         opts.inJustDecodeBounds = false;
         opts.inSampleSize = sampleSize;
         currentBitmap = BitmapFactory
                 .decodeFileDescriptor(afd.getFileDescriptor(), null, opts);
         // The second bitmap is registered before restoreSecondBitmap reads it back from the
         // processor.
         ImageProcessor.getInstance().setSecondBitmap(currentBitmap);
         imageProcessor = ImageProcessor.getInstance();
         restoreSecondBitmap();
         secondImage.setImageBitmap(currentBitmap);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if (afd != null) {
            try {
               afd.close();
            } catch (IOException error) {
               error.printStackTrace();
            }
         }
      }
   }
}
