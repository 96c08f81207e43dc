// Stands in for the business backend: account paths (registration, SMS codes, password recovery and change,
// mobile binding, feedback, log upload).
package backend;

import com.welmerex.custom.login.util.DesUtils;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;

/**
 * Registration (validate code, code check, save tenant), password recovery by SMS (forgot, reset, update),
 * the administrator's contact, the logged-in password change, mobile binding, feedback and log upload.
 * An SMS code is 'sent' by keeping it in {@link BackendState#smsCodes} under the mobile.
 * The cookie session carries the steps of a flow: regMobile / regVerified, resetMobile / resetUser / resetVerified.
 */
final class AccountArea {

    /** SMS codes a mobile may be sent. */
    static final int SMS_LIMIT = 5;

    private static final Random RANDOM = new Random();

    private AccountArea() {}

    static void register(BackendServer server) {
        // type 9: registration, send the SMS code (answer code/returnMsg)
        server.on("/doJsonRegedit1.action", call -> {
            String mobile = call.param("mobile");
            String refused = checkMobile(mobile, call.param("param"));
            if (refused == null && employeeByMobile(call.state, mobile) != null) {
                refused = "该手机号码已注册";
            }
            if (refused == null) {
                refused = sendCode(call.state, mobile);
            }
            if (refused != null) {
                return new JSONObject().put("code", "0").put("returnMsg", refused).toString();
            }
            Map<String, String> session = call.session();
            session.put("regMobile", mobile);
            session.remove("regVerified");
            return new JSONObject().put("code", "1").put("returnMsg", "").toString();
        });
        // type 22: registration, check the SMS code (GET; answer code/returnMsg)
        server.on("/platform/gaea/person/doJsonValidateCodeS3.action", call -> {
            Map<String, String> session = call.session();
            String mobile = session.get("regMobile");
            if (mobile == null || !takeCode(call.state, mobile, call.param("tempRandStr"))) {
                return new JSONObject().put("code", "0").put("returnMsg", "验证码错误").toString();
            }
            session.put("regVerified", mobile);
            return new JSONObject().put("code", "1").put("returnMsg", "").toString();
        });
        // type 10: registration, the new tenant with its first user (answer logFlag/logContent)
        server.on("/doJsonSaveTenant.action", call -> {
            String refused = saveTenant(call);
            return new JSONObject().put("logFlag", refused == null ? "success" : "fail")
                    .put("logContent", refused == null ? "" : refused).toString();
        });
        // type 15: recovery, send the SMS code to the user's mobile
        server.on("/platform/gaea/person/jsonForgotPasswordNew.action", call -> {
            String mobile = call.param("personVo.mobile");
            String refused = checkMobile(mobile, call.param("personVo.param"));
            if (refused != null) {
                throw new BackendState.Refused(refused);
            }
            JSONObject user = userByMobile(call.state, mobile);
            if (user == null) {
                throw new BackendState.Refused("该手机号码未绑定任何帐号");
            }
            refused = sendCode(call.state, mobile);
            if (refused != null) {
                throw new BackendState.Refused(refused);
            }
            Map<String, String> session = call.session();
            session.put("resetMobile", mobile);
            session.put("resetUser", user.getString("id"));
            session.remove("resetVerified");
            return new JSONObject().put("code", "1").put("message", "")
                    .put("tenantId", call.state.tenantOf(user).getString("id")).put("userId", user.getString("id")).toString();
        });
        // type 14: recovery, check the SMS code
        server.on("/platform/gaea/person/jsonResetPassword.action", call -> {
            Map<String, String> session = call.session();
            String mobile = session.get("resetMobile");
            if (mobile == null || !takeCode(call.state, mobile, call.param("personVo.validateCode"))) {
                throw new BackendState.Refused("验证码错误");
            }
            session.put("resetVerified", session.get("resetUser"));
            return BackendServer.ok();
        });
        // type 8 (recovery): the new password of the user whose code was checked in this session
        server.on("/platform/gaea/person/jsonUpdatePassword.action", call -> {
            Map<String, String> session = call.session();
            String userId = call.param("personVo.userId");
            JSONObject user = BackendState.find(call.state.users, "id", userId);
            if (user == null || !userId.equals(session.get("resetVerified"))
                    || !call.state.tenantOf(user).getString("id").equals(call.param("personVo.tenantId"))) {
                throw new BackendState.Refused("请先通过短信验证");
            }
            setPassword(call, user, call.param("personVo.password"));
            session.remove("resetVerified");
            return BackendServer.ok();
        });
        // type 8 (logged in): the new password of the auth-code user
        server.on("/client/updatePassword.action", call -> {
            JSONObject user = call.user();
            setPassword(call, user, call.param("password"));
            return BackendServer.ok();
        });
        // type 16: the administrator (top of the user's superior chain) to ask for a new password
        server.on("/platform/gaea/person/forgetPasswordWeb3.action", call -> {
            BackendState st = call.state;
            JSONObject user = null;
            for (JSONObject u : st.users) {
                if (u.optString("tenant").equals(call.param("personVo.tenantId"))
                        && u.optString("code").equals(call.param("personVo.name"))) {
                    user = u;
                }
            }
            JSONObject emp = user == null ? null : st.employee(user.getString("id"));
            if (emp == null || !emp.optString("mobile").equals(call.param("personVo.mobile"))) {
                return new JSONObject().put("errorInfo", "企业、用户名与手机号码不匹配").toString();
            }
            JSONObject admin = emp;
            for (int i = 0; i < st.employees.size() && st.employee(admin.optString("superiorId")) != null; i++) {
                admin = st.employee(admin.optString("superiorId"));
            }
            return new JSONObject().put("code", true).put("name", admin.optString("name"))
                    .put("mobile", admin.optString("mobile")).put("email", admin.optString("email")).toString();
        });
        // type 11: logged in, send an SMS code to a mobile to bind (answer: the raw text "success" in quotes)
        server.on("/platform/gaea/person/jsonSendValidateCode.action", call -> {
            JSONObject user = call.user();
            String mobile = call.param("personVo.mobile");
            String refused = checkMobile(mobile, call.param("personVo.param"));
            JSONObject owner = employeeByMobile(call.state, mobile);
            if (refused == null && owner != null && !owner.optString("id").equals(user.getString("id"))) {
                refused = "该手机号码已被其他帐号绑定";
            }
            if (refused == null) {
                refused = sendCode(call.state, mobile);
            }
            return JSONObject.quote(refused == null ? "success" : refused);
        });
        // type 12 (first bind) and type 13 (a new mobile in place of the bound one)
        BackendServer.Handler bind = call -> {
            JSONObject user = call.user();
            String mobile = call.param("mobile");
            JSONObject owner = employeeByMobile(call.state, mobile);
            if (owner != null && !owner.optString("id").equals(user.getString("id"))) {
                throw new BackendState.Refused("该手机号码已被其他帐号绑定");
            }
            if (!takeCode(call.state, mobile, call.param("validateCode"))) {
                throw new BackendState.Refused("验证码错误");
            }
            synchronized (call.state) {
                call.state.employee(user.getString("id")).put("mobile", mobile);
                user.put("mobileBind", true);
            }
            call.state.changed("emp");
            return BackendServer.ok();
        };
        server.on("/client/mobileBind.action", bind);
        server.on("/client/mobileUnBind.action", bind);
        // type 4: feedback
        server.on("/client/advice.action", call -> {
            JSONObject user = call.user();
            String content = call.param("content");
            if (content.trim().length() == 0) {
                throw new BackendState.Refused("反馈内容不能为空");
            }
            synchronized (call.state) {
                call.state.advice.add(new JSONObject().put("userId", user.getString("id")).put("content", content)
                        .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
            }
            return BackendServer.ok();
        });
        // type 5: the log file as the raw body; here code "0" is success, so a refusal answers "1"
        server.on("/client/uploadLog.action", call -> {
            JSONObject user;
            try {
                user = call.user();
            } catch (BackendState.Refused e) {
                return new JSONObject().put("code", "1").put("message", e.getMessage()).toString();
            }
            if (call.body.length == 0) {
                return new JSONObject().put("code", "1").put("message", "日志为空").toString();
            }
            synchronized (call.state) {
                call.state.logs.put(user.getString("id"), call.body);
            }
            return new JSONObject().put("code", "0").put("message", "").toString();
        });
    }

    /** A refusal text for a malformed mobile or a wrong signature (md5 of the mobile reversed), else null. */
    static String checkMobile(String mobile, String param) throws Exception {
        if (!mobile.matches("1\\d{10}")) {
            return "手机号码格式不正确";
        }
        if (!param.equals(LoginArea.md5(new StringBuilder(mobile).reverse().toString()))) {
            return "签名校验失败";
        }
        return null;
    }

    /** 'Sends' a new 4-digit code: kept under the mobile. A refusal text once the mobile had SMS_LIMIT codes. */
    static String sendCode(BackendState st, String mobile) {
        synchronized (st) {
            int count = st.smsCounts.containsKey(mobile) ? st.smsCounts.get(mobile) : 0;
            if (count >= SMS_LIMIT) {
                return "该手机号码今天最多发送" + SMS_LIMIT + "次验证码";
            }
            st.smsCounts.put(mobile, count + 1);
            st.smsCodes.put(mobile, String.format("%04d", RANDOM.nextInt(10000)));
            return null;
        }
    }

    /** Whether the code is the one last sent to the mobile; a right code is used up. */
    static boolean takeCode(BackendState st, String mobile, String code) {
        synchronized (st) {
            if (code.length() > 0 && code.equals(st.smsCodes.get(mobile))) {
                st.smsCodes.remove(mobile);
                return true;
            }
            return false;
        }
    }

    static JSONObject employeeByMobile(BackendState st, String mobile) {
        synchronized (st) {
            return BackendState.find(st.employees, "mobile", mobile);
        }
    }

    /** The user whose employee record holds the mobile, or null. */
    static JSONObject userByMobile(BackendState st, String mobile) {
        JSONObject emp = employeeByMobile(st, mobile);
        return emp == null ? null : BackendState.find(st.users, "id", emp.optString("id"));
    }

    /** Sets the password sent DES-encrypted; the first-login flag ends with it. */
    static void setPassword(Call call, JSONObject user, String encrypted) throws Exception {
        String password;
        try {
            password = new DesUtils().decrypt(encrypted);
        } catch (Exception e) {
            throw new BackendState.Refused("密码无法解密");
        }
        if (password.length() == 0) {
            throw new BackendState.Refused("密码不能为空");
        }
        synchronized (call.state) {
            user.put("password", password);
            user.put("first", false);
        }
    }

    /** Creates the tenant and its first user (code = mobile, password = mobile from its 6th digit); a refusal text or null. */
    static String saveTenant(Call call) throws Exception {
        BackendState st = call.state;
        String code = call.param("code");
        String name = call.param("name");
        String mobile = call.param("mobile");
        String refused = checkMobile(mobile, call.param("param"));
        if (refused != null) {
            return refused;
        }
        if (!mobile.equals(call.session().get("regVerified"))) {
            return "请先完成短信验证";
        }
        if (code.length() < 4 || code.length() > 32 || name.trim().length() == 0) {
            return "企业帐号或企业名称不正确";
        }
        synchronized (st) {
            if (BackendState.find(st.tenants, "code", code) != null) {
                return "企业帐号已存在";
            }
            if (employeeByMobile(st, mobile) != null) {
                return "该手机号码已注册";
            }
            long tenantId = 0;
            for (JSONObject t : st.tenants) {
                tenantId = Math.max(tenantId, Long.parseLong(t.getString("id")));
            }
            long userId = 0;
            for (JSONObject e : st.employees) {
                userId = Math.max(userId, Long.parseLong(e.getString("id")));
            }
            st.tenants.add(new JSONObject().put("id", String.valueOf(tenantId + 1)).put("code", code).put("name", name)
                    .put("enabled", true).put("freetrial", call.param("freetrial")));
            st.employees.add(new JSONObject().put("id", String.valueOf(userId + 1)).put("name", mobile).put("code", mobile)
                    .put("mobile", mobile).put("tenant", code).put("deptId", "0").put("superiorId", "0"));
            st.users.add(new JSONObject().put("id", String.valueOf(userId + 1)).put("tenant", code).put("code", mobile)
                    .put("password", mobile.substring(5)).put("enabled", true).put("mobileBind", true));
        }
        call.session().remove("regVerified");
        st.changed("emp");
        return null;
    }
}
