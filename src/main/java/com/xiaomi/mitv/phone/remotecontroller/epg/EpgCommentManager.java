/*
 * Builds query URLs and cache keys for the EPG comment endpoints, runs them as retrieve tasks
 * through ChannelManager, posts comments and votes, and keeps per-account reply and system
 * notifications in SharedPreferences. Each fetch stores its query string on a downloader, sets
 * that path's cache policy, then creates a task with both and runs it on
 * EpgManager.mEpgTaskExecutor; results arrive only through the callback. Each key repeats the
 * fields of its URL, so clearProgramCommentCache can rebuild matching keys. The userNotification
 * and sysNotification fields start null and are filled by loadNotifications or clearNotifications,
 * which must run before the notification queries that read them.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.epg.downloader.Downloader;
import com.xiaomi.mitv.epg.downloader.MiObjectCache;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.TrustAllManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.BaseCommentData;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.EPGProgramComment;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.ProgramComment;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.UserNotification;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.UserNotificationComment;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.UserNotificationVote;
import com.xiaomi.mitv.phone.remotecontroller.ir.IRManager2;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.RemoteDataManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.pruning.TreePruningEngine;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * A single instance is created lazily by getInstance and shared by every caller.
 */
public final class EpgCommentManager {
    public static final String SAVE_COMMENT_PATH = "/epg/comment/save-comment";
    private static EpgCommentManager instance;
    public Context context;
    /**
     * In-memory notification state for the stored account; null until loadNotifications,
     * clearNotifications or a merge or save fills it.
     */
    public UserNotification sysNotification;
    public UserNotification userNotification;
    private CommentListDownloader hotCommentDownloader;
    private CommentListDownloader latestCommentDownloader;
    private MiObjectCache objectCache;
    private CommentListDownloader replyCommentDownloader;
    public UserNotificationDownloader userNotificationDownloader;
    public UserNotificationDownloader sysNotificationDownloader; // its own query string: the two tabs of the notifications load at once
    private UserNotificationDownloader replyCountDownloader;
    /**
     * The cast throws ClassCastException when the manager from AppConfig is not a ChannelManager.
     */
    public ChannelManager epgService = (ChannelManager) com.xiaomi.mitv.phone.remotecontroller.AppConfig.getEpgManager();
    
    protected HashMap<String, EpgManager.CachePolicy> apiCachePolicies;

    public static final String PROGRAM_QUERY_LATEST_PATH = "/epg/comment/program-query-latest";
    public static final String PROGRAM_QUERY_HOT_PATH = "/epg/comment/program-query-hot";
    
    public static final String USER_QUERY_LATEST_PATH = "/epg/comment/user-query-latest";
    public static final String USER_QUERY_LATEST_REPLY_PATH = "/epg/comment/user-query-latest-reply";
    public static final String USER_QUERY_SYS_NOTIFICATION_PATH = "/epg/comment/user-query-latest-sys-notification";
    public static final String USER_QUERY_REPLY_COUNT_PATH = "/epg/comment/user-query-latest-reply-count";

    public static final String VOTE_COMMENT_PATH = "/epg/comment/vote-comment";

    public static final String PUBLISH_TYPE = "publish";
    public static final String REPLY_TYPE = "reply";

    public static final String VOTE_TYPE = "vote";
    public static final String QUERY_TYPE = "query";

    public static final int DEFAULT_PAGE_NUM = 1;
    /**
     * Used only when clearing cache keys, for lists fetched five at a time.
     */
    public static final int SMALL_PAGE_SIZE = 5;
    public static final int PAGE_SIZE = 10;
    /**
     * Equal to PAGE_SIZE (10), so keys built with either constant match.
     */
    public static final int DEFAULT_PAGE_SIZE = PAGE_SIZE;
    
    /**
     * Each file holds one JSON entry per account, keyed "data_" plus the stored user key.
     */
    public static final String USER_NOTIFICATION_PREFS = "user_notification";

    public static final String SYS_NOTIFICATION_PREFS = "sys_notification";

    public EpgCommentManager() {
        super();
        this.context = XMRCApplication.getInstance().getApplicationContext();
        this.objectCache = new MiObjectCache(this.context);
        this.hotCommentDownloader = new CommentListDownloader(this.context);
        this.latestCommentDownloader = new CommentListDownloader(this.context);
        this.replyCommentDownloader = new CommentListDownloader(this.context);
        this.userNotificationDownloader = new UserNotificationDownloader(this.context);
        this.sysNotificationDownloader = new UserNotificationDownloader(this.context);
        this.replyCountDownloader = new UserNotificationDownloader(this.context);
        // The starting policy for the latest-comments path; every fetchProgramLatest call replaces
        // it.
        epgService.setApiCachePolicy(PROGRAM_QUERY_LATEST_PATH,
                new EpgManager.CachePolicy(1, 30));
    }

