/*
 * Keeps users, activities, messages, verification codes and reports in memory, and answers each
 * interface key with a map of status, info and data built through obj, ok and no, or with null
 * when the key is unknown. call first resolves user_id and act_id and refuses keys in WITH_USER or
 * WITH_ACT whose user or activity is missing, so those cases can use me or a without null checks.
 * Phone numbers pass through norm before every lookup and code check, so numbers with separators
 * or an 86 prefix still match. One seq counter names groups, photos and upload files saved in dir,
 * while users, activities and messages each keep their own counter.
 */
package server;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * 后台替代服务（见 Server）的内存数据，以及按接口名从这些数据算出回复。
 * 回复的键、类型与层次照 com.valleno.callback.impl 中各 *DataOperate 的读取。
 */
class Store {
	static final String ADMIN = "9999";
	static final List<String> PROFILE = List.of("user_pic", "nick", "sex", "phone_num", "email", "birthday", "address", "job", "school", "desc");
	/** 要求 user_id 为已有用户的接口 */
	static final Set<String> WITH_USER = Set.of("updata_pass", "updata_user_info", "feedback", "report", "add_frients_list", "add_frients",
			"accept_frients", "invite", "del_friend", "get_all_frients", "get_group_user", "get_friend_group", "add_group", "add_group_user",
			"del_group", "remove_group_user", "add_act", "edit_act", "get_all_act", "get_act_to_user", "manage_act", "send_laud",
			"send_comment", "send_photo", "dynamicShare", "send_mess");
	/** 要求 act_id 为已有活动的接口 */
	static final Set<String> WITH_ACT = Set.of("get_act_info", "get_act_comment", "edit_act", "manage_act", "send_laud", "send_comment",
			"send_photo", "dynamicShare", "send_mess");

	record Group(String id, String name) {
	}

	record Comment(String user, String content) {
	}

	record Photo(String id, String url) {
	}

	record Msg(int id, int act, String user, String type, String content, String contentTime, String time) {
	}

	static class User {
		String id, pass;
		final Map<String, String> fields = new LinkedHashMap<>();
		/** 第一个是默认分组 */
		final List<Group> groups = new ArrayList<>();
		/** 好友id -> 其所在的我的分组 */
		final Map<String, Group> friends = new LinkedHashMap<>();
		/** 向我申请加好友的用户id -> 申请时间(毫秒) */
		final Map<String, Long> requests = new LinkedHashMap<>();
	}

	static class Act {
		int id, type, label, state;// state：0 进行中，1 成员已满，2 已取消
		String org, name, time, address, desc, topic;
		long sent;
		/** 参加者，发起人在首位 */
		final List<String> members = new ArrayList<>();
		List<String> invited = new ArrayList<>();
		final Set<String> lauds = new HashSet<>(), sharers = new LinkedHashSet<>();
		final List<Comment> comments = new ArrayList<>();
		final List<Photo> photos = new ArrayList<>();
		final List<Msg> msgs = new ArrayList<>();
	}

	final Path dir;
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, String> codes = new HashMap<>();
	final TreeMap<Integer, Act> acts = new TreeMap<>();
	final Map<Integer, Msg> msgs = new HashMap<>();
	final List<String[]> reports = new ArrayList<>(), feedback = new ArrayList<>();
	private final Random rnd = new Random();
	private int nextUser = 10000, nextAct = 1, nextMsg = 1, seq = 1;

	Store(Path dir) {
		this.dir = dir;
	}

