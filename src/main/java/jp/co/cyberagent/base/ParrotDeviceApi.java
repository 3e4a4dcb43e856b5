/*
 * Builds HTTP POST calls for device operations. Each method wraps its data object in a
 * ParrotApiBody whose method string names the server operation, then returns an ApiCall typed with
 * the expected success class and ParrotFailureResponse. Device registration posts to the register
 * path and sends only the application id header. Every other operation posts to the device path,
 * where calls differ only by method string, and sends the application id, the device id and a
 * signature from provideSignature over the device and payload. The class holds no fields, so each
 * call builds its own payload and shares nothing with other calls.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.api.ApiCall;
import jp.co.cyberagent.base.dto.ParrotAccountMigrationApply;
import jp.co.cyberagent.base.dto.ParrotAccountMigrationApplyResponse;
import jp.co.cyberagent.base.dto.ParrotAccountMigrationCreate;
import jp.co.cyberagent.base.dto.ParrotAmebaMigrationApply;
import jp.co.cyberagent.base.dto.ParrotAmebaMigrationApplyResponse;
import jp.co.cyberagent.base.dto.ParrotAmebaMigrationCreate;
import jp.co.cyberagent.base.dto.ParrotApiBody;
import jp.co.cyberagent.base.dto.ParrotApplicationCheck;
import jp.co.cyberagent.base.dto.ParrotApplicationCreate;
import jp.co.cyberagent.base.dto.ParrotApplicationCreateResponse;
import jp.co.cyberagent.base.dto.ParrotApplicationReset;
import jp.co.cyberagent.base.dto.ParrotApplicationResetResponse;
import jp.co.cyberagent.base.dto.ParrotDevice;
import jp.co.cyberagent.base.dto.ParrotDeviceConnectAdd;
import jp.co.cyberagent.base.dto.ParrotDeviceConnectAddResponse;
import jp.co.cyberagent.base.dto.ParrotDeviceConnectApply;
import jp.co.cyberagent.base.dto.ParrotDeviceConnectApplyResponse;
import jp.co.cyberagent.base.dto.ParrotDeviceConnectCheck;
import jp.co.cyberagent.base.dto.ParrotDeviceConnectCreate;
import jp.co.cyberagent.base.dto.ParrotDeviceConnectCreateResponse;
import jp.co.cyberagent.base.dto.ParrotDeviceConnectRemove;
import jp.co.cyberagent.base.dto.ParrotDeviceConnectSwitch;
import jp.co.cyberagent.base.dto.ParrotDeviceRegister;
import jp.co.cyberagent.base.dto.ParrotDeviceUpdate;
import jp.co.cyberagent.base.dto.ParrotFailureResponse;
import jp.co.cyberagent.base.dto.ParrotGoogleMigrationApply;
import jp.co.cyberagent.base.dto.ParrotGoogleMigrationApplyResponse;
import jp.co.cyberagent.base.dto.ParrotGoogleMigrationCreate;
import jp.co.cyberagent.base.dto.ParrotGooglePlayMigrationApply;
import jp.co.cyberagent.base.dto.ParrotGooglePlayMigrationApplyResponse;
import jp.co.cyberagent.base.dto.ParrotGooglePlayMigrationCheck;
import jp.co.cyberagent.base.dto.ParrotGooglePlayMigrationCreate;
import jp.co.cyberagent.base.dto.ParrotGooglePlayMigrationRemove;
import jp.co.cyberagent.base.dto.ParrotMigrationApply;
import jp.co.cyberagent.base.dto.ParrotMigrationApplyResponse;
import jp.co.cyberagent.base.dto.ParrotMigrationCreate;
import jp.co.cyberagent.base.dto.ParrotMigrationCreateResponse;
import jp.co.cyberagent.base.dto.ParrotRegisterResponse;
import jp.co.cyberagent.base.dto.ParrotSwitchConnectApplyResponse;
import jp.co.cyberagent.base.dto.ParrotUserMigrationApply;
import jp.co.cyberagent.base.dto.ParrotUserMigrationApplyResponse;
import jp.co.cyberagent.base.dto.ParrotUserMigrationCreate;
import jp.co.cyberagent.base.dto.ParrotUserMigrationCreateResponse;

/**
 * URI, request, body, call, header and signature helpers all come from ParrotAbstractApi; this
 * subclass only picks the path, the method string, the headers and the response classes for each
 * operation. All operation methods are package-private, so code outside this package cannot call
 * them directly.
 */
