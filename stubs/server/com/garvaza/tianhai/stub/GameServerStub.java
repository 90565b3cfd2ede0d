/*
 * Stand-in for the game server behind TianhaiApi, which can't be had here. It answers every
 * endpoint of the four repositories at its path, on this machine only, and keeps its state in
 * memory: users and sessions, games between two users on a 15x15 board, chat messages and a push
 * queue per user. Phrases are checked against the small word list beside this file (words.txt);
 * every game starts with its first word on the centre square, and each player gets its second
 * word's first character and the wildcard as golden words. A game nobody has played in yet can
 * be withdrawn (submit_turn with cancel=yes). Answers are JSON with a "status".
 * Start it alone with: mvn -q test-compile exec:java (see README); tests start it themselves.
 */
package com.garvaza.tianhai.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.ResponseBody;

public class GameServerStub {
    private static final String[] TIERS = {"Beginner", "Apprentice", "Scholar", "Master", "Sage"};
    private static final String[] JOBS = {"None", "Scholar", "Poet", "Calligrapher"};
    private static final int CENTER = 112;

    public static void main(String[] args) throws IOException {
        GameServerStub server = new GameServerStub(Integer.getInteger("tianhai.stub.port", 8089));
        System.out.println("Game server stand-in listening at " + server.baseUrl()
                + " (run the app with -Dtianhai.baseUrl=" + server.baseUrl() + ")");
    }

    private static class Status extends RuntimeException {
        Status(String status) {
            super(status);
        }
    }

    private static class User {
        BigInteger uid;
        String username, email, pwd, oauthUserId, deviceToken;
        String acceptPush = "1";
        int jobId;
        byte[] avatar;
        int adsServed, adsMoved;
        Deque<Map<String, Object>> pushes = new ArrayDeque<>();
    }

    private static class Game {
        BigInteger id;
        User[] players = new User[3]; // by player code 1 and 2
        int toMove = 1;
        List<Map<String, Object>> turns = new ArrayList<>();
        String[] golden = new String[3];
        String[] tools = {"", "0", "0"};
        int passCnt, winner, ender;
        boolean ended, cancelled;
        Set<User> readBy = new HashSet<>();
        List<Map<String, Object>> msgs = new ArrayList<>();
        Map<User, Integer> msgsRead = new HashMap<>();
        long updated = System.currentTimeMillis();

        User opponentOf(User user) {
            return players[3 - codeOf(user)];
        }

        int codeOf(User user) {
            return players[1] == user ? 1 : 2;
        }

        int score(int code) {
            return turns.stream().filter(t -> (int) t.get("player") == code).mapToInt(t -> (int) t.get("score")).sum();
        }
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final List<String> words = new ArrayList<>();
    private final Random random = new Random();
    private final Map<BigInteger, User> users = new LinkedHashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<BigInteger, Game> games = new LinkedHashMap<>();
    private long lastId = 0;
    private byte[] photo;

