/*
 * A dialog fragment where the user writes a feed post in one of four modes (gossip, deal, photo,
 * video), chosen by the static COMING_FROM, and sees a live preview card as they type.
 * onCreateView sets the preview text and input limits for the mode, loads the preview image and
 * fetches the city list. Picking a city fetches projects and localities, and each pick rewrites
 * the preview. The post button runs decideAction: gossip and deal upload a snapshot of the preview
 * and then post it, photo posts url directly, and video runs attribute detection and a locality
 * lookup before opening AddPropertyOrRequirementActivity.
 */
package com.fentarex.irx.android.feeds.gui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fentarex.irx.android.DataClasses.Property_Details_Activity_Data.Location;
import com.fentarex.irx.android.DataClasses.Property_Details_Activity_Data.Result;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.MainActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.gui.AddPropertyOrRequirementActivity;
import com.fentarex.irx.android.helper.ImageLoader;
import com.fentarex.irx.android.request.AttributeDetectionRequest;
import com.fentarex.irx.android.request.IRXPostFeedRequest;
import com.fentarex.irx.android.utils.AnalyticsHelper;
import com.fentarex.irx.android.utils.MultipartUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.CustomAlertDialog;
import com.fentarex.irx.android.widget.CustomDialog;
import com.fentarex.irx.android.widget.CustomEditText;
import com.fentarex.irx.android.widget.OnSingleClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network replies are handled by per-request lambdas inside each method, and the picked city and
 * project live in CITY and PROJECT. Those lambdas and maps carry all the state that links a
 * selection, its preview text and the request built from it.
 */
public class PostFeedPhotoFragment extends AppCompatDialogFragment implements CustomAlertDialog.OnDialogClickListener, View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener{

    private ImageLoader imageLoader;
    private Button postBtn;
    /**
     * Static reference to the fragment whose view was created last; onCreateView assigns it, so
     * getInstance returns null before the first view is built.
     */
    private static PostFeedPhotoFragment instance;
    private ImageView profile_image;
    /**
     * Address of the preview image. setPreviewImageUsingUrl overwrites it, and photo mode and the
     * default branch of validateAndPost post it as both feed_url and thumb_url.
     */
    public String url = "";
    Toolbar toolbar;
    TextView mTitle;
    private TextView feedTitleView, feedDescView, messageView,budgetView, locationView;
    private EditText title;
    private CustomEditText city, project ;
    /**
     * Entry maps picked in the city and project fields, set by ValueChange and null until
     * something is picked. City entries carry "id", "name", "cityID", "cityName" and "type".
     * Project entries add "localityID" and "localityName", and validateAndPost reads those keys.
     */
    HashMap<String, Object> CITY, PROJECT;
    private RelativeLayout captureRelativeLayout;
    /**
     * Immutable copy of the preview container's drawing cache, made in decideAction and handed to
     * uploadImageToServer.
     */
    private Bitmap bm;
    /**
     * Address returned by the image upload, with "_sm.png" rewritten to ".png". In gossip and deal
     * modes validateAndPost sends it as feed_url and thumb_url, so it stays "" until an upload
     * reply arrives.
     */
    private String captureImageURL = "";
    public static String[] randomURLs = {"http://ak2.polyvoreimg.com/cgi/img-thing/size/l/tid/42254092.jpg",
                                      "http://ak2.polyvoreimg.com/cgi/img-thing/size/l/tid/42253389.jpg",
                                      "http://ak1.polyvoreimg.com/cgi/img-thing/size/l/tid/42254301.jpg",
                                      "http://ak1.polyvoreimg.com/cgi/img-thing/size/l/tid/42253713.jpg",
                                      "http://ak1.polyvoreimg.com/cgi/img-thing/size/l/tid/42253636.jpg",
                                      "http://ak2.polyvoreimg.com/cgi/img-thing/size/l/tid/42251833.jpg",
                                      "http://ak1.polyvoreimg.com/cgi/img-thing/size/l/tid/42253526.jpg",
                                      "http://ak2.polyvoreimg.com/cgi/img-thing/size/l/tid/42252418.jpg",
                                      "http://ak1.polyvoreimg.com/cgi/img-thing/size/l/tid/42254037.jpg",
                                      "http://ak1.polyvoreimg.com/cgi/img-thing/size/l/tid/42252134.jpg"};

    public static String dealURL = "https://s27.postimg.org/uegmrxcwj/1080x1080_Empty.jpg";
    private String feed_ciity = "";
    private String feed_project = "";
    private String feed_location = "";
    /**
     * Static mode selector shared by every instance, compared against the FROM_ constants below.
     * Its start value, -1, matches none of them, so every switch falls to its default branch and
     * setPreviewImageUsingUrl loads nothing.
     */
    public static int COMING_FROM = -1;
    /**
     * Dropdown data keyed by entry id, each value a HashMap. LinkedHashMap keeps insertion order,
     * so entries stay in the order the reply handlers put them in. Each reply replaces the whole
     * map.
     */
    LinkedHashMap<String, Object> projectList,cityList;
    /**
     * Static sort key read by the comparator in initCityList. It is set to "name" just before
     * Collections.sort, so it must be set before any comparison runs.
     */
    private static String KEY_NAME = "";
    /**
     * Filled step by step by the attribute reply in detectAttributeAndPostAd and then by
     * getLocalityId, which sends it on as the "DATA" extra. Because it is a field, values from an
     * earlier detection stay unless a later reply overwrites them.
     */
    Result result = new Result();

