/*
 * Persists social Post objects in the post table behind the app content provider and restores them
 * from cursors. insertPosts flattens each post before bulk-inserting the batch: members, the last
 * comment and the image list become Gson JSON, enums become their names, and ByteString ids become
 * UTF-8 text. parseFromCursor reverses each of these conversions. getAllPosts returns a
 * LinkedHashMap keyed by post id, getPost returns one post or null, and the delete methods return
 * row counts from the resolver.
 */
package vn.briveren.ott.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.ByteString;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Member;
import vn.briveren.ott.model.social.Post;
import vn.briveren.ott.model.social.PostList;

public class PostProvider {
    /**
     * The projection, parseFromCursor and insertPosts all use these names, so each must match a
     * column of the provider's post table.
     */
    public static class PostProviders implements BaseColumns {
        public static final String TABLE = "post";
        public static final Uri CONTENT_URI = Uri.parse("content://vn.briveren.ott.provider.AppContentProvider/" + TABLE);
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vn.vinaphone.ott.post";

        public static final String COL_ID = "id";
        public static final String COL_SENDER = "sender";
        public static final String COL_TYPE = "type";
        public static final String COL_TIME = "time";
        public static final String COL_LIKECOUNT = "likecount";
        public static final String COL_COMMENTCOUNT = "commentcount";
        public static final String COL_TEXT = "text";
        public static final String COL_IMAGELIST = "imagelist";
        public static final String COL_PLACE = "place";
        public static final String COL_LASTCOMMENT = "lastcomment";
        public static final String COL_LIKED = "liked";
        public static final String COL_PRIVACY = "privacy";
        public static final String COL_FAKEID = "fakeid";
        public static final String COL_SHAREPOSTID = "sharepostid";
        public static final String COL_SHARETEXT = "sharetext";
        public static final String COL_USERSHARE = "usershare";
        public static final String COL_FOLLOW = "follow";
        public static final String COL_SHARECOUNT = "sharecount";
        public static final String COL_LON = "lon";
        public static final String COL_LAT = "lat";
        public static final String COL_SHARETIME = "sharetime";
        public static final String COL_SHAREPRIVACY = "shareprivacy";
        public static final String COL_STATUS = "status";
        public static final String COL_STATE = "state";
    }

    /**
     * Every query requests these columns and parseFromCursor resolves each one by name. A field
     * added to both mapping methods therefore needs its column listed here too.
     */
    public static String postProjection [] = new String[] {
            PostProviders.COL_ID,
            PostProviders.COL_SENDER,
            PostProviders.COL_TYPE,
            PostProviders.COL_TIME,
            PostProviders.COL_LIKECOUNT,
            PostProviders.COL_COMMENTCOUNT,
            PostProviders.COL_TEXT,
            PostProviders.COL_IMAGELIST,
            PostProviders.COL_PLACE,
            PostProviders.COL_LASTCOMMENT,
            PostProviders.COL_LIKED,
            PostProviders.COL_PRIVACY,
            PostProviders.COL_FAKEID,
            PostProviders.COL_SHAREPOSTID,
            PostProviders.COL_SHARETEXT,
            PostProviders.COL_USERSHARE,
            PostProviders.COL_FOLLOW,
            PostProviders.COL_SHARECOUNT,
            PostProviders.COL_LON,
            PostProviders.COL_LAT,
            PostProviders.COL_SHARETIME,
            PostProviders.COL_SHAREPRIVACY,
            PostProviders.COL_STATUS,
            PostProviders.COL_STATE
    };

