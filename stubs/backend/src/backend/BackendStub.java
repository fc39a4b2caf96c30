// Stand-in for the app maker's content backend (the real server is not available).
// Serves the API methods the app calls at url_backend = http://localhost:18080/ from the
// JSON files in stubs/backend/data, plus the images and small web pages they refer to.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BackendStub {

  public static final int PORT = 18080;

  private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
  private static HttpServer server;
  private static File dataDir;

  /** Thrown by a method handler to answer {"result": null, "error": {"code": code}}. */
  private static class ApiError extends Exception {
    private static final long serialVersionUID = 1L;
    final int code;

    ApiError(int code) {
      super("error " + code);
      this.code = code;
    }
  }

  public static synchronized void start() {
    if (server != null) {
      return;
    }
    dataDir = new File(System.getProperty("backend.data", "stubs/backend/data"));
    try {
      server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 16);
    } catch (IOException e) {
      throw new IllegalStateException("backend stand-in cannot bind port " + PORT, e);
    }
    server.setExecutor(Executors.newFixedThreadPool(4, new ThreadFactory() {
      @Override
      public Thread newThread(Runnable r) {
        Thread t = new Thread(r, "backend-stub");
        t.setDaemon(true);
        return t;
      }
    }));
    server.createContext("/", new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws IOException {
        try {
          route(exchange);
        } catch (RuntimeException e) {
          e.printStackTrace();
          send(exchange, 500, "text/plain; charset=utf-8", "internal error".getBytes(StandardCharsets.UTF_8));
        } finally {
          exchange.close();
        }
      }
    });
    // The HTTP dispatcher thread inherits the daemon flag of the thread that starts the server.
    Thread starter = new Thread(new Runnable() {
      @Override
      public void run() {
        server.start();
      }
    });
    starter.setDaemon(true);
    starter.start();
    try {
      starter.join();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /** Stops serving, as a server that went away; start() serves again. */
  public static synchronized void stop() {
    if (server != null) {
      server.stop(0);
      server = null;
    }
  }

  public static void main(String[] args) throws InterruptedException {
    start();
    System.out.println("backend stand-in on http://localhost:" + PORT + "/");
    new CountDownLatch(1).await();
  }

  // ---- routing ----

  private static void route(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    if (path.startsWith("/images/")) {
      serveFile(ex, "images", path.substring(8), "image/png");
    } else if (path.startsWith("/page/")) {
      serveFile(ex, "pages", path.substring(6), "text/html; charset=utf-8");
    } else if (path.startsWith("/media/")) {
      serveFile(ex, "media", path.substring(7), "audio/wav");
    } else if (path.startsWith("/news/")) {
      serveNewsPage(ex, "http://localhost:" + PORT + path);
    } else {
      Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
      params.putAll(parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
      JsonObject answer = new JsonObject();
      try {
        answer.add("result", call(path.substring(1), params));
      } catch (ApiError e) {
        JsonObject error = new JsonObject();
        error.addProperty("code", e.code);
        answer.add("result", JsonNull.INSTANCE);
        answer.add("error", error);
      }
      send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }
  }

  private static JsonElement call(String method, Map<String, String> p) throws ApiError {
    if (method.equals("getMenuList")) {
      return load("menu.json");
    } else if (method.equals("getCategories")) {
      return load("categories.json");
    } else if (method.equals("getTeams")) {
      return load("teams.json");
    } else if (method.equals("getWebStorefront")) {
      return getWebStorefront(p);
    } else if (method.equals("getArticleId")) {
      return getArticleId(need(p, "url"));
    } else if (method.equals("getArticles")) {
      return getArticles(need(p, "categoryId"));
    } else if (method.equals("getArticle")) {
      JsonObject article = findArticle(need(p, "id")).deepCopy();
      article.remove("comments");
      return article;
    } else if (method.equals("getComments")) {
      return findArticle(need(p, "id")).get("comments");
    } else if (method.equals("getIssueFilters")) {
      return load("filters.json");
    } else if (method.equals("getStorefrontIssues")) {
      return getStorefrontIssues(p.get("filters"));
    } else if (method.equals("getIssue")) {
      return findById(load("issues.json").getAsJsonObject().getAsJsonArray("issues"), "id", need(p, "id"));
    }
    throw new ApiError(404);
  }

  // ---- methods ----

  private static JsonElement getWebStorefront(Map<String, String> p) {
    String html = readText("storefront.html");
    String[] keys = {"ss", "sd", "sw", "sh", "lang"};
    for (String key : keys) {
      String value = p.get(key);
      html = html.replace("{" + key + "}", escapeHtml(value == null ? "?" : value));
    }
    JsonObject result = new JsonObject();
    result.addProperty("html", html);
    return result;
  }

  private static JsonElement getArticleId(String url) {
    JsonObject result = new JsonObject();
    for (JsonElement e : load("articles.json").getAsJsonArray()) {
      JsonObject article = e.getAsJsonObject();
      if (article.get("webUrl").getAsString().equals(url)) {
        result.addProperty("found", true);
        result.addProperty("articleId", article.get("id").getAsString());
        return result;
      }
    }
    result.addProperty("found", false);
    return result;
  }

  private static JsonElement getArticles(String categoryId) {
    // A category lists its own articles and those of its sub-categories.
    JsonArray ids = new JsonArray();
    ids.add(categoryId);
    for (JsonElement e : load("categories.json").getAsJsonObject().getAsJsonArray("items")) {
      JsonObject category = e.getAsJsonObject();
      if (category.get("categoryId").getAsString().equals(categoryId)) {
        for (JsonElement sub : category.getAsJsonArray("subCategories")) {
          ids.add(sub.getAsJsonObject().get("categoryId"));
        }
      }
    }
    JsonArray result = new JsonArray();
    for (JsonElement e : load("articles.json").getAsJsonArray()) {
      JsonObject article = e.getAsJsonObject();
      if (ids.contains(article.get("categoryId"))) {
        JsonObject summary = new JsonObject();
        String[] fields = {"id", "title", "categoryId", "date", "image"};
        for (String field : fields) {
          summary.add(field, article.get(field));
        }
        result.add(summary);
      }
    }
    return result;
  }

  private static JsonObject findArticle(String id) throws ApiError {
    return findById(load("articles.json").getAsJsonArray(), "id", id);
  }

  private static JsonElement getStorefrontIssues(String filtersJson) throws ApiError {
    JsonArray filters = new JsonArray();
    if (filtersJson != null && filtersJson.trim().length() > 0) {
      try {
        filters = JsonParser.parseString(filtersJson).getAsJsonArray();
      } catch (RuntimeException e) {
        throw new ApiError(400);
      }
    }
    JsonArray result = new JsonArray();
    for (JsonElement e : load("issues.json").getAsJsonObject().getAsJsonArray("storefront")) {
      JsonObject issue = e.getAsJsonObject();
      JsonObject values = issue.getAsJsonObject("filters");
      boolean matches = true;
      for (JsonElement f : filters) {
        JsonObject filter = f.getAsJsonObject();
        JsonElement have = values.get(filter.get("ident").getAsString());
        JsonElement want = filter.get("value");
        if (have == null || want == null || want.isJsonNull() || !have.getAsString().equals(want.getAsString())) {
          matches = false;
          break;
        }
      }
      if (matches) {
        result.add(issue);
      }
    }
    return result;
  }

  private static void serveNewsPage(HttpExchange ex, String url) throws IOException {
    String title = "Article not found";
    String body = "<p>There is no article at this address.</p>";
    for (JsonElement e : load("articles.json").getAsJsonArray()) {
      JsonObject article = e.getAsJsonObject();
      if (article.get("webUrl").getAsString().equals(url)) {
        title = escapeHtml(article.get("title").getAsString());
        body = article.get("html").getAsString();
      }
    }
    String html = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>"
        + title + "</title></head><body>" + body + "</body></html>";
    send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
  }

  // ---- helpers ----

  private static JsonObject findById(JsonArray items, String field, String id) throws ApiError {
    for (JsonElement e : items) {
      JsonObject item = e.getAsJsonObject();
      if (item.get(field).getAsString().equals(id.trim())) {
        return item;
      }
    }
    throw new ApiError(404);
  }

  private static String need(Map<String, String> params, String name) throws ApiError {
    String value = params.get(name);
    if (value == null || value.length() == 0) {
      throw new ApiError(400);
    }
    return value;
  }

  private static JsonElement load(String name) {
    return JsonParser.parseString(readText(name));
  }

  private static String readText(String name) {
    try {
      return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new IllegalStateException("cannot read data file " + name, e);
    }
  }

  private static void serveFile(HttpExchange ex, String dir, String name, String type) throws IOException {
    File file = new File(new File(dataDir, dir), name);
    if (!name.matches("[A-Za-z0-9_.-]+") || name.startsWith(".") || !file.isFile()) {
      send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
      return;
    }
    send(ex, 200, type, Files.readAllBytes(file.toPath()));
  }

  private static Map<String, String> parseForm(String raw) {
    Map<String, String> params = new HashMap<>();
    if (raw == null || raw.length() == 0) {
      return params;
    }
    for (String pair : raw.split("&")) {
      int eq = pair.indexOf('=');
      String key = eq < 0 ? pair : pair.substring(0, eq);
      String value = eq < 0 ? "" : pair.substring(eq + 1);
      try {
        params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
      } catch (IOException | IllegalArgumentException e) {
        // skip a malformed pair
      }
    }
    return params;
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    int n;
    while ((n = in.read(buffer)) > 0) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }

  private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
    ex.sendResponseHeaders(status, head ? -1 : body.length);
    if (!head) {
      OutputStream out = ex.getResponseBody();
      out.write(body);
      out.close();
    }
  }

  private static String escapeHtml(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
        .replace("'", "&#39;");
  }
}
