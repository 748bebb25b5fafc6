/*
 * Location message model with coordinates, an optional place, place id and title, and a static map
 * URL. convertFrom copies a protobuf CommModel.LocationMessage, sets the optional strings only
 * when present, and derives the map URL from the coordinates. revertFrom writes the fields back
 * and skips nulls. downloadImage fetches a URL over HTTPS and decodes the response into a Bitmap.
 */
package vn.briveren.ott.model.messsage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.core.protobuf.comm.CommModel;

public class LocationMessage extends BaseMessage {

    private double lng;
    private double lat;
    private String placeId;
    private String place;
    private String title;
    private String staticMapUrl;

    public LocationMessage() {
        super();
    }

    public static LocationMessage convertFrom(CommModel.LocationMessage msg) {
        LocationMessage locationMessage = new LocationMessage();
        locationMessage.setLat(msg.getLat());
        // The protobuf calls the longitude lon, while this model calls it lng.
        locationMessage.setLng(msg.getLon());
        if (msg.hasPlace()) {
            locationMessage.setPlace(msg.getPlace());
        }
        if (msg.hasPlaceId()) {
            locationMessage.setPlaceId(msg.getPlaceId());
        }
        if (msg.hasTitle()) {
            locationMessage.setTitle(msg.getTitle());
        }
        // The URL is built here from the coordinates rather than carried in the protobuf, and
        // revertFrom does not send it back.
        String staticMapUrl = renderStaticMapUrl(msg.getLat(), msg.getLon());
        locationMessage.setStaticMapUrl(staticMapUrl);
        return locationMessage;
    }

    public static CommModel.LocationMessage revertFrom(LocationMessage msg) {
        CommModel.LocationMessage.Builder builder = CommModel.LocationMessage.newBuilder();
        // A null message logs a warning and builds from an empty builder.
        if (msg == null) {
            AppLog.tagApp().detailWarning("Location Message Null");
        } else {
            builder.setLon(msg.getLng());
            builder.setLat(msg.getLat());

            // Null strings are skipped because protobuf builder setters reject null arguments.
            if (msg.getPlace() != null) {
                builder.setPlace(msg.getPlace());
            }
            if (msg.getTitle() != null) {
                builder.setTitle(msg.getTitle());
            }
            if (msg.getPlaceId() != null) {
                builder.setPlaceId(msg.getPlaceId());
            }
        }
        return builder.build();
    }

    public static String renderStaticMapUrl(double lat, double lng) {
        // Coordinates use Java's default double formatting, e.g. lat 21.0 and lng 105.8 give
        // center=21.0,105.8, with a fixed zoom and image size.
        return "https://maps.googleapis.com/maps/api/staticmap?center=" + lat + "," + lng + "&zoom=14&size=400x400" + "&key=" + "YOUR_GOOGLE_MAPS_API_KEY";
    }

    public double getLng() {
        return lng;
    }

    public double getLat() {
        return lat;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getPlace() {
        return place;
    }

    public String getTitle() {
        return title;
    }

    public String getStaticMapUrl() {
        return staticMapUrl;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStaticMapUrl(String staticMapUrl) {
        this.staticMapUrl = staticMapUrl;
    }


    public static Bitmap downloadImage(String url) throws IOException {
        Bitmap bitmap = null;
        InputStream stream = null;

        try {
            // The cast limits this to https URLs; an http URL raises ClassCastException, which the
            // catch below logs, so the method returns null.
            HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
            connection.connect();
            stream = connection.getInputStream();

            // decodeStream returns null when the bytes do not decode to an image, and that null is
            // returned unchanged.
            bitmap = BitmapFactory.decodeStream(stream);

        } catch (Exception ex) {
            AppLog.tagApp().detailError("Exception while downloading url", ex.toString());
        } finally {
            // The stream is null when the connection could not be opened
            if (stream != null) {
                stream.close();
            }
        }
        return bitmap;
    }
}