public class ParrotDeviceApi extends ParrotAbstractApi {

    /**
     * The only operation that needs no ParrotDevice: it sends no device id and no signature
     * header, only the application id. Its response, ParrotRegisterResponse, is the only result of
     * this class that comes before any other call needs a ParrotDevice.
     */
    ApiCall<ParrotRegisterResponse, ParrotFailureResponse> registerDevice(String application_id, ParrotDeviceRegister data) {
        // Uses the register path, while every other method uses the device path. Moving a call
        // from one path to the other changes which endpoint receives it, even if the method string
        // stays the same.
        String url = newUri("register").toString();
        // The payload is declared with the raw ParrotApiBody type, so the data assignment below
        // compiles for any data class; the generic argument on the constructor is not checked
        // against data.
        ParrotApiBody payload = new ParrotApiBody<ParrotDeviceRegister>();
        // The method string, not the URL, tells the server which operation to run. The exact
        // spelling is part of the wire contract.
        payload.method = "device.register";
        payload.data = data;
        // The request builder is passed to newCall together with the success and failure classes.
        // newCall uses them to type the returned ApiCall; how the response is read is up to
        // newCall and ApiCall.
        return newCall(newRequest(url)
                .post(newBody(payload))
                .addHeader(HEADER_APP_ID, toHeaderValue(application_id)), ParrotRegisterResponse.class, ParrotFailureResponse.class);
    }

