/*
 * Holds a parsed address-lookup reply. parseMain fills the main address, server list, session key
 * and alias. parseBackups fills paired backup host and port lists. isInvalid tells whether a
 * usable main address was found.
 */
package cn.jiguang.service.boot;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址查询的回答 (JSON): host, port, servers, session_key, alias, backups [{host, port}]
 */
public final class ConnectionInfo {
    private String host;
    private int port;
    private final List<String> backupHosts = new ArrayList<>();
    private final List<Integer> backupPorts = new ArrayList<>();
    public final List<String> servers = new ArrayList<>();
    public String sessionKey;
    public String alias;

    /**
     * A missing host, session_key or alias stays null, and a missing port gives 0. servers are
     * appended, so parsing twice repeats entries.
     */
    public void parseMain(String reply) throws JSONException {
        JSONObject json = new JSONObject(reply);
        host = json.optString("host", null);
        port = json.optInt("port");
        sessionKey = json.optString("session_key", null);
        alias = json.optString("alias", null);
        JSONArray list = json.optJSONArray("servers");
        for (int i = 0; list != null && i < list.length(); i++) {
            servers.add(list.getString(i));
        }
    }

    public void parseBackups(String reply) throws JSONException {
        JSONArray list = new JSONObject(reply).optJSONArray("backups");
        for (int i = 0; list != null && i < list.length(); i++) {
            // Index i of backupHosts pairs with index i of backupPorts. An entry without host or
            // port makes getString or getInt throw JSONException.
            backupHosts.add(list.getJSONObject(i).getString("host"));
            backupPorts.add(list.getJSONObject(i).getInt("port"));
        }
    }

    public boolean isInvalid() {
        // E.g. {"host":"h","port":0}, or a reply with no host, is invalid.
        return host == null || port == 0;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public List<String> getBackupHosts() {
        return backupHosts;
    }

    public List<Integer> getBackupPorts() {
        return backupPorts;
    }
}