	/** 接口 key 的回复；没有这个接口时为 null */
	Map<String, Object> call(String key, Map<String, String> p, List<Server.Part> files, String base) throws IOException {
		User me = users.get(p.get("user_id"));
		Act a = acts.get(num(p.get("act_id"), -1));
		if (me == null && WITH_USER.contains(key))
			return no("用户不存在，请重新登录");
		if (a == null && WITH_ACT.contains(key))
			return no("活动不存在");
		String phone = p.get("phone"), code = p.get("code");
		int size = num(p.get("num"), 10), pg = num(p.get("p"), 1);
		switch (key) {
		case "login" -> {
			User u = byPhone(p.get("phone_num"));
			if (u == null || !u.pass.equalsIgnoreCase(str(p.get("user_pass"))))
				return no("手机号或密码错误");
			return ok("登录成功", profile(u));
		}
		case "getyzm", "forget_pass_getyzm" -> {
			if (!norm(phone).matches("\\d{5,15}"))
				return no("手机号格式不正确");
			boolean known = byPhone(phone) != null;
			if (known == key.equals("getyzm"))
				return no(known ? "该手机号已注册" : "该手机号未注册");
			codes.put(norm(phone), String.valueOf(1000 + rnd.nextInt(9000)));
			System.out.println("[短信] 发往 " + norm(phone) + "：您的验证码是 " + codes.get(norm(phone)));
			return ok("验证码已发送，请注意查收", null);
		}
		case "register" -> {
			String ph = p.get("phone_num");
			if (!codeOk(ph, code))
				return no("验证码错误");
			if (byPhone(ph) != null)
				return no("该手机号已注册");
			if (blank(p.get("nick")) || blank(p.get("user_pass")))
				return no("昵称和密码不能为空");
			codes.remove(norm(ph));
			return ok("注册成功", obj("user_id", addUser(String.valueOf(nextUser++), ph, p.get("user_pass"), p.get("nick")).id));
		}
		case "forget_pass_checkyzm" -> {
			return byPhone(phone) != null && codeOk(phone, code) ? ok("验证成功", null) : no("验证码错误");
		}
		case "reset_pass" -> {
			User u = byPhone(phone);
			if (u == null || !codeOk(phone, code))
				return no("验证码错误");
			if (blank(p.get("user_pass")))
				return no("密码不能为空");
			u.pass = md5(p.get("user_pass"));
			codes.remove(norm(phone));
			return ok("密码重置成功", null);
		}
		case "updata_pass" -> {
			if (!me.pass.equalsIgnoreCase(str(p.get("old_pass"))))
				return no("原密码错误");
			if (blank(p.get("new_pass")))
				return no("新密码不能为空");
			me.pass = p.get("new_pass").toLowerCase();
			return ok("密码修改成功", null);
		}
		case "updata_user_info" -> {
			for (String k : PROFILE)
				if (p.containsKey(k) && !k.equals("phone_num") && !k.equals("user_pic"))
					me.fields.put(k, p.get(k));
			for (Server.Part f : files)
				me.fields.put("user_pic", base + save(f));
			return ok("个人资料已保存", profile(me));
		}
		case "feedback", "report" -> {
			if (blank(p.get("content")))
				return no("内容不能为空");
			if (key.equals("report") && a == null)
				return no("活动不存在");
			(key.equals("report") ? reports : feedback).add(new String[] { me.id, p.get("act_id"), p.get("content") });
			return ok(key.equals("report") ? "举报成功" : "感谢您的反馈", null);
		}
		case "check_install" -> {
			List<Object> out = new ArrayList<>();
			for (Map<?, ?> c : contacts(p.get("phone_list"))) {
				User u = byPhone(str(c.get("phone_num")));
				if (u != null) {
					Map<String, Object> m = user(u, List.of("phone_num", "nick", "user_pic", "desc"));
					m.putAll(obj("phone_num", str(c.get("phone_num")), "phone_name", str(c.get("phone_name"))));
					out.add(m);
				}
			}
			return ok("查询成功", out);
		}
		case "add_frients_list" -> {
			List<Object> check = new ArrayList<>(), found = new ArrayList<>();
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			me.requests.forEach((id, t) -> {
				Map<String, Object> m = user(users.get(id), List.of("user_pic", "phone_num", "nick", "desc"));
				m.put("add_time", fmt.format(new Date(t)));
				check.add(m);
			});
			Set<String> seen = new HashSet<>();
			for (Map<?, ?> c : contacts(p.get("phone_list"))) {
				String num = str(c.get("phone_num"));
				User u = byPhone(num);
				// 好友、已向我申请的人（在 checkdata 中）不列出；本人照常列出（state 1），由页面提示不能添加本人
				if (!seen.add(norm(num)) || u != null && (me.friends.containsKey(u.id) || me.requests.containsKey(u.id)))
					continue;
				Map<String, Object> m = u == null ? obj("state", "0") : user(u, List.of("user_pic", "nick", "desc"));
				if (u != null)
					m.put("state", u.requests.containsKey(me.id) ? "2" : "1");
				m.putAll(obj("phone_num", num, "phone_name", str(c.get("phone_name"))));
				found.add(m);
			}
			return ok("查询成功", obj("checkdata", check, "newuserdata", found));
		}
		case "add_frients" -> {
			User f = users.get(p.get("friend_id"));
			if (f == null)
				return no("用户不存在");
			if (f == me)
				return no("不能添加本人为好友");
			if (me.friends.containsKey(f.id))
				return no("你们已经是好友了");
			if (me.requests.containsKey(f.id)) {
				befriend(me, f);
				return ok("你们已成为好友", null);
			}
			f.requests.put(me.id, System.currentTimeMillis());
			return ok("好友申请已发送，等待对方验证", null);
		}
		case "accept_frients" -> {
			User f = users.get(p.get("friend_id"));
			if (f == null || !me.requests.containsKey(f.id))
				return no("没有该好友申请");
			befriend(me, f);
			return ok("已添加为好友", null);
		}
		case "invite" -> {
			if (norm(phone).isEmpty())
				return no("手机号不能为空");
			System.out.println("[短信] 发往 " + norm(phone) + "：" + me.fields.get("nick") + " 邀请您一起参加活动，快来注册吧");
			return ok("邀请短信已发送", null);
		}
		case "del_friend" -> {
			User f = users.get(p.get("friend_id"));
			if (f == null || me.friends.remove(f.id) == null)
				return no("对方不是您的好友");
			f.friends.remove(me.id);
			return ok("删除好友成功", null);
		}
		case "get_all_frients" -> {
			String skip = str(p.get("f_g_id"));
			return ok("查询成功", friends(me, g -> !g.id().equals(skip)));
		}
		case "get_group_user" -> {
			Group g = group(me, p.get("f_g_id"));
			return g == null ? no("分组不存在") : ok("查询成功", friends(me, x -> x == g));
		}
		case "get_all_user" -> {
			List<Object> out = new ArrayList<>();
			for (User u : users.values())
				if (!u.id.equals(ADMIN) && !u.id.equals(p.get("user_id")))
					out.add(listed(u, new Group("", "")));
			return ok("查询成功", out);
		}
		case "get_user_info" -> {
			User u = users.get(p.get("user_id"));
			if (u == null)
				return no("用户不存在");
			Map<String, Object> d = user(u, PROFILE);
			// 资料页在 is_friend 为 0 时显示电话、为 1 时隐藏（好友列表本就显示好友的电话）：本人与好友为 0，其他人为 1
			String viewer = str(p.get("login_user_id"));
			d.put("is_friend", u.id.equals(viewer) || u.friends.containsKey(viewer) ? 0 : 1);
			return ok("查询成功", d);
		}
		case "get_friend_group" -> {
			List<Object> out = new ArrayList<>();
			for (Group g : me.groups)
				out.add(obj("f_g_id", g.id(), "gname", g.name()));
			return ok("查询成功", out);
		}
		case "add_group" -> {
			if (blank(p.get("gname")))
				return no("分组名称不能为空");
			Group g = new Group(String.valueOf(seq++), p.get("gname"));
			me.groups.add(g);
			move(me, p.get("group_member"), g);
			return ok("创建分组成功", null);
		}
		case "add_group_user" -> {
			Group g = group(me, p.get("f_g_id"));
			if (g == null)
				return no("分组不存在");
			move(me, p.get("group_member"), g);
			return ok("添加分组成员成功", null);
		}
		case "del_group" -> {
			Group g = group(me, p.get("f_g_id"));
			if (g == null || g == me.groups.get(0))
				return no("该分组不能删除");
			me.groups.remove(g);
			me.friends.replaceAll((id, x) -> x == g ? me.groups.get(0) : x);
			return ok("删除分组成功", null);
		}
		case "remove_group_user" -> {
			String id = str(p.get("f_user_id"));
			if (!me.friends.containsKey(id))
				return no("对方不是您的好友");
			me.friends.put(id, me.groups.get(0));
			return ok("已移出分组", null);
		}
		case "add_act", "edit_act" -> {
			boolean add = key.equals("add_act");
			if (blank(p.get("act_name")) || blank(p.get("act_topic")))
				return no("活动名称和话题不能为空");
			if (add) {
				a = new Act();
				a.id = nextAct++;
				a.org = me.id;
				a.sent = System.currentTimeMillis() / 1000;
				a.members.add(me.id);
				acts.put(a.id, a);
			} else if (!a.org.equals(me.id))
				return no("只有发起人可以编辑活动");
			a.type = num(p.get("act_type"), 1);
			a.label = num(p.get("act_lable"), 0);
			a.name = p.get("act_name");
			a.topic = p.get("act_topic");
			a.time = str(p.get("act_time"));
			a.address = str(p.get("act_address"));
			a.desc = str(p.get("act_desc"));
			List<String> invited = new ArrayList<>();
			for (String id : str(p.get("act_member")).split(","))
				if (users.containsKey(id) && !id.equals(me.id) && !invited.contains(id))
					invited.add(id);
			// 编辑时未重新邀请（空串）则保留原邀请名单
			if (add || !invited.isEmpty())
				a.invited = invited;
			return add ? ok("活动发起成功", String.valueOf(a.id)) : ok("活动已保存", obj("totalNum", 1, "currentData", List.of(act(a, me))));
		}
		case "get_all_act", "get_act_to_user" -> {
			String friend = str(p.get("friend_id"));
			Predicate<Act> keep = key.equals("get_act_to_user") ? x -> x.members.contains(friend) : switch (num(p.get("type"), -1)) {
			case 0 -> x -> x.invited.contains(me.id) && !x.members.contains(me.id);
			case 1 -> x -> x.org.equals(me.id);
			case 2 -> x -> x.members.contains(me.id) && !x.org.equals(me.id);
			// 发现：除我作为成员已参加的以外的全部活动（详情页对非发起人一律先显示“参加活动”，对发起人显示管理菜单）
			case 3 -> x -> x.org.equals(me.id) || !x.members.contains(me.id);
			case 4 -> x -> x.sharers.stream().anyMatch(id -> id.equals(me.id) || me.friends.containsKey(id));
			default -> x -> false;
			};
			List<Object> all = new ArrayList<>();
			for (Act x : acts.descendingMap().values())
				if (keep.test(x))
					all.add(act(x, me));
			// get_all_act 的页码从 0 开始，get_act_to_user 从 1 开始；totalNum 为总页数（没有活动时也算 1 页），页面以它判断最后一页
			int from = key.equals("get_all_act") ? num(p.get("p"), 0) : pg - 1;
			return ok("查询成功", obj("totalNum", Math.max(1, (all.size() + size - 1) / size), "currentData", page(all, from * size, size)));
		}
		case "get_act_info" -> {
			Map<String, Object> d = act(a, me);
			List<Object> in = new ArrayList<>(), out = new ArrayList<>(), photos = new ArrayList<>();
			for (String id : a.members)
				in.add(member(a, id, me));
			out.add(member(a, a.org, me));
			for (String id : a.invited)
				out.add(member(a, id, me));
			for (Photo ph : a.photos)
				photos.add(obj("photo_id", ph.id(), "photo_url", ph.url()));
			d.putAll(obj("act_member", in, "act_member_out", out, "act_photo_list", photos));
			return ok("查询成功", d);
		}
		case "get_act_comment" -> {
			List<Object> all = new ArrayList<>();
			for (int i = a.comments.size() - 1; i >= 0; i--) {
				Comment c = a.comments.get(i);
				all.add(obj("comment_fbq_id", c.user(), "comment_fbq_nick", users.get(c.user()).fields.get("nick"), "comment_content", c.content()));
			}
			return ok("查询成功", obj("totalNum", all.size(), "currentData", page(all, (pg - 1) * size, size)));
		}
		case "manage_act" -> {
			int type = num(p.get("type"), 0);
			boolean org = a.org.equals(me.id);
			if (type == 1) {
				if (a.members.contains(me.id))
					return no("您已参加该活动");
				if (a.state != 0)
					return no(a.state == 1 ? "活动成员已满" : "活动已取消");
				a.members.add(me.id);
				return ok("参加活动成功", null);
			}
			if (type == 2)
				return !org && a.members.remove(me.id) ? ok("已退出活动", null) : no("您不能退出该活动");
			if (!org || type < 3 || type > 6)
				return no("只有发起人可以管理活动");
			// 3 成员已满、4 继续邀请、5 取消活动、6 恢复活动
			boolean allowed = switch (type) {
			case 3 -> a.state == 0;
			case 4 -> a.state == 1;
			case 5 -> a.state != 2;
			default -> a.state == 2;
			};
			if (!allowed)
				return no("活动当前状态不能进行此操作");
			a.state = type == 3 ? 1 : type == 5 ? 2 : 0;
			return ok("操作成功", null);
		}
		case "send_laud" -> {
			return a.lauds.add(me.id) ? ok("赞成功", null) : no("您已经赞过了");
		}
		case "send_comment" -> {
			if (blank(p.get("comment_content")))
				return no("评论内容不能为空");
			a.comments.add(new Comment(me.id, p.get("comment_content")));
			return ok("评论成功", null);
		}
		case "send_photo" -> {
			if (files.isEmpty())
				return no("没有收到图片");
			for (Server.Part f : files)
				a.photos.add(new Photo(String.valueOf(seq++), base + save(f)));
			return ok("图片上传成功", null);
		}
		case "delete_photo" -> {
			for (Act x : acts.values())
				if (x.photos.removeIf(ph -> ph.id().equals(p.get("photo_id"))))
					return ok("删除成功", null);
			return no("图片不存在");
		}
		case "dynamicShare" -> {
			return a.sharers.add(me.id) ? ok("已分享到动态", null) : no("您已分享过该活动");
		}
		case "send_mess" -> {
			String content = str(p.get("msg_content"));
			for (Server.Part f : files)
				content = base + save(f);
			if (content.isEmpty())
				return no("消息内容不能为空");
			Msg m = new Msg(nextMsg++, a.id, me.id, str(p.get("msg_type")), content, str(p.get("msg_content_time")), str(p.get("msg_time")));
			a.msgs.add(m);
			msgs.put(m.id(), m);
			return ok("发送成功", obj("msg_id", String.valueOf(m.id()), "msg_time", m.time()));
		}
		case "get_mess" -> {
			List<Object> all = new ArrayList<>();
			for (int i = a == null ? -1 : a.msgs.size() - 1; i >= 0; i--)
				all.add(msg(a.msgs.get(i)));
			return ok("查询成功", page(all, (pg - 1) * size, size));
		}
		case "get_mess_info" -> {
			Msg m = msgs.get(num(p.get("msg_id"), -1));
			return m == null ? no("消息不存在") : ok("查询成功", msg(m));
		}
		default -> {
			return null;
		}
		}
	}

