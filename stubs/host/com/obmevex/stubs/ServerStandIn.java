/*
 * Stand-in for the maker's server, which can't be had. It is not that server: a small local HTTP
 * server (the JDK's com.sun.net.httpserver) on 127.0.0.1 that answers what zzframework posts to
 * SystemConfig.HttpServer, messageContent=<url-encoded JSON> of messageClass settingManager:
 * - deviceCheck, the licence check: always refused (result not OK, with a reason);
 * - pregnantRecord: the record (value, param1 menses 0 none / 1 start / 2 end, param2, param3, the
 *   day it arrived) is kept per phoneid; OK;
 * - preWomanInfo: age, days, cycle, adjust kept per phoneid; OK;
 * - getForecastResult: the expected ovulation day is the day the last record with param1 1
 *   arrived + cycle (28 when none) - 14 + adjust; forecastResult is the number of days between
 *   today and that day, at most 11 (0 = the ovulation day). No period start held: not OK.
 * Every reply: status 200, one JSON object (messageClass, messageType ...Reply, result and the
 * fields CSettingManager reads), charset=utf-8.
 */
package com.obmevex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerStandIn {
	/** The app sends flat JSON objects whose values are all strings. */
	private static final Pattern FIELD = Pattern.compile("\"(\\w+)\":\"((?:[^\"\\\\]|\\\\.)*)\"");
	private final HttpServer m_server;
	private final Map<String, List<Map<String, String>>> m_records = new HashMap<>();
	private final Map<String, Map<String, String>> m_women = new HashMap<>();

	public ServerStandIn() throws IOException {
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		m_server.createContext("/", this::handle);
		m_server.start();
	}

	/** The address for SystemConfig.HttpServer. */
	public String url() {
		return "http://127.0.0.1:" + m_server.getAddress().getPort() + "/messageProcessor?";
	}

	public void stop() {
		m_server.stop(0);
	}

	/** The pregnancy records held for the phone (value, param1, param2, param3, day), oldest first. */
	public synchronized List<Map<String, String>> records(String phoneid) {
		return new ArrayList<>(m_records.getOrDefault(phoneid, new ArrayList<>()));
	}

	/** The personal data held for the phone (age, days, cycle, adjust), or null. */
	public synchronized Map<String, String> woman(String phoneid) {
		return m_women.get(phoneid);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> message = new HashMap<>();
		for (String pair : body.split("&")) {
			if (pair.startsWith("messageContent=")) {
				Matcher m = FIELD.matcher(URLDecoder.decode(pair.substring(15), StandardCharsets.UTF_8));
				while (m.find()) {
					message.put(m.group(1), m.group(2).replaceAll("\\\\(.)", "$1"));
				}
			}
		}
		String type = message.getOrDefault("messageType", "");
		String answer;
		try {
			answer = answer(type, message);
		} catch (RuntimeException e) {
			answer = "\"result\":\"FAIL\",\"reason\":\"Bad message\"";
		}
		byte[] reply = ("{\"messageClass\":\"settingManager\",\"messageType\":\"" + type.replaceAll("\\W", "")
				+ "Reply\"," + answer + "}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	private synchronized String answer(String type, Map<String, String> message) {
		String phoneid = message.get("phoneid");
		switch (type) {
			case "deviceCheck":
				return "\"result\":\"FAIL\",\"reason\":\"This device is not registered\"";
			case "pregnantRecord": {
				Map<String, String> record = fields(message, "value", "param1", "param2", "param3");
				record.put("day", LocalDate.now().toString());
				m_records.computeIfAbsent(phoneid, k -> new ArrayList<>()).add(record);
				return "\"result\":\"OK\"";
			}
			case "preWomanInfo":
				m_women.put(phoneid, fields(message, "age", "days", "cycle", "adjust"));
				return "\"result\":\"OK\"";
			case "getForecastResult": {
				LocalDate start = null;
				for (Map<String, String> record : m_records.getOrDefault(phoneid, new ArrayList<>())) {
					if ("1".equals(record.get("param1"))) {
						start = LocalDate.parse(record.get("day"));
					}
				}
				if (start == null) {
					return "\"result\":\"FAIL\",\"reason\":\"No period start is held for this phone\"";
				}
				Map<String, String> woman = m_women.getOrDefault(phoneid, new HashMap<>());
				int cycle = Integer.parseInt(woman.getOrDefault("cycle", "28"));
				int adjust = Integer.parseInt(woman.getOrDefault("adjust", "0"));
				long days = Math.abs(ChronoUnit.DAYS.between(LocalDate.now(), start.plusDays(cycle - 14 + adjust)));
				return "\"result\":\"OK\",\"forecastResult\":\"" + Math.min(days, 11) + "\"";
			}
			default:
				return "\"result\":\"FAIL\",\"reason\":\"Unknown messageType\"";
		}
	}

	private static Map<String, String> fields(Map<String, String> message, String... keys) {
		Map<String, String> kept = new HashMap<>();
		for (String key : keys) {
			kept.put(key, message.get(key));
		}
		return kept;
	}
}
