/*
 * Builds the form for posting a new property or saving an edited one. onCreateView fills the
 * pickers and fields from one of three sources: a passed Result, the server record of the property
 * being edited, or the app's current city. post() then validates the form and sends a
 * PostPropertyRequest. Its listener reads the new id (or keeps propertyId when editing), shows a
 * toast, hands the id and cover URL to MultipleMediaAdd and finishes the host. Both network paths
 * share the host's spinner, and their errors come back through onErrorResponse. getInstance and
 * the two photo setters let code outside the fragment supply the chosen picture.
 */
package com.fentarex.irx.android.common.gui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fentarex.irx.android.DataClasses.Property_Details_Activity_Data.Result;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.MultipleMediaAdd;
import com.fentarex.irx.android.activity.ProfilePictureActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.request.PostPropertyRequest;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.IDialogBox;
import com.fentarex.irx.android.widget.OnSingleClickListener;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * Tab 0 of AddPropertyOrRequirementActivity: the form that posts a new property or saves an edited
 * one, then opens MultipleMediaAdd for more photos.
 */
public class IrxPostPropertyFragment extends Fragment implements Response.ErrorListener {

    /**
     * Set on every onCreateView, so it points at the fragment whose view was created last. It is
     * never cleared here, and it is null until a view exists.
     */
    private static IrxPostPropertyFragment instance;

    /**
     * True only when the EDIT_FLAG argument equals "true", ignoring case. An edit also needs a
     * non-empty propertyId before the form is loaded or saved as an edit.
     */
    private boolean editFlag;
    private String propertyId = "";
    /**
     * Prefill data from the DATA argument. When non-null it wins over loading an edited property
     * in onCreateView.
     */
    private Result result;
    /**
     * Cover photo URL that goes into the request and on to MultipleMediaAdd. It is kept as ""
     * rather than null.
     */
    private String imageURL = "";
    /** The area is kept in the unit it was posted in; a new property's is in Sq. Ft. */
    private String sizeUnit = "0";

    /**
     * Holds the city, location or project, category and sub-category fields. It is built in
     * onCreateView, so setObject, loadProperty and post all need the view to exist first.
     */
    private PostFormPickers pickers;
    private ImageView propertyImage;
    private RadioButton rent;
    private EditText bedroom, budget, superArea;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them. Values
     * go through the arguments set by newInstance instead.
     */
    public IrxPostPropertyFragment() {
    }

    public static IrxPostPropertyFragment getInstance() {
        return instance;
    }

    /**
     * Edit form: editFlag "true" loads the property and saves it back under propertyId.
     */
    public static IrxPostPropertyFragment newInstance(String comingFrom, String editFlag, String propertyId) {
        IrxPostPropertyFragment f = new IrxPostPropertyFragment();
        Bundle args = new Bundle();
        args.putString("COMING_FROM", comingFrom);
        args.putString("EDIT_FLAG", editFlag);
        args.putString("PROPERTY_ID", propertyId);
        // The values travel in the arguments Bundle, so they survive recreation; onCreate reads
        // them back.
        f.setArguments(args);
        return f;
    }

