/*
 * Fills one timeline row from a Post. This covers the header (sender avatar and name, time,
 * privacy icon), the like, comment and share counters, an optional place and caption, one or two
 * image thumbnails and the latest comment. Child views are looked up once per row view and cached
 * in a holder stored as the view's tag, so recycled rows skip the lookups. Because a recycled view
 * may still show an earlier post, the place, caption, one- and two-image frames and comment frame
 * are shown or hidden again on every bind. Image addresses join the session's image base URL, a
 * slash and the item's path.
 */
package vn.briveren.ott.view.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.model.social.Post;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.utils.gallery.ImageUtils;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.jalvaro.core.move.utilities.StringUtils;

/**
 * <h1>New feed row binder</h1>
 * <p>
 *     Binds post data to timeline item view content
 * </p>
 *
 */

public class NewFeedRowBinder {
    /**
     * Cached child views of one row, filled once when the holder is created and reused for every
     * later bind of the same view.
     */
    private static class ViewHolder {
        WalaImageView  avatar;
        TextView       userName;
        TextView       timeago;
        WalaImageView privatePost;
        View actionFrame;
        View acitonLike;
        View actionComment;
        View actionShare;
        TextView likeCount;
        TextView commentCount;
        TextView shareCount;
        View contentFrame;
        TextView contentLocation;
        TextView contentText;
        RelativeLayout imageFrame;
        RelativeLayout imageOneFrame;
        RelativeLayout imageTwoVFrame;
        RelativeLayout imageTwoHFrame;
        RelativeLayout imageThreeFrame;
        RelativeLayout imageFourFrame;
        RelativeLayout imageFiveFrame;
        RelativeLayout imageMoreFrame;
        View commentFrame;
        WalaImageView  commentAvatar;
        TextView       commentUserName;
        TextView       commentContent;
    }

    public static void bind(View view, Post postItem) {
        // The tag is null only for a view not yet bound here, so the lookups below run once per
        // inflated view. Any other object stored as this view's tag would make the cast throw
        // ClassCastException.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            view.setTag(holder);
            holder.avatar = (WalaImageView) view.findViewById(R.id.newfeed_avatar);
            holder.userName = (TextView) view.findViewById(R.id.newfeed_username);
            holder.timeago = (TextView) view.findViewById(R.id.newfeed_time);
            holder.privatePost = (WalaImageView) view.findViewById(R.id.newfeed_private);
            //Action
            holder.actionFrame = view.findViewById(R.id.newfeed_action);
            holder.acitonLike = view.findViewById(R.id.timeline_action_like);
            holder.actionComment = view.findViewById(R.id.timeline_action_comment);
            holder.actionShare = view.findViewById(R.id.timeline_action_share);
            holder.likeCount = (TextView) view.findViewById(R.id.newfeed_like_count);
            holder.commentCount = (TextView) view.findViewById(R.id.newfeed_comment_count);
            holder.shareCount = (TextView) view.findViewById(R.id.newfeed_share_count);
            //Content
            holder.contentFrame = view.findViewById(R.id.timeline_item_content);
            holder.contentLocation = (TextView) view.findViewById(R.id.timeline_location);
            holder.contentText = (TextView) view.findViewById(R.id.timeline_caption);
            holder.imageOneFrame = (RelativeLayout) view.findViewById(R.id.newfeed_image_frame_one_n);
            holder.imageTwoVFrame = (RelativeLayout) view.findViewById(R.id.newfeed_image_frame_two_v);
            holder.imageThreeFrame = (RelativeLayout) view.findViewById(R.id.newfeed_image_frame_three_v);
            holder.imageFourFrame = (RelativeLayout) view.findViewById(R.id.newfeed_image_frame_four_v);
            holder.imageFiveFrame = (RelativeLayout) view.findViewById(R.id.newfeed_image_frame_five_v);
            holder.imageMoreFrame = (RelativeLayout) view.findViewById(R.id.newfeed_image_frame_more_v);
            //Comment
            holder.commentFrame = view.findViewById(R.id.comment_frame);
            holder.commentAvatar = (WalaImageView) view.findViewById(R.id.commnet_avatar);
            holder.commentUserName = (TextView) view.findViewById(R.id.comment_user_name);
            holder.commentContent = (TextView) view.findViewById(R.id.commnet_content);
        }
        // Both image frames start hidden so that a recycled row which showed images does not keep
        // them. The image block below reveals only the frame that matches this post's image count.
        holder.imageOneFrame.setVisibility(View.GONE);
        holder.imageTwoVFrame.setVisibility(View.GONE);

