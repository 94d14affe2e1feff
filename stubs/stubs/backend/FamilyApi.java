package stubs.backend;

import static stubs.backend.Store.array;
import static stubs.backend.Store.current;
import static stubs.backend.Store.first;
import static stubs.backend.Store.homeView;
import static stubs.backend.Store.homes;
import static stubs.backend.Store.id;
import static stubs.backend.Store.member;
import static stubs.backend.Store.members;
import static stubs.backend.Store.put;
import static stubs.backend.Store.refused;
import static stubs.backend.Store.row;
import static stubs.backend.Store.shares;
import static stubs.backend.Store.str;
import static stubs.backend.Store.users;
import static stubs.backend.Store.where;

import com.caldelio.littlebabysitter.utils.JwtUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import stubs.backend.Backend.Call;
import stubs.cloud.Cloud;

/**
 * Stand-in for the backend's account, family, member and sharing calls (the vendor account call,
 * user/home..., home/share...).
 */
final class FamilyApi {

    /** The key LoginActivity signs the account call's JWT with. */
    private static final String JWT_SECRET = "YOUR_JWT_SECRET";

    private FamilyApi() {
    }

    static void routes(Backend backend) {
        backend.on("POST account", FamilyApi::account);
        backend.on("GET user/home", call -> {
            JsonObject member = current(call.user);
            return member == null ? null : homeView(member);
        });
        backend.on("GET user/home/list", call -> {
            List<JsonObject> views = new ArrayList<>();
            for (JsonObject member : where(members, "userId", id(call.user))) {
                views.add(homeView(member));
            }
            return array(views);
        });
        backend.on("POST user/home/add", call -> {
            JsonObject home = put(homes, "homeId", row("homeName", call.need("homeName"),
                    "province", call.str("province"), "city", call.str("city"), "county", call.str("county")));
            Store.join(call.user, str(home, "homeId"), "1");
            return null;
        });
        backend.on("POST user/home/switch", call -> {
            JsonObject chosen = own(call, call.str("userHomeId"));
            for (JsonObject member : where(members, "userId", id(call.user))) {
                member.addProperty("defaultSymbol", member == chosen ? "1" : "0");
            }
            return null;
        });
        backend.on("POST user/home/update/name", call -> {
            homes.get(str(own(call, call.str("userHomeId")), "homeId")).addProperty("homeName", call.need("homeName"));
            return null;
        });
        backend.on("POST home/update/position", call -> {
            JsonObject home = homes.get(str(mine(call, call.str("homeId")), "homeId"));
            String city = call.need("city");
            // The app leaves the province out where it is the city.
            home.addProperty("province", call.str("province") != null ? call.str("province") : city);
            home.addProperty("city", city);
            home.addProperty("county", call.str("county"));
            return null;
        });
        backend.on("POST user/home/delete", call -> {
            JsonObject member = own(call, call.str("userHomeId"));
            if ("1".equals(str(member, "manager"))) {
                Store.deleteHome(str(member, "homeId"));
            } else {
                Store.leave(member);
            }
            return null;
        });
        backend.on("GET user/home/member/*", call -> {
            JsonObject mine = own(call, call.param(0));
            boolean manager = "1".equals(str(mine, "manager"));
            JsonArray list = new JsonArray();
            for (JsonObject member : where(members, "homeId", str(mine, "homeId"))) {
                JsonObject user = users.get(str(member, "userId"));
                list.add(row("userId", id(user), "userAccount", account(user), "manager", str(member, "manager"),
                        "deleteFlag", manager && member != mine ? "1" : "0"));
            }
            return list;
        });
        backend.on("POST user/home/release/relationship", call -> {
            Store.leave(other(call));
            return null;
        });
        backend.on("POST user/home/transfer/manager", call -> {
            other(call).addProperty("manager", "1");
            member(call.user, call.str("homeId")).addProperty("manager", "0");
            return null;
        });
        backend.on("POST user/head/img", call -> {
            Store.heads.put(id(call.user), call.file());
            return null;
        });
        backend.on("POST home/share", FamilyApi::share);
        backend.on("GET home/share", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject share : where(shares, "toUserId", id(call.user))) {
                list.add(row("id", str(share, "id"), "status", str(share, "status"),
                        "homeName", str(homes.get(str(share, "homeId")), "homeName"),
                        "createTime", str(share, "createTime"),
                        "sourceUser", account(users.get(str(share, "fromUserId")))));
            }
            return list;
        });
        backend.on("POST home/share/status", call -> {
            JsonObject share = shares.get(call.need("id"));
            if (share == null || !id(call.user).equals(str(share, "toUserId"))) {
                throw refused("分享不存在");
            }
            String status = call.need("status");
            if ("1".equals(status) && member(call.user, str(share, "homeId")) == null) {
                Store.join(call.user, str(share, "homeId"), "0");
            }
            share.addProperty("status", status);
            return null;
        });
    }

    /** The vendor account call: the uid in the signed JWT is a user, made on first sight. */
    private static JsonObject account(Call call) {
        String uid;
        try {
            uid = (String) JwtUtils.parseJWT(call.need("jwtUid"), JWT_SECRET).get("uid");
        } catch (RuntimeException e) {
            throw refused("jwtUid无效");
        }
        if (uid == null) {
            throw refused("jwtUid无效");
        }
        JsonObject user = first(where(users, "uid", uid));
        if (user == null) {
            user = put(users, "userId", row("uid", uid));
        }
        // Each sign-in gives a fresh token; the one before is then unknown (403: signed in elsewhere).
        user.addProperty("token", UUID.randomUUID().toString());
        return row("token", str(user, "token"), "userId", id(user));
    }

    /** Shares a home with the user of an account: a pending notice for that user. */
    private static JsonObject share(Call call) {
        JsonObject mine = mine(call, call.str("homeId"));
        String account = call.need("shareAccount");
        JsonObject to = null;
        for (JsonObject user : users.values()) {
            if (account.equals(account(user))) {
                to = user;
            }
        }
        if (to == null) {
            throw refused("该账号未注册");
        }
        if (to == call.user || member(to, str(mine, "homeId")) != null) {
            throw refused("该用户已是家庭成员");
        }
        put(shares, "id", row("homeId", str(mine, "homeId"), "fromUserId", id(call.user), "toUserId", id(to),
                "status", "0", "createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        return null;
    }

    /**
     * The backend knows a user by the Matrix uid of the account call: it shows and finds users by the
     * phone of that cloud account (by the uid when the cloud has none).
     */
    private static String account(JsonObject user) {
        String phone = Cloud.phone(str(user, "uid"));
        return phone != null ? phone : str(user, "uid");
    }

    /** The caller's membership userHomeId. */
    private static JsonObject own(Call call, String userHomeId) {
        JsonObject member = userHomeId == null ? null : members.get(userHomeId);
        if (member == null || !id(call.user).equals(str(member, "userId"))) {
            throw refused("家庭不存在");
        }
        return member;
    }

    /** The caller's membership of homeId. */
    private static JsonObject mine(Call call, String homeId) {
        JsonObject member = member(call.user, homeId);
        if (member == null) {
            throw refused("家庭不存在");
        }
        return member;
    }

    /** The membership of body userId in body homeId, which the caller manages. */
    private static JsonObject other(Call call) {
        if (!"1".equals(str(mine(call, call.str("homeId")), "manager"))) {
            throw refused("只有管理员可以操作");
        }
        JsonObject user = users.get(call.str("userId"));
        JsonObject member = user == null || user == call.user ? null : member(user, call.str("homeId"));
        if (member == null) {
            throw refused("成员不存在");
        }
        return member;
    }
}