    public GameServerStub(int port) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                GameServerStub.class.getResourceAsStream("words.txt"), StandardCharsets.UTF_8))) {
            in.lines().map(String::trim).filter(w -> !w.isEmpty()).forEach(words::add);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * How many ads the user was reported to have watched (served) or moved past.
     */
    public synchronized int adsReported(String username, boolean served) {
        User user = findUser(username);
        return served ? user.adsServed : user.adsMoved;
    }

    /**
     * The device token the user's last register or login sent.
     */
    public synchronized String deviceTokenOf(String username) {
        return findUser(username).deviceToken;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
        Object answer;
        try {
            answer = answer(name, readForm(exchange));
        } catch (Status status) {
            answer = status(status.getMessage());
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, String> readForm(HttpExchange exchange) throws IOException {
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> form = new HashMap<>();
        photo = null;
        if (contentType.startsWith("multipart/")) {
            try (MultipartReader reader = new MultipartReader(ResponseBody.create(bytes, MediaType.get(contentType)))) {
                MultipartReader.Part part;
                while ((part = reader.nextPart()) != null) {
                    String disposition = part.headers().get("Content-Disposition");
                    String partName = disposition.replaceAll("^[^;]*; name=\"([^\"]*)\".*", "$1");
                    byte[] data = part.body().readByteArray();
                    if ("photo".equals(partName)) photo = data;
                    else form.put(partName, new String(data, StandardCharsets.UTF_8));
                }
            }
            return form;
        }
        for (String pair : new String(bytes, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private Object answer(String name, Map<String, String> f) throws Status {
        switch (name) {
            case "get_config":
                List<Map<String, Object>> tiers = new ArrayList<>();
                for (int i = 0; i < TIERS.length; i++) tiers.add(map("title", TIERS[i], "level", i + 1));
                return ok("tiers", tiers);
            case "register":
                return register(f.get("username"), f.get("email"), f.get("pwd"), null, f.get("device_token"));
            case "register_fbuser":
                return register(f.get("username"), f.get("email"), null, f.get("oauth_user_id"), f.get("device_token"));
            case "login":
                return login(f);
            case "forgot_password_handler":
                findUser(f.get("u"));
                return ok();
            default:
                break;
        }
        User me = sessions.get(f.get("skey"));
        if (me == null) throw new Status("SESSION_NOT_FOUND");
        switch (name) {
            case "logout":
                sessions.remove(f.get("skey"));
                return ok();
            case "get_game_list":
                return gameList(me);
            case "get_job":
                return ok("job_id", me.jobId, "job_name", JOBS[me.jobId]);
            case "update_user_job":
                int job = Integer.parseInt(f.get("j"));
                if (job < 1 || job >= JOBS.length) throw new Status("INVALID_JOB");
                me.jobId = job;
                return ok();
            case "get_played_friends":
                Set<String> friends = new LinkedHashSet<>();
                gamesOf(me).forEach(g -> friends.add(g.opponentOf(me).username));
                return ok("friends", friends.stream().map(n -> map("username", n)).collect(Collectors.toList()));
            case "get_level":
                return ok("level", levelOf(me), "score", totalScore(me));
            case "get_user_settings":
                return ok("username", me.username, "email", me.email, "accept_push", me.acceptPush);
            case "update_user_settings":
                return updateSetting(me, f.get("t"), f.get("v"));
            case "upload_avatar":
                if (photo == null || photo.length == 0) throw new Status("INVALID_INPUT");
                me.avatar = photo;
                return ok();
            case "get_battle_summary":
                int[] summary = new int[3];
                gamesOf(me).filter(g -> g.ended).forEach(g ->
                        summary[g.winner == 0 ? 2 : g.winner == g.codeOf(me) ? 0 : 1]++);
                return ok("win", summary[0], "lose", summary[1], "tie", summary[2]);
            case "update_user_ad_watch":
                if ("served".equals(f.get("action"))) me.adsServed++;
                else me.adsMoved++;
                return ok();
            case "init_game":
                return initGame(me, f);
            case "get_center_string":
                return centerString(me, game(me, f), f.get("s"));
            case "get_turns":
                return turns(me, game(me, f));
            case "submit_turn":
                return submitTurn(me, game(me, f), f);
            case "get_game_result":
                return result(me, game(me, f));
            case "set_endgame_read":
                game(me, f).readBy.add(me);
                return ok();
            case "send_message":
                Game chat = game(me, f);
                if (f.getOrDefault("m", "").trim().isEmpty()) throw new Status("INVALID_INPUT");
                chat.msgs.add(map("uid", me.uid, "username", me.username, "msg", f.get("m")));
                chat.msgsRead.put(me, chat.msgs.size());
                push(chat.opponentOf(me), "MESSAGE", chat, me.username, f.get("m"));
                return ok();
            case "get_message_list":
                Game read = game(me, f);
                read.msgsRead.put(me, read.msgs.size());
                return ok("msgs", read.msgs);
            case "get_push":
                Map<String, Object> push = me.pushes.peekFirst();
                if (push == null) throw new Status("NO_PUSH");
                return ok("payload", gson.toJson(push));
            case "push_received":
                me.pushes.removeIf(p -> p.get("pushKey").equals(f.get("push_key")));
                return ok();
            default:
                throw new Status("UNKNOWN_ACTION");
        }
    }

    private Object register(String username, String email, String pwd, String oauthUserId, String token) throws Status {
        if (isEmpty(username) || isEmpty(email) || (pwd != null && pwd.isEmpty()) || (pwd == null && isEmpty(oauthUserId))) {
            throw new Status("INVALID_INPUT");
        }
        for (User u : users.values()) {
            if (u.username.equals(username) || u.email.equals(email)
                    || (oauthUserId != null && oauthUserId.equals(u.oauthUserId))) throw new Status("USER_EXISTS");
        }
        User user = new User();
        user.uid = BigInteger.valueOf(++lastId);
        user.username = username;
        user.email = email;
        user.pwd = pwd;
        user.oauthUserId = oauthUserId;
        user.deviceToken = token;
        users.put(user.uid, user);
        return session(user, pwd == null ? "OK.FB" : "OK");
    }

    private Object login(Map<String, String> f) throws Status {
        if ("4".equals(f.get("oauth_type"))) {
            User user = users.values().stream()
                    .filter(u -> u.oauthUserId != null && u.oauthUserId.equals(f.get("oauth_user_id")))
                    .findFirst().orElseThrow(() -> new Status("USER_NOT_FOUND"));
            user.deviceToken = f.get("device_token");
            return session(user, "OK.FB");
        }
        User user = findUser(f.get("username"));
        if (user.pwd == null || !user.pwd.equals(f.get("pwd"))) throw new Status("WRONG_PASSWORD");
        user.deviceToken = f.get("device_token");
        return session(user, "OK");
    }

    private Object session(User user, String status) {
        String skey = UUID.randomUUID().toString();
        sessions.put(skey, user);
        Map<String, Object> answer = status(status);
        answer.put("skey", skey);
        answer.put("uid", user.uid);
        return answer;
    }

    private User findUser(String usernameOrEmail) throws Status {
        return users.values().stream()
                .filter(u -> u.username.equals(usernameOrEmail) || u.email.equals(usernameOrEmail))
                .findFirst().orElseThrow(() -> new Status("USER_NOT_FOUND"));
    }

    private Object updateSetting(User me, String type, String value) throws Status {
        if ("pwd".equals(type) && !isEmpty(value)) {
            me.pwd = value;
        } else if ("accept_push".equals(type) && ("1".equals(value) || "0".equals(value))) {
            me.acceptPush = value;
        } else {
            throw new Status("INVALID_INPUT");
        }
        return ok();
    }

    private Object gameList(User me) {
        List<Object> yourTurn = new ArrayList<>(), opponentTurn = new ArrayList<>(), ended = new ArrayList<>();
        gamesOf(me).filter(g -> !g.ended).forEach(g -> {
            List<String> played = g.turns.stream().filter(t -> (int) t.get("player") != 0)
                    .map(t -> (String) t.get("phrase")).collect(Collectors.toList());
            Map<String, Object> game = gameRow(me, g);
            game.put("phrases", played.isEmpty() ? "FirstTurn" : played.get(played.size() - 1));
            game.put("chat_cnt", g.msgs.size() - g.msgsRead.getOrDefault(me, 0));
            (g.toMove == g.codeOf(me) ? yourTurn : opponentTurn).add(game);
        });
        gamesOf(me).filter(g -> g.ended && !g.readBy.contains(me)).forEach(g -> ended.add(gameRow(me, g)));
        gamesOf(me).filter(g -> g.ended && g.readBy.contains(me)).forEach(g -> ended.add(gameRow(me, g)));
        return ok("your_turn_games", yourTurn, "opponent_turn_games", opponentTurn, "ended_games", ended);
    }

    private Map<String, Object> gameRow(User me, Game g) {
        User opponent = g.opponentOf(me);
        long minutes = (System.currentTimeMillis() - g.updated) / 60000;
        String time = minutes < 1 ? "just now" : minutes < 60 ? minutes + " min ago"
                : minutes < 1440 ? minutes / 60 + " h ago" : minutes / 1440 + " d ago";
        return map("game_id", g.id, "uid", opponent.uid, "username", opponent.username, "pretty_time", time);
    }

    private Object initGame(User me, Map<String, String> f) throws Status {
        User opponent;
        if ("yes".equals(f.get("r"))) {
            List<User> others = users.values().stream().filter(u -> u != me).collect(Collectors.toList());
            List<User> atLevel = others.stream()
                    .filter(u -> String.valueOf(levelOf(u)).equals(f.get("lv"))).collect(Collectors.toList());
            if (!atLevel.isEmpty()) others = atLevel;
            if (others.isEmpty()) throw new Status("NO_PLAYER");
            opponent = others.get(random.nextInt(others.size()));
        } else {
            opponent = findUser(f.get("un"));
            if (opponent == me) throw new Status("INVALID_INPUT");
        }
        Game game = new Game();
        game.id = BigInteger.valueOf(++lastId);
        game.players[1] = me;
        game.players[2] = opponent;
        game.golden[1] = game.golden[2] = words.get(1).charAt(0) + ",*";
        games.put(game.id, game);
        return ok("game_id", game.id);
    }

    private Object centerString(User me, Game game, String s) throws Status {
        if ("accept".equals(s)) {
            if (game.codeOf(me) != 2) throw new Status("INVALID_INPUT");
        } else if (game.turns.isEmpty()) {
            String start = words.get(0);
            List<String> positions = new ArrayList<>(), chars = new ArrayList<>();
            for (int i = 0; i < start.length(); i++) {
                positions.add(String.valueOf(CENTER + i));
                chars.add(String.valueOf(start.charAt(i)));
            }
            game.turns.add(turn(String.join(",", positions), String.join(",", chars), start, "FirstTurn", 0, 0));
            push(game.players[2], "GAME_REQUEST", game, "Game request", me.username);
        }
        return ok("game_id", game.id);
    }

    private Object turns(User me, Game game) {
        int code = game.codeOf(me);
        User opponent = game.opponentOf(me);
        return ok("get_turns", game.turns, "your_turn", !game.ended && game.toMove == code,
                "remained_golden_word", game.golden[code], "tools_status", game.tools[code],
                "pass_turn_cnt", game.passCnt, "self_name", me.username, "opponent_name", opponent.username,
                "you_player_code", code, "opponent_play_code", 3 - code, "self_id", me.uid,
                "opponent_id", opponent.uid, "chat_cnt", game.msgs.size() - game.msgsRead.getOrDefault(me, 0));
    }

    private Object submitTurn(User me, Game game, Map<String, String> f) throws Status {
        int code = game.codeOf(me);
        if ("yes".equals(f.get("cancel"))) {
            if (game.turns.stream().anyMatch(t -> (int) t.get("player") != 0)) throw new Status("CANT_CANCEL");
            game.cancelled = true;
            return status("CANCELED");
        }
        if (game.ended) throw new Status("GAME_ENDED");
        if ("yes".equals(f.get("resign"))) {
            endGame(game, 3 - code, code << 2);
            return submitted(game);
        }
        if (game.toMove != code) throw new Status("NOT_YOUR_TURN");
        if (f.containsKey("rgw")) game.golden[code] = f.get("rgw");
        if ("yes".equals(f.get("pass"))) {
            game.turns.add(turn("", "", "", "PassTurn", code, 0));
            if (++game.passCnt >= 2) {
                endGame(game, winnerByScore(game), 2);
                return submitted(game);
            }
        } else {
            List<String> phrases = Arrays.stream(f.getOrDefault("p", "").split(","))
                    .filter(p -> !p.isEmpty()).collect(Collectors.toList());
            if (phrases.isEmpty() || !words.containsAll(phrases)) throw new Status("INVALID_PHRASES");
            int score = Integer.parseInt(f.get("s"));
            game.turns.add(turn(f.get("up"), f.get("uc"), f.get("p"), me.username + ": " + f.get("p"), code, score));
            game.tools[code] = f.get("ts");
            game.passCnt = 0;
            if ("0".equals(f.get("c"))) {
                endGame(game, winnerByScore(game), 1);
                return submitted(game);
            }
        }
        game.toMove = 3 - code;
        game.updated = System.currentTimeMillis();
        push(game.opponentOf(me), "YOUR_TURN", game, "Your turn", me.username);
        return submitted(game);
    }

    private int winnerByScore(Game game) {
        return game.score(1) > game.score(2) ? 1 : game.score(1) < game.score(2) ? 2 : 0;
    }

    private void endGame(Game game, int winner, int ender) {
        game.ended = true;
        game.winner = winner;
        game.ender = ender;
        game.updated = System.currentTimeMillis();
        if (winner != 0) {
            User winnerUser = game.players[winner];
            push(game.players[3 - winner], "GAME_LOSE", game, "Game over", "You lost to " + winnerUser.username);
        }
    }

    private Map<String, Object> submitted(Game game) {
        return ok("submit_turn", List.of(map("is_end_game", game.ended ? 1 : 0)));
    }

    private Object result(User me, Game game) throws Status {
        if (!game.ended) throw new Status("GAME_NOT_ENDED");
        int code = game.codeOf(me);
        User opponent = game.opponentOf(me);
        int maxSingle = game.turns.stream().filter(t -> (int) t.get("player") == code)
                .mapToInt(t -> (int) t.get("score")).max().orElse(0);
        return ok("self_name", me.username, "opponent_name", opponent.username, "self_score", game.score(code),
                "other_score", game.score(3 - code), "self_id", me.uid, "opponent_id", opponent.uid,
                "player", code, "winner", game.winner, "ender", game.ender, "max_single_score", maxSingle,
                "total_score", totalScore(me));
    }

    private java.util.stream.Stream<Game> gamesOf(User user) {
        return games.values().stream().filter(g -> !g.cancelled && (g.players[1] == user || g.players[2] == user));
    }

    private Game game(User me, Map<String, String> f) throws Status {
        Game game = games.get(new BigInteger(f.getOrDefault("g", "0")));
        if (game == null || game.cancelled || (game.players[1] != me && game.players[2] != me)) {
            throw new Status("GAME_NOT_FOUND");
        }
        return game;
    }

    private int totalScore(User user) {
        return gamesOf(user).mapToInt(g -> g.score(g.codeOf(user))).sum();
    }

    private int levelOf(User user) {
        return Math.min(1 + totalScore(user) / 100, TIERS.length);
    }

    private void push(User to, String type, Game game, String title, String msg) {
        if ("0".equals(to.acceptPush)) return;
        to.pushes.addLast(map("type", type, "gameId", game.id, "title", title, "msg", msg,
                "pushKey", String.valueOf(++lastId)));
    }

    private static Map<String, Object> turn(String positions, String chars, String phrase, String message, int player, int score) {
        return map("updated_position", positions, "updated_character", chars, "phrase", phrase,
                "message", message, "player", player, "score", score);
    }

    private static Map<String, Object> status(String status) {
        return map("status", status);
    }

    private static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> answer = status("OK");
        answer.putAll(map(keysAndValues));
        return answer;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
