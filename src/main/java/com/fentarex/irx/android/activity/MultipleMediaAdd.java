/*
 * Lets the user manage a property's photo list: a horizontal strip of thumbnails plus one large
 * preview, with existing media loaded from the server in edit mode, a newly picked picture
 * uploaded into a chosen slot, and media deleted by id. Two parallel lists hold the URL and the
 * media id of each image at the same index; they are handed to the strip's adapter, and every
 * network callback changes both before calling notifyDataSetChanged. Adding runs startSelectImage,
 * which records imagePosition and opens the picker dialog, then onActivityResult with code 104,
 * then the upload button's listener, then setPropertyImageBitmap, then uploadPictureAPI, whose
 * success callback inserts at imagePosition. Each request checks connectivity first and, when
 * offline, shows a retry dialog that calls the same method again after a delay.
 */
package com.fentarex.irx.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.fentarex.irx.android.DataClasses.Multiple_Media_List_Response.MultipleImageListResponse;
import com.fentarex.irx.android.DataClasses.Multiple_Media_List_Response.ResultImage;
import com.fentarex.irx.android.DataClasses.Property_Multiple_Media_Upload_Response.UploadMediaAPIResponse;
import com.fentarex.irx.android.agent.gui.ProfileFragment;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.AddImageRecycleAdapter;
import com.fentarex.irx.android.common.gui.AddMoreImageDialogFragment;
import com.fentarex.irx.android.utils.AnalyticsHelper;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.utils.MultipartUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.IDialogBox;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MultipleMediaAdd extends IRXBaseActivity {

    /**
     * Assigned in onCreate, so getInstance returns the most recently created screen of this kind.
     */
    private static MultipleMediaAdd instance;
    public static int COMING_FROM = -1;

    public static MultipleMediaAdd getInstance() {
        return instance;
    }

    Toolbar toolbar;
    RecyclerView imageRecyclerView;
    ImageView  imageViewZoom,imageViewLeft,imageViewRight;
    AddImageRecycleAdapter imageRecyclerAdapter;
    /**
     * Index i of this list and of propertyMediaIdList always describe the same image, so every add
     * or remove below touches both lists at the same index.
     */
    ArrayList<String> propertyUrlsList = new ArrayList<String>();
    ArrayList<String> propertyMediaIdList = new ArrayList<String>();
    private Button upload;
    private Button buttonDone;
    /**
     * Filled from the picked Uri's path in onActivityResult; the Uri itself is what gets decoded
     * for upload.
     */
    private String selectedImagePath = "";
    private Uri selectedImageUri;
    private byte[] mByteArrayPropertyImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_media_add);
        instance = this;
        // Views must exist before the intent is read, because the branches below may set the
        // preview and the list.
        init();

        if(getIntent() != null) {
            if(getIntent().getStringExtra("property_id") != null) {
                propertyId = getIntent().getStringExtra("property_id");
            }

            // A non-empty cover URL sets isCoverImage, which later stops startSelectImage from
            // replacing slot 0.
            if(getIntent().getStringExtra("property_cover_url") != null && !getIntent().getStringExtra("property_cover_url").equals(""))  {
                coverImageUrl =  getIntent().getStringExtra("property_cover_url");
                isCoverImage = true;
            }

            // Only an edit_flag of "1", in any case, fetches the stored images; a missing or
            // different value leaves editFlag false.
            if(getIntent().getStringExtra("edit_flag") != null && getIntent().getStringExtra("edit_flag").equalsIgnoreCase("1")) {
                editFlag = true;
                // The request completes later on the main thread, after setAdapterIntoRecycleView
                // has created the adapter that its callback notifies.
                loadListOfImageAPICall(propertyId);
            } else{
                editFlag = false;
            }
        }

        // The cover goes first, with the id "coverImage", so it occupies slot 0; in edit mode the
        // list load clears both lists and removes this entry.
        if(coverImageUrl != null && !coverImageUrl.toString().trim().equals("")) {
            propertyUrlsList.add(coverImageUrl);
            propertyMediaIdList.add("coverImage");
        }

        setAdapterIntoRecycleView();
        // Shows the cover URL in the preview, or the no-photos drawable when there is none.
        setCoverImageInZoom();
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.multi_photo_title));
        imageRecyclerView = (RecyclerView) findViewById(R.id.horizontal_recyclerview);
        imageViewZoom = (ImageView) findViewById(R.id.imageView_zoom);

        imageViewLeft=(ImageView)findViewById(R.id.imageView_left);
        imageViewRight=(ImageView)findViewById(R.id.imageView_right);

        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Horizontal and not reversed, so slot 0 is the leftmost thumbnail.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        imageRecyclerView.setLayoutManager(linearLayoutManager);
        upload = (Button) findViewById(R.id.upload);
        buttonDone = (Button) findViewById(R.id.done);
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done behaves exactly like the system back button.
                onBackPressed();
            }
        });

        // Uploads the picture picked for the slot at imagePosition.
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedImagePath != null) {
                    Log.d("File upload", "Yes");
                    try {
                        // Decodes the full image behind the content Uri; any failure passes null,
                        // which shows an error toast instead of uploading.
                        setPropertyImageBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri));
                    } catch (Exception e) {
                        setPropertyImageBitmap(null);
                    }
                }
            }
        });
    }

    /**
     * Last picture handed to setPropertyImageBitmap; uploadPictureAPI reads it, including when a
     * retry runs later.
     */
    private Bitmap bitmap;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and request codes other than 104 are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 104:
                    Uri uri = data.getData();
                    Log.d("Uri", "" + uri);
                    selectedImagePath = data.getData().getPath();
                    selectedImageUri = uri;
                    Log.d("Image Path", selectedImagePath);
                    // Previews the picked image straight away, before any upload.
                    imageViewZoom.setImageURI(selectedImageUri);
                    // performClick runs the upload listener synchronously, so picking an image
                    // starts the upload with no extra tap.
                    upload.performClick();
                    break;

                default:
                    break;
            }
        }
    }
    /**
     * Slot chosen in startSelectImage; the upload success callback inserts the new image at this
     * index.
     */
    public int imagePosition;

    public void startSelectImage(String posString) {
        // posString must be a decimal integer; any other text throws NumberFormatException here.
        int position = Integer.parseInt(posString);

        Log.d("Position", posString);

        // Example: with a cover image present, tapping slot "0" only shows a toast and leaves
        // imagePosition unchanged.
        if (position == 0 &&isCoverImage) {
            showToast(getString(R.string.cover_image_no_edit));
            return;
        }
        // Slots the adapter reports as already edited are only logged, so they cannot be replaced
        // through this path.
        if (imageRecyclerAdapter.alreadyEdited(position)) {
            Log.d("alreadyEdited", "Clicked");
        } else {
            imagePosition = position;
            // the picture for an empty slot is picked from the dialog (request code 104)
            AddMoreImageDialogFragment.newInstance("").show(getSupportFragmentManager(), "AddMoreImage");
        }
    }

    private void setAdapterIntoRecycleView() {
        // Built over the same two list objects that the callbacks below mutate.
        imageRecyclerAdapter = new AddImageRecycleAdapter(this, propertyUrlsList,propertyMediaIdList);
        imageRecyclerView.setAdapter(imageRecyclerAdapter);
        imageRecyclerView.setVisibility(View.VISIBLE);
        imageRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The listener only logs scroll values and copies the child count and list size into
        // fields.
        imageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.d("New Scrool State", "" + newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.d("New Scrool dx and dy", "" + dx + "  " + dy);

                visibleItemCount = imageRecyclerView.getChildCount();
                Log.d("visibleItemCount111", "" + visibleItemCount + " ");
                totalItemCount = propertyUrlsList.size();
                Log.d("totalItemCount111", "" + totalItemCount + " ");

                Log.d("firstVisibleItem", "" + firstVisibleItem + " ");
            }
        });
    }

    @Override
    public void onResponse(JSONObject response) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    private void uploadPictureAPI() {

        // The spinner starts before the connectivity check, so the offline branch has to stop it
        // again.
        startSppiner();

        if (!IRXUtils.isNetworkAvailable()) {
            stopSppiner();
            // The dialog cannot be dismissed by tapping outside it; its only button retries.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.internet_error_title))
                    .setMessage(getString(R.string.internet_error_message))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            //retry
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    uploadPictureAPI();
                                }
                            }, Integer.parseInt(getString(R.string.reconnect_time)));
                        }
                    })
                    .show();
        } else {

            String user_id = APP.ID;
            String accessToken = APP.TOKEN;
            //Prepare Request
            Response.Listener<NetworkResponse> listener = new Response.Listener<NetworkResponse>() {

                @Override
                public void onResponse(NetworkResponse response) {
                    String mediaId=null;
                    String mediaUrl=null;
                    try {
                        // Decodes the body with the charset from the response headers; optString
                        // yields an empty string for missing keys.
                        String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                        JSONObject jsonObjectResponse = new JSONObject(json);
                        String message = jsonObjectResponse.optString("message");
                        mediaId = jsonObjectResponse.optString("media_id");
                        mediaUrl = jsonObjectResponse.optString("media_url");
                        Log.d("Media message", message);
                        Log.d("Media Id", mediaId);
                        Log.d("Media url", mediaUrl);
                    } catch (Exception e) {
                    }


                    // If parsing threw, mediaId and mediaUrl are still null and the steps below
                    // run anyway.
                    stopSppiner();
                    showToast(getString(R.string.image_upload_success));
                    // Inserting shifts later entries right; example: [cover, A] with imagePosition
                    // 1 becomes [cover, new, A], and an index above the list size throws.
                    propertyUrlsList.add(imagePosition, mediaUrl);
                    // Same index as the URL so the two lists stay aligned.
                    propertyMediaIdList.add(imagePosition, mediaId);
                    imageRecyclerAdapter.notifyDataSetChanged();
                    // Scrolls toward the end of the strip after each upload.
                    imageRecyclerView.smoothScrollToPosition(propertyUrlsList.size());
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showToast(getString(R.string.image_upload_fail));
                    stopSppiner();
                    // The error text is also shown in a dialog when the base activity instance is
                    // available.
                    if(IRXBaseActivity.getInstance() != null) {
                        new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
                    }
                }
            };

            try {
                // With no decoded picture, a toast is shown and no request is sent.
                if (bitmap == null) {
                    showToast(getString(R.string.image_select_fail));
                } else {
                    Log.d("Property Id", "" + propertyId);
                    if(!editFlag) {
                        // Sends the bitmap as a multipart part named "file_name" together with the
                        // user id, access token, property id and fixed values.
                        IProcess.uploadMultiplePic(MultipartUtils.buildPart(bitmap, "file_name"), listener, errorListener, user_id, accessToken, propertyId, "1", "1", "FrontView");
                    } else {
                        IProcess.uploadMultiplePic(MultipartUtils.buildPart(bitmap, "file_name"), listener, errorListener, user_id, accessToken, propertyId, "1", "1", "FrontView");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    String propertyId;
    private boolean isCoverImage;
    String coverImageUrl;
    boolean editFlag = false;

    /**
     * Deletes by server media id, then removes the entry at position from both lists; position
     * must match the index of mediaId.
     */
    public void deletePictureAPI(String mediaId, int position) {
        if (!IRXUtils.isNetworkAvailable()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.internet_error_title))
                    .setMessage(getString(R.string.internet_error_message))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            //retry
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // mediaId and position are captured by the retry and the
                                    // lambdas below, so a retry deletes the same item.
                                    deletePictureAPI(mediaId, position);
                                }
                            }, Integer.parseInt(getString(R.string.reconnect_time)));
                        }
                    })
                    .show();
        } else {
            startSppiner();
            Response.Listener<JSONObject> deleteMediaSuccessListener = o -> {
                stopSppiner();
                if (o != null) {
                    Gson gson = new Gson();
                    // Any non-null parse result counts as success; a null result shows the delete
                    // error.
                    UploadMediaAPIResponse pictureUploadResponseGSON = gson.fromJson(o.toString(), UploadMediaAPIResponse.class);

                    if (pictureUploadResponseGSON == null) {
                        Toast.makeText(this, getResources().getString(R.string.image_delete_error), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.image_delete_success), Toast.LENGTH_LONG).show();
                        // position is an int, so this removes by index and not by value.
                        propertyUrlsList.remove(position);
                        propertyMediaIdList.remove(position);

                        imageRecyclerAdapter.notifyDataSetChanged();

                        // Picks the new preview after removal; example: deleting index 2 previews
                        // the item now at index 1, deleting index 0 previews the new first item,
                        // and deleting the last remaining item sets an empty URL.
                        if (position == 0 && propertyUrlsList.size() != 0) {
                            //if delete image is at 0th position
                            coverImageUrl = propertyUrlsList.get(position);
                        } else if (position > 0) {
                            coverImageUrl = propertyUrlsList.get(position - 1);

                        } else {
                            // An empty URL makes setCoverImageInZoom fall back to the no-photos
                            // drawable.
                            coverImageUrl = "";
                        }

                        imageRecyclerAdapter.resetUpdatedImageList();
                        imageRecyclerView.smoothScrollToPosition(propertyUrlsList.size());
                        setCoverImageInZoom();
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.image_delete_error), Toast.LENGTH_LONG).show();
                }
            };
            Response.ErrorListener deleteMediaErrorListener = e -> {
                stopSppiner();
                Toast.makeText(this, getResources().getString(R.string.image_delete_error), Toast.LENGTH_LONG).show();
            };
            // Only the media id goes to the server; the list changes happen in the success
            // listener.
            IProcess.deletePropertyImages(deleteMediaSuccessListener, deleteMediaErrorListener, mediaId);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar menu items
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow acts as back, and the call still falls through to super.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private int totalItemCount;
    private int firstVisibleItem;
    private int visibleItemCount;

    /**
     * Null, empty or blank URLs show the no-photos drawable; otherwise Picasso scales the image to
     * the view's size and shows a progress placeholder while loading.
     */
    private void setCoverImageInZoom() {
        if (coverImageUrl != null && !coverImageUrl.trim().equals("")) {
            Picasso.with(APP.getContext()).load(coverImageUrl).fit().placeholder(R.drawable.progress_animation).into(imageViewZoom);
        } else {
            imageViewZoom.setImageResource(R.drawable.nophotos);
        }
    }

    /**
     * True only when a non-empty cover URL came in the intent.
     */
    public boolean isCoverImageAvailable() {
        return isCoverImage;
    }

    /**
     * A null bitmap, from a failed decode, only shows a toast; otherwise the preview switches to
     * the bitmap and the upload starts.
     */
    public void setPropertyImageBitmap(Bitmap selectedImageBitmap) {
        if(selectedImageBitmap == null) {
            Toast.makeText(this, "Something went wrong with property image selection. Please try again", Toast.LENGTH_SHORT).show();
        } else {
            startSppiner();
            imageViewZoom.setImageBitmap(selectedImageBitmap);
            // Stored in the field because uploadPictureAPI takes no argument and its retry reads
            // the field again.
            bitmap = selectedImageBitmap;
            uploadPictureAPI();
        }
    }

    /**
     * Replaces both lists with the server's images for the property; the retry dialog calls this
     * again with the same id.
     */
    private void loadListOfImageAPICall(String propId) {

        Log.d("Prop Id", propId);

        String user_id = APP.ID;

        if (!IRXUtils.isNetworkAvailable()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.internet_error_title))
                    .setMessage(getString(R.string.internet_error_message))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            //retry
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadListOfImageAPICall(propId);
                                }
                            }, Integer.parseInt(getString(R.string.reconnect_time)));
                        }
                    })
                    .show();
        } else {
            startSppiner();
            Response.Listener<JSONObject> propertyListSuccessListener = o -> {
                stopSppiner();
                if (o != null) {
                    Gson gson = new Gson();
                    MultipleImageListResponse multipleImageListResponse = gson.fromJson(o.toString(), MultipleImageListResponse.class);
                    if (multipleImageListResponse != null && multipleImageListResponse.getResponse() != null) {
                        // A message equal to the data_not_found string, compared ignoring case,
                        // means the property has no images, so both lists are emptied.
                        if (multipleImageListResponse.getResponse().getData().getMessage().equalsIgnoreCase(getString(R.string.data_not_found))) {
                            //No images available for this property
                            propertyUrlsList.clear();
                            propertyMediaIdList.clear();
                            imageRecyclerAdapter.notifyDataSetChanged();
                        } else {
                            propertyUrlsList.clear();
                            propertyMediaIdList.clear();

                            List<ResultImage> resultImages;
                            resultImages = multipleImageListResponse.getResponse().getData().getResults();

                            // Rebuilds both lists in server order: path becomes the URL and id the
                            // media id, so index i matches result i.
                            for (int i = 0; i < resultImages.size(); i++) {
                                propertyUrlsList.add(i, resultImages.get(i).getPath());
                                propertyMediaIdList.add(i, resultImages.get(i).getId());
                            }

                            // The preview shows the first image only when at least one came back;
                            // otherwise it keeps what onCreate set.
                            if (propertyUrlsList.size() > 0) {
                                setImageInZoom();
                            }
                            imageRecyclerAdapter.notifyDataSetChanged();
                            imageRecyclerView.smoothScrollToPosition(propertyUrlsList.size());
                        }
                        // Logged for every parsed response, including the no-images case, tagged
                        // with ProfileFragment's class name and the property id.
                        AnalyticsHelper.logEvent(ProfileFragment.class.getSimpleName(), "Property", "Prop Match", propId);
                    } else {
                        Log.d("RESPONSE", multipleImageListResponse + "  " + multipleImageListResponse.getResponse());
                        Toast.makeText(this, getString(R.string.api_response_error), Toast.LENGTH_SHORT).show();
                    }
                }
            };
            Response.ErrorListener propertyListErrorListener = e -> {
                stopSppiner();
                Toast.makeText(this, getString(R.string.api_response_error), Toast.LENGTH_SHORT).show();
            };
            // Passes the property id, user id and two fixed values to the list request.
            IProcess.getListOfPropertyImages(propertyListSuccessListener, propertyListErrorListener, propId, user_id,"1","1");

        }
    }

    private void setImageInZoom() {
        // Loads the first URL resized to 600 by 600 pixels; the only caller checks first that the
        // list is not empty.
        Picasso.with(APP.getContext()).load(propertyUrlsList.get(0)).resize(600,600).placeholder(R.drawable.progress_animation).into(imageViewZoom);
    }


}
