/*
 * Serves the member/ routes of BackendServer from an in-memory map of members keyed by sequential
 * string ids, each call dispatched by name in handle under the instance lock that the public
 * methods also hold. Login, token login and mobile registration hand out a random session token
 * that is kept for later calls. Register, the logins, the SMS routes, profile and the follower
 * lists need no token, while the rest find the caller through it. When a BookBackend is given, new
 * members, renames and follow changes are copied into it.
 */
package com.galnovio.wonderfie.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The member side of the replacement backend (stubs only; the real service can't be had): keeps
 * members in memory, checks passwords and the SMS codes it issued, hands out session keys, keeps
 * follows, names, photos and storage space. Register with {@link #install(BackendServer, BookBackend)}: the
 * members are then the book side's users too (names, follows, book counts).
 */
public final class MemberBackend {

    /** Free space of a new member, in GB. */
    static final double FREE_STORAGE_GB = 1;

    static final class Member {
        String userId;
        String name;
        String email;
        String mobile;
        String password;
        String photoUrl = "";
        String token;
        long storageUsed;
        double storageGb = FREE_STORAGE_GB;
        final Set<String> following = new LinkedHashSet<String>();
        final Set<String> followers = new LinkedHashSet<String>();
    }

    private final BackendServer server;
    private final BookBackend books;
    private final Map<String, Member> members = new LinkedHashMap<String, Member>();
    private final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    private MemberBackend(BackendServer server, BookBackend books) {
        this.server = server;
        this.books = books;
    }

    /** @param books the book side on the same server, or null */
    public static MemberBackend install(BackendServer server, BookBackend books) {
        final MemberBackend backend = new MemberBackend(server, books);
        String[] names = {"register", "login", "loginToken", "smsCode", "registerMobile", "profile", "space",
                "updateName", "changePassword", "avatar", "followers", "following", "follow", "unfollow"};
        for (final String name : names) {
            server.register("member/" + name, new BackendServer.Action() {
                @Override
                public JSONArray handle(Map<String, String> params) throws Exception {
                    synchronized (backend) {
                        return backend.handle(name, params);
                    }
                }
            });
        }
        return backend;
    }

    /** The last code sent by SMS to the number (what the member reads on the phone), or null. */
    public synchronized String getSentCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Adds space to the member's storage, as a finished purchase would. */
    public synchronized JSONObject addStorage(String userId, double gb) throws Exception {
        Member member = members.get(userId);
        member.storageGb += gb;
        return space(member);
    }

    private JSONArray handle(String name, Map<String, String> p) throws Exception {
        if ("register".equals(name)) {
            Member m = create(required(p, "name"), required(p, "passwd"));
            m.email = unused("email", required(p, "email"));
            return one(summary(m));
        } else if ("login".equals(name)) {
            Member m = findBy("email", required(p, "email"));
            if (m == null || !m.password.equals(p.get("passwd"))) {
                throw new BackendServer.Failure("wrong email or password");
            }
            return one(login(m));
        } else if ("loginToken".equals(name)) {
            Member m = members.get(p.get("userId"));
            if (m == null || m.token == null || !m.token.equals(p.get("token"))) {
                throw new BackendServer.Failure("sign in again");
            }
            return one(login(m));
        } else if ("smsCode".equals(name)) {
            String mobile = required(p, "mobile");
            smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
            return new JSONArray();
        } else if ("registerMobile".equals(name)) {
            String mobile = required(p, "mobile");
            String code = smsCodes.get(mobile);
            if (code == null || !code.equals(p.get("smscode"))) {
                throw new BackendServer.Failure("wrong verification code");
            }
            Member m = create(required(p, "name"), null);
            m.mobile = unused("mobile", mobile);
            smsCodes.remove(mobile);
            return one(login(m));
        } else if ("profile".equals(name)) {
            Member m = member(p.get("userId"));
            return one(summary(m).put("followerCount", m.followers.size()).put("followingCount", m.following.size())
                    .put("bookCount", books == null ? 0 : books.countBooks(m.userId)).put("photoCount", 0));
        } else if ("followers".equals(name) || "following".equals(name)) {
            Member m = member(p.get("userId"));
            List<String> ids = new ArrayList<String>("followers".equals(name) ? m.followers : m.following);
            int size = Integer.parseInt(p.containsKey("size") ? p.get("size") : "20");
            int page = Integer.parseInt(p.containsKey("page") ? p.get("page") : "1");
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * size; i < Math.min(ids.size(), page * size); i++) {
                list.put(summary(members.get(ids.get(i))));
            }
            return list;
        }
        Member me = signedIn(p.get("token"));
        if ("space".equals(name)) {
            return one(space(me));
        } else if ("updateName".equals(name)) {
            me.name = required(p, "name");
            if (books != null) {
                books.addUser(me.userId, me.name);
            }
            return one(summary(me));
        } else if ("changePassword".equals(name)) {
            if (me.password == null || !me.password.equals(p.get("oldpasswd"))) {
                throw new BackendServer.Failure("wrong password");
            }
            me.password = required(p, "passwd");
            return new JSONArray();
        } else if ("avatar".equals(name)) {
            byte[] png = Base64.getDecoder().decode(required(p, "photo"));
            me.storageUsed += png.length;
            me.photoUrl = server.putFile("avatar-" + me.userId + "-" + System.nanoTime() + ".png", png);
            return one(summary(me));
        } else if ("follow".equals(name) || "unfollow".equals(name)) {
            Member other = member(p.get("userId"));
            if (other == me) {
                throw new BackendServer.Failure("can't follow yourself");
            }
            if ("follow".equals(name)) {
                me.following.add(other.userId);
                other.followers.add(me.userId);
                if (books != null) {
                    books.follow(me.userId, other.userId);
                }
            } else {
                me.following.remove(other.userId);
                other.followers.remove(me.userId);
                if (books != null) {
                    books.unfollow(me.userId, other.userId);
                }
            }
            return new JSONArray(me.following);
        }
        throw new BackendServer.Failure("unknown action member/" + name);
    }

    private Member create(String name, String password) {
        Member m = new Member();
        m.userId = String.valueOf(nextId++);
        m.name = name;
        m.password = password;
        members.put(m.userId, m);
        if (books != null) {
            books.addUser(m.userId, name);
        }
        return m;
    }

    private static String required(Map<String, String> p, String name) throws BackendServer.Failure {
        String value = p.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new BackendServer.Failure(name + " is required");
        }
        return value.trim();
    }

    private Member findBy(String field, String value) {
        for (Member m : members.values()) {
            if (value.equalsIgnoreCase("email".equals(field) ? m.email : m.mobile)) {
                return m;
            }
        }
        return null;
    }

    private String unused(String field, String value) throws BackendServer.Failure {
        if (findBy(field, value) != null) {
            throw new BackendServer.Failure(field + " already registered");
        }
        return value;
    }

    private Member member(String userId) throws BackendServer.Failure {
        Member m = userId == null ? null : members.get(userId);
        if (m == null) {
            throw new BackendServer.Failure("no such member");
        }
        return m;
    }

    /** @return the id of the member signed in with the session key (other backends' routes) */
    public synchronized String signedInId(String token) throws BackendServer.Failure {
        return signedIn(token).userId;
    }

    private Member signedIn(String token) throws BackendServer.Failure {
        for (Member m : members.values()) {
            if (m.token != null && m.token.equals(token)) {
                return m;
            }
        }
        throw new BackendServer.Failure("sign in first");
    }

    private JSONObject login(Member m) throws Exception {
        if (m.token == null) {
            m.token = UUID.randomUUID().toString();
        }
        return summary(m).put("email", m.email == null ? "" : m.email).put("token", m.token)
                .put("following", new JSONArray(m.following));
    }

    private static JSONObject summary(Member m) throws Exception {
        return new JSONObject().put("userId", m.userId).put("name", m.name).put("photoUrl", m.photoUrl);
    }

    private static JSONObject space(Member m) throws Exception {
        return new JSONObject().put("StorageUsed", String.valueOf(m.storageUsed)).put("StorageGb", m.storageGb)
                .put("expire", "2099-12-31");
    }

    private static JSONArray one(JSONObject object) {
        return new JSONArray().put(object);
    }
}
