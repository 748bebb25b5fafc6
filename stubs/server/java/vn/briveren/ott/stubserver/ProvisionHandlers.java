// Stand-in for the app's server: what it provisions to a signed-in user. The SIP account (user =
// phone number, domain 127.0.0.1, for the stand-in SIP stack), the sticker store with each user's
// downloaded packs (icons drawn here and served on the HTTP port), and the workspaces
// (organisations added with StubServer.addWorkspace) that their members list and search.
package vn.briveren.ott.stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommProfile;

import static vn.briveren.ott.stubserver.StubServer.err;
import static vn.briveren.ott.stubserver.StubServer.ok;

final class ProvisionHandlers {

    private static final String[] PACKS = {"Smiles", "Animals"};
    private static final int ICONS = 4;

    private ProvisionHandlers() {
    }

    static String sipPassword(State.User u) {
        return State.key(State.telId("sip:" + u.tel()));
    }

    static void register(StubServer s) {
        State st = s.st;
        List<CommProfile.ListSticker.Sticker> store = new ArrayList<>();

        s.on(115, (c, b) -> ok(CommProfile.GetSipAccount.iD, CommProfile.GetSipAccount.Reply.newBuilder()
                .setSipUserName(c.user.tel()).setSipPassword(sipPassword(c.user))
                .setSipDomain("127.0.0.1").setSipProxy("127.0.0.1").build()));

        s.on(123, (c, b) -> {
            if (store.isEmpty()) {
                for (int p = 0; p < PACKS.length; p++) {
                    CommProfile.ListSticker.Sticker.Builder k = CommProfile.ListSticker.Sticker.newBuilder()
                            .setStickerId(p + 1).setName(PACKS[p]).setStickerDescription(ICONS + " stickers")
                            .setThumbnail(icon(st, p, 0));
                    for (int i = 1; i <= ICONS; i++) {
                        k.addIcons(CommProfile.ListSticker.Icon.newBuilder().setUrl(icon(st, p, i)));
                    }
                    store.add(k.build());
                }
            }
            CommProfile.ListSticker.Reply.Builder rep = CommProfile.ListSticker.Reply.newBuilder();
            for (CommProfile.ListSticker.Sticker k : store) {
                rep.addStickers(k.toBuilder().setDownloaded(c.user.stickers.getOrDefault(k.getStickerId(), false)));
            }
            return ok(CommProfile.ListSticker.iD, rep.build());
        });

        s.on(124, (c, b) -> {
            CommProfile.SetStateSticker.Request r = CommProfile.SetStateSticker.Request.parseFrom(b);
            if (r.getStickerId() < 1 || r.getStickerId() > PACKS.length) {
                return err(1);
            }
            c.user.stickers.put(r.getStickerId(), r.getDownloaded());
            s.push(c.user, CommProfile.ReceiveStateSticker.rECEIVESTATESTICKER, CommProfile.ReceiveStateSticker.newBuilder()
                    .setStickerId(r.getStickerId()).setDowloaded(r.getDownloaded()).build(), c.conn);
            return ok(CommProfile.SetStateSticker.iD, CommProfile.SetStateSticker.Reply.getDefaultInstance());
        });

        // The workspaces the user belongs to; info tells how many members each has.
        s.on(127, (c, b) -> {
            CommProfile.ListWorkSpace.Reply.Builder rep = CommProfile.ListWorkSpace.Reply.newBuilder();
            for (State.Workspace w : st.workspaces.values()) {
                if (w.members.contains(c.user)) {
                    rep.addWorkspaces(CommModel.WorkSpace.newBuilder().setCode(w.code).setName(w.name)
                            .setInfo(w.members.size() + " members"));
                }
            }
            return ok(CommProfile.ListWorkSpace.iD, rep.build());
        });

        s.on(128, (c, b) -> {
            CommProfile.SearchMember.Request r = CommProfile.SearchMember.Request.parseFrom(b);
            String filter = r.getFilter().toLowerCase();
            CommProfile.SearchMember.Reply.Builder rep = CommProfile.SearchMember.Reply.newBuilder();
            List<State.User> seen = new ArrayList<>();
            for (State.Workspace w : st.workspaces.values()) {
                if ((r.hasWorkspaceCode() && !w.code.equals(r.getWorkspaceCode())) || !w.members.contains(c.user)) {
                    continue;
                }
                for (State.User u : w.members) {
                    if (u != c.user && !seen.contains(u) && (u.profile.getName().toLowerCase().contains(filter)
                            || u.tel().contains(filter))) {
                        seen.add(u);
                        rep.addMembers(u.profile);
                    }
                }
            }
            return ok(CommProfile.SearchMember.iD, rep.build());
        });
    }

    /** Draws one sticker (0 = the pack's thumbnail) and keeps it as a served file. */
    private static String icon(State st, int pack, int i) throws IOException {
        BufferedImage img = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((pack * ICONS + i) / 10f, 0.6f, 0.95f));
        g.fillOval(8, 8, 112, 112);
        g.setColor(Color.DARK_GRAY);
        g.fillOval(40, 44, 12, 12);
        g.fillOval(76, 44, 12, 12);
        g.drawArc(36, 52, 56, 44, 200, 140);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        String path = "sticker/" + (pack + 1) + "/" + i + ".png";
        st.files.put(path, out.toByteArray());
        return path;
    }
}
