/*
 * Names each kind of server request and maps it to its endpoint path, which getRequestKey returns.
 */
package com.zalsatec.async.engine;

public enum HTTP_REQUEST_CHOICE {
	BOXAUTH("/user/login"),
	ENTAUTH("/oauth/callback"),

	RETRIEVE_METADATA("/metadata/databox"),
	GET_EXTRA_METADATA("/extra_metadata"),
	SYNC_DELTA("/delta/databox"),

	CREAT_DIR("/fileops/create_folder/databox"),
	MOVE_FILES("/fileops/batch_move"),

	PREVIEW_ROUTER("/preview_router"),
	
	CREATE_COMMENT("/comment/create_comment"),
	DELETE_COMMENT("/comment/delete_comment"),
	GET_FILE_COMMENTS("/comment/get_comment"),
    CHECK_USER_AUTH("/comment/check_whether_auth"),
    LIST_USERS("/user/list_for_pages"),
    SEARCH_CONTACTS("/user_team/search");
	
	private String mRequestKey;

	private HTTP_REQUEST_CHOICE(String requestKey) {
		mRequestKey = requestKey;
	}

	/**
	 * Returns a path beginning with "/", such as "/metadata/databox" for RETRIEVE_METADATA.
	 */
	public String getRequestKey() {
		return mRequestKey;
	}
}
