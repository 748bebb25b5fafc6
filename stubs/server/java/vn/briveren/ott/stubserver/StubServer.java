// Stand-in for the app's server, which can't be had. It speaks the app's own protocol with the
// generated Comm* protobuf classes: TCP frames as core/Converter and core/CoreMessage write and read
// them (replies carry the request's id and a CommModel.Reply; pushes carry id 0, the push's
// extension number as frame type and a CommModel.Receive), and HTTP POST /vt/r/<protocol> with a raw
// protobuf or multipart body (see core/operation/HTTPOperation). It keeps its users, sessions,
// contacts, chats, calls, posts and numbers in memory (State) and does the work in the handlers of
// this package, one class per area, all registered here by protocol number. Uploaded files are
// served back by GET on the HTTP port. Needs no Android class: it runs in tests, in the start
// example and alone (main).
package vn.briveren.ott.stubserver;

import com.google.protobuf.GeneratedMessage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import vn.briveren.ott.core.protobuf.comm.CommModel;

public class StubServer {

    /** One operation: reads its Request from the bytes and answers a CommModel.Reply. */
    interface Handler {
        CommModel.Reply handle(Ctx c, byte[] request) throws Exception;
    }

    /** Who asks: the session of the TCP connection or of the uid/sid form fields, and any upload. */
    static final class Ctx {
        State.User user;
        State.Session session;
        Conn conn;
        Map<String, String> params = new HashMap<>();
        String fileName;
        byte[] file;
    }

    final State st = new State(this);
    private final Map<Integer, Handler> handlers = new HashMap<>();
    private final Set<Integer> open = new HashSet<>();
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private final Map<Integer, Integer> tcpRequests = new java.util.concurrent.ConcurrentHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final ClassLoader appLoader;
    private ServerSocket tcp;
    private HttpServer http;
    volatile String carrierTel;

    private StubServer() {
        ClassLoader l = Thread.currentThread().getContextClassLoader();
        appLoader = l != null ? l : StubServer.class.getClassLoader();
        AccountHandlers.register(this);
        ProvisionHandlers.register(this);
        ContactHandlers.register(this);
        ChatHandlers.register(this);
        CallHandlers.register(this);
        BillingHandlers.register(this);
        SocialHandlers.register(this);
    }

    /** Starts on 127.0.0.1; a port of 0 takes a free one (see getTcpPort/getHttpPort). */
    public static StubServer start(int tcpPort, int httpPort) throws IOException {
        StubServer s = new StubServer();
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        s.tcp = new ServerSocket(tcpPort, 50, lo);
        s.http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        s.http.createContext("/", s::serveHttp);
        s.http.setExecutor(s.pool);
        s.http.start();
        s.pool.execute(s::accept);
        return s;
    }

