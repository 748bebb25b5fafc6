/*
 * Carries a sticker list and a position, both of which the setters can replace after construction.
 */
package vn.briveren.ott.pubsub.event;

import java.util.ArrayList;

import vn.briveren.ott.core.protobuf.comm.CommProfile;

public class ListStickerEvent {

    private ArrayList<CommProfile.ListSticker.Sticker> listSticker;
    private int position;

    /**
     * Leaves position at the int default 0, so a reader cannot tell this form from one built with
     * position 0.
     */
    public ListStickerEvent(final ArrayList<CommProfile.ListSticker.Sticker> listSticker) {
        this.listSticker = listSticker;
    }

    public ListStickerEvent(final ArrayList<CommProfile.ListSticker.Sticker> listSticker, int position) {
        this.listSticker = listSticker;
        this.position = position;
    }

    public ArrayList<CommProfile.ListSticker.Sticker> getListSticker() {
        return listSticker;
    }

    /**
     * Setters change this instance in place, so every holder of the event sees the new list.
     */
    public void setListSticker(ArrayList<CommProfile.ListSticker.Sticker> listSticker) {
        this.listSticker = listSticker;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
