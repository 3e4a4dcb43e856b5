/*
 * Describes one user action for the mine log: top-level id, schema, time, platform and action
 * type, a free-form contents map, and three nested groups for the client, the user and the page.
 * client and user are final and created with the entry, so callers fill their fields in place;
 * page and user.attribute also start as empty objects.
 */
package jp.co.cyberagent.base.dto.mine;

import java.util.List;
import java.util.Map;

/**
 * An action log: what the user did, with the client, user and page it happened on.
 */
public class ActionLog extends AbstractMineLog {
    public String uuid;
    public String schema;
    public String time;
    public String platform;
    public String[] id_space;
    public String action_type;
    public Map<String, Object> contents;
    public final Client client = new Client();
    public final User user = new User();
    /**
     * Not final, unlike client and user, so a caller may replace the page or set it to null.
     */
    public Page page = new Page();

    public static class Client {
        public String ip;
        public String os;
        public String os_version;
        public String device_model;
        public String device_id;
        public String ad_id;
        public String useragent;
        public String session_id;
    }

    public static class User {
        public String as_user_id;
        public Attribute attribute = new Attribute();
        public boolean active_user;
    }

    public static class Attribute {
        public String service_user_id;
    }

    public static class Page {
        public List<String> categories;
        public String page_id;
        public String url;
        public String cookie;
        public String inflow_id;
        public String referrer;
    }
}
