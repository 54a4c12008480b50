/*
 * Builds a favourites request whose path ends in delete or post depending on the current favourite
 * state.
 */
package com.fentarex.irx.android.request;

public class AddToFavouriteRequest extends BaseRequest {
	public String url = baseURL + "users/favourites/";
	public String favType = "";
	public String favId = "";
	public boolean isFav = false;

	public AddToFavouriteRequest(boolean isfav,String fav_id,String fav_type) {
		isFav = isfav;
		favId = fav_id;
		favType = fav_type;
		// The field initializer has already set the base path, so isfav true gives
		// "users/favourites/delete" and false gives "users/favourites/post".
		url = url + ((isfav) ? "delete" : "post");
	}
}