    /**
     * Restores one post from the current row without moving the cursor. type, privacy,
     * shareprivacy and state are enum names read with valueOf, which throws for an unknown or null
     * value. getAllPosts catches that and skips the row, while getPost lets it propagate. liked
     * and follow are true only for 1.
     */
    private static Post parseFromCursor(Cursor cursor) {
        Post post = new Post(cursor.getString(cursor.getColumnIndex(PostProviders.COL_ID)));
        // sender, usershare and lastcomment are parsed back from the Gson JSON that insertPosts
        // wrote. Stored text of null gives a null object.
        post.setSender(new Gson().fromJson(cursor.getString(cursor.getColumnIndex(PostProviders.COL_SENDER)),
                Member.class));
        post.setType(Post.Type.valueOf(cursor.getString(cursor.getColumnIndex(PostProviders.COL_TYPE))));
        post.setTime(cursor.getLong(cursor.getColumnIndex(PostProviders.COL_TIME)));
        post.setLikeCount(cursor.getInt(cursor.getColumnIndex(PostProviders.COL_LIKECOUNT)));
        post.setCommentCount(cursor.getInt(cursor.getColumnIndex(PostProviders.COL_COMMENTCOUNT)));
        post.setText(cursor.getString(cursor.getColumnIndex(PostProviders.COL_TEXT)));
        // imagelist holds the JSON array written by toJsonImageList and is read back with the
        // matching list type.
        post.setImageList(fromJsonImageList(
                cursor.getString(cursor.getColumnIndex(PostProviders.COL_IMAGELIST))));
        post.setPlace(cursor.getString(cursor.getColumnIndex(PostProviders.COL_PLACE)));
        post.setLastComment(new Gson().fromJson(cursor.getString(cursor.getColumnIndex(PostProviders.COL_LASTCOMMENT)),
                CommModel.Comment.class));
        post.setLiked(cursor.getInt(cursor.getColumnIndex(PostProviders.COL_LIKED)) == 1);
        post.setPrivacy(Post.Privacy.valueOf(
                cursor.getString(cursor.getColumnIndex(PostProviders.COL_PRIVACY))));
        // fakeid and sharepostid are stored as UTF-8 text. insertPosts writes a null id as the
        // text "null", so such a post reads back with a ByteString holding those four characters,
        // not null.
        post.setFakeId(ByteString.copyFromUtf8(
                cursor.getString(cursor.getColumnIndex(PostProviders.COL_FAKEID))));
        post.setSharePostId(ByteString.copyFromUtf8(
                cursor.getString(cursor.getColumnIndex(PostProviders.COL_SHAREPOSTID))));
        post.setShareText(cursor.getString(cursor.getColumnIndex(PostProviders.COL_SHARETEXT)));
        post.setUserShare(new Gson().fromJson(cursor.getString(cursor.getColumnIndex(PostProviders.COL_USERSHARE)),
                Member.class));
        post.setFollow(cursor.getInt(cursor.getColumnIndex(PostProviders.COL_FOLLOW)) == 1);
        post.setShareCount(cursor.getInt(cursor.getColumnIndex(PostProviders.COL_SHARECOUNT)));
        post.setLon(cursor.getDouble(cursor.getColumnIndex(PostProviders.COL_LON)));
        post.setLat(cursor.getDouble(cursor.getColumnIndex(PostProviders.COL_LAT)));
        post.setShareTime(cursor.getLong(cursor.getColumnIndex(PostProviders.COL_SHARETIME)));
        post.setSharePrivacy(Post.Privacy.valueOf(
                cursor.getString(cursor.getColumnIndex(PostProviders.COL_SHAREPRIVACY))));
        post.setStatus(cursor.getInt(cursor.getColumnIndex(PostProviders.COL_STATUS)));
        post.setState(Post.State.valueOf(
                cursor.getString(cursor.getColumnIndex(PostProviders.COL_STATE))));

        return post;
    }

