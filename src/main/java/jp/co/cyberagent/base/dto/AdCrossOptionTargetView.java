package jp.co.cyberagent.base.dto;

/**
 * The "target_view" option of a creative, as the ad service names it.
 *
 * @deprecated 使用非推奨
 */
@Deprecated
public class AdCrossOptionTargetView extends Loggable {
    public final String value;

    private AdCrossOptionTargetView(String value) {
        this.value = value;
    }

    /**
     * @return null when the creative has no such option
     */
    public static AdCrossOptionTargetView of(String value) {
        return value == null ? null : new AdCrossOptionTargetView(value);
    }
}