        //Header
        holder.avatar.setImageURI(postItem.getSender().getAvatar());
        holder.userName.setText(postItem.getSender().getName());
        // The filled or outline like icon follows isLiked and is drawn left of the like count. The
        // zeros mean no drawable on the other three sides.
        int likeDrawable = postItem.isLiked() ? R.drawable.ic_social_like_pressed : R.drawable.ic_social_like_normal;
        holder.likeCount.setCompoundDrawablesWithIntrinsicBounds(likeDrawable, 0, 0, 0);
        holder.likeCount.setText(String.valueOf(postItem.getLikeCount()));
        holder.commentCount.setText(String.valueOf(postItem.getCommentCount()));
        holder.shareCount.setText(String.valueOf(postItem.getShareCount()));
        holder.acitonLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.actionComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.actionShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.timeago.setText(Utils.timeInChat(postItem.getTime()));
        // The only-me icon is shown for ONLY_ME, and every other privacy value gets the public
        // icon.
        holder.privatePost.setImageResource((postItem.getPrivacy() == Post.Privacy.ONLY_ME) ? R.drawable.ic_social_only_me_newfeed : R.drawable.ic_social_puplic_newfeed);
        //Content
        if (!StringUtils.isEmpty(postItem.getPlace())) {
            holder.contentLocation.setVisibility(View.VISIBLE);
            holder.contentLocation.setText(postItem.getPlace());
        } else {
            holder.contentLocation.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(postItem.getText())) {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(postItem.getText());
        } else {
            holder.contentText.setVisibility(View.GONE);
        }
        // Picks the frame by image count. For example, a post with two images shows the vertical
        // pair, with thumbnails from list indexes 0 and 1. A null or empty list leaves both frames
        // hidden from the reset above.
        if (postItem.getImageList() != null && postItem.getImageList().size() > 0) {
            if (postItem.getImageList().size() == 1) {
                holder.imageOneFrame.setVisibility(View.VISIBLE);
                // These image views are looked up on every bind because the holder does not cache
                // them.
                WalaImageView imageUrl = ((WalaImageView) view.findViewById(R.id.newfeed_image_one));
                // The thumbnail path is joined to the session's base URL with a slash, then passed
                // through ImageUtils.getThumble before loading.
                imageUrl.setImageURI(ImageUtils.getThumble(SessionManager.getInstance().getSession().getImageBaseUrl() + "/" + postItem.getImageList().get(0).getThumbNail()));
            } else if (postItem.getImageList().size() == 2) {
                holder.imageTwoVFrame.setVisibility(View.VISIBLE);
                WalaImageView imageUrl1 = ((WalaImageView) view.findViewById(R.id.newfeed_image_one_v));
                WalaImageView imageUrl2 = ((WalaImageView) view.findViewById(R.id.newfeed_image_two_v));
                imageUrl1.setImageURI(ImageUtils.getThumble(SessionManager.getInstance().getSession().getImageBaseUrl() + "/" + postItem.getImageList().get(0).getThumbNail()));
                imageUrl2.setImageURI(ImageUtils.getThumble(SessionManager.getInstance().getSession().getImageBaseUrl() + "/" + postItem.getImageList().get(1).getThumbNail()));
            } else if (postItem.getImageList().size() == 3) {

            } else {
                // Reached only for four or more images, so index 0 always exists here.
                AppLog.tagApp().detailError("size " + postItem.getImageList().size() + ": " + postItem.getImageList().get(0).getThumbNail());
            }
        }
        //Comment
        if (postItem.getLastComment() != null) {
            holder.commentFrame.setVisibility(View.VISIBLE);
            holder.commentAvatar.setImageURI(SessionManager.getInstance().getSession().getImageBaseUrl() + "/" + postItem.getLastComment().getSender().getAvatar() + "_thumb.png");
            holder.commentUserName.setText(postItem.getLastComment().getSender().getName());
            holder.commentContent.setText(postItem.getLastComment().getText());
        } else {
            holder.commentFrame.setVisibility(View.GONE);
        }
    }
}
