/*
 * Shows one property listing. It reads a summary record and an image URL list from the launching
 * intent, fetches the full details from the server by property id, and fills the title, location,
 * area, price, category, agent and favourite views from the reply. Images show in a pager with
 * arrow buttons and a page counter, and a horizontal strip and a grid over the same URL list move
 * the pager when tapped. onCreate must read the intent first so the adapters get the list, then
 * bind views, set up the pager and start the load. The call, message, favourite and agent actions
 * do nothing until the server reply fills result.
 */
package com.fentarex.irx.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fentarex.irx.android.R;
import com.fentarex.irx.android.DataClasses.Property_Details_Activity_Data.APIResponse;
import com.fentarex.irx.android.DataClasses.Property_Details_Activity_Data.Result;
import com.fentarex.irx.android.agent.adapter.ImageGridAdapter;
import com.fentarex.irx.android.agent.adapter.ImageRecyclerAdapter;
import com.fentarex.irx.android.agent.adapter.PropertyImagePagerAdapter;
import com.fentarex.irx.android.agent.gui.ProfileFragment;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.RecycleItemClickListener;
import com.fentarex.irx.android.common.gui.IrxMsgShareDialogFragment;
import com.fentarex.irx.android.request.AddToFavouriteRequest;
import com.fentarex.irx.android.request.ShareMsgReq;
import com.fentarex.irx.android.utils.AnalyticsHelper;
import com.fentarex.irx.android.utils.ColorGenerator;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.CircleTransformation;
import com.fentarex.irx.android.widget.IDialogBox;
import com.fentarex.irx.android.widget.TextDrawable;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The activity is its own click listener for the call, message, favourite and agent views, and
 * onClick routes each tap by view id.
 */
public class PropertyDetailsActivity extends IRXBaseActivity implements View.OnClickListener {
    TextView textViewPropertyTitle;
    TextView textViewPropertyLocation;
    TextView textViewPropertyArea;
    TextView textViewPropertyCost;
    TextView textViewPropertyCategory;
    TextView textViewAgentName;
    TextView textViewAgentCompanyName;
    TextView textViewCall;
    TextView textViewMessage;
    TextView textViewFavourites;
    /**
     * Agent contact name. setValues stores it and setAgentPhoto reads it to pick the fallback
     * initial.
     */
    private String name;
    private TextView textViewImageSequence;
    private TextView textViewImageTotal;
    /**
     * Where the screen was opened from. The value "own_properties" hides the agent block.
     */
    private String comingFrom;

    /**
     * Full details parsed from the server reply. It stays unset until loadData succeeds, and every
     * user action checks it before doing anything.
     */
    private Result result;
    /**
     * Summary record passed in the intent. It supplies the id used for the detail request and the
     * sys id used for analytics.
     */
    private com.fentarex.irx.android.DataClasses.Result result1;
    /**
     * Taken from result1's sys id once details arrive, then sent with each analytics event on this
     * screen.
     */
    String projectID;
    ViewPager viewPager;
    Context context = this;

    Context applicationContext;
    private String msg;
    /**
     * Zero-based index of the page shown. The pager listener and both arrow buttons share it, and
     * setValues shows it plus one.
     */
    private int tab;
    private ImageView leftNav;
    private ImageView rightNav;

    ImageView imageViewProperty;
    ImageView imageViewAgentPhoto;

    GridView gridView;
    Toolbar toolbar;

    private RecyclerView imageRecyclerView;
    private ImageRecyclerAdapter imageRecyclerAdapter;

