/*
 * Checks that the URL is computed once and cached, and that after Java serialisation it is
 * computed again from the current fields, so the cache does not survive serialisation.
 */
package ai.calnovex.sdk;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityParamsTest {

    @Test
    public void urlIsBuiltOnceAndRebuiltAfterDeserialisation() throws Exception {
        WebActivityParams params = new WebActivityParams("t 1", "u1");
        params.getTags().put("level", 3);
        String url = params.getUrl();
        // The space in the token is percent-encoded as %20, and the tags follow token and uid.
        assertEquals("https://web.calnovex.ai?token=t%201&uid=u1&level=3", url);
        params.setToken("t2");
        // Changing the token after the first getUrl leaves the cached URL unchanged.
        assertEquals(url, params.getUrl());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(params);
        WebActivityParams copy = (WebActivityParams) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("https://web.calnovex.ai?token=t2&uid=u1&level=3", copy.getUrl());
    }
}
