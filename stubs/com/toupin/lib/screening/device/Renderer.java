// Stand-in for the screening library's device side (library not served): something that answers cast requests in-process.
package com.toupin.lib.screening.device;

import java.util.Map;

public interface Renderer {

    /**
     * Answers one action with its reply values. Refuses by throwing: an ActionException carries
     * an error code, any other exception counts as a failed action.
     */
    Map<String, Object> handle(String action, Map<String, Object> args) throws Exception;
}
