/*
 * Robolectric tests for ProxyUtils. One checks that a proxy built on a forwarding handler returns
 * the target's results and lets the target's exceptions through. The other checks that a feature
 * entry with a dev suffix counts only on non-user build types.
 */
package app.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProxyUtilsTest {

    public interface Greeter {
        String greet(String name);
    }

    public static class Target implements Greeter {
        @Override
        public String greet(String name) {
            // The empty name gives the test a path on which the target throws.
            if (name.isEmpty())
                throw new IllegalArgumentException("no name");
            return "Hello " + name;
        }
    }

    @Test
    public void proxyForwardsCallsAndThrowsTheTargetsOwnException() {
        Greeter greeter = ProxyUtils.newProxy(Greeter.class, ProxyUtils.forwardingHandler(new Target()));
        assertEquals("Hello Ann", greeter.greet("Ann"));
        // The proxy must rethrow the target's own IllegalArgumentException, not an exception
        // wrapping it.
        assertThrows(IllegalArgumentException.class, () -> greeter.greet(""));
        // A forwarding handler with no target makes newProxy return null instead of a proxy.
        assertNull(ProxyUtils.newProxy(Greeter.class, ProxyUtils.forwardingHandler(null)));
    }

    @Test
    public void devFlagsCountOnlyOnDebugBuilds() {
        // "b:dev" is queried by the plain name "b", so the suffix marks the flag as dev-only,
        // while "a" counts on every build type.
        List<String> features = List.of("a", "b:dev");
        assertTrue(ProxyUtils.isFlagEnabled(features, "a"));
        // With type "user" the dev flag is off; "userdebug" and "eng" both turn it on.
        ShadowBuild.setType("user");
        assertFalse(ProxyUtils.isFlagEnabled(features, "b"));
        ShadowBuild.setType("userdebug");
        assertTrue(ProxyUtils.isFlagEnabled(features, "b"));
        ShadowBuild.setType("eng");
        assertTrue(ProxyUtils.isFlagEnabled(features, "b"));
    }
}