    public int getTcpPort() {
        return tcp.getLocalPort();
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    /** The value for the app's "ott.api.root" setting. */
    public String getApiRoot() {
        return baseUrl() + "/vt/r/";
    }

    public void stop() {
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
        for (Conn c : conns) {
            c.close();
        }
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- for tests -------------------------------------------------------------------------

    /** The last OTP "sent by SMS" to tel (also printed), or null. */
    public String lastOtp(String tel) {
        synchronized (st) {
            State.Otp o = st.otps.get(State.tel(tel));
            return o == null ? null : o.code;
        }
    }

    /** Billing of the user: unpaid (the default) refuses top-up, subscription, paid calls, leasing. */
    public void setPaid(String tel, boolean paid) {
        synchronized (st) {
            st.user(tel).paid = paid;
        }
    }

    /** The number the carrier's network reports for the line (one-tap 3G login); null = none. */
    public void setCarrierNumber(String tel) {
        carrierTel = tel == null ? null : State.tel(tel);
    }

    /** Creates an account as registration would; returns its user id (base64url, the app's form). */
    public String addUser(String tel, String name, String password) {
        synchronized (st) {
            return State.key(st.register(tel, name, password).id);
        }
    }

    /** Gives the user a leased number, as a paid registration would. */
    public void giveNumber(String tel, String number) {
        synchronized (st) {
            BillingHandlers.lease(this, st.user(tel), number);
        }
    }

    /** A workspace (organisation) whose members can search each other and make workspace chats. */
    public void addWorkspace(String code, String name, String... tels) {
        synchronized (st) {
            State.Workspace w = new State.Workspace(code, name);
            for (String t : tels) {
                w.members.add(st.user(t));
            }
            st.workspaces.put(code, w);
        }
    }

    /** A web login waiting to be accepted by scanning its QR code; returns the QR token. */
    public String webLoginQr(String deviceName) {
        synchronized (st) {
            return st.newQr(deviceName);
        }
    }

    /** The open TCP connections logged in as the user of tel. */
    public int connections(String tel) {
        int n = 0;
        for (Conn c : conns) {
            if (c.session != null && c.session.user.tel().equals(State.tel(tel))) {
                n++;
            }
        }
        return n;
    }

    /** Closes the user's TCP connections, as a network failure would. */
    public void dropConnections(String tel) {
        for (Conn c : conns) {
            if (c.session != null && c.session.user.tel().equals(State.tel(tel))) {
                c.close();
            }
        }
    }

    /** How many requests of this protocol number the TCP connections have sent. */
    public int requests(int protocol) {
        return tcpRequests.getOrDefault(protocol, 0);
    }

    /** The feedback users have sent, oldest first, as "tel [type] content". */
    public List<String> feedback() {
        synchronized (st) {
            return new java.util.ArrayList<>(st.feedback);
        }
    }

    /**
     * Runs one operation as the user of tel, as if sent from another of their devices (no
     * connection): request = the operation's Request bytes; returns the CommModel.Reply bytes.
     */
    public byte[] call(String tel, int protocol, byte[] request) {
        Ctx c = new Ctx();
        synchronized (st) {
            c.user = st.user(tel);
        }
        return dispatch(protocol, request, c).toByteArray();
    }

    // ---- handlers, replies, pushes ------------------------------------------------------------

    void on(int protocol, Handler h) {
        handlers.put(protocol, h);
    }

    /** An operation answered before login (no session needed). */
    void onOpen(int protocol, Handler h) {
        handlers.put(protocol, h);
        open.add(protocol);
    }

    CommModel.Reply dispatch(int protocol, byte[] request, Ctx c) {
        Handler h = handlers.get(protocol);
        if (h == null) {
            return err(1000);
        }
        synchronized (st) {
            if (c.user != null) {
                c.user.lastActive = now();
            } else if (!open.contains(protocol)) {
                return err(1001);
            }
            try {
                return h.handle(c, request);
            } catch (Exception e) {
                System.out.println("[stub-server] " + protocol + " failed: " + e);
                return err(1000);
            }
        }
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static <T> CommModel.Reply ok(GeneratedMessage.GeneratedExtension<CommModel.Reply, T> ext, T value) {
        return CommModel.Reply.newBuilder().setType(0).setTime(now()).setExtension(ext, value).build();
    }

    static CommModel.Reply err(int type) {
        return CommModel.Reply.newBuilder().setType(type).setTime(now()).build();
    }

    /** Pushes to every open connection of the user but one (except may be null). */
    <T> void push(State.User to, GeneratedMessage.GeneratedExtension<CommModel.Receive, T> ext, T value, Conn except) {
        if (to == null) {
            return;
        }
        byte[] frame = null;
        for (Conn c : conns) {
            if (c != except && c.session != null && c.session.user == to) {
                if (frame == null) {
                    byte[] body = CommModel.Receive.newBuilder().setExtension(ext, value).build().toByteArray();
                    frame = frame(ext.getNumber(), 0, body);
                }
                c.send(frame);
            }
        }
    }

    /** Closes the connections of a session that ended (logged out elsewhere, account deleted). */
    void drop(State.Session s) {
        for (Conn c : conns) {
            if (c.session == s) {
                c.close();
            }
        }
    }

    String baseUrl() {
        return "http://127.0.0.1:" + getHttpPort();
    }

    /** Rings the callee's SIP stack (in the same process): the stand-in SIP stack's pjsua.ring. */
    void sipRing(String callerNumber, String preferredIdentity) {
        try {
            Class.forName("org.pjsip.pjsua.pjsua", true, appLoader)
                    .getMethod("ring", String.class, String.class).invoke(null, callerNumber, preferredIdentity);
        } catch (ReflectiveOperationException | LinkageError e) {
            System.out.println("[stub-server] no SIP stack here to ring: " + e);
        }
    }

    /** The SIP side refuses the next call to number with this SIP code (the stand-in's pjsua.refuse). */
    void sipRefuse(String number, int code) {
        try {
            Class.forName("org.pjsip.pjsua.pjsua", true, appLoader)
                    .getMethod("refuse", String.class, int.class).invoke(null, number, code);
        } catch (ReflectiveOperationException | LinkageError e) {
            System.out.println("[stub-server] no SIP stack here to refuse: " + e);
        }
    }

    // ---- TCP ----------------------------------------------------------------------------------

    static byte[] frame(int type, long id, byte[] data) {
        int size = data.length + (id > 0 ? 16 : 8);
        ByteBuffer b = ByteBuffer.allocate(size);
        b.put((byte) 0xEE).put((byte) 0xEE).put((byte) (size >> 16)).putShort((short) size);
        b.putShort((short) type).put((byte) (id > 0 ? 0x02 : 0x00));
        if (id > 0) {
            b.putLong(id);
        }
        return b.put(data).array();
    }

    private void accept() {
        while (!tcp.isClosed()) {
            try {
                Conn c = new Conn(tcp.accept());
                conns.add(c);
                pool.execute(c);
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One app connection; bound to a session by Login (103). */
    final class Conn implements Runnable {
        private final Socket socket;
        private OutputStream out;
        volatile State.Session session;

        Conn(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try (Socket s = socket) {
                out = s.getOutputStream();
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (true) {
                    int m1 = in.read();
                    if (m1 < 0) {
                        break;
                    }
                    if (m1 != 0xEE || in.readUnsignedByte() != 0xEE) {
                        throw new IOException("magic bytes do not match");
                    }
                    int size = (in.readUnsignedByte() << 16) | in.readUnsignedShort();
                    int type = in.readUnsignedShort();
                    int flag = in.readUnsignedByte();
                    long id = 0;
                    int header = 8;
                    if ((flag & 0x02) != 0) {
                        id = in.readLong();
                        header = 16;
                    } else if (flag != 0) {
                        throw new IOException("bad flag " + flag);
                    }
                    byte[] body = new byte[size - header];
                    in.readFully(body);
                    tcpRequests.merge(type, 1, Integer::sum);
                    Ctx c = new Ctx();
                    c.conn = this;
                    c.session = session;
                    c.user = session == null ? null : session.user;
                    CommModel.Reply reply = dispatch(type, body, c);
                    send(frame(type, id, reply.toByteArray()));
                }
            } catch (EOFException ignored) {
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    System.out.println("[stub-server] connection closed: " + e);
                }
            } finally {
                conns.remove(this);
            }
        }

        synchronized void send(byte[] frame) {
            try {
                out.write(frame);
                out.flush();
            } catch (IOException | NullPointerException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---- HTTP ---------------------------------------------------------------------------------

    private void serveHttp(HttpExchange x) throws IOException {
        try (HttpExchange e = x) {
            String path = e.getRequestURI().getPath();
            if ("POST".equals(e.getRequestMethod()) && path.startsWith("/vt/r/")) {
                byte[] body = readAll(e.getRequestBody());
                Ctx c = new Ctx();
                byte[] request = body;
                String type = e.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/")) {
                    request = multipart(body, type.substring(type.indexOf("boundary=") + 9), c);
                    synchronized (st) {
                        State.Session s = st.sessions.get(State.key(c.params.get("sid")));
                        if (s != null && State.key(s.user.id).equals(State.key(c.params.get("uid")))) {
                            c.session = s;
                            c.user = s.user;
                        }
                    }
                }
                int protocol;
                try {
                    protocol = Integer.parseInt(path.substring(6));
                } catch (NumberFormatException ex) {
                    e.sendResponseHeaders(404, -1);
                    return;
                }
                byte[] reply = dispatch(protocol, request, c).toByteArray();
                e.getResponseHeaders().set("Content-Type", "application/octet-stream");
                e.sendResponseHeaders(200, reply.length);
                e.getResponseBody().write(reply);
            } else if ("GET".equals(e.getRequestMethod())) {
                String name = path.substring(1);
                byte[] data;
                synchronized (st) {
                    data = st.files.get(name);
                    if (data == null && name.endsWith("_thumb.png")) {
                        name = name.substring(0, name.length() - 10);
                        data = st.files.get(name);
                    }
                }
                if (data == null) {
                    e.sendResponseHeaders(404, -1);
                    return;
                }
                e.getResponseHeaders().set("Content-Type", State.mime(name));
                e.sendResponseHeaders(200, data.length);
                e.getResponseBody().write(data);
            } else {
                e.sendResponseHeaders(404, -1);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** Splits a multipart/form-data body: returns the "request" part; fills params and the file. */
    private static byte[] multipart(byte[] body, String boundary, Ctx c) {
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] request = new byte[0];
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // CRLF after the boundary, or "--" at the end
            int next = indexOf(body, delim, start);
            if (next < 0 || start > body.length) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName != null) {
                c.fileName = fileName;
                c.file = content;
            } else if ("request".equals(name)) {
                request = content;
            } else if (name != null) {
                c.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return request;
    }

    private static String attr(String head, String name) {
        int i = head.indexOf("; " + name + "=\"");
        if (i < 0) {
            return null;
        }
        i += name.length() + 4;
        return head.substring(i, head.indexOf('"', i));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Alone: StubServer [tcpPort] [httpPort] [carrier line number for 3G login]. */
    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 7070,
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        if (args.length > 2) {
            s.setCarrierNumber(args[2]);
        }
        System.out.println("[stub-server] TCP 127.0.0.1:" + s.getTcpPort() + ", HTTP " + s.baseUrl()
                + "; run the app with -Dott.api.root=" + s.getApiRoot());
        Thread.currentThread().join();
    }
}
