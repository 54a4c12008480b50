/*
 * Lets the user pick a photo from the camera or the gallery, crop it, upload it, and hand the
 * result back to the screen that opened this one. The browse button opens a chooser dialog. Its
 * camera or gallery result goes through performCrop into the CropImage activity, and the cropped
 * file is decoded into bm and shown in img. The upload button posts the image as multipart and
 * reads "fileurl" from the JSON reply. sendURLToScreen then passes the URL, and for most callers
 * also bm, to that caller's singleton, chosen by the static COMING_FROM. The fields
 * mCapturedImageURI, bm and fileLoaded carry state between these steps.
 */
package com.fentarex.irx.android.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.gui.IRXAccountSettingDialog;
import com.fentarex.irx.android.common.gui.IrxPostPropertyFragment;
import com.fentarex.irx.android.feeds.gui.FeedFragment;
import com.fentarex.irx.android.groups.gui.CreateGroup;
import com.fentarex.irx.android.utils.GUIUtils;
import com.fentarex.irx.android.utils.MultipartUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.IDialogBox;
import com.fentarex.irx.android.widget.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePictureActivity extends IRXBaseActivity {

    private Button browse, upload;
    private ImageView img;
    /**
     * Request codes for startActivityForResult, matched again in onActivityResult; each must
     * differ from the others and from PIC_CROP.
     */
    private static final int SELECT_FILE = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int CROP_IMAGE = 3;
    private String selectedImagePath = "";
    /**
     * Set to true when a crop is launched; upload refuses to start until it is true and bm is
     * non-null.
     */
    private boolean fileLoaded = false;
    private Bitmap bm = null;
    private ProgressBar progressBar;
    /**
     * Holds the current image URI: first the camera's FileProvider target or the gallery file's
     * URI, then the compressed copy that performCrop sets.
     */
    private Uri mCapturedImageURI;
    /**
     * Request code for the CropImage result; its reply carries the cropped file path in the
     * "image-path" extra.
     */
    final int PIC_CROP = 1000;
    /**
     * Static, so it keeps its value across instances of this activity; sendURLToScreen compares it
     * with the FROM_ constants, and -1 matches none of them, which ends in the "picture empty"
     * toast.
     */
    public static int COMING_FROM = -1;
    public static final int FROM_CREATE_GROUP = 100;
    public static final int FROM_POST_PROPERTY = 101;
    public static final int FROM_SIGNUP = 102;
    public static final int FROM_PROFILE = 103;
    public static final int FROM_POST_FEED_PHOTO = 104;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window.setStatusBarColor exists only from API level 21, so older devices keep the
        // default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.parseColor("#FF1B86CC"));
        }
        setContentView(R.layout.activity_profile_picture);
        initGlobals();
        browse.setOnClickListener(v -> selectImage());

        upload.setOnClickListener(v -> {
            // Both checks show the same toast; fileLoaded says a crop was started, and bm says a
            // decoded bitmap exists.
            if (fileLoaded) {
                if (bm != null) {
                    uploadImageToServer();
                } else {
                    showToast(getResources().getString(R.string.loaded_picture_empty));
                }

            } else {
                showToast(getResources().getString(R.string.loaded_picture_empty));
            }
        });
    }


    private void uploadImageToServer() {
        progressBar.setVisibility(View.VISIBLE);
        // On success, decodes the body with the charset from the response headers, reads
        // "fileurl", forwards it, and closes this screen.
        Response.Listener<NetworkResponse> listener = response -> {
            try {
                String output = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                JSONObject jsonObject = new JSONObject(output);
                Log.i("Hello", jsonObject.getString("fileurl"));
                String imageURL = jsonObject.getString("fileurl");

                if (!TextUtils.isEmpty(imageURL)) {
                    // Drops the "_sm" marker to get the full-size URL, for example "x/pic_sm.png"
                    // splits into "x/pic" and ".png" and becomes "x/pic.png".
                    if (imageURL.endsWith("_sm.png")) {
                        String[] url = imageURL.split("_sm");
                        imageURL = url[0] + url[1];
                    }
                }

                sendURLToScreen(imageURL);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs after the try block whether or not parsing succeeded, so the toast and finish()
            // happen either way.
            showToast("Uploaded successfully!");

            progressBar.setVisibility(View.GONE);
            stopSppiner();

            finish();

        };

        // On network failure, keeps the activity open so the user can retry, and shows the error
        // message in a dialog when a base instance is available.
        Response.ErrorListener errorListener = error -> {
            showToast("Upload failed!");
            progressBar.setVisibility(View.GONE);

            if (IRXBaseActivity.getInstance() != null) new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
        };

        try {

            if(bm != null) {
                int size = bm.getByteCount();

                ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                // Re-encodes as JPEG at quality 50, then decodes it back, so bm, which later goes
                // to the calling screen, is the recompressed version.
                bm.compress(Bitmap.CompressFormat.JPEG, 50, bytearrayoutputstream);
                byte[] BYTE = bytearrayoutputstream.toByteArray();
                bm = BitmapFactory.decodeByteArray(BYTE, 0, BYTE.length);
                int sizez = bm.getByteCount();
                // The multipart part named "image" is built from the bitmap currently shown in
                // img, not from bm.
                IProcess.uploadPictureOnRaven(MultipartUtils.buildPart(((BitmapDrawable) img.getDrawable()).getBitmap(), "image"), listener, errorListener);
            }
            else{
                showToast(getResources().getString(R.string.picture_empty));
            }
        } catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Picks the target by COMING_FROM. Each matching branch needs a non-null bm and gives the
     * target both the bitmap and the URL, except the feed branch, which gives only the URL.
     */
    private void sendURLToScreen(String imageURL) {

        if(COMING_FROM == FROM_CREATE_GROUP && bm != null){
            CreateGroup.getInstance().setGroupImageBitmap(bm);
            CreateGroup.getInstance().setGroupImageUsingUrl(imageURL);
            finish();
        } else if(COMING_FROM == FROM_POST_PROPERTY && bm != null){
            IrxPostPropertyFragment.getInstance().setPropertyImageBitmap(bm);
            IrxPostPropertyFragment.getInstance().setPropertyImageUsingUrl(imageURL);
            finish();
        } else if(COMING_FROM == FROM_SIGNUP && bm != null){
            IRXSignUpActivity.getInstance().setSignupImageBitmap(bm);
            IRXSignUpActivity.getInstance().setSignupImageUrl(imageURL);
            finish();
        } else if(COMING_FROM == FROM_PROFILE && bm != null){
            IRXAccountSettingDialog.getInstance().setProfileImageBitmap(bm);
            IRXAccountSettingDialog.getInstance().setProfileImageUrl(imageURL);
            finish();
        } else if(COMING_FROM == FROM_POST_FEED_PHOTO && bm != null){
            FeedFragment.getInstance().setFeedImageUsingUrl(imageURL);
            finish();
        } else{
            showToast(getResources().getString(R.string.picture_empty));
        }
    }

    /**
     * Looks up the file path in the MediaStore DATA column. Any exception, including a null cursor
     * or a missing column, falls back to the URI's own path component.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String path = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        } catch (Exception e) {
            path = contentUri.getPath();
        }
        return path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, and the previous image and state stay as they
        // were.
        if (resultCode == RESULT_OK) {
            if (requestCode == PIC_CROP) {
                // The CropImage result must carry an Intent, because data is read without a null
                // check; a missing path aborts quietly.
                String path = data.getStringExtra("image-path");
                if (path == null) {
                    return;
                }
                bm = BitmapFactory.decodeFile(path);
                if (bm != null) {
                    img.setImageBitmap(bm);
                }
            }

            if (requestCode == REQUEST_CAMERA) {
                // The camera wrote to mCapturedImageURI, set before launch in selectImage, so no
                // data from the Intent is needed here.
                performCrop(mCapturedImageURI);
                fileLoaded = true;


            } else if (requestCode == SELECT_FILE) {

                // The gallery URI is turned into a file path, then wrapped in a FileProvider URI
                // so performCrop has the same input as in the camera flow.
                String selectedImagePath = getAbsolutePath(data.getData());
                if (!TextUtils.isEmpty(selectedImagePath)) {
                    // The authority string must match the FileProvider authority declared for the
                    // app, or getUriForFile throws.
                    mCapturedImageURI = FileProvider.getUriForFile(ProfilePictureActivity.this, "com.fentarex.irx.android.activity.provider", new File(selectedImagePath));
                    if (mCapturedImageURI != null) {
                        performCrop(mCapturedImageURI);
                        fileLoaded = true;
                    } else {
                        showToast(getResources().getString(R.string.picture_empty));
                    }
                } else {
                    showToast(getResources().getString(R.string.picture_empty));
                }

            }
        }

    }

    /**
     * Works like getRealPathFromURI but handles a null cursor explicitly. It returns "" only if
     * nothing is assigned, which the callers treat as a failure through TextUtils.isEmpty.
     */
    public String getAbsolutePath(Uri uri) {
        String path = "";
        try {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                // getColumnIndex returns -1 when the column is absent, so getString throws and the
                // catch falls back to uri.getPath().
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                path = cursor.getString(columnIndex);
            } else {
                path = uri.getPath();
            }
        } catch (Exception e) {
            path = uri.getPath();
        }
        return path;
    }


    /**
     * Matches the chosen item by its label text, so the strings in items and in the comparisons
     * must stay identical.
     */
    private void selectImage() {

        final CharSequence[] items = {"Take Photo", "Choose from Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {

                    // Both the base instance and storage permission are checked again here,
                    // because the dialog can outlive the checks made before it was shown.
                    if (getInstance() != null && isMarshMallowPermissionForStorageAllowed()) {
                        mCapturedImageURI = FileProvider.getUriForFile(ProfilePictureActivity.this, "com.fentarex.irx.android.activity.provider", GUIUtils.getFile());
                        Intent intentPicture = new Intent("android.media.action.IMAGE_CAPTURE");

                        List<ResolveInfo> resInfoList = APP.getContext().getPackageManager().queryIntentActivities(intentPicture, PackageManager.MATCH_DEFAULT_ONLY);
                        // Each app that can handle the capture intent gets read and write access
                        // to the target URI, so whichever camera the user picks can write the
                        // photo there.
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            APP.getContext().grantUriPermission(packageName, mCapturedImageURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }

                        intentPicture.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                        startActivityForResult(intentPicture, REQUEST_CAMERA);
                    }
                } else if (items[item].equals("Choose from Gallery")) {
                    if (getInstance() != null && isMarshMallowPermissionForStorageAllowed()) {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
                    }
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });

        // The dialog appears only when a base instance exists and storage permission is granted;
        // otherwise the tap does nothing here.
        if(getInstance() != null){
            if(isMarshMallowPermissionForStorageAllowed()){
                builder.show();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        int id = getResources().getIdentifier("img", "drawable", getPackageName());
    }

    /**
     * Compresses the source through GUIUtils, then sends the compressed file path to CropImage. If
     * CropImage cannot be started, it decodes the compressed file directly into bm.
     */
    private void performCrop(Uri picUri) {
        // take care of exceptions
        String path = GUIUtils.compressImage(picUri.toString());
        mCapturedImageURI = Uri.parse(path);

        String filePath = mCapturedImageURI.toString().replaceAll("file://", "");
        // Equal X and Y give a square 1:1 crop.
        int aspectX = 1080;// is used to define with what ratio the image has to be cropped
        int aspectY = 1080;// is used to define with what ratio the image has to be cropped

        try {
            Intent intent = new Intent(this, CropImage.class);
            intent.putExtra("image-path", filePath);
            intent.putExtra("scale", true);
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getRealPathFromURI(mCapturedImageURI));// path where the image would be stored
            startActivityForResult(intent, PIC_CROP);
        } catch (ActivityNotFoundException anfe) {
            // Fallback when the crop activity is missing: shows the uncropped, compressed image
            // instead.
            bm = BitmapFactory.decodeFile(getRealPathFromURI(mCapturedImageURI));
            if (bm != null) {
                img.setImageBitmap(bm);
            }
        }
    }

    private void initGlobals() {
        browse = (Button) findViewById(R.id.Button01);
        upload = (Button) findViewById(R.id.Button02);
        img = (ImageView) findViewById(R.id.ImageView01);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
    }

    /**
     * Decodes the image at mCapturedImageURI into bm and shows it. It first tries the MediaStore
     * path, then the URI path, and retries with subsampling after an OutOfMemoryError.
     */
    private void setImageAfterCrop() {
        try {
            selectedImagePath = getRealPathFromURI(mCapturedImageURI);
            bm = BitmapFactory.decodeFile(selectedImagePath);
        } catch (OutOfMemoryError e) {
            try {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                options.inJustDecodeBounds = true;
                int scale = 1;
                // Doubles scale while both halved dimensions stay at least 200, as in 1600x1200:
                // scale 1 gives 800x600, scale 2 gives 400x300, scale 4 gives 200x150, which stops
                // the loop at 4.
                while (options.outWidth / scale / 2 >= 200 && options.outHeight
                        / scale / 2 >= 200)
                    scale *= 2;

                options.inSampleSize = scale;
                options.inJustDecodeBounds = false;
                bm = BitmapFactory.decodeFile(selectedImagePath, options);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        // Second attempt, used when the MediaStore path did not yield a bitmap, using the raw path
        // of the URI.
        if (bm == null) {

            try {

                bm = BitmapFactory.decodeFile((mCapturedImageURI).getPath());

            } catch (OutOfMemoryError e) {
                try {


                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    options.inJustDecodeBounds = true;
                    int scale = 1;
                    while (options.outWidth / scale / 2 >= 200 && options.outHeight
                            / scale / 2 >= 200)
                        scale *= 2;

                    options.inSampleSize = scale;
                    options.inJustDecodeBounds = false;
                    bm = BitmapFactory.decodeFile(mCapturedImageURI.getPath(), options);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }

        if (bm != null)
            img.setImageBitmap(bm);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Volley error callback: hides the progress bar and shows the error message in a dialog when a
     * base instance is available.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        progressBar.setVisibility(View.GONE);
        if (IRXBaseActivity.getInstance() != null) new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
    }

    @Override
    public void onResponse(JSONObject response) {

    }
}
