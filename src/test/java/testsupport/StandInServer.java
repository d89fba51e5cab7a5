package testsupport;

import org.junit.rules.ExternalResource;

import stubserver.StubServer;

/**
 * A test class's stand-in server (as a @ClassRule): started before the class's tests, with the
 * app's server setting pointed at it through MainApplication.server, and stopped after them.
 */
public class StandInServer extends ExternalResource {
    private StubServer server;
    private String latestVersion = "";
    private final java.util.Map<String, Boolean> settings = new java.util.HashMap<>();

    /** The latest version ("<version code>_<flag>") that this server's config announces. */
    public StandInServer announcing(String latestVersion) {
        this.latestVersion = latestVersion;
        return this;
    }

    /** A setting that this server's config switches (e.g. "isSaleOff"). */
    public StandInServer switching(String name, boolean value) {
        settings.put(name, value);
        return this;
    }

    @Override
    protected void before() throws Throwable {
        server = StubServer.start(0);
        server.setLatestVersion(latestVersion);
        settings.forEach(server::setSetting);
        // Must be set before a test's app is created, since MainApplication reads it in onCreate.
        MainApplication.server = server.url();
    }

    @Override
    protected void after() {
        server.stop();
        // Cleared so a later test class without this rule starts with no server property.
        MainApplication.server = null;
    }

    public StubServer get() {
        return server;
    }
}