    public static EpgCommentManager getInstance() {
        if (instance == null) {
            instance = new EpgCommentManager();
        }
        return instance;
    }

    /**
     * Returns the running task. The key repeats the URL's fields with type and ott fixed at 0. For
     * example, programId "p1", eventId "e1", pageNum 2 gives
     * "/epg/comment/program-query-latest_p1_e1_0_0_2_10".
     */
    public final AsyncTask fetchProgramLatest(String programId, String eventId, int pageNum, boolean refresh, EpgManager.OnDataUpdated callback) {
        StringBuilder url = new StringBuilder();
        url.append(PROGRAM_QUERY_LATEST_PATH);
        String params = "?programid=" + programId
                + "&eventid=" + eventId
                + "&type=" + 0
                + "&ott=" + 0
                + "&userid=" + AccountHelper.getStoredUserKey()
                + "&pagenum=" + pageNum
                + "&pagesize=" + PAGE_SIZE;
        url.append(params);
        Type listType = new TypeToken<List<EPGProgramComment>>() {
        }.getType();
        latestCommentDownloader.setQueryString(url.toString());
        String key = programQueryLatestKey(programId, eventId, pageNum, PAGE_SIZE);
        // The policy is stored per path in epgService and read back when the task is created
        // below. So the refresh choice also stays in force for later calls on this path until the
        // next call replaces it.
        if (refresh) {
            epgService.setApiCachePolicy(PROGRAM_QUERY_LATEST_PATH,
                    new EpgManager.CachePolicy(32, 10));
        } else {
            epgService.setApiCachePolicy(PROGRAM_QUERY_LATEST_PATH,
                    new EpgManager.CachePolicy(1, 1));
        }
        return this.epgService.createRetrieveTask(callback, key, this.epgService.getApiCachePolicy(PROGRAM_QUERY_LATEST_PATH), listType, latestCommentDownloader)
                .executeOnExecutor(EpgManager.mEpgTaskExecutor, new Void[0]);
    }

    /**
     * 获取某个节目的热门评论
     */
    public final AsyncTask queryProgramHotComments(String programId, String eventId, boolean refresh, EpgManager.OnDataUpdated callback) {
        StringBuilder url = new StringBuilder();
        url.append(PROGRAM_QUERY_HOT_PATH);
        String params = "?programid=" + programId
                + "&eventid=" + eventId
                + "&type=" + 0
                + "&ott=" + 0
                + "&userid=" + AccountHelper.getStoredUserKey()
                + "&pagenum=" + DEFAULT_PAGE_NUM
                + "&pagesize=" + DEFAULT_PAGE_SIZE;
        url.append(params);
        Type listType = new TypeToken<List<EPGProgramComment>>() {
        }.getType();
        hotCommentDownloader.setQueryString(url.toString());
        // programHotKey hard-codes page 1 and PAGE_SIZE, matching DEFAULT_PAGE_NUM and
        // DEFAULT_PAGE_SIZE in the URL above.
        String key = programHotKey(programId, eventId);
        if (refresh) {
            epgService.setApiCachePolicy(PROGRAM_QUERY_HOT_PATH,
                    new EpgManager.CachePolicy(32, 10));
        } else {
            epgService.setApiCachePolicy(PROGRAM_QUERY_HOT_PATH,
                    new EpgManager.CachePolicy(1, 1));
        }
        return epgService.createRetrieveTask(callback, key, epgService.getApiCachePolicy(PROGRAM_QUERY_HOT_PATH), listType, hotCommentDownloader)
                .executeOnExecutor(EpgManager.mEpgTaskExecutor, new Void[0]);
    }

