// 替身：代替应用的服务端 ApkServlet（短信登录、会员查询、云端记录、命理解盘、版本更新）与广告服务（广告数、广告图片）。
// 用 JDK 自带的 com.sun.net.httpserver 在 127.0.0.1 的空闲端口上运行，供测试使用；各方法只做最简单的替代。
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class ApkServer {

    // 会员：uid -> {"vip_type":"...","expire_date":"yyyy-MM-dd"}；替身从不填写，即始终未付费
    public static final Map<String, String> VIP = new ConcurrentHashMap<>();
    // 已发出的验证码：tel -> code
    public static final Map<String, String> CODES = new ConcurrentHashMap<>();
    // 云端记录：uid -> "{json}|{json}|"
    private static final Map<String, String> RECORDS = new ConcurrentHashMap<>();

    // 五行（金木水火土）及其干支、颜色、所主脏腑，生我者的序号
    private static final String WX = "金木水火土";
    private static final String[] GANZHI = {"庚辛申酉", "甲乙寅卯", "壬癸亥子", "丙丁巳午", "戊己辰戌丑未"};
    private static final String[] COLOR = {"#E6B028", "#008000", "#1E90FF", "#DC143C", "#8B4513"};
    private static final String[] ORGAN = {"肺与大肠", "肝胆", "肾与膀胱", "心与小肠", "脾胃"};
    private static final int[] SHENG_WO = {4, 2, 0, 1, 3};

    private static String url;

    // 每个 JVM 只启动一次，返回 "http://127.0.0.1:PORT/"
    public static synchronized String start() {
        if (url == null) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", ApkServer::handle);
                server.start();
                url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return url;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        if (exchange.getRequestURI().getPath().startsWith("/pic/img/ad")) {
            try (InputStream in = ApkServer.class.getResourceAsStream("/ad.jpg")) {
                body = in.readAllBytes();
            }
        } else {
            body = answer(params(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    // 查询串参数，按 UTF-8 解码
    private static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<>();
        for (String pair : (query == null ? "" : query).split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static String answer(Map<String, String> p) {
        String uid = p.getOrDefault("uid", "");
        String tel = p.get("tel");
        switch (p.getOrDefault("methodName", "")) {
            case "sendSMS":
                String code = String.format("%06d", new Random().nextInt(1000000));
                CODES.put(tel, code);
                System.out.println("短信验证码 " + tel + ": " + code);
                return "Success";
            case "ApkLogin":
                return p.get("code").equals(CODES.get(tel)) ? "uid" + tel : "";
            case "ApkGetVip":
                return VIP.getOrDefault(uid, "");
            case "ApkGetOnlineData":
                return RECORDS.getOrDefault(uid, "");
            case "ApkSaveNotOnlineData":
                if (uid.isEmpty()) {
                    return "false";
                }
                RECORDS.merge(uid, p.get("str"), String::concat);
                return "true";
            case "ApkReviseOnlineData":
                if (uid.isEmpty()) {
                    return "false";
                }
                RECORDS.computeIfPresent(uid, (k, v) -> v.replace(p.get("before"), p.get("after")));
                return "true";
            case "ApkGetJiepanInfo":
                return jiepan(p.get("bazi"));
            case "getInfoMingyibazi":
                String info = "{\"apk_mingyisidaobazi_version_code\":" + System.getProperty("stub.versionCode", "22")
                        + ",\"apk_update_info\":\"修正了若干问题{n}提升了稳定性\"}";
                return "[" + info + "," + info + "]";
            case "getTotalADNumber":
                return System.getProperty("stub.adNumber", "1");
            default:
                return "";
        }
    }

    // 由八字算出五行占比，再拼出命主、命局与各项短评
    private static String jiepan(String bazi) {
        int[] n = new int[5];
        for (char c : bazi.toCharArray()) {
            n[wuxing(c)]++;
        }
        int me = wuxing(bazi.charAt(4)), max = 0, min = 0;
        String[] share = new String[5];
        for (int i = 0; i < 5; i++) {
            share[i] = String.valueOf(n[i] * 100 / 8.0);
            max = n[i] > n[max] ? i : max;
            min = n[i] < n[min] ? i : min;
        }
        boolean strong = n[me] + n[SHENG_WO[me]] >= 4;
        String mingju_explain = "五行占比：金" + share[0] + "% 木" + share[1] + "% 水" + share[2] + "% 火" + share[3] + "% 土" + share[4]
                + "%\n" + WX.charAt(max) + "最旺，" + WX.charAt(min) + "最弱。";
        return "{\"mingzhu\":\"<font color='" + COLOR[me] + "'>" + bazi.charAt(4) + WX.charAt(me) + "</font>\""
                + ",\"mingzhu_explain\":\"日主" + bazi.charAt(4) + "，五行属" + WX.charAt(me) + "。\""
                + ",\"mingju\":\"<b>" + (strong ? "身强" : "身弱") + "，" + WX.charAt(max) + "旺</b>\""
                + ",\"mingju_explain\":\"" + mingju_explain.replace("\n", "\\n") + "\""
                + ",\"shiye\":\"事业宜取五行属" + WX.charAt(min) + "的行业，以补命局之不足。\""
                + ",\"hunlian\":\"" + (strong ? "日主偏强，婚恋中宜多体谅对方。" : "日主偏弱，婚恋中宜寻可依靠之人。") + "\""
                + ",\"jiankang\":\"" + WX.charAt(min) + "最弱，宜留意" + ORGAN[min] + "的保养。\""
                + ",\"wuxing\":\"" + String.join("|", share) + "\"}";
    }

    private static int wuxing(char c) {
        int i = 0;
        while (GANZHI[i].indexOf(c) < 0) {
            i++;
        }
        return i;
    }
}
