package vn.briveren.ott.model.others;

import com.google.gson.annotations.SerializedName;

import vn.jalvaro.core.move.model.BaseModel;

/**
 * Chat background. ASSET images are paths inside the app assets ("wallpaper/0.png"), SDCARD
 * images are absolute file paths, WEB images are URLs. Stored in the chat row as Gson JSON
 * (ChatProvider), so a stored wallpaper comes back with its own id; check compares the images,
 * not the ids.
 */
public class Wallpaper extends BaseModel {

    public enum Type {
        ASSET, SDCARD, WEB
    }

    @SerializedName("type")
    private Type type;

    @SerializedName("image")
    private String image;

    @SerializedName("thumb")
    private String thumb;

    public Wallpaper() {
        super();
    }

    public Wallpaper(Type type, String image, String thumb) {
        super();
        this.type = type;
        this.image = image;
        this.thumb = thumb;
    }

    /**
     * True when both are set and show the same image from the same place.
     */
    public static boolean check(Wallpaper wallpaper, Wallpaper current) {
        if (wallpaper == null || current == null || wallpaper.getImage() == null) {
            return false;
        }
        return wallpaper.getType() == current.getType() && wallpaper.getImage().equals(current.getImage());
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
