/*
 * Shared app-wide constants: default values, folder names, image and paging limits,
 * name-validation patterns, file extensions and string keys.
 */
package vn.jalvaro.core.move.constants;

import vn.briveren.ott.R;

public class Constants {

    /*
	 * Common
	 */
    public static final String APP_NAME = "VietTalk";
    public static final boolean DEFAULT_BOOLEAN = false;
    public static final String DEFAULT_STRING = "";
    /**
     * These three defaults are all ints; BaseModelList returns DEFAULT_INT when a bulk insert
     * receives a null map.
     */
    public static final int DEFAULT_LONG = -7505;
    public static final int DEFAULT_DOUBLE = -7505;
    public static final int DEFAULT_INT = -7505;
    public static final int DEFAULT_IMAGE = R.drawable.ic_avatar_default;
    public static final String PACKAGE = "wala/vn";
    public static final String SPLASH = "/";
    public static final String FILES = "Files";
    public static final String IMAGES = "Images";
    public static final String PHOTOS = "Photos";

    /*
         * Image process
    */
    public static final int IO_BUFFER_SIZE = 128 * 1024;//128kb
    public static final int MAX_TEXTURE_SIZE = 1024;
    /**
     * BaseModelList.insertOrUpdateWithSort divides this by 5, giving 10, as its threshold for
     * per-item inserts.
     */
    public static final int DEFAULT_NUMBER_ITEM = 50;
    public static final int DEFAULT_COUNT_MESSAGE = 30;
    public static final int DEFAULT_COMPRESS_QUALITY_FOR_JPEG = 75;
    public static final int DEFAULT_COMPRESS_QUALITY_FOR_PNG = 100;
    /**
     * Matches digits, space, dot, hyphen, underscore and uppercase Latin letters with Vietnamese
     * marks; lowercase fails unless the pattern is compiled case-insensitively.
     */
    public static final String VALID_NAME = "^[0123456789 .\\-_AÃÁÀẠĂẴẮẰẶÂẪẤẦẬBCDĐEẼÉÈẸÊỄẾỀỆFGHI"
            + "ĨÍÌỊJKLMNOÕÓÒỌÔỖỐỒỘƠỠỚỜỢPQRSTUŨÚÙỤƯỮỨỪỰVXYỸÝỲỴWZ]+";
    /**
     * Letters of both cases plus space, with no digits. Both patterns anchor only the start, so
     * Matcher.find accepts a valid prefix while String.matches needs the whole string.
     */
    public static final String VALID_NAME_WITHOUT_NUM = "^[AÃÁÀẠĂẴẮẰẶÂẪẤẦẬBCDĐEẼÉÈẸÊỄẾỀỆFGHI"
            + "ĨÍÌỊJKLMNOÕÓÒỌÔỖỐỒỘƠỠỚỜỢPQRSTUŨÚÙỤƯỮỨỪỰVXYỸÝỲỴWZa"
            + "ãáàạăẵắằặâẫấầậbcdđeẽéèẹêễếềệfghi"
            + "ĩíìịjklmnoõóòọôỗốồộơỡớờợpqrstuũúùụưữứừựvxyỹýỳỵwz ]+";
    public static final int ID_SO_THUONG = 8;

    public static final String EXTENSION_JPG = "jpg";//image
    public static final String EXTENSION_JPEG = "jpeg";//image

    public static final String EXTENSION_M4A = "m4a";//audio
    public static final String EXTENSION_MP3 = "mp3";

    public static final String EXTENSION_MP4 = "mp4";//video

    public static final String EXTENSION_PNG = "png";
    public static final String EXTENSION_HTM = "htm";
    public static final String EXTENSION_HTML = "html";

    public static final String EXTENSION_TTF = "ttf";//fonts
    public static final String EXTENSION_GIF = "gif";

    public static final int MAX_COUNT_INPUT_NAME = 32;
    public static final String CRAZY = "Crazy";
    /**
     * Not final, so any code can change this shared directory name at runtime.
     */
    public static String pathDirectory = "wala";

    public static final String MESSAGE_ID = "messageID";
    public static final String CONTACT_ID = "contactID";
    /**
     * A fully qualified class name as a string, for lookups that do not import the class.
     */
    public static final String CONNECTION_SERVICE = "vn.jalvaro.core.move.service.ConnectionService";

}
