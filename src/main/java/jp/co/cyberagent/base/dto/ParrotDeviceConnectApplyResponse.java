package jp.co.cyberagent.base.dto;

/**
 * 端末連携申請のレスポンス: the user token and the connect key.
 */
public class ParrotDeviceConnectApplyResponse extends ParrotUserTokenValidatable {
    public ParrotMigrationIdPass migration;

    @Override
    public boolean isValid() {
        return super.isValid() && migration != null && migration.key != null;
    }
}
