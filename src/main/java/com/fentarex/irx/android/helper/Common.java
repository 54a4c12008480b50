/*
 * Launches camera capture or a gallery pick for an image, then turns the returned result back into
 * a Uri, and also builds place entries for a picker. Both launches tag their requests with
 * RequestCodes, so processImageOnActivityResult, called from the caller's onActivityResult, can
 * tell which branch to take. The caller must keep the Uri it passed to getImageFromCamera and hand
 * it back as newImageUri. The camera branch returns that Uri unchanged, and the gallery branch
 * falls back to it when no path is found.
 */
package com.fentarex.irx.android.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.fentarex.irx.android.activity.R;

import java.io.File;
import java.util.HashMap;

public class Common {

    /**
     * Passes a null fragment, so the result is delivered to the activity's onActivityResult.
     */
    public static void getImageFromCamera(Uri selectedImageUri, Activity activity) {
        getImageFromCamera(selectedImageUri, activity, null);
    }

    public static void getImageFromCamera(Uri selectedImageUri, Activity activity, Fragment fragment) {
        // On a device without the camera feature no intent is started, so no activity result will
        // arrive; the user only sees a toast.
        if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera app write the picture to this Uri, which is why the
            // camera result is read from the Uri rather than from the returned intent.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageUri);
            // Starting from the fragment routes the result to the fragment's onActivityResult
            // instead of the activity's.
            if(fragment!=null) {
                fragment.startActivityForResult(cameraIntent, RequestCodes.IMAGE_FROM_CAMERA);
            } else {
                activity.startActivityForResult(cameraIntent, RequestCodes.IMAGE_FROM_CAMERA);
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.camera_not_supported), Toast.LENGTH_LONG).show();
        }
    }
    
    public static void getImageFromGallery(Activity activity) {
        // The chooser lets the user pick which app supplies the image; this path has no fragment
        // variant, so the result always goes to the activity.
        activity.startActivityForResult(Intent.createChooser(getGalleryIntent(), "Select Image"), RequestCodes.IMAGE_FROM_GALLERY);
    }
    
    private static Intent getGalleryIntent() {
        // ACTION_PICK over the external images collection, narrowed to image MIME types by
        // setType.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    public static String getAbsolutePath(Context context,Uri selectedUri) {
        try {
            // Asks the content resolver for the file-system path column of the picked item. If the
            // cursor is null, the Uri's own path is used instead, and any exception during the
            // query or the read falls back to that path as well.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(selectedUri, filePathColumn, null, null, null);

            String filePath;
            if (cursor != null) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                filePath = cursor.getString(columnIndex);
            } else {
                filePath = selectedUri.getPath();
            }
            return filePath;
        } catch (Exception e) {
            return selectedUri.getPath();
        }
    }

    public static Uri processImageOnActivityResult(Context context, Uri newImageUri, int requestCode, Intent data) {
        Uri outputFileUri = null;
        switch(requestCode) {
            case RequestCodes.IMAGE_FROM_CAMERA:
                outputFileUri = newImageUri;
                break;

            case RequestCodes.IMAGE_FROM_GALLERY:
                // The gallery branch reads data.getData(), so the result intent must be present
                // for this request code.
                String galleryPath = getAbsolutePath(context, data.getData());
                if(!TextUtils.isEmpty(galleryPath)) {
                    File galleryFile = new File(galleryPath);
                    outputFileUri = Uri.fromFile(galleryFile);
                    if(outputFileUri==null) {
                        Log.d("Image from Gallery", "Fail1");
                    }
                } else {
                    Log.d("Image from Gallery", "Fail2");
                }
                break;

            default:
                return null;
        }
        // An empty gallery path leaves outputFileUri null, so the caller receives newImageUri
        // instead.
        if(outputFileUri==null) {
            outputFileUri = newImageUri;
        }
        return outputFileUri;
    }
    
    /** The picker's entry for a stored place, as the filters apply it again when reopened. */
    public static HashMap<String, Object> place(String projectID, String cityID, String localityID, String name) {
        // Builds the map with the keys id, cityID, localityID and name.
        HashMap<String, Object> place = new HashMap<String, Object>();
        // An empty projectID turns the locality into the id: projectID "" with localityID "42"
        // gives id "l42", while a non-empty projectID is used as given.
        place.put("id", projectID.equals("") ? "l" + localityID : projectID);
        place.put("cityID", cityID);
        place.put("localityID", localityID);
        place.put("name", name);
        return place;
    }

    /**
     * The codes are distinct so that onActivityResult can tell the requests apart. The private
     * constructor throws, so the class can't be instantiated even through reflection.
     */
    public static final class RequestCodes {
        public static final int IMAGE_FROM_CAMERA = 101;
        public static final int IMAGE_FROM_GALLERY = 102;
        public static final int IMAGE_CAPTURE = 104;

        private RequestCodes() {
            throw new RuntimeException();
        }
    }
}
