package jp.co.cyberagent.base.dto;

/**
 * 端末情報: the device id and token issued at registration.
 */
public class ParrotDevice extends Loggable implements Validatable {
    public String id;
    public String token;

    @Override
    public boolean isValid() {
        return id != null && token != null;
    }
}
