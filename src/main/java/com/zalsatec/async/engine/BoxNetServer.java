/*
 * Sends the app's requests to a remote file-box service and returns each parsed reply. Most
 * methods fill a HashMap of request parameters, append an endpoint path to the versioned master
 * URI from DynamicURI, and pass both to RequestParser.getParseData with GET or POST. The parsed
 * JSONObject is returned, and a caught BoxServerException gives null, or in boxAuth a small object
 * holding the error code. Some endpoints send failures through handleError, which turns a few
 * codes into a Toast posted on the main looper; the rest only print the stack trace. Account and
 * user ids are read from static fields on AppContext, and the HttpResponse methods hand download
 * and upload transfers straight to RequestParser.
 */
package com.zalsatec.async.engine;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalsatec.AppContext;
import com.zalsatec.model.Favorite;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.NoticeInfo;
import com.zalsatec.model.comment.Comment;
import com.zalsatec.model.dynamic.DynamicInfo;
import com.zalsatec.util.DynamicURI;
import com.zalsatec.util.tools.StringUtils;
import com.torlazo.zalsatec.R;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields of its own. Each request is built from its arguments plus the AppContext account
 * and user ids, read at the moment the parameters are built, so a change to those statics shows up
 * in the next request.
 */
public class BoxNetServer implements IBoxNetServer {
    /**
     * Works on the item a FileEntity stands for. The private overload takes both the URL path and
     * the path_type from the entity, which is why path and type are passed as null here.
     */
    @Override
    public JSONObject retrieveMetadata(FileEntity entity, int offset, int limit, String sort, String order, boolean dirOnly) {
        return retrieveMetadata(entity, null, null, null, offset, limit, sort, order, dirOnly);
    }

    /**
     * For callers that hold only a path and a path type. The parameter builder looks a FileEntity
     * up with FileEntity.select(path, type) so its stored identifiers can be sent, while the URL
     * is still built from the raw path string.
     */
    @Override
    public JSONObject retrieveMetadata(String path, String type, int offset, int limit, String sort, String order, boolean dirOnly) {
        return retrieveMetadata(null, null, path, type, offset, limit, sort, order, dirOnly);
    }

    /**
     * Fetches one favorite with no paging, sorting or directory filter. Passing -1 for offset and
     * limit and null for sort and order keeps all four keys out of the request, and false leaves
     * content_type out.
     */
    @Override
    public JSONObject retrieveMetadata(Favorite file) {
        return retrieveMetadata(null, file, null, null, -1, -1, null, null, false);
    }

