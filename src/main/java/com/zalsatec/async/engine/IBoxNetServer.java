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

/**
 * Server calls used by the async operations. Methods that return HttpResponse throw IOException
 * and give back the raw response. Methods that return JSONObject declare no checked exceptions, so
 * network errors cannot leave them as checked exceptions.
 */
public interface IBoxNetServer {

    HttpResponse retrieveRevision(String oldVersion) throws IOException;

    HttpResponse uploadBlock(String filePath, Map<String, String> headers) throws IOException;

    HttpResponse commitUpload(String url, Map<String, Object> paramMap, Map<String, String> headers) throws IOException;

    JSONObject createDir(FileEntity fileEntity, String targetCloudPath);

    JSONObject copyFiles(List<FileEntity> fileEntityList, FileEntity targetEntity);

    JSONObject renameFile(boolean isRename, String sharePath, String newPath, FileEntity targetRenameEntity);

    JSONObject syncDelta(FileEntity fileEntity);

    JSONObject getFileVersion(FileEntity fileEntity);

    JSONObject restoreOldVersion(String sharePath, int toRevision, String modifyTime);

    JSONObject onCancelLink(List<FileEntity> fileEntityList);

    JSONObject search(FileEntity targetSearchEntity, String search);

    JSONObject getSpace();

    JSONObject moveFiles(List<FileEntity> fileEntityList, FileEntity moveTargetFile, boolean isMove);

    JSONObject deleteFiles(List<FileEntity> deleteFileList, boolean fromTrash);

    JSONObject getOnlineCollectionList(int counts, int openFileType, int offset);

    JSONObject onLineCollectionFile(FileEntity entity, int first_id, String last_updated);

    JSONObject createShare(String key, String filedomain, String displayname, FileEntity entity);

    JSONObject getNotice(int count, int skip, String last_updated);

    JSONObject letNoticeViewed(int id);

    JSONObject searchContacts(String user, int limit, int from, String noticetcode, boolean remoteCallWithScript);

    JSONObject getFileComments(int docId, int from, int limit);

    JSONObject sentMessage(String createtime, String head, String messagetext);

    JSONObject onCleanCommentList();

    JSONObject onCleanDynamicList();

    /**
     * The three retrieveMetadata overloads list metadata by entity, by path plus path type, or by
     * favorite. The first two page with limit and offset.
     */
    JSONObject retrieveMetadata(FileEntity cur_dirEntity, int limit, int offset, String dir_only, String with_attr, boolean isNeedNotifyView);

    JSONObject retrieveMetadata(String path, String pathType, int limit, int offset, String dir_only, String with_attr, boolean isNeedNotifyView);

    JSONObject retrieveMetadata(Favorite oldFavorite);

    JSONObject checkRegistParam(String email, String pwd, String type);

    JSONObject enterpriseAuth(String phoneOrEmail, String pwd);

    JSONObject getRegInit();

    JSONObject getConfigInfo(String bugjson, String cpu_info, String meminfo);

    JSONObject setNoticeDataRead(NoticeInfo info);

    JSONObject getDirInfo(FileEntity fileEntity);

    JSONObject checkVideoState(FileEntity targetFileEntity);

    JSONObject getExtraMetadata(List<Integer> needShowList);

    JSONObject setDynamicDataRead(DynamicInfo info);

    JSONObject setCommentDataRead(Comment comment);

    JSONObject getRegion();

    /**
     * All six arguments are Strings, so two swapped arguments still compile.
     */
    JSONObject checkBeginPlayBoxParam(String encrypt_psw, String fileid, String display_name,
                                      String decrypt2, String timeStamp, String sign);

    JSONObject recordBI(String title, String unicode, String left_num, String identity_id);

    JSONObject deleteOnLineCollectionFile(List<Favorite> favoriteList);

    JSONObject boxAuth(String encrypt_psw, String encrypt_plaintext);

    JSONObject checkUserAuthable(int fileId, int fileEntryId);

    JSONObject getDeliveryInfo(String s);

    /**
     * Like NetConnect.download, downloadFile and getFileLength also declare the TLS setup
     * exceptions KeyManagementException and NoSuchAlgorithmException.
     */
    HttpResponse downloadFile(String downloadUrl, long downloadPtr, long fileLength) throws IOException, KeyManagementException, NoSuchAlgorithmException;

    HttpResponse getFileLength(String mUrl) throws IOException, KeyManagementException, NoSuchAlgorithmException;

    JSONObject getOldVersions(String path, int timeStamp);

    JSONObject sentRegisterPush(String gt, String appName, String cid);

    JSONObject sentUnregisterPush(String gt, String cid);

    JSONObject updateOnlineCollectionFile(Favorite f, String last_updated);

    JSONObject onSetComment(int docId);

    JSONObject onGetCommentList(int limit, int skip);

    JSONObject onGetDynamicList(int limit, int skip);

    JSONObject onGetRedPoint();

    JSONObject createComment(String sub_content_id, int comment_id, int publish_percent, String lat, String lng, String content, int doc_id);

    JSONObject deleteComment(int comment_id, int doc_id);

    HttpResponse requestSpace(String urlString) throws IOException;

    HttpResponse retrieveBlockHash(String requestUrl, Map<String, Object> parameters) throws IOException;

    JSONObject listUsers(int limit, String page, int skip, int sort_mode);

    JSONObject recordTrans(String trans_id, String trans_code, String trans_result, String trans_msg, String event_tag, String timeout);

    JSONObject getImagePreviewRouter(FileEntity fileEntity, int division_width, int division_height);
}
