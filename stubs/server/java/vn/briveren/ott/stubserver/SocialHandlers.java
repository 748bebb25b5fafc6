// Stand-in for the app's server: the social feed. Posts (public or only me) with likes and
// comments, the news feed (own posts, followed users' and contacts' public posts, minus hidden
// timelines), home pages, follows, reports, cover photos, and the notifications a like, a comment
// or a follow leaves for the other user.
package vn.briveren.ott.stubserver;

import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;

import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommSocial;

import static vn.briveren.ott.stubserver.StubServer.err;
import static vn.briveren.ott.stubserver.StubServer.ok;

final class SocialHandlers {

    private SocialHandlers() {
    }

    static void register(StubServer s) {
        State st = s.st;

        s.on(300, (c, b) -> {
            CommSocial.ListNewsFeed.Request r = CommSocial.ListNewsFeed.Request.parseFrom(b);
            List<State.Post> feed = new ArrayList<>();
            for (State.Post p : newestFirst(st)) {
                if (visible(c.user, p) && (p.sender == c.user || c.user.following.contains(p.sender)
                        || c.user.contacts.containsKey(p.sender.tel()))) {
                    feed.add(p);
                }
            }
            CommSocial.ListNewsFeed.Reply.Builder rep = CommSocial.ListNewsFeed.Reply.newBuilder();
            for (State.Post p : page(feed, r.hasEndKey() ? r.getEndKey() : null, r.hasBeginKey() ? r.getBeginKey() : null, r.getSize())) {
                rep.addPosts(view(st, c.user, p));
            }
            return ok(CommSocial.ListNewsFeed.iD, rep.build());
        });

        s.on(301, (c, b) -> {
            CommSocial.ListHomePagePost.Request r = CommSocial.ListHomePagePost.Request.parseFrom(b);
            State.User owner = r.hasUserId() ? st.byId(r.getUserId()) : c.user;
            List<State.Post> posts = new ArrayList<>();
            for (State.Post p : newestFirst(st)) {
                if (p.sender == owner && visible(c.user, p)) {
                    posts.add(p);
                }
            }
            CommSocial.ListHomePagePost.Reply.Builder rep = CommSocial.ListHomePagePost.Reply.newBuilder();
            for (State.Post p : page(posts, r.hasEndKey() ? r.getEndKey() : null, r.hasBeginKey() ? r.getBeginKey() : null, r.getSize())) {
                rep.addPosts(view(st, c.user, p));
            }
            return ok(CommSocial.ListHomePagePost.iD, rep.build());
        });

        s.on(303, (c, b) -> {
            CommSocial.CreatePost.Request r = CommSocial.CreatePost.Request.parseFrom(b);
            if (r.getText().trim().isEmpty() && !r.hasPlace()) {
                return err(1);
            }
            State.Post p = new State.Post(st.newId(), c.user);
            p.text = r.getText();
            p.place = r.hasPlace() ? r.getPlace() : null;
            p.privacy = r.getPrivacy();
            p.lat = r.hasLat() ? r.getLat() : null;
            p.lon = r.hasLon() ? r.getLon() : null;
            st.posts.put(State.key(p.id), p);
            return ok(CommSocial.CreatePost.iD, CommSocial.CreatePost.Reply.newBuilder().setPost(view(st, c.user, p)).build());
        });

        s.on(304, (c, b) -> {
            CommSocial.EditPost.Request r = CommSocial.EditPost.Request.parseFrom(b);
            State.Post p = st.posts.get(State.key(r.getPostId()));
            if (p == null || p.sender != c.user) {
                return err(1);
            }
            if (r.hasText()) p.text = r.getText();
            if (r.hasPrivacy()) p.privacy = r.getPrivacy();
            return ok(CommSocial.EditPost.iD, CommSocial.EditPost.Reply.newBuilder().setPost(view(st, c.user, p)).build());
        });

        s.on(305, (c, b) -> {
            ByteString id = CommSocial.DeletePost.Request.parseFrom(b).getPostId();
            State.Post p = st.posts.get(State.key(id));
            if (p == null || p.sender != c.user) {
                return err(1);
            }
            st.posts.remove(State.key(id));
            return ok(CommSocial.DeletePost.iD, CommSocial.DeletePost.Reply.newBuilder().setPostId(id).build());
        });

        s.on(306, (c, b) -> {
            CommSocial.LikePost.Request r = CommSocial.LikePost.Request.parseFrom(b);
            State.Post p = post(st, c, r.getPostId());
            if (p == null) {
                return err(1);
            }
            if (r.getLike() && p.likes.add(c.user)) {
                notify(st, p.sender, c.user, 0, "liked your post", p.id);
            } else if (!r.getLike()) {
                p.likes.remove(c.user);
            }
            return ok(CommSocial.LikePost.iD, CommSocial.LikePost.Reply.newBuilder().setPostId(p.id).setLike(r.getLike()).build());
        });

        s.on(307, (c, b) -> {
            CommSocial.CommentPost.Request r = CommSocial.CommentPost.Request.parseFrom(b);
            State.Post p = post(st, c, r.getPostId());
            if (p == null || r.getText().trim().isEmpty()) {
                return err(1);
            }
            CommModel.Comment comment = CommModel.Comment.newBuilder().setCommentId(st.newId())
                    .setSender(st.member(null, c.user)).setText(r.getText()).build();
            p.comments.add(comment);
            notify(st, p.sender, c.user, 1, "commented on your post: " + r.getText(), p.id);
            return ok(CommSocial.CommentPost.iD, CommSocial.CommentPost.Reply.newBuilder().setPostId(p.id).setComment(comment).build());
        });

        s.on(308, (c, b) -> {
            CommSocial.DeleteComment.Request r = CommSocial.DeleteComment.Request.parseFrom(b);
            State.Post p = post(st, c, r.getPostId());
            CommModel.Comment found = null;
            for (CommModel.Comment k : p == null ? new ArrayList<CommModel.Comment>() : p.comments) {
                if (k.getCommentId().equals(r.getCommentId())) {
                    found = k;
                }
            }
            if (found == null || (p.sender != c.user && !found.getSender().getMemberId().equals(c.user.id))) {
                return err(1);
            }
            p.comments.remove(found);
            return ok(CommSocial.DeleteComment.iD, CommSocial.DeleteComment.Reply.newBuilder().setPostId(p.id)
                    .setCommentId(r.getCommentId()).build());
        });

        // The size comments before last_comment_id (the oldest the app has), or the latest ones.
        s.on(302, (c, b) -> {
            CommSocial.ListComment.Request r = CommSocial.ListComment.Request.parseFrom(b);
            State.Post p = post(st, c, r.getPostId());
            if (p == null) {
                return err(1);
            }
            int to = p.comments.size();
            for (int i = 0; r.hasLastCommentId() && i < p.comments.size(); i++) {
                if (p.comments.get(i).getCommentId().equals(r.getLastCommentId())) {
                    to = i;
                }
            }
            int size = r.getSize() > 0 ? r.getSize() : 20;
            return ok(CommSocial.ListComment.iD, CommSocial.ListComment.Reply.newBuilder().setPostId(p.id)
                    .addAllComments(p.comments.subList(Math.max(0, to - size), to)).build());
        });

        s.on(315, (c, b) -> {
            State.Post p = post(st, c, CommSocial.ListUserLike.Request.parseFrom(b).getPostId());
            if (p == null) {
                return err(1);
            }
            CommSocial.ListUserLike.Reply.Builder rep = CommSocial.ListUserLike.Reply.newBuilder();
            for (State.User u : p.likes) {
                rep.addUsers(st.member(c.user, u));
            }
            return ok(CommSocial.ListUserLike.iD, rep.build());
        });

        s.on(311, (c, b) -> {
            CommSocial.FollowUser.Request r = CommSocial.FollowUser.Request.parseFrom(b);
            State.User u = st.byId(r.getUserId());
            if (u == null || u == c.user) {
                return err(1);
            }
            if (r.getFollow() && c.user.following.add(u)) {
                notify(st, u, c.user, 2, "follows you", c.user.id);
            } else if (!r.getFollow()) {
                c.user.following.remove(u);
            }
            return ok(CommSocial.FollowUser.iD, CommSocial.FollowUser.Reply.newBuilder().setUserId(u.id).setFollow(r.getFollow()).build());
        });

        s.on(310, (c, b) -> {
            CommSocial.HiddenTimeline.Request r = CommSocial.HiddenTimeline.Request.parseFrom(b);
            State.User u = st.byId(r.getUserId());
            if (u == null) {
                return err(1);
            }
            if (r.getHidden()) {
                c.user.hiddenTimeline.add(u);
            } else {
                c.user.hiddenTimeline.remove(u);
            }
            return ok(CommSocial.HiddenTimeline.iD, CommSocial.HiddenTimeline.Reply.getDefaultInstance());
        });

        s.on(312, (c, b) -> {
            CommSocial.ReportPost.Request r = CommSocial.ReportPost.Request.parseFrom(b);
            if (post(st, c, r.getPostId()) == null) {
                return err(1);
            }
            st.feedback.add(c.user.tel() + " reports post " + State.key(r.getPostId()) + ": " + r.getText());
            return ok(CommSocial.ReportPost.iD, CommSocial.ReportPost.Reply.newBuilder().setPostId(r.getPostId()).setText(r.getText()).build());
        });

        s.on(313, (c, b) -> {
            CommSocial.ReportUser.Request r = CommSocial.ReportUser.Request.parseFrom(b);
            State.User u = st.byId(r.getUserId());
            if (u == null) {
                return err(1);
            }
            st.feedback.add(c.user.tel() + " reports user " + u.tel() + ": " + r.getText());
            return ok(CommSocial.ReportUser.iD, CommSocial.ReportUser.Reply.newBuilder().setUserId(u.id).setText(r.getText()).build());
        });

        // A user's pictures: their avatar and cover (posts carry no pictures in this protocol).
        s.on(314, (c, b) -> {
            CommSocial.ListAllImage.Request r = CommSocial.ListAllImage.Request.parseFrom(b);
            State.User u = r.hasUserId() ? st.byId(r.getUserId()) : c.user;
            if (u == null) {
                return err(1);
            }
            CommSocial.ListAllImage.Reply.Builder rep = CommSocial.ListAllImage.Reply.newBuilder();
            for (String path : new String[]{u.profile.getAvatar(), u.profile.getCover()}) {
                if (!path.isEmpty()) {
                    rep.addImages(CommModel.Image.newBuilder().setImageId(State.telId(path)).setUrl(path).setThumbNail(path)
                            .setSize(st.files.get(path).length));
                }
            }
            return ok(CommSocial.ListAllImage.iD, rep.build());
        });

        s.on(319, (c, b) -> {
            if (c.file == null) {
                return err(1);
            }
            String path = st.store(c.fileName, c.file);
            AccountHandlers.profileChanged(s, c, c.user.profile.toBuilder().setCover(path).build());
            return ok(CommSocial.ChangeCover.iD, CommSocial.ChangeCover.Reply.newBuilder().setCover(path).build());
        });

        // The count notifications after "from" (the encoded id of the last one the app has).
        s.on(309, (c, b) -> {
            CommSocial.ListNotification.Request r = CommSocial.ListNotification.Request.parseFrom(b);
            List<CommModel.Notification> all = c.user.notifications;
            int from = 0;
            for (int i = 0; r.hasFrom() && i < all.size(); i++) {
                if (State.key(all.get(i).getNotificationId()).equals(State.key(r.getFrom()))) {
                    from = i + 1;
                }
            }
            CommSocial.ListNotification.Reply.Builder rep = CommSocial.ListNotification.Reply.newBuilder();
            for (int i = from; i < all.size() && (r.getCount() <= 0 || rep.getNotificationsCount() < r.getCount()); i++) {
                rep.addNotifications(all.get(i));
                all.set(i, all.get(i).toBuilder().setUnseen(false).build());
            }
            return ok(CommSocial.ListNotification.iD, rep.build());
        });
    }

