/*
 * A ListView-style adapter for trending groups that turns each JSON group record into a row with
 * name, member count, owner, city, image and an APPLY button. Rows reuse their inflated view
 * through a holder stored in the view's tag. When a group's joinStatus is empty, tapping APPLY
 * sends IProcess.trendingApply with the group id. On a "success" status the row switches to
 * Applied and the record's joinStatus is set to "P". Paging moves the shared TRENDINGGROUP search
 * in AppData forward by 15 and requests the next page with this adapter as its listener.
 */
package com.fentarex.irx.android.groups.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.IRecordAdapter;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.helper.ImageLoader;
import com.fentarex.irx.android.utils.IRXUtils;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.IDialogBox;
import com.fentarex.utils.ICPLUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendingGroupAdapter extends IRecordAdapter {
    @SuppressWarnings("unused")
    private static final String TAG = TrendingGroupAdapter.class.getSimpleName();
    public String groupid="";
    public ImageLoader imageLoader;

    private Context mContext;

    public TrendingGroupAdapter(Context context, JSONArray mData) {
        super(context, mData);
        mContext=context;
        // The ImageLoader is created once for each adapter, from the context passed in.
        imageLoader = new ImageLoader(context);
    }

    /**
     * Starts with an empty JSONArray, so the list is filled by later loads.
     */
    public TrendingGroupAdapter(Context context) {
        this(context, new JSONArray());
        mContext=context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Paging is checked before the row is built, so scrolling near the end asks for the next
        // page.
        if (shouldLoadMoreData(position)) {
            loadMoreData();
        }
        TrendingGroupViewHolder viewHolder;
        // A new view is inflated only when there is none to recycle, and its holder is kept in the
        // tag so reused views skip the findViewById lookups.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.irx_trending_groups_list, null);
            viewHolder = new TrendingGroupViewHolder(v);
            v.setTag(viewHolder);
        } else {
            viewHolder = (TrendingGroupViewHolder) v.getTag();
        }
        // A final copy is needed so the anonymous response listener can update this row's button.
        final TrendingGroupViewHolder holder=viewHolder;


        final JSONObject record = getList().optJSONObject(position);
        if (record != null) {
            viewHolder.setValues(record, mContext);

        }
        // The click listener is attached only when setValues found an empty joinStatus for this
        // record.
        if (viewHolder.applystatus.equals("")) {

            viewHolder.trendingapply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The status is read again at click time, so once a success has stored "P" a
                    // second tap sends nothing.
                    if (TextUtils.isEmpty(record.optString("joinStatus", ""))) {
                        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject o) {

                                try {
                                    // The reply must contain a "response" object, and its status
                                    // is compared to "success" ignoring case. The message under
                                    // data is shown whatever the status, and any parse failure is
                                    // printed with no toast.
                                    JSONObject res=o.getJSONObject("response");
                                    if (res.optString("status","").equalsIgnoreCase("success")){
                                        holder.trendingapply.setText("Applied");
                                        holder.trendingapply.setTextColor(TrendingGroupAdapter.this.getContext().getResources().getColor(R.color.irx_green));
                                        holder.trendingapply.setBackground(null);
                                       // Stored as "P", so a rebind of this record shows the
                                       // pending label and disables clicks like a pending group.
                                       IRXUtils.putOpt(record,"joinStatus","P");
                                    }

                                    String msg=res.getJSONObject("data").optString("message");
                                    Toast.makeText(APP.getContext(), msg, Toast.LENGTH_SHORT).show();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        };
                        Response.ErrorListener errorListener = new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError arg0) {
                                // The error dialog is shown only when a base activity instance
                                // exists to host it.
                                if (IRXBaseActivity.getInstance() != null) {
                                    new IDialogBox(IRXBaseActivity.getInstance(), "IRX", arg0.getMessage());
                                }

                            }
                        };
                        // Sends the group's "id", or an empty string when the record has none.
                        IProcess.trendingApply(listener, errorListener, record.optString("id",""));
                }

            	}
            });
        }

        return v;
    }


	public class TrendingGroupViewHolder {

    public JSONObject record;
    private TextView groupname;
    private TextView locationName,groupOwner,trendingapply,count_tv;
    private ImageView groupimage;
    public String applystatus;
	public TrendingGroupViewHolder(View V){
        groupname = (TextView) V.findViewById(R.id.group_name);
        locationName = (TextView) V.findViewById(R.id.location_name);
        groupOwner = (TextView) V.findViewById(R.id.owner_name);
        trendingapply = (TextView) V.findViewById(R.id.apply_tv);
        count_tv= (TextView) V.findViewById(R.id.count_tv);
        groupimage= (ImageView)V.findViewById(R.id.imgFB);

    }

    /**
     * Writes the adapter's mContext field and stores the status in applystatus, which getView
     * reads to decide whether to attach the APPLY listener.
     */
    public void setValues(JSONObject record, Context context) {
        if (record != null) {
            mContext = context;
            this.record = record;
            String name=record.optString("name", "");
            groupname.setText(name);
            String memberCount=record.optString("memberCount","");
            // memberCount is shown as its raw string, or as empty text when the key is absent.
            count_tv.setText( memberCount);

            applystatus=record.optString("joinStatus", "");

            // "" gives a clickable APPLY, while "P" (Applied), "R" (Rejected) and "A" (Member)
            // each make the button non-clickable. Any other value leaves the button as the last
            // binding of this view set it.
            if (applystatus.equals("")) {
                trendingapply.setText("APPLY");
                trendingapply.setTextColor(getContext().getResources().getColor(R.color.irx_white));
                trendingapply.setBackground(getContext().getResources().getDrawable(R.drawable.irx_selector_bg_blue_btn));

                trendingapply.setClickable(true);
            } else if (applystatus.equals("P")) {
                trendingapply.setText("Applied");
                trendingapply.setTextColor(getContext().getResources().getColor(R.color.irx_green));
                trendingapply.setBackground(null);
                trendingapply.setClickable(false);

            } else if (applystatus.equals("R")) {
                trendingapply.setText("Rejected");
                trendingapply.setTextColor(getContext().getResources().getColor(R.color.irx_green));
                trendingapply.setBackground(null);
                trendingapply.setClickable(false);
            } else if (applystatus.equals("A")) {
                trendingapply.setText("Member");
                trendingapply.setTextColor(getContext().getResources().getColor(R.color.irx_green));
                trendingapply.setBackground(null);
                trendingapply.setClickable(false);
            }


            String trendingGroupId=record.optString("photo_url","");

            if (record!=null || !ICPLUtils.isAny(record.optString("photo_url", "") )){
                String nameChar = "X";
                if (name.length() > 0) {
                    nameChar=name.substring(0, 1);
                }
                String trendingImage =record.optString("photo_url","");
                // With a photo URL, Picasso loads a 600x600 image over a default placeholder and
                // falls back to the center-cropped default on error. Without one, the default
                // image is set at once.
                if (!IRXUtils.isStringNullOrEmpty(trendingImage)) {
                    Picasso.with(APP.getContext()).load(record.optString("photo_url", "")).resize(600,600).placeholder(R.drawable.ic_groupsquare_default).into(groupimage, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            groupimage.setImageResource(R.drawable.ic_groupsquare_default);
                            groupimage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        }
                    });
                }else {
                    groupimage.setImageResource(R.drawable.ic_groupsquare_default);
                    groupimage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

            }

            JSONObject jsonobjectowner=null;

            try {
                // getJSONObject throws when "owner" is missing or is not an object. The catch
                // leaves it null, and the owner text is then not written.
                jsonobjectowner =  record.getJSONObject("owner");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (jsonobjectowner!=null && !TextUtils.isEmpty(jsonobjectowner.optString("contact_name", ""))) {
                groupOwner.setText(jsonobjectowner.optString("contact_name"));
            }
            JSONObject city=null;

            try {
                // The city works the same way, and locationName is written only for a non-empty
                // city name.
                city =  record.getJSONObject("city");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (city!=null && !TextUtils.isEmpty(city.optString("name", ""))){
                locationName.setText(city.optString("name", ""));
            }

        }


    }

}


    @Override
    public void loadMoreData() {
        if (getProgressBar() != null) {
            getProgressBar().setVisibility(View.VISIBLE);
        }
        setLoading(true);
        Search search = AppData.getSearch(APP.MODULE.TRENDINGGROUP.name());

        // One page is 15 records, so an offset of 15 becomes 30 and the updated search is stored
        // back before the request is sent.
        search.setStart(search.getStart() + 15);

        AppData.setSearch(APP.MODULE.TRENDINGGROUP.name(), search);
        IProcess.trendinglist_List_(this, this);
    }

    @Override
    public void onResponse(JSONObject o) {
        super.onResponse(o);
    }
}
