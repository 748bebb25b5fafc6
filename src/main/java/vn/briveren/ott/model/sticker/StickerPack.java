package vn.briveren.ott.model.sticker;

/**
 * Sticker pack shown by StickerFragment. The fragment keeps the pack id itself and reads nothing
 * from this object.
 */
public class StickerPack {
}