    /**
     * Runs on replyCommentDownloader and returns nothing, so the caller gets the list only through
     * the callback.
     */
    private void requestUserLatestComments(String userId, int pageNum, int pageSize, boolean refresh, EpgManager.OnDataUpdated callback) {
        StringBuilder url = new StringBuilder();
        url.append(USER_QUERY_LATEST_PATH);
        String params = "?userid=" + userId
                + "&pagenum=" + pageNum
                + "&pagesize=" + pageSize;
        url.append(params);
        Type listType = new TypeToken<List<EPGProgramComment>>() {
        }.getType();
        replyCommentDownloader.setQueryString(url.toString());
        String key = userQueryLatestKey(userId, pageNum, pageSize);
        if (refresh) {
            epgService.setApiCachePolicy(USER_QUERY_LATEST_PATH,
                    new EpgManager.CachePolicy(32, 10));
        } else {
            epgService.setApiCachePolicy(USER_QUERY_LATEST_PATH,
                    new EpgManager.CachePolicy(1, 1));
        }
        epgService.createRetrieveTask(callback, key, epgService.getApiCachePolicy(USER_QUERY_LATEST_PATH), listType, replyCommentDownloader)
                .executeOnExecutor(EpgManager.mEpgTaskExecutor, new Void[0]);
    }

    /**
     * 提交评论
     */
    public final void saveComment(ProgramComment comment, RemoteDataManager.DataCallback callback) {
        // The body is the comment's JSON, sent to the server of epgService's downloader. Cached
        // comment lists are not touched; clearProgramCommentCache drops them.
        ChannelManager.EpgPostRequest epgPostRequest = new ChannelManager.EpgPostRequest(this.context, callback, this.epgService.getDownloader().getServer(), SAVE_COMMENT_PATH, comment.toJSONObject().toString());
        epgPostRequest.executeOnExecutor(EpgManager.mEpgTaskExecutor, new Void[0]);
    }