    private static boolean visible(State.User viewer, State.Post p) {
        return p.sender == viewer || (p.privacy == 0 && !viewer.hiddenTimeline.contains(p.sender)
                && !p.sender.blocks.containsKey(viewer.tel()) && !viewer.blocks.containsKey(p.sender.tel()));
    }

    private static State.Post post(State st, StubServer.Ctx c, ByteString id) {
        State.Post p = st.posts.get(State.key(id));
        return p != null && visible(c.user, p) ? p : null;
    }

    private static List<State.Post> newestFirst(State st) {
        List<State.Post> list = new ArrayList<>();
        for (State.Post p : st.posts.values()) {
            list.add(0, p);
        }
        return list;
    }

    /** From a newest-first list: the posts newer than endKey, or older than beginKey, at most size. */
    private static List<State.Post> page(List<State.Post> list, ByteString endKey, ByteString beginKey, int size) {
        int from = 0, to = list.size();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id.equals(endKey)) {
                to = i;
            }
            if (list.get(i).id.equals(beginKey)) {
                from = i + 1;
            }
        }
        to = Math.max(from, to);
        return list.subList(from, Math.min(to, from + (size > 0 ? size : 20)));
    }

    private static CommModel.Post view(State st, State.User viewer, State.Post p) {
        CommModel.Post.Builder v = CommModel.Post.newBuilder().setPostId(p.id).setSender(st.member(viewer, p.sender))
                .setType(0).setTime(p.time).setState(0).setLikeCount(p.likes.size()).setCommentCount(p.comments.size())
                .setText(p.text).setLiked(p.likes.contains(viewer)).setPrivacy(p.privacy)
                .setFollow(viewer.following.contains(p.sender)).setShareCount(0);
        if (p.place != null) v.setPlace(p.place);
        if (p.lat != null) v.setLat(p.lat).setLon(p.lon);
        if (!p.comments.isEmpty()) v.setLastComment(p.comments.get(p.comments.size() - 1));
        return v.build();
    }

    /** Leaves a notification (0 like, 1 comment, 2 follow; model.social.Notification.Type) for the user, unless they did it themselves. */
    private static void notify(State st, State.User to, State.User from, int type, String data, ByteString ref) {
        if (to == from) {
            return;
        }
        to.notifications.add(0, CommModel.Notification.newBuilder().setNotificationId(st.newId()).setType(type)
                .setSource(st.member(to, from)).setUserId(to.id).setData(from.profile.getName() + " " + data)
                .setTime(StubServer.now()).setUnseen(true).setRefId(ref).build());
    }
}
