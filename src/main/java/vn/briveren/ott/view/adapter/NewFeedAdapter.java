/*
 * Supplies feed rows for a list of posts. Each row reuses the recycled view when one is given and
 * otherwise inflates the timeline item layout. NewFeedRowBinder then fills the row from the post
 * at that position.
 */
package vn.briveren.ott.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.model.social.Post;
import vn.briveren.ott.model.social.PostList;
import vn.jalvaro.core.move.model.WalaBaseAdapter;

public class NewFeedAdapter extends WalaBaseAdapter<PostList> {

    public NewFeedAdapter(Context context, PostList objectList) {
        super(context, objectList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.timeline_item, parent, false);
        }
        // The item comes back untyped and is cast to Post. When it is null, the row keeps whatever
        // it showed before, or the blank inflated layout, and only a warning is logged.
        Post postItem = (Post)getItem(position);
        if (postItem != null) {
            NewFeedRowBinder.bind(convertView,postItem);
        } else {
            AppLog.tagApp().detailWarning("contact null");
        }
        return convertView;
    }

    @Override
    public BaseFilter getBaseFilter() {
        return null;
    }

}
