// Stand-in for Cling's ActionInvocation (Cling is not served): one action sent to a service, with the reply values.
package org.fourthline.cling.model.action;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import org.fourthline.cling.model.meta.Service;

@SuppressWarnings("rawtypes")
public class ActionInvocation<S extends Service> {

    private final String actionName;
    private final S service;
    private final Map<String, Object> output = Collections.synchronizedMap(new LinkedHashMap<>());

    public ActionInvocation(String actionName, S service) {
        this.actionName = actionName;
        this.service = service;
    }

    public String getActionName() {
        return actionName;
    }

    public S getService() {
        return service;
    }

    /** The reply values, by name. */
    public Map<String, Object> getOutput() {
        return output;
    }

    public void setOutput(String name, Object value) {
        output.put(name, value);
    }

    @Override
    public String toString() {
        return "ActionInvocation(" + actionName + " on " + service + ", output=" + output + ")";
    }
}