    /**
     * The argument's last_query_time and counts replace the stored ones. Its reply and vote lists
     * are merged into the stored lists, and the result is written to prefs. Both argument lists
     * must be non-null because size() is called on them.
     */
    public final void mergeUserNotification(UserNotification oldNotification) {
        if (userNotification == null) {
            userNotification = new UserNotification();
        }
        userNotification.last_query_time = oldNotification.last_query_time;
        userNotification.total_reply_comment_count = oldNotification.total_reply_comment_count;
        userNotification.total_agree_count = oldNotification.total_agree_count;
        // Empty lists skip the merge, and the stored items stay as they are.
        if (oldNotification.new_reply_comments.size() > 0) {
            mergeNotificationComments(userNotification.new_reply_comments, oldNotification.new_reply_comments);
        }
        if (oldNotification.new_agree_users.size() > 0) {
            mergeNotificationVotes(userNotification.new_agree_users, oldNotification.new_agree_users);
        }
        android.content.SharedPreferences sharedPreferences = context.getSharedPreferences(USER_NOTIFICATION_PREFS, android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String str_notification = userNotification.toJSONObject().toString();
        editor.putString("data_" + AccountHelper.getStoredUserKey(), str_notification);
        // apply() updates the in-memory prefs at once and writes to disk in the background.
        editor.apply();
    }

    // Inserts each new comment before the first existing one that is older, skipping duplicates.
    private static void mergeNotificationComments(List<UserNotificationComment> oldComments, List<UserNotificationComment> newComments) {
        for (int i = 0; i < newComments.size(); i++) {
            UserNotificationComment comment = newComments.get(i);
            // A null entry ends the loop, so entries after it are dropped, not just skipped.
            if (comment == null) {
                break;
            }
            comment.data_type = BaseCommentData.NOTIFICATION_TYPE_COMMENT;
            boolean isNewComment = true;
            int j = 0;
            while (j < oldComments.size()) {
                // A duplicate has the same _id, ignoring case, and the same create_time. The same
                // _id with a different time counts as new.
                if (comment._id.equalsIgnoreCase(oldComments.get(j)._id) && comment.create_time == oldComments.get(j).create_time) {
                    isNewComment = false;
                    break;
                }
                // The list is kept newest-first. With existing times [30, 20, 10], a new 25 stops
                // at j = 1, giving [30, 25, 20, 10]. A new 5 runs j to 3 and is appended. Equal
                // times go after the existing ones.
                if (comment.create_time > oldComments.get(j).create_time) {
                    break;
                }
                j++;
            }
            if (isNewComment) {
                oldComments.add(j, comment);
            }
        }
    }

    // Inserts each new vote before the first existing one that is older, skipping duplicates.
    private static void mergeNotificationVotes(List<UserNotificationVote> oldVotes, List<UserNotificationVote> newVotes) {
        // Same order and duplicate rule as mergeNotificationComments, applied to votes.
        for (int i = 0; i < newVotes.size(); i++) {
            UserNotificationVote vote = newVotes.get(i);
            if (vote == null) {
                break;
            }
            vote.data_type = BaseCommentData.NOTIFICATION_TYPE_VOTE;
            boolean isNewVote = true;
            int j = 0;
            while (j < oldVotes.size()) {
                if (vote._id.equalsIgnoreCase(oldVotes.get(j)._id) && vote.create_time == oldVotes.get(j).create_time) {
                    isNewVote = false;
                    break;
                }
                if (vote.create_time > oldVotes.get(j).create_time) {
                    break;
                }
                j++;
            }
            if (isNewVote) {
                oldVotes.add(j, vote);
            }
        }
    }

    /**
     * Does nothing while userNotification is null. last_query_time is sent with the request and
     * also built into replyKey, so each new query time gets its own cache entry.
     */
    public final void queryUserReplies(String uid, EpgManager.OnDataUpdated callback) {
        if (userNotification != null) {
            StringBuilder url = new StringBuilder();
            url.append(USER_QUERY_LATEST_REPLY_PATH);
            String params = "?userid=" + uid
                    + "&last_query_time=" + userNotification.last_query_time
                    + "&pagenum=" + 1
                    + "&pagesize=" + DEFAULT_PAGE_SIZE;
            url.append(params);
            Type notificationType = new TypeToken<UserNotification>() {
            }.getType();
            userNotificationDownloader.setQueryString(url.toString());
            epgService.setApiCachePolicy(USER_QUERY_LATEST_REPLY_PATH,
                    new EpgManager.CachePolicy(1, 1));
            epgService.createRetrieveTask(callback,
                    replyKey(uid, DEFAULT_PAGE_NUM, DEFAULT_PAGE_SIZE),
                    epgService.getApiCachePolicy(USER_QUERY_LATEST_REPLY_PATH),
                    notificationType,
                    userNotificationDownloader)
                    .executeOnExecutor(EpgManager.mEpgTaskExecutor, new Void[0]);
        }
    }

    /**
     * 查询回复数量
     */
    public final void queryReplyCount(String uid, EpgManager.OnDataUpdated callback) {
        StringBuilder url = new StringBuilder();
        url.append(USER_QUERY_REPLY_COUNT_PATH);
        String params = "?userid=" + uid;
        url.append(params);
        Type notificationType = new TypeToken<UserNotification>() {
        }.getType();
        replyCountDownloader.setQueryString(url.toString());
        epgService.setApiCachePolicy(USER_QUERY_REPLY_COUNT_PATH,
                new EpgManager.CachePolicy(32, 10));
        epgService.createRetrieveTask(callback,
                replyCountKey(uid),
                epgService.getApiCachePolicy(USER_QUERY_REPLY_COUNT_PATH),
                notificationType,
                replyCountDownloader)
                .executeOnExecutor(EpgManager.mEpgTaskExecutor, new Void[0]);
    }

    /**
     * Reads userNotification, so it is called only after the null check in queryUserReplies.
     */
    private String replyKey(String uid, int pageNum, int pageSize) {
        return USER_QUERY_LATEST_REPLY_PATH + "_" + uid
                + "_" + userNotification.last_query_time
                + "_" + pageNum + "_" + pageSize;
    }

    /**
     * Drops page 1 of the latest list at page sizes 5 and 10, plus the hot list. For p1/e1 that is
     * keys ending "_p1_e1_0_0_1_5", "_p1_e1_0_0_1_10" and the hot key. Pages beyond 1 keep their
     * cache entries.
     */
    public final void clearProgramCommentCache(String programId, String eventId) {
        epgService.clearCache(programQueryLatestKey(programId, eventId, 1, SMALL_PAGE_SIZE));
        epgService.clearCache(programQueryLatestKey(programId, eventId, 1, DEFAULT_PAGE_SIZE));
        epgService.clearCache(programHotKey(programId, eventId));
    }

    private static String replyCountKey(String uid) {
        return USER_QUERY_REPLY_COUNT_PATH + "_" + uid;
    }

    private static String programHotKey(String programId, String eventId) {
        // The fixed 0, 0, 1 and PAGE_SIZE mirror type, ott, pagenum and pagesize in
        // queryProgramHotComments.
        return PROGRAM_QUERY_HOT_PATH + "_" + programId + "_" + eventId + "_" + 0 + "_" + 0 + "_" + 1 + "_" + PAGE_SIZE;
    }

    private static String userQueryLatestKey(String userId, int pageNum, int pageSize) {
        return USER_QUERY_LATEST_PATH + "_" + userId + "_" + pageNum + "_" + pageSize;
    }

    private static String programQueryLatestKey(String programId, String eventId, int pageNum, int pageSize) {
        return PROGRAM_QUERY_LATEST_PATH + "_" + programId + "_" + eventId + "_" + 0 + "_" + 0 + "_" + pageNum + "_" + pageSize;
    }

    /**
     * 查询系统消息
     */
    private void queryUserSysNotificationAsync(String uid, EpgManager.OnDataUpdated callback) {
        StringBuilder url = new StringBuilder();
        url.append(USER_QUERY_SYS_NOTIFICATION_PATH);
        String params = "?userid=" + uid
                + "&last_query_time=" + sysNotification.last_query_sys_notification_time
                + "&pagenum=" + 1
                + "&pagesize=" + DEFAULT_PAGE_SIZE;
        url.append(params);
        Type notificationType = new SysNotificationTypeToken(this).getType();
        sysNotificationDownloader.setQueryString(url.toString());
        epgService.setApiCachePolicy(USER_QUERY_SYS_NOTIFICATION_PATH,
                new EpgManager.CachePolicy(1, 1));
        epgService.createRetrieveTask(callback,
                sysNotificationKey(uid, DEFAULT_PAGE_NUM, DEFAULT_PAGE_SIZE),
                epgService.getApiCachePolicy(USER_QUERY_SYS_NOTIFICATION_PATH),
                notificationType,
                sysNotificationDownloader)
                .executeOnExecutor(EpgManager.mEpgTaskExecutor, new Void[0]);
    }

    private void saveSysNotification(UserNotification notification) {
        if (sysNotification == null) {
            sysNotification = new UserNotification();
        }
        sysNotification.last_query_sys_notification_time = notification.last_query_sys_notification_time;
        // The existing notifications are appended after the argument's, so new items come first.
        // No duplicates are removed, and the argument's own list becomes the stored list.
        notification.new_sys_notifications.addAll(sysNotification.new_sys_notifications);
        sysNotification.new_sys_notifications = notification.new_sys_notifications;
        android.content.SharedPreferences sharedPreferences = context.getSharedPreferences(SYS_NOTIFICATION_PREFS, android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String str_notification = sysNotification.toJSONObject().toString();
        editor.putString("data_" + AccountHelper.getStoredUserKey(), str_notification);
        editor.apply();
    }

    /**
     * Reads sysNotification, so the same precondition as the query applies.
     */
    private String sysNotificationKey(String uid, int pageNum, int pageSize) {
        return USER_QUERY_SYS_NOTIFICATION_PATH + "_" + uid
                + "_" + sysNotification.last_query_sys_notification_time
                + "_" + pageNum + "_" + pageSize;
    }

    /**
     * Resets memory only. Prefs keep their data, so a later loadNotifications restores it.
     */
    public final void clearNotifications() {
        userNotification = new UserNotification();
        sysNotification = new UserNotification();
    }

    /**
     * The body is "{}" and the vote travels as params. isHandBack true sends agree=Y, false sends
     * agree=N.
     */
    public final void voteComment(String inVoteComment, boolean isHandBack, RemoteDataManager.DataCallback callback) {
        ChannelManager.EpgPostRequest epgPostRequest = new ChannelManager.EpgPostRequest(this.context, callback, this.epgService.getDownloader().getServer(), VOTE_COMMENT_PATH, "{}");
        epgPostRequest.addParam("commentid", inVoteComment);
        epgPostRequest.addParam("userid", AccountHelper.getStoredUserKey());
        if (isHandBack) {
            epgPostRequest.addParam("agree", "Y");
        } else {
            epgPostRequest.addParam("agree", "N");
        }
        epgPostRequest.executeOnExecutor(EpgManager.mEpgTaskExecutor, new Void[0]);
    }

    /**
     * Same endpoint and agree rule as voteComment, with the program's id, name and poster added.
     */
    private void sendProgramVote(String voteId, String programId, String programTitle, String programImg, boolean isAgree, RemoteDataManager.DataCallback callback) {
        ChannelManager.EpgPostRequest epgPostRequest = new ChannelManager.EpgPostRequest(this.context, callback, this.epgService.getDownloader().getServer(), VOTE_COMMENT_PATH, "{}");
        epgPostRequest.addParam("commentid", voteId);
        epgPostRequest.addParam("userid", AccountHelper.getStoredUserKey());
        epgPostRequest.addParam("programid", programId);
        epgPostRequest.addParam("program_name", programTitle);
        epgPostRequest.addParam("program_poster", programImg);
        if (isAgree) {
            epgPostRequest.addParam("agree", "Y");
        } else {
            epgPostRequest.addParam("agree", "N");
        }
        epgPostRequest.executeOnExecutor(EpgManager.mEpgTaskExecutor, new Void[0]);
    }

    private UserNotification getUserNotification() {
        return userNotification;
    }

    private UserNotification getSysNotification() {
        return sysNotification;
    }

    public final void loadNotifications() {
        android.content.SharedPreferences sharedPreferences = context.getSharedPreferences(
                USER_NOTIFICATION_PREFS, android.content.Context.MODE_PRIVATE);

        // "{}" is the default when this account has nothing stored.
        String str_notification = sharedPreferences.getString("data_" + AccountHelper.getStoredUserKey(), "{}");
        try {
            JSONObject jsonObject = new JSONObject(str_notification);
            userNotification = new UserNotification(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (userNotification == null) {
            userNotification = new UserNotification();
        }

        android.content.SharedPreferences sharedPreferences2 = context.getSharedPreferences(
                SYS_NOTIFICATION_PREFS, android.content.Context.MODE_PRIVATE);
        String str_sys_notification = sharedPreferences2.getString("data_" + AccountHelper.getStoredUserKey(), "{}");
        try {
            JSONObject jsonObject = new JSONObject(str_sys_notification);
            sysNotification = new UserNotification(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sysNotification == null) {
            sysNotification = new UserNotification();
        }
    }

    /**
     * Its query string is set only by EpgCommentManager. The nested class gives the outer class
     * access to the private setter.
     */
    public static final class CommentListDownloader extends Downloader {
        /**
         * 设置query string
         */
        private void setQueryString(String queryString) {
            this.mQueryString = queryString;
        }

        @Override
        public final Object download() {
            // The collection type is set on every call, before super.download() runs.
            this.mCollectionType = new TypeToken<List<EPGProgramComment>>() {
            }.getType();
            Object data = super.download();
            // A null result becomes an empty ArrayList, so callers of this downloader never
            // receive null.
            if (data == null) {
                return new ArrayList();
            }
            return data;
        }

        public CommentListDownloader(Context context) {
            // The certificate text is assembled from three parts.
            super(context, false, true, TrustAllManager.createSslContext(
                    IRManager2.getCertificate()
                    + "dW9rYW4uY29tMB4XDTEyMDgzMDA1MTcxM1oXDTIyMDgyODA1MTcxM1owdzELMAkG\nA1UEBhMCQ04xCzAJBgNVBAgMAkJKMQswCQYDVQQHDAJCSjEPMA0GA1UECgwGRHVv\nS2FuMQwwCgYDVQQLDANSJkQxDDAKBgNVBAMMA2JveDEhMB8GCSqGSIb3DQEJARYS\nc2VydmljZUBkdW9rYW4uY29tMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCy\n8ar3VkLi2iT23ixPbAjdjzsxShHptKdebDF5l7So/qBsdGQl0IGW0001Qi4RQ2+7\n"
                    + TreePruningEngine.getCertificateText()).getSocketFactory());
        }
    }

    /**
     * Unlike CommentListDownloader, it returns the parent's result as-is, null included.
     */
    public static final class UserNotificationDownloader extends com.xiaomi.mitv.epg.downloader.Downloader {
        /**
         * 设置query string
         */
        public void setQueryString(String queryString) {
            this.mQueryString = queryString;
        }

        @Override
        public final Object download() {
            this.mCollectionType = new TypeToken<UserNotification>() {
            }.getType();
            return super.download();
        }

        public UserNotificationDownloader(Context context) {
            // The certificate is built the same way as in CommentListDownloader.
            super(context, false, true, TrustAllManager.createSslContext(
                    IRManager2.getCertificate()
                    + "dW9rYW4uY29tMB4XDTEyMDgzMDA1MTcxM1oXDTIyMDgyODA1MTcxM1owdzELMAkG\nA1UEBhMCQ04xCzAJBgNVBAgMAkJKMQswCQYDVQQHDAJCSjEPMA0GA1UECgwGRHVv\nS2FuMQwwCgYDVQQLDANSJkQxDDAKBgNVBAMMA2JveDEhMB8GCSqGSIb3DQEJARYS\nc2VydmljZUBkdW9rYW4uY29tMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCy\n8ar3VkLi2iT23ixPbAjdjzsxShHptKdebDF5l7So/qBsdGQl0IGW0001Qi4RQ2+7\n"
                    + TreePruningEngine.getCertificateText()).
                    getSocketFactory());
        }
    }
}
