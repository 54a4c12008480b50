/*
 * Binds pending invitation records from a JSON array into list rows, each showing the requester's
 * picture, title, request time and accept and reject buttons. getView recycles rows through
 * IrxPendingInvitationViewHolder, fills them with setValues, and reattaches click listeners bound
 * to that row's record. Accept and reject send the same request with status "A" or "R" through
 * IProcess and show the base activity spinner; on reply they toast the server message and refresh
 * IrxPendingInvitationFragment. Paging moves the shared PENDING_INVITATION search start forward by
 * 15 before each fetch, and onResponse hands the reply on to the inherited handler.
 */
package com.fentarex.irx.android.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.text.Html;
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
import com.fentarex.irx.android.agent.gui.ProfileFragment;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.common.gui.IrxPendingInvitationFragment;
import com.fentarex.irx.android.data.AppData;
import com.fentarex.irx.android.groups.gui.CreateGroup;
import com.fentarex.irx.android.helper.ImageLoader;
import com.fentarex.irx.android.request.PendingInvitationAcceptRejectRequest;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.IDialogBox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IrxPendingInvitationAdapter extends IRecordAdapter{

    private static final String TAG = IrxPendingInvitationAdapter.class.getSimpleName();

    //VARIABLES
    private Context mContext;
    /**
     * Defaults to an empty string unless set by the three-argument constructor or setParentID; it
     * is exposed through getParentID.
     */
    private String parentID = "";

    //CONSTRUCTORS
    public IrxPendingInvitationAdapter(Context context, JSONArray mData) {
        super(context, mData);
        mContext = context;
    }

    public IrxPendingInvitationAdapter(Context context, JSONArray mData, String parentID) {
        super(context, mData);
        this.parentID = parentID;
        mContext = context;
    }

    /**
     * Starts with an empty JSONArray, so rows arrive only through later loads.
     */
    public IrxPendingInvitationAdapter(final Context context) {
        this(context, new JSONArray());
        mContext = context;
    }

    //GETTERS/SETTERS

    public String getParentID() {
        return parentID;
    }
    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    // ------> custom view holder begin
    public class IrxPendingInvitationViewHolder {

        //FIELDS
        public  TextView     txvTitle;
        public  TextView     txvDate;
        public  ImageView     ivProfilePic;
        public TextView txvAcceptInvitation;
        public TextView ivRejecttInvitation;
        public  CardView            cvPendingInvitationContainer;


        /**
         * ID and record are overwritten by each setValues call, so after recycling they describe
         * the row currently shown.
         */
        public String        ID;
        public JSONObject   record;

        /**
         * Each holder builds its own ImageLoader from the row view's context when the row is first
         * inflated.
         */
        private ImageLoader imageLoader ;
        Context mContext;

        //CONSTRUCTORS
        private IrxPendingInvitationViewHolder(View v) {
            //SET VIEW HOLDER
            txvTitle = (TextView) v.findViewById(R.id.txv_title);
            txvDate = (TextView) v.findViewById(R.id.txv_date);
            ivProfilePic = (ImageView) v.findViewById(R.id.iv_profile_pic);
            txvAcceptInvitation = (TextView) v.findViewById(R.id.txv_accept);
            ivRejecttInvitation = (TextView) v.findViewById(R.id.txv_reject);
            cvPendingInvitationContainer = (CardView) v.findViewById(R.id.card_view);

            imageLoader = new ImageLoader(v.getContext());
        }

        /**
         * A null record is ignored, which leaves the previous row's text and image on a recycled
         * view.
         */
        public void setValues(JSONObject record, final Context context) {
            if (record!=null) {
                mContext = context;
                this.record = record;

                // The title may hold HTML markup, so it is rendered with Html.fromHtml rather than
                // shown raw.
                String title= record.optString("title", "");
                System.out.println("titleno"+title);
                String requestedTime= record.optString("requested_time", "");
                txvTitle.setText(Html.fromHtml(title));
                txvDate.setText(requestedTime);

                // optString with a default turns a missing id into an empty string instead of
                // throwing.
                ID = record.optString("id", "");

                String fb_url = record.optString("photo_url", "");
                // The placeholder letter comes from the title with its markup stripped, and falls
                // back to "X" when that is empty; for example, a title of "<b>Sales</b>" gives
                // "Sales" and the letter "S".
                String imagtitle= Html.fromHtml(title).toString();
                String s = "X";
                if (imagtitle.length() > 0)
                    s = imagtitle.substring(0, 1);

                    imageLoader.displayImage(fb_url, ivProfilePic, s,
                            1, 100,ImageView.ScaleType.FIT_CENTER);
            }
        }
    }// end custom view holder --------->


    /**
     * The paging check runs before the row is bound, so scrolling near the end starts the next
     * fetch through loadMoreData while this row still renders from the current list.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;
        IrxPendingInvitationViewHolder viewHolder;

        //system call getview() requires a view instance
        v = convertView;

        //check if should load more data
        if(shouldLoadMoreData(position)) {
            loadMoreData();
        }

        //LOAD VIEW OR RECYCLED VIEW
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the row's layout params are not resolved against
            // the list.
            v = vi.inflate(R.layout.irx_row_pending_invitatin, null);

            //SET VIEW HOLDER
            viewHolder = new IrxPendingInvitationViewHolder(v);
            // The holder is stored as the view's tag, so a recycled convertView reuses its
            // looked-up child views instead of calling findViewById again.
            v.setTag(viewHolder);
        } else {
            viewHolder = (IrxPendingInvitationViewHolder) v.getTag();
        }

        // optJSONObject returns null for a position past the end or for an entry that is not an
        // object; in that case the view is returned without being rebound and without new
        // listeners.
        final JSONObject record = getList().optJSONObject(position);

        if (record != null) {
            // group_id feeds the group dialog, while the accept and reject requests below read
            // grp_id, member_id and type from the same record.
            final String groupId = record.optString("group_id");
            final String requestedById = record.optString("requested_by");

            viewHolder.setValues(record, mContext);
            // Listeners are set on every bind and replace the ones left from the row's previous
            // use, so each click acts on this position's record.
            viewHolder.ivProfilePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, ProfileFragment.class);
                    intent.putExtra("ID", requestedById);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when mContext is not an
                    // Activity context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);

                }
            });



            viewHolder.cvPendingInvitationContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CreateGroup creategroup = new CreateGroup();
                    creategroup.groupId = groupId;
                    // style 0 is the normal dialog style
                    creategroup.setStyle(0, R.style.AppBaseThemeHololight);
                    // The dialog is shown through the fragment manager of the
                    // IrxPendingInvitationFragment singleton, so that fragment must exist when the
                    // card is tapped.
                    creategroup.show(IrxPendingInvitationFragment.getInstance().getFragmentManager(), "");

                }
            });


            viewHolder.txvAcceptInvitation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // On success the spinner is stopped, the message found under response.data in
                    // the reply is shown as a toast, and refresh is called on the pending
                    // invitation fragment.
                    Response.Listener<JSONObject> l = new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject o) {
                            if (IRXBaseActivity.getInstance() != null) {
                                IRXBaseActivity.getInstance().stopSppiner();
                            }

                            JSONObject data= o.optJSONObject("response").optJSONObject("data");
                            Toast.makeText(APP.getContext(), data.optString("message"), Toast.LENGTH_SHORT).show();

                            IrxPendingInvitationFragment.getInstance().refresh();

                        }

                    };
                    // On failure the spinner is stopped, a generic toast appears, and the Volley
                    // error message is shown in an IDialogBox on the base activity.
                    com.android.volley.Response.ErrorListener e = new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            if (IRXBaseActivity.getInstance() != null) {
                                IRXBaseActivity.getInstance().stopSppiner();
                            }

                            Toast.makeText(APP.getContext(), "Some error occurred", Toast.LENGTH_SHORT).show();
                            new IDialogBox(IRXBaseActivity.getInstance(), "IRX", arg0.getMessage());
                        }
                    };


                    PendingInvitationAcceptRejectRequest req = new PendingInvitationAcceptRejectRequest();
                    // Status "A" marks acceptance; the reject handler below builds the same
                    // request with "R".
                    req.status = "A";
                    req.memberId = record.optString("member_id");
                    req.type = record.optString("type");
                    req.groupId = record.optString("grp_id");

                    // The spinner is started after the request is queued, and the listeners above
                    // stop it only if the base activity instance still exists.
                    IProcess.acceptRejectInvitation(l, e, req);
                    if (IRXBaseActivity.getInstance() != null) {
                        IRXBaseActivity.getInstance().startSppiner();
                    }


                }
            });

            // This mirrors the accept handler and differs only in the status it sends.
            viewHolder.ivRejecttInvitation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Response.Listener<JSONObject> l = new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject o) {
                            if (IRXBaseActivity.getInstance() != null) {
                                IRXBaseActivity.getInstance().stopSppiner();
                            }

                            JSONObject data= o.optJSONObject("response").optJSONObject("data");
                            Toast.makeText(APP.getContext(), data.optString("message"), Toast.LENGTH_SHORT).show();
                            IrxPendingInvitationFragment.getInstance().refresh();

                        }

                    };
                    Response.ErrorListener e = new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            if (IRXBaseActivity.getInstance() != null) {
                                IRXBaseActivity.getInstance().stopSppiner();
                            }

                            Toast.makeText(APP.getContext(), "Some error occurred", Toast.LENGTH_SHORT).show();
                            new IDialogBox(IRXBaseActivity.getInstance(), "IRX", arg0.getMessage());
                        }
                    };

                    PendingInvitationAcceptRejectRequest req = new PendingInvitationAcceptRejectRequest();
                    req.status = "R";
                    req.memberId = record.optString("member_id");
                    req.type = record.optString("type");
                    req.groupId = record.optString("grp_id");

                    IProcess.acceptRejectInvitation(l, e, req);
                    if (IRXBaseActivity.getInstance() != null) {
                        IRXBaseActivity.getInstance().startSppiner();
                    }
                }
            });
        }

        return v;
    }

    @Override
    public void loadMoreData() {
        // The progress view is shown only when the inherited getProgressBar supplies one.
        if(getProgressBar()!=null) {
            getProgressBar().setVisibility(View.VISIBLE);
        }

        // The adapter is marked as loading before the request goes out.
        setLoading(true);
        //prepare search params
        final Search    search = AppData.getSearch(APP.MODULE.PENDING_INVITATION.name());
        // The start offset moves by 15 on each call and is written back to AppData, so later
        // requests see the advanced value; for example, a stored start of 15 becomes 30.
        search.setStart(search.getStart() + 15);
        AppData.setSearch(APP.MODULE.PENDING_INVITATION.name(), search);

        //send request to server
        IProcess.getPendingInvitationList(this, this);
    }


    /**
     * Reads response.data.paginator from the reply and prints a JSONException if any level is
     * missing, then passes the full reply to the superclass handler whether or not that parsing
     * succeeded.
     */
    @Override
    public void onResponse(JSONObject o) {
        JSONObject paginator;
        try {
            paginator = o.getJSONObject("response").getJSONObject("data");
            paginator= paginator.getJSONObject("paginator");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.onResponse(o);
    }

}
