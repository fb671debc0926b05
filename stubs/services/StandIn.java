/*
 * Stand-in for the remote servers the app calls (its SOAP services, the map and place services),
 * which can't be had here. One program on com.sun.net.httpserver, listening on 127.0.0.1:80; the
 * app reaches it through the proxy and hosts settings (see README). Answers come from the data
 * files beside this one and from what callers stored (in the store folder, target/standin by
 * default). The licence server's part always refuses: it never makes an activation code.
 *
 * Run: java stubs/services/StandIn.java [store folder]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Serves every request through one handler. A request that carries a SOAPAction header is parsed
 * as a SOAP envelope and dispatched on the local name of the body's first element, with that
 * element's child elements passed as string arguments. Any other request is routed by its host and
 * path to the map, tile, update, download, payment or traffic handler. Read-only answers come from
 * tab-separated files under DATA, which are read again on each call, and what callers send is
 * appended as lines to files in the store folder that later calls such as account, pay and
 * problems read back. OpenKM session tokens are held only in memory, so login must come before
 * createSimple or logout, and the tokens are lost when the process stops. A Fault becomes a SOAP
 * fault with status 500, and any other exception becomes a plain-text 500 carrying the exception's
 * text.
 */
public class StandIn {

    static final Path DATA = Path.of("stubs/services");

    static Path store;

    /** OpenKM session tokens handed out by login. */
    static final Set<String> tokens = new HashSet<>();

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        store = Path.of(args.length > 0 ? args[0] : "target/standin");
        Files.createDirectories(store);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        server.createContext("/", StandIn::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("stand-in listening on 127.0.0.1:80, storing in " + store);
    }