    /**
     * Converts the posts by index, from 0 to mapSize() - 1, and inserts them in one bulkInsert.
     * Returns true only when the resolver reports more than zero rows. A post with a null type,
     * privacy, shareprivacy or state throws on name() while the rows are built. The batch is then
     * logged as failed and nothing is written.
     */
    public static boolean insertPosts(Context context, PostList postList) {
        int insert = 0;
        try {
            ContentValues[] cvs = new ContentValues[postList.mapSize()];

            ContentValues cv;
            for(int i  = 0; i < postList.mapSize(); i++) {
                cv = new ContentValues();
                Post post = postList.get(i);

                cv.put(PostProviders.COL_ID, post.getId());
                // A null sender is stored as the text null, which Gson.fromJson in parseFromCursor
                // turns back into null.
                cv.put(PostProviders.COL_SENDER, new Gson().toJson(post.getSender()));
                cv.put(PostProviders.COL_TYPE, post.getType().name());
                cv.put(PostProviders.COL_TIME, post.getTime());
                cv.put(PostProviders.COL_LIKECOUNT, post.getLikeCount());
                cv.put(PostProviders.COL_COMMENTCOUNT, post.getCommentCount());
                cv.put(PostProviders.COL_TEXT, post.getText());
                // The image list goes through toJsonImageList so that fromJsonImageList can
                // rebuild it with the element type kept.
                cv.put(PostProviders.COL_IMAGELIST, toJsonImageList(post.getImageList()));
                cv.put(PostProviders.COL_PLACE, post.getPlace());
                cv.put(PostProviders.COL_LASTCOMMENT, new Gson().toJson(post.getLastComment()));
                cv.put(PostProviders.COL_LIKED, post.isLiked() ? 1 : 0);
                cv.put(PostProviders.COL_PRIVACY, post.getPrivacy().name());
                // A null id is written as String.valueOf(null), the text "null". Otherwise the
                // bytes are decoded as UTF-8, which matches copyFromUtf8 in parseFromCursor.
                cv.put(PostProviders.COL_FAKEID, post.getFakeId() == null
                        ? String.valueOf(post.getFakeId()) : post.getFakeId().toStringUtf8());
                cv.put(PostProviders.COL_SHAREPOSTID, post.getSharePostId() == null
                        ? String.valueOf(post.getSharePostId()) : post.getSharePostId().toStringUtf8());
                cv.put(PostProviders.COL_SHARETEXT, post.getShareText());
                cv.put(PostProviders.COL_USERSHARE, new Gson().toJson(post.getUserShare()));
                cv.put(PostProviders.COL_FOLLOW, post.isFollow() ? 1 : 0);
                cv.put(PostProviders.COL_SHARECOUNT, post.getShareCount());
                // lon and lat are stored as doubles and read back with getDouble.
                cv.put(PostProviders.COL_LON, post.getLon());
                cv.put(PostProviders.COL_LAT, post.getLat());
                cv.put(PostProviders.COL_SHARETIME, post.getShareTime());
                cv.put(PostProviders.COL_SHAREPRIVACY, post.getSharePrivacy().name());
                cv.put(PostProviders.COL_STATUS, post.getStatus());
                cv.put(PostProviders.COL_STATE, post.getState().name());

                cvs[i] = cv;
            }

            insert = context.getContentResolver().bulkInsert(PostProvider.PostProviders.CONTENT_URI, cvs);
            AppLog.tagDatabase().i("Post - insert Post: " + insert);
        } catch (Exception e) {
            AppLog.tagDatabase().e("Post - insert Post fail: " + e.toString());
        }

        return insert > 0;
    }

    /**
     * Wraps the post in a new PostList so the single insert shares the batch mapping and return
     * rule.
     */
    public static boolean insertPost(Context context, Post post) {
        PostList ml = new PostList();
        ml.insertOrUpdateWithoutEvent(post);

        return insertPosts(context, ml);
    }

    /**
     * Reads every post without a sort order, keyed by id in cursor order. For a duplicate id the
     * later row replaces the value but keeps the first position. Rows that fail to parse are
     * skipped, and a query failure is logged and returns what was collected.
     */
    public static Map<String, Post> getAllPosts(Context context) {
        Map<String, Post> postMap = new LinkedHashMap<>();
        try {
            Cursor cursor = context.getContentResolver().query(PostProviders.CONTENT_URI, postProjection, null, null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    try {
                        Post post = parseFromCursor(cursor);
                        postMap.put(post.getId(), post);
                    } catch (Exception e) {

                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            AppLog.tagDatabase().e("Post - get posts fail: " + e.toString());
        }

        return postMap;
    }

    /**
     * Returns the first post with the given id, or null when none matches or the cursor is null. A
     * null id is bound as the text "null". Parse exceptions propagate after the finally block
     * closes the cursor.
     */
    public static Post getPost(Context context, String id) {
        Post post = null;

        String where = PostProviders.COL_ID + " = ?";
        String[] whereArgs = new String[] {String.valueOf(id)};
        Cursor cursor = context.getContentResolver().query(PostProviders.CONTENT_URI, postProjection, where, whereArgs, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    post = parseFromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return post;
    }

    /**
     * A null selection deletes every post. Returns the number of rows removed.
     */
    public static int deleteAll(Context context) {
        return context.getContentResolver().delete(PostProviders.CONTENT_URI, null, null);
    }

    /**
     * Deletes by id and returns the number of rows removed, which is 0 when the id is absent.
     */
    public static int delete(Context context, String id) {
        String where = PostProviders.COL_ID + " = ?";
        return context.getContentResolver().delete(PostProviders.CONTENT_URI, where, new String[] {String.valueOf(id)});
    }

    //Image list
    public static String toJsonImageList(List<CommModel.Image> list) {
        // Serializes the list as a JSON array. A null list gives the text null, which
        // fromJsonImageList reads back as null.
        Gson gson = new Gson();
        return gson.toJson(list);
    }
    public static List<CommModel.Image> fromJsonImageList(String json) {
        Gson gson = new Gson();

        // The TypeToken keeps the element type that erasure would otherwise drop. Without it, Gson
        // would build generic maps instead of CommModel.Image objects. Null input, or the text
        // null, returns null.
        Type type = new TypeToken<List<CommModel.Image>>(){}.getType();
        return gson.fromJson(json, type);
    }
}
