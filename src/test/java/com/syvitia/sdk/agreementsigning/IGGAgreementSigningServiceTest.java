/*
 * Tests the four calls of IGGAgreementSigningService and its error codes. The JSON files under
 * stubs/backend/data/policies/index are served one per call by MockWebServer, and the test checks
 * the parsed beans and the path or query of each request. run() clears r, starts a call and drains
 * the main looper until the callback has stored its arguments in r. code() joins the outer and
 * underlying error codes so errorCodes can compare each failure in one string.
 */
package com.syvitia.sdk.agreementsigning;

import static org.junit.Assert.*;

import com.syvitia.TestSupport;
import com.syvitia.sdk.agreementsigning.bean.*;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import java.nio.file.*;
import java.util.*;
import okhttp3.mockwebserver.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IGGAgreementSigningServiceTest {
    @Rule public MockWebServer server = new MockWebServer();
    /**
     * Built with game id "g" and key "k"; r holds the latest callback's arguments.
     */
    IGGAgreementSigningService s = new IGGAgreementSigningService("g", "k");
    Object[] r;

    @Before public void setUp() {
        IGGURLHelper.setBaseUrl(server.url("/").toString());
    }

    // Replies with the stand-in server's data file
    void reply(String name) throws Exception {
        // The relative path resolves against the working directory, so the suite must run from the
        // directory that holds stubs.
        enqueue(new String(Files.readAllBytes(Paths.get("stubs/backend/data/policies/index/" + name + ".json"))));
    }

    void enqueue(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    void run(Runnable call) throws Exception {
        // Cleared first so the wait ends only on this call's callback.
        r = null;
        call.run();
        TestSupport.awaitMain(() -> r != null);
    }

    String code() {
        IGGException e = (IGGException) r[0];
        return e.getCode() + "/" + e.getUnderlyingException().getCode();
    }

    @Test public void requestStatus() throws Exception {
        reply("has_agreed");
        run(() -> s.requestStatus("ak", (e, st) -> r = new Object[]{e, st}));
        assertFalse(((IGGException) r[0]).isOccurred());
        IGGAgreementSigningStatus st = (IGGAgreementSigningStatus) r[1];
        // The has_agreed file yields status value 2 and a signing file with two agreements.
        assertEquals(2, st.getIGGAgreementSigningStatusValue());
        IGGAgreementSigningFile f = st.getAgreementSigningFile();
        assertEquals("Agree", f.getLocalizedActionSign());
        assertEquals(3, f.getAgreements().get(0).getInnerVersion());
        assertEquals("Privacy Policy", f.getAgreements().get(1).getTitle());
        // The access token travels as the access_token query parameter.
        assertEquals("/policies/index/has_agreed?access_token=ak", server.takeRequest().getPath());
    }

    @Test public void sign() throws Exception {
        reply("agree");
        IGGAgreement a = new IGGAgreement(), b = new IGGAgreement();
        a.setId(1);
        a.setVersion("2.0");
        a.setInnerVersion(3);
        b.setId(2);
        run(() -> s.sign("ak", Arrays.asList(a, b), e -> r = new Object[]{e}));
        assertFalse(((IGGException) r[0]).isOccurred());
        // Fields left unset serialise as an empty version and innerVersion 0, in id, version,
        // innerVersion order.
        assertEquals("[{\"id\":1,\"version\":\"2.0\",\"innerVersion\":3},{\"id\":2,\"version\":\"\",\"innerVersion\":0}]",
                server.takeRequest().getRequestUrl().queryParameter("policies"));
    }

    @Test public void terminate() throws Exception {
        reply("disagree");
        run(() -> s.terminate("ak", e -> r = new Object[]{e}));
        assertFalse(((IGGException) r[0]).isOccurred());
        assertEquals("/policies/index/disagree?access_token=ak", server.takeRequest().getPath());
    }

    @Test public void requestAssignedAgreementsForSetting() throws Exception {
        reply("policies");
        run(() -> s.requestAssignedAgreementsForSetting((e, a) -> r = new Object[]{e, a}));
        List<IGGAgreement> l = ((IGGAssignedAgreements) r[1]).getAgreements();
        assertEquals(2, l.size());
        assertEquals("Privacy", l.get(1).getLocalizedName());
    }

    @Test public void requestAssignedAgreementsForSigned() throws Exception {
        reply("popup_in_setting_page");
        run(() -> s.requestAssignedAgreementsForSigned((e, f, al) -> r = new Object[]{e, f, al}));
        IGGAgreementSignedFile f = (IGGAgreementSignedFile) r[1];
        assertEquals(2, f.getAgreements().size());
        assertEquals("Disagree", f.getLocalizedActionRefuse());
        assertEquals("Terminate", ((IGGAgreementTerminationAlert) r[2]).getLocalizedActionTerminate());
    }

    @Test public void errorCodes() throws Exception {
        enqueue("{\"code\":7}");
        run(() -> s.requestStatus("ak", (e, st) -> r = new Object[]{e, st}));
        // Code 7 yields an error and no status object.
        assertEquals("320104/7", code());
        assertNull(r[1]);
        enqueue("{\"code\":202}");
        run(() -> s.requestStatus("ak", (e, st) -> r = new Object[]{e, st}));
        // Code 202 still reports an error, but a status with value 1 is delivered with it.
        assertEquals("320104/202", code());
        assertEquals(1, ((IGGAgreementSigningStatus) r[1]).getIGGAgreementSigningStatusValue());
        // An HTTP 500 gives underlying 5000, here for sign with an empty list.
        server.enqueue(new MockResponse().setResponseCode(500));
        run(() -> s.sign("ak", Collections.emptyList(), e -> r = new Object[]{e}));
        assertEquals("320203/5000", code());
        // Data as an array instead of the shape the parser reads gives 5001; a missing data field
        // gives the same.
        enqueue("{\"code\":0,\"data\":[{\"id\":1,\"type\":1,\"typeLabel\":\"T\",\"url\":\"u\"}]}");
        run(() -> s.requestAssignedAgreementsForSetting((e, a) -> r = new Object[]{e, a}));
        assertEquals("320303/5001", code());
        assertNull(r[1]);
        enqueue("{\"code\":0}");
        run(() -> s.requestAssignedAgreementsForSetting((e, a) -> r = new Object[]{e, a}));
        assertEquals("320303/5001", code());
        // A refused connection gives underlying 3000.
        server.shutdown();
        run(() -> s.requestAssignedAgreementsForSigned((e, f, al) -> r = new Object[]{e, f, al}));
        assertEquals("320402/3000", code());
    }
}
