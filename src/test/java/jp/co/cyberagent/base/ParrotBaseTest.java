package jp.co.cyberagent.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.Either;
import jp.co.cyberagent.base.dto.ParrotUserToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParrotBaseTest extends BaseTestSupport {

    @Test
    public void setUpRegistersTheDevice() {
        Either<Void, AsyncException> setup = createBase(ParrotBase.create("app1"));
        assertTrue(String.valueOf(setup.left()), setup.isRight());
        assertTrue(ParrotBase.to().isDeviceRegistered());
        Either<ParrotUserToken, ApiException> token = await(ParrotBase.to().createUserToken("test"));
        assertNotNull(String.valueOf(token.left()), token.right());
    }
}
