package host;

import backend.BackendServer;

import java.io.IOException;
import java.net.BindException;

/**
 * Keeps one backend stand-in running on the port the app's server setting names
 * (string parse_server_url). Robolectric loads this class again in each sandbox, so a second
 * start finds the port taken by the first server, which keeps serving.
 */
public final class Backend {

    public static final int PORT = 18080;

    private Backend() {
    }

    public static void ensureRunning() throws IOException {
        try {
            BackendServer.start(PORT);
        } catch (BindException alreadyRunning) {
            // The server started by an earlier sandbox answers.
        }
    }
}
