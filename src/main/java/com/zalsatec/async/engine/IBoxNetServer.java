/*
 * Declares the remote server API that the async engine calls, with one method per server action on
 * files, versions, sharing, favorites, comments, notices, contacts, registration and usage
 * records. Most methods return a JSONObject and declare no checked exceptions, so an
 * implementation cannot throw checked I/O errors from them. The transfer methods (revision, block
 * and hash requests, space requests, downloads) instead return a raw HttpResponse and declare
 * IOException, which leaves the caller to read the status and the stream.
 */
package com.zalsatec.async.engine;

import com.zalsatec.model.Favorite;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.NoticeInfo;
import com.zalsatec.model.comment.Comment;
import com.zalsatec.model.dynamic.DynamicInfo;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface IBoxNetServer {

    /**
     * Each HttpResponse method takes a ready URL string and returns the status, body stream and
     * headers unparsed.
     */
    HttpResponse retrieveRevision(String transferURL) throws IOException;

    HttpResponse uploadBlock(String transferURL, Map<String, String> headers) throws IOException;

    /**
     * commitUpload takes parameter values as Objects, the same Map<String, Object> shape that
     * NetConnect encodes, where Lists and String arrays repeat their key once per element.
     */
    HttpResponse commitUpload(String url, Map<String, Object> paramMap, Map<String, String> headers) throws IOException;

    JSONObject createDir(FileEntity parent, String dirName);

    JSONObject copyFiles(List<FileEntity> fileEntityList, FileEntity targetEntity);

    JSONObject renameFile(boolean ignoreShare, String fromPath, String toPath, FileEntity entity);

    JSONObject syncDelta(FileEntity fileEntity);

    JSONObject getFileVersion(FileEntity fileEntity);

    JSONObject restoreOldVersion(String path, int neid, String rev);

    JSONObject onCancelLink(List<FileEntity> fileEntityList);

    JSONObject search(FileEntity targetSearchEntity, String search);

    JSONObject getSpace();

    /**
     * moveFiles, deleteFiles and renameFile all take an ignoreShare flag, but in different
     * positions: last for move and delete, first for rename.
     */
    JSONObject moveFiles(List<FileEntity> fileEntityList, FileEntity toDir, boolean ignoreShare);

    JSONObject deleteFiles(List<FileEntity> deleteFileList, boolean ignoreShare);

    /**
     * Paging here uses a page number and a page size, while getNotice and the first two
     * retrieveMetadata overloads use limit and offset instead.
     */
    JSONObject getOnlineCollectionList(int type, int currentPage, int pageSize);

    JSONObject onLineCollectionFile(FileEntity entity, int type, String snapshot);

    JSONObject createShare(String mode, String password, String expiration, FileEntity entity);

    /**
     * getNotice takes limit before offset, the reverse of the offset-then-limit order in
     * retrieveMetadata.
     */
    JSONObject getNotice(int limit, int offset, String sort);

    JSONObject letNoticeViewed(int id);

    /**
     * searchContacts, getFileComments and listUsers take pageSize before pageNum, while
     * onGetCommentList and onGetDynamicList take pageNum first.
     */
    JSONObject searchContacts(String keyword, int pageSize, int pageNum, String type, boolean filterOwner);

    JSONObject getFileComments(int neid, int pageSize, int pageNum);

    JSONObject sentMessage(String mobile, String smsToken, String captcha);

    JSONObject onCleanCommentList();

    JSONObject onCleanDynamicList();

    /**
     * The three retrieveMetadata overloads list metadata by entity, by path plus path type, or by
     * favorite. The first two page with offset and limit.
     */
    JSONObject retrieveMetadata(FileEntity cur_dirEntity, int offset, int limit, String sort, String order, boolean dirOnly);

    JSONObject retrieveMetadata(String path, String pathType, int offset, int limit, String sort, String order, boolean dirOnly);

    JSONObject retrieveMetadata(Favorite oldFavorite);

    JSONObject checkRegistParam(String email, String mobile, String captcha);

    JSONObject enterpriseAuth(String userName, String password);

    JSONObject getRegInit();

    JSONObject getConfigInfo(String type, String id, String name);

    JSONObject setNoticeDataRead(NoticeInfo info);

    JSONObject getDirInfo(FileEntity fileEntity);

    JSONObject checkVideoState(FileEntity targetFileEntity);

    JSONObject getExtraMetadata(List<Integer> needShowList);

    JSONObject setDynamicDataRead(DynamicInfo info);

    JSONObject setCommentDataRead(Comment comment);

    JSONObject getRegion();

    JSONObject checkBeginPlayBoxParam(String email, String mobile, String captcha,
                                      String password, String contactName, String company);

    JSONObject recordBI(String category, String action, String content, String resolution);

    JSONObject deleteOnLineCollectionFile(List<Favorite> favoriteList);

    JSONObject boxAuth(String userSlug, String password);

    JSONObject checkUserAuthable(int userId, int neid);

    JSONObject getDeliveryInfo(String deliveryCode);

    /**
     * downloadFile and getFileLength declare KeyManagementException and NoSuchAlgorithmException
     * besides IOException, the same three that NetConnect.download declares, so callers must
     * handle all three.
     */
    HttpResponse downloadFile(String downloadUrl, long downloadPtr, long fileLength) throws IOException, KeyManagementException, NoSuchAlgorithmException;

    HttpResponse getFileLength(String mUrl) throws IOException, KeyManagementException, NoSuchAlgorithmException;

    JSONObject getOldVersions(String path, int neid);

    JSONObject sentRegisterPush(String uid, String clientType, String deviceId);

    JSONObject sentUnregisterPush(String uid, String deviceId);

    JSONObject updateOnlineCollectionFile(Favorite favorite, String snapshot);

    JSONObject onSetComment(int commentId);

    JSONObject onGetCommentList(int pageNum, int pageSize);

    JSONObject onGetDynamicList(int pageNum, int pageSize);

    JSONObject onGetRedPoint();

    JSONObject createComment(String pathType, int neid, int type, String commIcon, String commTos, String words, int replyId);

    JSONObject deleteComment(int neid, int commentId);

    HttpResponse requestSpace(String urlString) throws IOException;

    /**
     * Unlike the other HttpResponse methods, this one also takes a parameter map, typed like the
     * one commitUpload takes.
     */
    HttpResponse retrieveBlockHash(String requestUrl, Map<String, Object> parameters) throws IOException;

    JSONObject listUsers(int role, String keyword, int pageSize, int pageNum);

    JSONObject recordTrans(String state, String path, String size, String speed, String errorCode, String errorMsg);

    JSONObject getImagePreviewRouter(FileEntity fileEntity, int division_width, int division_height);
}
