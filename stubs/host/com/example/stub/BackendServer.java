/*
 * Stand-in for the app's backend (and for the Binance market source), not the real server: an
 * in-memory MockWebServer dispatcher for the tests and the start command. Wallets and points live
 * only as long as the instance; market data and minerals come from a JSON data file.
 */
package com.example.stub;

import com.example.myapplication.MinerUiCalculator;
import com.example.myapplication.WalletManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class BackendServer {
    /**
     * Only these five intervals are accepted; Binance's klines endpoint also takes others such as
     * 3m, 30m or 1w, which get a 400 here.
     */
    private static final Map<String, Long> INTERVALS = Map.of(
            "1m", 60_000L, "15m", 900_000L, "1h", 3_600_000L, "4h", 14_400_000L, "1d", 86_400_000L);

    private final Path dataFile;
    private final MockWebServer server = new MockWebServer();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Market> markets = new LinkedHashMap<>();
    private JsonArray minerals = new JsonArray();

    private final Map<String, Wallet> wallets = new LinkedHashMap<>();
    private final Map<String, String> inviteCodes = new LinkedHashMap<>();
    private Wallet lastSeen;

    public BackendServer() {
        this(Paths.get("stubs/host/com/example/stub/backend-data.json"));
    }

    public BackendServer(Path dataFile) {
        this.dataFile = dataFile;
    }

    public void start() throws IOException {
        loadData();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    public void close() throws IOException {
        server.shutdown();
    }

    private static final class Trade {
        long time;
        double price;
        double qty;
        boolean buyerIsMaker;
    }

    private static final class Market {
        final List<Trade> trades = new ArrayList<>();
        JsonArray bids;
        JsonArray asks;
    }

    private static final class Wallet {
        String address;
        String phrase;
        double balance;
        long lastTickMs;
        boolean mining;
        long lastSeenMs;
        String cpuModel;
        int memoryMb;
        int romMb;
        String networkQuality;
        int signInDays;
        int signInStreak;
        LocalDate lastSignInDay;
        String inviter;
        final List<String> invited = new ArrayList<>();
    }

    /** Points, level and hashrate of one wallet, as v1/miner/profile reports them. */
    private static final class Score {
        int signIn, invite, levelReward, total, level, start, end, boost, base, bonus;
    }

    /** Answers with this status and {"msg": message}. */
    private static final class HttpError extends RuntimeException {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void loadData() throws IOException {
        JsonObject root = JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("markets").entrySet()) {
            JsonObject src = e.getValue().getAsJsonObject();
            Market m = new Market();
            for (JsonElement row : src.getAsJsonArray("trades")) {
                JsonArray r = row.getAsJsonArray();
                Trade t = new Trade();
                t.time = r.get(0).getAsLong();
                t.price = r.get(1).getAsDouble();
                t.qty = r.get(2).getAsDouble();
                t.buyerIsMaker = r.get(3).getAsBoolean();
                m.trades.add(t);
            }
            m.trades.sort(Comparator.comparingLong(t -> t.time));
            m.bids = levels(src.getAsJsonObject("book").getAsJsonArray("bids"), Integer.MAX_VALUE);
            m.asks = levels(src.getAsJsonObject("book").getAsJsonArray("asks"), Integer.MAX_VALUE);
            markets.put(e.getKey(), m);
        }
        minerals = root.getAsJsonArray("minerals");
    }

    private synchronized MockResponse handle(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        try {
            switch (request.getMethod() + " " + url.encodedPath()) {
                case "POST /v1/wallet/create": return json(createWallet(body(request)));
                case "POST /v1/wallet/import": return json(importWallet(body(request)));
                case "POST /v1/wallet/heartbeat": return json(presence(body(request), "miningIntent"));
                case "POST /v1/wallet/status": return json(presence(body(request), "mining"));
                case "POST /v1/wallet/mining/tick": return json(tick(body(request)));
                case "GET /v1/wallet/balance": return json(balance(url.queryParameter("address")));
                case "POST /v1/wallet/claim-invite": return json(claimInvite(body(request)));
                case "POST /v1/miner/profile": return json(minerProfile(body(request)));
                case "POST /v1/miner/signin": return json(signIn(body(request)));
                case "GET /v1/miner/invite": return json(invite(url.queryParameter("address")));
                case "GET /v1/miner/rankings": return json(rankings(url.queryParameter("address"), limit(url)));
                case "GET /v1/profile": return json(profile());
                case "GET /v1/minerals": return json(minerals);
                case "GET /v1/market/tickers": return json(tickers());
                case "GET /v1/market/binance/ticker/24hr":
                case "GET /api/v3/ticker/24hr": return json(tickers24hr(limit(url)));
                case "GET /v1/market/binance/klines":
                case "GET /api/v3/klines": return json(klines(market(url), url.queryParameter("interval"), limit(url)));
                case "GET /v1/market/binance/depth": return json(depth(market(url), limit(url)));
                case "GET /v1/market/binance/trades": return json(trades(market(url), limit(url)));
                case "GET /ws/market": return marketSocket(market(url));
                default: throw new HttpError(404, "not found");
            }
        } catch (HttpError e) {
            return error(e.code, e.getMessage());
        } catch (RuntimeException e) {
            return error(400, String.valueOf(e.getMessage()));
        }
    }

    // ---------- wallets ----------

    private JsonObject createWallet(JsonObject req) {
        Wallet w = newWallet(str(req, "mnemonic"));
        seen(w);
        return session(w);
    }

    private JsonObject importWallet(JsonObject req) {
        String phrase = str(req, "mnemonic");
        // The app's own rule: 12 or 24 words of lowercase letters.
        if (phrase == null || !WalletManager.isValidMnemonic(phrase)) {
            throw new HttpError(400, "invalid mnemonic");
        }
        Wallet w = null;
        for (Wallet each : wallets.values()) {
            if (phrase.equals(each.phrase)) {
                w = each;
            }
        }
        if (w == null) {
            w = newWallet(phrase);
        }
        seen(w);
        return session(w);
    }

    /** Heartbeat and status: the wallet is seen now, with the given mining flag. */
    private JsonObject presence(JsonObject req, String miningField) {
        Wallet w = seen(wallet(str(req, "address")));
        setMining(w, bool(req, miningField));
        JsonObject out = new JsonObject();
        out.addProperty("address", w.address);
        out.addProperty("mining", w.mining);
        out.addProperty("lastSeen", w.lastSeenMs);
        return out;
    }

    /** Adds rate × seconds since the previous tick; the first tick of a mining run adds nothing. */
    private JsonObject tick(JsonObject req) {
        Wallet w = seen(wallet(str(req, "address")));
        boolean mining = bool(req, "mining");
        long now = System.currentTimeMillis();
        Double sent = req.has("rate") && !req.get("rate").isJsonNull() ? req.get("rate").getAsDouble() : null;
        double rate = sent != null ? sent : miningRate(score(w));
        if (mining && w.lastTickMs > 0) {
            w.balance += rate * (now - w.lastTickMs) / 1000d;
        }
        setMining(w, mining);
        if (mining) {
            w.lastTickMs = now;
        }
        return balanceOf(w.balance);
    }

    private JsonObject balance(String address) {
        Wallet w = wallets.get(address);
        return balanceOf(w == null ? 0d : w.balance);
    }

    private JsonObject claimInvite(JsonObject req) {
        Wallet w = seen(wallet(str(req, "address")));
        String code = String.valueOf(str(req, "inviteCode")).trim().toUpperCase(Locale.US);
        String owner = inviteCodes.get(code);
        JsonObject out = new JsonObject();
        if (w.inviter != null) {
            out.addProperty("ok", false);
            out.addProperty("already", true);
        } else if (owner == null || owner.equals(w.address)) {
            out.addProperty("ok", false);
            out.addProperty("reason", owner == null ? "unknown invite code" : "own invite code");
        } else {
            w.inviter = owner;
            wallets.get(owner).invited.add(w.address);
            out.addProperty("ok", true);
        }
        return out;
    }

    private JsonObject profile() {
        if (lastSeen == null) {
            throw new HttpError(404, "no wallet seen yet");
        }
        JsonObject out = new JsonObject();
        out.addProperty("userId", lastSeen.address);
        out.addProperty("tier", "LV" + score(lastSeen).level);
        out.addProperty("totalAsset", lastSeen.balance);
        return out;
    }

    // ---------- miner ----------

    private JsonObject minerProfile(JsonObject req) {
        Wallet w = seen(wallet(str(req, "address")));
        keepHardware(w, req);
        return profileOf(w);
    }

    /** The first sign-in of a day adds a day and a point; a second one that day changes nothing. */
    private JsonObject signIn(JsonObject req) {
        Wallet w = seen(wallet(str(req, "address")));
        keepHardware(w, req);
        LocalDate today = LocalDate.now();
        if (!today.equals(w.lastSignInDay)) {
            w.signInStreak = today.minusDays(1).equals(w.lastSignInDay) ? w.signInStreak + 1 : 1;
            w.signInDays++;
            w.lastSignInDay = today;
        }
        JsonObject out = new JsonObject();
        out.add("profile", profileOf(w));
        return out;
    }

    private JsonObject invite(String address) {
        Wallet w = wallet(address);
        String code = inviteCode(w.address);
        JsonObject out = new JsonObject();
        out.addProperty("address", w.address);
        out.addProperty("inviteCode", code);
        out.addProperty("shareLink", baseUrl() + "app/" + code);
        out.addProperty("downloadLink", baseUrl() + "download");
        JsonArray users = new JsonArray();
        for (String invited : w.invited) {
            JsonObject u = new JsonObject();
            u.addProperty("address", invited);
            u.addProperty("shortLabel", invited.substring(0, 6) + "..." + invited.substring(invited.length() - 4));
            users.add(u);
        }
        out.add("invitedUsers", users);
        return out;
    }

    private JsonObject rankings(String address, int limit) {
        List<Wallet> sorted = new ArrayList<>(wallets.values());
        sorted.sort(Comparator.comparingInt((Wallet w) -> finalHashrate(score(w))).reversed());
        JsonArray rows = new JsonArray();
        int mineRank = 0;
        for (int i = 0; i < sorted.size(); i++) {
            Wallet w = sorted.get(i);
            if (w.address.equals(address)) {
                mineRank = i + 1;
            }
            if (i < limit) {
                Score s = score(w);
                JsonObject row = new JsonObject();
                row.addProperty("rank", i + 1);
                row.addProperty("address", w.address);
                row.addProperty("hashrate", finalHashrate(s));
                row.addProperty("machineLevel", s.level);
                rows.add(row);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("mineRank", mineRank);
        out.add("rankings", rows);
        return out;
    }

    private JsonObject profileOf(Wallet w) {
        Score s = score(w);
        JsonObject machine = new JsonObject();
        machine.addProperty("level", s.level);
        machine.addProperty("start", s.start);
        machine.addProperty("end", s.end);
        machine.addProperty("levelBoostPercent", s.boost);
        JsonObject points = new JsonObject();
        points.addProperty("total", s.total);
        points.addProperty("signIn", s.signIn);
        points.addProperty("signInDays", w.signInDays);
        points.addProperty("signInStreak", w.signInStreak);
        points.addProperty("invite", s.invite);
        points.addProperty("levelReward", s.levelReward);
        JsonObject hardware = new JsonObject();
        hardware.addProperty("cpuModel", w.cpuModel);
        hardware.addProperty("memoryMb", w.memoryMb);
        hardware.addProperty("networkQuality", w.networkQuality);
        JsonObject hashrate = new JsonObject();
        hashrate.addProperty("base", s.base);
        hashrate.addProperty("levelBonus", s.bonus);
        hashrate.addProperty("finalValue", finalHashrate(s));
        hashrate.add("hardware", hardware);
        JsonObject out = new JsonObject();
        out.add("machine", machine);
        out.add("points", points);
        out.add("hashrate", hashrate);
        return out;
    }

    /** Level reward of the level that sign-in and invite points reach; level range from the total. */
    private static Score score(Wallet w) {
        Score s = new Score();
        s.signIn = w.signInDays;
        s.invite = 10 * w.invited.size();
        s.levelReward = (int) (100 * Math.pow(2, levelRange(s.signIn + s.invite)[0] - 1));
        s.total = s.signIn + s.invite + s.levelReward;
        int[] range = levelRange(s.total);
        s.level = range[0];
        s.start = range[1];
        s.end = range[2];
        s.boost = MinerUiCalculator.levelBoostPercent(s.level - 1);
        s.base = MinerUiCalculator.cpuScore(w.cpuModel) + MinerUiCalculator.ramScore(w.memoryMb)
                + MinerUiCalculator.romScore(w.romMb);
        s.bonus = Math.round(s.base * s.boost / 100f);
        return s;
    }

    /** {level, start, end}: spans double from 100 (0–100, 100–300, 300–700, ...); a boundary stays below. */
    private static int[] levelRange(int total) {
        int level = 1;
        int start = 0;
        int span = 100;
        while (total > start + span) {
            start += span;
            span *= 2;
            level++;
        }
        return new int[]{level, start, start + span};
    }

    private static int finalHashrate(Score s) {
        return s.base + s.bonus;
    }

    /** The server's own mining rate per second, used when a tick sends none. */
    private static double miningRate(Score s) {
        return (s.total + s.base) * 0.01d;
    }

    private static void keepHardware(Wallet w, JsonObject req) {
        w.cpuModel = str(req, "cpuModel");
        w.memoryMb = integer(req, "memoryMb");
        w.romMb = integer(req, "romMb");
        w.networkQuality = str(req, "networkQuality");
    }

    // ---------- wallet state helpers ----------

    private Wallet newWallet(String phrase) {
        StringBuilder address = new StringBuilder("0x");
        for (int i = 0; i < 40; i++) {
            address.append(Character.forDigit(random.nextInt(16), 16));
        }
        Wallet w = wallet(address.toString());
        w.phrase = phrase;
        return w;
    }

    /** The wallet of this address, made on first use, with its invite code registered. */
    private Wallet wallet(String address) {
        if (address == null || address.isEmpty()) {
            throw new HttpError(400, "address required");
        }
        return wallets.computeIfAbsent(address, a -> {
            Wallet w = new Wallet();
            w.address = a;
            inviteCodes.put(inviteCode(a), a);
            return w;
        });
    }

    private Wallet seen(Wallet w) {
        w.lastSeenMs = System.currentTimeMillis();
        lastSeen = w;
        return w;
    }

    /** A wallet that stops mining starts its next run without a previous tick. */
    private static void setMining(Wallet w, boolean mining) {
        w.mining = mining;
        if (!mining) {
            w.lastTickMs = 0;
        }
    }

    private static String inviteCode(String address) {
        String hex = address.startsWith("0x") ? address.substring(2) : address;
        return hex.substring(0, Math.min(8, hex.length())).toUpperCase(Locale.US);
    }

    private static JsonObject session(Wallet w) {
        JsonObject out = new JsonObject();
        out.addProperty("address", w.address);
        return out;
    }

    private static JsonObject balanceOf(double balance) {
        JsonObject out = new JsonObject();
        out.addProperty("balance", balance);
        return out;
    }

    // ---------- market ----------

    private Market market(HttpUrl url) {
        // Lower-case symbols are accepted here by upper-casing them; Binance rejects a symbol with
        // lower-case letters as holding illegal characters.
        String symbol = String.valueOf(url.queryParameter("symbol")).toUpperCase(Locale.US);
        Market m = markets.get(symbol);
        if (m == null) {
            throw new HttpError(400, "Invalid symbol.");
        }
        return m;
    }

    private JsonArray tickers() {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Market> e : markets.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("symbol", e.getKey());
            row.addProperty("price", last(e.getValue()).price);
            row.addProperty("changePercent", changePercent(e.getValue()));
            out.add(row);
        }
        return out;
    }

    /**
     * Binance's 24hr rows carry many more fields, such as volume, high and low price, and cover a
     * rolling 24 hours; here each row has four fields, change and quote volume span every trade in
     * the data file, and rows come sorted by quote volume, highest first, then cut to limit.
     */
    private JsonArray tickers24hr(int limit) {
        List<Map.Entry<String, Market>> sorted = new ArrayList<>(markets.entrySet());
        sorted.sort(Comparator.comparingDouble((Map.Entry<String, Market> e) -> quoteVolume(e.getValue())).reversed());
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Market> e : sorted.subList(0, Math.min(limit, sorted.size()))) {
            JsonObject row = new JsonObject();
            row.addProperty("symbol", e.getKey());
            row.addProperty("lastPrice", num(last(e.getValue()).price));
            row.addProperty("priceChangePercent", num(changePercent(e.getValue())));
            row.addProperty("quoteVolume", num(quoteVolume(e.getValue())));
            out.add(row);
        }
        return out;
    }

    /** Rows [openTime, open, high, low, close, volume] of the trades bucketed by interval. */
    private static JsonArray klines(Market m, String interval, int limit) {
        Long step = interval == null ? null : INTERVALS.get(interval);
        if (step == null) {
            throw new HttpError(400, "Invalid interval.");
        }
        List<double[]> buckets = new ArrayList<>();
        for (Trade t : m.trades) {
            long open = t.time / step * step;
            double[] b = buckets.isEmpty() ? null : buckets.get(buckets.size() - 1);
            if (b == null || (long) b[0] != open) {
                buckets.add(new double[]{open, t.price, t.price, t.price, t.price, t.qty});
            } else {
                b[2] = Math.max(b[2], t.price);
                b[3] = Math.min(b[3], t.price);
                b[4] = t.price;
                b[5] += t.qty;
            }
        }
        JsonArray out = new JsonArray();
        for (double[] b : buckets.subList(Math.max(0, buckets.size() - limit), buckets.size())) {
            JsonArray row = new JsonArray();
            row.add((long) b[0]);
            for (int i = 1; i < 6; i++) {
                row.add(num(b[i]));
            }
            out.add(row);
        }
        return out;
    }

    private static JsonObject depth(Market m, int limit) {
        JsonObject out = new JsonObject();
        out.add("bids", levels(m.bids, limit));
        out.add("asks", levels(m.asks, limit));
        return out;
    }

    private static JsonArray trades(Market m, int limit) {
        JsonArray out = new JsonArray();
        for (Trade t : m.trades.subList(Math.max(0, m.trades.size() - limit), m.trades.size())) {
            JsonObject row = new JsonObject();
            row.addProperty("time", t.time);
            row.addProperty("price", t.price);
            row.addProperty("qty", t.qty);
            row.addProperty("isBuyerMaker", t.buyerIsMaker);
            out.add(row);
        }
        return out;
    }

    /** On open: one depth message, then one trade message per trade of the symbol. */
    private static MockResponse marketSocket(Market m) {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                JsonObject depth = depth(m, Integer.MAX_VALUE);
                depth.addProperty("type", "depth");
                webSocket.send(depth.toString());
                for (Trade t : m.trades) {
                    JsonObject trade = new JsonObject();
                    trade.addProperty("type", "trade");
                    trade.addProperty("time", t.time);
                    trade.addProperty("price", t.price);
                    trade.addProperty("qty", t.qty);
                    trade.addProperty("buyerIsMaker", t.buyerIsMaker);
                    webSocket.send(trade.toString());
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, null);
            }
        });
    }

    private static Trade last(Market m) {
        return m.trades.get(m.trades.size() - 1);
    }

    /** Last price against first, in percent, to three decimals. */
    private static double changePercent(Market m) {
        double first = m.trades.get(0).price;
        return Math.round((last(m).price - first) / first * 100_000d) / 1000d;
    }

    private static double quoteVolume(Market m) {
        double sum = 0d;
        for (Trade t : m.trades) {
            sum += t.price * t.qty;
        }
        return sum;
    }

    /** The first limit [price, qty] levels, numbers as strings. */
    private static JsonArray levels(JsonArray src, int limit) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < Math.min(limit, src.size()); i++) {
            JsonArray level = src.get(i).getAsJsonArray();
            JsonArray row = new JsonArray();
            row.add(num(level.get(0).getAsDouble()));
            row.add(num(level.get(1).getAsDouble()));
            out.add(row);
        }
        return out;
    }

    // ---------- plumbing ----------

    private static String num(double value) {
        return BigDecimal.valueOf(value).setScale(8, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static int limit(HttpUrl url) {
        String value = url.queryParameter("limit");
        return value == null ? Integer.MAX_VALUE : Integer.parseInt(value);
    }

    private static JsonObject body(RecordedRequest request) {
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int integer(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static boolean bool(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static MockResponse json(JsonElement body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    /**
     * Binance error bodies also carry a negative numeric code, such as -1121 beside "Invalid
     * symbol."; these carry only msg.
     */
    private static MockResponse error(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("msg", message);
        return json(body).setResponseCode(code);
    }
}