    /**
     * Shared body of the three public overloads. The parameter map is built before the URL path is
     * chosen, and the builder keeps any entity it finds with select() to itself, so this method
     * still sees entity as null on the path-only route.
     */
    private JSONObject retrieveMetadata(FileEntity entity, Favorite file, String path, String type, int offset, int limit, String sort, String order, boolean dirOnly) {
        Map<String, Object> parameters = buildMetadataParams(entity, file, path, type, offset, limit, sort, order, dirOnly);
        try {
            // The URL path is taken from the entity first, then the favorite, then the path
            // argument. Example: retrieveMetadata(fav) passes path null, so fav.path is encoded;
            // the path overload passes entity and file as null, so its own string is used
            // unchanged.
            if (entity != null) {
                path = entity.path;
            } else if (file != null) {
                path = file.path;
            }
            // The URL is the versioned master URI, then the RETRIEVE_METADATA request key, a slash
            // and the path after StringUtils.encodePath. The request is a GET carrying the map
            // from buildMetadataParams.
            return RequestParser.getParseData(buildMasterAbsoluteUrl(HTTP_REQUEST_CHOICE.RETRIEVE_METADATA.getRequestKey() + "/" + StringUtils.encodePath(path)
                    ), parameters, NetConnect.GET);
        } catch (BoxServerException ex) {
            // handleError may show a toast for a known code. Execution then falls through to
            // return null, so callers must read null as a failed request rather than an empty
            // listing.
            handleError(ex.getErrorCode());
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Posts the entity's stored cursor and identifiers to the SYNC_DELTA endpoint for that
     * entity's path. The entity must be non-null, because its path is read to build the URL.
     */
    @Override
    public JSONObject syncDelta(FileEntity entity) {
        Map<String, Object> parameters = buildDeltaParams(entity);
        JSONObject result = null;
        try {
            // The SYNC_DELTA key and the encoded path are joined onto the master URI directly here
            // rather than through buildMasterAbsoluteUrl; the resulting string is the same.
            result = RequestParser.getParseData(DynamicURI.getInstance().getMasterURIForVersion().concat(
                    HTTP_REQUEST_CHOICE.SYNC_DELTA.getRequestKey() + "/" + StringUtils.encodePath(entity.path)),
                    parameters, NetConnect.POST);
        } catch (BoxServerException ex) {
            handleError(ex.getErrorCode());
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Matches the code against exactly three strings with equals and shows the matching string
     * resource. Any other code, including one with a prefix attached, shows nothing, and the
     * calling method simply returns its null result.
     */
    private void handleError(String errorCode) {
        if (errorCode.equals("ERROR_1004")) {
            showErrorMsg(R.string.request_faile);
        } else if (errorCode.equals("ERROR_1003")) {
            showErrorMsg(R.string.network_error);
        } else if (errorCode.equals("ERROR_1002")) {
            showErrorMsg(R.string.request_timeout);
        }
    }

    /**
     * The Handler is bound to the main looper, so the Toast is created and shown on the UI thread
     * even when the network call runs on a worker thread. errorMsgId is final so the anonymous
     * Runnable can capture it.
     */
    private void showErrorMsg(final int errorMsgId) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(AppContext.getInstance(), errorMsgId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the metadata query. include_deleted, account_id and uid go in on every call.
     * path_type comes from the entity, else the favorite, else the raw type. The from, neid and
     * prefix_neid identifiers are added only away from the root, and paging, sorting and the
     * directory filter only when they are set.
     */
    private Map<String, Object> buildMetadataParams(FileEntity entity, Favorite file, String path, String type, int offset, int limit, String sort, String order, boolean dirOnly) {
        // When no entity was given but a path was, the entity is looked up from path and type.
        // When both entity and path are null, as for the favorite overload, no lookup happens and
        // the favorite branch below is used.
        entity = entity == null && path != null ? FileEntity.select(path, type) : entity;
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("include_deleted", false);
        parameters.put("account_id", AppContext.accountId);
        parameters.put("uid", AppContext.userId);
        if (entity != null) {
            // path is reset to the entity's own path so the root test below checks the entity's
            // real location even when the caller passed no path at all.
            path = entity.path;
            parameters.put("path_type", entity.pathType);
        } else if (file != null) {
            parameters.put("path_type", file.pathType);
        } else {
            parameters.put("path_type", type);
        }
        // The root is addressed by path and path_type alone. Example: for entity.path "/", from,
        // neid and prefix_neid are left out; for "/docs" they are sent. For
        // retrieveMetadata(Favorite) path is still null here, so this test passes and the
        // favorite's ids are sent.
        if (!"/".equals(path)) {
            if (entity != null) {
                parameters.put("from", entity.from);
                int neid = entity.neid;
                // A neid of -1 counts as unset and is not sent. The favorite branch below has no
                // such test and always sends its neid.
                if (neid != -1) {
                    parameters.put("neid", entity.neid);
                }
                parameters.put("prefix_neid", entity.prefix_neid);
            } else if (file != null) {
                parameters.put("from", file.from);
                parameters.put("neid", file.neid);
                parameters.put("prefix_neid", file.prefix_neid);
            }
        }
        // -1 is the marker for "not set", as passed by retrieveMetadata(Favorite). Zero is a real
        // offset and is sent, so offset 0 with limit 50 adds both keys.
        if (offset != -1) {
            parameters.put("offset", offset);
        }
        if (limit != -1) {
            parameters.put("limit", limit);
        }
        // TextUtils.isEmpty treats null and the empty string alike, so either one adds no key. The
        // order argument is sent under the key orderby, not order.
        if (!TextUtils.isEmpty(sort)) {
            parameters.put("sort", sort);
        }
        if (!TextUtils.isEmpty(order)) {
            parameters.put("orderby", order);
        }
        // When dirOnly is true, only the directory content type is asked for, through
        // content_type=dir.
        if (dirOnly) {
            parameters.put("content_type", "dir");
        }
        return parameters;
    }

    /**
     * Builds the delta-sync body from the entity. path_type is added only when non-empty, and the
     * stored cursor is sent together with from, neid and prefix_neid.
     */
    private Map<String, Object> buildDeltaParams(FileEntity entity) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(entity.pathType)) {
            parameters.put("path_type", entity.pathType);
        }
        if (entity != null) {
            parameters.put("cursor", entity.cursor);
            parameters.put("from", entity.from);
            parameters.put("neid", entity.neid);
            parameters.put("prefix_neid", entity.prefix_neid);
        }
        return parameters;
    }

    /**
     * The from side and the to side reuse the same entity's path type and identifiers, so only
     * fromPath and toPath differ between them. A null entity gives an empty map, and the request
     * then carries no paths at all.
     */
    private Map<String, Object> buildRenameParams(boolean ignoreShare, String fromPath, String toPath, FileEntity entity) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        if (entity != null) {
            parameters.put("root", "databox");
            parameters.put("from_path", fromPath);
            parameters.put("from_path_type", entity.pathType);
            parameters.put("from_from", entity.from);
            parameters.put("from_neid", entity.neid);
            parameters.put("from_prefix_neid", entity.prefix_neid);

            parameters.put("to_path", toPath);
            parameters.put("to_path_type", entity.pathType);
            parameters.put("to_from", entity.from);
            parameters.put("to_neid", entity.neid);
            parameters.put("to_prefix_neid", entity.prefix_neid);

            parameters.put("ignore_share", ignoreShare);
        }
        return parameters;
    }

    // 对文件进行重命名
    @Override
    public JSONObject renameFile(boolean ignoreShare, String fromPath, String toPath, FileEntity entity) {
        // Posts to the fixed /fileops/move path. Unlike the path-based endpoints, the source and
        // target paths travel in the form body rather than in the URL.
        Map<String, Object> parameters = buildRenameParams(ignoreShare, fromPath, toPath, entity);
        JSONObject result = null;
        try {
            result = RequestParser.getParseData(DynamicURI.getInstance().getMasterURIForVersion().concat("/fileops/move"),
                    parameters, NetConnect.POST);
        } catch (BoxServerException ex) {
            handleError(ex.getErrorCode());
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Only the parent's path type and identifiers are sent as parameters; the new directory is
     * named solely by the path in the URL.
     */
    @Override
    public JSONObject createDir(FileEntity parent, String dirname) {
        Map<String, Object> parameters = buildCreateDirParams(parent);
        try {
            // Joins dirname onto the parent path without doubling the slash at the root. Example:
            // parent "/" and "a" give "/a"; parent "/docs" and "a" give "/docs/a".
            String path = parent.path + (parent.path.equals("/") ? "" : "/") + dirname;
            return RequestParser.getParseData(
                    buildMasterAbsoluteUrl(HTTP_REQUEST_CHOICE.CREAT_DIR.getRequestKey() + "/" + StringUtils.encodePath(path)),
                    parameters, NetConnect.POST);
        } catch (BoxServerException ex) {
            handleError(ex.getErrorCode());
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the entity's path type and its three identifiers. A null entity gives an empty map.
     */
    private Map<String, Object> buildCreateDirParams(FileEntity entity) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        if (entity != null) {
            parameters.put("path_type", entity.pathType);
            parameters.put("from", entity.from);
            parameters.put("neid", entity.neid);
            parameters.put("prefix_neid", entity.prefix_neid);
        }
        return parameters;
    }

    /**
     * Joins an endpoint path onto the versioned master URI. concat inserts no separator, so the
     * argument must supply its own leading slash, as "/fileops/batch_move" does. DynamicURI is
     * queried on every call rather than stored.
     */
    private static String buildMasterAbsoluteUrl(String path) {
        return DynamicURI.getInstance().getMasterURIForVersion().concat(path);
    }

    /**
     * Sends the entity's path type and identifiers plus the account_id and uid pair. For a null
     * entity every key is skipped, the identity pair included.
     */
    private Map<String, Object> buildGetDirInfoParams(FileEntity entity) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        if (entity != null) {
            parameters.put("path_type", entity.pathType);
            parameters.put("from", entity.from);
            parameters.put("neid", entity.neid);
            parameters.put("prefix_neid", entity.prefix_neid);
            parameters.put("account_id", AppContext.accountId);
            parameters.put("uid", AppContext.userId);
        }
        return parameters;
    }

    @Override
    public JSONObject getDirInfo(FileEntity entity) {
        Map<String, Object> parameters = buildGetDirInfoParams(entity);
        JSONObject result = null;
        try {
            // The encoded path is appended with + after concat, which gives the same string as
            // another concat. entity.path is read here, so the entity must be non-null.
            result = RequestParser.getParseData(DynamicURI.getInstance().getMasterURIForVersion().concat("/info/databox/") + StringUtils.encodePath(entity
                    .path), parameters, NetConnect.GET);
        } catch (BoxServerException ex) {
            handleError(ex.getErrorCode());
            ex.printStackTrace();
        }
        return result;
    }

    private Map<String, Object> buildGetDeliveryInfoParams() {
        Map<String, Object> parameters = new HashMap<String, Object>();
        // The "_" key carries the current time in milliseconds, so lookups made in different
        // milliseconds produce different query strings, and an HTTP cache cannot answer a later
        // call with an earlier reply.
        parameters.put("_", System.currentTimeMillis());
        parameters.put("account_id", AppContext.accountId);
        parameters.put("uid", AppContext.userId);
        return parameters;
    }

    /**
     * Looks up a share by its delivery code. The code is joined onto the URL as given, without
     * encodePath, unlike the file paths in the other endpoints.
     */
    @Override
    public JSONObject getDeliveryInfo(String deliveryCode) {
        Map<String, Object> parameters = buildGetDeliveryInfoParams();
        JSONObject result = null;
        try {
            result = RequestParser.getParseData(DynamicURI.getInstance().getMasterURIForVersion().concat("/delivery/info/").concat(deliveryCode),
                    parameters, NetConnect.GET);
        } catch (BoxServerException ex) {
            handleError(ex.getErrorCode());
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the share request. prefix_neid is sent only when non-empty, permit_copy and
     * description are always empty strings, and password, expiration and mode fall back to
     * defaults when left blank.
     */
    private Map<String, Object> buildCreateShareParams(FileEntity entity, String mode, String password, String expiration) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("path_type", entity.pathType);
        parameters.put("from", entity.from);
        parameters.put("neid", entity.neid);
        // prefix_neid is left out instead of being sent empty. The other builders send it as it
        // is.
        if (!TextUtils.isEmpty(entity.prefix_neid)) {
            parameters.put("prefix_neid", entity.prefix_neid);
        }
        parameters.put("permit_copy", "");
        parameters.put("description", "");
        // The password key is always present; a null or empty password is sent as "".
        if (!StringUtils.isEmpty(password)) {
            parameters.put("password", password);
        } else {
            parameters.put("password", "");
        }
        // A missing expiration is sent as the string "-1" rather than left out.
        if (!StringUtils.isEmpty(expiration)) {
            parameters.put("expiration", expiration);
        } else {
            parameters.put("expiration", "-1");
        }
        // With no mode given, it is derived from the entity's link rights. Example: canDownLink
        // true gives "r"; canDownLink false with canUpLink true gives "w"; both false gives "r". A
        // mode the caller passes is sent unchanged.
        if (StringUtils.isEmpty(mode)) {
            if (entity.canDownLink() || !entity.canUpLink()) {
                mode = "r";
            } else {
                mode = "w";
            }
        }
        parameters.put("mode", mode);
        return parameters;
    }

    @Override
    public JSONObject createShare(String mode, String password, String expiration, FileEntity entity) {
        // The builder reads entity fields directly, so the entity must be non-null. The share
        // settings go in the body, and the encoded entity path goes in the URL.
        Map<String, Object> parameters = buildCreateShareParams(entity, mode, password, expiration);
        JSONObject result = null;
        try {
            result = RequestParser.getParseData(DynamicURI.getInstance().getMasterURIForVersion().concat("/delivery/create/databox/") + StringUtils
                    .encodePath(entity.path), parameters, NetConnect.POST);
        } catch (BoxServerException ex) {
            handleError(ex.getErrorCode());
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * The value named userSlug is sent as user_slug. No account_id or uid is added to this request.
     */
    private Map<String, Object> buildBoxAuthParams(String userSlug, String pwd) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("user_slug", userSlug);
        parameters.put("password", pwd);
        return parameters;
    }

    /**
     * Unlike the other calls it never shows a toast. A failure gives null, except for one specific
     * error code, which is turned into a JSONObject so the caller can react to it.
     */
    @Override
    public JSONObject boxAuth(String userSlug, String pwd) {
        Map<String, Object> parameters = buildBoxAuthParams(userSlug, pwd);
        JSONObject result = null;
        try {
            result = RequestParser.getParseData(
                    DynamicURI.getInstance().getMasterURIForVersion().concat(HTTP_REQUEST_CHOICE.BOXAUTH.getRequestKey()),
                    parameters, NetConnect.POST);
        } catch (BoxServerException ex) {
            // The caught code must equal RequestParser.RUNTIME followed by "ERROR_1008"; a bare
            // "ERROR_1008" falls through to null. On a match the result is {RESPONSE_CODE: that
            // code}.
            if (ex.getErrorCode().equals(RequestParser.RUNTIME + "ERROR_1008")) {
                // The object is created before put, so even if put throws, the caller still gets a
                // non-null, empty result for this code.
                result = new JSONObject();
                try {
                    result.put(RequestParser.RESPONSE_CODE, ex.getErrorCode());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * The value named userName is sent as username. The request goes to the enterprise auth URI rather
     * than a versioned master path.
     */
    private Map<String, Object> buildEnterpriseAuthParams(String userName, String pwd) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("username", userName);
        parameters.put("password", pwd);
        return parameters;
    }

    @Override
    public JSONObject enterpriseAuth(String userName, String pwd) {
        // Failures go through handleError as the file calls do, unlike boxAuth, which keeps its
        // failures silent.
        Map<String, Object> parameters = buildEnterpriseAuthParams(userName, pwd);

        JSONObject result = null;
        try {
            result = RequestParser.getParseData(DynamicURI.getInstance().getEnterpriseAuthURIFull(),
                    parameters, NetConnect.POST);
        } catch (BoxServerException ex) {
            handleError(ex.getErrorCode());
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Holds only the identity pair; no other key is added for this request.
     */
    private Map<String, Object> buildgetSpaceParams() {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("account_id", AppContext.accountId);
        parameters.put("uid", AppContext.userId);
        return parameters;
    }

    @Override
    public JSONObject getSpace() {
        Map<String, Object> parameters = buildgetSpaceParams();
        JSONObject result = null;
        try {
            // GETs /user/info/get. A failure may show a toast through handleError and returns
            // null.
            result = RequestParser.getParseData(DynamicURI.getInstance().getMasterURIForVersion()
                    .concat("/user/info/get"),
                    parameters, NetConnect.GET);
        } catch (BoxServerException ex) {
            handleError(ex.getErrorCode());
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Moves the whole batch in one POST. The sources, the destination and the share flag are
     * packed into a single json form field by buildMoveFilesParams.
     */
    @Override
    public JSONObject moveFiles(List<FileEntity> files, FileEntity toDir, boolean ignore_share) {
        Map<String, Object> parameters = buildMoveFilesParams(files, toDir, ignore_share);
        JSONObject response = null;
        try {
            response = RequestParser.getParseData(
                    buildMasterAbsoluteUrl("/fileops/batch_move"),
                    parameters, NetConnect.POST);
        } catch (BoxServerException ex) {
            handleError(ex.getErrorCode());
            ex.printStackTrace();
        }
        return response;
    }

    /**
     * Each source becomes an object with root "databox" and its neid, path, path_type, from and
     * prefix_neid, and the destination becomes one more such object. The pieces are joined by
     * string concatenation rather than by building one JSONObject.
     */
    private Map<String, Object> buildMoveFilesParams(List<FileEntity> entities, FileEntity toFile, boolean ignoreShare) {
        Map<String, Object> params = new HashMap<String, Object>();
        try {
            JSONArray fromArray = new JSONArray();
            // An empty list still yields a request with "from":[]; nothing here rejects it.
            for (FileEntity entity : entities) {
                JSONObject object = new JSONObject();
                object.put("root", "databox");
                object.put("neid", entity.neid);
                object.put("path", entity.path);
                object.put("path_type", entity.pathType);
                object.put("from", entity.from);
                object.put("prefix_neid", entity.prefix_neid);
                fromArray.put(object);
            }
            JSONObject to = new JSONObject();
            to.put("root", "databox");
            to.put("neid", toFile.neid);
            to.put("path", toFile.path);
            to.put("path_type", toFile.pathType);
            to.put("from", toFile.from);
            to.put("prefix_neid", toFile.prefix_neid);
            // ignoreShare is written as a bare true or false literal. Example: two sources and
            // false give {"from":[{...},{...}],"to":{...},"ignore_share":false}. If put throws
            // earlier, params stays empty and the request goes out without a json field.
            params.put("json", "{\"from\":" + fromArray.toString() + ",\"to\":" + to.toString() + ",\"ignore_share\":" + ignoreShare + "}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public JSONObject copyFiles(List<FileEntity> entities, FileEntity toFile) {
        // Same batch format as a move, minus ignore_share, posted to /fileops/batch_copy.
        Map<String, Object> parameters = buildCopyFilesParams(entities, toFile);
        JSONObject result = null;
        try {
            result = RequestParser.getParseData(buildMasterAbsoluteUrl("/fileops/batch_copy"),
                    parameters, NetConnect.POST);
        } catch (BoxServerException ex) {
            handleError(ex.getErrorCode());
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Uses the same per-item layout as buildMoveFilesParams and buildDeleteFilesParams, so a
     * change to the item fields has to be made in all three builders.
     */
    private Map<String, Object> buildCopyFilesParams(List<FileEntity> entities, FileEntity toFile) {
        Map<String, Object> params = new HashMap<String, Object>();
        try {
            JSONArray fromArray = new JSONArray();
            for (FileEntity entity : entities) {
                JSONObject object = new JSONObject();
                object.put("root", "databox");
                object.put("neid", entity.neid);
                object.put("path", entity.path);
                object.put("path_type", entity.pathType);
                object.put("from", entity.from);
                object.put("prefix_neid", entity.prefix_neid);
                fromArray.put(object);
            }
            JSONObject to = new JSONObject();
            to.put("root", "databox");
            to.put("neid", toFile.neid);
            to.put("path", toFile.path);
            to.put("path_type", toFile.pathType);
            to.put("from", toFile.from);
            to.put("prefix_neid", toFile.prefix_neid);
            // Produces {"from":[...],"to":{...}} with no share flag. On a JSONException the map
            // stays empty.
            params.put("json", "{\"from\":" + fromArray.toString() + ",\"to\":" + to.toString() + "}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public JSONObject deleteFiles(List<FileEntity> entities, boolean ignoreShare) {
        // Deletes the listed items in one POST to /fileops/batch_delete.
        Map<String, Object> parameters = buildDeleteFilesParams(entities, ignoreShare);
        JSONObject result = null;
        try {
            result = RequestParser.getParseData(buildMasterAbsoluteUrl("/fileops/batch_delete"), parameters, NetConnect.POST);
        } catch (BoxServerException ex) {
            handleError(ex.getErrorCode());
            ex.printStackTrace();
        }
        return result;
    }

    private Map<String, Object> buildDeleteFilesParams(List<FileEntity> entities, boolean ignoreShare) {
        Map<String, Object> params = new HashMap<String, Object>();
        try {
            JSONArray fromArray = new JSONArray();
            for (FileEntity entity : entities) {
                JSONObject object = new JSONObject();
                object.put("root", "databox");
                object.put("neid", entity.neid);
                object.put("path", entity.path);
                object.put("path_type", entity.pathType);
                object.put("from", entity.from);
                object.put("prefix_neid", entity.prefix_neid);
                fromArray.put(object);
            }
            // The array goes under the key "pathes" exactly as written, there is no destination
            // object, and ignoreShare follows as a bare literal.
            params.put("json", "{\"pathes\":" + fromArray.toString() + ",\"ignore_share\":" + ignoreShare + "}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Unlike the directory builders there is no null test, so file must be non-null. The
     * identifiers are sent together with the identity pair.
     */
    private Map<String, Object> buildGetFileVersionParams(FileEntity file) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("path_type", file.pathType);
        parameters.put("from", file.from);
        parameters.put("neid", file.neid);
        parameters.put("prefix_neid", file.prefix_neid);
        parameters.put("account_id", AppContext.accountId);
        parameters.put("uid", AppContext.userId);
        return parameters;
    }

    @Override
    public JSONObject getFileVersion(FileEntity file) {
        Map<String, Object> parameters = buildGetFileVersionParams(file);
        JSONObject result = null;
        try {
            // The same /revisions/databox/ endpoint is used by getOldVersions, which sends only a
            // neid instead of this full identifier set.
            result = RequestParser.getParseData(DynamicURI.getInstance().getMasterURIForVersion().concat("/revisions/databox/")
                    .concat(StringUtils.encodePath(file.path)), parameters, NetConnect.GET);
        } catch (BoxServerException ex) {
            handleError(ex.getErrorCode());
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject getRegion() {
        JSONObject result = null;
        String requestUrl = buildMasterAbsoluteUrl("/region/get");
        try {
            // A null parameter map is passed, so the GET carries no parameters.
            result = RequestParser.getParseData(requestUrl, null, NetConnect.GET);
        } catch (BoxServerException ex) {
            handleError(ex.getErrorCode());
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * The result cap is fixed at 100, and include_deleted is "false"; both go in as strings here,
     * while buildMetadataParams puts a Boolean for include_deleted.
     */
    private Map<String, Object> buildSearchParams(FileEntity file, String query) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("path_type", file.pathType);
        parameters.put("from", file.from);
        parameters.put("neid", file.neid);
        parameters.put("prefix_neid", file.prefix_neid);
        parameters.put("account_id", AppContext.accountId);
        parameters.put("uid", AppContext.userId);
        parameters.put("query", query);
        parameters.put("limit", "100");
        parameters.put("include_deleted", "false");
        return parameters;
    }

    @Override
    public JSONObject search(FileEntity file, String query) {
        Map<String, Object> parameters = buildSearchParams(file, query);
        // The directory to search goes into the URL as an encoded path, while the query text
        // travels in the parameters.
        String requestUrl = buildMasterAbsoluteUrl("/search/databox/" + StringUtils.encodePath(file.path));
        JSONObject result = null;
        try {
            result = RequestParser.getParseData(requestUrl, parameters, NetConnect.GET);
        } catch (BoxServerException ex) {
            handleError(ex.getErrorCode());
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Sends an analytics hit as a GET to a fixed address outside DynamicURI. category, action and
     * content go under ca, ac and co, and the identity under uid and aid. Failures are only
     * logged, never shown.
     */
    @Override
    public JSONObject recordBI(String category, String action, String content, String resolution) {
        JSONObject result = null;
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("ca", category);
        parameters.put("ac", action);
        parameters.put("co", content);
        parameters.put("uid", AppContext.userId);
        parameters.put("aid", AppContext.accountId);
        parameters.put("resolution", resolution);
        try {
            result = RequestParser.getParseData("https://stats.example/st.gif",
                    parameters, NetConnect.GET);
        } catch (BoxServerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Sends a transfer record to the same fixed stats address. errorCode goes under er_state and
     * errorMsg under er_code, and size and speed are passed on as the caller's strings.
     */
    @Override
    public JSONObject recordTrans(String state, String path, String size, String speed, String errorCode, String errorMsg) {
        JSONObject result = null;
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("state", state);
        parameters.put("path", path);
        parameters.put("size", size);
        parameters.put("speed", speed);
        parameters.put("er_state", errorCode);
        parameters.put("er_code", errorMsg);
        parameters.put("uid", AppContext.userId);
        parameters.put("aid", AppContext.accountId);
        try {
            result = RequestParser.getParseData("https://stats.example/st.gif",
                    parameters, NetConnect.GET);
        } catch (BoxServerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject sentRegisterPush(String uid, String type, String udid) {
        // Uses the uid argument, not AppContext.userId, and sends type as clientType and udid
        // under the key imei.
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("uid", uid);
        parameters.put("clientType", type);
        parameters.put("imei", udid);
        String requestUrl = buildMasterAbsoluteUrl("/mobile/add");
        JSONObject result = null;
        try {
            result = RequestParser.getParseData(requestUrl, parameters, NetConnect.POST);
        } catch (BoxServerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject sentUnregisterPush(String uid, String udid) {
        // Posts to /mobile/delete with only the uid and imei keys, in the same form as the
        // registration call.
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("uid", uid);
        parameters.put("imei", udid);
        String requestUrl = buildMasterAbsoluteUrl("/mobile/delete");
        JSONObject result = null;
        try {
            result = RequestParser.getParseData(requestUrl, parameters, NetConnect.POST);
        } catch (BoxServerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject getConfigInfo(String type, String id, String name) {
        JSONObject result = null;
        Map<String, Object> parameters = new HashMap<String, Object>();
        // Only type is sent, under the key config_type.
        parameters.put("config_type", type);
        String requestUrl = buildMasterAbsoluteUrl("/config/get");
        try {
            result = RequestParser.getParseData(requestUrl, parameters, NetConnect.GET);
        } catch (BoxServerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Creates a bookmark by packing uid, type, neid, the entity path as title, an empty desc and
     * the snapshot into one JSON object, sent as the json form field. Both a JSONException and a
     * server error return null without a toast.
     */
    @Override
    public JSONObject onLineCollectionFile(FileEntity fileEntity, int type, String snapshot) {
        JSONObject result = null;
        JSONObject json = new JSONObject();
        Map<String, Object> params = new HashMap<String, Object>();
        try {
            json.put("uid", AppContext.userId);
            json.put("type", type);
            json.put("neid", fileEntity.neid);
            json.put("title", fileEntity.path);
            json.put("desc", "");
            json.put("snapshot", snapshot);
            params.put("json", json.toString());
            result = RequestParser.getParseData(buildMasterAbsoluteUrl("/user/bookmark/create"), params, NetConnect.POST);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (BoxServerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject getOnlineCollectionList(int type, int currentPage, int pageSize) {
        // Pages the bookmark list with p as the page number and n as the page size, and always
        // asks for order=desc.
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("type", type);
        parameters.put("p", currentPage);
        parameters.put("n", pageSize);
        parameters.put("order", "desc");
        JSONObject result = null;
        String requestUrl = buildMasterAbsoluteUrl("/user/bookmark/list");
        try {
            result = RequestParser.getParseData(requestUrl, parameters, NetConnect.GET);
        } catch (BoxServerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    // 批量删除在线收藏文件
    @Override
    public JSONObject deleteOnLineCollectionFile(List<Favorite> files) {
        // Builds a comma-separated id list. Example: online ids 7, 9 and 12 give "7,9,12"; a
        // single item gives "7"; an empty list returns null before any request is made.
        String ids = "";
        if (files.size() == 0) {
            return null;
        } else if (files.size() == 1) {
            ids = "" + files.get(0).online_id;
        } else {
            for (int i = 0; i < files.size(); i++) {
                // No comma is added after the last index, so the list has no trailing separator.
                if (i != files.size() - 1) {
                    ids += files.get(i).online_id + ",";
                } else {
                    ids += files.get(i).online_id;
                }
            }
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", ids);
        String requestUrl = buildMasterAbsoluteUrl("/user/bookmark/delete");
        JSONObject result = null;
        try {
            // The delete is sent as a GET, with all ids in the single id parameter.
            result = RequestParser.getParseData(requestUrl, params, NetConnect.GET);
        } catch (BoxServerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Updates a bookmark by its online_id. uid and title come from the favorite itself, through
     * getUid and getName, rather than from AppContext and a path, and the snapshot passed in is
     * sent as the new value.
     */
    @Override
    public JSONObject updateOnlineCollectionFile(Favorite favorite, String snapshot) {
        JSONObject result = null;
        JSONObject json = new JSONObject();
        Map<String, Object> params = new HashMap<String, Object>();
        try {
            json.put("id", favorite.online_id);
            json.put("uid", favorite.getUid());
            json.put("type", favorite.type);
            json.put("neid", favorite.neid);
            json.put("title", favorite.getName());
            json.put("desc", "");
            json.put("snapshot", snapshot);
            params.put("json", json.toString());
            result = RequestParser.getParseData(buildMasterAbsoluteUrl("/user/bookmark/update"), params, NetConnect.POST);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (BoxServerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject getImagePreviewRouter(FileEntity entity, int w, int h) {
        // Asks the PREVIEW_ROUTER endpoint for a picture preview of w by h. The key here is
        // pathtype with no underscore, and hash and rev are sent next to the usual identifiers.
        String requestUrl = buildMasterAbsoluteUrl(HTTP_REQUEST_CHOICE.PREVIEW_ROUTER.getRequestKey());
        JSONObject result = null;
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("type", "pic");
        parameters.put("root", "databox");
        parameters.put("path", entity.path);
        parameters.put("pathtype", entity.pathType);
        parameters.put("neid", entity.neid);
        parameters.put("from", entity.from);
        parameters.put("hash", entity.hash);
        parameters.put("rev", entity.rev);
        parameters.put("width", w);
        parameters.put("height", h);
        try {
            result = RequestParser.getParseData(requestUrl, parameters, NetConnect.GET);
        } catch (BoxServerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject getNotice(int limit, int offset, String sort) {
        // Pulls one page of notices with limit, offset and sort, and always sets is_need_total to
        // true.
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("account_id", AppContext.accountId);
        parameters.put("uid", AppContext.userId);
        parameters.put("limit", limit);
        parameters.put("offset", offset);
        parameters.put("sort", sort);
        parameters.put("is_need_total", true);
        JSONObject result = null;
        try {
            result = RequestParser.getParseData(
                    DynamicURI.getInstance().getMasterURIForVersion().concat("/notice/pull"),
                    parameters, NetConnect.GET);
        } catch (BoxServerException ex) {
            handleError(ex.getErrorCode());
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject letNoticeViewed(int noticeId) {
        JSONObject result = null;
        try {
            // The notice id is placed in the URL path, so the POST carries no parameters.
            result = RequestParser.getParseData(DynamicURI.getInstance().getMasterURIForVersion().concat("/notice/viewed/" + noticeId),
                    null, NetConnect.POST);
        } catch (BoxServerException ex) {
            handleError(ex.getErrorCode());
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject getOldVersions(String fileName, int neid) {
        // fileName is encoded into the URL the same way getFileVersion encodes file.path, and only
        // the neid is sent.
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("neid", neid);
        JSONObject result = null;
        try {
            result = RequestParser.getParseData(DynamicURI.getInstance().getMasterURIForVersion().concat("/revisions/databox/" + StringUtils.encodePath
                    (fileName)), parameters, NetConnect.GET);
        } catch (BoxServerException ex) {
            handleError(ex.getErrorCode());
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject restoreOldVersion(String fileName, int neid, String rev) {
        // POSTs to /restore/databox/ plus the encoded fileName, with the neid and the revision to
        // restore.
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("neid", neid);
        parameters.put("rev", rev);
        JSONObject result = null;
        try {
            result = RequestParser.getParseData(DynamicURI.getInstance().getMasterURIForVersion().concat("/restore/databox/" + StringUtils.encodePath
                    (fileName)), parameters, NetConnect.POST);
        } catch (BoxServerException ex) {
            handleError(ex.getErrorCode());
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public HttpResponse getFileLength(String url) throws IOException, KeyManagementException,
            NoSuchAlgorithmException {
        // Issues the same download call as downloadFile with both bounds at 0L. Unlike the JSON
        // calls, the transfer methods let IOException and the security exceptions reach the caller
        // instead of returning null.
        return RequestParser.getDownloadData(url, 0L, 0L);
    }

    @Override
    public HttpResponse downloadFile(String url, long startpos, long endPos) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        // startpos and endPos go to getDownloadData unchanged; this method does not check the
        // range.
        return RequestParser.getDownloadData(url, startpos, endPos);
    }

    @Override
    public HttpResponse requestSpace(String transitUrl) throws IOException {
        // Does a plain getUploadData on the URL the caller supplies. retrieveRevision issues the
        // same call; only the URL passed in differs.
        return RequestParser.getUploadData(transitUrl);
    }

    @Override
    public HttpResponse retrieveRevision(String transferURL) throws IOException {
        return RequestParser.getUploadData(transferURL);
    }

    @Override
    public HttpResponse retrieveBlockHash(String transferURL, Map<String, Object> blocks) throws IOException {
        // The upload steps share postUploadData. Block hashes send only form fields, uploadBlock
        // only binaries, and commitUpload sends both.
        return RequestParser.postUploadData(transferURL, blocks, null);
    }

    @Override
    public HttpResponse uploadBlock(String transferURL, Map<String, String> binaries) throws IOException {
        return RequestParser.postUploadData(transferURL, null, binaries);
    }

    @Override
    public HttpResponse commitUpload(String transferURL, Map<String, Object> files, Map<String, String> binaries) throws IOException {
        return RequestParser.postUploadData(transferURL, files, binaries);
    }

    @Override
    public JSONObject checkVideoState(FileEntity entity) {
        JSONObject result = null;
        Map<String, Object> parameters = new HashMap<String, Object>();
        // Asks /av_stat about the item using only its neid and hash; errors are only logged.
        parameters.put("neid", entity.neid);
        parameters.put("hash", entity.hash);
        String requestUrl = buildMasterAbsoluteUrl("/av_stat");
        try {
            result = RequestParser.getParseData(requestUrl, parameters, NetConnect.GET);
        } catch (BoxServerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject checkRegistParam(String email, String mobile, String captcha) {
        // Posts email, mobile and captcha to /account/validate_mobile; a failure returns null with
        // no toast.
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("email", email);
        parameters.put("mobile", mobile);
        parameters.put("captcha", captcha);
        String requestUrl = buildMasterAbsoluteUrl("/account/validate_mobile");
        JSONObject result = null;
        try {
            result = RequestParser.getParseData(requestUrl, parameters, NetConnect.POST);
        } catch (BoxServerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject getRegInit() {
        JSONObject result = null;
        String requestUrl = buildMasterAbsoluteUrl("/account/regInit");
        try {
            // Sends no parameters.
            result = RequestParser.getParseData(requestUrl, null, NetConnect.GET);
        } catch (BoxServerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject sentMessage(String mobile, String smsToken, String captcha) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("mobile", mobile);
        parameters.put("sms_token", smsToken);
        parameters.put("captcha", captcha);
        // Uses the unversioned getMasterURI joined with +, not buildMasterAbsoluteUrl, so this
        // endpoint sits outside the versioned path.
        String requestUrl = DynamicURI.getInstance().getMasterURI() + "/captcha/sendSMS";
        JSONObject result = null;
        try {
            result = RequestParser.getParseData(requestUrl, parameters, NetConnect.POST);
        } catch (BoxServerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject checkBeginPlayBoxParam(String email, String mobile, String captcha, String
            password, String contactName, String company) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        // The email is prefixed to form user_slug, so an email value E is sent as "email:E".
        // contactName goes under user_name, and promo_code is always empty.
        parameters.put("user_slug", "email:" + email);
        parameters.put("mobile", mobile);
        parameters.put("captcha", captcha);
        parameters.put("user_name", contactName);
        parameters.put("password", password);
        parameters.put("company", company);
        parameters.put("promo_code", "");
        String requestUrl = buildMasterAbsoluteUrl("/account/register_ex");
        JSONObject result = null;
        try {
            result = RequestParser.getParseData(requestUrl, parameters, NetConnect.POST);
        } catch (BoxServerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject onCancelLink(List<FileEntity> selectItems) {
        // Collects each item's deliveryCode into an array, keeping list order, and sends it under
        // "codes[]". How the array is written into the request is left to RequestParser; an empty
        // list still posts an empty array.
        String[] codeStrings = new String[selectItems.size()];
        for (int i = 0; i < selectItems.size(); i++) {
            codeStrings[i] = selectItems.get(i).deliveryCode;
        }
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("codes[]", codeStrings);
        String requestUrl = buildMasterAbsoluteUrl("/delivery/batch_delete");
        JSONObject result = null;
        try {
            result = RequestParser.getParseData(requestUrl, parameters, NetConnect.POST);
        } catch (BoxServerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 创建评论
     *
     * @param pathType  路径类型
     * @param neid      neid（文件，目录）
     * @param type      评论类型
     * @param comm_icon 评论图标
     * @param commTos   给谁@评论
     * @param words     评论内容
     * @param id        回复的评论id，大于0时才发送
     * @return 服务器返回的结果，失败时为null
     */
    @Override
    public JSONObject createComment(String pathType, int neid, int type, String comm_icon, String commTos, String words, int id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("path_type", pathType);
        params.put("neid", neid);
        params.put("comm_type", type);
        params.put("comm_icon", comm_icon);
        // commTos is sent under its camel-case key, while the other fields use underscore keys.
        params.put("commTos", commTos);
        params.put("words", words);
        if (id > 0) {
            params.put("id", id);
        }
        String requestUrl = buildMasterAbsoluteUrl(HTTP_REQUEST_CHOICE.CREATE_COMMENT.getRequestKey());
        JSONObject result = null;
        try {
            result = RequestParser.getParseData(requestUrl, params, NetConnect.POST);
        } catch (BoxServerException ex) {
            ex.printStackTrace();
        }
        return result;
    }


    @Override
    public JSONObject deleteComment(int neid, int id) {
        // Sends both the file's neid and the comment id to DELETE_COMMENT.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("neid", neid);
        params.put("id", id);

        String requestUrl = buildMasterAbsoluteUrl(HTTP_REQUEST_CHOICE.DELETE_COMMENT.getRequestKey());
        JSONObject result = null;
        try {
            result = RequestParser.getParseData(requestUrl, params, NetConnect.POST);
        } catch (BoxServerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * @param keywords        查询关键字
     * @param num_each_page   每页个数
     * @param page_num        页码
     * @param type            当前目录过滤（内，外部人员）当前目录名称
     * @param is_filter_owner 过滤自己
     * @return 服务器返回的结果，失败时为null
     */
    @Override
    public JSONObject searchContacts(String keywords, int num_each_page, int page_num, String type, boolean is_filter_owner) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("keyword", keywords);
        params.put("num_each_page", num_each_page);
        params.put("page_num", page_num);
        params.put("type", type);
        // is_filter_owner is sent under the key is_filter_master.
        params.put("is_filter_master", is_filter_owner);

        String requestUrl = buildMasterAbsoluteUrl(HTTP_REQUEST_CHOICE.SEARCH_CONTACTS.getRequestKey());
        JSONObject result = null;
        try {
            result = RequestParser.getParseData(requestUrl, params, NetConnect.GET);
        } catch (BoxServerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * @param role          用户类型
     * @param keyword       模糊搜提交的关键字
     * @param num_each_page 每页条数
     * @param page_num      页码
     * @return 服务器返回的结果，失败时为null
     */
    @Override
    public JSONObject listUsers(int role, String keyword, int num_each_page, int page_num) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("role", role);
        params.put("keyword", keyword);
        params.put("num_each_page", num_each_page);
        params.put("page_num", page_num);

        // GETs LIST_USERS with the role, keyword and paging values exactly as passed.
        String requestUrl = buildMasterAbsoluteUrl(HTTP_REQUEST_CHOICE.LIST_USERS.getRequestKey());
        JSONObject result = null;
        try {
            result = RequestParser.getParseData(requestUrl, params, NetConnect.GET);
        } catch (BoxServerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject checkUserAuthable(int id, int neid) {
        Map<String, Object> params = new HashMap<String, Object>();
        // id is sent as pushId together with the neid, in a POST to CHECK_USER_AUTH.
        params.put("pushId", id);
        params.put("neid", neid);

        String requestUrl = buildMasterAbsoluteUrl(HTTP_REQUEST_CHOICE.CHECK_USER_AUTH.getRequestKey());
        JSONObject result = null;
        try {
            result = RequestParser.getParseData(requestUrl, params, NetConnect.POST);
        } catch (BoxServerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject getFileComments(int neid, int num_each_page, int page_num) {
        // Pages the comments of one item by neid, using page_num and num_each_page.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("neid", neid);
        params.put("page_num", page_num);
        params.put("num_each_page", num_each_page);

        String requestUrl = buildMasterAbsoluteUrl(HTTP_REQUEST_CHOICE.GET_FILE_COMMENTS.getRequestKey());
        JSONObject result = null;
        try {
            result = RequestParser.getParseData(requestUrl, params, NetConnect.GET);
        } catch (BoxServerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * @param neids 文件的neid列表，以[{"neid":...}]形式的json数组发送
     * @return 服务器返回的结果，失败时为null
     */
    @Override
    public JSONObject getExtraMetadata(List<Integer> neids) {
        JSONArray json = new JSONArray();
        try {
            // Each Integer is unboxed into the loop variable. If put throws part way, the entries
            // already added stay in the array and the request still goes out with them.
            for (int neid : neids) {
                JSONObject obj = new JSONObject();
                obj.put("neid", neid);
                json.put(obj);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Map<String, Object> params = new HashMap<String, Object>();
        // The array is sent as a JSON string in the json form field, together with the identity
        // pair.
        params.put("json", json.toString());
        params.put("account_id", AppContext.accountId);
        params.put("uid", AppContext.userId);

        String requestUrl = buildMasterAbsoluteUrl(HTTP_REQUEST_CHOICE.GET_EXTRA_METADATA.getRequestKey());
        JSONObject result = null;
        try {
            result = RequestParser.getParseData(requestUrl, params, NetConnect.POST);
        } catch (BoxServerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject onGetDynamicList(int page, int size) {
        // This list pages with page_size, whereas the comment list uses num_each_page for the same
        // role.
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("uid", AppContext.userId);
        parameters.put("page_num", page);
        parameters.put("page_size", size);
        String requestUrl = buildMasterAbsoluteUrl("/message/list_msg");
        JSONObject result = null;
        try {
            result = RequestParser.getParseData(requestUrl, parameters, NetConnect.GET);
        } catch (BoxServerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject onCleanDynamicList() {
        // Posts /message/clear_msg with only the uid.
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("uid", AppContext.userId);
        String requestUrl = buildMasterAbsoluteUrl("/message/clear_msg");
        JSONObject result = null;
        try {
            result = RequestParser.getParseData(requestUrl, parameters, NetConnect.POST);
        } catch (BoxServerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject onGetCommentList(int page_num, int page_size) {
        // Always sets is_need_total to true alongside the page values.
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("page_num", page_num);
        parameters.put("num_each_page", page_size);
        parameters.put("is_need_total", true);
        String requestUrl = buildMasterAbsoluteUrl("/comment/list_comment");
        JSONObject result = null;
        try {
            result = RequestParser.getParseData(requestUrl, parameters, NetConnect.GET);
        } catch (BoxServerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject onCleanCommentList() {
        // Posts with a null parameter map, so no keys are sent.
        String requestUrl = buildMasterAbsoluteUrl("/comment/clear_comment");
        JSONObject result = null;
        try {
            result = RequestParser.getParseData(requestUrl, null, NetConnect.POST);
        } catch (BoxServerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject onSetComment(int id) {
        // Posts a single comment id to /comment/set_comment.
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("id", id);
        String requestUrl = buildMasterAbsoluteUrl("/comment/set_comment");
        JSONObject result = null;
        try {
            result = RequestParser.getParseData(requestUrl, parameters, NetConnect.POST);
        } catch (BoxServerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject onGetRedPoint() {
        // GETs /comment/get_redpoint with no parameters; errors are only logged.
        String requestUrl = buildMasterAbsoluteUrl("/comment/get_redpoint");
        JSONObject result = null;
        try {
            result = RequestParser.getParseData(requestUrl, null, NetConnect.GET);
        } catch (BoxServerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject setDynamicDataRead(DynamicInfo dinfo) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        // Marks one message, sending DynamicInfo.id as logId.
        parameters.put("logId", dinfo.id);
        String requestUrl = buildMasterAbsoluteUrl("/message/set_msg_status");
        JSONObject result = null;
        try {
            result = RequestParser.getParseData(requestUrl, parameters, NetConnect.POST);
        } catch (BoxServerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject setCommentDataRead(Comment comment) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        // Only the comment's mId is sent, as latestId; the endpoint is a batch update, so how many
        // items it affects is decided by the server.
        parameters.put("latestId", comment.mId);
        String requestUrl = buildMasterAbsoluteUrl("/comment/batch_update");
        JSONObject result = null;
        try {
            result = RequestParser.getParseData(requestUrl, parameters, NetConnect.POST);
        } catch (BoxServerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject setNoticeDataRead(NoticeInfo ninfo) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        // Sends the notice id from getNoticeId as latestId, in the same form as
        // setCommentDataRead.
        parameters.put("latestId", ninfo.getNoticeId());
        String requestUrl = buildMasterAbsoluteUrl("/notice/batch_modify");
        JSONObject result = null;
        try {
            result = RequestParser.getParseData(requestUrl, parameters, NetConnect.POST);
        } catch (BoxServerException ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
