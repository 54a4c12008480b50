/*
 * Carries a group id, model name and raw image bytes for the photoUpload endpoint.
 */
package com.fentarex.irx.android.request;

public class UpdateGroupImgRequest extends BaseRequest {
    public  String url = baseURL + "photoUpload";
    public  String groupId = "";
    public  String modelName = "";
    public byte[] imageData;
}