	User addUser(String id, String phone, String md5, String nick) {
		User u = new User();
		u.id = id;
		u.pass = md5.toLowerCase();
		for (String k : PROFILE)
			u.fields.put(k, "");
		u.fields.putAll(Map.of("nick", nick, "sex", "1", "phone_num", norm(phone)));
		u.groups.add(new Group(String.valueOf(seq++), "我的好友"));
		users.put(id, u);
		return u;
	}

	private User byPhone(String phone) {
		for (User u : users.values())
			if (!norm(phone).isEmpty() && u.fields.get("phone_num").equals(norm(phone)))
				return u;
		return null;
	}

	private boolean codeOk(String phone, String code) {
		return code != null && code.equals(codes.get(norm(phone)));
	}

	private static Map<String, Object> user(User u, List<String> keys) {
		Map<String, Object> m = obj("user_id", u.id);
		for (String k : keys)
			m.put(k, u.fields.get(k));
		return m;
	}

	/** 登录与资料修改的回复：资料、服务器时间（秒）及 is_friend，可由 LoginDataOperate 或 UserDataOperate 解析 */
	private static Map<String, Object> profile(User u) {
		Map<String, Object> d = user(u, PROFILE);
		d.putAll(obj("time", String.valueOf(System.currentTimeMillis() / 1000), "is_friend", 0));
		return d;
	}

