/*
 * Client details that go with a request, nested under common: the client IP, ad id and frm_id, all
 * null until set.
 */
package jp.co.cyberagent.base.dto;

/**
 * Client information sent with requests.
 */
public class ParrotLog extends Loggable {
    public final Common common = new Common();

    public static class Common extends Loggable {
        public String client_ip;
        public String ad_id;
        public String frm_id;
    }
}
