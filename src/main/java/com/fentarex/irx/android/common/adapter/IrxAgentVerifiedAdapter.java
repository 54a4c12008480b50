/*
 * Shows a list of VerifiedModel entries, one row per entry with an icon and a text. getView reuses
 * rows through a ViewHolder kept in the view's tag. It picks the icon from the entry's key and
 * always sets the text to the entry's value.
 */
package com.fentarex.irx.android.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.common.bean.VerifiedModel;

import java.util.ArrayList;

public class IrxAgentVerifiedAdapter extends BaseAdapter{

    LayoutInflater layoutInflater;
    private Context mContext;
    private ArrayList<VerifiedModel> items;

    Context context;
    String[] data;


    /**
     * Keeps a reference to the given list rather than a copy, so later changes to it appear after
     * notifyDataSetChanged.
     */
    public IrxAgentVerifiedAdapter(Context mContext, ArrayList<VerifiedModel> abc) {
        layoutInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.items = abc;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null here and 0 as every item id, so callers that need an entry must read it
        // from the list they passed in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // The row is inflated and the two child views are looked up only when no recycled row is
        // offered; a recycled row gets its holder back from the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.agent_verified_item, null);

            holder = new ViewHolder();
            holder.verified_text = (TextView) convertView.findViewById(R.id.verified_text);
            holder.verified_image = (ImageView) convertView.findViewById(R.id.verified_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The key must not be null because equals is called on it; the keys phone, email, location
        // and facebook each choose one drawable.
        String key = items.get(position).getKey();

        if (key.equals("phone")){
           holder.verified_image.setImageResource(R.drawable.mobile_verified);
        }
        holder.verified_text.setText(items.get(position).getValue());

        if (key.equals("email")){
            holder.verified_image.setImageResource(R.drawable.email_verified);
        }
        holder.verified_text.setText(items.get(position).getValue());

        if (key.equals("location")){
            holder.verified_image.setImageResource(R.drawable.location_verified);
        }
        holder.verified_text.setText(items.get(position).getValue());

        if (key.equals("facebook")){
            holder.verified_image.setImageResource(R.drawable.fb_verified);
        }
        holder.verified_text.setText(items.get(position).getValue());

        return convertView;
    }


    public static class ViewHolder {
        TextView verified_text;
        ImageView verified_image;
    }
}
