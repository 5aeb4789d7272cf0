/*
 * Stand-in for the portal's servers, which cannot be had here. One JDK HTTP server on localhost
 * answers every address the app calls, from a data file (stubs/portal-data.xml, or -Dportal.data=FILE):
 *   /portal    the XML gateway R.string.mainurl3 (portal_channel, portal_news, portal_opportunity,
 *              portal1.2, 1.3, 1.4, 1.5, 1.7, 1.8, 1.9, 1.10, portal2.2, portal_comment, portal_about)
 *   /blog      the blog gateway R.string.mainurl4 (portal11.1, 11.2, 11.4)
 *   /head      R.string.mainurl5 (?mode=11.3: multipart head picture of userId)
 *   /login     sign-in R.string.loginurl (login, regist);  /upgrade  R.string.upgradeurl
 *   /push      the push-message server Constants.SERVER_IP_PUSHMAIL (form field mobile)
 *   /easytalk  the micro-blog server: ?s=send, relay, comment, commentlist, picture
 *              (Constants.SERVER_IP_BLOGSEND, BLOGREDIRECT, BLOGCOMMENT, COMMENTLIST, BLOGPICTURE)
 *   /attach    Constants.SERVER_IP_BLOGATTACH (+ "/name");  /pic/name  pictures named in replies
 *   /page, /comments   the HTML pages named by content_url and comment_url (?section=&id=)
 * Pictures are files beside the data file or pictures uploaded since. What is posted (comments,
 * registrations, blog posts, relays, replies, settings, pictures) is kept in memory for later requests.
 */
package portalstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PortalServer implements HttpHandler {
	/** Per section: its list in the data, and the element name of its items in replies. */
	private static final String[][] SECTIONS = { { "1", "news", "info" }, { "2", "enterprises", "enterprise" },
			{ "3", "opportunities", "opportunity" }, { "4", "exhibitions", "exhibition" }, { "2.1", "products", "product" } };

	private final Document data;
	private final File dir;
	private final String base;
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private int uploaded = 0;

	public static PortalServer start(int port, File data) throws Exception {
		return new PortalServer(port, data);
	}

	public static void main(String[] args) throws Exception {
		File file = new File(System.getProperty("portal.data", "stubs/portal-data.xml"));
		start(8765, file);
		System.out.println("Portal stand-in on http://localhost:8765/ with " + file);
	}

	private PortalServer(int port, File file) throws Exception {
		data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		dir = file.getAbsoluteFile().getParentFile();
		base = "http://localhost:" + port;
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "text/xml; charset=utf-8";
		byte[] reply = null;
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = form(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String contentType = ex.getRequestHeaders().getFirst("Content-Type");
			String text = null;
			if (path.equals("/portal") || path.equals("/blog") || path.equals("/login") || path.equals("/upgrade")) {
				text = gateway(path, request(body));
			} else if (path.equals("/push")) {
				text = messages(form(new String(body, "UTF-8")));
			} else if (path.equals("/easytalk")) {
				type = "text/plain; charset=utf-8";
				text = blogForm(v(query, "s"), query, body, contentType);
			} else if (path.equals("/head") && v(query, "mode").equals("11.3")) {
				type = "text/plain; charset=utf-8";
				text = headPicture(v(query, "userId"), body, contentType);
			} else if (path.equals("/page") || path.equals("/comments")) {
				type = "text/html; charset=utf-8";
				text = html(path, query);
			} else if (path.startsWith("/pic/") || path.startsWith("/attach/")) {
				String name = path.substring(path.indexOf('/', 1) + 1);
				File file = new File(dir, name);
				reply = uploads.containsKey(name) ? uploads.get(name) : Files.readAllBytes(file.toPath());
				type = name.endsWith(".png") ? "image/png" : "image/jpeg";
			} else {
				throw new IllegalArgumentException("no such address " + path);
			}
			if (text != null) {
				reply = text.getBytes("UTF-8");
			}
		} catch (Exception e) {
			status = 404;
			type = "text/plain; charset=utf-8";
			reply = String.valueOf(e).getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
		ex.getResponseBody().write(reply);
		ex.close();
	}

	// ---- the XML gateways -------------------------------------------------------------------

	private String gateway(String path, Map<String, String> r) {
		String mode = v(r, "mode");
		StringBuilder x = new StringBuilder();
		Element p = portal(v(r, "portal_id"));
		if (path.equals("/login") && mode.equals("login")) {
			el(x, "result", login(v(r, "mobile"), v(r, "password")));
		} else if (path.equals("/login") && mode.equals("regist")) {
			regist(x, v(r, "mobile"), v(r, "password"));
		} else if (path.equals("/upgrade") && mode.equals("upgrade")) {
			Element app = first(root(), "app");
			boolean newer = num(v(r, "version"), 0) < num(at(app, "version"), 0);
			el(x, "update", newer ? "yes" : "no");
			el(x, "describe", newer ? at(app, "describe") : "");
			el(x, "url", newer ? at(app, "url") : "");
		} else if (path.equals("/blog") && mode.startsWith("portal11.")) {
			blogMode(x, mode, r);
		} else if (!path.equals("/portal")) {
			throw new IllegalArgumentException("mode " + mode + " not at " + path);
		} else if (mode.equals("portal_channel")) {
			el(x, "download_url", at(p, "download_url"));
			x.append("<channel_list>");
			for (Element c : kids(p, "channel")) {
				item(x, "channel", "section_id", at(c, "id"), "section_name", at(c, "name"));
			}
			x.append("</channel_list>");
		} else if (mode.equals("portal_news") || mode.equals("portal_opportunity")) {
			String section = mode.equals("portal_news") ? "1" : "3";
			Element list = sectionList(p, section);
			el(x, "default_index", defaultOf(list));
			if (section.equals("1")) {
				categories(x, kids(list, "category"), false);
				x.append("<advisement_list>");
				for (Element a : kids(list, "advisement")) {
					item(x, "advisement", "id", at(a, "enterprise"), "advise_title", at(a, "title"), "advise_url", pic(at(a, "img")));
				}
				x.append("</advisement_list>");
			}
			String cat = v(r, "category_id");
			if (cat.equals("") && v(r, "keyword").equals("")) {
				cat = defaultOf(list);
			}
			// Opportunity's own "all" tab is "0"; its other tabs are the belong ids 1 and 2.
			list(x, p, section, select(p, section, cat.equals("0") ? "" : cat, r), r);
		} else if (mode.equals("portal1.2")) {
			String section = v(r, "section_id");
			Element list = sectionList(p, section);
			el(x, "default_index", defaultOf(list));
			categories(x, kids(list, "category"), false);
			list(x, p, section, select(p, section, defaultOf(list), new HashMap<String, String>()), r);
		} else if (mode.equals("portal1.3") || mode.equals("portal1.4")) {
			// A category page without a category shows the default one; a search without one searches all.
			String section = v(r, "section_id");
			String cat = v(r, "category_id");
			if (cat.equals("") && mode.equals("portal1.3")) {
				cat = defaultOf(sectionList(p, section));
			}
			list(x, p, section, select(p, section, cat, r), r);
		} else if (mode.equals("portal1.5")) {
			List<Element> sub = new ArrayList<Element>();
			for (Element c : kids(sectionList(p, "2.1"), "category")) {
				if (at(c, "parent").equals(v(r, "category_id"))) {
					sub.add(c);
				}
			}
			categories(x, sub, true);
		} else if (mode.equals("portal1.7")) {
			Element e = find(p, "2", v(r, "enterprise_id"));
			if (e == null) {
				throw new IllegalArgumentException("no enterprise " + v(r, "enterprise_id"));
			}
			el(x, "enterprise_id", at(e, "id"));
			el(x, "enterprise_name", at(e, "name"));
			el(x, "category", at(find(kids(sectionList(p, "2"), "category"), at(e, "category")), "name"));
			el(x, "address", at(e, "address"));
			el(x, "telephone", at(e, "telephone"));
			el(x, "img_url", pic(at(e, "img")));
			el(x, "content", at(e, "content"));
		} else if (mode.equals("portal1.8")) {
			list(x, p, "2.1", kids(find(p, "2", v(r, "enterprise_id")), "product"), r);
		} else if (mode.equals("portal1.9") || mode.equals("portal1.10")) {
			List<Element> found = new ArrayList<Element>();
			for (Element c : kids(p, "comment")) {
				if (mode.equals("portal1.9") ? at(c, "section").equals("2") && at(c, "id").equals(v(r, "enterprise_id"))
						: at(c, "user").equals(v(r, "user_name"))) {
					found.add(0, c);
				}
			}
			list(x, p, "comment", found, r);
		} else if (mode.equals("portal_comment")) {
			comment(x, p, v(r, "section_id"), v(r, "id"), v(r, "pub_content"), v(r, "user_name"));
		} else if (mode.equals("portal2.2")) {
			x.append("<section_list>");
			for (String[] s : SECTIONS) {
				Element list = sectionList(p, s[0]);
				if (list != null) {
					x.append("<section>");
					el(x, "section_id", s[0]);
					el(x, "default_index", defaultOf(list));
					categories(x, kids(list, "category"), false);
					x.append("</section>");
				}
			}
			x.append("</section_list>");
		} else if (mode.equals("portal_about")) {
			Element about = first(p, "about");
			el(x, "logo_url", pic(at(about, "logo")));
			x.append("<name_value_list>");
			for (Element pair : kids(about, "pair")) {
				item(x, "name_value", "name", at(pair, "name"), "value", at(pair, "value"));
			}
			x.append("</name_value_list>");
		} else {
			throw new IllegalArgumentException("unknown mode " + mode);
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns>" + x + "</dns>";
	}

	/** true, or 1 no such mobile, 2 no password, 3 wrong password. */
	private String login(String mobile, String password) {
		Element a = find(kids(root(), "account"), "mobile", mobile);
		if (a == null) {
			return "1";
		}
		if (password.equals("")) {
			return "2";
		}
		return at(a, "password").equals(password) ? "true" : "3";
	}

	private void regist(StringBuilder x, String mobile, String password) {
		if (find(kids(root(), "account"), "mobile", mobile) != null) {
			el(x, "result", "no");
			el(x, "msg", "该手机号已注册");
		} else {
			add(root(), "account", "mobile", mobile, "password", password);
			el(x, "result", "true");
			el(x, "msg", "注册成功");
		}
	}

	private void comment(StringBuilder x, Element p, String section, String id, String content, String user) {
		add(p, "comment", "section", section, "id", id, "user", user, "date", now(), "text", content);
		el(x, "result", "yes");
	}

	// ---- selection, paging and items --------------------------------------------------------

	/** The items of a section matching category (or one below it), keyword, VIP and dates. */
	private List<Element> select(Element p, String section, String cat, Map<String, String> r) {
		Element list = sectionList(p, section);
		List<Element> all = new ArrayList<Element>();
		if (section.equals("2.1")) {
			for (Element e : kids(sectionList(p, "2"), "item")) {
				all.addAll(kids(e, "product"));
			}
		} else {
			all = kids(list, "item");
		}
		List<Element> found = new ArrayList<Element>();
		int begin = day(v(r, "begin_time"));
		int end = day(v(r, "end_time"));
		for (Element e : all) {
			String text = at(e, "title") + at(e, "name") + at(e, "content") + at(e, "intro") + at(e, "company");
			String c = at(e, "category");
			while (!cat.equals("") && !c.equals(cat) && !c.equals("")) {
				c = at(find(kids(list, "category"), c), "parent");
			}
			if ((cat.equals("") || c.equals(cat)) && text.contains(v(r, "keyword")) && (!v(r, "is_vip").equals("yes") || vip(e).equals("yes"))
					&& (begin == 0 || day(at(e, "date")) >= begin) && (end == 0 || day(at(e, "date")) <= end)) {
				found.add(e);
			}
		}
		return found;
	}

	/** Writes page_num, page_flag ("down" while more follow) and the requested page of the items as TAG_list. */
	private void list(StringBuilder x, Element p, String section, List<Element> items, Map<String, String> r) {
		int count = num(v(r, "count"), 20);
		count = count > 0 ? count : 20;
		int page = Math.max(1, num(v(r, "page_num"), 1));
		int from = Math.min((page - 1) * count, items.size());
		int to = Math.min(from + count, items.size());
		el(x, "page_num", String.valueOf(page));
		el(x, "page_flag", to < items.size() ? "down" : "");
		String tag = section.equals("comment") ? "evaluation" : SECTIONS[index(section)][2];
		x.append("<" + tag + "_list>");
		for (Element e : items.subList(from, to)) {
			String id = at(e, "id");
			String sec = section.equals("comment") ? at(e, "section") : section;
			String content = pageUrl("/page", p, sec, id);
			String comment = pageUrl("/comments", p, sec, id);
			if (section.equals("1")) {
				item(x, tag, "id", id, "title", at(e, "title"), "content", at(e, "content"), "img_url", pic(at(e, "img")),
						"content_url", content, "comment_url", comment);
			} else if (section.equals("2")) {
				item(x, tag, "enterprise_id", id, "enterprise_name", at(e, "name"), "is_vip", vip(e), "intro", at(e, "intro"));
			} else if (section.equals("3")) {
				item(x, tag, "id", id, "belong_id", at(e, "category"), "is_vip", vip(e), "company", at(e, "company"),
						"content", at(e, "content"), "content_url", content, "comment_url", comment);
			} else if (section.equals("4")) {
				item(x, tag, "exhibition_id", id, "title", at(e, "title"), "date", at(e, "date"), "content_url", content,
						"comment_url", comment);
			} else if (section.equals("2.1")) {
				item(x, tag, "product_name", at(e, "name"), "product_price", at(e, "price"), "enterprise_name",
						at((Element) e.getParentNode(), "name"), "is_vip", vip(e), "img_url", pic(at(e, "img")), "remark", at(e, "remark"));
			} else {
				item(x, tag, "section_id", sec, "id", id, "com_title", title(find(p, sec, id)), "user_id", at(e, "user"),
						"user_name", at(e, "user"), "pub_date", at(e, "date"), "pub_content", at(e, "text"), "content_url", content,
						"comment_url", comment);
			}
		}
		x.append("</" + tag + "_list>");
	}

	private void categories(StringBuilder x, List<Element> list, boolean sub) {
		x.append("<category_list>");
		for (Element c : list) {
			x.append("<category>");
			el(x, "category_id", at(c, "id"));
			el(x, "category_name", at(c, "name"));
			if (sub) {
				el(x, "sub_section", find(kids((Element) c.getParentNode(), "category"), "parent", at(c, "id")) != null ? "yes" : "no");
			}
			x.append("</category>");
		}
		x.append("</category_list>");
	}

	/** The item with this id in a section's list (an enterprise for "2"), or null. */
	private Element find(Element p, String section, String id) {
		return find(kids(sectionList(p, section), "item"), id);
	}

	private String title(Element e) {
		return !at(e, "title").equals("") ? at(e, "title") : !at(e, "name").equals("") ? at(e, "name") : at(e, "content");
	}

	private String vip(Element e) {
		String vip = at(e, "vip").equals("") && e.getParentNode() instanceof Element ? at((Element) e.getParentNode(), "vip") : at(e, "vip");
		return vip.equals("") ? "no" : vip;
	}

	private Element sectionList(Element p, String section) {
		return index(section) < 0 ? null : first(p, SECTIONS[index(section)][1]);
	}

	private String defaultOf(Element list) {
		List<Element> cats = kids(list, "category");
		return !at(list, "default").equals("") ? at(list, "default") : cats.isEmpty() ? "" : at(cats.get(0), "id");
	}

	private static int index(String section) {
		for (int i = 0; i < SECTIONS.length; i++) {
			if (SECTIONS[i][0].equals(section)) {
				return i;
			}
		}
		return -1;
	}

	// ---- pages ------------------------------------------------------------------------------

	private String html(String path, Map<String, String> query) {
		Element p = portal(v(query, "portal"));
		String section = v(query, "section");
		String id = v(query, "id");
		Element e = find(p, section, id);
		if (e == null) {
			throw new IllegalArgumentException("nothing at " + section + "/" + id);
		}
		StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>" + esc(title(e)) + "</h3>");
		if (path.equals("/page")) {
			for (String name : new String[] { "company", "date", "address", "telephone", "content" }) {
				if (!at(e, name).equals("") && !at(e, name).equals(title(e))) {
					// An opportunity's company links to the enterprise of that name, the id first.
					Element firm = name.equals("company") ? find(kids(sectionList(p, "2"), "item"), "name", at(e, name)) : null;
					String text = firm == null ? esc(at(e, name))
							: "<a href=\"" + base + "/page?id=" + at(firm, "id") + "&amp;portal=" + at(p, "id") + "&amp;section=2\">" + esc(at(e, name)) + "</a>";
					h.append("<p>" + text + "</p>");
				}
			}
		} else {
			List<Element> list = new ArrayList<Element>();
			for (Element c : kids(p, "comment")) {
				if (at(c, "section").equals(section) && at(c, "id").equals(id)) {
					list.add(0, c);
				}
			}
			h.append("<p>" + list.size() + " comments</p>");
			for (Element c : list) {
				h.append("<p><b>" + esc(at(c, "user")) + "</b> " + esc(at(c, "date")) + "<br>" + esc(at(c, "text")) + "</p>");
			}
		}
		return h + "</body></html>";
	}

	// ---- messages and the micro-blog -----------------------------------------------------------

	private String messages(Map<String, String> f) {
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><dns><message_list>");
		for (Element m : kids(root(), "message")) {
			if (at(m, "mobile").equals(v(f, "mobile"))) {
				item(x, "message", "time", at(m, "time"), "text", at(m, "text"));
			}
		}
		return x + "</message_list></dns>";
	}

	private void blogMode(StringBuilder x, String mode, Map<String, String> r) {
		Element blog = first(root(), "blog");
		String userId = v(r, "user_id");
		Element u = find(kids(blog, "user"), "mobile", userId);
		if (mode.equals("portal11.1")) {
			el(x, "head_url", pic(at(u, "head")));
			for (String name : new String[] { "user_name", "nick_name", "sex", "email", "home_tel", "selected" }) {
				el(x, name, at(u, name));
			}
			categories(x, kids(blog, "category"), false);
		} else if (mode.equals("portal11.2")) {
			if (userId.equals("")) {
				el(x, "result", "false");
				el(x, "msg", "请先登录");
				return;
			}
			u = u != null ? u : add(blog, "user", "mobile", userId);
			for (String name : new String[] { "user_name", "nick_name", "sex", "email", "home_tel" }) {
				u.setAttribute(name, v(r, name));
			}
			u.setAttribute("selected", v(r, "category_id"));
			el(x, "result", "true");
			el(x, "msg", "设置已保存");
		} else if (mode.equals("portal11.4")) {
			List<Element> posts = new ArrayList<Element>();
			for (Element b : kids(blog, "post")) {
				if (at(b, "reply_to").equals("") && (at(b, "text") + nick(blog, at(b, "user"))).contains(v(r, "key_word"))) {
					posts.add(0, b);
				}
			}
			int before = num(v(r, "content_id"), -1);
			List<Element> page = new ArrayList<Element>();
			for (Element b : posts) {
				if ((before < 0 || num(at(b, "id"), 0) < before) && page.size() < Math.max(1, num(v(r, "count"), 20))) {
					page.add(b);
				}
			}
			blogs(x, blog, posts.size(), page);
		} else {
			throw new IllegalArgumentException("unknown mode " + mode);
		}
	}

	private void blogs(StringBuilder x, Element blog, int total, List<Element> posts) {
		el(x, "total_count", String.valueOf(total));
		x.append("<blog_list>");
		for (Element b : posts) {
			String id = at(b, "id");
			Element u = find(kids(blog, "user"), "mobile", at(b, "user"));
			Element ref = find(kids(blog, "post"), at(b, "refer"));
			item(x, "blog", "content_id", id, "user_pic", pic(at(u, "head")), "nick_name", nick(blog, at(b, "user")),
					"vip_level", at(u, "vip_level"), "publish_date", at(b, "date"), "content", at(b, "text"), "url", at(b, "url"),
					"publish_type", at(b, "type"), "refer_times", String.valueOf(kids(blog, "post", "refer", id).size()),
					"reply_times", String.valueOf(kids(blog, "post", "reply_to", id).size()), "refer_content_id", at(ref, "id"),
					"refer_nick_name", ref == null ? "" : nick(blog, at(ref, "user")), "refer_content", at(ref, "text"),
					"refer_url", at(ref, "url"));
		}
		x.append("</blog_list>");
	}

	private String nick(Element blog, String mobile) {
		String nick = at(find(kids(blog, "user"), "mobile", mobile), "nick_name");
		return nick.equals("") ? mobile : nick;
	}

	/** Form posts of the micro-blog server; "0" = done. */
	private String blogForm(String s, Map<String, String> query, byte[] body, String contentType) throws IOException {
		Element blog = first(root(), "blog");
		Map<String, String> f = s.equals("picture") ? query : form(new String(body, "UTF-8"));
		String user = v(f, "email");
		String text = v(f, "content_body");
		Element target = find(kids(blog, "post"), v(f, "content_id"));
		if (s.equals("commentlist")) {
			List<Element> replies = kids(blog, "post", "reply_to", v(f, "content_id"));
			Collections.reverse(replies);
			StringBuilder x = new StringBuilder();
			blogs(x, blog, replies.size(), replies);
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?><dns>" + x + "</dns>";
		}
		String url = "";
		if (s.equals("picture")) {
			Map<String, byte[]> parts = multipart(body, contentType);
			for (String name : parts.keySet()) {
				if (name.startsWith("file:")) {
					url = "p" + (++uploaded) + (name.toLowerCase().endsWith(".png") ? ".png" : ".jpg");
					uploads.put(url, parts.get(name));
					url = "/" + url;
				}
			}
		} else if (!s.equals("send") && !s.equals("relay") && !s.equals("comment")) {
			throw new IllegalArgumentException("unknown s=" + s);
		}
		int id = 0;
		for (Element b : kids(blog, "post")) {
			id = Math.max(id, num(at(b, "id"), 0));
		}
		add(blog, "post", "id", String.valueOf(id + 1), "user", user, "date", now(), "type", "android", "text", text, "url", url,
				s.equals("relay") ? "refer" : "reply_to", s.equals("relay") || s.equals("comment") ? at(target, "id") : "");
		return "0";
	}

	private String headPicture(String userId, byte[] body, String contentType) {
		Map<String, byte[]> parts = multipart(body, contentType);
		for (String name : parts.keySet()) {
			if (name.startsWith("file:") && !userId.equals("")) {
				String file = "head" + (++uploaded) + (name.toLowerCase().endsWith(".png") ? ".png" : ".jpg");
				uploads.put(file, parts.get(name));
				Element blog = first(root(), "blog");
				Element u = find(kids(blog, "user"), "mobile", userId);
				(u != null ? u : add(blog, "user", "mobile", userId)).setAttribute("head", file);
				return "0";
			}
		}
		return "no picture";
	}

	// ---- reading requests -----------------------------------------------------------------------

	/** The children of the request's root element by name. */
	private static Map<String, String> request(byte[] body) throws Exception {
		Element dns = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
		Map<String, String> r = new HashMap<String, String>();
		for (Node n = dns.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				r.put(n.getNodeName(), n.getTextContent());
			}
		}
		return r;
	}

	private static Map<String, String> form(String raw) throws IOException {
		Map<String, String> f = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return f;
	}

	/** Parts by field name; a file part is keyed "file:" + its file name. */
	private static Map<String, byte[]> multipart(byte[] body, String contentType) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].trim();
		String all = new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
		for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(headers);
			if (m.find()) {
				parts.put(m.group(3) != null ? "file:" + m.group(3) : m.group(1), content.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
			}
		}
		return parts;
	}

	// ---- data helpers -----------------------------------------------------------------------------

	private Element root() {
		return data.getDocumentElement();
	}

	private Element portal(String id) {
		return find(kids(root(), "portal"), id);
	}

	private static String v(Map<String, String> r, String name) {
		return r.get(name) == null ? "" : r.get(name);
	}

	private static String at(Element e, String name) {
		return e == null ? "" : e.getAttribute(name);
	}

	private static List<Element> kids(Element e, String tag) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = e == null ? null : e.getChildNodes();
		for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element && nodes.item(i).getNodeName().equals(tag)) {
				list.add((Element) nodes.item(i));
			}
		}
		return list;
	}

	private static List<Element> kids(Element e, String tag, String name, String value) {
		List<Element> list = new ArrayList<Element>();
		for (Element k : kids(e, tag)) {
			if (at(k, name).equals(value)) {
				list.add(k);
			}
		}
		return list;
	}

	private static Element first(Element e, String tag) {
		List<Element> list = kids(e, tag);
		return list.isEmpty() ? null : list.get(0);
	}

	private static Element find(List<Element> list, String id) {
		return find(list, "id", id);
	}

	private static Element find(List<Element> list, String name, String value) {
		for (Element e : list) {
			if (at(e, name).equals(value)) {
				return e;
			}
		}
		return null;
	}

	private Element add(Element parent, String tag, String... attrs) {
		Element e = data.createElement(tag);
		for (int i = 0; i < attrs.length; i += 2) {
			e.setAttribute(attrs[i], attrs[i + 1]);
		}
		parent.appendChild(e);
		return e;
	}

	private String pic(String name) {
		return name.equals("") ? "" : base + "/pic/" + name;
	}

	private String pageUrl(String path, Element p, String section, String id) {
		return base + path + "?portal=" + at(p, "id") + "&section=" + section + "&id=" + id;
	}

	private static int num(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** "2012-6-1" or "2012-06-01" as 20120601; 0 for none. */
	private static int day(String date) {
		String[] ymd = date.trim().split("\\D+");
		return ymd.length < 3 ? 0 : num(ymd[0], 0) * 10000 + num(ymd[1], 0) * 100 + num(ymd[2], 0);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static void el(StringBuilder x, String name, String value) {
		x.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
	}

	private static void item(StringBuilder x, String tag, String... nameValues) {
		x.append('<').append(tag).append('>');
		for (int i = 0; i < nameValues.length; i += 2) {
			el(x, nameValues[i], nameValues[i + 1]);
		}
		x.append("</").append(tag).append('>');
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