    /**
     * New property prefilled from a Result, e.g. the attributes found in a video ("VIDEO_ADD").
     */
    public static IrxPostPropertyFragment newInstance(String comingFrom, String editFlag, Result result) {
        IrxPostPropertyFragment f = new IrxPostPropertyFragment();
        Bundle args = new Bundle();
        args.putString("COMING_FROM", comingFrom);
        args.putString("EDIT_FLAG", editFlag);
        // Result must be Serializable to go into the Bundle; onCreate casts it back from the same
        // key.
        args.putSerializable("DATA", result);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host has no menu of its own; its menu_done item comes from here.
        setHasOptionsMenu(true);
        // Arguments are null when the bare constructor was used. The fields then keep their
        // defaults: no edit, empty id and no Result.
        Bundle args = getArguments();
        if (args != null) {
            editFlag = "true".equalsIgnoreCase(args.getString("EDIT_FLAG"));
            // Bundle.getString with a default returns "" for a missing key or a null value, as
            // happens on the Result constructor, so propertyId is never null from here.
            propertyId = args.getString("PROPERTY_ID", "");
            result = (Result) args.getSerializable("DATA");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the done item to the host's menu. It only appears because onCreate called
        // setHasOptionsMenu.
        inflater.inflate(R.menu.irx_post_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recorded before any field is bound, so a setter called this early finds the views still
        // null; setPropertyImageBitmap checks for that.
        instance = this;
        View rv = inflater.inflate(R.layout.fragment_post_property, container, false);
        propertyImage = (ImageView) rv.findViewById(R.id.iv_property_image);
        rent = (RadioButton) rv.findViewById(R.id.rb_rent);
        bedroom = (EditText) rv.findViewById(R.id.edt_bedroom);
        budget = (EditText) rv.findViewById(R.id.edt_budget);
        superArea = (EditText) rv.findViewById(R.id.edt_super_area);
        // Commercial ("2") property has no bedrooms.
        pickers = new PostFormPickers(this, rv,
                categoryId -> bedroom.setVisibility("2".equals(categoryId) ? View.GONE : View.VISIBLE));

        // A tap sets ProfilePictureActivity's static COMING_FROM to FROM_POST_PROPERTY before the
        // start, so the mark is already in place when that screen opens.
        propertyImage.setOnClickListener(OnSingleClickListener.wrap(v -> {
            ProfilePictureActivity.COMING_FROM = ProfilePictureActivity.FROM_POST_PROPERTY;
            startActivity(new Intent(getActivity(), ProfilePictureActivity.class));
        }));

        // Order of choice: a prefill Result first, then an edit with an id (filled later by the
        // network answer), else a blank form on APP.CITY_ID and APP.CITY_NAME.
        if (result != null) {
            setObject(result);
        } else if (editFlag && !TextUtils.isEmpty(propertyId)) {
            loadProperty();
        } else {
            pickers.setCity(APP.CITY_ID, APP.CITY_NAME);
        }
        return rv;
    }

    public void setPropertyImageBitmap(Bitmap bm) {
        // Does nothing before onCreateView or with a null bitmap, so such a photo is dropped
        // without an error.
        if (propertyImage != null && bm != null) {
            propertyImage.setImageBitmap(bm);
        }
    }

    public void setPropertyImageUsingUrl(String url) {
        // Only the URL is stored; the preview keeps whatever setPropertyImageBitmap last showed. A
        // null URL becomes "", so neither the request nor the intent carries null.
        imageURL = url == null ? "" : url;
    }

    /**
     * Fills the form from the Result. The city is always set. The location is set only with a
     * non-empty id, passed with an empty project id. The category is set only when IRXUtils finds
     * it available. The sub-category is set as given. Super area and unit are not read here, so
     * the unit stays "0".
     */
    private void setObject(Result r) {
        pickers.setCity(r.getCityId(), r.getCityName());
        if (r.getLocation() != null && !TextUtils.isEmpty(r.getLocation().getId())) {
            pickers.setLocation("", r.getLocation().getId(), r.getLocation().getName());
        }
        if (!IRXUtils.isStringNullOrEmptyOrUnavailable(r.getCategory())) {
            pickers.setCategory(r.getCategory());
        }
        pickers.setSubCategory(r.getSubCat());
        // Rent is checked only when the type matches the rent string, ignoring case. Any other
        // type, including null, leaves it unchecked.
        rent.setChecked(getString(R.string.rent).equalsIgnoreCase(r.getType()));
        bedroom.setText(text(r.getBedroom()));
        budget.setText(text(r.getBudget()));
    }

    private static String text(String s) {
        // Null, empty and whatever IRXUtils counts as unavailable all become "", so the field is
        // left blank for those values.
        return IRXUtils.isStringNullOrEmptyOrUnavailable(s) ? "" : s;
    }

    /**
     * Fills the form from the stored property (response.data.result, a property record).
     */
    private void loadProperty() {
        ((IRXBaseActivity) getActivity()).startSppiner();
        // The answer arrives asynchronously. This fragment is passed as the error listener, so
        // failures reach onErrorResponse instead of this callback.
        IProcess.editProperty(o -> {
            stopSpinner();
            // Walks response.data.result with opt calls, so a missing level yields null and the
            // form keeps its state instead of throwing.
            JSONObject data = o.optJSONObject("response") == null ? null : o.optJSONObject("response").optJSONObject("data");
            JSONObject record = data == null ? null : data.optJSONObject("result");
            // The spinner is stopped first in every case. isAdded then protects getString and the
            // view writes below once the fragment has left its activity.
            if (record == null || !isAdded()) {
                return;
            }
            JSONObject cityNode = record.optJSONObject("city");
            if (cityNode != null) {
                pickers.setCity(cityNode.optString("id"), cityNode.optString("name"));
            }
            JSONObject projectNode = record.optJSONObject("project");
            JSONObject locationNode = record.optJSONObject("location");
            // A project with a usable id wins over a location. setLocation takes the project id
            // with an empty locality id, or an empty project id with the locality id.
            if (projectNode != null && !IRXUtils.isStringNullOrEmptyOrUnavailable(projectNode.optString("id"))) {
                pickers.setLocation(projectNode.optString("id"), "", projectNode.optString("name"));
            } else if (locationNode != null && !IRXUtils.isStringNullOrEmptyOrUnavailable(locationNode.optString("id"))) {
                pickers.setLocation("", locationNode.optString("id"), locationNode.optString("name"));
            }
            // optString returns "" for a missing key, so category and sub-category are always set
            // here, unlike in setObject.
            pickers.setCategory(record.optString("category"));
            pickers.setSubCategory(record.optString("sub_cat"));
            rent.setChecked(getString(R.string.rent).equalsIgnoreCase(record.optString("type")));
            bedroom.setText(text(record.optString("bedroom")));
            budget.setText(text(record.optString("budget")));
            superArea.setText(text(record.optString("super_area")));
            // Only a real unit replaces the default "0", so a later save keeps the unit the area
            // was stored in.
            if (!IRXUtils.isStringNullOrEmptyOrUnavailable(record.optString("size_unit_id"))) {
                sizeUnit = record.optString("size_unit_id");
            }
            if (!IRXUtils.isStringNullOrEmptyOrUnavailable(record.optString("photo_url"))) {
                // imageURL is set before the load, so saving without a new photo resends the
                // stored one. Picasso scales the picture to fit within 600 by 600 pixels.
                imageURL = record.optString("photo_url");
                Picasso.with(APP.getContext()).load(imageURL).resize(600, 600).centerInside().into(propertyImage);
            }
        }, this, propertyId);
    }

    /**
     * Validates the form, then posts the property (or saves the edit). Called from the host's
     * menu_done.
     */
    public void post() {
        // Checks run in order and stop at the first failure: pickers, then budget, then super
        // area. Each failing field gets an error and the focus, so only one problem is shown at a
        // time.
        if (!pickers.validate()) {
            return;
        }
        // Trimmed, so a value of only spaces counts as empty.
        if (TextUtils.isEmpty(budget.getText().toString().trim())) {
            budget.setError("Please enter budget.");
            budget.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(superArea.getText().toString().trim())) {
            superArea.setError("Please enter super area.");
            superArea.requestFocus();
            return;
        }
        PostPropertyRequest req = new PostPropertyRequest();
        req.cityId = pickers.getCityId();
        req.locationId = pickers.getLocalityId();
        req.projectId = pickers.getProjectId();
        req.projectName = pickers.getProjectName();
        req.category = pickers.getCategoryId();
        req.subCat = pickers.getSubCategoryId();
        // Type codes as in the filters: 2 sell, 3 rent.
        req.type = rent.isChecked() ? "3" : "2";
        req.budget = budget.getText().toString().trim();
        // A hidden bedroom field (commercial category) sends "" even if it still holds text typed
        // before the category changed.
        req.bedroom = bedroom.getVisibility() == View.VISIBLE ? bedroom.getText().toString().trim() : "";
        req.superArea = superArea.getText().toString().trim();
        // Rupees, and Sq. Ft (the first unit of the filters) unless the edited one had another.
        req.priceUnit = "0";
        // "0" for a new property or one prefilled from a Result; for an edit, the stored
        // size_unit_id read in loadProperty.
        req.sizeUnit = sizeUnit;
        req.imageURL = imageURL;

        // Computed once and captured by the listener, so the answer is read as the same kind of
        // request that was sent. An edit flag with an empty id posts as new.
        final boolean edit = editFlag && !TextUtils.isEmpty(propertyId);
        Response.Listener<NetworkResponse> listener = response -> {
            stopSpinner();
            // For an edit the id is the known propertyId. For a new post it is parsed from the raw
            // body, decoded in the charset named by the headers: "id" is tried first, then
            // "property_id". For example, a body of {"property_id":"77"} gives optString("id",
            // "77"), which is "77".
            String id = propertyId;
            if (!edit) {
                try {
                    JSONObject data = new JSONObject(new String(response.data, HttpHeaderParser.parseCharset(response.headers)));
                    id = data.optString("id", data.optString("property_id"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Checked after parsing and before any UI work, because getActivity is null once the
            // fragment is detached.
            if (!isAdded()) {
                return;
            }
            Toast.makeText(getActivity(), edit ? R.string.property_updated : R.string.property_posted, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(getActivity(), MultipleMediaAdd.class);
            intent.putExtra("property_id", id);
            intent.putExtra("property_cover_url", imageURL);
            // The media screen is told the mode as "1" for an edit and "0" for a new post.
            intent.putExtra("edit_flag", edit ? "1" : "0");
            startActivity(intent);
            // Finishing the host means the form is not shown again when the media screen closes.
            getActivity().finish();
        };
        ((IRXBaseActivity) getActivity()).startSppiner();
        if (edit) {
            // An edit is sent with propertyId; a new post sends no id and relies on the one
            // returned in the body.
            IProcess.postPropertyForEdit(null, listener, this, req, propertyId);
        } else {
            IProcess.postProperty(listener, this, req);
        }
    }

    private void stopSpinner() {
        // A late answer can arrive after detach, when getActivity is null; nothing is stopped
        // then.
        if (getActivity() != null) {
            ((IRXBaseActivity) getActivity()).stopSppiner();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        stopSpinner();
        if (getActivity() != null) {
            // Shows the Volley error's message in a dialog titled IRX, but only while an activity
            // is still attached.
            new IDialogBox(getActivity(), "IRX", error.getMessage());
        }
    }
}