	private static Map<String, Object> listed(User u, Group g) {
		Map<String, Object> d = user(u, PROFILE);
		d.putAll(obj("name", "", "f_g_id", g.id(), "gname", g.name()));
		return d;
	}

	private List<Object> friends(User me, Predicate<Group> keep) {
		List<Object> out = new ArrayList<>();
		me.friends.forEach((id, g) -> {
			if (keep.test(g))
				out.add(listed(users.get(id), g));
		});
		return out;
	}

	private static Group group(User u, String id) {
		for (Group g : u.groups)
			if (g.id().equals(id))
				return g;
		return null;
	}

	private static void move(User me, String ids, Group g) {
		for (String id : str(ids).split(","))
			if (me.friends.containsKey(id.trim()))
				me.friends.put(id.trim(), g);
	}

	private static void befriend(User a, User b) {
		a.friends.put(b.id, a.groups.get(0));
		b.friends.put(a.id, b.groups.get(0));
		a.requests.remove(b.id);
		b.requests.remove(a.id);
	}

	private Map<String, Object> act(Act a, User me) {
		User o = users.get(a.org);
		Set<String> everyone = new LinkedHashSet<>(a.members);
		everyone.addAll(a.invited);
		return obj("act_id", a.id, "act_type", a.type, "act_name", a.name, "act_time", a.time, "act_send_time", String.valueOf(a.sent),
				"act_address", a.address, "act_desc", a.desc, "act_join_count", a.members.size(), "act_count", everyone.size(),
				"act_topic", a.topic, "act_lable", a.label, "act_laud", a.lauds.size(), "act_laud_type", me != null && a.lauds.contains(me.id) ? 1 : 0,
				"act_photo_num", a.photos.size(), "act_comment", a.comments.size(), "act_fqr_id", Integer.parseInt(a.org),
				"act_fqr_nick", o.fields.get("nick"), "act_fqr_pic", o.fields.get("user_pic"), "act_state", a.state, "act_member", String.join(",", a.members));
	}

