package com.fentarex.irx.android.request;

/**
 * Adds a connection, or removes one when the user is already connected.
 */
public class AddToNetworkRequest extends BaseRequest {
	public String url = baseURL + "users/connections";
	public String netId = "";
	public boolean isNet = false;

	/**
	 * 
	 * @param isinnetwork true if already in the network, which makes this a delete request
	 * @param net_id id of the connection
	 */
	public AddToNetworkRequest(boolean isinnetwork,String net_id) {
		isNet = isinnetwork;
		netId = net_id;
		// Adding uses the bare "users/connections" path.
		url = url + ((isinnetwork) ? "/delete" : "");
	}
}