    /**
     * First method that needs a device. device.id is read while the headers are built, so a null
     * device throws NullPointerException before any ApiCall is returned. Success is typed as Void,
     * so a successful reply yields no response object.
     */
    ApiCall<Void, ParrotFailureResponse> updateDevice(String application_id, ParrotDevice device, ParrotDeviceUpdate data) {
        // From here on, every operation shares this one device path, and the server tells them
        // apart only by payload.method.
        String url = newUri("device").toString();
        ParrotApiBody payload = new ParrotApiBody<ParrotDeviceUpdate>();
        payload.method = "device.update";
        payload.data = data;
        // provideSignature receives the same payload object that newBody serialized, after method
        // and data are already set. Any field a future change adds to the payload must be set
        // before this chain, or the signature and the body may be computed from different
        // contents.
        return newCall(newRequest(url)
                .post(newBody(payload))
                .addHeader(HEADER_APP_ID, toHeaderValue(application_id))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, payload)), Void.class, ParrotFailureResponse.class);
    }

    /**
     * Same signed pattern as updateDevice, with method application.create and a
     * ParrotApplicationCreateResponse on success.
     */
    ApiCall<ParrotApplicationCreateResponse, ParrotFailureResponse> createApplication(String application_id, ParrotDevice device, ParrotApplicationCreate data) {
        String url = newUri("device").toString();
        ParrotApiBody payload = new ParrotApiBody<ParrotApplicationCreate>();
        payload.method = "application.create";
        payload.data = data;
        return newCall(newRequest(url)
                .post(newBody(payload))
                .addHeader(HEADER_APP_ID, toHeaderValue(application_id))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, payload)), ParrotApplicationCreateResponse.class, ParrotFailureResponse.class);
    }

    /**
     * Posts application.check and expects no success body, since the success type is Void.
     */
    ApiCall<Void, ParrotFailureResponse> checkApplication(String application_id, ParrotDevice device, ParrotApplicationCheck data) {
        String url = newUri("device").toString();
        ParrotApiBody payload = new ParrotApiBody<ParrotApplicationCheck>();
        payload.method = "application.check";
        payload.data = data;
        // The only method that wraps newBody in DelegatingRequestBody; every other method passes
        // newBody straight to post. The signature header is still computed from the payload
        // object, not from the wrapped body.
        return newCall(newRequest(url)
                .post(new DelegatingRequestBody(newBody(payload)))
                .addHeader(HEADER_APP_ID, toHeaderValue(application_id))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, payload)), Void.class, ParrotFailureResponse.class);
    }

    /**
     * Posts application.reset; a successful reply is read as ParrotApplicationResetResponse. Like
     * the other signed calls, it needs a non-null device whose id goes into the device id header.
     */
    ApiCall<ParrotApplicationResetResponse, ParrotFailureResponse> resetApplication(String application_id, ParrotDevice device, ParrotApplicationReset data) {
        String url = newUri("device").toString();
        ParrotApiBody payload = new ParrotApiBody<ParrotApplicationReset>();
        payload.method = "application.reset";
        payload.data = data;
        return newCall(newRequest(url)
                .post(newBody(payload))
                .addHeader(HEADER_APP_ID, toHeaderValue(application_id))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, payload)), ParrotApplicationResetResponse.class, ParrotFailureResponse.class);
    }

    /**
     * Posts migration.create and returns ParrotMigrationCreateResponse on success. It pairs with
     * applyMigration below, which sends a migration.setting request.
     */
    ApiCall<ParrotMigrationCreateResponse, ParrotFailureResponse> createMigration(String application_id, ParrotDevice device, ParrotMigrationCreate data) {
        String url = newUri("device").toString();
        ParrotApiBody payload = new ParrotApiBody<ParrotMigrationCreate>();
        payload.method = "migration.create";
        payload.data = data;
        return newCall(newRequest(url)
                .post(newBody(payload))
                .addHeader(HEADER_APP_ID, toHeaderValue(application_id))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, payload)), ParrotMigrationCreateResponse.class, ParrotFailureResponse.class);
    }

    /**
     * Named apply but sent as migration.setting. Every apply method here follows this
     * create-to-setting naming, so the Java name and the wire method string differ.
     */
    ApiCall<ParrotMigrationApplyResponse, ParrotFailureResponse> applyMigration(String application_id, ParrotDevice device, ParrotMigrationApply data) {
        String url = newUri("device").toString();
        ParrotApiBody payload = new ParrotApiBody<ParrotMigrationApply>();
        // Only this string, not the method name, reaches the server, so renaming applyMigration
        // has no effect on the wire.
        payload.method = "migration.setting";
        payload.data = data;
        return newCall(newRequest(url)
                .post(newBody(payload))
                .addHeader(HEADER_APP_ID, toHeaderValue(application_id))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, payload)), ParrotMigrationApplyResponse.class, ParrotFailureResponse.class);
    }

    @Deprecated
    ApiCall<ParrotUserMigrationCreateResponse, ParrotFailureResponse> createUserMigration(String application_id, ParrotDevice device, ParrotUserMigrationCreate data) {
        String url = newUri("device").toString();
        ParrotApiBody payload = new ParrotApiBody<ParrotUserMigrationCreate>();
        payload.method = "migration.user.create";
        payload.data = data;
        return newCall(newRequest(url)
                .post(newBody(payload))
                .addHeader(HEADER_APP_ID, toHeaderValue(application_id))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, payload)), ParrotUserMigrationCreateResponse.class, ParrotFailureResponse.class);
    }

    /**
     * Deprecated counterpart to createUserMigration, sent as migration.user.setting and read as
     * ParrotUserMigrationApplyResponse on success.
     */
    @Deprecated
    ApiCall<ParrotUserMigrationApplyResponse, ParrotFailureResponse> applyUserMigration(String application_id, ParrotDevice device, ParrotUserMigrationApply data) {
        String url = newUri("device").toString();
        ParrotApiBody payload = new ParrotApiBody<ParrotUserMigrationApply>();
        payload.method = "migration.user.setting";
        payload.data = data;
        return newCall(newRequest(url)
                .post(newBody(payload))
                .addHeader(HEADER_APP_ID, toHeaderValue(application_id))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, payload)), ParrotUserMigrationApplyResponse.class, ParrotFailureResponse.class);
    }

    /**
     * Posts migration.ameba.create. Unlike createMigration and createUserMigration, its success
     * type is Void, so a successful reply yields no response object.
     */
    ApiCall<Void, ParrotFailureResponse> createAmebaMigration(String application_id, ParrotDevice device, ParrotAmebaMigrationCreate data) {
        String url = newUri("device").toString();
        ParrotApiBody payload = new ParrotApiBody<ParrotAmebaMigrationCreate>();
        payload.method = "migration.ameba.create";
        payload.data = data;
        return newCall(newRequest(url)
                .post(newBody(payload))
                .addHeader(HEADER_APP_ID, toHeaderValue(application_id))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, payload)), Void.class, ParrotFailureResponse.class);
    }

    /**
     * Posts migration.ameba.setting and reads success as ParrotAmebaMigrationApplyResponse, the
     * apply step for createAmebaMigration.
     */
    ApiCall<ParrotAmebaMigrationApplyResponse, ParrotFailureResponse> applyAmebaMigration(String application_id, ParrotDevice device, ParrotAmebaMigrationApply data) {
        String url = newUri("device").toString();
        ParrotApiBody payload = new ParrotApiBody<ParrotAmebaMigrationApply>();
        payload.method = "migration.ameba.setting";
        payload.data = data;
        return newCall(newRequest(url)
                .post(newBody(payload))
                .addHeader(HEADER_APP_ID, toHeaderValue(application_id))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, payload)), ParrotAmebaMigrationApplyResponse.class, ParrotFailureResponse.class);
    }

    /**
     * Posts migration.google.create with a Void success type. It follows the same pattern as the
     * other create calls that return no body.
     */
    ApiCall<Void, ParrotFailureResponse> createGoogleMigration(String application_id, ParrotDevice device, ParrotGoogleMigrationCreate data) {
        String url = newUri("device").toString();
        ParrotApiBody payload = new ParrotApiBody<ParrotGoogleMigrationCreate>();
        payload.method = "migration.google.create";
        payload.data = data;
        return newCall(newRequest(url)
                .post(newBody(payload))
                .addHeader(HEADER_APP_ID, toHeaderValue(application_id))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, payload)), Void.class, ParrotFailureResponse.class);
    }

    /**
     * Posts migration.google.setting; a successful reply becomes
     * ParrotGoogleMigrationApplyResponse.
     */
    ApiCall<ParrotGoogleMigrationApplyResponse, ParrotFailureResponse> applyGoogleMigration(String application_id, ParrotDevice device, ParrotGoogleMigrationApply data) {
        String url = newUri("device").toString();
        ParrotApiBody payload = new ParrotApiBody<ParrotGoogleMigrationApply>();
        payload.method = "migration.google.setting";
        payload.data = data;
        return newCall(newRequest(url)
                .post(newBody(payload))
                .addHeader(HEADER_APP_ID, toHeaderValue(application_id))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, payload)), ParrotGoogleMigrationApplyResponse.class, ParrotFailureResponse.class);
    }

    /**
     * Posts migration.googlePlay.create with a Void success type. This starts the googlePlay group
     * of four methods: create, setting, get and remove.
     */
    ApiCall<Void, ParrotFailureResponse> createGooglePlayMigration(String application_id, ParrotDevice device, ParrotGooglePlayMigrationCreate data) {
        String url = newUri("device").toString();
        ParrotApiBody payload = new ParrotApiBody<ParrotGooglePlayMigrationCreate>();
        payload.method = "migration.googlePlay.create";
        payload.data = data;
        return newCall(newRequest(url)
                .post(newBody(payload))
                .addHeader(HEADER_APP_ID, toHeaderValue(application_id))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, payload)), Void.class, ParrotFailureResponse.class);
    }

    /**
     * Posts migration.googlePlay.setting and reads success as
     * ParrotGooglePlayMigrationApplyResponse.
     */
    ApiCall<ParrotGooglePlayMigrationApplyResponse, ParrotFailureResponse> applyGooglePlayMigration(String application_id, ParrotDevice device, ParrotGooglePlayMigrationApply data) {
        String url = newUri("device").toString();
        ParrotApiBody payload = new ParrotApiBody<ParrotGooglePlayMigrationApply>();
        payload.method = "migration.googlePlay.setting";
        payload.data = data;
        return newCall(newRequest(url)
                .post(newBody(payload))
                .addHeader(HEADER_APP_ID, toHeaderValue(application_id))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, payload)), ParrotGooglePlayMigrationApplyResponse.class, ParrotFailureResponse.class);
    }

    /**
     * Despite the name check, this posts migration.googlePlay.get. Its success type is Void, so
     * whatever the server returns on success is not read into an object here; only the failure
     * path yields a ParrotFailureResponse.
     */
    ApiCall<Void, ParrotFailureResponse> checkGooglePlayMigration(String application_id, ParrotDevice device, ParrotGooglePlayMigrationCheck data) {
        String url = newUri("device").toString();
        ParrotApiBody payload = new ParrotApiBody<ParrotGooglePlayMigrationCheck>();
        // The wire verb is get, not check; application.check and device.connect.check keep check
        // on the wire, so the mapping cannot be derived from the Java method name.
        payload.method = "migration.googlePlay.get";
        payload.data = data;
        return newCall(newRequest(url)
                .post(newBody(payload))
                .addHeader(HEADER_APP_ID, toHeaderValue(application_id))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, payload)), Void.class, ParrotFailureResponse.class);
    }

    /**
     * Posts migration.googlePlay.remove with a Void success type. It ends the googlePlay group
     * built from the same device, headers and path as the others.
     */
    ApiCall<Void, ParrotFailureResponse> removeGooglePlayMigration(String application_id, ParrotDevice device, ParrotGooglePlayMigrationRemove data) {
        String url = newUri("device").toString();
        ParrotApiBody payload = new ParrotApiBody<ParrotGooglePlayMigrationRemove>();
        payload.method = "migration.googlePlay.remove";
        payload.data = data;
        return newCall(newRequest(url)
                .post(newBody(payload))
                .addHeader(HEADER_APP_ID, toHeaderValue(application_id))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, payload)), Void.class, ParrotFailureResponse.class);
    }

    /**
     * Posts migration.account.create with a Void success type. Its apply step is
     * applyAccountMigration below.
     */
    ApiCall<Void, ParrotFailureResponse> createAccountMigration(String application_id, ParrotDevice device, ParrotAccountMigrationCreate data) {
        String url = newUri("device").toString();
        ParrotApiBody payload = new ParrotApiBody<ParrotAccountMigrationCreate>();
        payload.method = "migration.account.create";
        payload.data = data;
        return newCall(newRequest(url)
                .post(newBody(payload))
                .addHeader(HEADER_APP_ID, toHeaderValue(application_id))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, payload)), Void.class, ParrotFailureResponse.class);
    }

    /**
     * Posts migration.account.setting and reads success as ParrotAccountMigrationApplyResponse.
     */
    ApiCall<ParrotAccountMigrationApplyResponse, ParrotFailureResponse> applyAccountMigration(String application_id, ParrotDevice device, ParrotAccountMigrationApply data) {
        String url = newUri("device").toString();
        ParrotApiBody payload = new ParrotApiBody<ParrotAccountMigrationApply>();
        payload.method = "migration.account.setting";
        payload.data = data;
        return newCall(newRequest(url)
                .post(newBody(payload))
                .addHeader(HEADER_APP_ID, toHeaderValue(application_id))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, payload)), ParrotAccountMigrationApplyResponse.class, ParrotFailureResponse.class);
    }

    /**
     * First of the device.connect operations (create, add, check, setting, remove, switch). All of
     * them use the device path and signed headers; this one returns
     * ParrotDeviceConnectCreateResponse on success.
     */
    ApiCall<ParrotDeviceConnectCreateResponse, ParrotFailureResponse> createDeviceConnect(String application_id, ParrotDevice device, ParrotDeviceConnectCreate data) {
        String url = newUri("device").toString();
        ParrotApiBody payload = new ParrotApiBody<ParrotDeviceConnectCreate>();
        payload.method = "device.connect.create";
        payload.data = data;
        return newCall(newRequest(url)
                .post(newBody(payload))
                .addHeader(HEADER_APP_ID, toHeaderValue(application_id))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, payload)), ParrotDeviceConnectCreateResponse.class, ParrotFailureResponse.class);
    }

    /**
     * Posts device.connect.add; success is read as ParrotDeviceConnectAddResponse. Signing uses
     * the calling device, so the device id header names the device that sends the request.
     */
    ApiCall<ParrotDeviceConnectAddResponse, ParrotFailureResponse> addDeviceConnect(String application_id, ParrotDevice device, ParrotDeviceConnectAdd data) {
        String url = newUri("device").toString();
        ParrotApiBody payload = new ParrotApiBody<ParrotDeviceConnectAdd>();
        payload.method = "device.connect.add";
        payload.data = data;
        return newCall(newRequest(url)
                .post(newBody(payload))
                .addHeader(HEADER_APP_ID, toHeaderValue(application_id))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, payload)), ParrotDeviceConnectAddResponse.class, ParrotFailureResponse.class);
    }

    /**
     * Posts device.connect.check with a Void success type. Here the wire verb matches the Java
     * name, unlike checkGooglePlayMigration.
     */
    ApiCall<Void, ParrotFailureResponse> checkDeviceConnect(String application_id, ParrotDevice device, ParrotDeviceConnectCheck data) {
        String url = newUri("device").toString();
        ParrotApiBody payload = new ParrotApiBody<ParrotDeviceConnectCheck>();
        payload.method = "device.connect.check";
        payload.data = data;
        return newCall(newRequest(url)
                .post(newBody(payload))
                .addHeader(HEADER_APP_ID, toHeaderValue(application_id))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, payload)), Void.class, ParrotFailureResponse.class);
    }

    /**
     * Named apply but sent as device.connect.setting, following the same apply-to-setting rule as
     * the migration methods. Success is read as ParrotDeviceConnectApplyResponse.
     */
    ApiCall<ParrotDeviceConnectApplyResponse, ParrotFailureResponse> applyDeviceConnect(String application_id, ParrotDevice device, ParrotDeviceConnectApply data) {
        String url = newUri("device").toString();
        ParrotApiBody payload = new ParrotApiBody<ParrotDeviceConnectApply>();
        // The setting suffix is what the server sees; changing it to match the Java name would
        // send a different operation.
        payload.method = "device.connect.setting";
        payload.data = data;
        return newCall(newRequest(url)
                .post(newBody(payload))
                .addHeader(HEADER_APP_ID, toHeaderValue(application_id))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, payload)), ParrotDeviceConnectApplyResponse.class, ParrotFailureResponse.class);
    }

    /**
     * Posts device.connect.remove with a Void success type. Like every signed call, the payload is
     * built fresh here, so nothing from earlier connect calls is carried over.
     */
    ApiCall<Void, ParrotFailureResponse> removeDeviceConnect(String application_id, ParrotDevice device, ParrotDeviceConnectRemove data) {
        String url = newUri("device").toString();
        ParrotApiBody payload = new ParrotApiBody<ParrotDeviceConnectRemove>();
        payload.method = "device.connect.remove";
        payload.data = data;
        return newCall(newRequest(url)
                .post(newBody(payload))
                .addHeader(HEADER_APP_ID, toHeaderValue(application_id))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, payload)), Void.class, ParrotFailureResponse.class);
    }

    /**
     * Posts device.connect.switch. The data class is ParrotDeviceConnectSwitch and the success
     * class is ParrotSwitchConnectApplyResponse, whose name does not follow the
     * ParrotDeviceConnect prefix of the other connect responses.
     */
    ApiCall<ParrotSwitchConnectApplyResponse, ParrotFailureResponse> switchDeviceConnect(String application_id, ParrotDevice device, ParrotDeviceConnectSwitch data) {
        String url = newUri("device").toString();
        ParrotApiBody payload = new ParrotApiBody<ParrotDeviceConnectSwitch>();
        payload.method = "device.connect.switch";
        payload.data = data;
        return newCall(newRequest(url)
                .post(newBody(payload))
                .addHeader(HEADER_APP_ID, toHeaderValue(application_id))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, payload)), ParrotSwitchConnectApplyResponse.class, ParrotFailureResponse.class);
    }


    /**
     * Protected and empty, so instances can only be created in this package or by a subclass. All
     * setup needed by the helpers is left to ParrotAbstractApi.
     */
    protected ParrotDeviceApi() {

    }

}