    public static PostFeedPhotoFragment getInstance(){
        return instance;
    }

    /**
     * The mode values that COMING_FROM is compared against in onCreateView, the title watcher,
     * setPreviewImageUsingUrl, validateAndPost, decideAction and ValueChange.
     */
    public static final int FROM_POST_GOSSIP = 100,
                            FROM_POST_DEAL = 101,
                            FROM_POST_PHOTO = 102,
                            FROM_POST_VIDEO = 103;
    public PostFeedPhotoFragment() {
        // Required empty public constructor
    }


    @Override
    public void onClick(View v) {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // attachToRoot is false because the dialog fragment adds the returned view itself.
        final View rv = inflater.inflate(com.fentarex.irx.android.activity.R.layout.fragment_post_feed_photo, container, false);
        // Set before anything else can call getInstance from a network reply started below.
        instance = this;
        postBtn = (Button)rv.findViewById(com.fentarex.irx.android.activity.R.id.btn_create_save);
        // Every post goes through decideAction, which picks the upload and post path from
        // COMING_FROM.
        postBtn.setOnClickListener(view-> decideAction());
        toolbar = (Toolbar)rv.findViewById(com.google.android.gms.R.id.toolbar);
        captureRelativeLayout = (RelativeLayout)rv.findViewById(com.fentarex.irx.android.activity.R.id.rl_thumbnail_container);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText("Post Your Feed");
        toolbar.setNavigationIcon(com.fentarex.irx.android.activity.R.drawable.irx_icon_profile_arrow);

        final CardView cv = (CardView) rv.findViewById(com.fentarex.irx.android.activity.R.id.card_view);
        // With corner overlap prevention off, CardView adds no extra inner padding for the rounded
        // corners, so the preview content reaches the card's edges.
        cv.setPreventCornerOverlap(false);
        LinearLayout l =(LinearLayout)cv.findViewById(com.fentarex.irx.android.activity.R.id.separator);
        LinearLayout  m =(LinearLayout)cv.findViewById(com.fentarex.irx.android.activity.R.id.separatorTop);
        feedTitleView = (TextView)cv.findViewById(com.fentarex.irx.android.activity.R.id.txv_feed_media_title);
        feedDescView = (TextView)cv.findViewById(com.fentarex.irx.android.activity.R.id.txv_feed_media_desc);
        messageView = (TextView)cv.findViewById(R.id.tv_msg);
        budgetView = (TextView)cv.findViewById(R.id.tv_budget);
        locationView = (TextView)cv.findViewById(R.id.tv_location);

        // Defaults for the preview card. The switch below overwrites them for each known mode.
        feedTitleView.setText("Your Feed Title Comes Here...");
        feedDescView.setText("Your Feed Description Comes Here...");

        title = (EditText) rv.findViewById(android.support.design.R.id.title);
        city = (CustomEditText) rv.findViewById(R.id.city);
        project = (CustomEditText) rv.findViewById(R.id.project);

        // Each mode sets the preview text, the hint and a length cap. setFilters replaces every
        // filter the field had, so only the cap set here applies.
        switch(COMING_FROM) {
            case FROM_POST_GOSSIP:

                feedTitleView.setText("Share something awesome...");
                feedDescView.setText("");
                title.setHint("Share something awesome...");

                // Gossip text is capped at 140 characters, and the filter trims pasted text as
                // well as typed text.
                int maximLength = 140;
                InputFilter[] array = new InputFilter[1];
                array[0] = new InputFilter.LengthFilter(maximLength );
                title.setFilters(array);

                break;
            case FROM_POST_DEAL:

                feedTitleView.setText("I just completed a deal...");
                feedDescView.setText("");
                title.setHint("Share Deal Value");
                city.setHint("Tag a City");
                project.setHint("Tag a Project/Location");
                // Digits only, so setTextViewWithUnit can parse the text with Double.parseDouble.
                // The 12-character cap below allows amounts up to 999999999999.
                title.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

                int maxLength = 12;
                InputFilter[] fArray = new InputFilter[1];
                fArray[0] = new InputFilter.LengthFilter(maxLength);
                title.setFilters(fArray);

                break;
            case FROM_POST_PHOTO:

                feedTitleView.setText(APP.NAME + " added a new photo...");
                feedDescView.setText("");
                title.setHint("Title");

                // Photo titles are capped at 75 characters.
                int maxLen = 75;
                InputFilter[] fArr = new InputFilter[1];
                fArr[0] = new InputFilter.LengthFilter(maxLen );
                title.setFilters(fArr);

                break;

            case FROM_POST_VIDEO:

                feedTitleView.setText("Write your text here...");
                feedDescView.setText("");
                title.setHint("Write your text here...");

                InputFilter[] arr = new InputFilter[1];
                // Video text is capped at 150 characters.
                arr[0] = new InputFilter.LengthFilter(150 );
                title.setFilters(arr);

                break;

            default:

                feedTitleView.setText("Your Feed Title Comes Here...");
                feedDescView.setText("Your Feed Description Comes Here...");

                break;
        }

        // Both separators are hidden only when both were found in the card. If either is missing,
        // both keep their layout visibility.
        if(l !=null && m !=null){
            l.setVisibility(View.GONE);
            m.setVisibility(View.GONE);
        }

        title.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable size) {
                if(size.toString().length() > 0) {
                    // Any text clears the error shown on the title field.
                    title.setError(null);

                    if(COMING_FROM == FROM_POST_GOSSIP) {

                        messageView.setText(size.toString());
                        feedTitleView.setText(size.toString());

                    } else if(COMING_FROM == FROM_POST_VIDEO) {

                        messageView.setText(size.toString());
                        feedTitleView.setText(size.toString());

                    } else if(COMING_FROM == FROM_POST_DEAL) {

                        setTextViewWithUnit(size.toString(), budgetView);

                    } else if(COMING_FROM == FROM_POST_PHOTO) {

                        feedTitleView.setText(size.toString());

                    }
                } else {
                    // Clearing the field blanks the preview view for the mode. For deal, the empty
                    // string yields the zero-amount text rather than blank.
                    if(COMING_FROM == FROM_POST_GOSSIP) {

                        messageView.setText("");

                    } else if(COMING_FROM == FROM_POST_VIDEO) {

                        messageView.setText("");

                    } else if(COMING_FROM == FROM_POST_DEAL) {

                        setTextViewWithUnit("", budgetView);

                    } else if(COMING_FROM == FROM_POST_PHOTO) {

                        feedTitleView.setText("");

                    }
                }
            }
        });

        profile_image = (ImageView) rv.findViewById(com.fentarex.irx.android.activity.R.id.iv_thumbnail);
        // setPreviewImageUsingUrl below loads with Picasso and not with this loader.
        imageLoader=new ImageLoader(getActivity());
        // Loads whatever url holds at this point. If it is still "", the user sees the
        // image-selection toast and no image is loaded.
        setPreviewImageUsingUrl(url);

        try {
            // The city list arrives asynchronously, so cityList stays null until the reply is
            // handled, and a tap before then passes null to the dialog.
            initCityList();
            city.setOnClickListener(OnSingleClickListener.wrap(v ->{
                    city.setError(null);
                    CustomDialog d = new CustomDialog(city, cityList, false, true, false, true);
                    d.setType("CITY");
                    d.setStyle(STYLE_NORMAL, R.style.AppBaseThemeHololight);
                    d.show(getActivity().getSupportFragmentManager(), "");
            }));

            // ValueChange sets CITY when a city is picked and starts the project fetch.
            city.addOnValueChanged(new ValueChange());

        } catch (Exception e) {e.printStackTrace();}

        // The navigation arrow closes the dialog without posting.
        toolbar.setNavigationOnClickListener(v-> PostFeedPhotoFragment.this.dismiss());

        return rv;
    }

    @Override
    public void dialogYesBtnClicked(int id) {

    }

    @Override
    public void dialogNoBtnClicked(int id) {

    }

    /**
     * Stores url first, so a later validateAndPost posts this address even when the load fails. An
     * empty url only shows a toast, and a null url would fail at isEmpty. Gossip stretches the
     * image to the view with FIT_XY, and the other modes crop it to fill. A failed load leaves a
     * white fill with center crop.
     */
    public void setPreviewImageUsingUrl(String url){

        this.url=url;

        if(url.isEmpty()) {
            Toast.makeText(getActivity(), "Something went wrong with image selection. Please try again", Toast.LENGTH_SHORT).show();
        } else {
            // Image Url received
            switch(COMING_FROM) {
                case FROM_POST_GOSSIP: // Scale Type = FIT XY
                    profile_image.setScaleType(ImageView.ScaleType.FIT_XY);
                    // fit() makes Picasso wait until the view has been measured and then resizes
                    // the image to its bounds.
                    Picasso
                            .with(APP.getContext())
                            .load(url)
                            .fit()
                            .placeholder(R.color.white)
                            .into(profile_image, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // Do nothing
                                }

                                @Override
                                public void onError() {
                                    // On a failed load the white colour replaces the image, so the
                                    // card shows white instead of the placeholder.
                                    profile_image.setImageResource(R.color.white);
                                    profile_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                }
                            });

                    break;
                case FROM_POST_DEAL: // Scale Type = CENTER CROP

                    Picasso
                            .with(APP.getContext())
                            .load(url)
                            .fit()
                            .centerCrop()
                            .placeholder(R.color.white)
                            .into(profile_image, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // Do nothing
                                }

                                @Override
                                public void onError() {
                                    profile_image.setImageResource(R.color.white);
                                    profile_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                }
                            });

                    break;
                case FROM_POST_PHOTO: // Scale Type = CENTER CROP

                    Picasso
                            .with(APP.getContext())
                            .load(url)
                            .fit()
                            .centerCrop()
                            .placeholder(R.color.white)
                            .into(profile_image, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // Do nothing
                                }

                                @Override
                                public void onError() {
                                    profile_image.setImageResource(R.color.white);
                                    profile_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                }
                            });

                    break;
                case FROM_POST_VIDEO: // Scale Type = CENTER CROP

                    Picasso
                            .with(APP.getContext())
                            .load(url)
                            .fit()
                            .centerCrop()
                            .placeholder(R.color.white)
                            .into(profile_image, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // Do nothing
                                }

                                @Override
                                public void onError() {
                                    profile_image.setImageResource(R.color.white);
                                    profile_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                }
                            });

                    break;
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(JSONObject response) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Requests the CITY dropdown and rebuilds cityList from the reply. Cities from "topCities"
     * come first in server order, followed by "allCities" sorted by name. Entries with an empty id
     * or a name starting with "x:" are skipped. Because LinkedHashMap keeps a key's first position
     * when it is put again, a city found in both lists stays at its top-city spot and takes the
     * later map.
     */
    public void initCityList() {
        Response.Listener<JSONObject> cityListener = obj-> {
            cityList = new LinkedHashMap<String, Object>();

            if (obj != null && obj.has("allCities")) {
                JSONArray list = obj.optJSONArray("allCities");

                // The list is processed only when its first element has a "name". Otherwise
                // cityList stays empty and the project field gets no listeners.
                if (list != null && list.length() > 0 && list.opt(0) != null && ((JSONObject) list.opt(0)).has("name")) {

                    KEY_NAME = "name";

                    JSONArray sortedJsonArray = new JSONArray();

                    List<JSONObject> jsonValues = new ArrayList<JSONObject>();

                    for (int i = 0; i < list.length(); i++) {
                        try {
                            jsonValues.add(list.getJSONObject(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // String.compareTo compares UTF-16 values and is case-sensitive, so "Pune"
                    // sorts before "agra" because uppercase letters come before lowercase ones. A
                    // name that cannot be read stays an empty string.
                    Collections.sort(jsonValues, (lhs, rhs)-> {

                        String valA = new String();
                        String valB = new String();

                        try {
                            valA = (String) lhs.get(KEY_NAME);
                            valB = (String) rhs.get(KEY_NAME);
                        } catch (JSONException e) {

                        }

                        return valA.compareTo(valB);

                    });


                    // Top cities are put first, so they lead the dropdown and can repeat a city
                    // that also appears in the sorted list.
                    if (obj != null && obj.has("topCities")) {
                        JSONArray topCitiesList = obj.optJSONArray("topCities");
                        int i;

                        for (i = 0; i < topCitiesList.length(); i++) {
                            sortedJsonArray.put(topCitiesList.opt(i));
                        }
                    }

                    for (int i = 0; i < list.length(); i++) {

                        sortedJsonArray.put(jsonValues.get(i));
                    }

                    // Each kept city becomes a map whose id and cityID are the same value, and
                    // whose name and cityName are the same value. ValueChange and validateAndPost
                    // read it through those keys.
                    for (int i = 0; i < sortedJsonArray.length(); i++) {
                        JSONObject o = (JSONObject) sortedJsonArray.opt(i);
                        if (!TextUtils.isEmpty(o.optString("id"))) {
                            // Names starting with "x:" are left out of the dropdown.
                            if(!o.optString("name").startsWith("x:")) {
                                String key = o.optString("id");
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("id", key);
                                map.put("name", o.optString("name", ""));
                                map.put("cityID", key);
                                map.put("cityName", o.optString("name", ""));
                                map.put("type", "location");
                                cityList.put(key, map);
                                try {

                                    // The project field gets its click and value listeners here,
                                    // so it stays inert until at least one city entry has been
                                    // kept.
                                    ClickListener l = new ClickListener();
                                    ValueChange valueChange = new ValueChange();
                                    project.setOnClickListener(l);
                                    project.addOnValueChanged(valueChange);

                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                }
            }
        };

        // On failure only the spinner is stopped, and cityList keeps its earlier value, which is
        // null on the first load.
        Response.ErrorListener errorListener = error -> {

            if(IRXBaseActivity.getInstance()!=null && isAdded())
                IRXBaseActivity.getInstance().stopSppiner();
        };

        // City query with an empty search text and parent "0", sent through IProcess.getResult
        // under the "IRX_DD_LIST_" tag.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("type", "CITY"));
        params.add(new BasicNameValuePair("q",""));
        params.add(new BasicNameValuePair("parent", "0"));

        IProcess.getResult(cityListener, errorListener, params, "IRX_DD_LIST_");
    }

    /**
     * Formats a digit string by its length. An empty string gives "For <rupee> 0". One to five
     * digits print as a rounded double, so "12345" gives "12345.0". Six or seven digits are shown
     * in lakhs to two decimals: 1234567 / 100000 = 12.34567, times 100 rounds to 1235, giving
     * "12.35 Lacs". Eight or more digits are shown in crores: 123456789 / 10000000 rounds the same
     * way to "12.35 Cr".
     */
    private void setTextViewWithUnit(String text, TextView tv) {

        if(text.length() < 1) {

            tv.setText("For " + APP.getContext().getResources().getString(R.string.rupee_symbol) + " 0");

        } else if(text.length() >=1 && text.length() <= 5) {

            double value = Math.round(Double.parseDouble(text));
            tv.setText("For " + APP.getContext().getResources().getString(R.string.rupee_symbol) + " " + value);

        } else if(text.length() >= 6 && text.length() <= 7) {

            double value = Math.round(Double.parseDouble(text) / 100000 * 100.0) / 100.0;
            tv.setText("For " + APP.getContext().getResources().getString(R.string.rupee_symbol) + " " + value + " Lacs");

        } else if(text.length() >= 8) {

            double value = Math.round(Double.parseDouble(text) / 10000000 * 100.0) / 100.0;
            tv.setText("For " + APP.getContext().getResources().getString(R.string.rupee_symbol) + " " + value + " Cr");

        }
    }

    /**
     * Handles taps on the project field. A city with a non-empty cityID must be picked first, or
     * the field shows "Please select city.". Each valid tap starts a new project fetch and opens
     * the picker, passing the city's id and name.
     */
    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.project) {
                if (CITY != null && !CITY.isEmpty() && !TextUtils.isEmpty("" + CITY.get("cityID").toString())) {
                    initProjectList();
                    project.setError(null);
                    CustomDialog d = new CustomDialog(project, projectList, false, true, false, true);
                    d.setType("PROJECT_LOCATION");
                    d.setCityId("" + CITY.get("cityID").toString());
                    d.setCityName("" + CITY.get("cityName").toString());

                    d.setStyle(STYLE_NORMAL, R.style.AppBaseThemeHololight);
                    d.show(getActivity().getSupportFragmentManager(), "");

                } else {
                    project.setError("Please select city.");
                }
            }
        }
    }

    /**
     * Requests projects and localities for the picked city, so CITY must be non-null, because the
     * parameters read it directly. The spinner starts after the request is queued, and both reply
     * paths stop it. On a "success" message (any case), localities are added first and projects
     * after them.
     */
    public void initProjectList() {
        Response.Listener<JSONObject> projectsListener = obj->
        {

            if(IRXBaseActivity.getInstance()!=null && isAdded())
                IRXBaseActivity.getInstance().stopSppiner();

            // The map is replaced before the message is checked, so a non-success reply leaves an
            // empty project list.
            projectList = new LinkedHashMap<String, Object>();
            if (obj != null && obj.optString("message").equalsIgnoreCase("success")) {
                JSONObject data = obj.optJSONObject("data");
                JSONArray list = data.optJSONArray("localities");
                int i = 0;
                for (; i < list.length(); i++) {
                    JSONObject o = (JSONObject) list.opt(i);
                    // Locality keys get an "l" prefix so they cannot collide with project ids.
                    // Locality 42 becomes "l42" and project 42 stays "42".
                    String key = "l" + o.optString("id");
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("id", key);
                    map.put("name", "" + o.optString("name"));
                    map.put("localityID", o.optString("id"));
                    map.put("localityName", o.optString("name"));
                    // City id and name are read from CITY when the reply arrives, not when the
                    // request was sent.
                    map.put("cityID", CITY.get("cityID").toString());
                    map.put("cityName", CITY.get("cityName").toString());
                    map.put("type", "location");
                    projectList.put(key, map);
                }
                list = data.optJSONArray("projects");
                for (i = 0; i < list.length(); i++) {
                    JSONObject o = (JSONObject) list.opt(i);
                    String key = "" + o.optString("id");
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("id", key);
                    map.put("name", "" + o.optString("name"));
                    // Projects carry an empty localityID, which validateAndPost turns into
                    // feed_location "0".
                    map.put("localityID", "");
                    map.put("localityName", "");
                    map.put("cityID", CITY.get("cityID").toString());
                    map.put("cityName", CITY.get("cityName").toString());
                    map.put("type", "project");
                    projectList.put(key, map);
                }
            }
        };

        Response.ErrorListener errorListener = error -> {

            if(IRXBaseActivity.getInstance()!=null && isAdded())
                IRXBaseActivity.getInstance().stopSppiner();
        };

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("type", "PROJECT_LOCATION"));
        params.add(new BasicNameValuePair("q", "" + CITY.get("cityName").toString()));
        params.add(new BasicNameValuePair("cityId", "" + CITY.get("cityID").toString()));
        params.add(new BasicNameValuePair("parent", "0"));

        IProcess.getResult(projectsListener, errorListener, params, "IRX_DD_LIST_");

        if(IRXBaseActivity.getInstance()!=null && isAdded())
            IRXBaseActivity.getInstance().startSppiner();
    }

    /**
     * Formats the current time as day-month-year with a 24-hour clock, using the device's default
     * time zone. It is used for both the created and updated times of a post.
     */
    private String getDate() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * Uploads the bitmap as a multipart part named "image" and starts the spinner. The reply is
     * decoded with the charset from its headers, "fileurl" is read from it, and validateAndPost
     * runs with the new address. The return value is captureImageURL as it stands before this
     * upload's reply, and decideAction does not use it.
     */
    private String uploadImageToServer (Bitmap bm) {

        if(IRXBaseActivity.getInstance()!=null && isAdded())
            IRXBaseActivity.getInstance().startSppiner();

        Response.Listener<NetworkResponse> listener = response-> {
            try {
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                // replaceAll treats its first argument as a regex, so the "." matches any
                // character. ".../abc_sm.png" becomes ".../abc.png".
                captureImageURL = new JSONObject(json).getString("fileurl").replaceAll("_sm.png", ".png");
                validateAndPost();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(IRXBaseActivity.getInstance()!=null && isAdded())
                IRXBaseActivity.getInstance().stopSppiner();
        };


        Response.ErrorListener errorListener= error-> {

            if(IRXBaseActivity.getInstance()!=null && isAdded())
                IRXBaseActivity.getInstance().stopSppiner();
        };


        if(bm != null) {

                try {
                    IProcess.uploadPictureOnRaven(MultipartUtils.buildPart(bm, "image"), listener, errorListener);
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        return captureImageURL;
    }

    /**
     * The video-mode path. It sends the typed title for attribute detection and copies what comes
     * back into result: rooms, intent, unit type, budget, city and locality. Only a non-empty
     * locality name goes on to getLocalityId, which opens the next screen. An empty title sends
     * nothing and starts no spinner.
     */
    private void detectAttributeAndPostAd(){

        Response.Listener<JSONObject> attributeListener= obj-> {
            // The answer is in, so the spinner stops even when no locality is looked up next.
            if(IRXBaseActivity.getInstance()!=null && isAdded())
                IRXBaseActivity.getInstance().stopSppiner();
            try {
                JSONObject attributes = obj.optJSONObject("attributes");
                if (attributes != null) {

                    JSONArray rooms=attributes.optJSONArray("attribute_No_of_Rooms");
                    if(rooms!=null&&rooms.length()>0) {
                        // Keeps the first space-separated word of the first rooms value, so "3
                        // BHK" stores "3".
                        String bhk = rooms.get(0).toString().split(" ")[0];
                        result.setBedroom(bhk);
                    }

                    JSONArray type=attributes.optJSONArray("attribute_intent");
                    if(type!=null&&type.length()>0) {
                        String typeSellOrRent = type.get(0).toString();
                        result.setType(typeSellOrRent);
                    }

                    JSONArray subCat = attributes.optJSONArray("attribute_unitType");
                    if(subCat!=null&&subCat.length()>0) {
                        String subCategory = subCat.get(0).toString();
                        result.setSubCat(subCategory);
                    }
                }

                JSONObject price = obj.optJSONObject("price");
                // optString returns "true" for both a boolean true and the string "true", and the
                // comparison ignores case.
                if (price != null && price.optString("priceDetected").equalsIgnoreCase("true")) {
                    String maxPrice = price.optString("maxPrice", "");
                    String minPrice = price.optString("minPrice", "");
                    String approxPrice = price.optString("approxPrice", "");
                    // Picks the first non-empty of approx, max and min price. With approx "" and
                    // max "5000000", the budget is "5000000", and if all three are empty it is "".
                    String s = !TextUtils.isEmpty(approxPrice) ? approxPrice : (!TextUtils.isEmpty(maxPrice) ? maxPrice : (!TextUtils.isEmpty(minPrice) ? minPrice : ""));
                    result.setBudget(s);

                }

                JSONObject location = obj.optJSONObject("location");
                if (location != null) {
                    JSONObject citiObject = location.optJSONObject("city");
                    if (citiObject != null && citiObject.has("id")) {
                        String cityId = citiObject.optString("id", "");
                        String cityName = citiObject.optString("name", "");
                        result.setCityId(cityId);
                        result.setCityName(cityName);
                    }

                    JSONObject localityObject = location.optJSONObject("locality");
                    if (localityObject != null && localityObject.has("name")) {
                        String locName = localityObject.optString("name", "");
                        // Uses the city id held in result, which this reply set only if it carried
                        // a city with an "id".
                        if (!TextUtils.isEmpty(locName))
                            getLocalityId(result.getCityId() , locName);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        };


        Response.ErrorListener attributeErrorListener= error-> {

            if(IRXBaseActivity.getInstance()!=null && isAdded())
                IRXBaseActivity.getInstance().stopSppiner();

        };

        AttributeDetectionRequest req = new AttributeDetectionRequest();
        // The "" + prefix guarantees a String even when the title text is empty.
        req.text = "" + title.getText().toString();

        if (!TextUtils.isEmpty(req.text)) {

            IProcess.getAttributesForAFeed_(attributeListener, attributeErrorListener, req);

            if(IRXBaseActivity.getInstance()!=null && isAdded())
                IRXBaseActivity.getInstance().startSppiner();

        }

    }

    /**
     * Builds the feed request from the preview card's text and the signed-in user's APP fields. It
     * sends the request only when title, feed_url and thumb_url are all non-empty, and returns
     * true only then. On success the reply moves the main screen to tab 0, refreshes the feed,
     * logs the mode and closes the dialog.
     */
    private boolean validateAndPost() {

        boolean flag = false;

        Response.Listener<JSONObject> feedListener = obj -> {

            // The new feed's data is read from "response.data" when "response" is present, or else
            // from top-level "data". A missing id logs an empty FEED_ID.
            JSONObject data = obj.optJSONObject("response") != null ? obj.optJSONObject("response").optJSONObject("data") : obj.optJSONObject("data");

            String feed_id = "";
            if(data != null && data.has("id")) {

                feed_id = "" + data.optString("id");
            }

            if(MainActivity.getInstance()!=null) {
                MainActivity.getInstance().setModuleTabPosition(0);
                MainActivity.getInstance().getFeedFragment().refresh();
            }

            switch(COMING_FROM) {
                case FROM_POST_GOSSIP:

                    AnalyticsHelper.logEvent(PostFeedPhotoFragment.class.getSimpleName(), "Feed", "Gossip Posted", "FEED_ID : " + feed_id);

                    break;
                case FROM_POST_DEAL:

                    AnalyticsHelper.logEvent(PostFeedPhotoFragment.class.getSimpleName(), "Feed", "Deal Posted", "FEED_ID : " + feed_id);

                    break;
                case FROM_POST_PHOTO:

                    AnalyticsHelper.logEvent(PostFeedPhotoFragment.class.getSimpleName(), "Feed", "Photo Posted", "FEED_ID : " + feed_id);

                    break;
                case FROM_POST_VIDEO:

                    AnalyticsHelper.logEvent(PostFeedPhotoFragment.class.getSimpleName(), "Feed", "Video Posted", "FEED_ID : " + feed_id);

                    break;
            }

            if(IRXBaseActivity.getInstance()!=null && isAdded())
                IRXBaseActivity.getInstance().stopSppiner();

            dismiss();
        };

        Response.ErrorListener feedErrorListener = error -> {
            if(IRXBaseActivity.getInstance()!=null && isAdded())
                IRXBaseActivity.getInstance().stopSppiner();
        };

        IRXPostFeedRequest req = new IRXPostFeedRequest();
        req.title = "" + feedTitleView.getText().toString();
        req.type = "Image";
        req.desc = "" + feedDescView.getText().toString();
        req.like_count = "0";
        req.share_count = "0";
        req.comment_count = "0";
        req.user_id = APP.ID;
        req.user_name = APP.NAME;
        req.user_thumb_url = APP.IMAGE;
        req.city_id = APP.CITY_ID;

        if(CITY != null) {

            // With no city picked or an empty cityID, "0" is sent.
            req.feed_city = !TextUtils.isEmpty(CITY.get("cityID").toString()) ? CITY.get("cityID").toString() : "0";

        } else {

            req.feed_city = "0";
        }

        if(PROJECT != null) {

            // A picked locality sends its prefixed key as the project and its plain id as the
            // location, so locality 42 gives feed_project "l42" and feed_location "42". A picked
            // project gives feed_location "0".
            req.feed_project = !TextUtils.isEmpty(PROJECT.get("id").toString()) ? PROJECT.get("id").toString() : "0";
            req.feed_location = !TextUtils.isEmpty(PROJECT.get("localityID").toString()) ? PROJECT.get("localityID").toString() : "0";

        } else {

            req.feed_project = "0";
            req.feed_location = "0";

        }

        req.company_name = APP.COMPANY;

        // Created and updated times share one formatted value.
        req.created_time = req.updated_time = getDate();

        req.created_by = APP.ID;
        req.updated_by = APP.ID;
        req.priority = "0";
        req.isad = "0";
        req.isactive = "A";

        // Gossip and deal post the uploaded snapshot address, while photo and the default branch
        // post url. The video branch sets no address.
        switch(COMING_FROM) {
            case FROM_POST_GOSSIP:

                req.feed_url = req.thumb_url = captureImageURL;

                break;
            case FROM_POST_DEAL:

                req.feed_url = req.thumb_url = captureImageURL;

                break;
            case FROM_POST_PHOTO:

                req.feed_url = req.thumb_url = "" + url;

                break;
            case FROM_POST_VIDEO:

                break;
            default:

                req.feed_url = req.thumb_url = "" + url;

                break;
        }

        // Nothing is sent and no spinner starts when a required value is empty.
        if(!TextUtils.isEmpty(req.title) &&
                !TextUtils.isEmpty(req.feed_url) &&
                !TextUtils.isEmpty(req.thumb_url)
                ) {

            IProcess.postFeed(feedListener, feedErrorListener, req);
            flag = true;

            if(IRXBaseActivity.getInstance()!=null && isAdded())
                IRXBaseActivity.getInstance().startSppiner();
        }

        return flag;
    }

    /**
     * Entry point of the post button. It checks the mode's required preview text, then takes the
     * mode's path to posting: snapshot upload, direct post or attribute detection. With an unknown
     * mode the tap does nothing.
     */
    private void decideAction(){

        switch(COMING_FROM) {
            case FROM_POST_GOSSIP:

                if(!TextUtils.isEmpty("" + messageView.getText().toString())) {
                    // Capture the preview card as a bitmap and upload it
                    captureRelativeLayout.buildDrawingCache(true);
                    // The drawing cache is copied so the bitmap stays usable after
                    // destroyDrawingCache below frees the cache. The copy is immutable and
                    // ARGB_8888.
                    bm = captureRelativeLayout.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, false);
                    uploadImageToServer(bm);
                    captureRelativeLayout.destroyDrawingCache();

                } else {

                    Toast.makeText(getActivity(), "Please write your message...", Toast.LENGTH_SHORT).show();
                }

                break;
            case FROM_POST_DEAL:

                // Deal needs a budget line, filled by the title watcher, and a location line,
                // filled only when a city or project is picked.
                if(!TextUtils.isEmpty("" + budgetView.getText().toString()) && !TextUtils.isEmpty("" + locationView.getText().toString())) {

                    captureRelativeLayout.buildDrawingCache(true);
                    bm = captureRelativeLayout.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, false);
                    uploadImageToServer(bm);
                    captureRelativeLayout.destroyDrawingCache();

                } else {

                    Toast.makeText(getActivity(), "Please provide budget/project/location...", Toast.LENGTH_SHORT).show();
                }
                break;
            case FROM_POST_PHOTO:

                // Photo mode needs no upload, because the posted image address is url.
                validateAndPost();

                break;
            case FROM_POST_VIDEO:
                detectAttributeAndPostAd();

                break;
            default:




                break;
        }

    }

    /**
     * Handles a pick in the city or project field. The picked entry is looked up in cityList or
     * projectList by the field's selected id. If it is not found there, the field's tag map is
     * used instead. A city pick also starts the project fetch, and both kinds of pick rewrite the
     * preview text for the current mode.
     */
    class ValueChange implements CustomEditText.OnValueChanged {
        @Override
        public void onchange(View v) {
            switch (v.getId()) {

                case R.id.city:

                    CITY = (HashMap<String, Object>) cityList.get(city.getSelectedIDs());
                    if (CITY == null) {
                        HashMap<String, Object> map = (HashMap<String, Object>) ((CustomEditText) v).getTag();
                        if (map != null) {
                            // The loop leaves ID at the last key the set iterates. For a one-entry
                            // tag map that is its only key.
                            Set<String> set = map.keySet();
                            String ID = null;
                            for (String key : set) {
                                ID = key;
                            }
                            CITY = (HashMap<String, Object>) map.get(ID);
                            initProjectList();
                        } else {
                            CITY = null;
                        }
                    } else {
                        initProjectList();
                    }

                    // The preview is updated only for a picked city with a non-empty name. A
                    // cleared pick leaves the earlier preview text in place.
                    if(CITY != null && !CITY.isEmpty() && !TextUtils.isEmpty("" + CITY.get("cityName").toString())) {

                        switch(COMING_FROM) {
                            case FROM_POST_GOSSIP:

                                feedDescView.setText("About " + CITY.get("cityName").toString() + "...");

                                break;
                            case FROM_POST_DEAL:

                                feedTitleView.setText("I just completed a deal...");
                                feedDescView.setText("In " + CITY.get("cityName").toString() + "...");
                                // The deal location line filled here is one of the two texts
                                // decideAction requires before uploading.
                                locationView.setText("in " + CITY.get("cityName").toString());

                                break;
                            case FROM_POST_PHOTO:

                                feedTitleView.setText(APP.NAME + " added a new photo...");
                                feedDescView.setText("Place: " + CITY.get("cityName").toString() + "...");

                                break;
                            case FROM_POST_VIDEO:

                                feedTitleView.setText(APP.NAME + " added a new video...");
                                feedDescView.setText("Place: " + CITY.get("cityName").toString() + "...");

                                break;
                            default:

                                feedTitleView.setText("Your Feed Title Comes Here...");
                                feedDescView.setText("Your Feed Description Comes Here...");

                                break;
                        }
                    }

                    break;
                case R.id.project:

                    // Unlike a city pick, a project pick fetches nothing. It only sets PROJECT for
                    // validateAndPost and the preview.
                    PROJECT = (HashMap<String, Object>) projectList.get(project.getSelectedIDs());
                    if (PROJECT == null) {
                        HashMap<String, Object> map = (HashMap<String, Object>) ((CustomEditText) v).getTag();
                        if (map != null) {
                            Set<String> set = map.keySet();
                            String ID = null;
                            for (String key : set) {
                                ID = key;
                            }
                            PROJECT = (HashMap<String, Object>) map.get(ID);
                        } else {
                            PROJECT = null;
                        }

                    }

                    // Project lines join the entry name with its city, for example "In <project>,
                    // <city>...".
                    if(PROJECT != null && !PROJECT.isEmpty() && !TextUtils.isEmpty("" + PROJECT.get("name").toString())) {

                        switch(COMING_FROM) {
                            case FROM_POST_GOSSIP:

                                feedDescView.setText("About " + PROJECT.get("name").toString() + ", " + PROJECT.get("cityName").toString() + "...");

                                break;
                            case FROM_POST_DEAL:

                                feedTitleView.setText("I just completed a deal...");
                                feedDescView.setText("In " + PROJECT.get("name").toString() + ", " + PROJECT.get("cityName").toString() + "...");
                                locationView.setText("in " + PROJECT.get("name").toString() + ", " + PROJECT.get("cityName").toString());

                                break;
                            case FROM_POST_PHOTO:

                                feedTitleView.setText(APP.NAME + " added a new photo...");
                                feedDescView.setText("Place: " + PROJECT.get("name").toString() + ", " + PROJECT.get("cityName").toString() + "...");

                                break;
                            case FROM_POST_VIDEO:

                                feedTitleView.setText(APP.NAME + " added a new video...");
                                feedDescView.setText("Place: " + PROJECT.get("name").toString() + ", " + PROJECT.get("cityName").toString() + "...");

                                break;
                            default:

                                feedTitleView.setText("Your Feed Title Comes Here...");
                                feedDescView.setText("Your Feed Description Comes Here...");

                                break;
                        }
                    }

                    break;
            }
        }
    }
    /**
     * Looks up a LOCATION entry by city id and name. When one is found, it stores the entry's id
     * and the given name in result, opens AddPropertyOrRequirementActivity with COMING_FROM
     * "VIDEO_ADD" and the result as "DATA", then stops the spinner and closes this dialog.
     */
    public void getLocalityId(String cityId , String name) {

        Response.Listener<JSONObject> locationListener = obj-> {
            if (obj != null && obj.optString("message").equalsIgnoreCase("success") && obj.opt("data") != null) {
                JSONArray list = (JSONArray) obj.opt("data");

                // Only the first match is used, and only if it has an "id". Without a match
                // nothing happens.
                if (list != null && list.length() > 0 && list.opt(0) != null && ((JSONObject) list.opt(0)).has("id")) {
                    Location locData = new Location();
                    locData.setId(((JSONObject) list.opt(0)).optString("id"));
                    locData.setName(name);
                    result.setLocation(locData);
                    Intent intent = new Intent(PostFeedPhotoFragment.this.getActivity(), AddPropertyOrRequirementActivity.class);
                    Bundle args = new Bundle();
                    args.putString("COMING_FROM", "VIDEO_ADD");
                    // putSerializable requires Result to implement Serializable, so any field
                    // added to Result must be serializable too.
                    args.putSerializable("DATA", result);
                    intent.putExtras(args);
                    startActivity(intent);
                    if (IRXBaseActivity.getInstance() != null && isAdded())
                        IRXBaseActivity.getInstance().stopSppiner();

                    // Dismissed after startActivity, so the next screen is opened while this
                    // fragment is still attached.
                    PostFeedPhotoFragment.this.dismiss();
                }
            }
        };

        Response.ErrorListener errorListener = error-> {

            if(IRXBaseActivity.getInstance()!=null && isAdded())
                IRXBaseActivity.getInstance().stopSppiner();
        };

        // Searches for the locality name inside the given city with parent "0", through the same
        // "IRX_DD_LIST_" lookup as the city and project lists.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("type","LOCATION"));
        params.add(new BasicNameValuePair("cityId",cityId));
        params.add(new BasicNameValuePair("q", name));
        params.add(new BasicNameValuePair("parent", "0"));


        IProcess.getResult(locationListener, errorListener, params, "IRX_DD_LIST_");

    }

}
