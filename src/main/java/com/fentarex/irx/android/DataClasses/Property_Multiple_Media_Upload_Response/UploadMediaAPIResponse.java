package com.fentarex.irx.android.DataClasses.Property_Multiple_Media_Upload_Response;

/**
 * Response of a media delete. The caller only checks that the body parsed, so no field is
 * mapped.
 */
public class UploadMediaAPIResponse {

}