	/** friend_state：2 发起人，3 本人，1 好友，0 非好友 */
	private Map<String, Object> member(Act a, String id, User me) {
		User u = users.get(id);
		String state = id.equals(a.org) ? "2" : me == null ? "0" : id.equals(me.id) ? "3" : me.friends.containsKey(id) ? "1" : "0";
		return obj("user_id", id, "user_pic", u.fields.get("user_pic"), "nick", u.fields.get("nick"), "friend_state", state);
	}

	private Map<String, Object> msg(Msg m) {
		User u = users.get(m.user());
		return obj("act_id", String.valueOf(m.act()), "user_id", m.user(), "user_nick", u.fields.get("nick"), "user_pic", u.fields.get("user_pic"),
				"msg_id", String.valueOf(m.id()), "msg_type", m.type(), "msg_content", m.content(), "msg_content_time", m.contentTime(),
				"msg_time", m.time());
	}

	/** 存入临时目录，返回文件名 */
	private String save(Server.Part f) throws IOException {
		int dot = f.filename().lastIndexOf('.');
		String name = "f" + seq++ + (dot < 0 ? "" : f.filename().substring(dot).replaceAll("[^.\\w]", ""));
		Files.write(dir.resolve(name), f.data());
		return name;
	}

	/** 应用上传的通讯录：JSON 数组，元素含 phone_num、phone_name */
	private static List<Map<?, ?>> contacts(String json) {
		List<Map<?, ?>> out = new ArrayList<>();
		if (!blank(json) && Json.read(json) instanceof List<?> list)
			for (Object o : list)
				if (o instanceof Map<?, ?> m)
					out.add(m);
		return out;
	}

	private static List<Object> page(List<Object> all, int from, int size) {
		return from < 0 || from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
	}

	/** 手机号只留数字，去掉 86 国家码 */
	static String norm(String phone) {
		String d = str(phone).replaceAll("\\D", "");
		return d.length() == 13 && d.startsWith("86") ? d.substring(2) : d;
	}

	static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static int num(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	private static boolean blank(String s) {
		return s == null || s.isBlank();
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> ok(String info, Object data) {
		return obj("status", 1, "info", info, "data", data);
	}

	static Map<String, Object> no(String info) {
		return obj("status", 0, "info", info, "data", null);
	}
}
