/*
 * Creates a social post over TCP from text, place, privacy and coordinates, each sent only when
 * set. A constructor takes a local id with either text or a longitude/latitude pair, and the
 * setters fill in the rest before buildRequest runs. On a type 0 reply with the CreatePost
 * extension, processReply passes the returned post through Post.copy and posts a PostEvent with
 * CREATED. A toast follows on every path.
 */
package vn.briveren.ott.operation.social;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommSocial;
import vn.briveren.ott.model.social.Post;
import vn.briveren.ott.pubsub.event.PostEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;

public class CreatePostOperation extends TCPOperation {

  private String text       = null;
  private String place      = null;
  /**
   * Null leaves privacy out of the request.
   */
  private Post.Privacy privacy    = null;
  // -7505 marks an unset coordinate
  private double lon        = -7505.0;
  private double lat        = -7505.0;
  private String idLocal    = null;

  public double getLat() {
    return lat;
  }

  public void setLat(double lat) {
    this.lat = lat;
  }

  public double getLon() {
    return lon;
  }

  public void setLon(double lon) {
    this.lon = lon;
  }

  public String getPlace() {
    return place;
  }

  public void setPlace(String place) {
    this.place = place;
  }

  public Post.Privacy getPrivacy() {
    return privacy;
  }

  public void setPrivacy(Post.Privacy privacy) {
    this.privacy = privacy;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public CreatePostOperation(String idLocal, String text) {
    super(303, CommSocial.CreatePost.iD);
    this.text =text;
    this.idLocal = idLocal;
  }

  /**
   * A location-only post: text stays null, so the request carries the coordinates plus whatever
   * the setters added.
   */
  public CreatePostOperation(String idLocal, double lon, double lat) {
    super(303, CommSocial.CreatePost.iD);
    this.lon =lon;
    this.lat = lat;
    this.idLocal = idLocal;
  }

  @Override
  public byte[] buildRequest() {
    AppLog.tagApp().detailDebug("CommSocial.CreatePost Request");
    CommSocial.CreatePost.Request.Builder builder = CommSocial.CreatePost.Request.newBuilder();

    if (text != null) {
      builder.setText(text);
    }
    if (place != null) {
      builder.setPlace(place);
    }

    // PUBLIC is sent as 0 and ONLY_ME as 1; any other value, null included, sends no privacy
    // field.
    if(privacy == Post.Privacy.PUBLIC) {
      builder.setPrivacy(0);
    } else if(privacy == Post.Privacy.ONLY_ME){
      builder.setPrivacy(1);
    }

    // Each coordinate is compared with its marker on its own, so setting only lon sends only lon.
    if(lon != -7505.0){
      builder.setLon(lon);
    }
    if(lat != -7505.0){
      builder.setLat(lat);
    }

    return builder.build().toByteArray();
  }

  @Override
  public void processReply(CommModel.Reply reply) {
    AppLog.tagApp().detailDebug("Process CommSocial.CreatePost reply: " + reply.getType());
    int toastMessageResId = R.string.system_error;
    if (!reply.hasType()) {
      AppLog.tagApp().detailError("Process CommSocial.CreatePost has not type");
    } else if (reply.getType() != 0) {
      AppLog.tagApp().detailError("Process CommSocial.CreatePost type: " + reply.getType());
      // A non-zero reply type also ends with -7505 rather than system_error.
      toastMessageResId = -7505;
    } else if (!reply.hasExtension(CommSocial.CreatePost.iD)) {
      AppLog.tagApp().detailError("CommSocial.CreatePost has not Extension");
    } else {
      AppLog.tagApp().detailInfo("CommSocial.CreatePost done");
      CommSocial.CreatePost.Reply extension = reply.getExtension(CommSocial.CreatePost.iD);
      // The reply's post goes through Post.copy with null as the first argument, and the result is
      // what PostEvent carries to listeners.
      Post post = Post.copy(null, extension.getPost());
      AppBusManager.getInstance().post(new PostEvent(post, PostEvent.CREATED));
      toastMessageResId = -7505;
    }
    ToastEvent toast = new ToastEvent(toastMessageResId);
    AppBusManager.getInstance().post(toast);
  }
}
