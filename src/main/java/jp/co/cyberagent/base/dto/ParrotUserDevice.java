package jp.co.cyberagent.base.dto;

/**
 * The device model and OS sent at registration and update.
 */
public class ParrotUserDevice extends Loggable {
    public final Model model = new Model();
    public final Os os = new Os();

    public static class Model extends Loggable {
        public String name;
    }

    public static class Os extends Loggable {
        public String name;
        public String version;
    }
}
