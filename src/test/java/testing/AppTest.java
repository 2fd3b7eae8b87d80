package testing;

import org.junit.After;
import org.junit.Before;

import stubserver.StubServer;

/** A test of the app against the server replacement: a fresh server before, a settled app after. */
public abstract class AppTest {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = Harness.server();
    }

    @After
    public void settle() throws Exception {
        Harness.settle();
    }
}
