/*
 * List of wallpapers; change notifications trigger no extra work.
 */
package vn.briveren.ott.model.others;

import vn.jalvaro.core.move.model.BaseModelList;

public class WallpaperList extends BaseModelList<Wallpaper> {

    @Override
    protected void onChanged() {
    }
}