    private ImageGridAdapter imageGridAdapter;
    /**
     * Image URLs shared by the pager, the horizontal strip and the grid, so all three index the
     * same images by position. getValuesFromIntent replaces this instance with the intent's list.
     */
    private ArrayList<String> propertyUrlsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_details);
        // getValuesFromIntent runs first because initViews hands propertyUrlsList to the adapters
        // and init checks its size. loadData runs last, after every view it fills has been looked
        // up.
        getValuesFromIntent();
        initViews();
        init();
        loadData();
    }

    /**
     * Looks up the views, wires click listeners and builds the strip and grid adapters. viewPager
     * is only assigned later in init, but the tap handlers here dereference it only when tapped,
     * after onCreate has finished.
     */
    private void initViews(){
        textViewImageTotal = (TextView) findViewById(R.id.textView_image_indicator_total);
        textViewImageSequence = (TextView) findViewById(R.id.textView_image_indicator);
        textViewPropertyTitle = (TextView) findViewById(R.id.textView_property_title);
        textViewPropertyLocation = (TextView) findViewById(R.id.textView_property_location);
        textViewPropertyArea = (TextView) findViewById(R.id.textView_property_area);
        textViewPropertyCost = (TextView) findViewById(R.id.textView_property_cost);
        textViewPropertyCategory = (TextView) findViewById(R.id.textView_property_category);
        textViewAgentName = (TextView) findViewById(R.id.textView_agent_name);
        textViewAgentCompanyName = (TextView) findViewById(R.id.textView_agent_company);
        textViewCall = (TextView) findViewById(R.id.textView_call);
        textViewMessage = (TextView) findViewById(R.id.textView_message);
        textViewFavourites = (TextView) findViewById(R.id.textView_favourite);
        textViewCall.setOnClickListener(this);
        textViewMessage.setOnClickListener(this);
        textViewFavourites.setOnClickListener(this);
        imageViewAgentPhoto= (ImageView) findViewById(R.id.imageView_person);
        imageViewProperty= (ImageView) findViewById(R.id.imageView_property);
        leftNav= (ImageView) findViewById(R.id.left_nav);
        rightNav= (ImageView) findViewById(R.id.right_nav);
        imageViewAgentPhoto.setOnClickListener(this);
        textViewAgentName.setOnClickListener(this);
        textViewAgentCompanyName.setOnClickListener(this);


        imageRecyclerView = (RecyclerView) findViewById(R.id.horizontal_recyclerview);
        gridView = (GridView) findViewById(R.id.grid_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        imageRecyclerView.setLayoutManager(linearLayoutManager);

        // The strip starts hidden. Both adapters get the same list instance, so they show the same
        // images in the same order as the pager.
        imageRecyclerAdapter = new ImageRecyclerAdapter(this,propertyUrlsList);
        imageRecyclerView.setAdapter(imageRecyclerAdapter);
        imageRecyclerView.setVisibility(View.GONE);
        imageRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // A tap on strip item n shows pager page n. This works because the two lists share one URL
        // list.
        imageRecyclerView.addOnItemTouchListener(new RecycleItemClickListener(getApplicationContext(), new RecycleItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                viewPager.setCurrentItem(position);
            }
        }));

        // Grid taps also jump the pager to the tapped position, through the same shared index.
        imageGridAdapter = new ImageGridAdapter(PropertyDetailsActivity.this,propertyUrlsList);
        gridView.setAdapter(imageGridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                viewPager.setCurrentItem(position);
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // The grid is redrawn only when scrolling stops, not on every onScroll frame.
                if (scrollState==SCROLL_STATE_IDLE)
                {

                    imageGridAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });

    }
    /**
     * Chooses between the single placeholder image and the pager based on the intent's URL count,
     * then installs the toolbar with an up arrow.
     */
    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        applicationContext = getApplicationContext();
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // With no image URLs, only the static property image shows, and the arrows and "n/total"
        // indicator are hidden.
        if(propertyUrlsList.size() == 0) {
            viewPager.setVisibility(View.GONE);
            imageViewProperty.setVisibility(View.VISIBLE);
            leftNav.setVisibility(View.GONE);
            rightNav.setVisibility(View.GONE);
            textViewImageSequence.setVisibility(View.GONE);
            textViewImageTotal.setVisibility(View.GONE);
        }else{
            imageViewProperty.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            setUpViewPager();
            setImages();
        }

        // The up arrow set here is handled in onOptionsItemSelected as a back press.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    /**
     * Builds the image pager and keeps tab, the counter text and arrow visibility in step with the
     * page shown. Pages change both by swiping (onPageSelected) and by the arrow buttons.
     */
    private void setUpViewPager() {
        // init calls this before loadData, so the result passed here is whatever the field holds
        // at that moment in onCreate.
        final PropertyImagePagerAdapter propertyImagePagerAdapter = new PropertyImagePagerAdapter(context, applicationContext, 0, result, propertyUrlsList);
        viewPager.setAdapter(propertyImagePagerAdapter);
        leftNav = (ImageView) findViewById(R.id.left_nav);
        rightNav = (ImageView) findViewById(R.id.right_nav);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // Swiping and arrow taps both reach here, so tab follows the visible page. With 4
                // images, position 3 shows "4", hides the right arrow because 3 < 3 fails, and
                // shows the left arrow because 3 > 0.
                tab = position;
                textViewImageSequence.setText("" + (tab + 1));

                if (tab < propertyUrlsList.size() - 1)
                    rightNav.setVisibility(View.VISIBLE);
                else
                    rightNav.setVisibility(View.GONE);

                if (tab > 0) {
                    leftNav.setVisibility(View.VISIBLE);
                } else {
                    leftNav.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Steps one page back, but never below 0. At page 0 it re-selects page 0 and hides the
        // left arrow. It then refreshes the pager adapter.
        leftNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (tab > 0) {
                    tab--;
                    viewPager.setCurrentItem(tab);
                } else if (tab == 0) {
                    viewPager.setCurrentItem(tab);
                }

                if (tab > 0)
                    leftNav.setVisibility(View.VISIBLE);
                else
                    leftNav.setVisibility(View.GONE);
                propertyImagePagerAdapter.notifyDataSetChanged();


            }
        });

        // Steps one page forward, capped at the last index. With 3 images and tab 1, the tap moves
        // to 2, and the right arrow hides because 2 < 2 fails. A tap at the last page leaves tab
        // unchanged.
        rightNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tab < propertyUrlsList.size() - 1) {
                    tab++;
                }

                viewPager.setCurrentItem(tab);


                if (tab < propertyUrlsList.size() - 1)
                    rightNav.setVisibility(View.VISIBLE);
                else
                    rightNav.setVisibility(View.GONE);

            }
        });
    }
    /**
     * Reads the three extras the launching screen supplies: the serialized summary, the origin tag
     * and the image URL list.
     */
    private void getValuesFromIntent()
    {
        result1 = (com.fentarex.irx.android.DataClasses.Result) getIntent().getSerializableExtra("property_details");
        comingFrom = getIntent().getStringExtra("coming_from");
        propertyUrlsList = getIntent().getStringArrayListExtra("property_url_list");
    }
    /**
     * Runs from the detail success callback, once result holds the parsed reply. It fills the text
     * views, the agent block and the favourite icon.
     */
    private void setValues() {
        if(result.getTitle()!=null) {
            textViewPropertyTitle.setText(result.getTitle().toString());
        }
        if (result.getLocation() != null)
        {
            textViewPropertyLocation.setText(result.getLocation().getName());
        }
        textViewPropertyArea.setText(result.getSuperArea());
        textViewPropertyCost.setText(result.getBudget());
        // Category and sub-category are joined with one space into a single line.
        textViewPropertyCategory.setText(result.getCategory()+" "+result.getSubCat());

        if (textViewImageTotal != null) {
            // The total is shown with a leading slash, so 5 images at page 0 read as "1" next to
            // "/5".
            textViewImageTotal.setText("/" + propertyUrlsList.size());
        }
        textViewImageSequence.setText("" + (tab + 1));

        // Listings the user owns show no agent details. Only other listings fill the agent block
        // below.
        if(comingFrom!=null&&comingFrom.equalsIgnoreCase("own_properties"))
        {

        }
        else
        {
            if (result.getAgent()!=null)
            {
                textViewAgentName.setText(result.getAgent().getContactName());
                name = result.getAgent().getContactName();
                // The company name counts as absent when it is null, empty or the literal text
                // "null". Any of these shows the generic agent label instead.
                if (result.getAgent().getCompanyName()!=null&&!result.getAgent().getCompanyName().equals("")&&!result.getAgent().getCompanyName().equals("null")) {
                    textViewAgentCompanyName.setText("" + result.getAgent().getCompanyName());
                } else {
                    textViewAgentCompanyName.setText(getString(R.string.real_estate_agent));
                }
                // name is assigned just above, and setAgentPhoto reads it for the initial.
                setAgentPhoto();
            }
        }

        // Own properties hide the agent block
        if(comingFrom!=null && comingFrom.equalsIgnoreCase("own_properties")){
            textViewAgentName.setVisibility(View.GONE);
            textViewAgentCompanyName.setVisibility(View.GONE);
            imageViewAgentPhoto.setVisibility(View.GONE);
        }
        // The favourite id is turned into text, and any value but "0" counts as favourited. 57
        // gives the filled heart, and 0 gives the outline.
        String favId = "" + result.getFavId();
        boolean interest = ((!TextUtils.isEmpty(favId) && !"0".equals(favId)) ? true : false);
        if (interest) {
            textViewFavourites.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_white_filled, 0, 0, 0);
        } else {
            textViewFavourites.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_white, 0, 0, 0);
        }



    }

    @Override
    public void onClick(View v) {
        // The agent photo, name and company all open the agent's profile. The other three ids map
        // to call, message and favourite.
        switch (v.getId()) {

            case R.id.imageView_person:
                agentClicked();
                break;
            case R.id.textView_agent_name:
                agentClicked();
                break;
            case R.id.textView_agent_company:
                agentClicked();
                break;
            case R.id.textView_call:
                // The analytics event is logged on every call tap, even if confirmDial returns
                // early because details have not loaded.
                confirmDial(context);
                AnalyticsHelper.logEvent(PropertyDetailsActivity.class.getSimpleName(), "Property", "Prop call",
                        projectID);
                break;
            case R.id.textView_message:
                imgChatClicked(result);
                break;
            case R.id.textView_favourite:
                performFavourite();
                break;

        }
    }

    /**
     * With fewer than two images there is nowhere to step, so both arrows are hidden.
     */
    private void setImages() {


        if (propertyUrlsList.size() < 2) {
            leftNav.setVisibility(View.GONE);
            rightNav.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the agent photo as a circle, or falls back to a round badge with the agent's initial.
     * Requires result's agent and name to be set, which setValues does before calling.
     */
    private void setAgentPhoto() {

        String fb_url = result.getAgent().getPhotoUrl();
        String nameChar = "";
        // The first character of the name becomes the badge text, uppercased by the drawable. An
        // empty name uses "X".
        if (name.length() > 0) {
            nameChar = name.substring(0, 1);
        } else {
            nameChar = "X";
        }

        if (!IRXUtils.isStringNullOrEmpty(fb_url)) {

            final String initial = nameChar;
            // The image is loaded through Picasso with a circle crop and a default-person
            // placeholder while it downloads.
            Picasso.with(APP.getContext()).load(fb_url).transform(new CircleTransformation())
                    .fit().centerCrop().placeholder(R.drawable.ic_person_default)
                    .into(imageViewAgentPhoto, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                            // If the photo URL fails to load, the placeholder is replaced with the
                            // same 100x100 initial badge, in a random material color.
                            TextDrawable drawable = TextDrawable.builder().beginConfig().
                                    bold().width(100).height(100).toUpperCase().endConfig().
                                    buildRound(initial, ColorGenerator.MATERIAL.getRandomColor());
                            imageViewAgentPhoto.setImageDrawable(drawable);
                        }
                    });

        } else {

            TextDrawable drawable = TextDrawable.builder().beginConfig().
                    bold().width(100).height(100).toUpperCase().endConfig().
                    buildRound(nameChar, ColorGenerator.MATERIAL.getRandomColor());
            imageViewAgentPhoto.setImageDrawable(drawable);
        }
    }

    /**
     * Asks for confirmation before dialing the agent. It does nothing until details with an agent
     * have loaded.
     */
    private void confirmDial(Context context) {

        if (result == null || result.getAgent() == null) {
            return;
        }
        SpannableString mNewTitle = new SpannableString(context.getResources().getString(R.string.confirm_string));
        // The message is the confirm text followed by the agent's contact name and a question
        // mark.
        SpannableString message = new SpannableString(context.getResources().getString(R.string.confirm_dial_message) + " " + result.getAgent().getContactName() + " ? ");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(mNewTitle);
        builder.setMessage(message);
        builder.setCancelable(true);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes dials the agent's mobile number, and No only closes the dialog. Either
                // button dismisses it.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        IRXUtils.callPhone(result.getAgent().getMobileNumber().toString(), context);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };
        builder.setPositiveButton(context.getString(R.string.PostiveDialButton), listener)
                .setNegativeButton(context.getString(R.string.NegativeNoButton), listener);
        // The dialog is kept in the shared field, which performFavourite also reuses. Its window
        // animation must be set before show.
        dialog = builder.create();

        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.show();

    }

    /**
     * The most recent confirmation dialog built by confirmDial or performFavourite.
     */
    private AlertDialog dialog;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the toolbar up arrow as a back press, then still passes the item to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(JSONObject response) {

    }

    /**
     * Toggles the listing's favourite state on the server, asking first when removing, and updates
     * the heart icon from the reply. It does nothing before details load and refuses the user's
     * own listings.
     */
    private void performFavourite() {
        boolean isFav = false;
        if (result == null) {
            return;
        }

        // The listing belongs to the signed-in user when the agent id matches APP.ID, and those
        // cannot be favourited.
        if (result.getAgent() != null && result.getAgent().getId().equalsIgnoreCase(APP.ID)) {
            showToast(R.string.my_own_posted_property, 0);
        } else {
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonResponse) {
                    if (PropertyDetailsActivity.getInstance() != null) {
                        PropertyDetailsActivity.getInstance().stopSppiner();
                    }

                    // The new state is read from response.data.fav_id, and a missing value counts
                    // as "0". A non-zero id means the listing is now a favourite.
                    String favId = jsonResponse.optJSONObject("response").optJSONObject("data").optString("fav_id", "0");
                    boolean interest = ((!TextUtils.isEmpty(favId) && !"0".equals(favId)) ? true : false);

                    // The new id is stored back on result, so the next tap sees the new state.
                    // After an add, the next tap asks to confirm removal.
                    result.setFavId(Integer.parseInt(favId));
                    if (interest) {
                        textViewFavourites.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_white_filled, 0, 0, 0);
                        AnalyticsHelper.logEvent(PropertyDetailsActivity.class.getSimpleName(), "Property",
                                "Prop Add Fav", projectID);
                    } else {
                        textViewFavourites.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_white, 0, 0, 0);
                        AnalyticsHelper.logEvent(PropertyDetailsActivity.class.getSimpleName(), "Property",
                                "Prop Remove Fav", projectID);
                    }
                    // The toast text follows the same non-zero test: "added" for a new id,
                    // "removed" for "0".
                    msg = APP.getContext().getResources().getString(R.string.added_to_fav);

                    if (!interest) {
                        msg = APP.getContext().getResources().getString(R.string.removed_from_fav);
                    }

                    Toast.makeText(APP.getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            };

            // On failure the spinner stops and an IRX dialog shows the Volley error message, if a
            // base activity instance exists.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (PropertyDetailsActivity.getInstance() != null) {
                        PropertyDetailsActivity.getInstance().stopSppiner();
                    }

                    if (IRXBaseActivity.getInstance() != null) {
                        IDialogBox dialog = new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
                    }
                }
            };

            // A favourite id other than "0" means the listing is already a favourite, so this tap
            // removes it.
            if (!IRXUtils.isStringNullOrEmpty("" + result.getFavId())) {

                if (!"0".equals("" + result.getFavId())) {
                    isFav = true;
                }
            } else {
                isFav = true;
            }

            // A removal needs confirmation. Yes sends a remove request keyed by the favourite id,
            // and No sends nothing.
            if (isFav) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.confirm_string));
                builder.setMessage(getString(R.string.property_remove_confirmation));
                final boolean wasFav = isFav;
                builder.setPositiveButton(getString(R.string.yes_string), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (PropertyDetailsActivity.getInstance() != null) {
                            PropertyDetailsActivity.getInstance().startSppiner();
                        }
                        // The request takes the current state and an id. When removing (wasFav
                        // true) the id is the favourite id, and when adding it is the property id.
                        // For example, favId 57 sends (true, "57").
                        AddToFavouriteRequest data = new AddToFavouriteRequest(wasFav, (!wasFav ? result.getId() : "" + result.getFavId()), "1");
                        IProcess.addToFavourite(listener, errorListener, data);
                    }
                }).setNegativeButton(getString(R.string.no_string), null);

                dialog = builder.create();

                dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                dialog.show();
            } else {

                // Adding needs no confirmation: the request goes straight out with isFav false and
                // the property id.
                if (getInstance() != null) {
                    getInstance().startSppiner();
                }
                AddToFavouriteRequest data = new AddToFavouriteRequest(isFav, (!isFav ? result.getId() : "" + result.getFavId()), "1");
                IProcess.addToFavourite(listener, errorListener, data);
            }
        }
    }
    /**
     * Fetches full details for result1's id and hands the parsed reply to setValues. When offline
     * it shows a retry dialog that calls this method again after a delay.
     */
    private void loadData() {
        Response.Listener<JSONObject> propertyDetailSuccessListener;
        Response.ErrorListener propertyDetailErrorListener;

        String propId = result1.getId();
        String AppId = APP.ID;
        String apptoken = APP.TOKEN;

        // The spinner starts before the network check. On the offline path it keeps running while
        // the retry dialog is shown.
        startSppiner();

        // The dialog cannot be cancelled, so Retry is the only way out. Each retry runs the same
        // check again.
        if (!IRXUtils.isNetworkAvailable()) {
            new AlertDialog.Builder(PropertyDetailsActivity.this).setTitle(
                    getString(R.string.internet_error_title))
                    .setMessage(getString(R.string.internet_error_message))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The retry delay comes from the reconnect_time string resource,
                            // parsed as milliseconds for postDelayed.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    loadData();

                                }
                            }, Integer.parseInt(getString(R.string.reconnect_time)));

                        }
                    }).show();
        } else {
            // Gson maps the whole JSON reply onto APIResponse. The listing sits at
            // response.data.result.
            propertyDetailSuccessListener = response -> {
                stopSppiner();

                APIResponse model;
                if (null != response) {
                    Gson gson = new Gson();
                    model = gson.fromJson(response.toString(), APIResponse.class);
                    // result is set here before setValues runs, so the views and all later actions
                    // read the server copy, not the intent summary.
                    result = model.getResponse().getData().getResult();
                    projectID = result1.getSysId().toString();
                    setValues();

                }
            };
            // On a failed request the spinner stops and the views keep their layout defaults.
            propertyDetailErrorListener = error -> stopSppiner();
            startSppiner();
            IProcess.getPropertyDetailByPropId(propertyDetailSuccessListener, propertyDetailErrorListener, propId);
        }
    }
    /**
     * Opens the agent's profile screen. It does nothing until details with an agent have loaded.
     */
    private void agentClicked() {
        if (result == null || result.getAgent() == null) {
            return;
        }
        // The agent id is also stored in the app-wide APP.OTHER_ID, besides being sent as the "ID"
        // extra.
        APP.OTHER_ID = result.getAgent().getId();
        String contactName = result.getAgent().getContactName();
        // String concatenation turns a missing company name into the text "null". setValues treats
        // that text the same as an absent name.
        String companyName = "" + result.getAgent().getCompanyName();
        Intent intent = new Intent(this, ProfileFragment.class);
        intent.putExtra("ID", APP.OTHER_ID);
        intent.putExtra("contact_name", contactName);
        intent.putExtra("company_name", companyName);
        startActivity(intent);
    }
    /**
     * Opens the message-share dialog, prefilled with this listing and addressed to its agent. It
     * does nothing without loaded details and an agent.
     */
    public void imgChatClicked(Result result) {
        if (result == null || result.getAgent() == null) {
            return;
        }

        AnalyticsHelper.logEvent(PropertyDetailsActivity.class.getSimpleName(), "Property", "Prop chat", projectID);
        FragmentManager fm = getSupportFragmentManager();
        IrxMsgShareDialogFragment msgShareDialogFragment = new IrxMsgShareDialogFragment();
        Bundle bundleProperty = new Bundle();

        bundleProperty.putString("from", "from_list_share_property");
        // The share dialog reads its mode from "from" and the prefilled message from the
        // parcelable "shared_message".
        bundleProperty.putParcelable("shared_message", getSharePropertyReqModel(result));
        msgShareDialogFragment.setArguments((bundleProperty));
        msgShareDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppBaseThemeHololight);
        msgShareDialogFragment.show(fm, "MsgShareFragment");
    }

    /**
     * Copies the listing and agent fields into a share request, sent from the signed-in user to
     * the agent. The caller must have checked that result has an agent.
     */
    private ShareMsgReq getSharePropertyReqModel(Result result) {

        ShareMsgReq req = new ShareMsgReq();

        String agentId = result.getAgent().getId();
        String agentName = result.getAgent().getContactName();
        // A missing project or location becomes an empty string. The other fields are copied as
        // they are.
        String projectName = result.getProject() != null ? result.getProject().getName() : "";
        String locationName = result.getLocation() != null ? result.getLocation().getName() : "";
        String buyRentType = result.getType();
        String bedroom = result.getBedroom();
        String category = result.getCategory();
        String subCat = result.getSubCat();
        String budget = result.getBudget();
        String propId = result.getId();
        String propTitle = result.getTitle();

        req.toId = agentId;
        req.toName = agentName;
        req.toType = "Agent";
        req.fromName = APP.NAME;
        req.fromCompany = APP.COMPANY;
        req.projectName = projectName;
        req.locationName = locationName;
        req.buyRent = buyRentType;
        req.category = category;
        req.subCat = subCat;
        req.bedroom = bedroom;
        req.budget = budget;
        req.sharedId = propId;
        req.sharedType = "Property";
        req.sharedName = propTitle;
        return req;
    }
}