    /** A SOAP fault: the caller gets it as SoapFault. */
    static class Fault extends RuntimeException {
        Fault(String text) {
            super(text);
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (exchange.getRequestHeaders().containsKey("SOAPAction")) {
                soap(exchange, uri.getPath(), body);
            } else {
                http(exchange, host, uri.getPath(), query(uri.getRawQuery()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                query.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    // ---------------------------------------------------------------- plain HTTP

    /** The plain-HTTP services, by host and path. */
    static void http(HttpExchange exchange, String host, String path, Map<String, String> query) throws IOException {
        String json = null;
        switch (host) {
            case "api.365ditu.mobi":
                if (path.endsWith("/MapTile.ashx")) {
                    tile(exchange, query);
                } else {
                    reply(exchange, 200, "text/xml; charset=utf-8", ditu(query).getBytes(StandardCharsets.UTF_8));
                }
                return;
            case "update.rtscanner.example": {
                // the newest package of each app: /{app}/version.xml, /{app}/{app}_{versionCode}.apk
                String[] part = path.split("/");
                String[] app = part.length == 3 ? lines("updates.txt", DATA).stream().map(line -> line.split("\t")).filter(a -> a[0].equals(part[1])).findFirst().orElse(null) : null;
                String apk = app == null ? null : app[0] + "_" + app[1] + ".apk";
                if (app != null && part[2].equals("version.xml")) {
                    reply(exchange, 200, "text/xml; charset=utf-8", ("<update><version>" + app[1] + "</version><name>" + app[0] + "</name><url>http://" + host + "/" + app[0] + "/" + apk
                        + "</url></update>").getBytes(StandardCharsets.UTF_8));
                } else if (app != null && part[2].equals(apk)) {
                    // a package stand-in: a zip whose manifest names the app and its version
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                        zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
                        zip.write(("App-Name: " + app[0] + "\nVersion-Code: " + app[1] + "\nVersion-Name: " + app[2] + "\n").getBytes(StandardCharsets.UTF_8));
                    }
                    reply(exchange, 200, "application/vnd.android.package-archive", bytes.toByteArray());
                } else {
                    reply(exchange, 404, "text/plain", ("no update file " + path).getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            case "download.rtscanner.example":
                download(exchange, path, query.get("id"));
                return;
            case "pay.rtscanner.example":
                pay(exchange, path, query);
                return;
            case "api.map.baidu.com":
                if (path.equals("/telematics/v3/local")) {
                    json = local(query);
                } else if (path.equals("/telematics/v3/travel_attractions")) {
                    json = attraction(query.get("location"));
                }
                break;
            case "traffic.scanner-service.example":
                if (path.equals("/events")) {
                    json = events(query.get("city"));
                }
                break;
        }
        if (json == null) {
            reply(exchange, 404, "text/plain", ("no service at " + host + path).getBytes(StandardCharsets.UTF_8));
        } else {
            reply(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A JSON text, unquoted (numbers and nested objects). */
    record Raw(String json) {
        public String toString() {
            return json;
        }
    }

    /** A JSON object from name, value pairs; texts are quoted. */
    static Raw json(Object... pairs) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            json.append(i == 0 ? "" : ",").append('"').append(pairs[i]).append("\":").append(v instanceof String ? "\"" + jsonText((String) v) + "\"" : v);
        }
        return new Raw(json.append('}').toString());
    }

    static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /** Baidu local search: the places of keyWord within 5 km of location ("lng,lat"), nearest first. */
    static String local(Map<String, String> query) throws IOException {
        String location = query.getOrDefault("location", "");
        if (!location.matches("-?[\\d.]+,-?[\\d.]+")) {
            return json("status", "Invalid location", "date", today()).json();
        }
        double lng = Double.parseDouble(location.split(",")[0]), lat = Double.parseDouble(location.split(",")[1]);
        List<Object[]> found = new ArrayList<>();
        for (String line : lines("places.txt", DATA)) {
            String[] p = line.split("\t");
            double plng = Double.parseDouble(p[5]), plat = Double.parseDouble(p[6]);
            long distance = Math.round(meters(lng, lat, plng, plat));
            if (p[0].equals(query.get("keyWord")) && distance <= 5000) {
                found.add(new Object[] {distance, json("name", p[1], "cityName", p[2], "district", p[3], "address", p[4], "distance", distance,
                    "location", json("lat", plat, "lng", plng))});
            }
        }
        if (found.isEmpty()) {
            return json("status", "No result available", "date", today()).json();
        }
        found.sort((a, b) -> Long.compare((Long) a[0], (Long) b[0]));
        List<String> points = new ArrayList<>();
        found.forEach(f -> points.add(f[1].toString()));
        return json("status", "Success", "date", today(), "total", found.size(), "pointList", new Raw("[" + String.join(",", points) + "]")).json();
    }

    /** Baidu travel_attractions: the attraction of the city. */
    static String attraction(String city) throws IOException {
        for (String line : lines("attractions.txt", DATA)) {
            String[] a = line.split("\t");
            if (a[0].equals(city)) {
                return json("status", "Success", "date", today(), "result", json("name", a[1], "telephone", a[2], "location", a[3],
                    "ticket_info", json("price", a[4], "open_time", a[5]), "url", a[6], "abstract", a[7], "description", a[8])).json();
            }
        }
        return json("status", "No result available", "date", today()).json();
    }

    /** The traffic events of the city. */
    static String events(String city) throws IOException {
        List<String> events = new ArrayList<>();
        for (String line : lines("traffic.txt", DATA)) {
            String[] e = line.split("\t");
            if (e[0].equals(city)) {
                events.add(json("type", e[1], "title", e[2], "description", e[3], "startTime", e[4], "endTime", e[5]).json());
            }
        }
        return json("status", "Success", "total", events.size(), "events", new Raw("[" + String.join(",", events) + "]")).json();
    }

    /** The download host: /list gives "id\tname\tsize" per file of downloads.txt, /file?id= the file itself. */
    static void download(HttpExchange exchange, String path, String id) throws IOException {
        Map<String, String> files = table("downloads.txt");
        Path folder = DATA.resolve("downloads");
        if (path.equals("/list")) {
            StringBuilder list = new StringBuilder();
            for (Map.Entry<String, String> e : files.entrySet()) {
                list.append(e.getKey()).append('\t').append(e.getValue()).append('\t').append(Files.size(folder.resolve(e.getValue()))).append('\n');
            }
            reply(exchange, 200, "text/plain; charset=utf-8", list.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/file") && files.containsKey(id)) {
            exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + files.get(id) + "\"");
            reply(exchange, 200, "application/octet-stream", Files.readAllBytes(folder.resolve(files.get(id))));
        } else {
            reply(exchange, 404, "text/plain", ("no file " + path + " " + id).getBytes(StandardCharsets.UTF_8));
        }
    }

    static final String FAILED = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Result Success=\"False\" Count=\"0\" TotalCount=\"0\"/>";

    /** 365ditu BaseService: the district tree and the POIs near a point (nearest first, paged), as XML attributes. */
    static String ditu(Map<String, String> q) throws IOException {
        List<Map<String, String>> found = new ArrayList<>();
        String element = "District";
        String action = q.getOrDefault("action", "");
        if (action.equals("gettopdistricts") || action.equals("getchilddistrictlist")) {
            for (Map<String, String> d : rows("districts.txt")) {
                if (d.get("ParentId").equals(q.getOrDefault("districtid", "0"))) {
                    found.add(d);
                }
            }
        } else if (action.equals("getnearbypois")) {
            element = "Poi";
            String keyword = q.getOrDefault("keyword", "");
            try {
                double lng = Double.parseDouble(q.get("longitude")), lat = Double.parseDouble(q.get("latitude"));
                double radius = Double.parseDouble(q.getOrDefault("radius", "1e9"));
                for (Map<String, String> p : rows("pois.txt")) {
                    double d = meters(lng, lat, Double.parseDouble(p.get("LONGITUDE")), Double.parseDouble(p.get("LATITUDE")));
                    if (d <= radius && (p.get("NAME").contains(keyword) || p.get("TYPE_NAME").equals(keyword))) {
                        p.put("DISTANCE", String.valueOf(Math.round(d)));
                        found.add(p);
                    }
                }
            } catch (NumberFormatException | NullPointerException e) {
                return FAILED;
            }
            found.sort(Comparator.comparingLong(p -> Long.parseLong(p.get("DISTANCE"))));
        } else {
            return FAILED;
        }
        int size = Integer.parseInt(q.getOrDefault("pagesize", String.valueOf(Math.max(1, found.size()))));
        int from = Math.min(found.size(), (Integer.parseInt(q.getOrDefault("pageindex", "1")) - 1) * size);
        List<Map<String, String>> page = found.subList(from, Math.min(found.size(), from + size));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><" + element + "List Success=\"True\" Count=\"" + page.size() + "\" TotalCount=\"" + found.size() + "\">");
        for (int i = 0; i < page.size(); i++) {
            if (element.equals("Poi")) {
                page.get(i).put("POSITION", String.valueOf(from + i + 1));
            }
            xml.append('<').append(element);
            for (Map.Entry<String, String> e : page.get(i).entrySet()) {
                xml.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue()).replace("\"", "&quot;")).append('"');
            }
            xml.append("/>");
        }
        return xml.append("</").append(element).append("List>").toString();
    }

    /** Great-circle distance in metres. */
    static double meters(double lng1, double lat1, double lng2, double lat2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
            + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6378137 * Math.asin(Math.sqrt(a));
    }

    /** A 256-pixel Mercator map tile as PNG: the map type's land colour, a border, and a dot for each district and POI on it. */
    static void tile(HttpExchange exchange, Map<String, String> q) throws IOException {
        String colours = table("tiles.txt").get(q.get("type"));
        int z = Integer.parseInt(q.get("z")), x = Integer.parseInt(q.get("x")), y = Integer.parseInt(q.get("y"));
        if (colours == null || z < 0 || z > 18 || x < 0 || y < 0 || x >= 1 << z || y >= 1 << z) {
            reply(exchange, 404, "text/plain", "no such tile".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String[] c = colours.split(",");
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Integer.parseInt(c[0], 16)));
        g.fillRect(0, 0, 256, 256);
        g.setColor(new Color(Integer.parseInt(c[1], 16)));
        g.drawRect(0, 0, 255, 255);
        g.setColor(new Color(Integer.parseInt(c[2], 16)));
        List<Map<String, String>> places = rows("districts.txt");
        places.addAll(rows("pois.txt"));
        for (Map<String, String> p : places) {
            double size = 256.0 * (1 << z), lat = Math.toRadians(Double.parseDouble(p.getOrDefault("Latitude", p.get("LATITUDE"))));
            double px = (Double.parseDouble(p.getOrDefault("Longitude", p.get("LONGITUDE"))) + 180) / 360 * size - x * 256;
            double py = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * size - y * 256;
            g.fillOval((int) px - 4, (int) py - 4, 8, 8);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        reply(exchange, 200, "image/png", png.toByteArray());
    }

    /**
     * The payment service: /alipay or /banklink ?out_trade_no=&total_fee= records the request against the stored order and answers
     * its trade status. It is unpaid (WAIT_BUYER_PAY) unless the order number is in the store's paid.txt, which only a test writes.
     */
    static void pay(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        String orderNo = query.get("out_trade_no"), fee = query.get("total_fee");
        String[] order = lines("orders.txt", store).stream().map(line -> line.split("\t", -1)).filter(o -> o[1].equals(orderNo)).findFirst().orElse(null);
        if (!path.equals("/alipay") && !path.equals("/banklink")) {
            reply(exchange, 404, "text/plain; charset=utf-8", ("no payment type " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String status = order == null ? "订单不存在！" : fee == null || !fee.matches("[\\d.]+") || Double.parseDouble(fee) != Double.parseDouble(order[6]) ? "支付金额与订单不符！"
            : lines("paid.txt", store).contains(orderNo) ? "TRADE_SUCCESS" : "WAIT_BUYER_PAY";
        append("payments.txt", path.substring(1) + "\t" + orderNo + "\t" + fee + "\t" + status);
        reply(exchange, 200, "text/plain; charset=utf-8", status.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- SOAP

    static void soap(HttpExchange exchange, String path, byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        Element call = first(first(envelope));
        String method = call.getLocalName();
        Map<String, String> in = new LinkedHashMap<>();
        for (Element p = first(call); p != null; p = next(p)) {
            in.put(p.getLocalName(), "true".equals(p.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil")) ? null : p.getTextContent());
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
        int status = 200;
        try {
            Map<String, Object> out = call(path, method, in);
            xml.append('<').append(method).append("Response xmlns=\"").append(escape(call.getNamespaceURI())).append("\">");
            write(xml, out);
            xml.append("</").append(method).append("Response>");
        } catch (Fault fault) {
            status = 500;
            xml.append("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>").append(escape(fault.getMessage())).append("</faultstring></soap:Fault>");
        }
        xml.append("</soap:Body></soap:Envelope>");
        reply(exchange, status, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    static void write(StringBuilder xml, Map<String, Object> values) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            xml.append('<').append(e.getKey()).append('>');
            if (v instanceof Map) {
                write(xml, (Map<String, Object>) v);
            } else {
                xml.append(escape(String.valueOf(v)));
            }
            xml.append("</").append(e.getKey()).append('>');
        }
    }

    static Element first(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    static Element next(Node node) {
        for (Node n = node.getNextSibling(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The response fields of a method, in order: "{method}Result" first, then its out-parameters. */
    static Map<String, Object> call(String path, String method, Map<String, String> in) throws IOException {
        Map<String, Object> out = new LinkedHashMap<>();
        String result = method + "Result";
        switch (method) {
            // sign-in and accounts
            case "checkUserLogin": {
                String[] account = account(in.getOrDefault("strUID", in.get("UID")), in.getOrDefault("strPass", in.get("Pass")));
                if (account == null && path.endsWith("/ClientHandle.asmx")) {
                    break; // the older service answers a refused login with an empty response
                }
                out.put(result, account == null ? "用户名或密码错误" : "");
                out.put("strOemInfo", account == null ? "" : account[2]);
                out.put("strOemType", account == null ? "" : account[3]);
                break;
            }
            case "UpdateUserPass": {
                String[] account = account(in.get("strUser"), in.get("strOldPass"));
                String pass = in.get("strNewPass");
                if (account == null) {
                    out.put(result, "原密码错误！");
                } else if (pass == null || pass.isEmpty() || !pass.equals(in.get("strNewPass2"))) {
                    out.put(result, "两次输入的新密码不一致！");
                } else {
                    append("passwords.txt", account[0] + "\t" + pass);
                    out.put(result, "");
                }
                break;
            }
            case "getUserLinkInfo": {
                String[] account = account(in.get("strUID"), in.get("strPass"));
                out.put(result, account == null ? "" : account[4]);
                break;
            }
            case "Login": {
                String[] account = account(in.get("strUser"), in.get("strPwd"));
                out.put(result, account == null ? "用户名或密码错误" : "");
                out.put("strMsg", account == null ? "" : account[5]);
                break;
            }
            case "Validate":
                out.put(result, String.valueOf(account(in.get("strUserName"), in.get("strPassword")) != null));
                break;
            case "login": {
                if (account(in.get("user"), in.get("password")) == null) {
                    throw new Fault("AccessDeniedException: wrong user or password");
                }
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                out.put("return", token);
                break;
            }
            case "logout":
                session(in.get("token"));
                tokens.remove(in.get("token"));
                break;
            case "createSimple": {
                session(in.get("token"));
                String docPath = in.get("docPath");
                byte[] content = Base64.getMimeDecoder().decode(in.get("content"));
                Path file = store.resolve("okm").resolve(docPath.replaceAll("^/+", ""));
                Files.createDirectories(file.getParent());
                Files.write(file, content);
                Map<String, Object> document = new LinkedHashMap<>();
                document.put("path", docPath);
                document.put("size", content.length);
                document.put("created", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
                out.put("return", document);
                break;
            }

            // billing
            case "GetMapPrice": {
                String price = table("prices.txt").get(in.get("installtype"));
                out.put("strMapPrice", price == null ? "" : price);
                out.put(result, price == null ? "没有该安装类型的价格" : "1");
                break;
            }
            case "InsertOrder": {
                String orderNo = in.get("orderno");
                boolean known = lines("orders.txt", store).stream().anyMatch(line -> line.split("\t", -1)[1].equals(orderNo));
                if (known) {
                    out.put(result, "订单号已存在！");
                } else if (empty(in.get("sequenceno")) || empty(in.get("mobile"))) {
                    out.put(result, "订单缺少序列号或手机号码！");
                } else {
                    append("orders.txt", String.join("\t", values(in)));
                    out.put(result, "1");
                }
                break;
            }
            case "SendSMS":
                append("outbox.txt", in.get("mobile") + "\t" + in.get("strMessage"));
                out.put(result, "1");
                break;

            // dictionaries
            case "getProblemType": {
                String list = table("dictionary.txt").get(in.get("strDataCode"));
                out.put(result, list == null ? "没有该数据字典" : "1");
                out.put("s", list == null ? "" : list);
                break;
            }
            case "GetEquiptypeList": {
                String list = table("equiptypes.txt").get(in.get("stroemFacID"));
                out.put(result, list == null ? "没有该厂家的设备类型" : "1");
                out.put("strEquipType", list == null ? "" : list);
                break;
            }

            // the licence server: it checks what it is sent, then always refuses
            case "GetCardMapList":
                out.put(result, "该刮刮卡号不存在！");
                out.put("strMapList", "");
                break;
            case "getActCodeforCardNewwithUserInfo":
            case "getActCodeforCardNew":
                out.put(result, "刮刮卡号或密码错误，不能激活！");
                out.put("strActiveCode", "");
                break;
            case "ActiveOneByOrderNew":
                out.put(result, refusal(in.get("strSerialNumber"), in.get("stroemFacID"), in.get("strEquipType"), in.get("strmapver"), "e065"));
                out.put("stractiveCode", "");
                break;
            case "ActiveOneByOrderUpdate":
                out.put(result, refusal(in.get("strNewSerialNumber"), in.get("stroemFacID"), "-", in.get("strmapver"), "e012"));
                out.put("stractiveCode", "");
                break;
            case "getActCodeforOpenUpdate":
            case "checkUpdateSerialNo":
                out.put(result, refusal(in.get("strNewSerialNo"), "-", "-", in.get("strNewMapVer"), "e012"));
                break;

            // feedback
            case "AddProblems":
                append("problems.txt", String.join("\t", keysAndValues(in)));
                out.put(result, "");
                break;
            case "UploadFile": {
                Path file = store.resolve("uploads").resolve(Path.of(in.get("FileName")).getFileName());
                Files.createDirectories(file.getParent());
                Files.write(file, Base64.getMimeDecoder().decode(in.get("fs")));
                out.put(result, "1");
                break;
            }
            case "GetMyProblems":
                out.put(result, "1");
                out.put("strInfo", problems(in.get("strUser")));
                break;
            default:
                throw new Fault("Server did not recognize the value of HTTP Header SOAPAction: " + method);
        }
        return out;
    }

    /** The licence server's checks, in its e-code order; a request that passes them gets the last refusal. */
    static String refusal(String serial, String factory, String equipType, String version, String last) {
        if (empty(serial) || serial.length() != 16) {
            return "e010";
        }
        if (!serial.matches("[0-9a-f]{16}")) {
            return "e011";
        }
        if (empty(factory)) {
            return "e070";
        }
        if (empty(equipType)) {
            return "e072";
        }
        if (empty(version)) {
            return "e074";
        }
        return last;
    }

    static boolean empty(String text) {
        return text == null || text.trim().isEmpty();
    }

    static List<String> values(Map<String, String> in) {
        List<String> values = new ArrayList<>();
        for (String v : in.values()) {
            values.add(v == null ? "" : v.replace('\t', ' ').replace('\n', ' '));
        }
        return values;
    }

    static List<String> keysAndValues(Map<String, String> in) {
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> e : in.entrySet()) {
            pairs.add(e.getKey() + "=" + (e.getValue() == null ? "" : e.getValue().replace('\t', ' ').replace('\n', ' ')));
        }
        return pairs;
    }

    /** The stored problems of a user as the feedback list's JSON: {"ds":[{...},...]}. */
    static String problems(String user) throws IOException {
        String[] reply = {"FB_ReplyDate", "FB_SolveVersion", "FB_ReplyContext", "FB_ReplyState", "FB_CloseState", "FB_RevisionState", "FB_Mark",
            "Analyse_CauseType", "Analyse_ProblemType", "Analyse_Preliminary", "Analyse_Verify", "Analyse_TreatmentMeasures", "Analyse_FixedPosition",
            "Analyse_AppendixInfo", "Analyse_InvolveVersion", "Analyse_ProblemOfGrade", "Analyse_DutyDept", "Analyse_InvolveArea", "Analyse_RequiredTime",
            "Analyse_Person", "Analyse_Date"};
        StringBuilder json = new StringBuilder("{\"ds\":[");
        int id = 0;
        for (String line : lines("problems.txt", store)) {
            Map<String, String> p = new LinkedHashMap<>();
            for (String pair : line.split("\t")) {
                int eq = pair.indexOf('=');
                p.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
            id++;
            if (!p.get("User").equals(user)) {
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            row.put("id", String.valueOf(id));
            row.put("Problem_ID", p.get("strId"));
            row.put("FB_Department", p.get("Department"));
            row.put("FB_User", p.get("User"));
            row.put("FB_SubDate", p.get("strId").substring(0, 8));
            row.put("FB_CustomerName", p.get("CustomerName"));
            row.put("FB_CustomerType", p.get("CustomerType"));
            for (String key : new String[] {"FB_DeviceType", "FB_SoftVersion", "FB_Province", "FB_City", "FB_ProblemInfo", "FB_MapCode", "FB_Coordinate"}) {
                row.put(key, p.get(key));
            }
            row.put("FB_ProblemAppendix", p.get("FileName"));
            for (String key : new String[] {"FB_ProblemType", "FB_ContactPerson", "FB_ContactPhone", "FB_ProblemSeverity", "FB_RequestProcessingTime"}) {
                row.put(key, p.get(key));
            }
            for (String key : reply) {
                row.put(key, "");
            }
            row.put("CurProvince", p.get("CurProvince"));
            row.put("CurCity", p.get("CurCity"));
            row.put("CustomerLevel", p.get("SeverityLevel"));
            json.append(json.charAt(json.length() - 1) == '[' ? "{" : ",{");
            String comma = "";
            for (Map.Entry<String, String> e : row.entrySet()) {
                json.append(comma).append('"').append(e.getKey()).append("\":\"").append(jsonText(e.getValue())).append('"');
                comma = ",";
            }
            json.append('}');
        }
        return json.append("]}").toString();
    }

    static String jsonText(String text) {
        return (text == null ? "" : text).replace("\\", "\\\\").replace("\"", "\\\"");
    }

    // ---------------------------------------------------------------- data and store

    /** The account with this name and password (a changed password counts), or null. */
    static String[] account(String user, String password) throws IOException {
        for (String line : lines("accounts.txt", DATA)) {
            String[] account = line.split("\t");
            if (account[0].equals(user)) {
                String current = account[1];
                for (String change : lines("passwords.txt", store)) {
                    String[] c = change.split("\t");
                    if (c[0].equals(user)) {
                        current = c[1];
                    }
                }
                return current.equals(password) ? account : null;
            }
        }
        return null;
    }

    static void session(String token) {
        if (!tokens.contains(token)) {
            throw new Fault("AccessDeniedException: invalid token");
        }
    }

    /** A data file's lines, comments and blank lines left out. */
    static List<String> lines(String name, Path folder) throws IOException {
        Path file = folder.resolve(name);
        List<String> lines = new ArrayList<>();
        if (Files.exists(file)) {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    /** A two-column data file as key → value. */
    static Map<String, String> table(String name) throws IOException {
        Map<String, String> table = new LinkedHashMap<>();
        for (String line : lines(name, DATA)) {
            String[] kv = line.split("\t", 2);
            table.put(kv[0], kv[1]);
        }
        return table;
    }

    /** A data file whose first line names the columns, as one map per row. */
    static List<Map<String, String>> rows(String name) throws IOException {
        List<String> lines = lines(name, DATA);
        String[] names = lines.get(0).split("\t");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < names.length; i++) {
                row.put(names[i], values[i]);
            }
            rows.add(row);
        }
        return rows;
    }

    static synchronized void append(String name, String line) throws IOException {
        Files.writeString(store.resolve(name), line + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
}
